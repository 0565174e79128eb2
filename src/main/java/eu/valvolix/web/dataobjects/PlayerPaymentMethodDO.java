/*
 * One stored payment method of a player, with flags for default credit and verification; it
 * implements Serializable.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;

public class PlayerPaymentMethodDO implements Serializable {
    public int PlayerPaymentMethodID;
    public int PaymentMethodID;
    public boolean IsDefaultCredit;
    public boolean IsVerified;
    public String PlayerPaymentMethodSummary;
    public String PaymentMethodType;

    public String ExpirationDate = "";
    public String AccountNoSuffix = "";
    public String AccountOwnerName = "";

    /**
     * Numbers start at 0, flags at false and text at empty strings, so a new instance has no null
     * String field.
     */
    public PlayerPaymentMethodDO() {
        PlayerPaymentMethodID = 0;
        PaymentMethodID = 0;
        IsDefaultCredit = false;
        IsVerified = false;
        PlayerPaymentMethodSummary = "";
        PaymentMethodType = "";
    }
}
