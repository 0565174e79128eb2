/*
 * Bet request: session, ticket XML, debit amount, brand id and a subscription flag held as an int.
 */
package eu.valvolix.web.dataobjects;

public class BetData {
	public SessionData sessionData;
	public String ticketXML;
	public float debitAmount;
	public int isSubscription;
	public int brandId;

	public BetData() {
	}
}
