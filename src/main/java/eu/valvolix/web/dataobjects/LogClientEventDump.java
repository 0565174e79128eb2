/*
 * Client event log dump with the session, log events text, platform and device.
 */
package eu.valvolix.web.dataobjects;

public class LogClientEventDump
{
	public SessionData sessionData;
	public String logEvents;
    public String platform;
    public String device;
}
