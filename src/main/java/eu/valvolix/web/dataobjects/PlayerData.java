/*
 * Client context placed in many requests: language, UTC offset, date format, and fixed client and
 * API version strings.
 */
package eu.valvolix.web.dataobjects;

public class PlayerData
{
	public String languageCode								= "";
	public int    utcOffset									= 0;
	public String dateFormat								= "";
	public String clientVersion      						= "A1.3.5.9";
	public String apiVersion								= "1";
    
}
