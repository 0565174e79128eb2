package eu.valvolix.web.dataobjects;

/**
 * Request with a social network key, token and type, the session, brand, device and platform, and
 * a password with its confirmation.
 */
public class SocialNetworkAbandonData {
    public String socialNetworkKey;
    public String socialNetworkToken;
    public String socialNetworkType;
    public SessionData sessionData;
    public byte brandId;

    public String device;
    public String platform;

    public String confirmPassword;
    public String password;
}
