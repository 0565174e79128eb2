/*
 * Runs the same flow as the 8-extra test on the default 10-extra screen, so only the extra cell
 * field and the highest extra number differ.
 */
package eu.valvolix.web.ejpten;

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

/** Eurojackpot as BrandInfo gives it by default: 2 extra numbers of 10. */
@RunWith(RobolectricTestRunner.class)
public class EurojackpotTenTest extends GameScreensTest {

    @Test
    public void linesAndOptionsToCart() {
        // The extras 3 and 10 are crossed in the strip sized by tenCellSize.
        ShoppingCartActivity cart = eurojackpotTicketInCart(EurojackpotTenActivity.class, "tenCellSize", 3, 10);

        assertEquals(5, cart().tickets.get(0).gameID);
        assertEquals(12.70f, cart().tickets.get(0).lottoSettings.mPrice, 0.001f);
        String xml = ticketXml(0);
        assertTrue(xml.contains("<Line Numbers=\"5,17,23,38,50\" ExtraNumbers=\"3,10\" Position=\"1\"/>"));
        assertTrue(xml.contains("RecurringWeeks=\"3\"") && xml.contains("FirstGameDrawID=\"" + Draws.id(5, LocalDate.of(2026, 3, 6)) + "\""));
        assertEquals("12,70 €", text(cart.mShoppingCartActivityListItemsVector.get(0), R.id.shoppingCartItemPriceTextView));
    }
}
