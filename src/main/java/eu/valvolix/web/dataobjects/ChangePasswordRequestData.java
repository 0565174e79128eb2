/*
 * Password change request holding the new password, its confirmation and the session.
 */
package eu.valvolix.web.dataobjects;

public class ChangePasswordRequestData
{
	public String password;
	public String confirmPassword;
	public SessionData sessionData;

}
