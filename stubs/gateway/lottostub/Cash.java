// Stand-in for the LottoApi.svc gateway: transaction history, cashout, saving the bank account a Sofort payment came from.
package lottostub;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Cash operations. Error ids 508xx are the stand-in's own (above 50000, so the client shows the
 * text).
 */
public class Cash {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(Draws.BERLIN);

    private final State state;

    Cash(State state) {
        this.state = state;
    }

    /** One page of the player's ledger, newest first. */
    JsonObject playersTransactions(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        int pageSize = (int) Math.min(50, Math.max(1, request.has("pageSize") ? Gateway.number(request, "pageSize") : 10));
        int page = (int) Math.max(1, Gateway.number(request, "pageNumber"));
        List<State.Transaction> ledger = new ArrayList<>(p.transactions);
        ledger.sort(Comparator.comparingLong((State.Transaction t) -> t.time).thenComparingInt(t -> t.id).reversed());
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(ledger.size(), page * pageSize); i++) {
            State.Transaction t = ledger.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("PlayerTransactionID", t.id);
            row.addProperty("TransactionDescription", t.description
                    + (t.status.equals("P") ? " (offen)" : t.status.equals("C") ? " (abgebrochen)" : ""));
            row.addProperty("TransactionValue", (t.amountCents < 0 ? "-" : "+")
                    + String.format(Locale.GERMANY, "%,.2f €", Gateway.euros(Math.abs(t.amountCents))));
            row.addProperty("TransactionDate", DATE.format(Instant.ofEpochMilli(t.time)));
            rows.add(row);
        }
        JsonObject r = new JsonObject();
        r.add("PlayersTransactions", rows);
        return r;
    }

    /** Pays out to one of the player's stored bank accounts, at most the cashable sum. */
    JsonObject cashout(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        long methodId = Gateway.number(request, "playerPaymentMethodId");
        State.PaymentMethod account = null;
        for (State.PaymentMethod m : p.paymentMethods) {
            if (m.id == methodId && m.type.equals("DD")) {
                account = m;
            }
        }
        if (account == null) {
            throw new Gateway.Fail(50051, "Auszahlung nicht möglich", "Auszahlungen gehen nur auf ein gespeichertes Bankkonto.");
        }
        long cents = Math.round(request.get("cashoutAmount").getAsDouble() * 100);
        if (cents <= 0) {
            throw new Gateway.Fail(50801, "Auszahlung nicht möglich", "Bitte geben Sie einen Betrag über 0 ein.");
        }
        if (cents > p.cashableCents || cents > p.balanceCents) {
            throw new Gateway.Fail(50802, "Auszahlung nicht möglich", String.format(Locale.GERMANY,
                    "Sie können höchstens %,.2f € auszahlen.", Gateway.euros(Math.min(p.cashableCents, p.balanceCents))));
        }
        p.balanceCents -= cents;
        p.cashableCents -= cents;
        State.Transaction t = new State.Transaction();
        t.id = state.nextTransactionId++;
        t.time = state.clock.millis();
        t.description = "Auszahlung auf " + Accounts.methodName(account.paymentMethodId) + " " + suffix(account.accountNo);
        t.amountCents = -cents;
        t.accountNo = account.accountNo;
        t.ownerName = account.ownerName;
        p.transactions.add(t);
        JsonObject r = new JsonObject();
        r.addProperty("TotalCashable", Gateway.euros(p.cashableCents));
        r.addProperty("CashoutAmount", Gateway.euros(cents));
        r.addProperty("Balance", Gateway.euros(p.balanceCents));
        r.addProperty("PlayerTransactionId", t.id);
        return r;
    }

    /**
     * Stores the bank account that paid the given deposit as the player's direct-debit account (a
     * player has one: a stored one with another number takes the new one); asks for manual entry
     * when the deposit brought no bank data.
     */
    JsonObject playerPaymentMethodSaveApproved(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        long id = Gateway.number(request, "playerTransactionId");
        State.Transaction deposit = null;
        for (State.Transaction t : p.transactions) {
            if (t.id == id && t.amountCents > 0) {
                deposit = t;
            }
        }
        if (deposit == null) {
            throw new Gateway.Fail(50803, "Bankkonto nicht gefunden", "Zu dieser Zahlung gibt es keine Einzahlung.");
        }
        JsonObject r = new JsonObject();
        JsonArray methods = new JsonArray();
        // Card deposits keep the card number, which is no bank account.
        boolean known = Sofort.validIban(deposit.accountNo) && deposit.status.equals("A");
        if (known) {
            State.PaymentMethod bank = null;
            for (State.PaymentMethod m : p.paymentMethods) {
                bank = m.type.equals("DD") ? m : bank;
            }
            if (bank == null) {
                bank = new State.PaymentMethod();
                bank.id = state.nextPaymentMethodId++;
                bank.paymentMethodId = 81;
                bank.type = "DD";
                bank.isDefault = p.paymentMethods.isEmpty();
                p.paymentMethods.add(bank);
            }
            bank.accountNo = deposit.accountNo;
            bank.ownerName = deposit.ownerName;
            // The bank has just paid from this account.
            bank.verified = true;
            for (State.PaymentMethod m : p.paymentMethods) {
                methods.add(Accounts.paymentMethod(m));
            }
        }
        r.add("PlayersPaymentsMethodsDO", methods);
        r.addProperty("ManualBankSetRequired", !known);
        return r;
    }

    private static String suffix(String accountNo) {
        return "**** " + accountNo.substring(Math.max(0, accountNo.length() - 4));
    }
}
