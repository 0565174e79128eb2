/*
 * Drives the normal ticket's lines screen by hand: adding lines in blocks, crossing numbers in a
 * line popup, clearing a line, and moving on. The price and line-count texts are checked after
 * each step. At the end, the line numbers the app stored are compared with the crossed ones. The
 * helpers click, text, page, crossLotto, frame and leave are inherited; openLine is defined here.
 */
package eu.valvolix.web.lottolines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.gameoptions.GameScreensTest;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;

@RunWith(RobolectricTestRunner.class)
public class LottoLinesTest extends GameScreensTest {

    @Test
    public void crossQuickPickAndDeleteLines() {
        startApp(HomeActivity.class).startLottoLinesActivity();
        LottoLinesActivity lines = next(LottoLinesActivity.class);
        LottoTicketNormalTabFragment tab = (LottoTicketNormalTabFragment) lines.getFragmentManager().findFragmentById(android.R.id.content);
        click(lines, R.id.addTwelveLinesButton);
        // Twelve lines at 14,40 € make 1,20 € a line; with twelve lines present, the add-one
        // button is disabled.
        assertTrue(text(lines, R.id.priceTextView).endsWith("14,40 €"));
        assertFalse(lines.findViewById(R.id.addOneLineButton).isEnabled());
        click(lines, R.id.clearAllLinesButton);

        // The lines are cleared before this, so the first line is crossed from empty.
        Lotto49LinesPopupDialogFragment first = openLine(lines, tab, 0);
        crossLotto(page(first, R.id.lottoLinesViewPager, 0), 3, 11, 25);
        first.getView().findViewById(R.id.backButton).performClick();
        waitUntil(() -> true);
        DialogFragment notReady = (DialogFragment) lines.getFragmentManager().findFragmentByTag("overlayFragment");
        // Backing out of a line with only three numbers opens the overlay tagged overlayFragment
        // and keeps the popup open.
        assertTrue("a line of 3 numbers is not taken", notReady.isAdded() && first.isAdded());
        notReady.getView().findViewById(R.id.overlayBackToEditButton).performClick();
        // Three more numbers make six (3, 11, 25, 30, 42, 49), and back now closes the popup.
        crossLotto(page(first, R.id.lottoLinesViewPager, 0), 30, 42, 49);
        first.getView().findViewById(R.id.backButton).performClick();
        waitUntil(() -> !first.isAdded());
        assertTrue(text(lines, R.id.numberOfLinesTextView).endsWith("1 " + lines.getString(R.string.line_filled)));

        click(lines, R.id.addTwoLinesButton);
        click(lines, R.id.addSixLinesButton);
        click(lines, R.id.addOneLineButton);
        // 1 filled line plus 2 + 6 + 1 added gives the 10 the text reports.
        assertTrue(text(lines, R.id.numberOfLinesTextView).endsWith("10 " + lines.getString(R.string.lines_filled)));
        assertFalse(lines.findViewById(R.id.addSixLinesButton).isEnabled());

        Lotto49LinesPopupDialogFragment third = openLine(lines, tab, 2);
        // Clearing the third line (index 2) and leaving it drops the count to 9 and the price to
        // 10,80 €, that is 9 × 1,20 €.
        third.getView().findViewById(R.id.clearButton).performClick();
        waitUntil(() -> true);
        frame(third.getView().getRootView());
        third.getView().findViewById(R.id.backButton).performClick();
        waitUntil(() -> !third.isAdded());
        assertTrue(text(lines, R.id.numberOfLinesTextView).endsWith("9 " + lines.getString(R.string.lines_filled)));
        assertTrue(text(lines, R.id.priceTextView).endsWith("10,80 €"));

        click(lines, R.id.moveOnButton);
        leave(lines, GameOptionsLottoActivity.class);
        // The stored numbers hold nine lines. The first is the hand-crossed one in ascending
        // order, and position 3, the cleared line, is left out.
        Lotto49FilledLinesNumbers numbers = (Lotto49FilledLinesNumbers) service.fetchFromStorage("key.lotto.49.filled.lines.numbers");
        assertEquals(9, numbers.mFilledLinesCounter);
        assertArrayEquals(new int[] {3, 11, 25, 30, 42, 49}, numbers.mLotto49LineNumbers[0]);
        assertArrayEquals(new int[][] {{1}, {2}, {4}, {5}, {6}, {7}, {8}, {9}, {10}}, numbers.mLotto49LinePositions);
    }

    /**
     * Clicks the parent of the line's view, then waits until the fragment tagged linePopupFragment
     * exists and is added.
     */
    private static Lotto49LinesPopupDialogFragment openLine(LottoLinesActivity lines, LottoTicketNormalTabFragment tab, int line) {
        ((View) tab.mLotto49LineViewArray[line].getParent()).performClick();
        waitUntil(() -> lines.getFragmentManager().findFragmentByTag("linePopupFragment") != null
                && lines.getFragmentManager().findFragmentByTag("linePopupFragment").isAdded());
        return (Lotto49LinesPopupDialogFragment) lines.getFragmentManager().findFragmentByTag("linePopupFragment");
    }
}
