package eu.valvolix.web.dataobjects;

import java.util.List;

/**
 * A list of player tickets with errors and a success flag that stays false until assigned.
 */
public class TicketListResponse {
    public List<PlayerTicket> Tickets;
    public boolean IsSucceeded;
    public List<ErrorMessage> Errors;

    public TicketListResponse() {
        IsSucceeded = false;
    }
}
