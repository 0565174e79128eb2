/*
 * New password request identified by brand, email and birth date, with player data.
 */
package eu.valvolix.web.dataobjects;

public class NewPasswordRequestData
{
	public byte brandId;
	public String email;
	public String birthDate;
	public PlayerData playerData;
}
