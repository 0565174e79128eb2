/*
 * Draw info: date, weekday, seconds left to cutoff, and jackpot and weekday display texts.
 */
package eu.valvolix.web.dataobjects;

public class GameDrawDO
{
	public String DrawDate							=	"";
	public int DrawWeekDay							= 	0;
	public long RemainingSecondsToCutOffTime 		= 	0;
	public String EstimatedJackpotTextPrefix		=	"";
	public String EstimatedJackpotText		=	"";
	public String DrawWeekDayDisplay	=	"";
}
