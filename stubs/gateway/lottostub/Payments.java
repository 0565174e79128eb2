// Stand-in for the LottoApi.svc gateway: vouchers, payment methods, IBANs, deposits and buying the shopping cart.
package lottostub;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Checkout and payment methods. Wallet, credit cards (Visa 10, MasterCard 11, at most two),
 * one bank account (direct debit 81) and Sofort (36, see Sofort) are offered. A cart ticket is
 * the Base64 of the XStream XML the app builds (gameoptions/TicketTools); it is checked and
 * priced with Brand's prices and fees. Error ids are the client's (GatewayAPI constants); 503xx
 * and 504xx are the stand-in's own (above 50000, so the client shows the text).
 */
public class Payments {

    private static final int WALLET = 1, VISA = 10, MASTERCARD = 11, SOFORT = 36, DIRECT_DEBIT = 81;
    private static final int MAX_CARDS = 2;

    private final State state;
    private final String webBaseUrl;

    Payments(State state, String webBaseUrl) {
        this.state = state;
        this.webBaseUrl = webBaseUrl;
    }

    // ---------------------------------------------------------------- operations

    /**
     * Without a code: "AVRQ" while a voucher is open to the player, else "NOTA". With a code: a
     * known voucher, not yet redeemed by the player, on a cart of at least its minimum passes
     * ("PASS", discount at most the cart total); otherwise "NOTA" with the reason as title and text.
     */
    JsonObject bonusEligibility(JsonObject request) {
        State.Player p = Gateway.object(request, "sessionData") == null ? null : Gateway.loggedIn(state, request);
        JsonObject cart = Gateway.object(request, "shoppingCart");
        long total = cart == null ? 0 : cents(cart, "shoppingCartTotal");
        String code = orEmpty(Gateway.text(request, "voucherCode")).trim();
        JsonObject r = new JsonObject();
        r.addProperty("BonusId", -1);
        r.addProperty("BonusDiscountAmount", 0);
        if (code.isEmpty()) {
            boolean open = false;
            for (State.Voucher v : state.vouchers.values()) {
                open |= p != null && !v.redeemedBy.contains(p.id);
            }
            r.addProperty("BonusAvailabilityStatus", open ? "AVRQ" : "NOTA");
            return r;
        }
        State.Voucher v = state.vouchers.get(code.toUpperCase(Locale.ROOT));
        String refusal = v == null ? "Den Gutscheincode " + code + " gibt es nicht."
                : p == null ? "Bitte melden Sie sich an, um den Gutschein einzulösen."
                : v.redeemedBy.contains(p.id) ? "Sie haben diesen Gutschein bereits eingelöst."
                : total < v.minimumCents ? "Der Gutschein gilt ab einem Einkauf von " + money(v.minimumCents) + "."
                : null;
        r.addProperty("BonusAvailabilityStatus", refusal == null ? "PASS" : "NOTA");
        if (refusal != null) {
            r.addProperty("BonusAvailabilityStatusTitle", "Gutschein nicht einlösbar");
            r.addProperty("BonusAvailabilityStatusDescription", refusal);
            return r;
        }
        long discount = Math.min(v.discountCents, total);
        r.addProperty("BonusId", v.bonusId);
        r.addProperty("BonusDiscountAmount", Gateway.euros(discount));
        r.addProperty("ClientCampaignName", v.name);
        r.addProperty("ClientCampaignDescription", "Gutschein " + v.code + ": " + money(discount) + " Rabatt");
        r.addProperty("BonusAvailabilityStatusTitle", "Gutschein eingelöst");
        r.addProperty("BonusAvailabilityStatusDescription", "Sie sparen " + money(discount) + " bei diesem Einkauf.");
        return r;
    }

    /**
     * The rows the screen of the context offers, in this order: the wallet (checkout CHKO/CHKS
     * only), the stored cards and a row to add one while fewer than two are stored (not for
     * cashout CASO), the bank account or a row to add it, and Sofort (checkout and deposit DEPT;
     * not for subscriptions, CHKS). The profile (PUPD) lists cards and bank account only.
     */
    JsonObject playerPaymentMethodsOptions(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        String context = orEmpty(Gateway.text(request, "context"));
        if (!Arrays.asList("CHKO", "CHKS", "DEPT", "CASO", "PUPD").contains(context)) {
            throw new Gateway.Fail(50301, "Zahlungsarten", "Unbekannter Zusammenhang " + context + ".");
        }
        boolean checkout = context.startsWith("CHK");
        JsonArray rows = new JsonArray();
        if (checkout) {
            rows.add(row(0, WALLET, "PW", "Guthaben: " + money(p.balanceCents)));
        }
        if (!context.equals("CASO")) {
            int cards = 0;
            for (State.PaymentMethod m : p.paymentMethods) {
                if (m.type.equals("CC")) {
                    rows.add(stored(m));
                    cards++;
                }
            }
            if (cards < MAX_CARDS) {
                rows.add(cardOptions(row(-1, 0, "CC", "Neue Kreditkarte hinterlegen")));
            }
        }
        State.PaymentMethod bank = method(p, "DD");
        rows.add(bank != null ? stored(bank) : row(-1, DIRECT_DEBIT, "DD", "Bankkonto hinterlegen"));
        if (checkout || context.equals("DEPT")) {
            JsonObject sofort = row(0, SOFORT, "EW", "Sofort-Überweisung");
            if (context.equals("CHKS")) {
                sofort.addProperty("PaymentStatus", "DII");
                sofort.addProperty("PaymentMessage", "Dauerscheine können nicht mit Sofort-Überweisung bezahlt werden.");
            }
            rows.add(sofort);
        }

        JsonObject status = new JsonObject();
        status.addProperty("PlayerStatus", p.partial ? "NAE" : "ACT");
        status.addProperty("PlayerMessage", p.partial ? "Bitte vervollständigen Sie zuerst Ihre Registrierung." : "");
        status.addProperty("HasDirectDebitPayment", bank != null);
        JsonObject options = new JsonObject();
        Accounts.depositOptions(options);
        status.add("PlayerDepositOptions", options);
        JsonObject r = new JsonObject();
        r.add("PaymentsMethodsOptionsResults", rows);
        r.add("PlayerStatusResult", status);
        return r;
    }

    JsonObject playerPaymentMethodAdd(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        return save(p, request, null);
    }

    /** Changes a stored method; a card sent without a number keeps its number. */
    JsonObject playerPaymentMethodUpdate(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        State.PaymentMethod m = null;
        for (State.PaymentMethod each : p.paymentMethods) {
            if (each.id == Gateway.number(request, "playerPaymentMethodId")) {
                m = each;
            }
        }
        if (m == null) {
            throw new Gateway.Fail(50051, "Zahlungsart unbekannt", "Diese Zahlungsart ist nicht hinterlegt.");
        }
        return save(p, request, m);
    }

    /** A German IBAN from an 8-digit bank code and an account number of up to 10 digits. */
    JsonObject ibanCalculate(JsonObject request) {
        Gateway.loggedIn(state, request);
        String bankCode = orEmpty(Gateway.text(request, "bankCode")).trim();
        String accountNo = orEmpty(Gateway.text(request, "accountNo")).trim();
        if (!bankCode.matches("\\d{8}")) {
            throw new Gateway.Fail(50209, "Bankleitzahl ungültig", "Die Bankleitzahl hat 8 Ziffern.");
        }
        if (!accountNo.matches("\\d{1,10}")) {
            throw new Gateway.Fail(50052, "Kontonummer ungültig", "Die Kontonummer hat 1 bis 10 Ziffern.");
        }
        JsonObject r = new JsonObject();
        r.addProperty("BankCode", bankCode);
        r.addProperty("AccountNo", accountNo);
        r.addProperty("IBAN", iban(bankCode, accountNo));
        return r;
    }

    /**
     * Charges a stored card (with its CVC) or bank account, or starts a Sofort payment
     * (paymentMethodId 36): the balance rises at once and a transaction "Einzahlung …" is kept.
     * Players that are not fully verified (INT) may deposit State.Player.intermediateLimitCents
     * within intermediateLimitDays of their first deposit, fully verified ones their daily,
     * weekly and monthly limits.
     */
    JsonObject deposit(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (Gateway.number(request, "paymentMethodId") == SOFORT) {
            return Sofort.deposit(state, p, request, webBaseUrl);
        }
        long amount = cents(request, "depositAmount");
        if (amount <= 0) {
            throw new Gateway.Fail(50302, "Einzahlung nicht möglich", "Bitte wählen Sie einen Betrag über 0.");
        }
        State.PaymentMethod m = null;
        for (State.PaymentMethod each : p.paymentMethods) {
            if (each.id == Gateway.number(request, "playerPaymentMethodId")) {
                m = each;
            }
        }
        if (m == null) {
            throw new Gateway.Fail(50051, "Zahlungsart unbekannt", "Diese Zahlungsart ist nicht hinterlegt.");
        }
        if (m.type.equals("CC")) {
            notExpired(m.expirationDate);
            if (!orEmpty(Gateway.text(request, "cvv")).matches("\\d{3,4}")) {
                throw new Gateway.Fail(100053, "Prüfnummer ungültig", "Die Prüfnummer Ihrer Kreditkarte hat 3 oder 4 Ziffern.");
            }
        }
        checkDepositLimit(p, amount);
        boolean first = deposits(p, 0) == 0;
        p.balanceCents += amount;
        p.cashableCents += amount;
        State.Transaction t = record(p, "Einzahlung " + summary(m), amount);
        t.accountNo = m.accountNo;
        t.ownerName = m.ownerName;

        JsonObject r = new JsonObject();
        r.addProperty("Balance", Gateway.euros(p.balanceCents));
        r.addProperty("IsFTD", first);
        r.addProperty("PlayerTransactionId", t.id);
        r.addProperty("PaymentProcessorUrl", "");
        Accounts.depositOptions(r);
        return r;
    }

    /**
     * Buys the cart: each ticket is decoded, checked and priced (its debitAmount must be that
     * price); tickets that fail are listed in FailedTicketsReasons (100179 for a passed cut-off)
     * and not charged, and if none is left the whole request fails. A voucher (bonusId and
     * voucherCode from BonusEligibility) takes its discount off. The balance must cover the rest.
     * Each ticket is stored with its own transaction "Spielauftrag …".
     */
    JsonObject shoppingCartBet(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (p.partial) {
            throw new Gateway.Fail(50406, "Registrierung unvollständig", "Bitte vervollständigen Sie zuerst Ihre Registrierung.");
        }
        JsonObject cart = Gateway.object(request, "shoppingCart");
        JsonArray items = cart == null || !cart.has("tickets") || !cart.get("tickets").isJsonArray()
                ? new JsonArray() : cart.getAsJsonArray("tickets");
        if (items.size() == 0) {
            throw new Gateway.Fail(50401, "Warenkorb leer", "Ihr Warenkorb enthält keinen Spielschein.");
        }
        Instant now = Instant.now(state.clock);
        List<State.Ticket> bought = new ArrayList<>();
        JsonArray reasons = new JsonArray();
        Gateway.Fail firstFailure = null;
        for (int i = 0; i < items.size(); i++) {
            try {
                if (!items.get(i).isJsonObject()) {
                    throw new Gateway.Fail(50403, "Spielschein fehlerhaft", "Der Spielschein konnte nicht gelesen werden.");
                }
                bought.add(ticket(items.get(i).getAsJsonObject(), now));
            } catch (Gateway.Fail f) {
                firstFailure = firstFailure == null ? f : firstFailure;
                JsonObject reason = new JsonObject();
                reason.addProperty("TicketPosition", i);
                reason.add("BetErrors", f.errors);
                reasons.add(reason);
            }
        }
        if (bought.isEmpty()) {
            throw firstFailure;
        }
        long total = 0;
        for (State.Ticket t : bought) {
            total += t.debitCents;
        }
        State.Voucher voucher = null;
        if (Gateway.number(request, "bonusId") > 0) {
            voucher = state.vouchers.get(orEmpty(Gateway.text(request, "voucherCode")).trim().toUpperCase(Locale.ROOT));
            if (voucher == null || voucher.bonusId != Gateway.number(request, "bonusId")
                    || voucher.redeemedBy.contains(p.id) || total < voucher.minimumCents) {
                throw new Gateway.Fail(50405, "Gutschein ungültig", "Der Gutschein kann für diesen Einkauf nicht eingelöst werden.");
            }
        }
        long discount = voucher == null ? 0 : Math.min(voucher.discountCents, total);
        long debit = total - discount;
        if (p.balanceCents < debit) {
            throw new Gateway.Fail(50402, "Guthaben reicht nicht", "Ihr Guthaben von " + money(p.balanceCents)
                    + " reicht für diesen Einkauf über " + money(debit) + " nicht aus. Bitte zahlen Sie zuerst ein.");
        }
        if (p.permissionLevel.equals("FUL") && bets(p, monthStart(now)) + debit > p.betLimitMonthlyCents) {
            throw new Gateway.Fail(50407, "Spiellimit erreicht", "Mit diesem Einkauf überschreiten Sie Ihr monatliches Spiellimit von "
                    + money(p.betLimitMonthlyCents) + ".");
        }

        p.balanceCents -= debit;
        p.cashableCents = Math.min(p.cashableCents, p.balanceCents);
        for (State.Ticket t : bought) {
            t.transactionId = record(p, "Spielauftrag " + t.description, -t.debitCents).id;
            t.betTicketId = state.nextTicketId++;
            t.time = now.toEpochMilli();
            p.tickets.add(t);
        }
        if (voucher != null) {
            voucher.redeemedBy.add(p.id);
            record(p, "Gutschein " + voucher.name, discount);
        }
        JsonObject r = new JsonObject();
        r.addProperty("SuccessTicketsCount", bought.size());
        r.addProperty("FailedTicketsCount", reasons.size());
        r.addProperty("RequestTicketsCount", items.size());
        r.add("FailedTicketsReasons", reasons);
        r.addProperty("Balance", Gateway.euros(p.balanceCents));
        return r;
    }

    // ---------------------------------------------------------------- payment methods

    private JsonObject save(State.Player p, JsonObject request, State.PaymentMethod old) {
        int methodId = (int) Gateway.number(request, "paymentMethodId");
        String accountNo = orEmpty(Gateway.text(request, "accountNo")).replace(" ", "").toUpperCase(Locale.ROOT);
        String owner = orEmpty(Gateway.text(request, "accountOwnerName")).trim();
        String expiry = orEmpty(Gateway.text(request, "expirationDate")).trim();
        String type = methodId == DIRECT_DEBIT ? "DD" : methodId == VISA || methodId == MASTERCARD ? "CC" : "";
        if (type.isEmpty() || old != null && !old.type.equals(type)) {
            throw new Gateway.Fail(50051, "Zahlungsart ungültig", "Diese Zahlungsart kann nicht hinterlegt werden.");
        }
        if (type.equals("CC")) {
            if (old != null && accountNo.isEmpty()) {
                accountNo = old.accountNo;
            }
            if (!validCard(methodId, accountNo)) {
                throw new Gateway.Fail(50052, "Kartennummer ungültig", "Bitte prüfen Sie die Kartennummer und den Kartentyp.");
            }
            if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d")) {
                throw new Gateway.Fail(50053, "Ablaufdatum ungültig", "Bitte geben Sie das Ablaufdatum Ihrer Karte als MM JJ ein.");
            }
            notExpired(expiry);
        } else if (!Sofort.validIban(accountNo)) {
            throw new Gateway.Fail(50052, "IBAN ungültig", "Bitte prüfen Sie die IBAN.");
        }
        if (owner.length() < 2 || owner.length() > 50) {
            throw new Gateway.Fail(50207, "Inhaber ungültig", "Bitte geben Sie den Namen des Inhabers ein.");
        }
        for (State.PaymentMethod m : p.paymentMethods) {
            if (m != old && (m.accountNo.equals(accountNo) || old == null && type.equals("DD") && m.type.equals("DD"))) {
                throw new Gateway.Fail(50054, "Bereits hinterlegt", type.equals("DD")
                        ? "Sie haben bereits ein Bankkonto hinterlegt." : "Diese Karte ist bereits hinterlegt.");
            }
        }
        if (old == null && type.equals("CC") && p.paymentMethods.stream().filter(m -> m.type.equals("CC")).count() >= MAX_CARDS) {
            throw new Gateway.Fail(50054, "Zu viele Karten", "Sie können höchstens " + MAX_CARDS + " Kreditkarten hinterlegen.");
        }
        State.PaymentMethod m = old;
        if (m == null) {
            m = new State.PaymentMethod();
            m.id = state.nextPaymentMethodId++;
            m.type = type;
            m.isDefault = p.paymentMethods.isEmpty();
            p.paymentMethods.add(m);
        }
        if (!accountNo.equals(m.accountNo)) {
            m.verified = false;
        }
        m.paymentMethodId = methodId;
        m.accountNo = accountNo;
        m.ownerName = owner;
        m.expirationDate = type.equals("CC") ? expiry : "";

        JsonArray methods = new JsonArray();
        for (State.PaymentMethod each : p.paymentMethods) {
            methods.add(Accounts.paymentMethod(each));
        }
        JsonObject r = new JsonObject();
        r.add("PlayersPaymentsMethodsDO", methods);
        return r;
    }

    /** A PaymentsMethodsOptionsResultsDO row, usable ("ACT"). */
    private static JsonObject row(int playerMethodId, int methodId, String type, String summary) {
        JsonObject o = new JsonObject();
        o.addProperty("PlayerPaymentMethodId", playerMethodId);
        o.addProperty("PaymentMethodId", methodId);
        o.addProperty("PaymentMethodType", type);
        o.addProperty("PaymentStatus", "ACT");
        o.addProperty("PaymentDetailsSummaryShort", summary);
        o.addProperty("PaymentDetailsSummaryFull", summary);
        o.addProperty("IsDefault", false);
        o.addProperty("IsEditable", false);
        return o;
    }

    /** The row of a stored card or bank account; an expired card is "NAE" (not usable, with the reason). */
    private JsonObject stored(State.PaymentMethod m) {
        JsonObject o = row(m.id, m.paymentMethodId, m.type, summary(m));
        o.addProperty("PaymentDetailsSummaryFull", summary(m) + ", " + m.ownerName
                + (m.type.equals("CC") ? ", gültig bis " + m.expirationDate.substring(0, 2) + "/" + m.expirationDate.substring(2) : ""));
        o.addProperty("IsDefault", m.isDefault);
        o.addProperty("IsEditable", !m.verified);
        o.addProperty("ExpirationDate", m.expirationDate);
        o.addProperty("AccountOwnerName", m.ownerName);
        o.addProperty("AccountNoSuffix", m.accountNo.substring(Math.max(0, m.accountNo.length() - 4)));
        if (m.type.equals("DD")) {
            o.addProperty("BankCode", m.accountNo.substring(4, 12));
            o.addProperty("BankName", "");
        } else {
            cardOptions(o);
            if (expired(m.expirationDate)) {
                o.addProperty("PaymentStatus", "NAE");
                o.addProperty("PaymentMessage", "Ihre Kreditkarte ist abgelaufen. Bitte ändern Sie das Ablaufdatum.");
            }
        }
        return o;
    }

    /** The card types a player may add (they fill the card form's type list). */
    private static JsonObject cardOptions(JsonObject row) {
        JsonArray types = new JsonArray();
        for (int id : new int[] {VISA, MASTERCARD}) {
            JsonObject t = new JsonObject();
            t.addProperty("PaymentMethodID", id);
            t.addProperty("PaymentMethodName", Accounts.methodName(id));
            t.addProperty("PaymentMethodType", "CC");
            types.add(t);
        }
        row.add("PlayerPaymentMethodAddOptions", types);
        return row;
    }

    private static String summary(State.PaymentMethod m) {
        return Accounts.methodName(m.paymentMethodId) + " **** " + m.accountNo.substring(Math.max(0, m.accountNo.length() - 4));
    }

    private static State.PaymentMethod method(State.Player p, String type) {
        for (State.PaymentMethod m : p.paymentMethods) {
            if (m.type.equals(type)) {
                return m;
            }
        }
        return null;
    }

    /** 16 digits passing the Luhn check; Visa starts with 4, MasterCard with 51 to 55 or 2221 to 2720. */
    static boolean validCard(int methodId, String number) {
        if (!number.matches("\\d{16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            int d = number.charAt(15 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        int prefix = Integer.parseInt(number.substring(0, 4));
        boolean brand = methodId == VISA ? number.startsWith("4")
                : prefix >= 5100 && prefix <= 5599 || prefix >= 2221 && prefix <= 2720;
        return sum % 10 == 0 && brand;
    }

    /** 100052 when the card's month (MMYY) is over. */
    private void notExpired(String mmyy) {
        if (expired(mmyy)) {
            throw new Gateway.Fail(100052, "Kreditkarte abgelaufen", "Ihre Kreditkarte ist abgelaufen. Bitte ändern Sie das Ablaufdatum.");
        }
    }

    /** True when the card's month (MMYY) is over. */
    private boolean expired(String mmyy) {
        return !mmyy.matches("\\d{4}") || YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Math.max(1, Math.min(12,
                Integer.parseInt(mmyy.substring(0, 2))))).isBefore(YearMonth.now(state.clock.withZone(Draws.BERLIN)));
    }

    /** DE, ISO 7064 mod-97 check digits, bank code, account number padded to 10 digits. */
    static String iban(String bankCode, String accountNo) {
        String bban = bankCode + String.format("%10s", accountNo).replace(' ', '0');
        int rest = 0;
        for (char c : (bban + "131400").toCharArray()) {
            rest = (rest * 10 + c - '0') % 97;
        }
        return String.format("DE%02d%s", 98 - rest, bban);
    }

    // ---------------------------------------------------------------- money

    private void checkDepositLimit(State.Player p, long amount) {
        Instant now = Instant.now(state.clock);
        if (p.permissionLevel.equals("FUL")) {
            LocalDate today = now.atZone(Draws.BERLIN).toLocalDate();
            long dayStart = today.atStartOfDay(Draws.BERLIN).toInstant().toEpochMilli();
            long weekStart = today.minusDays(today.getDayOfWeek().getValue() - 1).atStartOfDay(Draws.BERLIN).toInstant().toEpochMilli();
            if (deposits(p, dayStart) + amount > p.depositLimitDailyCents || deposits(p, weekStart) + amount > p.depositLimitWeeklyCents
                    || deposits(p, monthStart(now)) + amount > p.depositLimitMonthlyCents) {
                throw new Gateway.Fail(50313, "Einzahlungslimit erreicht", "Mit diesem Betrag überschreiten Sie Ihr Einzahlungslimit.");
            }
            return;
        }
        long first = Long.MAX_VALUE;
        for (State.Transaction t : p.transactions) {
            first = isDeposit(t) ? Math.min(first, t.time) : first;
        }
        boolean windowOver = first != Long.MAX_VALUE
                && ChronoUnit.DAYS.between(Instant.ofEpochMilli(first), now) >= p.intermediateLimitDays;
        if (!p.permissionLevel.equals("INT") || windowOver || deposits(p, 0) + amount > p.intermediateLimitCents) {
            throw new Gateway.Fail(50313, "Einzahlungslimit erreicht", "Bis zur Verifizierung Ihres Kontos können Sie innerhalb von "
                    + p.intermediateLimitDays + " Tagen höchstens " + money(p.intermediateLimitCents) + " einzahlen.");
        }
    }

    private static boolean isDeposit(State.Transaction t) {
        return t.status.equals("A") && t.amountCents > 0 && t.description.startsWith("Einzahlung");
    }

    /** Cents deposited since the given time. */
    private static long deposits(State.Player p, long since) {
        long cents = 0;
        for (State.Transaction t : p.transactions) {
            cents += t.time >= since && isDeposit(t) ? t.amountCents : 0;
        }
        return cents;
    }

    /** Cents bet since the given time. */
    private static long bets(State.Player p, long since) {
        long cents = 0;
        for (State.Transaction t : p.transactions) {
            cents += t.time >= since && t.status.equals("A") && t.description.startsWith("Spielauftrag") ? -t.amountCents : 0;
        }
        return cents;
    }

    private static long monthStart(Instant now) {
        return now.atZone(Draws.BERLIN).toLocalDate().withDayOfMonth(1).atStartOfDay(Draws.BERLIN).toInstant().toEpochMilli();
    }

    private State.Transaction record(State.Player p, String description, long cents) {
        State.Transaction t = new State.Transaction();
        t.id = state.nextTransactionId++;
        t.time = state.clock.millis();
        t.description = description;
        t.amountCents = cents;
        p.transactions.add(t);
        return t;
    }

    // ---------------------------------------------------------------- tickets

    /**
     * Checks and prices one cart item. Lotto (type 1): 1 to 12 lines of 6 of 1..49 or one system
     * line (7 to 12 numbers), Superzahl = last digit of the ticket number, on Wednesday, Saturday
     * or both; Spiel 77 and Super 6 play the ticket number (Super 6 its last six digits) on each
     * Lotto draw, Glücksspirale once a week (Saturday only). Glücksspirale (type 2): the ticket
     * number, with Spiel 77 and Super 6. Eurojackpot (type 3): 1 to 12 lines of 5 of 1..50 and
     * 2 of 1..10. Price = weeks × the draws' stakes + participation fees (Brand).
     */
    private State.Ticket ticket(JsonObject item, Instant now) {
        Element xml;
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(orEmpty(Gateway.text(item, "ticketXML"))), "UTF-8");
            xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            throw invalid("Der Spielschein konnte nicht gelesen werden.");
        }
        State.Ticket t = new State.Ticket();
        t.xml = text;
        t.ticketTypeId = intAttribute(xml, "TicketTypeID");
        t.ticketNumber = xml.getAttribute("TicketNumber");
        t.weeks = intAttribute(xml, "RecurringWeeks");
        t.subscription = Gateway.number(item, "isSubscription") == 1;
        if (!t.ticketNumber.matches("\\d{7}") || t.weeks < 1 || t.weeks > 4) {
            throw invalid("Losnummer (7 Ziffern) oder Laufzeit (1 bis 4 Wochen) ist ungültig.");
        }
        Map<Integer, Element> games = new LinkedHashMap<>();
        NodeList list = xml.getElementsByTagName("Game");
        for (int i = 0; i < list.getLength(); i++) {
            Element g = (Element) list.item(i);
            if (games.put(intAttribute(g, "GameID"), g) != null) {
                throw invalid("Ein Spiel steht zweimal auf dem Schein.");
            }
        }
        int main = t.ticketTypeId == 1 ? 1 : t.ticketTypeId == 2 ? 4 : t.ticketTypeId == 3 ? 5 : 0;
        Set<Integer> allowed = new HashSet<>(t.ticketTypeId == 1 ? Arrays.asList(1, 2, 3, 4)
                : t.ticketTypeId == 2 ? Arrays.asList(4, 2, 3) : Arrays.asList(5));
        if (main == 0 || !allowed.containsAll(games.keySet()) || games.isEmpty() || main != 1 && !games.containsKey(main)) {
            throw invalid("Die Spiele passen nicht zur Scheinart.");
        }
        t.drawDays = t.ticketTypeId == 1 ? xml.getAttribute("DrawDays") : Draws.drawDays(main);
        if (t.ticketTypeId == 1 && !Arrays.asList("4", "7", "4,7").contains(t.drawDays)) {
            throw invalid("Die Ziehungstage sind ungültig.");
        }
        int draws = t.drawDays.split(",").length;
        long stake = 0;
        for (int game : new int[] {2, 3}) {
            if (games.containsKey(game)) {
                String numbers = lines(games.get(game)).get(0).getAttribute("Numbers");
                if (!numbers.equals(game == 2 ? t.ticketNumber : t.ticketNumber.substring(1))) {
                    throw invalid(Draws.GAME_NAMES[game] + " spielt die Losnummer.");
                }
                stake += Brand.PRICE_CENTS[game] * draws;
            }
        }
        long fees = 0;
        if (games.containsKey(4)) {
            if (!t.drawDays.contains("7") || !lines(games.get(4)).get(0).getAttribute("Numbers").equals(t.ticketNumber)) {
                throw invalid("Glücksspirale spielt samstags die Losnummer.");
            }
            checkDraw(games.get(4), 4, "7", now);
            stake += Brand.PRICE_CENTS[4];
            fees += Brand.feeCents(4, t.weeks, "7");
        }
        List<String> played = new ArrayList<>();
        if (games.containsKey(main) && main != 4) {
            Element game = games.get(main);
            t.firstDrawId = checkDraw(game, main, t.drawDays, now);
            List<Element> lines = lines(game);
            String combination = lines.get(0).getAttribute("LineCombinationID");
            if (main == 1 && lines.size() == 1 && !combination.equals("0")) {
                String numbers = lines.get(0).getAttribute("Numbers");
                int count = numbers(numbers, 1, 49, 7, 12);
                if (!combination.equals(Integer.toString(count))) {
                    throw invalid("Das System passt nicht zu den getippten Zahlen.");
                }
                stake += (long) Brand.systemRows(count) * Brand.PRICE_CENTS[1] * draws;
                played.add(numbers + " (System " + String.format("%03d", count) + ")");
            } else {
                if (lines.size() > 12) {
                    throw invalid("Höchstens 12 Tipps passen auf einen Schein.");
                }
                for (Element line : lines) {
                    String numbers = line.getAttribute("Numbers");
                    String extra = line.getAttribute("ExtraNumbers");
                    if (main == 1) {
                        numbers(numbers, 1, 49, 6, 6);
                        if (!line.getAttribute("LineCombinationID").equals("0") || !extra.equals(t.ticketNumber.substring(6))) {
                            throw invalid("Die Superzahl ist die letzte Ziffer der Losnummer.");
                        }
                        played.add(numbers);
                    } else {
                        numbers(numbers, 1, 50, 5, 5);
                        numbers(extra, 1, 10, 2, 2);
                        played.add(numbers + " + " + extra);
                    }
                }
                stake += (long) lines.size() * Brand.PRICE_CENTS[main] * draws;
            }
        } else if (main == 1) {
            t.firstDrawId = Draws.upcoming(1, t.drawDays, now, 1).get(0);
        } else {
            t.firstDrawId = Integer.parseInt(games.get(4).getAttribute("FirstGameDrawID"));
            played.add(t.ticketNumber);
        }
        if (main != 4) {
            fees += Brand.feeCents(main, t.weeks, t.drawDays);
        }
        t.debitCents = stake * t.weeks + fees;
        StringBuilder description = new StringBuilder();
        for (int game : games.keySet()) {
            description.append(description.length() > 0 ? " + " : "").append(Draws.GAME_NAMES[game]);
        }
        t.description = description.toString();
        t.linesDescription = String.join(" | ", played);
        if (Math.abs(cents(item, "debitAmount") - t.debitCents) > 1) {
            throw new Gateway.Fail(50404, "Preis geändert", "Der Schein kostet " + money(t.debitCents) + ", nicht "
                    + money(cents(item, "debitAmount")) + ". Bitte legen Sie ihn neu in den Warenkorb.");
        }
        return t;
    }

    /** The game's first draw: a draw of that game on one of the days whose cut-off is still ahead. */
    private static int checkDraw(Element game, int gameId, String days, Instant now) {
        int draw;
        try {
            draw = Integer.parseInt(game.getAttribute("FirstGameDrawID"));
        } catch (NumberFormatException e) {
            throw invalid("Die Ziehung fehlt.");
        }
        if (!Draws.exists(draw) || Draws.game(draw) != gameId
                || !Arrays.asList(days.split(",")).contains(Integer.toString(Draws.dayCode(Draws.date(draw))))) {
            throw invalid("Die Ziehung " + draw + " gibt es für " + Draws.GAME_NAMES[gameId] + " nicht.");
        }
        if (!Draws.cutoff(draw).isAfter(now)) {
            throw new Gateway.Fail(100179, "Annahmeschluss", "Der Annahmeschluss für die Ziehung am "
                    + Draws.weekday(Draws.date(draw)) + " ist vorbei.");
        }
        return draw;
    }

    private static List<Element> lines(Element game) {
        List<Element> lines = new ArrayList<>();
        NodeList list = game.getElementsByTagName("Line");
        for (int i = 0; i < list.getLength(); i++) {
            lines.add((Element) list.item(i));
        }
        if (lines.isEmpty()) {
            throw invalid(game.getAttribute("GameName") + " hat keinen Tipp.");
        }
        return lines;
    }

    /** The count of different numbers (from..to, comma-separated); between min and max of them or invalid. */
    private static int numbers(String list, int from, int to, int min, int max) {
        Set<Integer> seen = new HashSet<>();
        try {
            for (String n : list.split(",")) {
                int number = Integer.parseInt(n.trim());
                if (number < from || number > to || !seen.add(number)) {
                    throw invalid("Die Zahl " + number + " ist nicht erlaubt oder doppelt.");
                }
            }
        } catch (NumberFormatException e) {
            throw invalid("Ein Tipp ist unleserlich: " + list);
        }
        if (seen.size() < min || seen.size() > max) {
            throw invalid("Ein Tipp hat " + seen.size() + " statt " + (min == max ? min : min + " bis " + max) + " Zahlen.");
        }
        return seen.size();
    }

    private static int intAttribute(Element e, String name) {
        try {
            return Integer.parseInt(e.getAttribute(name));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static Gateway.Fail invalid(String description) {
        return new Gateway.Fail(50403, "Spielschein fehlerhaft", description);
    }

    // ---------------------------------------------------------------- helpers

    private static long cents(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : Math.round(e.getAsDouble() * 100);
    }

    static String money(long cents) {
        return String.format(Locale.GERMANY, "%,.2f €", Gateway.euros(cents));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
