package eu.valvolix.web.dataobjects;

/**
 * Wrapper that carries only the player's status strings.
 */
public class VerificationStatusResponse {
    public PlayerStatusesResult PlayerStatuses;
}
