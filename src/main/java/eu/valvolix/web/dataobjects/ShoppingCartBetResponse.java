/*
 * Outcome of a cart bet: counts of requested, successful and failed tickets, the failure reasons,
 * a balance and errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class ShoppingCartBetResponse {
    public int SuccessTicketsCount;
    public int FailedTicketsCount;
    public int RequestTicketsCount;
    public List<ClientShoppingCartFailedTicketsReasons> FailedTicketsReasons;
    public float Balance;
    public boolean IsSucceeded;
    public List<ErrorMessage> Errors;

    /**
     * Only IsSucceeded is set here; the counts start at 0 and the lists stay null.
     */
    public ShoppingCartBetResponse() {
        IsSucceeded = false;
    }
}
