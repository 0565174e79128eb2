/*
 * Notification preferences request with a store identification code, session and player data.
 */
package eu.valvolix.web.dataobjects;

public class GetPushNotificationPreferencesRequestData
{
	public String storeIdentificationCode;
	public SessionData sessionData;
	public PlayerData playerData; 
}
