/*
 * Follows a logged-out user from the limits tab to the login and back. The tab first shows the
 * logged-out layout, and its button opens the login. A successful login returns to the
 * preferences, where the limits tab shows the bank-verified layout for this new player. A 30,00 €
 * deposit made three days earlier leaves 70,00 € of the 100,00 € limit and 27 of 30 days. The
 * layout's button then opens the profile on tab 2.
 */
package eu.valvolix.web.preferences;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.LoginActivity;
import eu.valvolix.web.player.PlayerProfileActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class LimitsTest extends AppTest {

    @Test
    public void loggedOutPlayerLogsInSeesWhatIsLeftAndGoesOnToVerify() {
        State.Player anna = newPlayer("anna@example.com", "geheim123");
        synchronized (gateway.state) {
            State.Transaction deposit = new State.Transaction();
            deposit.description = "Einzahlung";
            deposit.amountCents = 3000;
            // A deposit three days old accounts for the 27 remaining days checked below.
            deposit.time = Instant.now().minus(Duration.ofDays(3)).toEpochMilli();
            anna.transactions.add(deposit);
        }
        HomeActivity home = startApp(HomeActivity.class);
        drawer(home, 8);
        PreferencesActivity prefs = next(PreferencesActivity.class);
        prefs.getActionBar().setSelectedNavigationItem(1);
        waitUntil(() -> prefs.findViewById(R.id.limitsLoggedOutUserRelativeLayout).getVisibility() == View.VISIBLE);

        prefs.findViewById(R.id.limitsActionLoggedOutButton).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.emailEditText, "anna@example.com");
        type(login, R.id.passwordEditText, "geheim123");
        login.findViewById(R.id.loginButton).performClick();

        // The login leads back to the preferences, a new instance whose limits tab has to be
        // selected again.
        PreferencesActivity limits = next(PreferencesActivity.class);
        limits.getActionBar().setSelectedNavigationItem(1);
        waitUntil(() -> limits.findViewById(R.id.limitsBankVerifiedUserRelativeLayout).getVisibility() == View.VISIBLE);
        // 100,00 € less the 30,00 € deposit leaves 70,00 €.
        assertEquals("100,00 € (available: 70,00 €)", text(limits, R.id.limitsAvailableSumsTextView));
        assertEquals("27 days (maximum: 30)", text(limits, R.id.limitsAvailableDaysTextView));

        limits.findViewById(R.id.limitsBankVerifiedActionButton).performClick();
        // A tabOpen extra of 2 asks the profile to open on its status tab.
        assertEquals(2, next(PlayerProfileActivity.class).getIntent().getIntExtra("tabOpen", -1));
    }

    /**
     * Non-breaking spaces become plain spaces so the expected strings can be written with ordinary
     * spaces.
     */
    private static String text(PreferencesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }
}
