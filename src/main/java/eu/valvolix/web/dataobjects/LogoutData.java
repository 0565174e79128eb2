/*
 * Logout request carrying only the session.
 */
package eu.valvolix.web.dataobjects;

public class LogoutData
{
	public SessionData sessionData;
}
