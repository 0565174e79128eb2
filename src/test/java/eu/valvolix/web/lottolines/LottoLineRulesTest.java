/*
 * Tests the line tools for normal and system tickets directly, without their screens. An app start
 * comes first so that the service exists, and results are read back from its storage by key. Each
 * test also pauses one tools object and resumes a new one to check that its state carries over.
 */
package eu.valvolix.web.lottolines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;
import eu.valvolix.web.lottotools.Lotto49Tools;
import eu.valvolix.web.lottotools.SystemLineNumbers;
import eu.valvolix.web.lottotools.SystemTools;

/** The line rules of Lotto 6aus49 normal and system tickets (they keep their lines in the app's storage). */
@RunWith(RobolectricTestRunner.class)
public class LottoLineRulesTest extends AppTest {

    @Before
    public void appRuns() {
        startApp(HomeActivity.class);
    }

    @Test
    public void quickPickFillsFreeLinesWithSixNumbersAndThePackedNumbersKeepTheirPositions() {
        Lotto49Tools tools = new Lotto49Tools();
        // The second quick pick asks for twelve lines while six are filled, and it must leave the
        // counter at 6.
        tools.automaticLinesFill(6);
        tools.automaticLinesFill(12);
        tools.updateFilledLinesCounter();
        assertEquals("a quick pick that does not fit changes nothing", 6, tools.mFilledLinesCounter);
        // Line index 2 is emptied by hand with a blank 7x7 map and a cleared flag; a quick pick of
        // one must then fill it, bringing the count back to 6.
        tools.mLotto49MapArrayHolder.mLottoLine49MapArray[2].map = new int[7][7];
        tools.mLotto49MapArrayHolder.mLottoLine49MapArray[2].isFilled = false;
        tools.automaticLinesFill(1);
        tools.updateFilledLinesCounter();
        assertEquals(6, tools.mFilledLinesCounter);
        assertTrue("the first free line is filled again", tools.mLotto49MapArrayHolder.mLottoLine49MapArray[2].isFilled);
        // Line index 1 only loses its flag and keeps its map, yet it drops out of the filled
        // numbers.
        tools.mLotto49MapArrayHolder.mLottoLine49MapArray[1].isFilled = false;

        tools.getLotto49FilledLinesNumbers();
        Lotto49FilledLinesNumbers numbers = (Lotto49FilledLinesNumbers) service.fetchFromStorage("key.lotto.49.filled.lines.numbers");
        // Positions count from 1: indices 0, 2, 3, 4 and 5 give {1},{3},{4},{5},{6}. Each line's
        // six numbers lie in 1..49 in strictly rising order.
        assertArrayEquals(new int[][] {{1}, {3}, {4}, {5}, {6}}, numbers.mLotto49LinePositions);
        for (int[] line : numbers.mLotto49LineNumbers) {
            for (int i = 0; i < 6; i++) {
                assertTrue(line[i] >= 1 && line[i] <= 49 && (i == 0 || line[i] > line[i - 1]));
            }
        }
        // Line index 4 still holds six crosses.
        assertEquals(6, tools.countX(4));

        tools.pause();
        Lotto49Tools again = new Lotto49Tools();
        again.resume();
        assertEquals(5, again.mFilledLinesCounter);
        assertArrayEquals(tools.mLotto49MapArrayHolder.mLottoLine49MapArray[4].map, again.mLotto49MapArrayHolder.mLottoLine49MapArray[4].map);
    }

    @Test
    public void systemLineTakesTheCrossesOfItsSystem() {
        SystemTools tools = new SystemTools();
        // Before a 9-cross system line is filled, asking for its numbers must store nothing under
        // the key.
        tools.setNumberOfCrosses(9);
        tools.getSystemLineNumbers();
        assertEquals("an unfilled system line stores no numbers", null, service.fetchFromStorage("key.lotto.system.filled.lines.numbers"));

        tools.fillOutTheLine();
        assertEquals(9, tools.countX());
        tools.getSystemLineNumbers();
        SystemLineNumbers numbers = (SystemLineNumbers) service.fetchFromStorage("key.lotto.system.filled.lines.numbers");
        assertEquals(9, numbers.mSystemNumberOfCrosses);
        for (int i = 0; i < 9; i++) {
            int n = numbers.mSystemLineNumbers[i];
            assertTrue(n >= 1 && n <= 49 && (i == 0 || n > numbers.mSystemLineNumbers[i - 1]));
            // Each number n maps to the 7x7 grid at row (n-1)/7, column (n-1)%7; for example, 23
            // is row 3, column 1.
            assertTrue(tools.mSystemMapHolder.mSystemMap.map[(n - 1) / 7][(n - 1) % 7] > 0);
        }

        // The value passed to pause is what resume on a new SystemTools returns.
        tools.pause(3);
        assertEquals(3, new SystemTools().resume());
    }
}
