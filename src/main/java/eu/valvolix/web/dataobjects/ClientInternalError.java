/*
 * Client error report fields; every string starts empty except clientPlatform, which is set to
 * Android, and errorId starts at 0.
 */
package eu.valvolix.web.dataobjects;

public class ClientInternalError
{
	public String clientUUID = "";
	public String deviceMetadata = "";
	public String clientDateAndTime = "";
	public int errorId = 0;
	public String errorDescription = "";
	public String clientVersion = "";
	public String exceptionMessage = "";
	public String commentOnError = "";
	public String printStackTrace = "";
	public String clientPlatform = "Android";
}
