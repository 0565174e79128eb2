/*
 * Drives the player profile through two of its local validation rules and checks that neither rule
 * lets a request reach the gateway. A player with verificationStatus "IDV" and an issued PIN logs
 * in and opens the profile from drawer entry 7. A mismatched password confirmation in the
 * change-password dialog ends in a toast. A four-character PIN on the status tab turns the field
 * red. At the end the gateway's recorded calls hold no PasswordChange or VerifyPinCode, and the
 * stored password is unchanged.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** The profile's own checks: a new password must match its confirmation, a PIN has 5 characters. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest extends AccountTest {

    @Test
    public void differingNewPasswordsAndShortPinAreNotSent() {
        State.Player player = newPlayer("anna@example.org", "Geheim123");
        // The gateway state is shared with the gateway's own thread, so each read or write of it
        // here is done under its lock.
        synchronized (gateway.state) {
            player.verificationStatus = "IDV";
            gateway.state.issuePin(player);
        }
        drawer(logIn("anna@example.org", "Geheim123"), 7);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        // Waiting for the email field to fill means the profile data has loaded before the dialog
        // is opened.
        waitUntil(() -> ((TextView) profile.findViewById(R.id.editPersonalDataEmailEditText)).length() > 0);

        profile.findViewById(R.id.editPersonalDataChangePasswordButton).performClick();
        // The dialog fragment is added asynchronously, so its view is fetched only after the tag
        // lookup succeeds.
        waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("changeCurrentPasswordDialogFragment") != null);
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("changeCurrentPasswordDialogFragment")).getView();
        ((TextView) dialog.findViewById(R.id.changeCurrentPasswordNewPasswordEditText)).setText("Anders-456");
        ((TextView) dialog.findViewById(R.id.changeCurrentPasswordConfirmPasswordEditText)).setText("Anders-457");
        dialog.findViewById(R.id.changeCurrentPasswordSubmitButton).performClick();
        assertEquals(profile.getString(R.string.password_does_not_match_confirmation_toast), ShadowToast.getTextOfLatestToast());

        // Tab 2 is the status tab; the wait covers both the view being inflated and the status
        // text that an issued PIN produces.
        profile.getActionBar().setSelectedNavigationItem(2);
        waitUntil(() -> profile.findViewById(R.id.playerStatusTextView) != null
                && ((TextView) profile.findViewById(R.id.playerStatusTextView)).getText().toString().equals("Status: PIN code required"));
        // Four characters, one short of the five that a PIN needs.
        type(profile, R.id.pinCodeEditText, "1234");
        profile.findViewById(R.id.actionButton).performClick();
        // The field's text colour is compared as ARGB components: fully opaque, red 229, green 2,
        // blue 2.
        assertEquals(Color.argb(255, 229, 2, 2), ((TextView) profile.findViewById(R.id.pinCodeEditText)).getCurrentTextColor());
        synchronized (gateway.state) {
            // Both operations are counted together, so a leak from either check fails the test;
            // the unchanged password confirms it on the gateway side.
            assertEquals(0, gateway.state.calls.stream().filter(c -> c.operation.equals("PasswordChange")
                    || c.operation.equals("VerifyPinCode")).count());
            assertEquals("Geheim123", player.password);
        }
    }
}
