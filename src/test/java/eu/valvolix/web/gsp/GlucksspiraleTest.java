/*
 * Fills a Glücksspirale ticket by random fill plus one turned picker wheel, then adds both add-ons
 * for 4 weeks as a subscription. It checks the cart entry and the ticket XML against that setup.
 * The expected ticket number is read from the seven wheels after both changes, so it reflects the
 * random fill and the turn.
 */
package eu.valvolix.web.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;

import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartActivity;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.gameoptions.GameScreensTest;
import lottostub.Draws;

@RunWith(RobolectricTestRunner.class)
public class GlucksspiraleTest extends GameScreensTest {

    /**
     * The seven digit fields in order; each holds one NumberPicker, which picker() looks up.
     */
    private static final int[] FIELDS = {R.id.glucksspiraleNumberFieldOneWithPicker, R.id.glucksspiraleNumberFieldTwoWithPicker,
        R.id.glucksspiraleNumberFieldThreeWithPicker, R.id.glucksspiraleNumberFieldFourWithPicker, R.id.glucksspiraleNumberFieldFiveWithPicker,
        R.id.glucksspiraleNumberFieldSixWithPicker, R.id.glucksspiraleNumberFieldSevenWithPicker};

    @Test
    public void sevenDigitsAndAddOnsToCart() {
        newPlayer("anna@example.org", "Geheim123");
        logIn("anna@example.org", "Geheim123").startGlucksspiraleTicketActivity();
        GlucksspiraleTicketActivity gsp = next(GlucksspiraleTicketActivity.class);
        click(gsp, R.id.glucksspiraleRandomFillButton);
        // Turning the first wheel after the random fill checks that a change by hand reaches the
        // ticket number.
        turnUp(picker(gsp, 0));
        click(gsp, R.id.glucksspiraleGameSevetySevenCheckBox);
        click(gsp, R.id.glucksspiraleSuperSixCheckBox);
        ((Spinner) gsp.findViewById(R.id.glucksspiraleTermsWeekSpinner)).setSelection(3);
        // Index 3 of the week spinner is 4 weeks, matching RecurringWeeks 4 in the XML.
        waitUntil(() -> true);
        click(gsp, R.id.glucksspiraleAboGoodCheckBox);
        // (5.00 + Spiel 77 2.50 + Super 6 1.25) for 4 weeks, and the fee for 4 weeks
        assertTrue(text(gsp, R.id.glucksspiralePriceTextView).endsWith("35,30 €"));
        // The wheels are read left to right into one seven-character string.
        String digits = "";
        for (int i = 0; i < FIELDS.length; i++) {
            digits += picker(gsp, i).getValue();
        }

        click(gsp, R.id.glucksspiraleProceedToPaymentCheckoutButton);
        ShoppingCartActivity cart = leave(gsp, ShoppingCartActivity.class);
        LottoSettingsState ticket = cart().tickets.get(0).lottoSettings;
        assertEquals(4, cart().tickets.get(0).gameID);
        assertEquals(digits, ticket.mTicketNumber);
        // (5.00 + 2.50 + 1.25) x 4 = 35.00, so 0.30 of the 35.30 is the fee.
        assertEquals(35.30f, ticket.mPrice, 0.001f);
        assertTrue(ticket.mAboGoodChecked);
        String xml = ticketXml(0);
        assertTrue(xml.contains("RecurringWeeks=\"4\"") && xml.contains("FirstGameDrawID=\"" + Draws.id(4, LocalDate.of(2026, 3, 7)) + "\""));
        // Add-on game 2 carries the last six of the seven digits.
        assertTrue(xml.contains("GameID=\"2\"") && xml.contains("Numbers=\"" + digits.substring(1) + "\""));
        assertEquals("35,30 €", text(cart.mShoppingCartActivityListItemsVector.get(0), R.id.shoppingCartItemPriceTextView));
    }

    private static NumberPicker picker(GlucksspiraleTicketActivity gsp, int field) {
        // The picker sits inside the field's layout, so it is looked up within that field's view.
        return (NumberPicker) gsp.findViewById(FIELDS[field]).findViewById(R.id.glucksspiraleNumberNumberPicker);
    }

    /** Taps below the wheel's middle digit and lets the wheel turn to the next one. */
    private static void turnUp(NumberPicker picker) {
        int before = picker.getValue();
        // A tap at five sixths of the height lands below the middle digit, which the wheel takes
        // as a step up.
        touch(picker, picker.getWidth() / 2f, picker.getHeight() * 5 / 6f);
        // The wheel animates, so the loop waits for the value to change: up to 30 rounds of 20 ms
        // of clock, a main-looper run and a frame, 600 ms at most.
        for (int i = 0; i < 30 && picker.getValue() == before; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            frame(picker.getRootView());
        }
        // The value wraps at 10, so a 9 turns to 0.
        assertEquals((before + 1) % 10, picker.getValue());
    }
}
