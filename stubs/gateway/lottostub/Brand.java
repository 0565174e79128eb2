// Stand-in for the LottoApi.svc gateway: BrandInfo, NewsFeedGetList and AccessChannelSet.
package lottostub;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The brand's games, prices, draws and news, computed from State and the clock on every request. */
public class Brand {

    /** Price per line or participation in cents, by game id. */
    public static final int[] PRICE_CENTS = {0, 120, 250, 125, 500, 200};

    /** Participation fee in cents by weeks (index 0 = 1 week): Lotto on one day, Lotto on both days, Glücksspirale, Eurojackpot. */
    private static final int[][] FEE_CENTS = {
        {50, 60, 70, 80},
        {60, 80, 100, 120},
        {25, 25, 30, 30},
        {50, 60, 70, 80},
    };

    /** Lotto systems offered ("Vollsystem" 007 to 012): numbers crossed. The id is that number. */
    public static final int[] SYSTEMS = {7, 8, 9, 10, 11, 12};

    private static final String[] LOTTO_DAYS = {"4", "7", "4,7"};

    private final State state;
    private final String webBaseUrl;

    Brand(State state, String webBaseUrl) {
        this.state = state;
        this.webBaseUrl = webBaseUrl;
    }

    /** The participation fee in cents of a ticket of the game over weeks (1..4) on the day codes. */
    public static int feeCents(int game, int weeks, String days) {
        int row = game == 4 ? 2 : game == 5 ? 3 : days.contains(",") ? 1 : 0;
        return FEE_CENTS[row][Math.max(1, Math.min(4, weeks)) - 1];
    }

    /** Lines charged for a Lotto system: every 6 of its numbers. */
    public static int systemRows(int numbers) {
        long rows = 1;
        for (int i = 0; i < 6; i++) {
            rows = rows * (numbers - i) / (i + 1);
        }
        return (int) rows;
    }

    JsonObject brandInfo(JsonObject request) {
        if (Gateway.number(request, "brandId") != 1) {
            throw new Gateway.Fail(50001, "Unbekannte Marke", "Die Marke " + Gateway.number(request, "brandId") + " gibt es nicht.");
        }
        if (state.versionExpired) {
            throw new Gateway.Fail(100002, "Version abgelaufen",
                    "Diese Version der App wird nicht mehr unterstützt. Bitte laden Sie die neue Version aus dem Store.");
        }
        if (state.brandInfoFailure != 0) {
            throw new Gateway.Fail(state.brandInfoFailure, "Störung", "Die Markendaten sind gerade nicht verfügbar.");
        }
        Instant now = Instant.now(state.clock);
        boolean alert = !state.alertState.equals("OFF");

        JsonObject r = new JsonObject();
        r.addProperty("ClientAlertMessageState", state.alertState);
        r.addProperty("ClientAlertMessageTitle", alert ? state.alertTitle : "");
        r.addProperty("ClientAlertMessageLink", alert ? webBaseUrl + "alert.html" : "");

        JsonObject server = new JsonObject();
        server.addProperty("ServerVersion", state.serverVersion);
        server.addProperty("ServerEnvironment", "LOCAL-STUB");
        server.addProperty("StatusCode", state.updateStatus);
        r.add("ServerInfo", server);

        JsonObject store = new JsonObject();
        store.addProperty("ApplicationStoreID", request.has("applicationStoreId") ? Gateway.number(request, "applicationStoreId") : 6);
        store.addProperty("ApplicationStoreName", "Google Play");
        store.addProperty("RateLink", webBaseUrl + "store/rate?id=eu.valvolix.web");
        store.addProperty("StorePackageLink", "market://details?id=eu.valvolix.web");
        store.addProperty("StorePackageName", "com.android.vending");
        store.addProperty("StoreWebLink", webBaseUrl + "store/details?id=eu.valvolix.web");
        r.add("ApplicationStoreDO", store);

        JsonObject locales = new JsonObject();
        locales.addProperty("FormatCurrencyId", 1);
        locales.addProperty("FormatDateId", 1);
        locales.addProperty("FormatDateTimeId", 1);
        r.add("ClientLocales", locales);

        JsonArray games = new JsonArray();
        for (int game = 1; game <= 5; game++) {
            games.add(game(game, now));
        }
        r.add("GamesDO", games);
        return r;
    }

    private JsonObject game(int game, Instant now) {
        JsonObject g = new JsonObject();
        g.addProperty("GameID", game);
        g.addProperty("GameName", Draws.GAME_NAMES[game]);
        g.addProperty("Price", Gateway.euros(PRICE_CENTS[game]));
        g.addProperty("IsSelectedByDefault", game == 1 || game == 5);
        g.addProperty("MaxElementsPerGame", 12);
        g.addProperty("CurrencyCode", "EUR");
        g.addProperty("DrawDays", Draws.drawDays(game));
        g.addProperty("GameRulesMaxExtraNumber", game == 5 ? state.ejpMaxExtraNumber : 10);
        g.addProperty("GameRulesEligibleWeekCount", 4);

        int next = Draws.upcoming(game, null, now, 1).get(0);
        JsonObject draw = new JsonObject();
        draw.addProperty("DrawDate", Draws.millis(next));
        draw.addProperty("DrawWeekDay", Draws.dayCode(Draws.date(next)));
        draw.addProperty("RemainingSecondsToCutOffTime", (Draws.cutoff(next).toEpochMilli() - now.toEpochMilli()) / 1000);
        Long jackpot = state.jackpots.get(game);
        draw.addProperty("EstimatedJackpotTextPrefix", game == 4 ? "10.000 € monatlich" : "");
        draw.addProperty("EstimatedJackpotText", jackpot == null ? "" : jackpotText(jackpot));
        draw.addProperty("DrawWeekDayDisplay", Draws.weekday(Draws.date(next)));
        JsonArray draws = new JsonArray();
        draws.add(draw);
        g.add("GamesDrawsDO", draws);

        if (game == 1 || game == 4 || game == 5) {
            JsonArray participations = new JsonArray();
            for (int weeks = 1; weeks <= 4; weeks++) {
                for (String days : game == 1 ? LOTTO_DAYS : new String[] {Draws.drawDays(game)}) {
                    List<Integer> covered = Draws.upcoming(game, days, now, weeks * days.split(",").length);
                    JsonObject p = new JsonObject();
                    p.addProperty("RecurringWeek", weeks);
                    p.addProperty("DrawDays", days);
                    p.addProperty("FirstGameDrawID", covered.get(0));
                    p.addProperty("FirstDrawDate", Draws.millis(covered.get(0)));
                    p.addProperty("LastDrawDate", Draws.millis(covered.get(covered.size() - 1)));
                    p.addProperty("Fee", Gateway.euros(feeCents(game, weeks, days)));
                    participations.add(p);
                }
            }
            g.add("GameDrawParticipation", participations);
        }

        if (game == 1) {
            JsonArray systems = new JsonArray();
            for (int numbers : SYSTEMS) {
                JsonObject s = new JsonObject();
                s.addProperty("LineCombinationID", numbers);
                s.addProperty("EquivalentRowsNumber", systemRows(numbers));
                s.addProperty("LineCombinationName", String.format("System %03d", numbers));
                s.addProperty("LineCombinationTypeID", "V");
                s.addProperty("NumbersPerLine", numbers);
                systems.add(s);
            }
            g.add("LinesCombinationsDO", systems);
        }
        return g;
    }

    /** "8 Mio. €", "1,8 Mio. €" or "100.000 €". */
    static String jackpotText(long euros) {
        DecimalFormatSymbols german = DecimalFormatSymbols.getInstance(Locale.GERMANY);
        if (euros >= 1000000) {
            return new DecimalFormat("#,##0.#", german).format(euros / 1000000.0) + " Mio. €";
        }
        return new DecimalFormat("#,##0", german).format(euros) + " €";
    }

    /**
     * The player's items for a session (newest first, see Tickets.playerNews), then the next
     * jackpots and the stand-in's news (newest first); the requested page of them.
     */
    JsonObject newsFeedGetList(JsonObject request) {
        List<State.NewsItem> items = new ArrayList<>();
        if (Gateway.object(request, "sessionData") != null) {
            items.addAll(Tickets.playerNews(state, Gateway.loggedIn(state, request)));
        }
        Instant now = Instant.now(state.clock);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.").withZone(Draws.BERLIN);
        for (int game : new int[] {1, 5}) {
            int draw = Draws.upcoming(game, null, now, 1).get(0);
            State.NewsItem item = new State.NewsItem();
            item.messageId = draw;
            item.appEventId = game == 1 ? 130 : 131;
            item.body = "Jackpot " + Draws.GAME_NAMES[game] + ": " + jackpotText(state.jackpots.getOrDefault(game, 0L))
                    + " am " + Draws.weekday(Draws.date(draw)) + ", " + day.format(Draws.drawTime(draw));
            items.add(item);
        }
        for (int i = state.news.size() - 1; i >= 0; i--) {
            items.add(state.news.get(i));
        }

        int size = (int) Math.max(1, Gateway.number(request, "pageSize"));
        int from = (int) Math.max(0, Gateway.number(request, "pageNumber") - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            State.NewsItem item = items.get(i);
            JsonObject n = new JsonObject();
            n.addProperty("MessageId", item.messageId);
            n.addProperty("Body", item.body);
            n.addProperty("AppEventId", item.appEventId);
            n.addProperty("AppEventData", item.appEventData);
            n.addProperty("SocialShareTitle", "Lotto");
            n.addProperty("SocialShareBody", item.body);
            n.addProperty("SocialShareLinkUrl", webBaseUrl + "news/" + item.messageId);
            n.addProperty("SocialShareImageUrl", "");
            page.add(n);
        }
        JsonObject r = new JsonObject();
        r.add("NewsFeeds", page);
        return r;
    }

    /** Stores the push registration id for the device (and the session's player, if any). */
    JsonObject accessChannelSet(JsonObject request) {
        String storeId = Gateway.text(request, "storeIdentificationCode");
        if (storeId == null || storeId.trim().isEmpty()) {
            throw new Gateway.Fail(50701, "Registrierung fehlgeschlagen", "Die Registrierungs-ID fehlt.");
        }
        State.Player p = Gateway.object(request, "sessionData") != null ? Gateway.loggedIn(state, request) : null;
        State.PushRegistration reg = new State.PushRegistration();
        reg.storeId = storeId;
        reg.previousStoreId = orEmpty(Gateway.text(request, "previousStoreIdentificationCode"));
        reg.deviceId = orEmpty(Gateway.text(request, "deviceIdentificationCode"));
        reg.channelType = orEmpty(Gateway.text(request, "accessChannelType"));
        reg.channelStore = orEmpty(Gateway.text(request, "accessChannelStore"));
        reg.playerId = p == null ? 0 : p.id;
        reg.sessionId = p == null ? 0 : Gateway.number(Gateway.object(request, "sessionData"), "internalSessionId");
        reg.time = state.clock.millis();
        state.pushRegistrations.values().removeIf(old -> old.storeId.equals(reg.previousStoreId));
        state.pushRegistrations.put(reg.deviceId.isEmpty() ? storeId : reg.deviceId, reg);
        return new JsonObject();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
