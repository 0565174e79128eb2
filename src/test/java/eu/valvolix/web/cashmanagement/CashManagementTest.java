/*
 * Drives the cash management screen's three pager tabs (history, deposit and withdrawal) against
 * the stub gateway; each test edits the gateway's player directly under a lock on gateway.state.
 * Helpers open the screen on a tab, wait for a tab's fragment by the tag the pager gives it, read
 * list rows past the pull-to-refresh header, and simulate slow finger drags for paging and
 * refreshing. The gateway holds amounts in cents, and the screens show them as euros with a comma:
 * 2550 cents appears as "25,50 €".
 */
package eu.valvolix.web.cashmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.checkoutpaymentapproval.CheckoutAppTest;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class CashManagementTest extends CheckoutAppTest {

    /**
     * Its last four digits make the stored account show as "Lastschrift **** 3000".
     */
    static final String IBAN = "DE89370400440532013000";

    @Test
    public void historyPagesAndRefreshesByPullingDown() {
        player(0);
        // Twelve deposits from 1,00 € to 12,00 €. The history shows the newest first, ten per
        // page, so row 0 is the 12,00 € one.
        for (int i = 1; i <= 12; i++) {
            addTransaction("Einzahlung " + i, i * 100);
        }
        ListView list = historyList(cashManagement(0));
        waitUntil(() -> rows(list) == 10);
        assertEquals("Einzahlung 12 +12,00 €", row(list, 0));

        // Dragging upward scrolls toward the end of the list, which loads the remaining two rows;
        // the oldest ends up at index 11.
        drag(list, 300, 100);
        waitUntil(() -> rows(list) == 12);
        assertEquals("Einzahlung 1 +1,00 €", row(list, 11));

        addTransaction("Auszahlung", -500);
        // The first downward drag only scrolls back to the top. The second, starting there, pulls
        // to refresh and reloads the first page with the new withdrawal on top.
        drag(list, 100, 400);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        drag(list, 100, 400);
        waitUntil(() -> rows(list) == 10 && row(list, 0).equals("Auszahlung -5,00 €"));
    }

    @Test
    public void depositWithAStoredBankAccount() {
        player(500);
        store(81, IBAN, "");
        View tab = tab(cashManagement(1), 1);
        options(tab, R.id.cashManagementDepositWithListView);
        // The fourth preset sum is 20,00 € here, as the approval screen shows.
        tab.findViewById(R.id.cashManagementSumFourButton).performClick();
        choose(tab, R.id.cashManagementDepositWithListView, "Lastschrift **** 3000");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        assertEquals("20,00 €", text(approval.getWindow().getDecorView(), R.id.priceTextView));
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();

        CashManagementActivity cash = next(CashManagementActivity.class);
        ListView list = historyList(cash);
        waitUntil(() -> rows(list) == 1);
        assertEquals("Einzahlung Lastschrift **** 3000 +20,00 €", row(list, 0));
        // The 500 cents from before plus the 2000-cent deposit make 25,00 €, shown on the history
        // tab.
        assertEquals("25,00 €", text(tab(cash, 0), R.id.cashManagementCurrentAmountSumTextView));
    }

    /** The withdrawal tab of a player with 50 € of which 30 € can be cashed, a bank account stored. */
    private View withdrawalTab() {
        player(5000);
        synchronized (gateway.state) {
            // Set below the balance, so the tab's withdrawable amount (30,00 €) differs from the
            // balance (50,00 €).
            player.cashableCents = 3000;
        }
        store(81, IBAN, "");
        View tab = tab(cashManagement(2), 2);
        waitUntil(() -> text(tab, R.id.cashManagementWithdrawalAmountValueTextView).equals("30,00 €"));
        options(tab, R.id.cashManagementWithdrawalWithListView);
        return tab;
    }

    @Test
    public void withdrawUpToTheCashableSum() {
        View tab = withdrawalTab();
        type(tab, R.id.cashManagementSetAmountToWithdrawWholePartEditText, "30");
        // 30,01 € is one cent over the cashable sum, so the screen refuses it with a toast and
        // starts no approval screen.
        type(tab, R.id.cashManagementSetAmountToWithdrawDecimalPartEditText, "01");
        choose(tab, R.id.cashManagementWithdrawalWithListView, "Lastschrift **** 3000");
        assertEquals(app.getString(R.string.cash_management_withdrawal_amount_exceed_payable_toast), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());

        type(tab, R.id.cashManagementSetAmountToWithdrawWholePartEditText, "25");
        // The decimal field "5" is read as 50 cents, giving 25,50 €.
        type(tab, R.id.cashManagementSetAmountToWithdrawDecimalPartEditText, "5");
        choose(tab, R.id.cashManagementWithdrawalWithListView, "Lastschrift **** 3000");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        assertEquals("25,50 €", text(approval.getWindow().getDecorView(), R.id.priceTextView));
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();

        ListView list = historyList(next(CashManagementActivity.class));
        waitUntil(() -> rows(list) == 1);
        assertEquals("Auszahlung auf Lastschrift **** 3000 -25,50 €", row(list, 0));
        synchronized (gateway.state) {
            // The balance is 5000 − 2550 = 2450 cents, and the cashable sum is 3000 − 2550 = 450.
            assertEquals(2450, player.balanceCents);
            assertEquals(450, player.cashableCents);
        }
    }

    @Test
    public void aCashoutOverTheGatewaysCashableSumIsRefused() {
        View tab = withdrawalTab();
        // Lowered after the tab has shown 30,00 €, so the screen lets 25 € through and only the
        // gateway refuses it, naming its own limit of 10,00 €.
        synchronized (gateway.state) {
            player.cashableCents = 1000;
        }
        type(tab, R.id.cashManagementSetAmountToWithdrawWholePartEditText, "25");
        choose(tab, R.id.cashManagementWithdrawalWithListView, "Lastschrift **** 3000");
        next(PurchaseApprovalWithPaymentOptionActivity.class).findViewById(R.id.finalApprovePaymentButton).performClick();
        assertEquals("Auszahlung nicht möglich: Sie können höchstens 10,00 € auszahlen.", dialog());
        synchronized (gateway.state) {
            // The refused cashout leaves the balance and the transaction list untouched.
            assertEquals(5000, player.balanceCents);
            assertEquals(0, player.transactions.size());
        }
    }

    @Test
    public void aDepositWithoutBankDataAsksForTheBankAccount() {
        player(0);
        // Only a card (type CC) is stored; there is no bank account.
        store(10, "4111111111111111", "1299");
        View tab = tab(cashManagement(1), 1);
        options(tab, R.id.cashManagementDepositWithListView);
        choose(tab, R.id.cashManagementDepositWithListView, "Visa **** 1111");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        type(approval, R.id.cvcNumberEditText, "123");
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();

        CashManagementActivity cash = next(CashManagementActivity.class);
        assertEquals("Bank account needed: Please add a bank account to your payment methods.", dialog());
        form(cash, "enterBankAccountDataFragment");
        synchronized (gateway.state) {
            // The card remains the player's only payment method.
            assertEquals(1, player.paymentMethods.size());
        }
    }

    /** Logs in and opens cash management on the given tab (0 history, 1 deposit, 2 withdrawal). */
    CashManagementActivity cashManagement(int tab) {
        loggedIn().startCashManagementActivity(tab);
        return next(CashManagementActivity.class);
    }

    /** The view of the pager's tab, once it is created. */
    public static View tab(CashManagementActivity cash, int position) {
        // This is the tag FragmentPagerAdapter gives a page's fragment, built from the pager id
        // and the position.
        String tag = "android:switcher:" + R.id.cashManagementViewPager + ":" + position;
        waitUntil(() -> cash.getSupportFragmentManager().findFragmentByTag(tag) != null
                && cash.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment fragment = cash.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    static ListView historyList(CashManagementActivity cash) {
        return (ListView) tab(cash, 0).findViewById(R.id.cashManagementTransactionHistoryListView);
    }

    private void addTransaction(String description, long cents) {
        synchronized (gateway.state) {
            State.Transaction t = new State.Transaction();
            // Ids come from the gateway's counter and the time from its clock.
            t.id = gateway.state.nextTransactionId++;
            t.time = gateway.state.clock.millis();
            t.description = description;
            t.amountCents = cents;
            player.transactions.add(t);
        }
    }

    /** Rows of the list, without its pull-to-refresh header. */
    public static int rows(ListView list) {
        // The adapter count includes header views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Description and value of a row. */
    public static String row(ListView list, int index) {
        // Adapter positions are shifted by the headers: with one header, row 0 is at position 1.
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.cashManagementTransactionItemUpperLineTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.cashManagementSumTextView)).getText();
    }

    /** A finger moving vertically across the list from y to y, then resting before it lifts (no fling). */
    static void drag(ListView list, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, 20 ms apart, each covering a tenth of the way: going from 300 to 100, the
        // fifth move is at y 200.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
        }
        // The finger lifts 1000 ms after the last move, so the speed at release is near zero and
        // the list does not fling.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
