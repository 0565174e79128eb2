/*
 * Exercises the shopping cart screen end to end: tickets are added through the game screens, then
 * priced, deleted and edited, with the list rows and the stored cart compared after each step.
 * Rows are read by position from the activity's vector of item views. Ticket rows come first, then
 * the total row, then the row of new-ticket tiles. A second test seeds storage with a full cart
 * and checks that one more ticket is refused, also after the screen is recreated.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.ejpten.EurojackpotTenActivity;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.gameoptions.GameScreensTest;
import eu.valvolix.web.gsp.GlucksspiraleTicketActivity;
import eu.valvolix.web.lottolines.Lotto49MapArrayHolder;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.lottolines.LottoTicketNormalTabFragment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest extends GameScreensTest {

    @Test
    public void listEditDeleteAndNewTicketTiles() {
        newPlayer("anna@example.org", "Geheim123");
        logIn("anna@example.org", "Geheim123").startGlucksspiraleTicketActivity();
        GlucksspiraleTicketActivity gsp = next(GlucksspiraleTicketActivity.class);
        click(gsp, R.id.glucksspiraleProceedToPaymentCheckoutButton);
        ShoppingCartActivity cart = leave(gsp, ShoppingCartActivity.class);
        // With one ticket in the cart, row 0 is that ticket, row 1 the total and row 2 the tiles,
        // so the Lotto tile starts a second ticket.
        row(cart, 2).findViewById(R.id.lottoSquareTeaserImageView).performClick();
        LottoLinesActivity lines = leave(cart, LottoLinesActivity.class);
        click(lines, R.id.addTwoLinesButton);
        click(lines, R.id.moveOnButton);
        GameOptionsLottoActivity options = leave(lines, GameOptionsLottoActivity.class);
        click(options, R.id.proceedToPaymentCheckoutButton);
        cart = leave(options, ShoppingCartActivity.class);

        // Glücksspirale 5.00 + fee 0.25; 2 Lotto lines on Saturday 2.40 + fee 0.50
        assertEquals(4, cart.mShoppingCartActivityListItemsVector.size());
        assertEquals("5,25 €", text(row(cart, 0), R.id.shoppingCartItemPriceTextView));
        assertEquals("2,90 €", text(row(cart, 1), R.id.shoppingCartItemPriceTextView));
        // 5,25 + 2,90 = 8,15; with two ticket rows the total moves down to row 2.
        assertEquals("8,15 €", text(row(cart, 2), R.id.shoppingCartTotalPriceTextView));

        row(cart, 0).findViewById(R.id.deleteButtonImageView).performClick();
        // Deleting row 0 drops the Glücksspirale ticket, so the one left is the Lotto ticket with
        // game ID 1, and its price becomes the whole total.
        assertEquals(1, cart().tickets.size());
        assertEquals(1, cart().tickets.get(0).gameID);
        assertEquals("2,90 €", text(row(cart, 0), R.id.shoppingCartItemPriceTextView));
        assertEquals("2,90 €", text(row(cart, 1), R.id.shoppingCartTotalPriceTextView));

        // After the deletion the tiles are at row 2 again, and each tile opens its own game's
        // screen.
        row(cart, 2).findViewById(R.id.ejpSquareTeaserImageView).performClick();
        next(EurojackpotTenActivity.class);
        row(cart, 2).findViewById(R.id.gspSquareTeaserImageView).performClick();
        next(GlucksspiraleTicketActivity.class);

        // The stored line maps are kept so they can be compared with what the edit screen loads.
        Lotto49MapArrayHolder stored = cart().tickets.get(0).lotto49MapsArrayHolder;
        row(cart, 0).findViewById(R.id.editButtonImageView).performClick();
        lines = next(LottoLinesActivity.class);
        LottoTicketNormalTabFragment tab = (LottoTicketNormalTabFragment) lines.getFragmentManager().findFragmentById(android.R.id.content);
        // All 12 line maps must match, not just the two filled ones, so the empty lines must load
        // empty as well.
        for (int i = 0; i < 12; i++) {
            assertArrayEquals(stored.mLottoLine49MapArray[i].map, tab.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[i].map);
        }
        assertEquals(2, tab.mLotto49Tools.mFilledLinesCounter);
        // Adding one line to the two loaded ones gives three: 3 × 1,20 € (2,40 € for two) + 0,50 €
        // fee = 4,10 €.
        click(lines, R.id.addOneLineButton);
        click(lines, R.id.moveOnButton);
        options = leave(lines, GameOptionsLottoActivity.class);
        click(options, R.id.proceedToPaymentCheckoutButton);
        cart = leave(options, ShoppingCartActivity.class);
        assertEquals("the edited ticket replaces the old one", 1, cart().tickets.size());
        assertEquals("4,10 €", text(row(cart, 0), R.id.shoppingCartItemPriceTextView));
    }

    @Test
    public void oneTicketOverTheMaximumIsRefused() {
        // The cart is built and saved straight into storage before login, holding exactly the
        // maximum number of tickets, each with game ID 4 and default Lotto settings.
        LocalShoppingCartData full = new LocalShoppingCartData();
        full.tickets = new ArrayList<>();
        for (int i = 0; i < Settings.SHOPPING_CART_ITEMS_MAX; i++) {
            LocalShoppingCartTicketData ticket = new LocalShoppingCartTicketData();
            ticket.gameID = 4;
            ticket.lottoSettings = new LottoSettingsState();
            full.tickets.add(ticket);
        }
        service.getPermanentStorage().saveLocalShoppingCartData(full);
        newPlayer("anna@example.org", "Geheim123");
        logIn("anna@example.org", "Geheim123").startGlucksspiraleTicketActivity();
        GlucksspiraleTicketActivity gsp = next(GlucksspiraleTicketActivity.class);
        click(gsp, R.id.glucksspiraleProceedToPaymentCheckoutButton);

        // The refusal appears as a fragment on the Glücksspirale screen, and the stored cart still
        // holds exactly the maximum, so the extra ticket was not added.
        assertNotNull(gsp.getFragmentManager().findFragmentByTag("ShoppingCartIsFullErrorFragment"));
        assertEquals(Settings.SHOPPING_CART_ITEMS_MAX, cart().tickets.size());
        GlucksspiraleTicketActivity turned = recreate(gsp);
        assertNotNull("a rotation keeps the message", turned.getFragmentManager().findFragmentByTag("ShoppingCartIsFullErrorFragment"));
    }

    /**
     * The index counts every row view, including the total and tile rows, not only tickets.
     */
    private static View row(ShoppingCartActivity cart, int row) {
        return cart.mShoppingCartActivityListItemsVector.get(row);
    }
}
