package eu.valvolix.web.ticketshistory;

import java.time.Instant;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lottostub.Draws;
import lottostub.Gateway;
import lottostub.State;

/**
 * Tickets put straight into the stand-in gateway's state (server-side data), shaped as a purchase
 * stores them: the ticket XML the client sends, draws from a first draw over weeks.
 */
public final class TicketSeeds {

    private TicketSeeds() {
    }

    /** The next Lotto draw whose cut-off is still ahead. */
    public static int nextLottoDraw(Gateway gateway) {
        return Draws.upcoming(1, null, Instant.now(gateway.state.clock), 1).get(0);
    }

    /** The last Lotto draw already held. */
    public static int lastLottoDraw(Gateway gateway) {
        return Draws.past(1, Instant.now(gateway.state.clock), 1).get(0);
    }

    /**
     * A Lotto 6aus49 ticket of the player on the first draw's weekday for the given weeks, with
     * Superzahl = the ticket number's last digit; each line is "n,n,n,n,n,n".
     */
    public static State.Ticket lotto(Gateway gateway, State.Player player, String ticketNumber, int firstDraw, int weeks, String... lines) {
        synchronized (gateway.state) {
            State state = gateway.state;
            StringBuilder xml = new StringBuilder("<Ticket TicketTypeID=\"1\" RecurringWeeks=\"" + weeks + "\" TicketNumber=\"" + ticketNumber
                    + "\" DrawDays=\"" + Draws.dayCode(Draws.date(firstDraw)) + "\">\n  <Games>\n    <Game GameID=\"1\" GameName=\"Lotto 6aus49\" FirstGameDrawID=\""
                    + firstDraw + "\">\n      <Lines>\n");
            for (int i = 0; i < lines.length; i++) {
                xml.append("        <Line Numbers=\"").append(lines[i]).append("\" LineCombinationID=\"0\" ExtraNumbers=\"")
                        .append(ticketNumber.charAt(ticketNumber.length() - 1)).append("\" Position=\"").append(i + 1).append("\"/>\n");
            }
            xml.append("      </Lines>\n    </Game>\n  </Games>\n</Ticket>");
            State.Ticket t = new State.Ticket();
            t.transactionId = state.nextTransactionId++;
            t.betTicketId = state.nextTicketId++;
            t.time = state.clock.millis();
            t.ticketTypeId = 1;
            t.ticketNumber = ticketNumber;
            t.description = "Lotto 6aus49";
            t.linesDescription = lines.length + (lines.length == 1 ? " Tipp" : " Tipps") + ", Schein " + ticketNumber;
            t.drawDays = Integer.toString(Draws.dayCode(Draws.date(firstDraw)));
            t.firstDrawId = firstDraw;
            t.weeks = weeks;
            t.debitCents = 120L * lines.length * weeks + 50;
            t.xml = xml.toString();
            player.tickets.add(t);
            return t;
        }
    }

    /** A line of six numbers holding the first hits numbers drawn in the draw and no other. */
    public static String lineWithHits(int draw, int hits) {
        List<String> won = List.of(Draws.winningNumbers(draw)[0].split(","));
        TreeSet<Integer> line = new TreeSet<>();
        for (int i = 0; i < hits; i++) {
            line.add(Integer.parseInt(won.get(i)));
        }
        for (int n = 1; line.size() < 6; n++) {
            if (!won.contains(Integer.toString(n))) {
                line.add(n);
            }
        }
        return line.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
