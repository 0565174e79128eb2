/*
 * Notification preferences result: a list of per-event settings, a success flag and errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class NotificationPreferencesData
{
	public boolean IsSucceeded = false;
	public List<AppEventSettings> AppEventsSettings;
	public List<ErrorMessage> Errors;

}
