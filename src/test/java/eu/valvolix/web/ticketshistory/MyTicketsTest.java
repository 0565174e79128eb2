/*
 * Checks the player's ticket list screen against tickets seeded on the gateway. The first test
 * seeds twelve tickets and expects pages of ten, newest first. A pull from the top must reload the
 * first page with a newly seeded ticket, an upward drag must load the rest, and a return to the
 * screen must reset the list to one page. The second test seeds six tickets in different states
 * and draws and checks each row's status labels. openMyTickets logs in and opens the screen, so
 * each test seeds before the first load.
 */
package eu.valvolix.web.ticketshistory;

import static eu.valvolix.web.ticketshistory.Lists.drag;
import static eu.valvolix.web.ticketshistory.Lists.row;
import static eu.valvolix.web.ticketshistory.Lists.rows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest extends AppTest {

    private static final String EMAIL = "anna@example.de";
    private static final String PASSWORD = "geheim123";

    @Test
    public void listsTenAPageNewestFirstPullingDownReloads() {
        State.Player player = newPlayer(EMAIL, PASSWORD);
        int draw = TicketSeeds.nextLottoDraw(gateway);
        // i from 10 to 21 gives ticket numbers 4711010 to 4711021; the last one seeded, 4711021,
        // heads the list.
        for (int i = 10; i < 22; i++) {
            TicketSeeds.lotto(gateway, player, "47110" + i, draw, 1, "1,2,3,4,5,6");
        }
        MyTicketsActivity screen = openMyTickets();
        ListView list = (ListView) screen.findViewById(R.id.myTicketsListView);
        waitUntil(() -> rows(list) == 10);
        assertEquals("1 Tipp, Schein 4711021", row(list, 0, R.id.myTicketAdditionalInfoTextView));

        TicketSeeds.lotto(gateway, player, "4711099", draw, 1, "1,2,3,4,5,6");
        // Dragging down from y 50 to 400 pulls to refresh; the list stays at ten rows though
        // thirteen tickets exist.
        drag(list, 50, 400);
        waitUntil(() -> row(list, 0, R.id.myTicketAdditionalInfoTextView).endsWith("4711099"));
        assertEquals(10, rows(list));

        drag(list, 300, 100);
        // With thirteen tickets the upward drag loads the remaining three, and the oldest,
        // 4711010, is last at index 12.
        waitUntil(() -> rows(list) == 13);
        assertEquals("1 Tipp, Schein 4711010", row(list, 12, R.id.myTicketAdditionalInfoTextView));

        // back on the screen, the list starts again from the first page
        leaveAndReturn(screen);
        awaitAnswers();
        assertEquals(10, rows(list));
        // Newest first the order is 4711099, 4711021, 4711020 and so on, so index 9 holds 4711013.
        assertEquals("1 Tipp, Schein 4711013", row(list, 9, R.id.myTicketAdditionalInfoTextView));
    }

    @Test
    public void statusLabelsFollowTheTicketsStateAndDraws() {
        State.Player player = newPlayer(EMAIL, PASSWORD);
        int next = TicketSeeds.nextLottoDraw(gateway);
        int last = TicketSeeds.lastLottoDraw(gateway);
        // Fields set on the returned ticket change the gateway's data before the screen first
        // loads it.
        TicketSeeds.lotto(gateway, player, "4711001", next, 1, "1,2,3,4,5,6").status = "P";
        TicketSeeds.lotto(gateway, player, "4711002", next, 1, "1,2,3,4,5,6").status = "C";
        TicketSeeds.lotto(gateway, player, "4711003", next, 1, "1,2,3,4,5,6");
        TicketSeeds.lotto(gateway, player, "4711004", next, 1, "1,2,3,4,5,6").subscription = true;
        TicketSeeds.lotto(gateway, player, "4711005", last, 1, TicketSeeds.lineWithHits(last, 1));
        TicketSeeds.lotto(gateway, player, "4711006", last, 1, TicketSeeds.lineWithHits(last, 3));
        MyTicketsActivity screen = openMyTickets();
        ListView list = (ListView) screen.findViewById(R.id.myTicketsListView);
        waitUntil(() -> rows(list) == 6);

        // newest first: 4711006 at the top
        int[] upper = {R.string.my_ticket_inactive_finished, R.string.my_ticket_inactive_finished, R.string.my_ticket_active_subscription,
            R.string.my_ticket_active, R.string.my_ticket_canceled, R.string.my_ticket_paid};
        for (int i = 0; i < upper.length; i++) {
            assertEquals("row " + i, screen.getString(upper[i]), row(list, i, R.id.myTicketUpperColoredTextView));
        }
        // Only the top row, with three hits on the last draw, carries the winning label; the
        // one-hit row's lower label is empty.
        assertEquals(screen.getString(R.string.my_ticket_winning_ticket), row(list, 0, R.id.myTicketLowerColoredTextView));
        assertEquals("", row(list, 1, R.id.myTicketLowerColoredTextView));
    }

    private MyTicketsActivity openMyTickets() {
        HomeActivity home = logIn(EMAIL, PASSWORD);
        home.startTicketHistoryActivity(false);
        return next(MyTicketsActivity.class);
    }
}
