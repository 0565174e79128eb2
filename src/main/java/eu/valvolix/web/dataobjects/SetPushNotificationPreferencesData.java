/*
 * Request to save push notification settings for each app event, with a store code, player data
 * and the session.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class SetPushNotificationPreferencesData {
    public List<AppEventSettings> appEventsSettings;
    public String storeIdentificationCode;
    public PlayerData playerData;
    public SessionData sessionData;
}
