// Stand-in for the LottoApi.svc gateway: Sofort deposits and the stand-in's own Sofort payment page.
package lottostub;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * A Sofort deposit answers the URL of a payment page on this server. The deposit stays open ("P")
 * until the payer confirms there with a bank account (balance credited, then the browser is sent
 * on to the app's returnUrl) or cancels (no credit). Error ids 5081x are the stand-in's own.
 */
public class Sofort {

    /** Deposit with paymentMethodId 36: registers the payment and answers its PaymentProcessorUrl. */
    static JsonObject deposit(State state, State.Player player, JsonObject request, String webBaseUrl) {
        long cents = Math.round(request.get("depositAmount").getAsDouble() * 100);
        if (cents <= 0) {
            throw new Gateway.Fail(50811, "Einzahlung nicht möglich", "Bitte wählen Sie einen Betrag über 0.");
        }
        String returnUrl = Gateway.text(request, "returnUrl");
        if (returnUrl == null || !returnUrl.matches("https?://[^/\\s]+/\\S*")) {
            throw new Gateway.Fail(50812, "Einzahlung nicht möglich", "Die Rücksprungadresse für Sofort fehlt.");
        }
        State.Transaction t = new State.Transaction();
        t.id = state.nextTransactionId++;
        t.time = state.clock.millis();
        t.description = "Einzahlung mit Sofort";
        t.amountCents = cents;
        t.status = "P";
        player.transactions.add(t);

        State.SofortPayment payment = new State.SofortPayment();
        do {
            payment.token = Long.toHexString(state.random.nextLong() & Long.MAX_VALUE);
        } while (state.sofortPayments.containsKey(payment.token));
        payment.playerId = player.id;
        payment.transactionId = t.id;
        payment.amountCents = cents;
        payment.returnUrl = returnUrl;
        state.sofortPayments.put(payment.token, payment);

        JsonObject r = new JsonObject();
        r.addProperty("Balance", Gateway.euros(player.balanceCents));
        // Nothing is credited yet, so this is no first deposit (yet).
        r.addProperty("IsFTD", false);
        r.addProperty("PlayerTransactionId", t.id);
        r.addProperty("PaymentProcessorUrl", webBaseUrl + "sofort/pay?t=" + payment.token);
        Accounts.depositOptions(r);
        return r;
    }

    /** The pages /sofort/pay, /sofort/confirm (form answer) and /sofort/cancel; param t is the token. */
    static String page(State state, String path, Map<String, String> params) {
        State.SofortPayment payment = state.sofortPayments.get(params.getOrDefault("t", ""));
        State.Player player = payment == null ? null : state.players.get(payment.playerId);
        State.Transaction t = null;
        for (State.Transaction each : player == null ? new java.util.ArrayList<State.Transaction>() : player.transactions) {
            if (each.id == payment.transactionId) {
                t = each;
            }
        }
        if (t == null) {
            return html("Zahlung unbekannt", "", "<p>Diese Sofort-Zahlung gibt es nicht.</p>");
        }
        if (!t.status.equals("P")) {
            return html("Zahlung beendet", "", "<p>Diese Zahlung ist bereits "
                    + (t.status.equals("A") ? "ausgeführt" : "abgebrochen") + ".</p>");
        }
        switch (path) {
            case "/sofort/pay":
                return form(payment, player.firstName + " " + player.lastName, "");
            // A payment is marked done and credited as soon as the form has an owner name of two
            // or more characters and a well-formed German IBAN; no bank login or TAN is asked for
            // here, unlike the real Sofort page, where the payer signs in to online banking and
            // confirms the transfer with a TAN.
            case "/sofort/confirm": {
                String iban = params.getOrDefault("iban", "").replace(" ", "").toUpperCase(Locale.ROOT);
                String owner = params.getOrDefault("owner", "").trim();
                if (owner.length() < 2) {
                    return form(payment, owner, "Bitte geben Sie den Kontoinhaber ein.");
                }
                if (!validIban(iban)) {
                    return form(payment, owner, "Die IBAN ist ungültig.");
                }
                t.status = "A";
                t.accountNo = iban;
                t.ownerName = owner;
                player.balanceCents += payment.amountCents;
                player.cashableCents += payment.amountCents;
                String to = Gateway.escape(payment.returnUrl);
                return html("Zahlung ausgeführt", "<meta http-equiv=\"refresh\" content=\"0; url=" + to + "\">",
                        "<p>Vielen Dank, Ihre Zahlung ist ausgeführt.</p><p><a id=\"continue\" href=\"" + to + "\">Weiter</a></p>");
            }
            case "/sofort/cancel":
                t.status = "C";
                return html("Zahlung abgebrochen", "", "<p>Die Zahlung wurde abgebrochen. Es wurde nichts abgebucht.</p>");
            default:
                return html("Lotto Stand-in", "", "<p>Seite " + Gateway.escape(path) + "</p>");
        }
    }

    private static String form(State.SofortPayment payment, String owner, String error) {
        return html("Sofortüberweisung", "",
                (error.isEmpty() ? "" : "<p id=\"error\">" + Gateway.escape(error) + "</p>")
                + "<p>Empfänger: Lotto Stand-in</p>"
                + "<p>Betrag: " + String.format(Locale.GERMANY, "%,.2f €", Gateway.euros(payment.amountCents)) + "</p>"
                + "<form id=\"confirm\" method=\"get\" action=\"/sofort/confirm\">"
                + "<input type=\"hidden\" name=\"t\" value=\"" + payment.token + "\">"
                + "<p>Kontoinhaber: <input name=\"owner\" value=\"" + Gateway.escape(owner) + "\"></p>"
                + "<p>IBAN: <input name=\"iban\" value=\"\"></p>"
                + "<p><button type=\"submit\">Jetzt bezahlen</button></p></form>"
                + "<p><a id=\"cancel\" href=\"/sofort/cancel?t=" + URLEncoder.encode(payment.token, StandardCharsets.UTF_8)
                + "\">Zahlung abbrechen</a></p>");
    }

    /** A German IBAN: DE, two check digits, 18 digits, and the ISO 7064 mod-97 check. */
    static boolean validIban(String iban) {
        if (!iban.matches("DE\\d{20}")) {
            return false;
        }
        String moved = iban.substring(4) + "1314" + iban.substring(2, 4);
        return new BigInteger(moved).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    private static String html(String title, String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Gateway.escape(title) + "</title>" + head
                + "</head><body><h1>" + Gateway.escape(title) + "</h1>" + body + "</body></html>";
    }
}
