/*
 * Draw results request for one game draw id, with player data.
 */
package eu.valvolix.web.dataobjects;

public class DrawResultsRequestData
{
	public int gameDrawId;
	public PlayerData playerData;
}
