/*
 * Identifies the player and the session on a request; it implements Serializable.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;

public class SessionData implements Serializable {
    public long playerExternalId;
    public long internalSessionId;
    public String clientVersion;
    public String apiVersion;

    /**
     * The client and API version strings get fixed defaults, and both ids start at 0.
     */
    public SessionData() {
        clientVersion = "A1.3.5.9";
        apiVersion = "1";
    }
}
