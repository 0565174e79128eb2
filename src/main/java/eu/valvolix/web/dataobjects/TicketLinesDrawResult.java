package eu.valvolix.web.dataobjects;

/**
 * The numbers of one ticket line in a draw, its extra numbers and which positions matched, each
 * held as a string.
 */
public class TicketLinesDrawResult {
    public String LineNumbers;
    public String ExtraNumbers;
    public String MatchedNumbersPosition;
    public String MatchedExtraNumbersPosition;
    public int GameID;

    /**
     * All four strings start empty, and GameID stays at 0.
     */
    public TicketLinesDrawResult() {
        LineNumbers = "";
        ExtraNumbers = "";
        MatchedNumbersPosition = "";
        MatchedExtraNumbersPosition = "";
    }
}
