/*
 * Bonus eligibility request with session, voucher code and shopping cart, each null until set.
 */
package eu.valvolix.web.dataobjects;

public class BonusEligibilityRequestData
{
	public SessionData 			sessionData						= null;
	public String 				voucherCode						= null;
	public ShoppingCartData		shoppingCart					= null;
}
