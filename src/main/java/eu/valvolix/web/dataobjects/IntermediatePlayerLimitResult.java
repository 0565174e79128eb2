/*
 * Amount and days limits, with a maximum eligible amount and maximum days.
 */
package eu.valvolix.web.dataobjects;

public class IntermediatePlayerLimitResult
{
	public float	AmountLimit;
	public int		DaysLimit;
	public float	MaxEligibleAmountLimit;
	public int		MaxDaysLimit;
}
