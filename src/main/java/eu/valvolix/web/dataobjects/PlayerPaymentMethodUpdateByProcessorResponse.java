/*
 * Result of a payment method update made by a processor: success flag, errors, the resulting
 * methods and whether a bank must be set manually.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayerPaymentMethodUpdateByProcessorResponse {
    public List<ErrorMessage> Errors;
    public boolean IsSucceeded;
    public List<PlayerPaymentMethodDO> PlayersPaymentsMethodsDO;
    public boolean ManualBankSetRequired;

    /**
     * Only IsSucceeded is set here; both lists stay null until assigned.
     */
    public PlayerPaymentMethodUpdateByProcessorResponse() {
        IsSucceeded = false;
    }
}
