/*
 * Three status strings: permission level, PIN code status and verification status.
 */
package eu.valvolix.web.dataobjects;

public class PlayerStatusesResult {
    public String PlayerPermissionLevel;
    public String PinCodeStatus;
    public String PlayerVerificationStatus;
}
