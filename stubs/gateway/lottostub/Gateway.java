// Stand-in for the LottoApi.svc gateway: HTTP server, routing, JSON envelope and web pages.
package lottostub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement of the app's JSON gateway on 127.0.0.1. POST
 * {any prefix}/LottoApi.svc/{Operation} with the JSON the app sends answers 200 with
 * {"IsSucceeded":true, ...} or {"IsSucceeded":false,"Errors":[{ErrorId,ErrorTitle,ErrorDescription}]};
 * any other request answers an HTML page. Start options: "alert" (or "alert=DSP" / "alert=EXT"),
 * "update=recommended", "update=forced", "update=expired", "ejp=8" (Eurojackpot with 2 of 8 extra numbers).
 */
public class Gateway {

    /** What the gateway stores; see State for how to change it while requests run. */
    public final State state = new State();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Operation> operations = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** One API operation: takes the request body, returns the answer's fields or throws Fail. */
    interface Operation {
        JsonObject run(JsonObject request);
    }

    /** A refused request; becomes the Errors list of the answer. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonArray errors = new JsonArray();

        public Fail(int id, String title, String description) {
            super(id + " " + description);
            add(id, title, description);
        }

        public Fail add(int id, String title, String description) {
            JsonObject error = new JsonObject();
            error.addProperty("ErrorId", id);
            error.addProperty("ErrorTitle", title);
            error.addProperty("ErrorDescription", description);
            errors.add(error);
            return this;
        }
    }

    public static Gateway start(int port, String... options) throws IOException {
        return new Gateway(port, options);
    }

    /** Arguments: port (0 = any free port), then start options. Runs until killed. */
    public static void main(String[] args) throws Exception {
        String[] options = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        Gateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, options);
        System.out.println(gateway.apiBaseUrl());
        System.out.println(gateway.webBaseUrl());
        Thread.currentThread().join();
    }

    private Gateway(int port, String[] options) throws IOException {
        for (String option : options) {
            switch (option) {
                case "alert":
                case "alert=DSP":
                    state.alertState = "DSP";
                    break;
                case "alert=EXT":
                    state.alertState = "EXT";
                    break;
                case "update=recommended":
                    state.updateStatus = "R";
                    break;
                case "update=forced":
                    state.updateStatus = "F";
                    break;
                case "update=expired":
                    state.versionExpired = true;
                    break;
                case "ejp=8":
                    state.ejpMaxExtraNumber = 8;
                    break;
                default:
                    throw new IllegalArgumentException("unknown option: " + option);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);

        Brand brand = new Brand(state, webBaseUrl());
        operations.put("BrandInfo", brand::brandInfo);
        operations.put("NewsFeedGetList", brand::newsFeedGetList);
        operations.put("AccessChannelSet", brand::accessChannelSet);

        Tickets tickets = new Tickets(state);
        operations.put("PlayerTicketsList", tickets::playerTicketsList);
        operations.put("PlayerTicketDetails", tickets::playerTicketDetails);
        operations.put("TicketSubscribe", tickets::ticketSubscribe);
        operations.put("TicketUnsubscribe", tickets::ticketUnsubscribe);

        Accounts accounts = new Accounts(state);
        operations.put("Register", accounts::register);
        operations.put("Login", accounts::login);
        operations.put("Logout", accounts::logout);
        operations.put("PlayerDetailsUpdate", accounts::playerDetailsUpdate);
        operations.put("PlayerDetailsGet", accounts::playerDetailsGet);
        operations.put("PasswordChange", accounts::passwordChange);
        operations.put("PasswordRequest", accounts::passwordRequest);
        operations.put("VerificationStatus", accounts::verificationStatus);
        operations.put("PinCodeRequest", accounts::pinCodeRequest);
        operations.put("VerifyPinCode", accounts::verifyPinCode);
        operations.put("PostIdentRequest", accounts::postIdentRequest);
        operations.put("LogClientEventDump", accounts::logClientEventDump);

        Prefs prefs = new Prefs(state);
        operations.put("AppEventsSettingsGet", prefs::appEventsSettingsGet);
        operations.put("AppEventsSettingsSet", prefs::appEventsSettingsSet);
        operations.put("PlayerLimits", prefs::playerLimits);
        operations.put("DrawResults", prefs::drawResults);
        operations.put("SocialNetworkConnect", prefs::socialNetworkConnect);
        operations.put("SocialNetworkAbandon", prefs::socialNetworkAbandon);

        Cash cash = new Cash(state);
        operations.put("PlayersTransactions", cash::playersTransactions);
        operations.put("Cashout", cash::cashout);
        operations.put("PlayerPaymentMethodSaveApproved", cash::playerPaymentMethodSaveApproved);

        Payments payments = new Payments(state, webBaseUrl());
        operations.put("BonusEligibility", payments::bonusEligibility);
        operations.put("PlayerPaymentMethodsOptions", payments::playerPaymentMethodsOptions);
        operations.put("PlayerPaymentMethodAdd", payments::playerPaymentMethodAdd);
        operations.put("PlayerPaymentMethodUpdate", payments::playerPaymentMethodUpdate);
        operations.put("IbanCalculate", payments::ibanCalculate);
        operations.put("Deposit", payments::deposit);
        operations.put("ShoppingCartBet", payments::shoppingCartBet);

        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String webBaseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String apiBaseUrl() {
        return webBaseUrl() + "Services/V1/LottoApi.svc/";
    }

    // ---------------------------------------------------------------- helpers for the operations

    /** The player of the request's sessionData; ErrorId 4 (session expired) if there is none. */
    static State.Player loggedIn(State state, JsonObject request) {
        JsonObject session = object(request, "sessionData");
        State.Player p = session == null ? null
                : state.sessionPlayer(number(session, "playerExternalId"), number(session, "internalSessionId"));
        if (p == null) {
            throw new Fail(4, "Sitzung abgelaufen", "Bitte melden Sie sich erneut an.");
        }
        return p;
    }

    /** The string member, or null if it is absent or JSON null. */
    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static JsonObject object(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static double euros(long cents) {
        return cents / 100.0;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            int svc = path.indexOf("/LottoApi.svc/");
            if ("POST".equals(exchange.getRequestMethod()) && svc >= 0) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, "application/json; charset=utf-8", api(path.substring(svc + 14), body));
            } else {
                send(exchange, "text/html; charset=utf-8", page(path, query(exchange.getRequestURI().getRawQuery())));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String api(String operation, String body) {
        JsonObject answer = new JsonObject();
        try {
            Operation op = operations.get(operation);
            JsonElement request;
            try {
                request = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                request = null;
            }
            synchronized (state) {
                State.Call call = new State.Call();
                call.operation = operation;
                call.request = request != null && request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
                state.calls.add(call);
                if (op == null) {
                    throw new Fail(2, "Unbekannte Operation", "Die Operation " + operation + " gibt es nicht.");
                }
                if (request == null || !request.isJsonObject()) {
                    throw new Fail(1, "Ungültige Anfrage", "Der Inhalt der Anfrage ist kein JSON-Objekt.");
                }
                JsonObject fields = op.run(request.getAsJsonObject());
                answer.addProperty("IsSucceeded", true);
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
            }
        } catch (Fail f) {
            answer = new JsonObject();
            answer.addProperty("IsSucceeded", false);
            answer.add("Errors", f.errors);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new JsonObject();
            answer.addProperty("IsSucceeded", false);
            answer.add("Errors", new Fail(1, "Ungültige Anfrage", String.valueOf(e)).errors);
        }
        return gson.toJson(answer);
    }

    // ---------------------------------------------------------------- web pages

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    String page(String path, Map<String, String> params) {
        synchronized (state) {
            if (path.startsWith("/sofort/")) {
                return Sofort.page(state, path, params);
            }
            switch (path) {
                case "/blank.html":
                    return html("", "");
                case "/alert.html":
                    return html(state.alertTitle, "<p>" + escape(state.alertText) + "</p>");
                case "/loggedInPlayerGateway":
                    return ticketPage(params);
                case "/anonymousePlayerGateway":
                    return resultsPage(params.getOrDefault("redirectTo", ""));
                default:
                    return html("Lotto Stand-in", "<p>Seite " + escape(path) + "</p>");
            }
        }
    }

    private String ticketPage(Map<String, String> params) {
        State.Player p;
        try {
            p = state.sessionPlayer(Long.parseLong(params.get("playerExternalId")), Long.parseLong(params.get("internalSessionId")));
        } catch (RuntimeException e) {
            p = null;
        }
        if (p == null) {
            return html("Sitzung abgelaufen", "<p>Bitte melden Sie sich erneut an.</p>");
        }
        String redirectTo = params.getOrDefault("redirectTo", "");
        if (!redirectTo.equals("Ticket")) {
            return html("Lotto Stand-in", "<p>Seite " + escape(redirectTo) + "</p>");
        }
        int transactionId;
        try {
            String json = new String(Base64.getMimeDecoder().decode(params.getOrDefault("redirectParams", "").replace(' ', '+')), StandardCharsets.UTF_8);
            transactionId = JsonParser.parseString(json).getAsJsonObject().get("playerTransactionId").getAsInt();
        } catch (RuntimeException e) {
            return html("Ungültiger Aufruf", "<p>redirectParams fehlt oder ist ungültig.</p>");
        }
        for (State.Ticket t : p.tickets) {
            if (t.transactionId == transactionId) {
                DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(Draws.BERLIN);
                return html("Spielschein " + transactionId,
                        "<p id=\"description\">" + escape(t.description) + "</p>"
                        + "<p id=\"lines\">" + escape(t.linesDescription) + "</p>"
                        + "<p>Spielscheinnummer: " + escape(t.ticketNumber) + "</p>"
                        + "<p>Erste Ziehung: " + (t.firstDrawId > 0 ? day.format(Draws.drawTime(t.firstDrawId)) : "-") + "</p>"
                        + "<p>Wochen: " + t.weeks + (t.subscription ? " (Abo)" : "") + "</p>"
                        + "<p>Preis: " + String.format(java.util.Locale.GERMANY, "%.2f €", euros(t.debitCents)) + "</p>"
                        + "<p>Status: " + escape(t.status) + "</p>");
            }
        }
        return html("Spielschein " + transactionId, "<p>Spielschein " + transactionId + " nicht gefunden.</p>");
    }

    private String resultsPage(String redirectTo) {
        int game = redirectTo.equals("LottoDrawResults") ? 1 : redirectTo.equals("EJPDrawResults") ? 5
                : redirectTo.equals("GSPDrawResults") ? 4 : 0;
        if (game == 0) {
            return html("Lotto Stand-in", "<p>Seite " + escape(redirectTo) + "</p>");
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(Draws.BERLIN);
        StringBuilder rows = new StringBuilder("<table>");
        for (int draw : Draws.past(game, Instant.now(state.clock), 5)) {
            String[] numbers = Draws.winningNumbers(draw);
            rows.append("<tr><td>").append(Draws.weekday(Draws.date(draw))).append(", ").append(day.format(Draws.drawTime(draw)))
                    .append("</td><td>").append(numbers[0]).append("</td><td>").append(numbers[1]).append("</td>");
            if (game == 1) {
                rows.append("<td>Spiel 77: ").append(Draws.winningNumbers(Draws.id(2, Draws.date(draw)))[0])
                        .append("</td><td>Super 6: ").append(Draws.winningNumbers(Draws.id(3, Draws.date(draw)))[0]).append("</td>");
            }
            rows.append("</tr>");
        }
        return html("Gewinnzahlen " + Draws.GAME_NAMES[game], rows.append("</table>").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + (title.isEmpty() ? "" : "<h1>" + escape(title) + "</h1>") + body + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
