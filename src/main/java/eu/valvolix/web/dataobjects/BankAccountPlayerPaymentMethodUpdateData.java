/*
 * Bank-account payment method fields plus the id of the player payment method to update.
 */
package eu.valvolix.web.dataobjects;

public class BankAccountPlayerPaymentMethodUpdateData extends
		BankAccountPlayerPaymentMethodData
{
	public int playerPaymentMethodId;
}
