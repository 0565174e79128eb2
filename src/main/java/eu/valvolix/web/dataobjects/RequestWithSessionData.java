package eu.valvolix.web.dataobjects;

/**
 * Request body whose only content is the session data.
 */
public class RequestWithSessionData {
    public SessionData sessionData;
}
