/*
 * A plain data holder for one row of a ticket list. It stores the row type, four texts, two color
 * codes taken from the BACKGROUND_COLOR constants, and a player transaction id.
 */
package eu.valvolix.web.ticketshistory;

public class MyTicketListItem {

	public static final int TICKET_LIST_ITEM_MORE     = 1;
	public static final int TICKET_LIST_ITEM_REGULAR  = 2;

	public static final int BACKGROUND_COLOR_WHITE  = 0;
	public static final int BACKGROUND_COLOR_GREEN  = 1;
	public static final int BACKGROUND_COLOR_YELLOW = 2;
	public static final int BACKGROUND_COLOR_RED    = 3;
	public static final int BACKGROUND_COLOR_BLUE   = 4;

	public  int mTicketListItemType;          // MORE or regular
	public  String mMainText;                 
	public  String mAdditionalText;          
	public  String mUpperColoredText; 
	public  String mLowerColoredText; 
	public  int mUpperColor;
	public  int mLowerColor;
	public  int mPlayerTransactionID;

	public MyTicketListItem (){
		mTicketListItemType =0;
		mMainText = "";
		mAdditionalText ="";
		mUpperColoredText="";
		mLowerColoredText ="";
		mUpperColor = 0;
		mLowerColor = 0;
		// A value of -1 marks a row with no transaction, and type 0 matches neither list-item
		// constant.
		mPlayerTransactionID = -1;
	}
}
