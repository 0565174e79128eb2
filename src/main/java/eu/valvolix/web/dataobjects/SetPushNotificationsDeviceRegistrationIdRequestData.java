/*
 * Registers a device for push notifications, carrying the current and previous store codes and the
 * access channel details.
 */
package eu.valvolix.web.dataobjects;

import eu.valvolix.web.splash.SplashActivity;

public class SetPushNotificationsDeviceRegistrationIdRequestData {

    public int brandId;
    public String storeIdentificationCode;
    public String previousStoreIdentificationCode;
    public String accessChannelType;
    public String accessChannelStore;
    public String deviceIdentificationCode;

    public SessionData sessionData;
    public PlayerData playerData;

    /**
     * Brand 1 and the channel codes "M" and "A" are defaults that a caller can overwrite after
     * construction.
     */
    public SetPushNotificationsDeviceRegistrationIdRequestData() {
        brandId = 1;
        accessChannelType = "M";
        accessChannelStore = "A";

        // This is read once from a static field when the object is built, so later changes to
        // SplashActivity.deviceIdentificationCode do not reach this instance.
        deviceIdentificationCode = SplashActivity.deviceIdentificationCode;
    }
}
