/*
 * Builds a Lotto 6 of 49 ticket from the player's choices and writes it into the shopping cart.
 * The choices are draw days, term weeks, the add-on games, subscription and ticket number. All
 * choices live in one shared LottoSettingsState, which onResume restores (from permanent storage,
 * from the cart entry being edited, or from brand defaults) and onPause saves back. Every checkbox
 * and spinner listener recalculates through systemCalculatePrice when system lines exist,
 * otherwise through lotto49CalculatePrice. Both recalculation paths end in
 * calculateAdditionalGamesPrice and calculateDrawDates. The checkout button validates the choices,
 * stores the cart ticket, routes by login state and then clears the working ticket.
 */
package eu.valvolix.web.gameoptions;

import android.app.ActionBar;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.commonutils.Base64;
import eu.valvolix.web.dataobjects.BetData;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;
import eu.valvolix.web.dataobjects.GameDrawParticipationDO;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.ShoppingCartTicketData;
import eu.valvolix.web.lottolines.Lotto49MapArrayHolder;
import eu.valvolix.web.lottotools.SystemLineNumbers;

import java.util.ArrayList;

/**
 * Views are found and listeners attached in onResume, not onCreate, so every field holding a view
 * is null until the first onResume has run.
 */
public class GameOptionsLottoActivity extends BaseActivity {

	public static final String KEY_PRICE_FOR_CHECKOUT = "key.lotto.settings.price";
		
	private TextView mPriceValueTextView;
	private TextView mFirstDrawDateTextView;
	private TextView mLastDrawDateTextView;
	private TextView mLastDrawABOTextView;
	private TextView mInfoTextView;

	private TextView mLastDrawTextView;
	private Spinner mTermsWeekSpinner;
	private EditText mTicketNumberEditText;
	private Button mProceedToPaymentCheckoutButton;

	private CheckBox mGameSeventySevenCheckBox;
	private CheckBox mAboGoodCheckBox;
	private CheckBox mSuperSixCheckBox;
	private CheckBox mHappySpiralCheckBox;
	private CheckBox mSaturdayCheckBox;
	private CheckBox mWednesdayCheckBox;

	/**
	 * Number of system lines read from session storage in onResume; any value above zero switches
	 * every recalculation to systemCalculatePrice.
	 */
	private int mSystemNumberOfLines = 0;
	/**
	 * Count of filled normal lines, recounted by each lotto49CalculatePrice call; the system path
	 * never updates it.
	 */
	private int mNumberOfFilledLines = 0;
	/**
	 * Shared settings object that every listener writes and every calculation reads; cleanUpTicket
	 * sets it to null after checkout.
	 */
	private LottoSettingsState mLottoSettingsState;
	/**
	 * Set to true only at the end of a successful createAndStoreBetData; the checkout click
	 * returns early while it is false.
	 */
	private boolean mBetDataStored = false;

	/**
	 * These codes are both stored in mLottoSettingsState.mDrawDays and matched against
	 * GameDrawParticipationDO.DrawDays; "4,7" is the combined Wednesday plus Saturday entry.
	 */
	public static final String DRAW_DAYS_MI = "4";
	public static final String DRAW_DAYS_SA = "7";
	public static final String DRAW_DAYS_SA_PLUS_MI = "4,7";
	public static final int ABO = 4;

	/**
	 * Static, so it survives across instances of this activity. A negative value means the ticket
	 * is appended to the cart. A value of zero or more is the cart index of the ticket being
	 * edited and replaced.
	 */
	public static int mLottoShoppingCartPosition = -1;
	/**
	 * validateTicketNumber accepts a ticket number of exactly this length, no shorter and no
	 * longer.
	 */
	public static final int TICKET_NUMBER_MAX = 7;

    /**
     * Without a service the screen cannot work, so it sends the user to the splash screen and
     * finishes; the layout and the Adjust event happen only when a service exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(getService() == null){
     	 startSplashActivity();
     	 finish();
      }else{
          setContentView(R.layout.game_options_lotto_activity_layout);        	  
          actionBarSetup();
 		  Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
      }
    }

    /**
     * Picks the draw participation entry for the current choice and shows its dates. An entry
     * matches when its RecurringWeek equals the spinner position plus one and its DrawDays equals
     * the checked days. Example: spinner position 1 with only Saturday checked matches
     * RecurringWeek 2 with DrawDays "7". The first match wins and the loop stops. With no match
     * the date views keep their previous text. Any exception, including a date parse failure
     * inside populateDrawDatesTextViews, is caught and only logged.
     */
    private void calculateDrawDates(BrandInfoDO info){
	  try{    	
		GameDO game = findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
		if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates ---> begin: " + game);
		if(game != null && game.GameDrawParticipation != null){
			 if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates ---> game.GameDrawParticipation.size() ---> " + game.GameDrawParticipation.size());
	         for(int i = 0; i < game.GameDrawParticipation.size(); i++){
	            if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates --->: ALL game.GameDrawParticipation.get(i).DrawDay: " + game.GameDrawParticipation.get(i).DrawDays);
	            if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates ---> game.GameDrawParticipation.get(i).RecurringWeek: " + game.GameDrawParticipation.get(i).RecurringWeek);
	            // mTermsWeekChoice is the zero-based spinner position, while RecurringWeek counts
	            // from one.
	            if((mLottoSettingsState.mTermsWeekChoice+1) == game.GameDrawParticipation.get(i).RecurringWeek){
	            	if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates ---> mLottoSettingsState.mTermsWeekChoice: " + (mLottoSettingsState.mTermsWeekChoice+1));
		            // With both days checked, only the combined "4,7" entry counts; the single-day
		            // entries for the same week are skipped.
		            if(mLottoSettingsState.mSaturdayChecked && mLottoSettingsState.mWednesdayChecked){
		                if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates --->: game.GameDrawParticipation.get(i).DrawDay: " + game.GameDrawParticipation.get(i).DrawDays);
		            	if(game.GameDrawParticipation.get(i).DrawDays.equalsIgnoreCase(DRAW_DAYS_SA_PLUS_MI) ){
		            		populateDrawDatesTextViews(game.GameDrawParticipation.get(i));
		            		break;
		            	}
		            }else if(mLottoSettingsState.mSaturdayChecked){
		            	if(game.GameDrawParticipation.get(i).DrawDays.equalsIgnoreCase(DRAW_DAYS_SA)){
		            		populateDrawDatesTextViews(game.GameDrawParticipation.get(i));
		            		break;
		            	}

		            }else if(mLottoSettingsState.mWednesdayChecked){
		            	if(game.GameDrawParticipation.get(i).DrawDays.equalsIgnoreCase(DRAW_DAYS_MI)){
		            		populateDrawDatesTextViews(game.GameDrawParticipation.get(i));	
		            		break;
		            	}
		            }
	            }
	  		}
		}
	  }catch(Exception ex){
		  ex.printStackTrace();
		 if(Settings.useLogger)Log.w("Lotto:", "calculateDrawDates(BrandInfoDO info) ---> Exception: " + ex.getMessage());
	  }
	}

    /**
     * The subscription wording appears only when its box is both checked and enabled; otherwise
     * the normal Lotto label is used.
     */
    private void populateInfoTextView() {
  	  String infoStr = "";
  	  if(mAboGoodCheckBox.isChecked() && mAboGoodCheckBox.isEnabled()){
  		  infoStr += getString(R.string.lotto) + " " + getString(R.string.abo_good) + ",";
  	  }else{
  		  infoStr += getString(R.string.lotto_normal);
  	  }
  	  Point p = BaseActivity.getBaseActivity().getScreenSize();
  	  // Screens narrower than 500 px get a line break between the two parts, the same width limit
  	  // at which setUpTextViews hides the "to draw" label.
  	  if(p.x < 500){
  		  infoStr += System.getProperty("line.separator");
  	  }else{
  		  infoStr += " ";
  	  }
  	  // Only counts above one use the plural string, so zero filled lines reads as "0" with the
  	  // singular text.
  	  if(mNumberOfFilledLines > 1){
  		  infoStr += mNumberOfFilledLines + " " + getString(R.string.lines_filled);
  	  }else{
  		  infoStr += mNumberOfFilledLines + " " + getString(R.string.line_filled);  		  
  	  }
  	  mInfoTextView.setText(infoStr);
    }    
    
    /**
     * Builds the one-line summary of draw days, weeks, add-on games and ticket number that the
     * checkout click stores for a popup. It is called only on the normal-line checkout path, not
     * for system tickets.
     */
    private void createInfoStringForSummaryPopup() {
  	  String infoStr = "";
  	  if(!mLottoSettingsState.mSaturdayChecked && mLottoSettingsState.mWednesdayChecked){
  		  infoStr += "Mi. ";
  	  }else if(mLottoSettingsState.mSaturdayChecked && !mLottoSettingsState.mWednesdayChecked){
  		  infoStr += "Sa. ";   		  
  	  }else if(mLottoSettingsState.mSaturdayChecked && mLottoSettingsState.mWednesdayChecked){
  		  infoStr += "Mi.+Sa. ";  	   		  
  	  }
  	  // Weeks are one-based here; a choice outside 1 to 4 adds no week text at all.
  	  switch((mLottoSettingsState.mTermsWeekChoice+1)){
  	    case 1:
  	    	infoStr += getString(R.string.week_1);
    		break;
  	    case 2:
  	    	infoStr += getString(R.string.week_2);
    		break;
  	    case 3:
  	    	infoStr += getString(R.string.week_3);
    		break;  	 
  	    case 4:
  	    	infoStr += getString(R.string.week_4);
    		break;
  	  }
  	  if(mGameSeventySevenCheckBox.isChecked()){
  		  infoStr += ", " + getString(R.string.draw_game_77_title) + ":" + getString(R.string.my_ticket_yes);
  	  }else{
  		  infoStr += ", " + getString(R.string.draw_game_77_title) + ":" + getString(R.string.my_ticket_no);
  	  }
  	  if(mSuperSixCheckBox.isChecked()){
  		  infoStr += ", " + getString(R.string.draw_super_6_title) + ":" + getString(R.string.my_ticket_yes);
  	  }else{
  		  infoStr += ", " + getString(R.string.draw_super_6_title) + ":" + getString(R.string.my_ticket_no);
  	  }
  	  // Glücksspirale counts as "yes" only when its box is enabled too, since updateDrawDays
  	  // disables it for Wednesday-only tickets.
  	  if(mHappySpiralCheckBox.isChecked() && mHappySpiralCheckBox.isEnabled()){
  		  infoStr += ", " + getString(R.string.glucksspirale_screen_title) + ":" + getString(R.string.my_ticket_yes);
  	  }else{
  		  infoStr += ", " + getString(R.string.glucksspirale_screen_title) + ":" + getString(R.string.my_ticket_no);
  	  }
  	  infoStr += " " +  getString(R.string.ticket_number) +":"+mTicketNumberEditText.getText().toString();
  	  // Stored in session storage under a fixed key, where a later screen is expected to read it
  	  // back.
  	  getService().putToStorage("key.ticket.normal.popup.info.string", infoStr);
    }

	/**
	 * Shows the first draw date and, for a one-off ticket, the last draw date. For a subscription,
	 * the last-date views are hidden and an interval text replaces them.
	 */
	private void populateDrawDatesTextViews(GameDrawParticipationDO gameDrawParticipation){
		// The dates arrive as strings of epoch milliseconds; a null or non-numeric value throws
		// here and is caught in calculateDrawDates.
		long millis = Long.parseLong(gameDrawParticipation.FirstDrawDate);
		String dateStr = getDateFromMillis(millis, "dd/MM/yyy");
		if(Settings.useLogger)Log.w("Lotto:", "populateDrawDatesTextViews ---> " + millis);		
		mFirstDrawDateTextView.setText(formatDate(dateStr, 1));
		millis = Long.parseLong(gameDrawParticipation.LastDrawDate);
		dateStr = getDateFromMillis(millis, "dd/MM/yyy");
		// The subscription checkbox, not the state object, decides which layout is shown.
		if(!mAboGoodCheckBox.isChecked()){
			mLastDrawTextView.setVisibility(TextView.VISIBLE);			
			mLastDrawDateTextView.setVisibility(TextView.VISIBLE);						
			mLastDrawABOTextView.setText("");
			mLastDrawDateTextView.setText(formatDate(dateStr, 1));
		}else{
			mLastDrawTextView.setVisibility(TextView.INVISIBLE);			
			mLastDrawDateTextView.setVisibility(TextView.INVISIBLE);			
			String week = getString(R.string.week);
			// The plural word is used from the second spinner entry on. Example: choice 2 gives
			// the interval text, then 3, then the plural "weeks" string.
			if(mLottoSettingsState.mTermsWeekChoice > 0){
				week = getString(R.string.weeks);
			}
			String str = getString(R.string.abb_interval)+" " + (mLottoSettingsState.mTermsWeekChoice+1)+" "+week;;
			mLastDrawABOTextView.setText(str);
		}
	}

	/**
	 * Derives mDrawDays from the two day flags. It runs at the start of both price paths, so the
	 * draw-days code is current before fees are looked up. If neither flag is set, mDrawDays keeps
	 * its old value. If the Glücksspirale box was checked, the setChecked(false) call fires its
	 * listener, which runs a nested price recalculation before this one continues.
	 */
	private void updateDrawDays() {
        if(this.mLottoSettingsState.mSaturdayChecked && this.mLottoSettingsState.mWednesdayChecked){
      	  mLottoSettingsState.mDrawDays = DRAW_DAYS_SA_PLUS_MI;
      	  enableHappySpiralCheckBox();
        }else if(this.mLottoSettingsState.mSaturdayChecked){
      	  mLottoSettingsState.mDrawDays = DRAW_DAYS_SA;
      	  enableHappySpiralCheckBox();
        }else if(this.mLottoSettingsState.mWednesdayChecked){  		  
      	  // Glücksspirale is offered only when Saturday is among the draw days. On Wednesday alone
      	  // it is cleared in the state and the box is unchecked and disabled.
      	  mLottoSettingsState.mDrawDays = DRAW_DAYS_MI;  
      	  mLottoSettingsState.mHappySpiral = false;
      	  mHappySpiralCheckBox.setChecked(false);
      	  disableHappySpiralCheckBox(); 
        }
	}
    
    /**
     * Prices normal lines as the number of filled 6 of 49 lines times the Lotto game price.
     * Example: 3 filled lines at 1.00 give 3.00 before add-ons, draw days, weeks and fees. Nothing
     * is updated when the brand info or the Lotto game is missing. When the maps are absent, the
     * count stays zero and only add-ons are priced.
     */
    private void lotto49CalculatePrice(){
    	if(Settings.useLogger)Log.w("Lotto:", "lotto49CalculatePrice()----->");
    	
    	// Must come first, because calculateAdditionalGamesPrice reads mDrawDays for the fee
    	// lookup.
    	updateDrawDays();
    
    	BrandInfoDO info = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
        Lotto49MapArrayHolder maps = (Lotto49MapArrayHolder) BaseActivity
				                           .getBaseActivity()
				                           .getService()
				                           .getPermanentStorage()
	                                       .getFromPermanentStorage("key.lotto.49.maps.array");
    	if(Settings.useLogger)Log.w("Lotto:", "maps: " + maps);

    	float price = 0F;
        // The filled-line count is reset only inside this branch, so without brand info the
        // previous count stays in place.
        if(info != null){
            mNumberOfFilledLines = 0;
            GameDO gameDO = findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
            if(gameDO != null){
                if (maps != null) {
                    if (maps.mLottoLine49MapArray != null) {
                        for(int i = 0; i < maps.mLottoLine49MapArray.length; i++){
                           if(maps.mLottoLine49MapArray[i].isFilled){
                        	  mNumberOfFilledLines++;
                           }
                        }	
                    }
                }
            	// Zero filled lines is allowed; the add-on games alone can still give a price
            	// above zero.
            	if(mNumberOfFilledLines > 0){
            	 price += (mNumberOfFilledLines*gameDO.Price);
            	 if(Settings.useLogger)Log.w("Lotto:", "info.GamesDO.get(0).Price: " + gameDO.Price);
                }else{
                 if(Settings.useLogger)Log.w("Lotto:", "numberOfFilledLines = 0");
                }
	            // Both price paths share these calls, but only this normal-line path refreshes the
	            // info text.
	            calculateAdditionalGamesPrice(price,info);
	            calculateDrawDates(info);
	            populateInfoTextView();	    
           }
        }
    }
    
    /**
     * Same pipeline as lotto49CalculatePrice, but the base is the given system line count times
     * the Lotto price instead of the filled map lines, and the info text is not refreshed.
     */
    private void systemCalculatePrice( int numberOfSystemLines){
    	updateDrawDays();
    	BrandInfoDO info = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
        float price = 0F;
        GameDO gameDO =  findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
        if(gameDO != null){
        	if(info != null){
               // Example: a system with 8 lines at 1.00 gives a base of 8.00.
               price += (numberOfSystemLines*gameDO.Price);
               if(Settings.useLogger)Log.w("Lotto:", "info.GamesDO.get(0).Price: " + gameDO.Price);
               calculateAdditionalGamesPrice(price, info);
               calculateDrawDates(info);
        	}
        }
    }

	/**
	 * Turns the base line price into the ticket total. Each selected add-on is added once, the sum
	 * is doubled for two draw days, and the total is multiplied by the week count. Then the Lotto
	 * fee and, if selected, the Glücksspirale fee are added. The result goes to the price label,
	 * to mLottoSettingsState.mPrice and to the checkout button's enabled state. An exception
	 * during lookups or fees skips everything from that point on, so the label, stored price and
	 * button keep their earlier values.
	 */
	private void calculateAdditionalGamesPrice(float price, BrandInfoDO info) {
		if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity calculateAdditionalGamesPrice ---> CALLED");

	    final GameDO lottoGameDO;
	    final GameDO happySpiralGame;
	    GameDO game;

        try{
		  // Each add-on adds its price once per draw here; the two-day doubling comes later.
		  if(mLottoSettingsState.mGameSeventySeven){
			  game = findGameByID(info, Settings.GAME_ID_SPIEL_77);
	  		  price += game.Price;
	  	  }
		  if(mLottoSettingsState.mSuperSix){
			  game = findGameByID(info, Settings.GAME_ID_SUPER_6);
	  		  price += game.Price;
	  	  }
		  if(mLottoSettingsState.mHappySpiral){
			  game = findGameByID(info, Settings.GAME_ID_GLUCKSSPIRALE);
	  		  price += game.Price;
	  	  }
		  // Example: base 3.00 plus Glücksspirale 5.00, both days: (3.00 + 5.00) * 2 = 16.00,
		  // minus 5.00 gives 11.00.
		  if(mLottoSettingsState.mSaturdayChecked && mLottoSettingsState.mWednesdayChecked){
		  	  price = (price*2);
		  	  if(mLottoSettingsState.mHappySpiral){
		  		game = findGameByID(info, Settings.GAME_ID_GLUCKSSPIRALE);
		  		price -= game.Price;
		            /*Gluecksspirale is counted only once, even with both draw days*/
		  	  }
		  }
		  // Multiplies the per-draw-period price by the week count that TicketTools derives from
		  // the state. Example: 11.00 over 2 weeks gives 22.00 before fees.
		  price = (price*(float)TicketTools.getTermsWeeksChose(mLottoSettingsState));
		  lottoGameDO = findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
		  // Fees are added after the week multiplication, so they are not scaled by it here; the
		  // Lotto fee lookup gets the weeks and the draw-days code.
		  price += TicketTools.getFee(lottoGameDO, TicketTools.getTermsWeeksChose(mLottoSettingsState), mLottoSettingsState.mDrawDays);
          if(Settings.useLogger)Log.w("Lotto:", "LOTTO 6 OF 49 FEE: "+ TicketTools.getFee(lottoGameDO, TicketTools.getTermsWeeksChose(mLottoSettingsState), mLottoSettingsState.mDrawDays));
		  if(mLottoSettingsState.mHappySpiral){
			  happySpiralGame = findGameByID(info, Settings.GAME_ID_GLUCKSSPIRALE);
			  // Glücksspirale's fee is looked up with "any" as draw days, matching its single
			  // charge regardless of Wednesday or Saturday.
			  price += TicketTools.getFee(happySpiralGame, TicketTools.getTermsWeeksChose(mLottoSettingsState), "any");
	          if(Settings.useLogger)Log.w("Lotto:", "GLUCKSSPIRALE FEE: "+ TicketTools.getFee(happySpiralGame, TicketTools.getTermsWeeksChose(mLottoSettingsState), "any"));
		  }
		  mPriceValueTextView.setText(getString(R.string.filled_lines_price_price) + " "  + formatCurrency(price, getCurrencyFormatId()));
		  if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity calculateAdditionalGamesPrice ---> price updated");
		  // This formatted price becomes the debit amount of the cart tickets built at checkout.
		  mLottoSettingsState.mPrice = BaseActivity.formatPrice( price);
		  // A total of zero or less disables checkout.
		  if(price>0){
			  enableProceedToPaymentCheckoutButton();
		  }else{
			  disableProceedToPaymentCheckoutButton();
		  }
		} catch(Exception e){
			if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> Not all GameDO objects are arrived! GameDO ERROR");
		}
	}

	/**
	 * Builds a single BetData with session ids, a fixed brand id, the stored price and the
	 * subscription flag. It attaches the Base64 ticket XML and puts the bet into session storage
	 * under "key.lotto.bet.data". The bet is stored only when the XML could be built.
	 */
	private void createAndStoreBetDataOld(){
        mLottoSettingsState.mTicketNumber = mTicketNumberEditText.getText().toString();

        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
        BetData betData = new BetData();
        betData.sessionData = new SessionData();
        if(loginInfoDO != null ){
            betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }
        betData.brandId = 1;
        betData.debitAmount = mLottoSettingsState.mPrice;
        if(mAboGoodCheckBox.isChecked()){
        	betData.isSubscription = 1;
        }else{
        	betData.isSubscription = 0;
        }
        TicketTools tools = new TicketTools();
        BrandInfoDO info = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
        int systemLinesNum = getSystemNumberOfLines();
        if(info != null){
        	GameDO lotto49GameDO = findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
        	GameDO glucksspiraleGameDO =  findGameByID(info, Settings.GAME_ID_GLUCKSSPIRALE);
        	SystemLineNumbers systemFilledLineNumbers = null;
        	if(systemLinesNum > 0){
        		systemFilledLineNumbers = (SystemLineNumbers) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.system.filled.lines.numbers");
        	}
        	String xml = tools.createLotto6of49Ticket(systemLinesNum, lotto49GameDO, systemFilledLineNumbers, glucksspiraleGameDO, mLottoSettingsState);
        	if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> Lotto 6 of 49 XML: "+ xml );
        	// With no XML, nothing is stored and any earlier bet under that key stays as it was.
        	if(xml != null){
        		betData.ticketXML = Base64.encode(xml.getBytes());
        		BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.bet.data", betData);
        	}
        }
    }
    
    /**
     * Adds this ticket to the cart or replaces the edited one. It updates two parallel lists: the
     * server-side cart tickets and the local entries that keep the settings for later editing.
     * Both lists use the same index, so they must stay the same length. If the ticket builder
     * returns null, the null is added and the renumbering loop throws. The exception is caught,
     * nothing is saved, and the checkout click stops.
     */
    private void createAndStoreBetData() {
       // Cleared first, so any exception below leaves it false and the checkout click returns
       // without leaving the screen.
       mBetDataStored = false;
 	   try{
    		TicketTools tools = new TicketTools();
    		mLottoSettingsState.mTicketNumber = mTicketNumberEditText.getText().toString();
    		
    		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
    		// The cart comes from TicketTools; its session data is replaced with the current
    		// login's ids, or left empty when nobody is logged in.
    		ShoppingCartBetData betData = tools.getShoppingCardBetData();    
            betData.sessionData = new SessionData();
            if(loginInfoDO != null ){
                betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
                betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
            }
    		
            LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();      
            ShoppingCartTicketData ticketForTheGame = createShoppingCartTicketData();
    		LocalShoppingCartTicketData localShoppingCartTicketData = createLocalShoppingCartTicketData(); 	    		
    	    // Appending initialises either list when it is null; the replace branch assumes both
    	    // lists already hold an entry at that index.
    	    if(mLottoShoppingCartPosition < 0){	
    		    if(betData.shoppingCart.tickets == null){
    		    	betData.shoppingCart.tickets = new ArrayList<ShoppingCartTicketData>();
	    		}
    		    if(localShoppingCartData.tickets == null){
    		    	localShoppingCartData.tickets = new ArrayList<LocalShoppingCartTicketData>();
	    		}   		    
    		    betData.shoppingCart.tickets.add(ticketForTheGame);
    		    localShoppingCartData.tickets.add(localShoppingCartTicketData);    		    
    	    }else{
    	    	// Remove then insert at the same index keeps the ticket's place in the cart.
    	    	betData.shoppingCart.tickets.remove(mLottoShoppingCartPosition);
    	    	betData.shoppingCart.tickets.add(mLottoShoppingCartPosition, ticketForTheGame);
    	    	localShoppingCartData.tickets.remove(mLottoShoppingCartPosition);
    	    	localShoppingCartData.tickets.add(mLottoShoppingCartPosition, localShoppingCartTicketData);    	    	
    	    }
    	    // The total is rebuilt from zero over all tickets, not adjusted by the difference.
    	    betData.shoppingCartDebitAmount=0;
    	    betData.shoppingCart.shoppingCartTotal = 0;
    	    if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> betData.shoppingCart.tickets.size(): "+ betData.shoppingCart.tickets.size() );    	    		

  		    //renumber the cart items and recompute the cart total
  		    for(int i=0; i < betData.shoppingCart.tickets.size(); i++){
  		        // Example: two tickets at 4.50 and 11.00 end with positions 0 and 1 and a total of
  		        // 15.50; each local entry copies the position of its cart ticket.
  		        betData.shoppingCart.tickets.get(i).shoppingCartItemPosition = i;
  		        betData.shoppingCart.shoppingCartTotal += BaseActivity.formatPrice(betData.shoppingCart.tickets.get(i).debitAmount);
  		        localShoppingCartData.tickets.get(i).shoppingCartItemPosition = betData.shoppingCart.tickets.get(i).shoppingCartItemPosition;
        	    if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> betData.shoppingCart.tickets.get(i).shoppingCartItemPosition: "+ betData.shoppingCart.tickets.get(i).shoppingCartItemPosition );
  		    }	    	    
       		// Both lists are saved only after the loop finishes, so a failure inside it saves
       		// neither.
       		BaseActivity.getBaseActivity().getService().getPermanentStorage().saveShoppingCart(betData);
       	    BaseActivity.getBaseActivity().getService().getPermanentStorage().saveLocalShoppingCartData(localShoppingCartData);
       	    mBetDataStored = true;
 	    }catch(Exception ex){
     	    if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> createAndStoreBetData() Exception: "+ ex.getMessage() );  		    
 	    }

    }

	/**
	 * Builds the server-side cart ticket: debit amount from the stored price, subscription flag
	 * from the checkbox, and the ticket XML. For system tickets, the filled system numbers are
	 * fetched from session storage first. The XML is Base64 encoded. The method returns null when
	 * the brand info or the XML is missing.
	 */
	private ShoppingCartTicketData createShoppingCartTicketData(){

		TicketTools tools = new TicketTools();
		mLottoSettingsState.mTicketNumber = mTicketNumberEditText.getText().toString();		
		ShoppingCartTicketData shoppingCartTicketData = new ShoppingCartTicketData();
        shoppingCartTicketData.debitAmount = mLottoSettingsState.mPrice;
        if(mAboGoodCheckBox.isChecked()){
        	shoppingCartTicketData.isSubscription = 1;
        }else{
        	shoppingCartTicketData.isSubscription = 0;
        }
        BrandInfoDO info = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
        int systemLinesNum = getSystemNumberOfLines();
        if(info != null){
        	GameDO lotto49GameDO = findGameByID(info, Settings.GAME_ID_LOTTO_6_OF_49);
        	GameDO glucksspiraleGameDO =  findGameByID(info, Settings.GAME_ID_GLUCKSSPIRALE);
        	SystemLineNumbers systemFilledLineNumbers = null;
        	if(systemLinesNum > 0){
        		systemFilledLineNumbers = (SystemLineNumbers) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.system.filled.lines.numbers");
        	}
        	String xml = tools.createLotto6of49Ticket(systemLinesNum, lotto49GameDO, systemFilledLineNumbers, glucksspiraleGameDO,mLottoSettingsState);
        	if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> Lotto 6 of 49 XML: "+ xml );
                    // A null ticket makes createAndStoreBetData fail before saving anything.
                    if(xml == null){
                    	shoppingCartTicketData = null;
                    }else{
                    	shoppingCartTicketData.ticketXML = Base64.encode(xml.getBytes());
                    }	
        	}else{
        		// Without brand info no ticket XML can be built either.
        		shoppingCartTicketData = null;
        	}
 	    
		return shoppingCartTicketData;

	}

	/**
	 * Builds the local twin of the cart ticket, holding what is needed to reopen it here for
	 * editing.
	 */
	private LocalShoppingCartTicketData createLocalShoppingCartTicketData(){
		LocalShoppingCartTicketData localShoppingCartTicketData = new LocalShoppingCartTicketData();
        localShoppingCartTicketData.gameID =  1;		
		// The state object itself is stored, not a copy, so later changes to it through this
		// activity also show in this entry.
		localShoppingCartTicketData.lottoSettings = mLottoSettingsState;
		localShoppingCartTicketData.lotto49MapsArrayHolder = (Lotto49MapArrayHolder) BaseActivity
				.getBaseActivity()
                .getService()
                .getPermanentStorage()
                .getFromPermanentStorage("key.lotto.49.maps.array");
		localShoppingCartTicketData.ejpMapsArrayHolder = null;
		// Placeholder; createAndStoreBetData overwrites it with the real cart index.
		localShoppingCartTicketData.shoppingCartItemPosition = 0;
		localShoppingCartTicketData.debitAmount = mLottoSettingsState.mPrice;
		localShoppingCartTicketData.isSubscription = mLottoSettingsState.mAboGoodChecked;
		return localShoppingCartTicketData;
    }

	private void actionBarSetup(){
        //action bar
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setIcon(R.drawable.slide_menu_item_lotto_icon);
        actionbar.setTitle(R.string.lotto_settings_title);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }
    
    /**
     * Pushes the state flags onto the checkboxes. Each setChecked that changes a box fires that
     * box's listener, which writes the state back and recalculates the price. Unchecking Saturday
     * or Wednesday here also checks the other day box.
     */
    private void updateCheckBoxes(){
		mGameSeventySevenCheckBox.setChecked(mLottoSettingsState.mGameSeventySeven);
		mGameSeventySevenCheckBox.invalidate();
		mSuperSixCheckBox.setChecked(mLottoSettingsState.mSuperSix);
		mSuperSixCheckBox.invalidate();
		mHappySpiralCheckBox.setChecked(mLottoSettingsState.mHappySpiral);
		mHappySpiralCheckBox.invalidate();
		mSaturdayCheckBox.setChecked(mLottoSettingsState.mSaturdayChecked);
		mSaturdayCheckBox.invalidate();
		mWednesdayCheckBox.setChecked(mLottoSettingsState.mWednesdayChecked);
		mWednesdayCheckBox.invalidate();
		mAboGoodCheckBox.setChecked(mLottoSettingsState.mAboGoodChecked);
		mAboGoodCheckBox.invalidate();
    }
    
    /**
     * Finds the checkboxes and attaches their listeners. Each listener writes its flag into
     * mLottoSettingsState, then recalculates through the system or normal path. The listeners read
     * the state object, so they rely on onResume assigning it before any box changes.
     */
    private void setUpCheckBoxes() {
      mGameSeventySevenCheckBox = (CheckBox)findViewById(R.id.gameSevetySevenCheckBox);
      mAboGoodCheckBox = (CheckBox)findViewById(R.id.aboGoodCheckBox);
      mSaturdayCheckBox = (CheckBox)findViewById(R.id.saturdayCheckBox);
      mWednesdayCheckBox = (CheckBox)findViewById(R.id.wednesdayCheckBox);

      // The two day listeners keep at least one day checked. Unchecking one checks the other, and
      // that change fires the other listener too.
      mSaturdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(buttonView.isChecked()){
                  mLottoSettingsState.mSaturdayChecked = true;
              }else{
                  // This setChecked triggers the Wednesday listener, which sets its flag and
                  // recalculates; the recalculation below then runs a second time.
                  mLottoSettingsState.mSaturdayChecked = false;
                  mWednesdayCheckBox.setChecked(true);
              }
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }
          }
      });

      mWednesdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(buttonView.isChecked()){
                  mLottoSettingsState.mWednesdayChecked = true;
              }else{
                  mLottoSettingsState.mWednesdayChecked = false;
                  mSaturdayCheckBox.setChecked(true);
              }
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }
          }
      });
      // The subscription flag only changes labels: the date area in populateDrawDatesTextViews and
      // the info text. The price formula itself does not read it.
      mAboGoodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(buttonView.isChecked()){
                  mLottoSettingsState.mAboGoodChecked = true;
              }else{
                  mLottoSettingsState.mAboGoodChecked = false;

              }
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }

          }
      });
      mGameSeventySevenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              mLottoSettingsState.mGameSeventySeven = buttonView.isChecked();
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }
              if(Settings.useLogger)Log.w("Lotto:", "mLottoSettingsState.mGameSeventySeven: " + mLottoSettingsState.mGameSeventySeven);
          }
      });

      mSuperSixCheckBox = (CheckBox)findViewById(R.id.superSixCheckBox);
      mSuperSixCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              mLottoSettingsState.mSuperSix = buttonView.isChecked();
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }
              if(Settings.useLogger)Log.w("Lotto:", "mLottoSettingsState.mSuperSix: " + mLottoSettingsState.mSuperSix);
          }
      });

      mHappySpiralCheckBox = (CheckBox)findViewById(R.id.happySpiralCheckBox);
      mHappySpiralCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              mLottoSettingsState.mHappySpiral = buttonView.isChecked();
              if(mSystemNumberOfLines > 0){
                  systemCalculatePrice(mSystemNumberOfLines);
              }else{
                  lotto49CalculatePrice();
              }
              if(Settings.useLogger)Log.w("Lotto:", "mLottoSettingsState.mHappySpiral: " + mLottoSettingsState.mHappySpiral);
          }
      });

    }

    /**
     * Fills the terms spinner from the string array resource. Every selection stores its
     * zero-based position as mTermsWeekChoice and recalculates the price.
     */
    private void setUpSpinner(){
        mTermsWeekSpinner = (Spinner)findViewById(R.id.termsOfTheWeekSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.terms_weeks_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTermsWeekSpinner.setAdapter(adapter);
        mTermsWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(	AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                // Position 0 means one week; the pricing and date code add one where they need the
                // count.
                mLottoSettingsState.mTermsWeekChoice = pos;
                if(mSystemNumberOfLines > 0){
                    systemCalculatePrice(mSystemNumberOfLines);
                }else{
                    lotto49CalculatePrice();
                }
            }

        });
    }

    /**
     * Wires checkout. The order of checks is: cart not full (unless editing), a valid ticket
     * number, at least one game or line, then storing the ticket. After that the purchase type is
     * recorded, the user is routed by login state, and the working ticket is cleared.
     */
    private void setUpButtons(){
      mProceedToPaymentCheckoutButton = (Button)findViewById(R.id.proceedToPaymentCheckoutButton);
 	  mProceedToPaymentCheckoutButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
       	  // The full-cart check counts local entries, which createAndStoreBetData keeps the same
       	  // length as the cart tickets.
       	  LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();
       		// The cart is treated as full at exactly 25 tickets, checked before the ticket number
       		// is validated. Replacing an existing entry is still allowed, since it adds no ticket.
       		if(mLottoShoppingCartPosition < 0 && localShoppingCartData != null && localShoppingCartData.tickets != null && localShoppingCartData.tickets.size() == Settings.SHOPPING_CART_ITEMS_MAX){
       	        	startShoppingCartIsFullErrorFragment();
       		}else if(validateTicketNumber()){
       		   // A single add-on box is enough to pass. Only when all three are unchecked and
       		   // there are no system or filled lines is the toast shown.
       		   if(!mGameSeventySevenCheckBox.isChecked() && !mSuperSixCheckBox.isChecked() && !mHappySpiralCheckBox.isChecked() && mSystemNumberOfLines == 0 && mNumberOfFilledLines == 0){
       			makeToast(getString(R.string.choose_at_least_one_game_toast));
       		   }else{
                   createAndStoreBetData();
                   // On a storing failure the user stays here with the ticket intact, and no
                   // cleanup runs.
                   if(!mBetDataStored){
                       return;
                   }
       				// Marks the purchase as a system ticket (3) or a normal ticket (1) in session
       				// storage; only normal tickets get the summary text.
       				if(mSystemNumberOfLines > 0){
       					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.game.purchased", 3);
       				}else{
       					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.game.purchased", 1);
                      createInfoStringForSummaryPopup();
       				}
       				LoginInfoDO loginInfoDO = checkForLoginState();
                    // Full players go to the cart; no login leads to the login screen, and a
                    // partial player to the second registration step, both with request code 11.
                    if(loginInfoDO != null && !loginInfoDO.Player.IsPartial){
                  		startShoppingCartActivity();
                    }else if(loginInfoDO == null){
                        startLoginActivity(11);
                    }else if (loginInfoDO != null && loginInfoDO.Player.IsPartial) {
                        startRegisterStepTwoActivity(11);
                    }
       				// Runs right after the next activity is started, on every route, so the edited
       				// or new ticket is cleared whether or not the user is logged in.
       				cleanUpTicket();
       		   }
       		}
          }
      });
    }


    /**
     * Resets this screen for a fresh ticket. It ends editing mode, removes the stored settings and
     * the 6 of 49 maps, and drops the filled-line numbers from session storage. Because
     * mLottoSettingsState becomes null, the onPause that follows stores null under the settings
     * key.
     */
    private void cleanUpTicket(){
 	  if(Settings.useLogger)Log.w("Lotto:", "cleanUpTicket() ---> CALLED!");
 	  mLottoShoppingCartPosition = -1;
 	  this.getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.settings.state");
 	  this.getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", null);	
 	  this.getService().getPermanentStorage().putToPermanentStorage("key.lotto.49.maps.array", null);
 	  this.getService().deleteFromStorage("key.lotto.49.filled.lines.numbers");    		
 	  // After this, any listener or calculation that reads the state would throw until onResume
 	  // assigns a new one.
 	  mLottoSettingsState = null;
    }
    
    /**
     * Only the length is checked, exactly seven characters; the content is not. On failure the
     * field gets the error style and a toast, and the TextWatcher puts back the normal style on
     * the next edit.
     */
    private boolean validateTicketNumber() {
		boolean ret = false;
 		if(mTicketNumberEditText.getText() != null && mTicketNumberEditText.getText().toString().length() == TICKET_NUMBER_MAX){
     		ret = true;
     	}else{
              setEditTextErrorForGreyBg(mTicketNumberEditText);
           	  makeToast(getString(R.string.enter_valid_ticket_number_toast)); 
     	}
 		return ret;
	}

    /**
     * Finds the labels the calculations write to. The "to draw" label is hidden on screens
     * narrower than 500 px.
     */
    private void setUpTextViews() {
 	    mPriceValueTextView = (TextView)findViewById(R.id.priceTextView);
 	    mFirstDrawDateTextView = (TextView)findViewById(R.id.firstDrawDateTextView);
 	    mLastDrawDateTextView = (TextView)findViewById(R.id.lastDrawDateTextView);
 	    mLastDrawTextView = (TextView)findViewById(R.id.lastDrawTextView);
        mLastDrawABOTextView = (TextView)findViewById(R.id.lastDrawABOTextView);
        mInfoTextView = (TextView)findViewById(R.id.infoTextView);
        TextView toDrawTextView = (TextView)findViewById(R.id.toDrawTextView);
 	    Point p = getScreenSize();
        if(p.x < 500){
           toDrawTextView.setVisibility(TextView.GONE);
        }
    }
    
    /**
     * The TextWatcher resets the field's error style after every edit, so the style from
     * validateTicketNumber lasts only until the user types.
     */
    private void setUpEditTexts() {
       mTicketNumberEditText = (EditText)findViewById(R.id.ticketNumberEditText);
       setEditTextNormalForGreyBg(mTicketNumberEditText);
       mTicketNumberEditText.addTextChangedListener(new TextWatcher() {
 		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
           setEditTextNormalForGreyBg(mTicketNumberEditText);
		}
       });
    }
    
    private void enableProceedToPaymentCheckoutButton(){
    	mProceedToPaymentCheckoutButton.setEnabled(true);
    }

    private void disableProceedToPaymentCheckoutButton(){
    	mProceedToPaymentCheckoutButton.setEnabled(false);
    }
    
    private void enableHappySpiralCheckBox(){
        mHappySpiralCheckBox.setEnabled(true);
        mHappySpiralCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
    }

    /**
     * The drawable is swapped along with the enabled flag, so a disabled box also looks disabled.
     */
    private void disableHappySpiralCheckBox(){
        mHappySpiralCheckBox.setEnabled(false);
        mHappySpiralCheckBox.setButtonDrawable(R.drawable.checkbox_disabled);
    }
    
    /**
     * Only a stored non-null state replaces the field. After cleanUpTicket the stored value is
     * null, so onResume falls back to the cart entry or to brand defaults.
     */
    private void getLottoSettingsFromTheStorage(){
 	    Object obj = BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.settings.state");
 	    if(obj != null){
 	    	mLottoSettingsState = (LottoSettingsState)obj;
 	    }
    }
    
    /**
     * Returns zero when the key is absent or holds something other than an Integer. Unboxing null
     * or a bad cast throws, and that exception is caught. So a missing value means normal-line
     * pricing.
     */
    private int getSystemNumberOfLines(){
    	int numOfLines = 0;
    	try{
    	  // Zero is also a valid stored value; both zero and failure lead to the normal path in
    	  // onResume.
    	  numOfLines = (Integer)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.system.number.of.lines");
    	  if(Settings.useLogger)Log.w("Lotto:", "getSystemNumberOfLines() ---> numOfLines ---> "+ numOfLines);
    	}catch(Exception ex){
    		ex.printStackTrace();
    		if(Settings.useLogger)Log.w("Lotto:", "getSystemNumberOfLines() ---> "+ ex.getMessage());
    	}
    	return numOfLines;
    }

    /**
     * Wires all views and listeners, then loads the ticket state in priority order. A valid cart
     * entry being edited beats the stored settings. If both are missing, a new state is built from
     * the brand info defaults. The state is then applied to the views and the price is computed.
     * Everything after the wiring is skipped when there is no brand info, and the state stays as
     * loaded, possibly null.
     */
    @Override
    public void onResume(){
  	  super.onResume();
  	  setUpTextViews();
  	  setUpButtons();
  	  setUpCheckBoxes();
  	  setUpSpinner();
  	  setUpEditTexts();
  	  setCurrentSlideMenuItemId(8);

  	  // Loaded before the cart-entry check, so an entry being edited overrides it.
  	  getLottoSettingsFromTheStorage();
	  BrandInfoDO info = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
  	  if(info != null){
      	  
		  // A position past the end of the cart is ignored, and the stored or default state is
		  // used instead.
		  if(mLottoShoppingCartPosition >= 0){
		    LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();
		    if(localShoppingCartData != null && localShoppingCartData.tickets != null && localShoppingCartData.tickets.size() > mLottoShoppingCartPosition){
		      LocalShoppingCartTicketData localShoppingCartTicketData = localShoppingCartData.tickets.get(mLottoShoppingCartPosition);
	          if(localShoppingCartTicketData != null){
	        	mLottoSettingsState = localShoppingCartTicketData.lottoSettings;
	          }
		  }			
      	}
      	// Defaults apply only to a brand-new state; a restored one keeps the user's choices.
      	if(mLottoSettingsState == null){
      		mLottoSettingsState = new LottoSettingsState();
  		    try{
	        	for(int i = 0; i < info.GamesDO.size(); i++){
              	GameDO gameDO = info.GamesDO.get(i);
              	// Game IDs 2, 3 and 4 set the Spiel 77, Super 6 and Glücksspirale defaults from
              	// IsSelectedByDefault; other IDs are ignored.
              	switch(gameDO.GameID){
              		case 2:
              		    mLottoSettingsState.mGameSeventySeven = gameDO.IsSelectedByDefault;
       	      		    if(Settings.useLogger)Log.w("Lotto:", "BrandInfoDO ---> Settings.GAME_ID_SPIEL_77: "+ gameDO.IsSelectedByDefault);
  	      		      break;
              		case 3:
  	      		        mLottoSettingsState.mSuperSix = gameDO.IsSelectedByDefault;
  	      		        if(Settings.useLogger)Log.w("Lotto:", "BrandInfoDO ---> Settings.GAME_ID_SUPER_6: "+ gameDO.IsSelectedByDefault);
              		  break;
              		case 4:
  	      		        mLottoSettingsState.mHappySpiral = gameDO.IsSelectedByDefault;
  	      		        if(Settings.useLogger)Log.w("Lotto:", "BrandInfoDO ---> Settings.GAME_ID_CLUCKSSPIRALE: "+ gameDO.IsSelectedByDefault);
              		break;
              	}
  	         }	
  		    }catch(Exception ex){
  		    	if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> onResume(): " + ex.getLocalizedMessage() );
  		    }   		
  		    try{
	     	  // The first draw of the first game decides the default day: 4 selects Wednesday and
	     	  // 7 selects Saturday. Any other value leaves the day flags as the new state set
	     	  // them. Empty lists throw, and the exception is caught.
	     	  if(info.GamesDO.get(0).GamesDrawsDO.get(0).DrawWeekDay==4){
	     	  	    mLottoSettingsState.mSaturdayChecked = false;
	     	  	    mLottoSettingsState.mWednesdayChecked = true; 
	     	  	    updateCheckBoxes();
	     	  }else if(info.GamesDO.get(0).GamesDrawsDO.get(0).DrawWeekDay==7){
	     	  	    mLottoSettingsState.mSaturdayChecked = true; 
	     	  	    mLottoSettingsState.mWednesdayChecked = false;
	     	  	    updateCheckBoxes();
	     	  }
  		    }catch(Exception ex){
  		        if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> onResume(): " + ex.getLocalizedMessage() );
  		    }   		
  		    try{ 	  
  		     // An intent extra can force Glücksspirale on for a new ticket. Missing extras throw
  		     // on getBoolean and are caught, leaving the default.
  		     boolean checkHappySpiralCheckBox = this.getIntent().getExtras().getBoolean("checkHappySpiralCheckBox"); 
  		     if(checkHappySpiralCheckBox){
  		    	 mLottoSettingsState.mHappySpiral = true;
  		     }
  		    }catch(Exception ex){
  			   if(Settings.useLogger)Log.w("Lotto:", "GameOptionsLottoActivity ---> getIntent().getExtras().getBoolean(checkHappySpiralCheckBox): " + ex.getLocalizedMessage() );
  		    }
      	}
      	// A ticket without a number gets a random one, so the edit field is never shown empty for
      	// a new ticket.
      	if(mLottoSettingsState.mTicketNumber == null){
      	  mLottoSettingsState.mTicketNumber = generateRandomNumber();
      	}
  	    mTicketNumberEditText.setText(mLottoSettingsState.mTicketNumber);
  	    mTermsWeekSpinner.setSelection(mLottoSettingsState.mTermsWeekChoice);
  	  
  	    updateCheckBoxes();
   	    // Re-read on each resume, because the system-line count can change on another screen
   	    // between visits.
   	    mSystemNumberOfLines = getSystemNumberOfLines();
   	    if(mSystemNumberOfLines > 0){
      	   systemCalculatePrice(mSystemNumberOfLines);
   	    }else{
   	       mSystemNumberOfLines = 0;
          lotto49CalculatePrice();
   	    }
        if(Settings.useLogger)Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onResume()");
      }
    }
    
    /**
     * Saves the state under the settings key; after a checkout this stores null. It then finishes
     * the activity, so the next visit creates a new instance that rebuilds everything in onResume.
     * Only the static cart position carries over.
     */
    @Override
    public void onPause(){    	
      super.onPause();
      BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", mLottoSettingsState);
      if(Settings.useLogger)Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onResume()");
      finish();
    }
}
