/*
 * One draw date with its ticket draw details and a list of win summary strings.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class DrawDaysDetail
{
	public String DrawDate							=	"";
	public List<TicketDrawsDetail>	TicketDrawsDetails;
	public List<String>	TicketWinsSummary;
}
