/*
 * Drives the checkout screens under Robolectric and checks what arrives at the gateway, using its
 * recorded state and call log. The first test is refused Sofort for a subscription ticket, redeems
 * a voucher and pays from the balance through to the tickets screen. It then reads the balance,
 * the ticket and the voucher from the shared state. The second test feeds each payment form bad
 * input and counts that no add-method or deposit call went out.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends CheckoutAppTest {

    /** What checkout sends: the subscription context (no Sofort), the voucher and the discounted debit. */
    @Test
    public void subscriptionAndVoucherReachTheGateway() {
        State.Voucher voucher;
        // Setup and later reads of the gateway state happen inside its monitor, so they cannot
        // interleave with other code holding the same lock.
        synchronized (gateway.state) {
            voucher = gateway.state.addVoucher("SOMMER1", 100, 0, "Sommeraktion");
        }
        // The player starts at 500 cents, so the final check of 430 means the purchase took
        // exactly 70 cents.
        player(500);
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn(), true));
        View view = screen.getWindow().getDecorView();
        options(view, R.id.paymentMethodsOptionsListView);
        // The cart holds a subscription ticket, so picking Sofort must be refused with this dialog
        // before anything is sent.
        choose(view, R.id.paymentMethodsOptionsListView, "Sofort bank transfer");
        assertEquals("Error: Dauerscheine können nicht mit Sofort-Überweisung bezahlt werden.", dialog());

        type(screen, R.id.enterVoucherCodeEditText, "SOMMER1");
        screen.findViewById(R.id.submitVoucherCodeButton).performClick();
        // The dialog after the voucher submission is consumed without checking its text; the
        // voucher's effect is proven later by the debit and the redemption list.
        dialog();
        options(view, R.id.paymentMethodsOptionsListView);
        choose(view, R.id.paymentMethodsOptionsListView, "Balance");
        next(PurchaseApprovalWithPaymentOptionActivity.class).findViewById(R.id.finalApprovePaymentButton).performClick();
        next(MyTicketsActivity.class);
        synchronized (gateway.state) {
            assertEquals(430, player.balanceCents);
            assertTrue(player.tickets.get(0).subscription);
            assertTrue(voucher.redeemedBy.contains(player.id));
        }
    }

    /** The payment forms check their input themselves and send nothing malformed. */
    @Test
    public void paymentFormsRefuseMalformedInput() {
        player(0);
        // A stored card is set up so that the list later offers "MasterCard **** 4444".
        store(11, "5555555555554444", "1299");
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        View view = screen.getWindow().getDecorView();
        options(view, R.id.paymentMethodsOptionsListView);

        choose(view, R.id.paymentMethodsOptionsListView, "Neue Kreditkarte hinterlegen");
        View card = form(screen, "enterCreditCardDataFragment");
        ((android.widget.Spinner) card.findViewById(R.id.enterCreditCardDataCardTypeSpinner)).setSelection(1);
        type(card, R.id.enterCreditCardDataCardNumberEditText, "4111111111111111");
        // Month 13 is out of range, so the form shows the date toast instead of sending.
        type(card, R.id.enterCreditCardDataMonthEditText, "13");
        type(card, R.id.enterCreditCardDataYearEditText, "29");
        card.findViewById(R.id.enterCreditCardDataSubmitButton).performClick();
        assertEquals(screen.getString(R.string.enter_credit_card_enter_correct_date_toast), ShadowToast.getTextOfLatestToast());
        ((EnterCreditCardDataFragment) screen.getSupportFragmentManager().findFragmentByTag("enterCreditCardDataFragment")).dismiss();

        choose(view, R.id.paymentMethodsOptionsListView, "Bankkonto hinterlegen");
        View bank = form(screen, "enterBankAccountDataFragment");
        // This IBAN is one digit shorter than the 22-character one the Sofort tests use, so the
        // IBAN check rejects it.
        type(bank, R.id.enterBankAccountDataIBANNumberEditText, "DE8937040044053201300");
        bank.findViewById(R.id.enterBankAccountDataIBANSubmitIBANButton).performClick();
        assertEquals(screen.getString(R.string.enter_bank_account_data_enter_correct_iban_toast), ShadowToast.getTextOfLatestToast());
        ((EnterBankAccountIBANDataFragment) screen.getSupportFragmentManager().findFragmentByTag("enterBankAccountDataFragment")).dismiss();

        choose(view, R.id.paymentMethodsOptionsListView, "MasterCard **** 4444");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        // A two-digit CVC makes the approval screen show the CVV toast and stop.
        type(approval, R.id.cvcNumberEditText, "12");
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();
        assertEquals(screen.getString(R.string.enter_credit_card_card_cvv_toast), ShadowToast.getTextOfLatestToast());
        // Lets pending work run before the call log is counted, so a late request would still be
        // seen.
        waitUntil(() -> true);
        // A sum of zero for both operations proves that none of the three forms sent anything.
        assertEquals(0, calls("PlayerPaymentMethodAdd") + calls("Deposit"));
    }
}
