/*
 * Names the player bet ticket to change, together with the session.
 */
package eu.valvolix.web.dataobjects;

public class ChangeSubscriptionTicketRequest
{
	public int playerBetTicketId;
	public SessionData sessionData;
}
