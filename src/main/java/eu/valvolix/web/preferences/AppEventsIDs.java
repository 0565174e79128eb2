/*
 * Defines the integer event ids and maps each game-related id to the icon drawable of its game.
 * getAppEventIconID switches on these constants and returns the icon resource id, or null when an
 * id has no game icon.
 */
package eu.valvolix.web.preferences;

import eu.valvolix.web.R;

public class AppEventsIDs {

	/**
	 * Matches no case in getAppEventIconID, so it gets no icon.
	 */
	public static final int APP_EVENT_ID_PROMOTIONS_AND_NEWSLETTER				= 10000;
	
	/**
	 * Of this block only the receipt ids 70, 71 and 72 map to an icon; the others, such as 10 or
	 * 180, make getAppEventIconID return null.
	 */
	public static final int APP_EVENT_ID_REGISTRATION_WITH_SCHUFA_POSITIVE		= 10;
	public static final int APP_EVENT_ID_REGISTRATION_WITH_SCHUFA_NEGATIVE		= 20;
	public static final int APP_EVENT_ID_POST_IDENT_SUCCESS_MAIL				= 30;
	public static final int APP_EVENT_ID_POST_IDENT_REMINDER_MAIL				= 40;
	public static final int APP_EVENT_ID_USER_FULLY_VERIFIED					= 60;
	public static final int APP_EVENT_ID_LOTTO49_RECEIPT						= 70;
	public static final int APP_EVENT_ID_EUROJACKPOT_RECEIPT					= 71;
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_RECEIPT					= 72;
	public static final int APP_EVENT_ID_PASSWORD_RESET							= 80;
	public static final int APP_EVENT_ID_CHANGES_PROFILE						= 120;
	public static final int APP_EVENT_ID_CREDIT_CARD_IS_ABOUT_TO_EXPIRE  		= 180;

	/**
	 * Within the small-prize, big-prize, jackpot, multi-ticket, remainder and cancellation
	 * families the last digit picks the game: 0 for LOTTO49, 1 for EUROJACKPOT, 2 for
	 * GLUCKSSPIRALE, as in 100, 101 and 102.
	 */
	public static final int APP_EVENT_ID_LOTTO49_SMALL_PRIZE_NOTIFICATIONS		= 100; 
	public static final int APP_EVENT_ID_EUROJACKPOT_SMALL_PRIZE_NOTIFICATIONS	= 101; 
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_SMALL_PRIZE_NOTIFICATIONS= 102; 
	
	public static final int APP_EVENT_ID_LOTTO49_BIG_PRIZE_NOTIFICATIONS			= 110; 
	public static final int APP_EVENT_ID_EUROJACKPOT_BIG_PRIZE_NOTIFICATIONS		= 111; 
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_BIG_PRIZE_NOTIFICATIONS	= 112; 
	
	/**
	 * Jackpot ids exist for two games only; no 132 is defined.
	 */
	public static final int APP_EVENT_ID_LOTTO49_JACKPOT							= 130; 
	public static final int APP_EVENT_ID_EUROJACKPOT_JACKPOT						= 131;
	
	/**
	 * Draw-result ids interleave instead: id minus 140, taken modulo 3, gives the game, so 140,
	 * 143 and 146 map to the Lotto icon, 141, 144 and 147 to the EuroJackpot icon, and 142, 145
	 * and 148 to the Gluecksspirale icon.
	 */
	public static final int APP_EVENT_ID_LO_DRAW_RESULTS_FOR_SUBSCRIBERS			= 140; 
	public static final int APP_EVENT_ID_LO_DRAW_RESULTS_WITHOUT_WINNINGS			= 143; 
	public static final int APP_EVENT_ID_LO_DRAW_RESULTS_WITH_WINNINGS				= 146; 
	
	public static final int APP_EVENT_ID_EJ_DRAW_RESULTS_FOR_SUBSCRIBERS			= 141;
	public static final int APP_EVENT_ID_EJ_DRAW_RESULTS_WITHOUT_WINNINGS			= 144; 
	public static final int APP_EVENT_ID_EJ_DRAW_RESULTS_WITH_WINNINGS				= 147; 
	
	public static final int APP_EVENT_ID_GSP_DRAW_RESULTS_FOR_SUBSCRIBERS			= 142;
	public static final int APP_EVENT_ID_GSP_DRAW_RESULTS_WITHOUT_WINNINGS			= 145;
	public static final int APP_EVENT_ID_GSP_DRAW_RESULTS_WITH_WINNINGS				= 148;
	
	public static final int APP_EVENT_ID_LOTTO49_MULTI_TICKET_ABOUT_TO_EXPIRE		= 160;
	public static final int APP_EVENT_ID_EUROJACKPOT_MULTI_TICKET_ABOUT_TO_EXPIRE	= 161;
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_MULTI_TICKET_ABOUT_TO_EXPIRE	= 162;
	
	public static final int APP_EVENT_ID_LOTTO49_MULTI_TICKET_EXPIRED				= 170;
	public static final int APP_EVENT_ID_EUROJACKPOT_MULTI_TICKET_EXPIRED			= 171;
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_MULTI_TICKET_EXPIRED		= 172;
	
	public static final int APP_EVENT_ID_LOTTO49_DRAW_REMAINDER					= 190;
	public static final int APP_EVENT_ID_EUROJACKPOT_DRAW_REMAINDER				= 191;
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_DRAW_REMAINDER				= 192;
	
	/**
	 * No case in getAppEventIconID covers these ids, so they get no icon.
	 */
	public static final int APP_EVENT_ID_LUCKY_CENT_AFTER_ZERO_DAYS				= 50;
	public static final int APP_EVENT_ID_LUCKY_CENT_AFTER_THREE_DAYS			= 51;
	public static final int APP_EVENT_ID_LUCKY_CENT_AFTER_FIVE_DAYS				= 52;
	
	public static final int APP_EVENT_ID_LOTTO49_UNPROCURED_TICKET_CANCELLATION		= 200;
	public static final int APP_EVENT_ID_EUROJACKPOT_UNPROCURED_TICKET_CANCELLATION	= 201;
	public static final int APP_EVENT_ID_GLUCKSSPIRALE_UNPROCURED_TICKET_CANCELLATION = 202;
	
	
	/**
	 * Returns a boxed Integer so that unmatched ids can yield null; a caller that assigns the
	 * result to an int without checking throws NullPointerException on unboxing.
	 */
	static public Integer getAppEventIconID(int eventid) {
		
		Integer resId = null;
		
		// Case labels must be distinct constants, so giving two of the ids used below the same
		// value would stop this switch from compiling.
		switch (eventid) {
		
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_RECEIPT:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_SMALL_PRIZE_NOTIFICATIONS:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_BIG_PRIZE_NOTIFICATIONS:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_JACKPOT:
			case AppEventsIDs.APP_EVENT_ID_LO_DRAW_RESULTS_FOR_SUBSCRIBERS:
			case AppEventsIDs.APP_EVENT_ID_LO_DRAW_RESULTS_WITHOUT_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_LO_DRAW_RESULTS_WITH_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_UNPROCURED_TICKET_CANCELLATION:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_MULTI_TICKET_ABOUT_TO_EXPIRE:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_MULTI_TICKET_EXPIRED:
			case AppEventsIDs.APP_EVENT_ID_LOTTO49_DRAW_REMAINDER: {
							
				// Example: 146 (LO_DRAW_RESULTS_WITH_WINNINGS) falls through the labels above to
				// this branch and yields the Lotto icon.
				resId = new Integer(R.drawable.icon_lotto);
			} break;
							
		
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_RECEIPT:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_SMALL_PRIZE_NOTIFICATIONS:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_BIG_PRIZE_NOTIFICATIONS:		
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_JACKPOT:
			case AppEventsIDs.APP_EVENT_ID_EJ_DRAW_RESULTS_FOR_SUBSCRIBERS:
			case AppEventsIDs.APP_EVENT_ID_EJ_DRAW_RESULTS_WITHOUT_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_EJ_DRAW_RESULTS_WITH_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_UNPROCURED_TICKET_CANCELLATION:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_MULTI_TICKET_ABOUT_TO_EXPIRE:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_MULTI_TICKET_EXPIRED:
			case AppEventsIDs.APP_EVENT_ID_EUROJACKPOT_DRAW_REMAINDER: {
							
					resId = new Integer(R.drawable.icon_eurojackpot);
			} break;
			// This group has ten labels against eleven in each group above, because GLUCKSSPIRALE
			// has no jackpot id.
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_SMALL_PRIZE_NOTIFICATIONS:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_BIG_PRIZE_NOTIFICATIONS:	
			case AppEventsIDs.APP_EVENT_ID_GSP_DRAW_RESULTS_FOR_SUBSCRIBERS:
			case AppEventsIDs.APP_EVENT_ID_GSP_DRAW_RESULTS_WITHOUT_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_GSP_DRAW_RESULTS_WITH_WINNINGS:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_RECEIPT:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_UNPROCURED_TICKET_CANCELLATION:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_MULTI_TICKET_ABOUT_TO_EXPIRE:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_MULTI_TICKET_EXPIRED:
			case AppEventsIDs.APP_EVENT_ID_GLUCKSSPIRALE_DRAW_REMAINDER: {
							
					resId = new Integer(R.drawable.icon_gluecksspirale);
			} break;		
		}		
		
		// Stays null when no case matched, for example for 50, 180 or 10000.
		return resId;
	}
}
