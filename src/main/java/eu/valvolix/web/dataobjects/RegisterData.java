package eu.valvolix.web.dataobjects;

/**
 * Registration input: email, a password pair, brand, player data, optional social network key,
 * token and type, and device and platform strings.
 */
public class RegisterData {
    public String email;
    public String confirmPassword;
    /**
     * brandId is a byte, so it can only hold values from -128 to 127.
     */
    public byte brandId;
    public PlayerData playerData;
    public String socialNetworkKey;
    public String socialNetworkToken;
    public String socialNetworkType;

    public String device;
    public String platform;

    public String password;
}
