/*
 * Player statuses plus intermediate and full limit results, with a success flag and errors;
 * success starts false and the other fields stay null until assigned.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayersLimitsResponse {
    public boolean IsSucceeded;
    public PlayerStatusesResult PlayerStatuses;
    public IntermediatePlayerLimitResult IntermediatePlayerLimits;
    public FullyPlayerLimitResult FullyPlayerLimits;
    public List<ErrorMessage> Errors;

    public PlayersLimitsResponse() {
        IsSucceeded = false;
    }
}
