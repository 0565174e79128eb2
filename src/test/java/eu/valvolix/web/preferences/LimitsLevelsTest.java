/*
 * Checks that the limits tab in the preferences follows the player's level. A player flagged
 * partial, with "PAR" levels, sees the unverified layout, whose button leads to registration step
 * two. After the levels are switched to "FUL", the page is reopened from home and shows the fully
 * verified layout. That layout's daily, weekly and monthly sums are computed from the seeded
 * transactions, and its button sends an ACTION_SEND intent. Transactions are added directly to the
 * gateway's player under the state lock.
 */
package eu.valvolix.web.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZonedDateTime;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.player.RegisterStepTwoActivity;
import lottostub.Draws;
import lottostub.State;

/** What the limits page shows and offers follows the player's level and the money moved per period. */
@RunWith(RobolectricTestRunner.class)
public class LimitsLevelsTest extends AppTest {

    @Test
    public void partialPlayerIsSentToRegistrationAndAVerifiedOneSeesEachPeriod() {
        State.Player anna = newPlayer("anna@example.com", "geheim123");
        synchronized (gateway.state) {
            anna.partial = true;
            anna.permissionLevel = "PAR";
            anna.verificationStatus = "PAR";
            // Times are taken in the Draws.BERLIN zone, so the seeded moves fall on the same local
            // day as now.
            ZonedDateTime now = ZonedDateTime.now(Draws.BERLIN);
            move(anna, "Einzahlung", 2000, now);
            // The deposit from 40 days back lies outside every period that is shown, so it must
            // not count.
            move(anna, "Einzahlung", 5000, now.minusDays(40));
            // Money spent or withdrawn is entered as negative cents.
            move(anna, "Spielauftrag", -1200, now);
            move(anna, "Auszahlung", -700, now);
        }
        PreferencesActivity prefs = limits(logIn("anna@example.com", "geheim123"));
        waitUntil(() -> prefs.findViewById(R.id.limitsUnverifiedUserRelativeLayout).getVisibility() == View.VISIBLE);
        prefs.findViewById(R.id.limitsActionUnverifiedButton).performClick();
        next(RegisterStepTwoActivity.class);

        synchronized (gateway.state) {
            anna.partial = false;
            anna.permissionLevel = "FUL";
            anna.verificationStatus = "FUL";
        }
        // Drawer entry 0 returns home, and the limits page is opened again from there so it reads
        // the changed levels.
        drawer(prefs, 0);
        PreferencesActivity full = limits(next(HomeActivity.class));
        waitUntil(() -> full.findViewById(R.id.limitsFullyVerifiedUserRelativeLayout).getVisibility() == View.VISIBLE);
        // Only the 20,00 € deposit counts, so 100,00 € less 20,00 € leaves 80,00 €; the week and
        // the month give 480,00 € and 980,00 € the same way.
        assertEquals("100,00 € (available: 80,00 €)", text(full, R.id.limitsDailySumsTextView));
        assertEquals("500,00 € (available: 480,00 €)", text(full, R.id.limitsWeeklySumsTextView));
        assertEquals("1.000,00 € (available: 980,00 €)", text(full, R.id.limitsMonthlySumsTextView));
        // This second monthly line leaves 988,00 €, which is 12,00 € below the limit and matches
        // only the -1200 cent Spielauftrag.
        assertEquals("1.000,00 € (available: 988,00 €)", text(full, R.id.limitsMonthlySumsSecondTextView));
        full.findViewById(R.id.limitsFullyVerifiedActionButton).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Drawer entry 8 opens the preferences, and navigation item 1 is the limits tab.
     */
    private PreferencesActivity limits(HomeActivity home) {
        drawer(home, 8);
        PreferencesActivity prefs = next(PreferencesActivity.class);
        prefs.getActionBar().setSelectedNavigationItem(1);
        return prefs;
    }

    /**
     * Builds a transaction with the amount in cents and the time in epoch milliseconds, then
     * appends it to the player's list; callers hold the state lock.
     */
    private static void move(State.Player player, String description, long cents, ZonedDateTime time) {
        State.Transaction t = new State.Transaction();
        t.description = description;
        t.amountCents = cents;
        t.time = time.toInstant().toEpochMilli();
        player.transactions.add(t);
    }

    /**
     * Non-breaking spaces in the shown text become plain spaces, so the expected strings can be
     * written with ordinary spaces.
     */
    private static String text(PreferencesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }
}
