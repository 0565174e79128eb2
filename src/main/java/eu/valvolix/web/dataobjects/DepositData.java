/*
 * Deposit request: method ids, amount, a cvv that starts empty, a returnUrl that starts null, and
 * the session.
 */
package eu.valvolix.web.dataobjects;

public class DepositData
{
	public int paymentMethodId;
	public int playerPaymentMethodId;
	public float depositAmount;
	public String cvv								= 	"";
	public String returnUrl							= 	null;	
	public SessionData sessionData;
}
