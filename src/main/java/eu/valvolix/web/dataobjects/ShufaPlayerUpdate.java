/*
 * Result of a player update, carrying the player, errors and a success flag that starts false.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class ShufaPlayerUpdate {
    public PlayerDO Player;
    public boolean IsSucceeded;
    public List<ErrorMessage> Errors;

    public ShufaPlayerUpdate() {
        IsSucceeded = false;
    }
}
