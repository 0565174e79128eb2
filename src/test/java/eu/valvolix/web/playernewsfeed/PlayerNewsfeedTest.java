/*
 * Checks the player newsfeed's paging, its pull-to-refresh and where a tap leads. Tickets are
 * seeded through TicketSeeds into the gateway before a login opens the feed from home. The rows,
 * drag and tap helpers from the ticket-history Lists class read and drive the ListView. The first
 * test expects pages of fifteen with the newest receipt on top, a downward drag that reloads the
 * first page, and an upward drag that appends the remaining items. The second test taps items by
 * their text and checks which screen, and which tab, each one opens.
 */
package eu.valvolix.web.playernewsfeed;

import static eu.valvolix.web.ticketshistory.Lists.drag;
import static eu.valvolix.web.ticketshistory.Lists.row;
import static eu.valvolix.web.ticketshistory.Lists.rows;
import static eu.valvolix.web.ticketshistory.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.drawresults.DrawResultsWebActivity;
import eu.valvolix.web.ejpten.EurojackpotTenActivity;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.ticketshistory.TicketSeeds;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class PlayerNewsfeedTest extends AppTest {

    @Test
    public void pagesOfFifteenPullingDownReloads() {
        State.Player player = newPlayer("anna@example.de", "geheim123");
        int draw = TicketSeeds.nextLottoDraw(gateway);
        // Fourteen tickets numbered 4711010 to 4711023, all for the next draw.
        for (int i = 10; i < 24; i++) {
            TicketSeeds.lotto(gateway, player, "47110" + i, draw, 1, "1,2,3,4,5,6");
        }
        // 14 receipts, 2 jackpots and the stand-in's 3 news items
        PlayerNewsfeedActivity feed = openNewsfeed();
        ListView list = (ListView) feed.findViewById(R.id.playerNewsfeedListView);
        // With 19 items in all, the first page stops at 15 rows.
        waitUntil(() -> rows(list) == 15);
        // The newest receipt, number 4711023, is in the first row.
        assertEquals("Ihr Spielschein Lotto 6aus49 (Nr. 4711023) ist eingegangen.", row(list, 0, R.id.newsfeedTextView));

        // This receipt is seeded after the first load, so it appears only once the feed reloads.
        TicketSeeds.lotto(gateway, player, "4711099", draw, 1, "1,2,3,4,5,6");
        // Dragging from y 50 down to 400 pulls the list down, which reloads from the start; the
        // row count stays at one page.
        drag(list, 50, 400);
        waitUntil(() -> row(list, 0, R.id.newsfeedTextView).contains("4711099"));
        assertEquals(15, rows(list));

        // Dragging up from 300 to 100 reaches the end of the list and loads the next page, which
        // brings all 20 items.
        drag(list, 300, 100);
        waitUntil(() -> rows(list) == 20);
        // Row 19, the last of the 20 rows, holds a news item.
        assertEquals("Willkommen beim Lotto-Stand-in! Hier finden Sie Neuigkeiten rund um Ihre Spiele.", row(list, 19, R.id.newsfeedTextView));
    }

    @Test
    public void aTapLeadsToTheGameOrTheDrawResultsTheItemNames() {
        State.Player player = newPlayer("anna@example.de", "geheim123");
        // Seeding for the last draw, with a line that has zero hits, produces the no-win item
        // tapped below.
        int draw = TicketSeeds.lastLottoDraw(gateway);
        TicketSeeds.lotto(gateway, player, "4711081", draw, 1, TicketSeeds.lineWithHits(draw, 0));
        // This news item carries the text that the first tap looks for.
        gateway.state.addPlayerNews(player, 142, "Die Glücksspirale ist gezogen.", "");
        PlayerNewsfeedActivity feed = openNewsfeed();
        ListView list = (ListView) feed.findViewById(R.id.playerNewsfeedListView);
        // the Glücksspirale draw, the receipt, the draw's result (no win), the two jackpots, the news
        waitUntil(() -> rows(list) == 8);
        // Clearing the recorded starts makes each later getNextStartedActivity return the start
        // caused by a tap, not one left over from setup.
        shadowOf(app).clearNextStartedActivities();

        // the Glücksspirale draw opens the results on its own tab
        tap(list, indexOf(list, "Die Glücksspirale ist gezogen."));
        // The results screen must open on its navigation index 2.
        assertEquals(2, next(DrawResultsWebActivity.class).getActionBar().getSelectedNavigationIndex());

        tap(list, indexOf(list, "Ihr Spielschein Nr. 4711081 hat leider nicht gewonnen."));
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawResultsWebActivity.class.getName(), results.getComponent().getClassName());
        // A default of -1 tells a missing tabOpen extra apart from the expected 0.
        assertEquals(0, results.getIntExtra("tabOpen", -1));

        // Each jackpot item opens the matching game screen.
        tap(list, indexOf(list, "Jackpot Lotto 6aus49"));
        assertEquals(LottoLinesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(list, indexOf(list, "Jackpot Eurojackpot"));
        assertEquals(EurojackpotTenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row whose text holds the given text. */
    private static int indexOf(ListView list, String text) {
        // Scans rows from the top and returns the first index whose text contains the given text,
        // so when two rows match, the upper one wins.
        int index = 0;
        while (!row(list, index, R.id.newsfeedTextView).contains(text)) {
            index++;
        }
        return index;
    }

    /**
     * Logs in and starts the feed directly from home rather than through the drawer.
     */
    private PlayerNewsfeedActivity openNewsfeed() {
        HomeActivity home = logIn("anna@example.de", "geheim123");
        home.startPlayerNewsfeedActivity();
        return next(PlayerNewsfeedActivity.class);
    }
}
