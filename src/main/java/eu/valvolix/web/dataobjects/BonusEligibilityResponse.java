/*
 * Bonus eligibility result with availability status texts, campaign texts and a discount; BonusId
 * starts at -1, the discount at 0 and the strings at null.
 */
package eu.valvolix.web.dataobjects;

public class BonusEligibilityResponse {
	public String	BonusAvailabilityStatus				= null;
	public int		BonusId								= -1;
	public String	ClientCampaignName					= null;
	public String	ClientCampaignDescription			= null;
	public float	BonusDiscountAmount					= 0;
	public String	BonusAvailabilityStatusTitle		= null;
	public String	BonusAvailabilityStatusDescription	= null;	
}
