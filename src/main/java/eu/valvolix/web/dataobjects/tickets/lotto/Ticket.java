/*
 * Holds a lotto ticket's draw days, recurring weeks, number, type id and games.
 */
package eu.valvolix.web.dataobjects.tickets.lotto;

import java.util.List;

public class Ticket {

	public String DrawDays;

	public String RecurringWeeks;

	public String TicketNumber;

	public int TicketTypeID;

	public List<Game> Games;
}
