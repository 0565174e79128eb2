/*
 * Holds one app event's id, name, channel and criteria; a new instance starts with event 90,
 * channel 0 and criteria -1.
 */
package eu.valvolix.web.dataobjects;

public class AppEventSettings
{
	public int	AppEventID;
	public String AppEventName;
	public int	SelectedChannel;
	public int	SelectedCriteria;

	public AppEventSettings()
	{
		this.AppEventID = 90;
 		this.SelectedChannel = 0;
		this.SelectedCriteria = -1;
	}
}
