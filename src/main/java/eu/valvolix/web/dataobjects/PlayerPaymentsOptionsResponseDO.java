/*
 * Response listing payment method options and the player's status, along with a success flag and
 * errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayerPaymentsOptionsResponseDO {
    public List<ErrorMessage> Errors;
    public boolean IsSucceeded;

    public List<PaymentsMethodsOptionsResultsDO> PaymentsMethodsOptionsResults;
    public PlayerStatusResultDO PlayerStatusResult;

    /**
     * Success starts false; both lists and the status result stay null unless assigned.
     */
    public PlayerPaymentsOptionsResponseDO() {
        IsSucceeded = false;
    }
}
