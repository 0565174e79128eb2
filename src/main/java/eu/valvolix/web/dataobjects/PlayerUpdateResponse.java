/*
 * Result of a player update: success flag, the updated player, errors and deposit options.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayerUpdateResponse {
    public boolean IsSucceeded;
    public PlayerDO Player;
    public List<ErrorMessage> Errors;
    public String DepositOptions;
    /**
     * The two index fields sit next to DepositOptions, which is a single String and not a list.
     */
    public int DepositOptionsDefaultIndex;
    public int DepositOptionsDisabledFromIndex;

    public PlayerUpdateResponse() {
        IsSucceeded = false;
    }
}
