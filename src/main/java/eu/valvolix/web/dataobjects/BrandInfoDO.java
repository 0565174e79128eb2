/*
 * Brand configuration result: a success flag, alert message texts, errors, store details, brand
 * tickets, client locales, games, payment methods and server info. The nested ticket and
 * ticket-game types are inner classes rather than static ones, so creating one directly needs an
 * enclosing instance.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class BrandInfoDO
{
	public boolean IsSucceeded 					= 	false;
	public String  __type						= 	"";
	public String					ClientAlertMessageState;
	public String 					ClientAlertMessageTitle;
	public String 					ClientAlertMessageLink;
	public List<ErrorMessage> 		Errors;
	public ApplicationStoreDO		ApplicationStoreDO;
	public List<BrandTicketDO>		BrandsTicketsDO;
	public ClientFormatIds			ClientLocales;
	public List<GameDO> 			GamesDO;
	public List<PaymentMethodDO> 	PaymentsMethodsDO;
	public ServerInfoDO				ServerInfo;
	
	public class BrandTicketDO
	{
		public String __type								= 	"";
		public int TicketTypeID 							=	1;
		public int Position 								= 	1;
		/**
		 * Comma-separated list of values, three by default.
		 */
		public String QuickBetOptions						=	"2,4,6";
		public String BannerSmallResourceUrl				=	"";
		public String BannerQuickPlayResourceUrl			= 	"";
		public String BannerLargeResourceUrl				= 	"";
		public double RemainingSecondsToClientCutoffTime 	= 	0;
		public List<TicketsGamesDO>	TicketsGamesDO;
		
		/**
		 * Names one game id for a brand ticket; the id defaults to 1.
		 */
		public class TicketsGamesDO
		{
			public String __type				=	"";
			public int GameID 					=	1;
		}		
	} 
}
