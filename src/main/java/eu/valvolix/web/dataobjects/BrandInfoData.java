/*
 * Brand info request; the brand id defaults to 1, the store id to 6, and platform and device to
 * empty.
 */
package eu.valvolix.web.dataobjects;

public class BrandInfoData
{
	public byte		brandId						=	1;
	public String	platform					=	"";
	public String	device						=	"";
	public int		imageLibTypeId				=	0;
	public int		applicationStoreId			=	6;
	public PlayerData playerData;
	
	public BrandInfoData()
	{		
	}
}
