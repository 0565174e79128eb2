package eu.valvolix.web.dataobjects;

/**
 * Sends a PIN code as a string, together with the session.
 */
public class VerifyPinCodeRequest {
    public SessionData sessionData;
    public String pinCode;
}
