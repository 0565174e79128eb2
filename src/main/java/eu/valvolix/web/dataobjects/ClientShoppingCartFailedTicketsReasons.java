/*
 * Bet errors for the cart ticket at TicketPosition, which defaults to 0.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class ClientShoppingCartFailedTicketsReasons
{
	public int TicketPosition = 0;
	public List<Error> BetErrors;	
}
