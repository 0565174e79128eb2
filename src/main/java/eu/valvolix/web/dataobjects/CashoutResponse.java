/*
 * Cashout result: cashable total, cashout amount, balance and transaction id.
 */
package eu.valvolix.web.dataobjects;

public class CashoutResponse
{
	public double TotalCashable;
	public double CashoutAmount;
	public double Balance;
	public int PlayerTransactionId;
}
