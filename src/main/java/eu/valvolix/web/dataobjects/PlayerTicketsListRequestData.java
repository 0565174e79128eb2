/*
 * Paged request for a player's ticket list.
 */
package eu.valvolix.web.dataobjects;

public class PlayerTicketsListRequestData {
    public SessionData sessionData;
    public int pageSize;
    public int pageNumber;

    /**
     * pageSize defaults to 10, but pageNumber stays 0 unless a caller sets it.
     */
    public PlayerTicketsListRequestData() {
        pageSize = 10;
    }
}
