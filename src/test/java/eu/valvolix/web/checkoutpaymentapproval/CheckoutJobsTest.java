/*
 * Walks a logged-in player through each checkout and payment-method job. These include paying for
 * a one-line Lotto ticket from the wallet, a stored card or a bank account; redeeming a voucher;
 * adding and editing cards and bank accounts; and recovering from an expired card. Each test sets
 * up the stub gateway's player and drives the screens with the shared steps. It then checks the
 * screen text and, under a lock on gateway.state, what the gateway recorded. One Lotto line costs
 * 1,70 € throughout.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.player.PlayerProfileActivity;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;
import lottostub.State;

/** The checkout and payment-method jobs, each from the screen where the player starts it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest extends CheckoutAppTest {

    /**
     * The payment option lists on the checkout screen and on the profile's payment tab have
     * different ids.
     */
    private static final int OPTIONS = R.id.paymentMethodsOptionsListView;
    private static final int PROFILE_OPTIONS = R.id.paymentMethodsOptionsFragmentOptionsListView;

    @Test
    public void checkoutOffersPaymentMethodsAndTakesAVoucher() {
        synchronized (gateway.state) {
            // A voucher worth 100 cents, as the 1,00 € saving below shows.
            gateway.state.addVoucher("SOMMER1", 100, 0, "Sommeraktion");
        }
        player(2000);
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        View view = screen.getWindow().getDecorView();
        // With nothing stored, the checkout offers the four generic methods.
        assertEquals(Arrays.asList("Balance", "Credit card", "Bank account", "Sofort bank transfer"), options(view, OPTIONS));
        assertEquals("1,70 €", text(view, R.id.priceAfterBonusTextView));

        type(screen, R.id.enterVoucherCodeEditText, "GIBTSNICHT");
        screen.findViewById(R.id.submitVoucherCodeButton).performClick();
        // An unknown code is refused in a dialog and leaves the price as it was.
        assertEquals("Gutschein nicht einlösbar: Den Gutscheincode GIBTSNICHT gibt es nicht.", dialog());
        assertEquals("1,70 €", text(view, R.id.priceAfterBonusTextView));

        // Entered in lower case yet accepted, so the code is matched regardless of case.
        type(screen, R.id.enterVoucherCodeEditText, "sommer1");
        screen.findViewById(R.id.submitVoucherCodeButton).performClick();
        assertEquals("Gutschein eingelöst: Sie sparen 1,00 € bei diesem Einkauf.", dialog());
        // 1,70 € minus the 1,00 € voucher.
        assertEquals("0,70 €", text(view, R.id.priceAfterBonusTextView));
    }

    @Test
    public void buyWithTheWallet() {
        player(100);
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Balance");
        next(PurchaseApprovalWithPaymentOptionActivity.class).findViewById(R.id.finalApprovePaymentButton).performClick();
        // 100 cents cannot cover 170, so the purchase is refused with a dialog.
        assertEquals("Guthaben reicht nicht: Ihr Guthaben von 1,00 € reicht für diesen Einkauf über 1,70 € nicht aus."
                + " Bitte zahlen Sie zuerst ein.", dialog());

        synchronized (gateway.state) {
            player.balanceCents = 500;
        }
        // After the refusal dialog, the app is back on the options screen, where the raised
        // balance is used.
        screen = next(PurchaseMethodsOptionsActivity.class);
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Balance");
        next(PurchaseApprovalWithPaymentOptionActivity.class).findViewById(R.id.finalApprovePaymentButton).performClick();
        next(MyTicketsActivity.class);
        // A finished purchase clears the locally saved cart.
        assertNull(service.getPermanentStorage().getLocalShoppingCartData());
        synchronized (gateway.state) {
            // The balance is 500 − 170 = 330 cents, and the ticket's transaction id must match the
            // player's first transaction.
            assertEquals(330, player.balanceCents);
            State.Ticket ticket = player.tickets.get(0);
            assertEquals("Lotto 6aus49 170 " + ticket.transactionId, ticket.description + " " + ticket.debitCents + " "
                    + player.transactions.get(0).id);
        }
    }

    @Test
    public void buyWithAStoredCard() {
        player(0);
        store(10, "4111111111111111", "1299");
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Visa **** 1111");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        // A stored card still needs its CVC typed on the approval screen.
        type(approval, R.id.cvcNumberEditText, "123");
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();
        next(MyTicketsActivity.class);
        synchronized (gateway.state) {
            // The card payment is booked as a 170-cent deposit, and the balance stays at 0.
            assertEquals(0, player.balanceCents);
            assertEquals(1, player.tickets.size());
            State.Transaction deposit = player.transactions.get(0);
            assertEquals("Einzahlung Visa **** 1111 170", deposit.description + " " + deposit.amountCents);
        }
    }

    @Test
    public void addAndEditACreditCard() {
        player(0);
        loggedIn().startPlayerProfileActivity(1);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        View tab = profile.getWindow().getDecorView();
        // With no stored methods, the profile offers only a new card and a new bank account.
        assertEquals(Arrays.asList("Credit card", "Bank account"), options(tab, PROFILE_OPTIONS));
        choose(tab, PROFILE_OPTIONS, "Credit card");
        View form = form(profile, "enterCreditCardDataFragment");
        ((Spinner) form.findViewById(R.id.enterCreditCardDataCardTypeSpinner)).setSelection(1);
        // Fifteen digits are refused with a toast, and the form stays open.
        type(form, R.id.enterCreditCardDataCardNumberEditText, "411111111111111");
        type(form, R.id.enterCreditCardDataMonthEditText, "3");
        type(form, R.id.enterCreditCardDataYearEditText, "29");
        form.findViewById(R.id.enterCreditCardDataSubmitButton).performClick();
        assertEquals(profile.getString(R.string.enter_credit_card_enter_card_number_toast), ShadowToast.getTextOfLatestToast());

        type(form, R.id.enterCreditCardDataCardNumberEditText, "4111111111111111");
        form.findViewById(R.id.enterCreditCardDataSubmitButton).performClick();
        waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("enterCreditCardDataFragment") == null);
        // The stored card adds a row whose title is also "Credit card"; it is picked below by its
        // details, "Visa **** 1111".
        assertEquals(Arrays.asList("Credit card", "Credit card", "Bank account"), options(tab, PROFILE_OPTIONS));

        choose(tab, PROFILE_OPTIONS, "Visa **** 1111");
        // the edit form stays an edit form when the screen is recreated
        form = form(recreate(profile), "enterCreditCardDataFragment");
        type(form, R.id.enterCreditCardDataYearEditText, "30");
        form.findViewById(R.id.enterCreditCardDataSubmitButton).performClick();
        // Lets the gateway's answer to the edit arrive before its state is checked.
        awaitAnswers();
        synchronized (gateway.state) {
            assertEquals(1, player.paymentMethods.size());
            State.PaymentMethod card = player.paymentMethods.get(0);
            // Still one method. The expiry is MMYY, so month 3 and year 30 give "0330", and the
            // owner name comes from the player.
            assertEquals("10 4111111111111111 0330 Anna Muster",
                    card.paymentMethodId + " " + card.accountNo + " " + card.expirationDate + " " + card.ownerName);
        }
    }

    @Test
    public void addABankAccountWithTheIbanCalculator() {
        player(0);
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Bank account");
        View form = form(screen, "enterBankAccountDataFragment");
        form.findViewById(R.id.enterBankAccountDataIBANGoToIBANCalculatorButton).performClick();
        // Account 532013000 with bank code 37040044 yields DE89370400440532013000, the same IBAN
        // the cash management tests store.
        type(form, R.id.enterBankAccountDataIBANCalculatorAccountNumberEditText, "532013000");
        type(form, R.id.enterBankAccountDataIBANCalculatorBankCodeEditText, "37040044");
        form.findViewById(R.id.enterBankAccountDataIBANCalculateIBANButton).performClick();
        waitUntil(() -> text(form, R.id.enterBankAccountDataIBANNumberEditText).length() > 0);
        assertEquals("DE89370400440532013000", text(form, R.id.enterBankAccountDataIBANNumberEditText));

        form.findViewById(R.id.enterBankAccountDataIBANSubmitIBANButton).performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("enterBankAccountDataFragment") == null);
        options(screen.getWindow().getDecorView(), OPTIONS);
        // The new account is listed by the last four digits of its IBAN.
        choose(screen.getWindow().getDecorView(), OPTIONS, "Lastschrift **** 3000");
        next(PurchaseApprovalWithPaymentOptionActivity.class);
        synchronized (gateway.state) {
            State.PaymentMethod account = player.paymentMethods.get(0);
            assertEquals("DD DE89370400440532013000 Anna Muster", account.type + " " + account.accountNo + " " + account.ownerName);
        }
    }

    @Test
    public void anExpiredCardLeadsToThePaymentMethodsScreen() {
        player(0);
        store(81, "DE89370400440532013000", "");
        HomeActivity home = loggedIn();
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(home));
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Credit card");
        // Year 20 makes the card expired, and the dialog then leads to the payment methods screen.
        card(form(screen, "enterCreditCardDataFragment"), "20");
        assertEquals("Kreditkarte abgelaufen: Ihre Kreditkarte ist abgelaufen. Bitte ändern Sie das Ablaufdatum.", dialog());

        PaymentMethodsActivity methods = next(PaymentMethodsActivity.class);
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pauses the checkout, as a device would when the payment methods screen covers it.
        device.callActivityOnPause(screen);
        ListView list = (ListView) methods.findViewById(R.id.paymentMethodsListView);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        row(list, "Lastschrift **** 3000").findViewById(R.id.editPaymentMethodButton).performClick();
        View form = form(methods, "enterBankAccountDataFragment");
        type(form, R.id.enterBankAccountDataIBANNumberEditText, "DE02120300000000202051");
        form.findViewById(R.id.enterBankAccountDataIBANSubmitIBANButton).performClick();
        waitUntil(() -> methods.getSupportFragmentManager().findFragmentByTag("enterBankAccountDataFragment") == null);
        // Throws unless the edited account now shows the last four digits of the new IBAN.
        row(list, "Lastschrift **** 2051");

        // back in the checkout, whose answers close the card form and ask for the options twice:
        // the card again, with a date to come, is stored and used
        int asked = calls("PlayerPaymentMethodsOptions");
        // Finishing the methods screen and resuming the checkout replays the return to it by hand.
        methods.finish();
        device.callActivityOnResume(screen);
        waitUntil(() -> calls("PlayerPaymentMethodsOptions") >= asked + 2);
        awaitAnswers();
        // The answers to those requests have closed the expired card form.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("enterCreditCardDataFragment"));
        choose(screen.getWindow().getDecorView(), OPTIONS, "Credit card");
        card(form(screen, "enterCreditCardDataFragment"), "30");
        // The card with a later year is accepted, and the form closes.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("enterCreditCardDataFragment") == null);
        options(screen.getWindow().getDecorView(), OPTIONS);
        choose(screen.getWindow().getDecorView(), OPTIONS, "Visa **** 1111");
        next(PurchaseApprovalWithPaymentOptionActivity.class);

        home.startPlayerProfileActivity(1);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        View tab = profile.getWindow().getDecorView();
        assertEquals(Arrays.asList("Credit card", "Credit card", "Bank account"), options(tab, PROFILE_OPTIONS));
        choose(tab, PROFILE_OPTIONS, "Lastschrift **** 2051");
        // After the IBAN change, the account's edit form still shows the player's name as holder.
        assertTrue(text(form(profile, "enterBankAccountDataFragment"), R.id.enterBankAccountDataIBANHolderTextView).endsWith("Anna Muster"));
    }

    /** The row of the payment methods list that shows these account details. */
    private static View row(ListView list, String details) {
        // Matches the account details line exactly and throws when no row has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.accountDetailsTextView).equals(details)) {
                return row;
            }
        }
        throw new AssertionError("no row " + details);
    }

    /** Fills the credit card form (Visa 4111 1111 1111 1111, March of the given year) and sends it. */
    private static void card(View form, String year) {
        ((Spinner) form.findViewById(R.id.enterCreditCardDataCardTypeSpinner)).setSelection(1);
        type(form, R.id.enterCreditCardDataCardNumberEditText, "4111111111111111");
        type(form, R.id.enterCreditCardDataMonthEditText, "3");
        type(form, R.id.enterCreditCardDataYearEditText, year);
        form.findViewById(R.id.enterCreditCardDataSubmitButton).performClick();
    }
}
