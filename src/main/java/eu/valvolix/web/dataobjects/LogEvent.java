/*
 * One logged event: action URL, time, client version, IP address, type and data, all as strings.
 */
package eu.valvolix.web.dataobjects;

public class LogEvent
{
	public String ActionUrl;
	public String EventDateTime;
	public String ClientVersion;
	public String ClientIPAddress;
	public String EventType;
	public String EventData;
}
