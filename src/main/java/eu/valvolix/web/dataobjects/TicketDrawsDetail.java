package eu.valvolix.web.dataobjects;

import java.util.List;

/**
 * One draw of a ticket: the draw id, date, game and per-line results; only DrawDate gets a
 * default, an empty string.
 */
public class TicketDrawsDetail {
    public int GameDrawID;
    public String DrawDate;
    public int GameID;
    public List<TicketLinesDrawResult> TicketLinesDrawResults;

    public TicketDrawsDetail() {
        DrawDate = "";
    }
}
