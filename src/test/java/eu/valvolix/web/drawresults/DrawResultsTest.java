/*
 * Checks the draw results screens against the numbers that Draws computes from the gateway's
 * clock. The web variant is reached through the home drawer. It checks that each of its three
 * pager tabs loaded the gateway's redirect URL for one game. The native variant is launched
 * directly. It compares its text views, per action-bar tab and for an older date chosen in the
 * spinner, with the winning numbers Draws gives for the same draw.
 */
package eu.valvolix.web.drawresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.AppTest;
import lottostub.Draws;

@RunWith(RobolectricTestRunner.class)
public class DrawResultsTest extends AppTest {

    @Test
    public void webTabsLoadTheResultPagesOfTheGames() {
        HomeActivity home = startApp(HomeActivity.class);
        // Drawer entry 12 leads to the web results screen.
        drawer(home, 12);
        DrawResultsWebActivity results = next(DrawResultsWebActivity.class);

        String[] pages = {"LottoDrawResults", "EJPDrawResults", "GSPDrawResults"};
        for (int tab = 0; tab < 3; tab++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // is how each tab's fragment is found.
            View page = results.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.drawResultsViewPager + ":" + tab).getView();
            WebView web = page.findViewById(R.id.drawResultsWebView);
            assertEquals(gateway.webBaseUrl() + "anonymousePlayerGateway?redirectTo=" + pages[tab], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void nativeScreenShowsTheLatestNumbersOfEachGame() {
        startApp(HomeActivity.class);
        DrawResultsActivity results = launch(DrawResultsActivity.class, new Intent(app, DrawResultsActivity.class));
        // Uses the gateway's clock, not the system's, so the expected draws match the ones it
        // serves.
        Instant now = Instant.now(gateway.state.clock);

        int lotto = Draws.past(1, now, 1).get(0);
        String[] numbers = Draws.winningNumbers(lotto);
        waitUntil(() -> !text(results, R.id.drawLottoWinningNumbersOneTextView).isEmpty());
        // numbers[0] holds the six main numbers joined by commas, so the six fields are joined the
        // same way to compare; numbers[1] is the seventh field's text.
        assertEquals(numbers[0], String.join(",", text(results, R.id.drawLottoWinningNumbersOneTextView),
                text(results, R.id.drawLottoWinningNumbersTwoTextView), text(results, R.id.drawLottoWinningNumbersThreeTextView),
                text(results, R.id.drawLottoWinningNumbersFourTextView), text(results, R.id.drawLottoWinningNumbersFiveTextView),
                text(results, R.id.drawLottoWinningNumbersSixTextView)));
        assertEquals(numbers[1], text(results, R.id.drawLottoWinningNumbersSevenTextView));
        // The Spiel 77 and Super 6 fields are expected to show the draws of games 2 and 3 on the
        // Lotto draw's date.
        assertEquals(Draws.winningNumbers(Draws.id(2, Draws.date(lotto)))[0], text(results, R.id.drawGame77WinningNumbersTextView));
        assertEquals(Draws.winningNumbers(Draws.id(3, Draws.date(lotto)))[0], text(results, R.id.drawSuper6WinningNumbersTextView));

        results.getActionBar().setSelectedNavigationItem(1);
        // The Eurojackpot tab uses game 5; its fields are rebuilt as five main numbers, "+", then
        // the two extras, matching ejp[0] + "+" + ejp[1].
        String[] ejp = Draws.winningNumbers(Draws.past(5, now, 1).get(0));
        waitUntil(() -> !text(results, R.id.drawEurojackpotWinningNumbersOneTextView).isEmpty());
        assertEquals(ejp[0] + "+" + ejp[1], String.join(",", text(results, R.id.drawEurojackpotWinningNumbersOneTextView),
                text(results, R.id.drawEurojackpotWinningNumbersTwoTextView), text(results, R.id.drawEurojackpotWinningNumbersThreeTextView),
                text(results, R.id.drawEurojackpotWinningNumbersFourTextView), text(results, R.id.drawEurojackpotWinningNumbersFiveTextView))
                + "+" + text(results, R.id.drawEurojackpotWinningNumbersSixTextView) + "," + text(results, R.id.drawEurojackpotWinningNumbersSevenTextView));

        results.getActionBar().setSelectedNavigationItem(2);
        String gsp = Draws.winningNumbers(Draws.past(4, now, 1).get(0))[0];
        LinearLayout table = results.findViewById(R.id.drawGlucksspiraleTableLinearLayout);
        // The table fills after the tab switch, so the test waits for rows beyond the two header
        // rows.
        waitUntil(() -> table.getChildCount() > 2);
        // rows after the stakes header and the column header: rank 1 wins on all seven digits
        assertEquals("7 Endziffern\n" + gsp, ((TextView) table.getChildAt(2).findViewById(R.id.drawResultsTotalBetSecondTextView)).getText().toString());
    }

    @Test
    public void anOlderLottoDrawShowsItsOwnSpiel77AndSuper6() {
        startApp(HomeActivity.class);
        DrawResultsActivity results = launch(DrawResultsActivity.class, new Intent(app, DrawResultsActivity.class));
        waitUntil(() -> !text(results, R.id.drawLottoWinningNumbersOneTextView).isEmpty());

        // Takes the third entry of the list Draws.past gives, matching spinner position 2.
        int older = Draws.past(1, Instant.now(gateway.state.clock), 3).get(2);
        ((Spinner) results.findViewById(R.id.lottoDrawDatesSpinner)).setSelection(2);
        // Both the seventh field and the first main number must match, so the wait does not end
        // while a field still shows the earlier draw.
        waitUntil(() -> text(results, R.id.drawLottoWinningNumbersSevenTextView).equals(Draws.winningNumbers(older)[1])
                && text(results, R.id.drawLottoWinningNumbersOneTextView).equals(Draws.winningNumbers(older)[0].split(",")[0]));
        assertEquals(Draws.winningNumbers(Draws.id(2, Draws.date(older)))[0], text(results, R.id.drawGame77WinningNumbersTextView));
        assertEquals(Draws.winningNumbers(Draws.id(3, Draws.date(older)))[0], text(results, R.id.drawSuper6WinningNumbersTextView));
        // a Lotto draw that the list holds no Spiel 77 draw for finds none
        assertNull(new LottoDrawResultsTabFragment().findGameByGameDrawId(2, -1));
    }

    private static String text(DrawResultsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
