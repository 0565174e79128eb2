/*
 * Full details of one bet ticket: dates, ticket number, debit amount, draw days, processor
 * transactions and per-draw details.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayerTicketDetailsResponse {
    public int PlayerBetTicketID;
    public String TransactionDate;
    public String TicketNumber;
    public float DebitAmount;
    public String DrawDays;
    public String FirstDrawDate;
    public String LastDrawDate;
    public boolean IsSubscription;
    /**
     * DrawDaysCount is held as a String rather than a number, just like the dates above it.
     */
    public String DrawDaysCount;
    public List<GameProcessorTransaction> GameProcessorTransactions;
    public List<DrawDaysDetail> DrawDaysDetails;
    public int TicketTypeID;

    /**
     * Only the strings and the amount get defaults; the ids and IsSubscription keep Java's 0 and
     * false, and both lists stay null.
     */
    public PlayerTicketDetailsResponse() {
        TransactionDate = "";
        TicketNumber = "";
        DebitAmount = 0;
        DrawDays = "";
        FirstDrawDate = "";
        LastDrawDate = "";
        DrawDaysCount = "";
    }
}
