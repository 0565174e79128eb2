// Stand-in for the LottoApi.svc gateway: notification settings, player limits, draw results and Facebook connections.
package lottostub;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * AppEventsSettingsGet/Set, PlayerLimits, DrawResults, SocialNetworkConnect/Abandon. Error ids
 * 507xx (settings), 508xx (draws) and 509xx (Facebook) are the stand-in's own, above 50000 so the
 * client shows their text.
 */
public class Prefs {

    /** The events the client offers: id, name, default channel, default criteria (-1 = none). */
    private static final Object[][] EVENTS = {
        {70, "Spielquittung", 1, -1},
        {100, "Gewinnbenachrichtigung", 3, -1},
        {10000, "Aktionen und Newsletter", 0, -1},
        {130, "Jackpot-Alarm Lotto 6aus49", 2, 10},
        {131, "Jackpot-Alarm Eurojackpot", 2, 30},
        {140, "Gewinnzahlen Lotto 6aus49", 2, 1},
        {141, "Gewinnzahlen Eurojackpot", 2, 1},
        {142, "Gewinnzahlen Glücksspirale", 2, 1},
        {190, "Annahmeschluss Lotto 6aus49", 2, 6},
        {191, "Annahmeschluss Eurojackpot", 2, 6},
        {192, "Annahmeschluss Glücksspirale", 2, 6},
    };

    /** The criteria an event accepts; events without an entry take none (-1). */
    private static final Map<Integer, List<Integer>> CRITERIA = new HashMap<>();

    static {
        CRITERIA.put(130, List.of(5, 10, 15, 20));
        CRITERIA.put(131, List.of(20, 30, 40, 50));
        for (int id : new int[] {140, 141, 142}) {
            CRITERIA.put(id, List.of(0, 1));
        }
        for (int id : new int[] {190, 191, 192}) {
            CRITERIA.put(id, List.of(0, 2, 6, 24));
        }
    }

    /** Rank names per game id; the ranks' fixed prizes in cents, 0 where the rank shares the pool. */
    private static final String[][] RANKS = {
        {},
        {"6 Richtige + SZ", "6 Richtige", "5 Richtige + SZ", "5 Richtige", "4 Richtige + SZ", "4 Richtige",
            "3 Richtige + SZ", "3 Richtige", "2 Richtige + SZ"},
        {"7 Endziffern", "6 Endziffern", "5 Endziffern", "4 Endziffern", "3 Endziffern", "2 Endziffern", "1 Endziffer"},
        {"6 Endziffern", "5 Endziffern", "4 Endziffern", "3 Endziffern", "2 Endziffern", "1 Endziffer"},
        {"7 Endziffern", "6 Endziffern", "5 Endziffern", "4 Endziffern", "3 Endziffern", "2 Endziffern", "1 Endziffer"},
        {"5 + 2", "5 + 1", "5 + 0", "4 + 2", "4 + 1", "3 + 2", "4 + 0", "2 + 2", "3 + 1", "3 + 0", "1 + 2", "2 + 1"},
    };
    private static final long[][] FIXED_CENTS = {
        {},
        {0, 0, 0, 0, 0, 0, 0, 0, 600},
        {0, 7777700, 777700, 77700, 7700, 1700, 500},
        {10000000, 666600, 66600, 6600, 600, 250},
        {210000000, 10000000, 500000, 50000, 5000, 2000, 1000},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };
    /** Least stakes of a draw in euros, by game id. */
    private static final int[] STAKES = {0, 20000000, 5000000, 3000000, 2000000, 30000000};

    private final State state;

    Prefs(State state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- notification settings

    /** The settings of the session's player, or of the device's push registration id. */
    JsonObject appEventsSettingsGet(JsonObject request) {
        return settingsAnswer(settingsOf(request));
    }

    /** Stores each sent event's channel and criteria after checking them; answers the result. */
    JsonObject appEventsSettingsSet(JsonObject request) {
        Map<Integer, int[]> settings = settingsOf(request);
        JsonElement list = request.get("appEventsSettings");
        if (list == null || !list.isJsonArray()) {
            throw new Gateway.Fail(50704, "Einstellungen ungültig", "Es wurden keine Einstellungen gesendet.");
        }
        Map<Integer, int[]> changes = new HashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int id = (int) Gateway.number(o, "AppEventID");
            int channel = (int) Gateway.number(o, "SelectedChannel");
            int criteria = o.has("SelectedCriteria") ? (int) Gateway.number(o, "SelectedCriteria") : -1;
            boolean known = event(id) != null;
            boolean criteriaOk = CRITERIA.containsKey(id) ? CRITERIA.get(id).contains(criteria) : criteria == -1;
            // Cut-off reminders (190-192) go out as push only.
            boolean channelOk = id >= 190 && id <= 192 ? channel == 2 : channel >= 0 && channel <= 3;
            if (!known || !criteriaOk || !channelOk) {
                throw new Gateway.Fail(50704, "Einstellungen ungültig", "Die Einstellung für Ereignis " + id + " ist ungültig.");
            }
            changes.put(id, new int[] {channel, criteria});
        }
        settings.putAll(changes);
        return settingsAnswer(settings);
    }

    /**
     * A session names the player; without one, a push registration id names the device, unless
     * that id already belongs to a player's registration (50703).
     */
    private Map<Integer, int[]> settingsOf(JsonObject request) {
        if (Gateway.object(request, "sessionData") != null) {
            return Gateway.loggedIn(state, request).appEventSettings;
        }
        String storeId = Gateway.text(request, "storeIdentificationCode");
        if (storeId == null || storeId.isEmpty()) {
            throw new Gateway.Fail(50701, "Registrierung fehlt", "Bitte melden Sie sich an, um Benachrichtigungen einzustellen.");
        }
        for (State.PushRegistration reg : state.pushRegistrations.values()) {
            if (reg.storeId.equals(storeId) && reg.playerId != 0) {
                throw new Gateway.Fail(50703, "Gerät gehört zu einem Konto", "Bitte melden Sie sich an, um Ihre Benachrichtigungen zu ändern.");
            }
        }
        return state.deviceAppEventSettings.computeIfAbsent(storeId, k -> new HashMap<>());
    }

    private static JsonObject settingsAnswer(Map<Integer, int[]> settings) {
        JsonArray list = new JsonArray();
        for (Object[] event : EVENTS) {
            int[] value = settings.getOrDefault((Integer) event[0], new int[] {(Integer) event[2], (Integer) event[3]});
            JsonObject o = new JsonObject();
            o.addProperty("AppEventID", (Integer) event[0]);
            o.addProperty("AppEventName", (String) event[1]);
            o.addProperty("SelectedChannel", value[0]);
            o.addProperty("SelectedCriteria", value[1]);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("AppEventsSettings", list);
        return r;
    }

    private static Object[] event(int id) {
        for (Object[] event : EVENTS) {
            if ((Integer) event[0] == id) {
                return event;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- limits

    /**
     * The player's statuses and limits, both kinds always (the client reads the one its level
     * needs). Deposits are done transactions "Einzahlung…" with a positive amount, bets done
     * transactions "Spielauftrag…". The INT window runs whole days from the first deposit; FUL
     * days, weeks (from Monday) and months follow Berlin time.
     */
    JsonObject playerLimits(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        Instant now = Instant.now(state.clock);
        LocalDate today = now.atZone(Draws.BERLIN).toLocalDate();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate first = today.withDayOfMonth(1);

        long firstDeposit = Long.MAX_VALUE;
        for (State.Transaction t : p.transactions) {
            if (isDeposit(t)) {
                firstDeposit = Math.min(firstDeposit, t.time);
            }
        }
        long windowStart = firstDeposit == Long.MAX_VALUE ? now.toEpochMilli() : firstDeposit;
        int daysUsed = (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(windowStart), now);
        long intermediateLeft = p.intermediateLimitCents - sum(p, true, windowStart);

        JsonObject intermediate = new JsonObject();
        intermediate.addProperty("AmountLimit", Gateway.euros(p.intermediateLimitCents));
        intermediate.addProperty("DaysLimit", Math.max(0, p.intermediateLimitDays - daysUsed));
        intermediate.addProperty("MaxEligibleAmountLimit", Gateway.euros(Math.max(0, intermediateLeft)));
        intermediate.addProperty("MaxDaysLimit", p.intermediateLimitDays);

        long daily = Math.max(0, p.depositLimitDailyCents - sum(p, true, millis(today)));
        long weekly = Math.max(0, p.depositLimitWeeklyCents - sum(p, true, millis(monday)));
        long monthly = Math.max(0, p.depositLimitMonthlyCents - sum(p, true, millis(first)));
        JsonObject full = new JsonObject();
        full.addProperty("DepositLimitDaily", Gateway.euros(p.depositLimitDailyCents));
        full.addProperty("EligibleDepositDaily", Gateway.euros(daily));
        full.addProperty("DepositLimitWeekly", Gateway.euros(p.depositLimitWeeklyCents));
        full.addProperty("EligibleDepositWeekly", Gateway.euros(weekly));
        full.addProperty("DepositLimitMonthly", Gateway.euros(p.depositLimitMonthlyCents));
        full.addProperty("EligibleDepositMonthly", Gateway.euros(monthly));
        full.addProperty("MaxEligibleDeposit", Gateway.euros(Math.min(daily, Math.min(weekly, monthly))));
        full.addProperty("BetLimitMonthly", Gateway.euros(p.betLimitMonthlyCents));
        full.addProperty("EligibleBetMonthly", Gateway.euros(Math.max(0, p.betLimitMonthlyCents - sum(p, false, millis(first)))));

        JsonObject statuses = new JsonObject();
        statuses.addProperty("PlayerPermissionLevel", p.permissionLevel);
        statuses.addProperty("PinCodeStatus", p.pinCodeStatus);
        statuses.addProperty("PlayerVerificationStatus", p.verificationStatus);
        JsonObject r = new JsonObject();
        r.add("PlayerStatuses", statuses);
        r.add("IntermediatePlayerLimits", intermediate);
        r.add("FullyPlayerLimits", full);
        return r;
    }

    private static boolean isDeposit(State.Transaction t) {
        return t.status.equals("A") && t.amountCents > 0 && t.description.startsWith("Einzahlung");
    }

    /** Cents deposited (or bet) since the given time. */
    private static long sum(State.Player p, boolean deposits, long since) {
        long cents = 0;
        for (State.Transaction t : p.transactions) {
            boolean bet = t.status.equals("A") && t.amountCents < 0 && t.description.startsWith("Spielauftrag");
            if (t.time >= since && (deposits ? isDeposit(t) : bet)) {
                cents += Math.abs(t.amountCents);
            }
        }
        return cents;
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(Draws.BERLIN).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- draw results

    /**
     * gameDrawId 0: the last five draws of Lotto 6aus49 (with their Spiel 77 and Super 6 draws),
     * Eurojackpot and Glücksspirale; else that past draw (a Lotto draw with its two). Each with
     * its prizes, computed from the draw id.
     */
    JsonObject drawResults(JsonObject request) {
        int id = (int) Gateway.number(request, "gameDrawId");
        Instant now = Instant.now(state.clock);
        List<Integer> draws = new ArrayList<>();
        if (id == 0) {
            for (int game : new int[] {1, 5, 4}) {
                draws.addAll(Draws.past(game, now, 5));
            }
        } else if (Draws.exists(id) && Draws.drawTime(id).isBefore(now)) {
            draws.add(id);
        } else {
            throw new Gateway.Fail(50801, "Ziehung unbekannt", "Zu dieser Ziehung gibt es keine Ergebnisse.");
        }
        JsonArray gameDraws = new JsonArray();
        JsonArray prizes = new JsonArray();
        for (int draw : draws) {
            addDraw(gameDraws, prizes, draw, 0);
            if (Draws.game(draw) == 1) {
                addDraw(gameDraws, prizes, Draws.id(2, Draws.date(draw)), draw);
                addDraw(gameDraws, prizes, Draws.id(3, Draws.date(draw)), draw);
            }
        }
        JsonObject r = new JsonObject();
        r.add("GameDraws", gameDraws);
        r.add("GameDrawsPrizes", prizes);
        return r;
    }

    private static void addDraw(JsonArray gameDraws, JsonArray prizes, int draw, int parent) {
        int game = Draws.game(draw);
        String[] numbers = Draws.winningNumbers(draw);
        Random random = new Random(-draw);
        long stakesCents = (STAKES[game] + random.nextInt(STAKES[game])) * 100L;
        JsonObject d = new JsonObject();
        d.addProperty("GameDrawID", draw);
        d.addProperty("DrawDate", Draws.millis(draw));
        d.addProperty("WinningNumbers", numbers[0]);
        d.addProperty("WinningExtraNumbers", numbers[1]);
        d.addProperty("GameID", game);
        d.addProperty("TotalStakes", Gateway.euros(stakesCents));
        d.addProperty("ParentGameDrawID", parent);
        gameDraws.add(d);

        // Half the stakes go to the ranks without a fixed prize, in equal parts, shared by their winners.
        int pooled = 0;
        for (long fixed : FIXED_CENTS[game]) {
            pooled += fixed == 0 ? 1 : 0;
        }
        for (int rank = 1; rank <= RANKS[game].length; rank++) {
            long winners = random.nextInt((int) Math.min(Integer.MAX_VALUE, Math.pow(5, rank))) + (rank > 1 ? 1 : 0);
            long fixed = FIXED_CENTS[game][rank - 1];
            long prize = winners == 0 ? 0 : fixed > 0 ? fixed : stakesCents / 2 / pooled / winners;
            JsonObject p = new JsonObject();
            p.addProperty("GameDrawID", draw);
            p.addProperty("RankLevelID", rank);
            p.addProperty("WinnersCount", winners);
            p.addProperty("RankPrize", Gateway.euros(prize));
            // The digit games win on the last digits (rank 1 needs all); Glücksspirale names them
            // after a comma, which its results tab shows on a second line.
            String digits = game == 1 || game == 5 ? numbers[0] : numbers[0].substring(rank - 1);
            p.addProperty("RankName", RANKS[game][rank - 1] + (game == 4 ? "," + digits : ""));
            p.addProperty("WinningNumbers", digits);
            p.addProperty("WinnersCountDisplay", String.format(java.util.Locale.GERMANY, "%,d", winners));
            prizes.add(p);
        }
    }

    // ---------------------------------------------------------------- Facebook

    /**
     * Connects the Facebook key to the session's player. Without a session (the login screen's
     * password check) the stand-in cannot tell whose account is meant, so it refuses.
     */
    JsonObject socialNetworkConnect(JsonObject request) {
        if (Gateway.object(request, "sessionData") == null || Gateway.number(Gateway.object(request, "sessionData"), "playerExternalId") == 0) {
            throw new Gateway.Fail(50251, "Verbindung fehlgeschlagen", "Bitte melden Sie sich zuerst mit E-Mail und Passwort an.");
        }
        State.Player p = Gateway.loggedIn(state, request);
        String key = Gateway.text(request, "socialNetworkKey");
        if (key == null || key.isEmpty() || !"F".equals(Gateway.text(request, "socialNetworkType"))) {
            throw new Gateway.Fail(50901, "Verbindung fehlgeschlagen", "Die Facebook-Anmeldung fehlt.");
        }
        State.Player owner = state.playerBySocialKey(key);
        if (owner != null && owner != p) {
            throw new Gateway.Fail(50902, "Verbindung fehlgeschlagen", "Dieses Facebook-Konto ist mit einem anderen Konto verbunden.");
        }
        p.socialKey = key;
        return new JsonObject();
    }

    /**
     * Disconnects the player's Facebook key. A player who registered with e-mail confirms with the
     * password (twice); one who registered through Facebook sends none.
     */
    JsonObject socialNetworkAbandon(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (p.socialKey == null || !p.socialKey.equals(Gateway.text(request, "socialNetworkKey"))) {
            throw new Gateway.Fail(50903, "Trennen fehlgeschlagen", "Dieses Facebook-Konto ist nicht mit Ihrem Konto verbunden.");
        }
        String password = Gateway.text(request, "password");
        if (!p.registeredThrough.equals("S") && (!p.password.equals(password) || !p.password.equals(Gateway.text(request, "confirmPassword")))) {
            throw new Gateway.Fail(50251, "Passwort falsch", "Das Passwort ist nicht richtig.");
        }
        p.socialKey = null;
        return new JsonObject();
    }
}
