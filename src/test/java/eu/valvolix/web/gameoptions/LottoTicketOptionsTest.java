/*
 * Takes a logged-in player's two quick-picked Lotto lines through every option of the options
 * screen and into the cart. It then checks the stored cart entry and its ticket XML against the
 * chosen options and against the line numbers stored by the lines screen.
 */
package eu.valvolix.web.gameoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartActivity;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;
import lottostub.Draws;

@RunWith(RobolectricTestRunner.class)
public class LottoTicketOptionsTest extends GameScreensTest {

    @Test
    public void optionsPricedFromBrandInfoAndTicketAddedToCart() {
        newPlayer("anna@example.org", "Geheim123");
        HomeActivity home = logIn("anna@example.org", "Geheim123");
        home.startLottoLinesActivity();
        LottoLinesActivity lines = next(LottoLinesActivity.class);
        click(lines, R.id.addTwoLinesButton);
        click(lines, R.id.moveOnButton);
        GameOptionsLottoActivity options = leave(lines, GameOptionsLottoActivity.class);
        // These are read after leave has paused the lines screen, and the ticket must carry
        // exactly these numbers.
        Lotto49FilledLinesNumbers numbers = (Lotto49FilledLinesNumbers) service.fetchFromStorage("key.lotto.49.filled.lines.numbers");

        type(options, R.id.ticketNumberEditText, "1234567");
        click(options, R.id.gameSevetySevenCheckBox);
        click(options, R.id.superSixCheckBox);
        click(options, R.id.wednesdayCheckBox);
        click(options, R.id.happySpiralCheckBox);
        ((Spinner) options.findViewById(R.id.termsOfTheWeekSpinner)).setSelection(1);
        waitUntil(() -> true);
        click(options, R.id.aboGoodCheckBox);
        // 2 lines at 1.20, Spiel 77 2.50, Super 6 1.25 on both days, Glücksspirale 5.00 once, for
        // 2 weeks; then the fees for 2 weeks on both days (0.80) and for Glücksspirale (0.25)
        assertTrue(text(options, R.id.priceTextView).endsWith("35,65 €"));

        click(options, R.id.proceedToPaymentCheckoutButton);
        ShoppingCartActivity cart = leave(options, ShoppingCartActivity.class);
        LocalShoppingCartTicketData ticket = cart().tickets.get(0);
        assertEquals(1, ticket.gameID);
        // Per week, 2 x 1.20 x 2 days + 2.50 x 2 + 1.25 x 2 + 5.00 = 17.30; two weeks make 34.60,
        // and the fees of 0.80 and 0.25 bring it to 35.65.
        assertEquals(35.65f, ticket.lottoSettings.mPrice, 0.001f);
        // The aboGood box checked before checkout makes the ticket a subscription.
        assertTrue(ticket.isSubscription);
        String xml = ticketXml(0);
        // RecurringWeeks 2 comes from spinner index 1.
        assertTrue(xml.contains("TicketNumber=\"1234567\"") && xml.contains("DrawDays=\"4,7\"") && xml.contains("RecurringWeeks=\"2\""));
        // The clock is Thursday 5 March 2026, so the first Lotto draw is Saturday 7 March.
        assertTrue(xml.contains("FirstGameDrawID=\"" + Draws.id(1, LocalDate.of(2026, 3, 7)) + "\""));
        // Each stored line must appear as a comma-joined Numbers attribute.
        for (int[] line : numbers.mLotto49LineNumbers) {
            assertTrue(xml.contains("Numbers=\"" + join(line) + "\""));
        }
        // The three add-ons each appear as their own game in the ticket.
        assertTrue(xml.contains("GameID=\"2\"") && xml.contains("GameID=\"3\"") && xml.contains("GameID=\"4\""));
        assertEquals("35,65 €", text(cart.mShoppingCartActivityListItemsVector.get(0), R.id.shoppingCartItemPriceTextView));
    }

    /**
     * Joins the numbers with commas and no leading comma: {3, 9, 12} gives "3,9,12".
     */
    private static String join(int[] numbers) {
        StringBuilder s = new StringBuilder();
        for (int n : numbers) {
            s.append(s.length() == 0 ? "" : ",").append(n);
        }
        return s.toString();
    }
}
