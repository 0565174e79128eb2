/*
 * Deposit result: success and FTD flags that start false, balance, transaction id, processor url,
 * deposit options with their indexes, and errors.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class DepositResponse
{
	public boolean IsSucceeded						= false;
	public float Balance;
	public boolean IsFTD							= false;
	public int PlayerTransactionId;
	public String PaymentProcessorUrl				= "";
	public String DepositOptions					= "";
	public int DepositOptionsDefaultIndex;
	public int DepositOptionsDisabledFromIndex;
	public List<ErrorMessage> Errors;
}
