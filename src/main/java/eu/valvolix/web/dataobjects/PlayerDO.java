/*
 * Player profile and account state: contact and personal details, locale codes, external and
 * session ids, flags for password change, marketing, payment import, partial and event dump,
 * self-exclusion dates and balance figures. Text fields start empty and flags start false.
 */
package eu.valvolix.web.dataobjects;

public class PlayerDO
{
	public String Email								=	"";
	public String FirstName							=	"";
	public String LastName							=	"";
	public String Address							=	"";
	public String City								=	"";
	public String ZipCode							=	"";
	public String CountryCode						=	"";
	public String CellPhone							=	"";
	public String Gender							=	"";
	public String DisplayBirthDate					=	"";			// For Display
	public String BirthDate							=	"";
	public String CurrencyCode						=	"";
	public String LanguageCode						=	"";
	public long PlayerExternalID					=	0;
	public long InternalSessionID					=	0;
	public boolean IsPasswordChangeRequired			=	false;
	public boolean AllowMarketingEmail				=	false;
	/**
	 * Self-exclusion dates are held as strings, empty until set.
	 */
	public String SelfExclusionStartDate       		=    "";
	public String SelfExclusionEndDate         		=    "";
    public boolean IsPlayerPaymentMethodImportEnabled        =    false;
    /**
     * Balance and TotalCashable have no initializer, so they start at 0.0.
     */
    public double Balance;
    public double TotalCashable;
    public boolean IsPartial						=	false;
    public boolean ClientEventDumpRequested			=	false;
    public String RegisteredThrough					=	"";

}
