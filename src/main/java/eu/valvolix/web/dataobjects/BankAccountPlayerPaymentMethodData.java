/*
 * Bank-account payment method fields plus the session; account number and owner start empty, and
 * bic starts null.
 */
package eu.valvolix.web.dataobjects;

public class BankAccountPlayerPaymentMethodData
{
	public int paymentMethodId;
	public String accountNo = "";
	public String accountOwnerName = "";
	public String bic = null;
	public SessionData sessionData;
}
