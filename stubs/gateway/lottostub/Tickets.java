// Stand-in for the LottoApi.svc gateway: the player's tickets (list, details with draw results and wins, subscription) and their newsfeed items.
package lottostub;

import java.io.StringReader;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A ticket's draws are computed from its first draw, draw days and weeks (State.Ticket), its lines
 * from the ticket XML the client sent; results come from Draws.winningNumbers, so a ticket's wins
 * appear once its draws are past. Error ids 508xx are the stand-in's own (above 50000, so the
 * client shows the text).
 */
public class Tickets {

    /** Lotto 6aus49 win class by [numbers matched][Superzahl matched]; 0 = no win. */
    private static final int[][] LOTTO_CLASS = {{0, 0}, {0, 0}, {0, 9}, {8, 7}, {6, 5}, {4, 3}, {2, 1}};
    /** Eurojackpot win class by [numbers matched][Euro numbers matched]; 0 = no win. */
    private static final int[][] EJP_CLASS = {{0, 0, 0}, {0, 0, 11}, {0, 12, 8}, {10, 9, 6}, {7, 5, 4}, {3, 2, 1}};

    private final State state;

    Tickets(State state) {
        this.state = state;
    }

    /** One line of a ticket: its game, numbers and extra numbers as the XML has them. */
    static final class Line {
        int game;
        String numbers = "";
        String extra = "";
    }

    /** How one line fared in one draw. */
    static final class Match {
        String positions = "";
        String extraPositions = "";
        int hits;
        int extraHits;
        /** The win class, 0 for no win. */
        int rank;
    }

    // ---------------------------------------------------------------- operations

    /** The player's tickets, newest first, a page of pageSize (10) at a time. */
    JsonObject playerTicketsList(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        List<State.Ticket> tickets = new ArrayList<>(p.tickets);
        tickets.sort(Comparator.comparingLong((State.Ticket t) -> t.time).thenComparingInt(t -> t.transactionId).reversed());
        int size = (int) Math.max(1, request.has("pageSize") ? Gateway.number(request, "pageSize") : 10);
        int from = (int) Math.max(0, Gateway.number(request, "pageNumber") - 1) * size;
        Instant now = Instant.now(state.clock);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(tickets.size(), from + size); i++) {
            State.Ticket t = tickets.get(i);
            List<Integer> draws = draws(t);
            JsonObject o = new JsonObject();
            o.addProperty("PlayerTransactionID", t.transactionId);
            o.addProperty("TicketDescription", t.description);
            o.addProperty("TicketLinesDescription", t.linesDescription);
            o.addProperty("TransactionStatus", t.status);
            o.addProperty("FutureDrawsParticipations", t.subscription
                    || !draws.isEmpty() && Draws.drawTime(draws.get(draws.size() - 1)).isAfter(now));
            o.addProperty("TicketHasWon", hasWon(t, now));
            o.addProperty("IsSubscription", t.subscription);
            page.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("Tickets", page);
        return r;
    }

    /** Lines, draw days and, for each draw already held, the matches and wins of every line. */
    JsonObject playerTicketDetails(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        State.Ticket t = null;
        for (State.Ticket candidate : p.tickets) {
            if (candidate.transactionId == Gateway.number(request, "playerTransactionId")) {
                t = candidate;
            }
        }
        if (t == null) {
            throw new Gateway.Fail(50801, "Spielschein unbekannt", "Diesen Spielschein gibt es in Ihrem Konto nicht.");
        }
        Instant now = Instant.now(state.clock);
        List<Integer> draws = draws(t);
        List<Line> lines = lines(t);
        String days = days(t);
        int weeks = Math.max(1, t.weeks);

        JsonObject r = new JsonObject();
        r.addProperty("PlayerBetTicketID", t.betTicketId);
        r.addProperty("TransactionDate", Long.toString(t.time));
        r.addProperty("TicketNumber", t.ticketNumber);
        r.addProperty("DebitAmount", Gateway.euros(t.debitCents));
        r.addProperty("DrawDays", days);
        r.addProperty("DrawDaysCount", String.join(",", Collections.nCopies(days.split(",").length, Integer.toString(weeks))));
        r.addProperty("FirstDrawDate", draws.isEmpty() ? "" : Draws.millis(draws.get(0)));
        r.addProperty("LastDrawDate", draws.isEmpty() ? "" : Draws.millis(draws.get(draws.size() - 1)));
        r.addProperty("IsSubscription", t.subscription);
        r.addProperty("TicketTypeID", t.ticketTypeId);

        JsonArray processor = new JsonArray();
        for (int game : games(lines)) {
            JsonObject o = new JsonObject();
            o.addProperty("GameID", game);
            o.addProperty("Status", t.status);
            o.addProperty("ProcessorReference", t.status.equals("A") ? t.betTicketId + "-" + game : "");
            processor.add(o);
        }
        r.add("GameProcessorTransactions", processor);

        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(Draws.BERLIN);
        JsonArray details = new JsonArray();
        for (int draw : draws) {
            JsonArray drawsOfDay = new JsonArray();
            JsonArray summary = new JsonArray();
            boolean held = !Draws.drawTime(draw).isAfter(now);
            for (int game : games(lines)) {
                int gameDraw = Draws.id(game, Draws.date(draw));
                if (!Draws.exists(gameDraw)) {
                    continue;
                }
                JsonArray results = new JsonArray();
                int number = 0;
                for (Line line : lines) {
                    if (line.game != game) {
                        continue;
                    }
                    number++;
                    Match m = held ? match(gameDraw, line) : new Match();
                    JsonObject o = new JsonObject();
                    o.addProperty("LineNumbers", line.numbers);
                    o.addProperty("ExtraNumbers", line.extra);
                    o.addProperty("MatchedNumbersPosition", m.positions);
                    o.addProperty("MatchedExtraNumbersPosition", m.extraPositions);
                    o.addProperty("GameID", game);
                    results.add(o);
                    if (m.rank > 0) {
                        summary.add(Draws.GAME_NAMES[game] + (game == 1 || game == 5 ? ", Reihe " + number + ": " : ": ")
                                + hits(game, m) + " – Gewinnklasse " + m.rank);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("GameDrawID", gameDraw);
                o.addProperty("DrawDate", Draws.millis(gameDraw));
                o.addProperty("GameID", game);
                o.add("TicketLinesDrawResults", results);
                drawsOfDay.add(o);
                if (held) {
                    String[] won = Draws.winningNumbers(gameDraw);
                    summary.add(Draws.GAME_NAMES[game] + " am " + day.format(Draws.drawTime(gameDraw)) + ": " + won[0]
                            + (game == 1 ? " Superzahl " + won[1] : game == 5 ? " Eurozahlen " + won[1] : ""));
                }
            }
            if (!held) {
                summary.add("Die Ziehung steht noch aus.");
            } else if (!won(t, draw)) {
                summary.add("Leider kein Gewinn.");
            }
            JsonObject o = new JsonObject();
            o.addProperty("DrawDate", Draws.millis(draw));
            o.add("TicketDrawsDetails", drawsOfDay);
            o.add("TicketWinsSummary", summary);
            details.add(o);
        }
        r.add("DrawDaysDetails", details);
        return r;
    }

    JsonObject ticketSubscribe(JsonObject request) {
        return subscription(request, true);
    }

    JsonObject ticketUnsubscribe(JsonObject request) {
        return subscription(request, false);
    }

    private JsonObject subscription(JsonObject request, boolean on) {
        State.Player p = Gateway.loggedIn(state, request);
        for (State.Ticket t : p.tickets) {
            if (t.betTicketId == Gateway.number(request, "playerBetTicketId")) {
                if (!t.status.equals("A") && !t.status.equals("P")) {
                    throw new Gateway.Fail(50802, "Nicht möglich", "Das Abo eines stornierten Spielscheins lässt sich nicht ändern.");
                }
                t.subscription = on;
                return new JsonObject();
            }
        }
        throw new Gateway.Fail(50801, "Spielschein unbekannt", "Diesen Spielschein gibt es in Ihrem Konto nicht.");
    }

    /**
     * The player's newsfeed items, newest first: their own stored items, a receipt for each ticket
     * (unless one is stored) and, for each draw of a ticket already held, its result.
     */
    static List<State.NewsItem> playerNews(State state, State.Player p) {
        List<State.NewsItem> items = new ArrayList<>(p.news);
        Instant now = Instant.now(state.clock);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(Draws.BERLIN);
        for (State.Ticket t : p.tickets) {
            List<Integer> draws = draws(t);
            int game = draws.isEmpty() ? 1 : Draws.game(draws.get(0));
            int index = game == 1 ? 0 : game == 5 ? 1 : 2;
            String id = Integer.toString(t.transactionId);
            if (p.news.stream().noneMatch(n -> n.appEventId >= 70 && n.appEventId <= 72 && n.appEventData.equals(id))) {
                items.add(item(t.transactionId, 70 + index, t.time, id,
                        "Ihr Spielschein " + t.description + " (Nr. " + t.ticketNumber + ") ist eingegangen."));
            }
            for (int i = 0; i < draws.size() && !Draws.drawTime(draws.get(i)).isAfter(now); i++) {
                boolean won = won(t, draws.get(i));
                String body = "Ziehung " + Draws.GAME_NAMES[game] + " vom " + Draws.weekday(Draws.date(draws.get(i))) + ", "
                        + day.format(Draws.drawTime(draws.get(i))) + ": Ihr Spielschein Nr. " + t.ticketNumber
                        + (won ? " hat gewonnen!" : " hat leider nicht gewonnen.");
                items.add(item(t.transactionId + 1000000 * (i + 1), (won ? 146 : 143) + index,
                        Draws.drawTime(draws.get(i)).toEpochMilli(), id, body));
            }
        }
        // oldest first, keeping the order they arose in; then turned round
        items.sort(Comparator.comparingLong((State.NewsItem n) -> n.time));
        Collections.reverse(items);
        return items;
    }

    // ---------------------------------------------------------------- rules

    private static State.NewsItem item(int messageId, int appEventId, long time, String data, String body) {
        State.NewsItem item = new State.NewsItem();
        item.messageId = messageId;
        item.appEventId = appEventId;
        item.time = time;
        item.appEventData = data;
        item.body = body;
        return item;
    }

    /** The draw day codes of the ticket, e.g. "4,7". */
    static String days(State.Ticket t) {
        return t.drawDays.isEmpty() ? Draws.drawDays(Draws.game(t.firstDrawId)) : t.drawDays;
    }

    /** The draws of the ticket's main game (Lotto, Glücksspirale or Eurojackpot) it takes part in, in order. */
    static List<Integer> draws(State.Ticket t) {
        if (!Draws.exists(t.firstDrawId)) {
            return new ArrayList<>();
        }
        String days = days(t);
        return Draws.upcoming(Draws.game(t.firstDrawId), days, Draws.cutoff(t.firstDrawId).minusMillis(1),
                Math.max(1, t.weeks) * days.split(",").length);
    }

    /** The lines of the ticket XML, game by game. */
    static List<Line> lines(State.Ticket t) {
        List<Line> lines = new ArrayList<>();
        try {
            Element ticket = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(t.xml))).getDocumentElement();
            NodeList games = ticket.getElementsByTagName("Game");
            for (int i = 0; i < games.getLength(); i++) {
                Element game = (Element) games.item(i);
                NodeList gameLines = game.getElementsByTagName("Line");
                for (int j = 0; j < gameLines.getLength(); j++) {
                    Element e = (Element) gameLines.item(j);
                    Line line = new Line();
                    line.game = Integer.parseInt(game.getAttribute("GameID"));
                    line.numbers = e.getAttribute("Numbers");
                    line.extra = e.getAttribute("ExtraNumbers");
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            // no readable XML: a ticket without lines
        }
        return lines;
    }

    private static List<Integer> games(List<Line> lines) {
        List<Integer> games = new ArrayList<>();
        for (Line line : lines) {
            if (!games.contains(line.game)) {
                games.add(line.game);
            }
        }
        return games;
    }

    /**
     * The line against the numbers drawn. Lotto and Eurojackpot count numbers and extra numbers
     * (Superzahl, Eurozahlen) found among those drawn; Spiel 77, Super 6 and Glücksspirale count
     * the final digits that agree.
     */
    static Match match(int gameDraw, Line line) {
        String[] won = Draws.winningNumbers(gameDraw);
        int game = Draws.game(gameDraw);
        Match m = new Match();
        if (game == 1 || game == 5) {
            m.hits = flags(line.numbers, won[0], m, false);
            m.extraHits = flags(line.extra, won[1], m, true);
            m.rank = game == 1 ? LOTTO_CLASS[Math.min(6, m.hits)][Math.min(1, m.extraHits)]
                    : EJP_CLASS[Math.min(5, m.hits)][Math.min(2, m.extraHits)];
            return m;
        }
        String mine = line.numbers;
        while (m.hits < Math.min(mine.length(), won[0].length())
                && mine.charAt(mine.length() - 1 - m.hits) == won[0].charAt(won[0].length() - 1 - m.hits)) {
            m.hits++;
        }
        StringBuilder positions = new StringBuilder();
        for (int i = 0; i < mine.length(); i++) {
            positions.append(i > 0 ? "," : "").append(i >= mine.length() - m.hits ? "1" : "0");
        }
        m.positions = positions.toString();
        m.rank = m.hits == 0 ? 0 : game == 4 ? m.hits : game == 2 ? 8 - m.hits : 7 - m.hits;
        return m;
    }

    /** Sets the 0/1 flags of the numbers found among those drawn; returns how many were found. */
    private static int flags(String numbers, String drawn, Match m, boolean extra) {
        List<String> won = Arrays.asList(drawn.split(","));
        StringBuilder flags = new StringBuilder();
        int hits = 0;
        for (String n : numbers.isEmpty() ? new String[0] : numbers.split(",")) {
            boolean hit = won.contains(n.trim());
            hits += hit ? 1 : 0;
            flags.append(flags.length() > 0 ? "," : "").append(hit ? "1" : "0");
        }
        if (extra) {
            m.extraPositions = flags.toString();
        } else {
            m.positions = flags.toString();
        }
        return hits;
    }

    private static String hits(int game, Match m) {
        if (game == 1) {
            return m.hits + " Richtige" + (m.extraHits > 0 ? " + Superzahl" : "");
        }
        if (game == 5) {
            return m.hits + " + " + m.extraHits + " Richtige";
        }
        return m.hits + (m.hits == 1 ? " Endziffer" : " Endziffern") + " richtig";
    }

    /** True if any line of the ticket wins in the draws of the ticket's main-game draw. */
    private static boolean won(State.Ticket t, int draw) {
        for (Line line : lines(t)) {
            int gameDraw = Draws.id(line.game, Draws.date(draw));
            if (Draws.exists(gameDraw) && match(gameDraw, line).rank > 0) {
                return true;
            }
        }
        return false;
    }

    /** True if the ticket won in any of its draws held before now. */
    private static boolean hasWon(State.Ticket t, Instant now) {
        for (int draw : draws(t)) {
            if (!Draws.drawTime(draw).isAfter(now) && won(t, draw)) {
                return true;
            }
        }
        return false;
    }
}
