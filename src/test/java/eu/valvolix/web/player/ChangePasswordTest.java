/*
 * Changes the password from the profile's data tab and checks it on both sides. The change dialog
 * is found through the support fragment manager. The test waits until permanent storage holds the
 * new password, then checks the stub player. nextStart finishes both open screens and starts a new
 * process, whose automatic login must succeed with the new password.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** Change password in the profile: the new password is set and logs in at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AccountTest {

    @Test
    public void newPasswordIsSetAndLogsInAtNextStart() {
        State.Player player = newPlayer("anna@example.org", "Geheim123");
        HomeActivity home = logIn("anna@example.org", "Geheim123");
        drawer(home, 7);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        // A filled e-mail field shows that the profile data have arrived; the change button is
        // pressed only after that.
        waitUntil(() -> ((TextView) profile.findViewById(R.id.editPersonalDataEmailEditText)).length() > 0);

        profile.findViewById(R.id.editPersonalDataChangePasswordButton).performClick();
        waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("changeCurrentPasswordDialogFragment") != null);
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("changeCurrentPasswordDialogFragment")).getView();
        ((TextView) dialog.findViewById(R.id.changeCurrentPasswordNewPasswordEditText)).setText("Anders-456");
        ((TextView) dialog.findViewById(R.id.changeCurrentPasswordConfirmPasswordEditText)).setText("Anders-456");
        dialog.findViewById(R.id.changeCurrentPasswordSubmitButton).performClick();
        // The change is answered asynchronously, so the test polls permanent storage before it
        // reads the stub.
        waitUntil(() -> "Anders-456".equals(service.getPermanentStorage().getPassword()));
        synchronized (gateway.state) {
            assertEquals("Anders-456", player.password);
        }

        // Both screens are passed, so nextStart finishes them before the new process starts.
        home = nextStart(HomeActivity.class, profile, home);
        assertTrue(drawerText(home).contains("Anna Muster"));
    }
}
