/*
 * Summary of one ticket in a list: transaction id, descriptions, status, and flags for future
 * draws, a win and a subscription.
 */
package eu.valvolix.web.dataobjects;

public class PlayerTicket {
    public int PlayerTransactionID;
    public String TicketDescription;
    public String TicketLinesDescription;
    public String TransactionStatus;
    public boolean FutureDrawsParticipations;
    public boolean TicketHasWon;
    public boolean IsSubscription;
}
