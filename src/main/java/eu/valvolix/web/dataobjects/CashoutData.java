/*
 * Cashout request: player payment method id, amount and session.
 */
package eu.valvolix.web.dataobjects;

public class CashoutData
{
	public int playerPaymentMethodId;
	public double cashoutAmount;
	public SessionData sessionData;
}
