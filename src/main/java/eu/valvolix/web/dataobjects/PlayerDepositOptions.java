/*
 * Deposit options string with its default and disabled-from indexes.
 */
package eu.valvolix.web.dataobjects;

public class PlayerDepositOptions
{
	public String DepositOptions;
	
	public int DepositOptionsDefaultIndex;
	public int DepositOptionsDisabledFromIndex;
}
