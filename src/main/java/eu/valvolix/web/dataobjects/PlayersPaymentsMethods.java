package eu.valvolix.web.dataobjects;

import java.util.List;

/**
 * A player's stored payment methods with errors and a success flag that starts false.
 */
public class PlayersPaymentsMethods {
    public List<PlayerPaymentMethodDO> PlayersPaymentsMethodsDO;
    public List<ErrorMessage> Errors;
    public boolean IsSucceeded;

    public PlayersPaymentsMethods() {
        IsSucceeded = false;
    }
}
