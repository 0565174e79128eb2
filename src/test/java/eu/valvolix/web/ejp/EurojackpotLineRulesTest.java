/*
 * Exercises the quick-pick, packing and storage rules of the two Eurojackpot line tools directly,
 * without their screens. The 10-extra tool fills lines and packs them under its own storage key.
 * The 8-extra tool then starts from an empty store of its own. A ticket built at the end for game
 * 5 takes its lines from the 8-extra store. The later counts check what each resume gets back
 * after the preceding pause, so the order of the steps matters.
 */
package eu.valvolix.web.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.ejpten.EurojackpotTenLinesNumbers;
import eu.valvolix.web.ejpten.EurojackpotTenTools;
import eu.valvolix.web.gameoptions.TicketTools;
import eu.valvolix.web.home.HomeActivity;

/** The line rules of both Eurojackpot variants: 5 of 50 and 2 extra numbers of 10 or of 8. */
@RunWith(RobolectricTestRunner.class)
public class EurojackpotLineRulesTest extends AppTest {

    /**
     * Kept for the findGameByID call at the end of the test.
     */
    private HomeActivity home;

    @Before
    public void appRuns() {
        home = startApp(HomeActivity.class);
    }

    @Test
    public void quickPickFillsFiveAndTwoAndPacksTheFilledLines() {
        EurojackpotTenTools ten = new EurojackpotTenTools();
        ten.automaticLinesFill(3);
        ten.automaticLinesFill(6);
        ten.updateFilledLinesCounter();
        // Three lines plus six does not fit, so the second quick pick must leave the counter at
        // the three from the first.
        assertEquals("a quick pick that does not fit changes nothing", 3, ten.mFilledLinesCounter);
        // Clearing the second line's flag leaves filled lines at indexes 0 and 2, so the packed
        // arrays have a gap to close.
        ten.mEurojackpotMapArrayHolder.mEurojackpotMapArray[1].isFilled = false;
        ten.getEurojackpotLinesNumbers();
        EurojackpotTenLinesNumbers tenNumbers = (EurojackpotTenLinesNumbers) service.fetchFromStorage("key.lotto.ejp.ten.filled.lines.numbers");
        // The second packed entry is the line after the gap, and its stored position is expected
        // to be 3.
        assertEquals(3, tenNumbers.mEurojackpotLinePosition[1][0]);
        assertLines(tenNumbers.mEurojackpotMainNumbers, tenNumbers.mEurojackpotEightNumbers, 10);
        ten.pause();

        EurojackpotTools eight = new EurojackpotTools();
        eight.resume();
        assertEquals("the 8-extra lines are not the 10-extra ones", 0, eight.mFilledLinesCounter);
        eight.automaticLinesFill(8);
        // After eight lines are filled, line index 7, the last one, carries 5 main crosses and 2
        // extra crosses.
        assertEquals(5, eight.countMainX(7));
        assertEquals(2, eight.countEightX(7));
        eight.getEurojackpotLinesNumbers();
        EurojackpotLinesNumbers eightNumbers = (EurojackpotLinesNumbers) service.fetchFromStorage("key.lotto.ejp.filled.lines.numbers");
        assertLines(eightNumbers.mEurojackpotMainNumbers, eightNumbers.mEurojackpotEightNumbers, 8);
        eight.pause();

        EurojackpotTenTools tenAgain = new EurojackpotTenTools();
        tenAgain.resume();
        // The unflagged line stays out after the round trip through storage, leaving 2 of the 3
        // lines.
        assertEquals(2, tenAgain.mFilledLinesCounter);
        // the ticket of the 8-extra variant is built from its own stored lines
        LottoSettingsState settings = new LottoSettingsState();
        settings.mTicketNumber = "1234567";
        BrandInfoDO info = (BrandInfoDO) service.fetchFromStorage("key.lotto.branding.info.do");
        String xml = new TicketTools().createEurojackpotTicket(home.findGameByID(info, 5), settings);
        // split drops trailing empty strings but keeps the text before the first match, so its
        // length minus one counts the Line elements; 8 means one element for each quick-picked
        // 8-extra line.
        assertEquals(8, xml.split("<Line ").length - 1);
    }

    /**
     * Every line must have 5 strictly rising main numbers in 1..50 and 2 strictly rising extras in
     * 1..extraMax; for example, extras 3,10 pass for 10 but fail for 8.
     */
    private static void assertLines(int[][] main, int[][] extra, int extraMax) {
        for (int line = 0; line < main.length; line++) {
            for (int i = 0; i < 5; i++) {
                assertTrue(main[line][i] >= 1 && main[line][i] <= 50 && (i == 0 || main[line][i] > main[line][i - 1]));
            }
            assertTrue(extra[line][0] >= 1 && extra[line][0] < extra[line][1] && extra[line][1] <= extraMax);
        }
    }
}
