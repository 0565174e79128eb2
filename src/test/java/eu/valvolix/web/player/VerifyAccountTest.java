/*
 * Takes a new player through verification on the profile's status tab. While the status is
 * "identity not verified", the action button starts PostIdent, which moves the gateway's player to
 * "IDV". Leaving and returning then shows "PIN code required". Resending replaces the issued PIN,
 * so the first PIN is refused with the gateway's dialog. The current PIN makes the player "FUL",
 * shown on the tab as fully verified.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** Status tab: PostIdent, then the PIN that the stand-in issued verifies the account; a wrong PIN is refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest extends AccountTest {

    @Test
    public void postIdentAndIssuedPinVerifyTheAccount() {
        State.Player player = newPlayer("anna@example.org", "Geheim123");
        HomeActivity home = logIn("anna@example.org", "Geheim123");
        drawer(home, 7);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        // Navigation item 2 is the status tab.
        profile.getActionBar().setSelectedNavigationItem(2);
        waitUntil(() -> status(profile).equals("Status: identity not verified"));

        profile.findViewById(R.id.actionButton).performClick();
        // The status change happens on the gateway side, so the test polls the player under the
        // state lock.
        waitUntil(() -> {
            synchronized (gateway.state) {
                return player.verificationStatus.equals("IDV");
            }
        });
        // Leaving and returning makes the profile load the status again.
        leaveAndReturn(profile);
        waitUntil(() -> status(profile).equals("Status: PIN code required"));
        // The first PIN is kept so the resend can be detected by pinCode changing, and later
        // reused as the wrong PIN.
        String firstPin;
        synchronized (gateway.state) {
            firstPin = player.pinCode;
        }
        profile.findViewById(R.id.resendPinCodeTextView).performClick();
        waitUntil(() -> {
            synchronized (gateway.state) {
                return !firstPin.equals(player.pinCode);
            }
        });

        // The PIN that the resend replaced must now be refused.
        type(profile, R.id.pinCodeEditText, firstPin);
        profile.findViewById(R.id.actionButton).performClick();
        assertEquals("Die eingegebene PIN ist nicht richtig.", dialogMessage());

        synchronized (gateway.state) {
            // pinCode is read under the lock and now holds the PIN issued by the resend.
            type(profile, R.id.pinCodeEditText, player.pinCode);
        }
        profile.findViewById(R.id.actionButton).performClick();
        waitUntil(() -> status(profile).equals("Status: fully verified"));
        synchronized (gateway.state) {
            assertEquals("FUL", player.verificationStatus);
        }
    }

    /**
     * Returns the status text, or an empty string while the tab's view is not yet inflated, so a
     * polling predicate never dereferences a null view.
     */
    private static String status(PlayerProfileActivity profile) {
        TextView status = profile.findViewById(R.id.playerStatusTextView);
        return status == null ? "" : status.getText().toString();
    }
}
