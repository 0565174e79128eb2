/*
 * Walks the forgotten-password flow end to end against the stub gateway. Each dialog is reached
 * through dialogView, which polls the login screen's fragment manager by tag. Every change the
 * stub makes to the player is read under the gateway state's lock.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import lottostub.State;

/**
 * Forgotten password from the login screen: e-mail and birth date get a temporary password,
 * and logging in with it asks for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest extends AccountTest {

    @Test
    public void temporaryPasswordLogsInAndMustBeChanged() {
        State.Player player = newPlayer("anna@example.org", "Vergessen1");
        drawer(startApp(HomeActivity.class), 9);
        LoginActivity login = next(LoginActivity.class);

        type(login, R.id.emailEditText, "anna@example.org");
        login.findViewById(R.id.resetPasswordButton).performClick();
        // The reset needs the e-mail already typed; the birthday dialog then asks for the birth
        // date.
        View birthday = dialogView(login, "enterBirthdayDialogFragment");
        ((DatePicker) birthday.findViewById(R.id.enterBirthdayDatePicker)).updateDate(1980, 4, 17);
        // DatePicker months count from zero, so updateDate(1980, 4, 17) picks 17 May 1980.
        birthday.findViewById(R.id.enterBirthdaySendButton).performClick();
        // Sending the birthday makes the stub replace the password and flag a required change; the
        // test waits for that flag and then reads the new password.
        waitUntil(() -> {
            synchronized (gateway.state) {
                return player.passwordChangeRequired;
            }
        });
        String temporary;
        synchronized (gateway.state) {
            temporary = player.password;
        }
        assertNotEquals("Vergessen1", temporary);

        type(login, R.id.passwordEditText, temporary);
        login.findViewById(R.id.loginButton).performClick();
        // Logging in with the temporary password opens the change dialog; the home screen opens
        // only after the new password is submitted.
        View change = dialogView(login, "changeTemporaryPasswordDialogFragment");
        ((TextView) change.findViewById(R.id.changeTempPasswordNewPasswordEditText)).setText("Neues-Pw7");
        ((TextView) change.findViewById(R.id.changeTempPasswordConfirmPasswordEditText)).setText("Neues-Pw7");
        change.findViewById(R.id.changePasswordSubmitButton).performClick();
        next(HomeActivity.class);

        synchronized (gateway.state) {
            // The new password must reach both the stub and the app's permanent storage, and the
            // change flag must be cleared.
            assertEquals("Neues-Pw7", player.password);
            assertFalse(player.passwordChangeRequired);
        }
        assertEquals("Neues-Pw7", service.getPermanentStorage().getPassword());
    }

    /** The view of the dialog fragment with the given tag, once the screen shows it. */
    private static View dialogView(LoginActivity login, String tag) {
        // Waits for the fragment and also for its view, since a fragment found by tag may not have
        // built its view yet.
        waitUntil(() -> login.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) login.getFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) login.getFragmentManager().findFragmentByTag(tag)).getView();
    }
}
