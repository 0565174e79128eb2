/*
 * Opens the ticket popup from the player newsfeed and checks what it shows. The first test seeds a
 * two-line, two-week ticket on the next draw and checks the lines, the draw day, the four turned
 * labels and the ticket number. It then opens the popup twice and presses the secondary button
 * each time, expecting the gateway's subscription flag to go on and then off as the button text
 * swaps. The second test seeds a ticket on the last draw whose lines hit three and one drawn
 * numbers, then checks the highlighted numbers and the win summary. The helpers read texts and
 * backgrounds from the popup's view tree.
 */
package eu.valvolix.web.ticketshistory;

import static eu.valvolix.web.ticketshistory.Lists.row;
import static eu.valvolix.web.ticketshistory.Lists.rows;
import static eu.valvolix.web.ticketshistory.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import lottostub.Draws;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest extends AppTest {

    @Test
    public void newsfeedTicketShowsItsDetailsAndSubscriptionTurnsOnAndOff() {
        State.Player player = newPlayer("anna@example.de", "geheim123");
        int draw = TicketSeeds.nextLottoDraw(gateway);
        // Two lines over two weeks; TicketSeeds makes the ticket number's last digit each line's
        // extra number.
        State.Ticket ticket = TicketSeeds.lotto(gateway, player, "4711081", draw, 2, "3,11,19,27,33,42", "1,2,3,4,5,6");
        PlayerNewsfeedActivity feed = openNewsfeed();
        ListView list = (ListView) feed.findViewById(R.id.playerNewsfeedListView);

        View popup = openTicket(feed, list);
        // Each table row starts with a position label such as 1., followed by the six numbers as
        // separate texts.
        assertEquals("1. 3 11 19 27 33 42", line(popup, 0));
        assertEquals("2. 1 2 3 4 5 6", line(popup, 1));
        // The day name comes from the weekday code of the first draw's date, the same code the
        // seeded ticket stores.
        assertEquals(feed.getString(R.string.my_ticket_drawings) + feed.getDayOfTheWeekName(0, Integer.toString(Draws.dayCode(Draws.date(draw)))),
                text(popup, R.id.myTicketDrawingDaysValueTextView));
        for (int id : new int[] {R.id.redLabelVerticalOneTextView, R.id.redLabelVerticalTwoTextView, R.id.redLabelVerticalThreeTextView, R.id.redLabelVerticalFourTextView}) {
            TextView label = (TextView) popup.findViewById(id);
            assertEquals(feed.getString(R.string.slide_menu_lotto), text(popup, id));
            // turned: the label is as tall as its text is long
            assertEquals(Math.round(label.getLayout().getLineWidth(0)), label.getHeight());
        }
        assertEquals("4711081", text(popup, R.id.myTicketLotNumberValueTextView));

        assertEquals(feed.getString(R.string.my_ticket_secondary_button_text), text(popup, R.id.myTicketSecondaryButton));
        popup.findViewById(R.id.myTicketSecondaryButton).performClick();
        // The button closes the popup; the flag is read from the gateway's ticket object once the
        // popup is gone.
        waitUntil(() -> popup(feed) == null);
        assertTrue(ticket.subscription);

        View again = openTicket(feed, list);
        // On the second opening the same button carries the primary text, and pressing it turns
        // the subscription off.
        assertEquals(feed.getString(R.string.my_ticket_primary_button_text), text(again, R.id.myTicketSecondaryButton));
        again.findViewById(R.id.myTicketSecondaryButton).performClick();
        waitUntil(() -> popup(feed) == null);
        assertFalse(ticket.subscription);
    }

    @Test
    public void aDrawnTicketShowsItsHitsAndWin() {
        State.Player player = newPlayer("anna@example.de", "geheim123");
        int draw = TicketSeeds.lastLottoDraw(gateway);
        String superzahl = Draws.winningNumbers(draw)[1];
        // a ticket number ending in a digit other than the Superzahl drawn
        String ticketNumber = "471108" + (Integer.parseInt(superzahl) + 1) % 10;
        // Example: a drawn Superzahl of 9 gives (9 + 1) % 10 = 0, so the ticket number is 4711080
        // and its extra number 0 does not match.
        TicketSeeds.lotto(gateway, player, ticketNumber, draw, 1, TicketSeeds.lineWithHits(draw, 3), TicketSeeds.lineWithHits(draw, 1));
        PlayerNewsfeedActivity feed = openNewsfeed();
        ListView list = (ListView) feed.findViewById(R.id.playerNewsfeedListView);

        View popup = openTicket(feed, list);
        assertEquals(3, highlighted(popup, 0));
        assertEquals(1, highlighted(popup, 1));
        List<String> summary = texts((ViewGroup) popup.findViewById(R.id.myTicketWinSummaryLinearLayout));
        assertTrue(summary.toString(), summary.contains("Lotto 6aus49, Reihe 1: 3 Richtige – Gewinnklasse 8"));
        // The three-hit line's entry is one of exactly two summary texts.
        assertEquals(2, summary.size());
    }

    private PlayerNewsfeedActivity openNewsfeed() {
        HomeActivity home = logIn("anna@example.de", "geheim123");
        home.startPlayerNewsfeedActivity();
        return next(PlayerNewsfeedActivity.class);
    }

    /** Taps the player's ticket item (the newest) and returns the popup's view once it shows. */
    private View openTicket(PlayerNewsfeedActivity feed, ListView list) {
        waitUntil(() -> rows(list) > 0 && row(list, 0, R.id.newsfeedTextView).contains("Spielschein"));
        // If the top row is not the receipt message, the ticket's item is taken to be the second
        // row.
        int item = row(list, 0, R.id.newsfeedTextView).contains("eingegangen") ? 0 : 1;
        tap(list, item);
        // Waiting until no layout is pending makes sure sizes such as the turned labels' heights
        // are measured before they are read.
        waitUntil(() -> popup(feed) != null && popup(feed).getView() != null && !popup(feed).getView().isLayoutRequested());
        return popup(feed).getView();
    }

    private static MyTicketPopupFragment popup(PlayerNewsfeedActivity feed) {
        // The popup lives in the support fragment manager and is null until shown or after it
        // closes.
        return (MyTicketPopupFragment) feed.getSupportFragmentManager().findFragmentByTag("myTicketPopupFragment");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All texts of a table row of lines, joined by spaces. */
    private static String line(View popup, int index) {
        TableRow row = (TableRow) ((TableLayout) popup.findViewById(R.id.tableLayoutLines)).getChildAt(index);
        return String.join(" ", texts(row));
    }

    /** How many numbers of a line are marked as drawn. */
    private static int highlighted(View popup, int index) {
        TableRow row = (TableRow) ((TableLayout) popup.findViewById(R.id.tableLayoutLines)).getChildAt(index);
        int marked = 0;
        // Index 0 is the position label, so counting starts at 1; each number is the first child
        // of its cell and counts as marked when its background came from the blue drawable.
        for (int i = 1; i < row.getChildCount(); i++) {
            View number = ((ViewGroup) row.getChildAt(i)).getChildAt(0);
            if (number.getBackground() != null && shadowOf(number.getBackground()).getCreatedFromResId() == R.drawable.blue_background_list_item) {
                marked++;
            }
        }
        return marked;
    }

    /**
     * Collects texts depth first in child order; views that are neither TextViews nor groups add
     * nothing.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }
}
