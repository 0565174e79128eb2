package eu.valvolix.web.dataobjects;

/**
 * A new password and its confirmation, sent with the session.
 */
public class UpdatePasswordRequestData {
    public SessionData sessionData;
    public String password;
    public String confirmPassword;
}
