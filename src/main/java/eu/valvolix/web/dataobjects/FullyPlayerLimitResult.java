/*
 * Daily, weekly and monthly deposit limits with matching eligible amounts, a maximum eligible
 * deposit, and a monthly bet limit with its eligible bet.
 */
package eu.valvolix.web.dataobjects;

public class FullyPlayerLimitResult
{
	public float	DepositLimitDaily;
	public float	EligibleDepositDaily;
	public float	DepositLimitWeekly;
	public float	EligibleDepositWeekly;
	public float	DepositLimitMonthly;
	public float	EligibleDepositMonthly;
	public float	MaxEligibleDeposit;
	public float	BetLimitMonthly;
	public float	EligibleBetMonthly;
}
