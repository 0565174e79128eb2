/*
 * Game definition: lists of fees, draw participations, draws and line combinations, plus id, name,
 * price, currency, draw days and rule limits, each with a default. BrandGameFeeDO is an inner
 * class, so creating one directly needs a GameDO instance.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class GameDO
{
	public List<BrandGameFeeDO> BrandsGamesFeesDO;
	public List<GameDrawParticipationDO> GameDrawParticipation;
	public List<GameDrawDO> GamesDrawsDO;
	public List<LineCombinationsDO> LinesCombinationsDO;
	public int GameID								=	1;

	public String GameName							=	"";
	public float Price								=	1;
	public boolean IsSelectedByDefault				=	true;
	public int MaxElementsPerGame					=	12;
	public String CurrencyCode						=	"";
	/**
	 * Comma-separated list of draw days.
	 */
	public String DrawDays							=	"4,7";
	
	public int GameRulesMaxExtraNumber 				= 	10;
	public int GameRulesEligibleWeekCount 			= 	4;
	
	
	public class BrandGameFeeDO
	{
		public int RecurringWeeks					=	1;
		public double OneWeeklyDrawFee				=	0.2;
		public double TwoWeeklyDrawFee 				=	0.4;		
	}
}
