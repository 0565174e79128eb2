/*
 * Walks registration step one from the logged-out drawer: a new email, matching passwords and the
 * accepted terms send a Register call. The gateway state is read only after step two has opened,
 * so the call has completed by then. The new player must hold the given password and be marked
 * partial.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** Registration step one from the drawer: Register makes a partial player, then step two opens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterStepOneTest extends AccountTest {

    @Test
    public void registerMakesPartialPlayerAndOpensStepTwo() {
        HomeActivity home = startApp(HomeActivity.class);
        // Drawer entry 20 opens step one for a user who is not logged in.
        drawer(home, 20);
        RegisterStepOneActivity stepOne = next(RegisterStepOneActivity.class);

        type(stepOne, R.id.emailEditText, "neu@example.org");
        type(stepOne, R.id.passwordEditText, "Geheim123");
        type(stepOne, R.id.confirmPasswordEditText, "Geheim123");
        ((CheckBox) stepOne.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        stepOne.findViewById(R.id.nextButton).performClick();
        // Step two opening is the sign that Register succeeded.
        next(RegisterStepTwoActivity.class);

        synchronized (gateway.state) {
            State.Player player = gateway.state.player("neu@example.org");
            assertEquals("Geheim123", player.password);
            assertTrue(player.partial);
        }
    }
}
