package eu.valvolix.web.checkoutpaymentapproval;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import lottostub.State;

/** Shared steps of the checkout and payment tests: a logged-in player with a Lotto ticket in the cart. */
public abstract class CheckoutAppTest extends AppTest {

    protected static final String EMAIL = "anna@example.org";
    protected static final String PASSWORD = "geheim123";

    protected State.Player player;

    /** The statics a fresh app process starts with (tests share one process). */
    @Before
    public void freshStatics() {
        EnterBankAccountIBANDataFragment.mUpdateAccount = false;
        EnterBankAccountIBANDataFragment.isShown = false;
        EnterCreditCardDataFragment.isShown = false;
        PurchaseApprovalWithPaymentOptionActivity.mPaymentMethodInUse = null;
        PurchaseApprovalWithPaymentOptionActivity.isDepositOnly = false;
        PurchaseApprovalWithPaymentOptionActivity.isWithdrawal = false;
        PurchaseApprovalWithPaymentOptionActivity.mPurchaseByProcessorIsUnderway = false;
        PurchaseApprovalWithPaymentOptionActivity.mIsBonusClearedByUser = false;
        PurchaseApprovalWithPaymentOptionActivity.mVoucherCode = null;
    }

    /** Stores a card (paymentMethodId 10/11, expiry MMYY) or bank account (81) for the player. */
    protected State.PaymentMethod store(int paymentMethodId, String accountNo, String expiry) {
        synchronized (gateway.state) {
            State.PaymentMethod m = new State.PaymentMethod();
            m.id = gateway.state.nextPaymentMethodId++;
            m.paymentMethodId = paymentMethodId;
            m.type = paymentMethodId == 81 ? "DD" : "CC";
            m.accountNo = accountNo;
            m.expirationDate = expiry;
            m.ownerName = player.firstName + " " + player.lastName;
            player.paymentMethods.add(m);
            return m;
        }
    }

    /** A registered player with this balance (cents). */
    protected State.Player player(long balanceCents) {
        player = newPlayer(EMAIL, PASSWORD);
        synchronized (gateway.state) {
            player.balanceCents = balanceCents;
        }
        return player;
    }

    /** The player, logged in through the login screen. */
    protected HomeActivity loggedIn() {
        return logIn(EMAIL, PASSWORD);
    }

    /** Quick pick of one Lotto line, ticket options, add to cart: the cart screen. */
    protected ShoppingCartActivity ticketInCart(BaseActivity from) {
        return ticketInCart(from, false);
    }

    /** The same, as a subscription (Abo) if asked. */
    protected ShoppingCartActivity ticketInCart(BaseActivity from, boolean subscription) {
        from.startLottoLinesActivity();
        LottoLinesActivity lines = next(LottoLinesActivity.class);
        lines.findViewById(R.id.addOneLineButton).performClick();
        lines.findViewById(R.id.moveOnButton).performClick();
        // The device pauses the lines screen as the options screen opens; the lines are saved then.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lines);
        GameOptionsLottoActivity options = next(GameOptionsLottoActivity.class);
        ((CheckBox) options.findViewById(R.id.aboGoodCheckBox)).setChecked(subscription);
        options.findViewById(R.id.proceedToPaymentCheckoutButton).performClick();
        return next(ShoppingCartActivity.class);
    }

    /** The cart's "to checkout" button: the payment options screen. */
    protected PurchaseMethodsOptionsActivity checkout(ShoppingCartActivity cart) {
        ListView list = (ListView) cart.findViewById(R.id.shoppingCartListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = list.getAdapter().getView(i, null, list).findViewById(R.id.goToPurchaseTabButton);
            if (button != null) {
                button.performClick();
            }
        }
        return next(PurchaseMethodsOptionsActivity.class);
    }

    /** Waits until the payment options list shows rows; returns the title of each row. */
    protected List<String> options(View screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.selectPurchaseOptionPaymentTitleTextView));
        }
        return titles;
    }

    /** Taps the row of the payment options list whose title or details are the given text. */
    protected void choose(View screen, int listId, String title) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.selectPurchaseOptionPaymentTitleTextView).equals(title)
                    || text(row, R.id.selectPurchaseOptionPaymentInfoTextView).equals(title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The view of the dialog fragment with this tag, once it is shown. */
    protected static View form(FragmentActivity screen, String tag) {
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** The text of the view, with no-break spaces as plain ones. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    /** How often the gateway was asked for the operation. */
    protected int calls(String operation) {
        synchronized (gateway.state) {
            return (int) gateway.state.calls.stream().filter(c -> c.operation.equals(operation)).count();
        }
    }

    /** Title and text of the dialog on screen, once one is shown; then taps its OK. */
    protected static String dialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getTitle() + ": " + text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        return shown;
    }
}
