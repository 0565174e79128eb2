/*
 * Buys one ticket through the checkout with the balance method and follows the app to the ticket
 * list. The single row must show the description, lines text, active label and blue background of
 * the ticket the gateway stored. Tapping it opens a static information page on the gateway's
 * logged-in player path. The test then fetches that URL itself and checks that the HTML names the
 * ticket's transaction id and number.
 */
package eu.valvolix.web.ticketshistory;

import static eu.valvolix.web.ticketshistory.Lists.row;
import static eu.valvolix.web.ticketshistory.Lists.rows;
import static eu.valvolix.web.ticketshistory.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.CheckoutAppTest;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseMethodsOptionsActivity;
import eu.valvolix.web.staticinfo.StaticInformationActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class PurchasedTicketTest extends CheckoutAppTest {

    @Test
    public void aBoughtTicketIsListedFirstAndATapOpensItsPageOnTheGateway() throws Exception {
        player(500);
        PurchaseMethodsOptionsActivity checkout = checkout(ticketInCart(loggedIn()));
        options(checkout.getWindow().getDecorView(), R.id.paymentMethodsOptionsListView);
        choose(checkout.getWindow().getDecorView(), R.id.paymentMethodsOptionsListView, "Balance");
        next(PurchaseApprovalWithPaymentOptionActivity.class).findViewById(R.id.finalApprovePaymentButton).performClick();

        // Approving the payment leads straight to the ticket list.
        MyTicketsActivity screen = next(MyTicketsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.myTicketsListView);
        waitUntil(() -> rows(list) == 1);
        // With one row on screen, the player's first stored ticket is the one just bought.
        State.Ticket ticket = player.tickets.get(0);
        assertEquals(ticket.description, row(list, 0, R.id.myTicketMainTextView));
        assertEquals(ticket.linesDescription, row(list, 0, R.id.myTicketAdditionalInfoTextView));
        assertEquals(screen.getString(R.string.my_ticket_active), row(list, 0, R.id.myTicketUpperColoredTextView));
        // The background is identified by the drawable resource it was created from.
        assertEquals(R.drawable.blue_background_list_item, shadowOf(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.myTicketMainRelativeLayout).getBackground()).getCreatedFromResId());

        tap(list, 0);
        StaticInformationActivity page = next(StaticInformationActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.staticInfoWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(gateway.webBaseUrl() + "loggedInPlayerGateway?"));
        // A real HTTP request to the gateway; try-with-resources closes the stream even when the
        // assertion fails.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Spielschein " + ticket.transactionId) && html.contains("Spielscheinnummer: " + ticket.ticketNumber));
        }
    }
}
