/*
 * Plain data holder for one application store: its id, its name, and its rating, package and web
 * links.
 */
package eu.valvolix.web.dataobjects;

public class ApplicationStoreDO
{
	public int		ApplicationStoreID;
	public String	ApplicationStoreName;
	public String 	RateLink;
	public String	StorePackageLink;
	public String	StorePackageName;
	public String	StoreWebLink;
}
