// Stand-in for the LottoApi.svc gateway: everything it keeps in memory.
package lottostub;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonObject;

/**
 * The gateway's data. Every request runs while holding this object's lock, so a test that
 * changes it while the app is talking to the gateway does so inside synchronized (state).
 * Amounts are euro cents.
 */
public class State {

    /** The clock all draws, cut-offs and dates follow; a test may fix it. */
    public volatile Clock clock = Clock.systemUTC();

    /** BrandInfo ClientAlertMessageState: "OFF", "DSP" (show, then go on) or "EXT" (show, then exit). */
    public volatile String alertState = "OFF";
    public volatile String alertTitle = "Wartungsarbeiten";
    public volatile String alertText = "Wegen Wartungsarbeiten ist der Spielbetrieb kurz unterbrochen.";

    /** BrandInfo ServerInfo.StatusCode: "OK", "R" (update recommended) or "F" (update forced). */
    public volatile String updateStatus = "OK";
    /** When set, BrandInfo fails with 100002: this app version has expired. */
    public volatile boolean versionExpired = false;
    /** When not 0, BrandInfo fails with this error id: the brand data cannot be had just now. */
    public volatile int brandInfoFailure = 0;
    public volatile String serverVersion = "1.0.0";
    /** BrandInfo GameRulesMaxExtraNumber of Eurojackpot: 10 (5 of 50 + 2 of 10) or 8 (5 of 50 + 2 of 8). */
    public volatile int ejpMaxExtraNumber = 10;

    /** Estimated jackpot in euros of the next draw, by game id (Glücksspirale has none). */
    public final Map<Integer, Long> jackpots = new HashMap<>(Map.of(1, 8000000L, 2, 1777777L, 3, 100000L, 5, 45000000L));

    public final Map<Long, Player> players = new LinkedHashMap<>();
    /** Open sessions by InternalSessionID. */
    public final Map<Long, Session> sessions = new HashMap<>();
    /** The stand-in's own news items, shown to everyone, newest last. */
    public final List<NewsItem> news = new ArrayList<>();
    /** Push registrations by device id (or by registration id when the device sent none). */
    public final Map<String, PushRegistration> pushRegistrations = new LinkedHashMap<>();
    /** Events received through LogClientEventDump, in arrival order. */
    public final List<ClientEvent> clientEvents = new ArrayList<>();
    /** Notification settings of devices without a player, by push registration id; see Prefs. */
    public final Map<String, Map<Integer, int[]>> deviceAppEventSettings = new HashMap<>();
    /** Sofort deposits waiting for the payer, by the token in their payment page's URL. */
    public final Map<String, SofortPayment> sofortPayments = new HashMap<>();
    /** Vouchers the checkout knows, by code in upper case; see Payments. */
    public final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    /** Every API call received, in arrival order. */
    public final List<Call> calls = new ArrayList<>();

    public long nextPlayerId = 100001;
    public int nextPaymentMethodId = 1;
    public int nextTransactionId = 5000001;
    public int nextTicketId = 7000001;
    public int nextMessageId = 1;
    public int nextBonusId = 1;

    public final Random random = new Random();

    public State() {
        addNews("Willkommen beim Lotto-Stand-in! Hier finden Sie Neuigkeiten rund um Ihre Spiele.");
        addNews("Jetzt neu: Glücksspirale als Zusatzlotterie zu Ihrem Lotto-Schein.");
        addNews("Tipp: Mit einem Dauerschein verpassen Sie keine Ziehung.");
        addVoucher("WILLKOMMEN5", 500, 1000, "Willkommensbonus");
    }

    public static class Player {
        public long id;
        public String email = "";
        public String password = "";
        /** The Facebook id of a player who registered through Facebook, else null. */
        public String socialKey;
        /** "R" registered with e-mail, "S" through a social network. */
        public String registeredThrough = "R";
        public String firstName = "";
        public String lastName = "";
        public String address = "";
        public String city = "";
        public String zipCode = "";
        public String countryCode = "DE";
        public String cellPhone = "";
        public String homePhone = "";
        /** "M", "F" or "". */
        public String gender = "";
        /** yyyy-MM-dd, or "" while unknown. */
        public String birthDate = "";
        public String currencyCode = "EUR";
        public String languageCode = "DE";
        public boolean allowMarketingEmail;
        /** True until the step-two data (name, address, birth date) have arrived. */
        public boolean partial = true;
        /** Set by PasswordRequest's temporary password, cleared by PasswordChange. */
        public boolean passwordChangeRequired;
        public boolean disabled;
        public boolean selfExcluded;
        /** Asks the client for its event log after the next login. */
        public boolean eventDumpRequested;
        public long balanceCents;
        public long cashableCents;
        /** "PAR" partial, "UNV" unverified, "IDV" identity verified, "BNK" bank verified, "FUL" fully verified. */
        public String verificationStatus = "PAR";
        /** "PAR", "INT" (intermediate) or "FUL". */
        public String permissionLevel = "PAR";
        /** "NON" no PIN issued, "SNT" PIN sent, "VER" PIN verified. */
        public String pinCodeStatus = "NON";
        /** The last PIN issued (5 digits), or null. */
        public String pinCode;
        public final List<PaymentMethod> paymentMethods = new ArrayList<>();
        public final List<Transaction> transactions = new ArrayList<>();
        public final List<Ticket> tickets = new ArrayList<>();
        /** News items for this player only, newest last. */
        public final List<NewsItem> news = new ArrayList<>();
        /** Notification settings by AppEventID: {SelectedChannel, SelectedCriteria}; see Prefs. */
        public final Map<Integer, int[]> appEventSettings = new HashMap<>();
        /** Deposit limits per day, week and month and the monthly bet limit (FUL players), in cents. */
        public long depositLimitDailyCents = 10000, depositLimitWeeklyCents = 50000, depositLimitMonthlyCents = 100000, betLimitMonthlyCents = 100000;
        /** INT players may deposit this much within this many days of their first deposit. */
        public long intermediateLimitCents = 10000;
        public int intermediateLimitDays = 30;
    }

    public static class Session {
        public long id;
        public long playerId;
        public long created;
    }

    public static class PaymentMethod {
        public int id;
        /** 1 wallet, 10 Visa, 11 MasterCard, 36 Sofort, 37 PayPal, 81 direct debit. */
        public int paymentMethodId;
        /** "PW", "CC", "DD" or "EW". */
        public String type = "";
        public String accountNo = "";
        public String ownerName = "";
        /** MMYY for cards. */
        public String expirationDate = "";
        public boolean isDefault;
        public boolean verified;
    }

    public static class Transaction {
        public int id;
        public long time;
        /** E.g. "Einzahlung", "Auszahlung", "Spielauftrag". */
        public String description = "";
        /** Positive for money in, negative for money out. */
        public long amountCents;
        /** "A" done, "P" waiting for the payer (Sofort), "C" cancelled. */
        public String status = "A";
        /** The bank account (IBAN) and owner that paid a deposit, where known; else "". */
        public String accountNo = "";
        public String ownerName = "";
    }

    /** A voucher code: discountCents off a cart of at least minimumCents, once per player. */
    public static class Voucher {
        public String code;
        public int bonusId;
        public long discountCents;
        public long minimumCents;
        public String name = "";
        /** The players who have redeemed it. */
        public final Set<Long> redeemedBy = new HashSet<>();
    }

    public Voucher addVoucher(String code, long discountCents, long minimumCents, String name) {
        Voucher v = new Voucher();
        v.code = code.toUpperCase();
        v.bonusId = nextBonusId++;
        v.discountCents = discountCents;
        v.minimumCents = minimumCents;
        v.name = name;
        vouchers.put(v.code, v);
        return v;
    }

    /** A Sofort deposit between the Deposit call and the payer's answer on the stand-in's page. */
    public static class SofortPayment {
        public String token;
        public long playerId;
        public int transactionId;
        public long amountCents;
        public String returnUrl = "";
    }

    public static class Ticket {
        public int transactionId;
        public int betTicketId;
        public long time;
        /** 1 Lotto, 2 Glücksspirale, 3 Eurojackpot. */
        public int ticketTypeId;
        public String ticketNumber = "";
        public String description = "";
        public String linesDescription = "";
        public String drawDays = "";
        public int firstDrawId;
        public int weeks;
        public boolean subscription;
        public long debitCents;
        public String status = "A";
        /** The ticket XML as the client sent it (decoded). */
        public String xml = "";
    }

    public static class NewsItem {
        public int messageId;
        public String body = "";
        public int appEventId;
        /** A decimal PlayerTransactionID for ticket events, else "". */
        public String appEventData = "";
        /** When it happened (player items; the player's newsfeed lists the newest first). */
        public long time;
    }

    public static class PushRegistration {
        public String storeId = "";
        public String previousStoreId = "";
        public String deviceId = "";
        public String channelType = "";
        public String channelStore = "";
        /** 0 when sent anonymously. */
        public long playerId;
        public long sessionId;
        public long time;
    }

    public static class ClientEvent {
        public long playerId;
        public String device = "";
        public String actionUrl = "";
        public String eventDateTime = "";
        public String clientVersion = "";
        public String eventType = "";
        public String eventData = "";
    }

    public static class Call {
        public String operation;
        public JsonObject request;
    }

    public Player player(String email) {
        for (Player p : players.values()) {
            if (!p.email.isEmpty() && p.email.equalsIgnoreCase(email.trim())) {
                return p;
            }
        }
        return null;
    }

    public Player playerBySocialKey(String key) {
        for (Player p : players.values()) {
            if (key.equals(p.socialKey)) {
                return p;
            }
        }
        return null;
    }

    /** A new partial player with a balance of 0. */
    public Player addPlayer(String email, String password) {
        Player p = new Player();
        p.id = nextPlayerId++;
        p.email = email.trim();
        p.password = password;
        players.put(p.id, p);
        return p;
    }

    public Session openSession(Player p) {
        Session s = new Session();
        do {
            s.id = 100000000L + (random.nextLong() & 0x7fffffffL);
        } while (sessions.containsKey(s.id));
        s.playerId = p.id;
        s.created = clock.millis();
        sessions.put(s.id, s);
        return s;
    }

    /** The player of an open session, or null if the pair is unknown. */
    public Player sessionPlayer(long playerId, long sessionId) {
        Session s = sessions.get(sessionId);
        return s != null && s.playerId == playerId ? players.get(playerId) : null;
    }

    public NewsItem addNews(String body) {
        NewsItem item = new NewsItem();
        item.messageId = nextMessageId++;
        item.body = body;
        item.appEventId = 10000;
        news.add(item);
        return item;
    }

    public NewsItem addPlayerNews(Player p, int appEventId, String body, String appEventData) {
        NewsItem item = new NewsItem();
        item.messageId = nextMessageId++;
        item.body = body;
        item.appEventId = appEventId;
        item.appEventData = appEventData;
        item.time = clock.millis();
        p.news.add(item);
        return item;
    }

    /** Issues a new 5-digit PIN and marks it sent. */
    public String issuePin(Player p) {
        p.pinCode = String.format("%05d", random.nextInt(100000));
        p.pinCodeStatus = "SNT";
        return p.pinCode;
    }
}
