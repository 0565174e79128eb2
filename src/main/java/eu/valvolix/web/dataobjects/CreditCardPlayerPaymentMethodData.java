/*
 * Credit card payment method fields plus the session; number, expiry and owner start empty.
 */
package eu.valvolix.web.dataobjects;

public class CreditCardPlayerPaymentMethodData
{
	public int paymentMethodId;
	public String accountNo	= "";
	public String expirationDate = "";
	public String accountOwnerName = "";
	public SessionData sessionData;
}
