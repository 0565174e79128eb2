/*
 * Login request by email and password, or by social network type, key and token, plus platform,
 * device, brand and player data.
 */
package eu.valvolix.web.dataobjects;

public class LoginData
{
	public String email;
	public String password;
	public String platform;
    public String device;
    public byte brandId;
    public PlayerData playerData;
    // Social Networks
    public String socialNetworkType;
    public String socialNetworkKey;
    public String socialNetworkToken;
}
