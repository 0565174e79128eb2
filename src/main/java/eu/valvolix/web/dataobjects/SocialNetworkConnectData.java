package eu.valvolix.web.dataobjects;

/**
 * Links a social network account: key, token and type, the session, brand, player data, device,
 * platform and a single password.
 */
public class SocialNetworkConnectData {
    public String socialNetworkKey;
    public String socialNetworkToken;
    public String socialNetworkType;
    public SessionData sessionData;
    public byte brandId;
    public PlayerData playerData;



    public String device;
    public String platform;

    public String password;
}
