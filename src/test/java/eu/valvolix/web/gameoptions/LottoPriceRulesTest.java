/*
 * Walks one Lotto line through draw-day, add-on and week choices on the options screen and checks
 * each price shown, plus the rounding of a four-digit price.
 */
package eu.valvolix.web.gameoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;

/**
 * The Lotto ticket price from BrandInfo's prices (line 1.20, Spiel 77 2.50, Super 6 1.25,
 * Glücksspirale 5.00) and fees by weeks and draw days.
 */
@RunWith(RobolectricTestRunner.class)
public class LottoPriceRulesTest extends GameScreensTest {

    @Test
    public void drawDaysAddOnsWeeksAndFees() {
        startApp(HomeActivity.class).startLottoLinesActivity();
        LottoLinesActivity lines = next(LottoLinesActivity.class);
        click(lines, R.id.addOneLineButton);
        click(lines, R.id.moveOnButton);
        GameOptionsLottoActivity options = leave(lines, GameOptionsLottoActivity.class);
        // 1.20 for the line leaves 0.50 as the one-week Saturday fee.
        assertEquals("Saturday, 1 week: line + fee", "1,70 €", price(options));

        click(options, R.id.happySpiralCheckBox);
        click(options, R.id.wednesdayCheckBox);
        assertEquals("both days count the line twice, Glücksspirale once, then both fees", "8,25 €", price(options));

        click(options, R.id.saturdayCheckBox);
        assertFalse(options.findViewById(R.id.happySpiralCheckBox).isEnabled());
        assertEquals("Wednesday alone drops Glücksspirale", "1,70 €", price(options));

        click(options, R.id.superSixCheckBox);
        ((Spinner) options.findViewById(R.id.termsOfTheWeekSpinner)).setSelection(3);
        waitUntil(() -> true);
        // On Wednesday only, (1.20 + 1.25) for 4 draws is 9.80, so 0.80 of the 10.60 is fee.
        assertEquals("4 weeks multiply the draws, not the fee", "10,60 €", price(options));

        click(options, R.id.saturdayCheckBox);
        CheckBox spiral = (CheckBox) options.findViewById(R.id.happySpiralCheckBox);
        assertTrue(spiral.isEnabled());
        assertFalse("Saturday again shows Glücksspirale left out, as the price has it", spiral.isChecked());
        // Both days for 4 weeks gives (1.20 + 1.25) x 2 x 4 = 19.60, leaving 1.20 of fees;
        // Glücksspirale adds nothing while it stays unchecked.
        assertEquals("20,80 €", price(options));
    }

    @Test
    public void pricesOfAThousandEurosAndMoreKeepTheirValue() {
        // The delta is 0, so 1234.567 must come back exactly as the float 1234.57.
        assertEquals(1234.57f, BaseActivity.formatPrice(1234.567f), 0f);
    }

    private static String price(GameOptionsLottoActivity options) {
        String text = text(options, R.id.priceTextView);
        // Searching back from three characters before the end skips the space before €, so "...
        // 1,70 €" yields "1,70 €".
        return text.substring(text.lastIndexOf(' ', text.length() - 3) + 1);
    }
}
