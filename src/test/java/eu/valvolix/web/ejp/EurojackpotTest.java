/*
 * Runs the shared lines-to-cart flow on the screen for 2 extra numbers of 8, then checks the cart
 * entry, its price and its ticket XML.
 */
package eu.valvolix.web.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartActivity;
import eu.valvolix.web.gameoptions.GameScreensTest;
import lottostub.Draws;

/** Eurojackpot when BrandInfo gives 2 extra numbers of 8 (GameRulesMaxExtraNumber 8). */
@RunWith(RobolectricTestRunner.class)
public class EurojackpotTest extends GameScreensTest {

    @Override
    protected String[] gatewayOptions() {
        // Has the gateway serve the BrandInfo that switches Eurojackpot to 8 extra numbers.
        return new String[] {"ejp=8"};
    }

    @Test
    public void linesAndOptionsToCart() {
        // Extra cells are sized from eightCellSize, and 3 and 8 are crossed as the hand-filled
        // line's extras.
        ShoppingCartActivity cart = eurojackpotTicketInCart(EurojackpotActivity.class, "eightCellSize", 3, 8);

        assertEquals(5, cart().tickets.get(0).gameID);
        // 2 lines at 2.00 for 3 weeks make 12.00, so 0.70 of the 12.70 is the fee.
        assertEquals(12.70f, cart().tickets.get(0).lottoSettings.mPrice, 0.001f);
        String xml = ticketXml(0);
        assertTrue(xml.contains("<Line Numbers=\"5,17,23,38,50\" ExtraNumbers=\"3,8\" Position=\"1\"/>"));
        // The clock is fixed on Thursday 5 March 2026, so the first draw is Friday 6 March.
        assertTrue(xml.contains("RecurringWeeks=\"3\"") && xml.contains("FirstGameDrawID=\"" + Draws.id(5, LocalDate.of(2026, 3, 6)) + "\""));
        assertEquals("12,70 €", text(cart.mShoppingCartActivityListItemsVector.get(0), R.id.shoppingCartItemPriceTextView));
    }
}
