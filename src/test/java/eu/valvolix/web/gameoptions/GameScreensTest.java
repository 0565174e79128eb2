package eu.valvolix.web.gameoptions;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Base64;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartActivity;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.gsp.GlucksspiraleTicketActivity;

/**
 * Helpers for the game and cart screens: the device's part of leaving a screen and drawing a
 * frame, touches on the number grids at their own cell arithmetic, and the stored cart.
 */
public abstract class GameScreensTest extends AppTest {

    /** Thursday 5 March 2026: the next Lotto draw is on Saturday, Eurojackpot on Friday. */
    @Before
    public void fixClock() {
        gateway.state.clock = Clock.fixed(Instant.parse("2026-03-05T09:00:00Z"), ZoneOffset.UTC);
    }

    /** The next test is a new app process: no cart ticket is being edited. */
    @After
    public void newProcess() {
        GameOptionsLottoActivity.mLottoShoppingCartPosition = -1;
        GameOptionsEurojackpotActivity.mEjpShoppingCartPosition = -1;
        GlucksspiraleTicketActivity.mGspShoppingCartPosition = -1;
    }

    /** Pauses the screen the user leaves, as the device does before the next one starts. */
    protected <T extends Activity> T leave(Activity from, Class<T> to) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return next(to);
    }

    /** Draws a window's views as the device does for the next frame (the grids count crosses then). */
    protected static void frame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> true);
        frame(view.getRootView());
    }

    /** Crosses numbers on a Lotto line view: 7 numbers a row, cells of the view's cellSize. */
    protected static void crossLotto(View line, int... numbers) {
        int cell = ReflectionHelpers.getField(line, "cellSize");
        for (int n : numbers) {
            touch(line, (n - 1) % 7 * cell + cell / 2, (n - 1) / 7 * cell + cell / 2);
        }
    }

    /**
     * Crosses numbers on a Eurojackpot line view: main numbers 10 a row in cells of mainCellSize,
     * the extra numbers in the strip at the bottom in cells of the named field.
     */
    protected static void crossEurojackpot(View line, String extraCellField, int[] main, int... extra) {
        float cell = ReflectionHelpers.getField(line, "mainCellSize");
        float extraCell = ReflectionHelpers.getField(line, extraCellField);
        int height = ReflectionHelpers.getField(line, "mFieldHeight");
        for (int n : main) {
            touch(line, (n - 1) % 10 * cell + cell / 2, (n - 1) / 10 * cell + cell / 2);
        }
        for (int n : extra) {
            touch(line, (n - 1) * extraCell + extraCell / 2, height - extraCell / 2);
        }
    }

    /** The page of a line popup's pager that shows the given line. */
    protected static View page(DialogFragment popup, int pagerId, int line) {
        ViewPager pager = (ViewPager) popup.getView().findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i), "mPosition") == line) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("line " + line + " is not shown");
    }

    /** A text view's text, with the no-break space of the euro amounts as a plain space. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /**
     * A logged-in player fills Eurojackpot line 1 by hand (5 + 2 numbers) and quick-picks one more
     * line on the screen the app opens, chooses 3 weeks on the options screen and adds the ticket
     * to the cart; returns the cart screen.
     */
    protected ShoppingCartActivity eurojackpotTicketInCart(Class<? extends Activity> linesScreen, String extraCellField, int... extra) {
        newPlayer("anna@example.org", "Geheim123");
        logIn("anna@example.org", "Geheim123").startEurojackpotActivity();
        Activity opened = next(linesScreen);
        View[] lineViews = ReflectionHelpers.getField(opened, "mEurojackpotViewArray");
        ((View) lineViews[0].getParent()).performClick();
        waitUntil(() -> opened.getFragmentManager().findFragmentByTag("eurojackpotPopupFragment") != null);
        // a rotation brings the open line back
        Activity lines = recreate(opened);
        DialogFragment popup = (DialogFragment) lines.getFragmentManager().findFragmentByTag("eurojackpotPopupFragment");
        crossEurojackpot(page(popup, R.id.eurojackpotViewPager, 0), extraCellField, new int[] {5, 17, 23, 38, 50}, extra);
        popup.getView().findViewById(R.id.eurojackpotBackButton).performClick();
        waitUntil(() -> !popup.isAdded());
        click(lines, R.id.eurojackpotAddOneLineButton);
        click(lines, R.id.eurojackpotMoveOnButton);

        GameOptionsEurojackpotActivity options = leave(lines, GameOptionsEurojackpotActivity.class);
        ((Spinner) options.findViewById(R.id.eurojackpotTermsWeekSpinner)).setSelection(2);
        waitUntil(() -> true);
        // 2 lines at 2.00 for 3 weeks, and the fee for 3 weeks
        assertTrue(text(options, R.id.eurojackpotPriceTextView).endsWith("12,70 €"));
        click(options, R.id.eurojackpotProceedToPaymentCheckoutButton);
        return leave(options, ShoppingCartActivity.class);
    }

    protected LocalShoppingCartData cart() {
        return service.getPermanentStorage().getLocalShoppingCartData();
    }

    /** The ticket XML that the cart keeps for checkout. */
    protected String ticketXml(int position) {
        String base64 = service.getPermanentStorage().getShoppingCart().shoppingCart.tickets.get(position).ticketXML;
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
