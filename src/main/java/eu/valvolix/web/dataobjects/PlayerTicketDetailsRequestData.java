/*
 * Request for one ticket's details, picked by player transaction id and sent with the session.
 */
package eu.valvolix.web.dataobjects;

public class PlayerTicketDetailsRequestData {
    public SessionData sessionData;
    public int playerTransactionId;
}
