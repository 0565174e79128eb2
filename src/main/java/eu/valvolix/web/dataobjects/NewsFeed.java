/*
 * One news feed message: id, body, app event id and data, and social share texts and URLs.
 */
package eu.valvolix.web.dataobjects;

public class NewsFeed
{
	public int MessageId;
	public String Body;
	public String AppEventData;
	public int AppEventId;
	public String SocialShareTitle;
	public String SocialShareBody;
	public String SocialShareLinkUrl;
	public String SocialShareImageUrl;
}
