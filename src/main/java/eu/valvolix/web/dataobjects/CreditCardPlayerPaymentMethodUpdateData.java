/*
 * Credit card fields plus the id of the player payment method to update.
 */
package eu.valvolix.web.dataobjects;

public class CreditCardPlayerPaymentMethodUpdateData extends
		CreditCardPlayerPaymentMethodData
{
	public int playerPaymentMethodId;
}
