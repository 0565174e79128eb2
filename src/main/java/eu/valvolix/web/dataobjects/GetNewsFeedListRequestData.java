/*
 * Paged news feed request: page number and size, session and player data.
 */
package eu.valvolix.web.dataobjects;

public class GetNewsFeedListRequestData
{
	public int pageNumber;
	public int pageSize;
	public SessionData sessionData;
	public PlayerData playerData;
}
