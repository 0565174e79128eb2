/*
 * News feed list result with a success flag and errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class NewsFeedListData
{
	public boolean IsSucceeded = false;
	public List<NewsFeed> NewsFeeds;
	public List<ErrorMessage> Errors;
}
