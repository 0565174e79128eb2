/*
 * Player status and message text, deposit options and a direct debit flag.
 */
package eu.valvolix.web.dataobjects;

public class PlayerStatusResultDO {
    public String PlayerMessage;
    public String PlayerStatus;
    public PlayerDepositOptions PlayerDepositOptions;
    public boolean HasDirectDebitPayment;

    /**
     * The strings start empty, while PlayerDepositOptions is not set here and stays null.
     */
    public PlayerStatusResultDO() {
        PlayerMessage = "";
        PlayerStatus = "";
        HasDirectDebitPayment = false;
    }
}
