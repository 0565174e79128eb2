/*
 * Participation for a recurring week: draw days, first draw id, first and last dates, and fee.
 */
package eu.valvolix.web.dataobjects;

public class GameDrawParticipationDO
{
	public int RecurringWeek						=	0;
	public String DrawDays			=	"";
	public int FirstGameDrawID						=	0;
	public String FirstDrawDate						=	"";
	public String LastDrawDate						=	"";
	public float Fee								=	0;
}
