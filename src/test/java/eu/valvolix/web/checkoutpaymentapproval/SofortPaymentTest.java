/*
 * Covers buying and depositing by Sofort. Each test fetches the payment page with
 * HttpURLConnection, submits its form as a GET and follows the confirm page's meta refresh. It
 * then passes the URLs reached, in order, to the web view client's onPageFinished. returnTo hands
 * the finished web activity's result to the approval screen, after which the tests check the next
 * screen, its dialog and the gateway's state and call log under the state's lock. The helpers pay,
 * get, resolve and match form a small page scraper whose failures surface as AssertionErrors.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cynotec.sofortbankingmobile.ui.SofortWebViewActivity;

import eu.valvolix.web.R;
import eu.valvolix.web.cashmanagement.CashManagementActivity;
import eu.valvolix.web.cashmanagement.CashManagementTest;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;
import lottostub.State;

/**
 * Paying by Sofort. A WebView loads nothing here, so each test plays the browser: it opens the
 * stand-in's payment page over HTTP, answers it like the payer, and hands every URL the browser
 * reaches to the web view's client.
 */
@RunWith(RobolectricTestRunner.class)
public class SofortPaymentTest extends CheckoutAppTest {

    /**
     * This 22-character value is written by pay into the form's iban field, and the tests expect
     * it back as the saved bank account's number.
     */
    private static final String IBAN = "DE89370400440532013000";

    @Test
    public void buyBySofortThenSaveTheBankAccountFromMyTickets() {
        player(0);
        PurchaseApprovalWithPaymentOptionActivity approval = approveSofortPurchase();
        SofortWebViewActivity web = next(SofortWebViewActivity.class);
        synchronized (gateway.state) {
            // The deposit request must name blank.html under the gateway's web base as its return
            // URL.
            assertEquals(gateway.webBaseUrl() + "blank.html", lastRequest("Deposit").get("returnUrl").getAsString());
        }
        // The last URL the web view was told to load is the payment page; pay returns it together
        // with the confirm and return URLs for browse.
        browse(web, pay(shadowOf(webView(web)).getLastLoadedUrl(), IBAN));
        returnTo(approval, web);

        next(MyTicketsActivity.class);
        synchronized (gateway.state) {
            assertEquals(1, player.tickets.size());
            // The player started at 0, so one ticket with the balance still at 0 means the ticket
            // was paid through Sofort alone.
            assertEquals(0, player.balanceCents);
        }
        assertEquals("Bank account needed: Please add a bank account to your payment methods.", dialog());
        // The bank account may be saved after the dialog shows, so the test polls until a "DD"
        // method appears.
        waitUntil(() -> bankAccount() != null);
        assertEquals(IBAN + " Anna Muster", bankAccount().accountNo + " " + bankAccount().ownerName);
    }

    @Test
    public void depositBySofortThenSaveTheBankAccountFromTheHistory() {
        player(500);
        loggedIn().startCashManagementActivity(1);
        View tab = CashManagementTest.tab(next(CashManagementActivity.class), 1);
        options(tab, R.id.cashManagementDepositWithListView);
        // Sum button four sets the deposit; the history later shows +20,00 €, and 5,00 € start +
        // 20,00 € = 25,00 €.
        tab.findViewById(R.id.cashManagementSumFourButton).performClick();
        choose(tab, R.id.cashManagementDepositWithListView, "Sofort bank transfer");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();
        SofortWebViewActivity web = next(SofortWebViewActivity.class);
        browse(web, pay(shadowOf(webView(web)).getLastLoadedUrl(), IBAN));
        returnTo(approval, web);

        View history = CashManagementTest.tab(next(CashManagementActivity.class), 0);
        // The Sofort wait (polling and its 30 s timeout) is over once the history opens.
        assertFalse(PurchaseApprovalWithPaymentOptionActivity.mPurchaseByProcessorIsUnderway);
        assertEquals("25,00 €", text(history, R.id.cashManagementCurrentAmountSumTextView));
        ListView list = (ListView) history.findViewById(R.id.cashManagementTransactionHistoryListView);
        // The history rows may arrive after the balance is shown, so the test waits for exactly
        // one row.
        waitUntil(() -> CashManagementTest.rows(list) == 1);
        assertEquals("Einzahlung mit Sofort +20,00 €", CashManagementTest.row(list, 0));

        assertEquals("Bank account needed: Please add a bank account to your payment methods.", dialog());
        waitUntil(() -> bankAccount() != null);
        assertEquals(IBAN, bankAccount().accountNo);
    }

    @Test
    public void cancellingInTheWebViewShowsTheErrorAndCreditsNothing() throws IOException {
        player(0);
        PurchaseApprovalWithPaymentOptionActivity approval = approveSofortPurchase();
        SofortWebViewActivity web = next(SofortWebViewActivity.class);
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        // The cancel link is scraped from the payment page and fetched, so the gateway receives it
        // before the web view is told of either page.
        String cancel = resolve(url, match(get(url), "id=\"cancel\" href=\"([^\"]+)\""));
        get(cancel);
        browse(web, List.of(url, cancel));
        // Reaching the cancel page alone does not close the web view; that takes the user's cancel
        // button and its confirmation.
        assertFalse(web.isFinishing());

        web.findViewById(R.id.btnCancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(approval, web);
        // The result code is read from the web activity itself, so it is what that activity set,
        // not what the approval screen made of it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals("The payment was cancelled or failed.: The payment was cancelled or failed.", dialog());
        synchronized (gateway.state) {
            assertEquals(0, player.balanceCents);
            assertEquals("C", player.transactions.get(0).status);
        }
    }

    @Test
    public void aPaymentThatNeverArrivesEndsAfterSevenBalanceChecks() {
        player(0);
        PurchaseApprovalWithPaymentOptionActivity approval = approveSofortPurchase();
        SofortWebViewActivity web = next(SofortWebViewActivity.class);
        // The browser comes back to the app, but the bank has not paid (the page was not confirmed).
        browse(web, List.of(shadowOf(webView(web)).getLastLoadedUrl(), gateway.webBaseUrl() + "blank.html"));
        // Balance checks are counted from this point on, so earlier PlayerDetailsGet calls are
        // excluded.
        int before = count("PlayerDetailsGet");
        returnTo(approval, web);

        // Each round waits for the next check to reach the gateway, then advances the main looper
        // 3 s so the following one can come due; in round 3, for example, it waits for before + 3
        // calls.
        for (int poll = 1; poll <= 7; poll++) {
            int sent = before + poll;
            waitUntil(() -> count("PlayerDetailsGet") == sent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals("Error: Something went wrong. Please try again later.", dialog());
        synchronized (gateway.state) {
            // The checks require exactly seven calls with no eighth after the error, no bet
            // placed, and the transaction left at "P".
            assertEquals(before + 7, count("PlayerDetailsGet"));
            assertEquals(0, count("ShoppingCartBet"));
            assertEquals("P", player.transactions.get(0).status);
        }
    }

    /** A Lotto ticket in the cart, checkout with Sofort, approve: the approval screen, which opens the web view. */
    private PurchaseApprovalWithPaymentOptionActivity approveSofortPurchase() {
        PurchaseMethodsOptionsActivity screen = checkout(ticketInCart(loggedIn()));
        options(screen.getWindow().getDecorView(), R.id.paymentMethodsOptionsListView);
        choose(screen.getWindow().getDecorView(), R.id.paymentMethodsOptionsListView, "Sofort bank transfer");
        PurchaseApprovalWithPaymentOptionActivity approval = next(PurchaseApprovalWithPaymentOptionActivity.class);
        approval.findViewById(R.id.finalApprovePaymentButton).performClick();
        return approval;
    }

    // ---------------------------------------------------------------- the browser's part

    /** Opens the payment page, fills in the account and confirms; the URLs the browser then shows. */
    private List<String> pay(String url, String iban) {
        try {
            String page = get(url);
            StringBuilder query = new StringBuilder();
            // Only fields after the first "<form" are read; a page without a form makes indexOf
            // return -1, and substring then throws, failing the test.
            Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page.substring(page.indexOf("<form")));
            while (field.find()) {
                // Every field keeps the page's value except iban, which gets the test's IBAN.
                String value = field.group(1).equals("iban") ? iban : field.group(2);
                // The first field opens the query with "?" and later ones join with "&"; fields
                // a=1 and iban would give "?a=1&iban=" followed by the encoded IBAN.
                query.append(query.length() == 0 ? "?" : "&").append(field.group(1)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
            // The form is submitted as a GET: its action, resolved against the page URL, plus the
            // built query.
            String confirm = resolve(url, match(page, "<form[^>]* action=\"([^\"]+)\"")) + query;
            // The confirm page moves the browser on with a zero-delay meta refresh; "&amp;" in its
            // URL is unescaped before it is resolved against the confirm URL.
            String refresh = resolve(confirm, match(get(confirm), "http-equiv=\"refresh\" content=\"0; url=([^\"]+)\"").replace("&amp;", "&"));
            get(refresh);
            // The list keeps the order in which a browser would finish the pages: payment page,
            // confirm, return.
            List<String> reached = new ArrayList<>();
            reached.add(url);
            reached.add(confirm);
            reached.add(refresh);
            return reached;
        } catch (IOException e) {
            // I/O failures become AssertionErrors so callers need not declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Hands each page the browser finished to the web view's client. */
    private static void browse(SofortWebViewActivity web, List<String> urls) {
        WebView view = webView(web);
        for (String url : urls) {
            // Pages reach the client in list order, one onPageFinished call each.
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        }
        // The always-true condition just lets queued work run before returning.
        waitUntil(() -> true);
    }

    /** Delivers the finished web view's result to the screen that started it, as the device does. */
    private static void returnTo(PurchaseApprovalWithPaymentOptionActivity approval, SofortWebViewActivity web) {
        // Waits until the web activity has called finish, so its result code and data are final,
        // then delivers them to the approval screen's result handling.
        waitUntil(web::isFinishing);
        shadowOf(approval).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private static WebView webView(SofortWebViewActivity web) {
        // The web view may be added after the activity starts, so the lookup waits for it.
        waitUntil(() -> web.findViewById(R.id.sofortWebView) != null);
        return (WebView) web.findViewById(R.id.sofortWebView);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reads the whole body as UTF-8; an HTTP error status makes getInputStream throw
        // IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String resolve(String base, String relative) throws IOException {
        // An absolute second argument replaces the base entirely.
        return new URL(new URL(base), relative).toString();
    }

    private static String match(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        // Only the first match's first group is used; no match fails with both the regex and the
        // page in the message.
        if (!m.find()) {
            throw new AssertionError("no " + regex + " in " + page);
        }
        return m.group(1);
    }

    // ---------------------------------------------------------------- the rest

    private int count(String operation) {
        synchronized (gateway.state) {
            // Counts under the gateway state's lock, since calls may be appended while the app
            // runs.
            return (int) gateway.state.calls.stream().filter(c -> c.operation.equals(operation)).count();
        }
    }

    private com.google.gson.JsonObject lastRequest(String operation) {
        // Scans from the newest call backwards; the caller at the return-URL check holds the
        // state's lock around it.
        for (int i = gateway.state.calls.size() - 1; i >= 0; i--) {
            if (gateway.state.calls.get(i).operation.equals(operation)) {
                return gateway.state.calls.get(i).request;
            }
        }
        throw new AssertionError("no " + operation);
    }

    private State.PaymentMethod bankAccount() {
        synchronized (gateway.state) {
            for (State.PaymentMethod m : player.paymentMethods) {
                // Returns the first payment method of type "DD", or null if there is none, which
                // keeps the waitUntil loops polling.
                if (m.type.equals("DD")) {
                    return m;
                }
            }
            return null;
        }
    }
}
