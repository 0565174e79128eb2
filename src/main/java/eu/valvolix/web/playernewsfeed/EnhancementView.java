/*
 * Builds a placeholder view for an empty list: a header message plus three game teaser tiles, each
 * opening its own activity when its image button is tapped. The constructor inflates the layout to
 * fill this LinearLayout, fills the tiles, then looks up the header text view. Tile texts come
 * from one branding object read from the service's storage, using the first draw of each game.
 * Each tile has its own try block, so a failure while reading one game's data leaves only that
 * tile's texts blank. Callers choose the header message afterwards with setUpFirstHeaderText.
 */
package eu.valvolix.web.playernewsfeed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;

public class EnhancementView extends LinearLayout {

	// LOCAL FINAL
	public final static int ENHANCEMENT_TYPE_NEWS 		 = 1;
	/**
	 * Together with ENHANCEMENT_TYPE_NEWS, these are the only values setUpFirstHeaderText acts on;
	 * any other value leaves the header text unchanged.
	 */
	public final static int ENHANCEMENT_TYPE_TICKETS 	 = 2;
	public final static int ENHANCEMENT_TYPE_TRANSACTION = 3;
	
	// LOCAL
	public  TextView 	   mHeaderTextView;
	/**
	 * Each relative layout below is made non-clickable so that taps on a tile are handled only by
	 * its image button.
	 */
	private RelativeLayout mLottoRelativeLayout;
	private ImageButton    mLottoBackgroundTeaserImageView;
	private RelativeLayout mEjpRelativeLayout;
	private ImageButton    mEjpBackgroundTeaserImageView;
	private RelativeLayout mGspRelativeLayout;
	private ImageButton    mGspBackgroundTeaserImageView;

	
	public EnhancementView(Context context) {
		super(context);
		// Inflate the Layout.
		View enhancement_view = LayoutInflater.from(context).inflate(R.layout.empty_list_enhancement_view,null);
		// MATCH_PARENT on both axes makes the inflated layout fill this view. It was inflated with
		// no parent, so these params are the ones it gets.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(enhancement_view, params);
		
		// The tiles are filled first; mHeaderTextView stays null until setUpTextViews runs, which
		// is why setUpFirstHeaderText checks it for null.
		setUpLayouts(enhancement_view);
		setUpTextViews(enhancement_view);
	}
	
	/**
	 * Set up the various text views in holder.
	 * @param enhancement_view
	 */
	private void setUpTextViews(View enhancement_view) {
		mHeaderTextView = (TextView) enhancement_view.findViewById(R.id.enhancementTextView);
	}
	
	/**
	 * Sets the header to the localized string for the given type, fetched through the base
	 * activity. It does nothing if the header view was not found or the type is unknown.
	 */
	public void setUpFirstHeaderText(int type) {
		if (mHeaderTextView != null) {
			switch (type) {
			case ENHANCEMENT_TYPE_NEWS:
				mHeaderTextView.setText(BaseActivity.getBaseActivity().getString(R.string.enhancement_no_news_text));
				break;
			case ENHANCEMENT_TYPE_TICKETS:
				mHeaderTextView.setText(BaseActivity.getBaseActivity().getString(R.string.enhancement_no_tickets_text));
				break;
			case ENHANCEMENT_TYPE_TRANSACTION:
				mHeaderTextView.setText(BaseActivity.getBaseActivity().getString(R.string.enhancement_no_transaction_text));
				break;
			}
		}
	}
	
	/////////////////////////////////// LAYOUT START ///////////////////////////////////////
	
	/**
	 * Set up the layout items, such as background, click listener, initial image, etc.
	 * @param enhancement_view
	 */
	private void setUpLayouts(final View enhancement_view) {
		//
		// LOTTO.
		//
		mLottoRelativeLayout = (RelativeLayout) enhancement_view.findViewById(R.id.enhancementLottoSquareTeaserRelativeLayout);
		// The container ignores taps, and the image button on top of it opens the Lotto lines
		// screen.
		mLottoRelativeLayout.setClickable(false);
		mLottoBackgroundTeaserImageView = (ImageButton) enhancement_view.findViewById(R.id.enhancementLottoSquareTeaserImageView);
		mLottoBackgroundTeaserImageView.setClickable(true);
		mLottoBackgroundTeaserImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startLottoLinesActivity();
			}
		});
		final TextView lottoUpperTextView = (TextView) enhancement_view.findViewById(R.id.enhancementLottoSquareTeaserUpperTextView);
		// All three texts are cleared before any data is read, so the tile shows empty text, not
		// the layout's default text, if the lookup below throws.
		lottoUpperTextView.setText("");
		final TextView lottoMiddleTextView = (TextView) enhancement_view.findViewById(R.id.enhancementLottoSquareTeaserMiddleTextView);
		lottoMiddleTextView.setText("");
		final TextView lottoLowerTextView = (TextView) enhancement_view.findViewById(R.id.enhancementLottoSquareTeaserLowerTextView);
		lottoLowerTextView.setText("");
		
		// This branding object is fetched once and shared by all three tiles; only the first entry
		// of each game's draw list is ever read.
		BrandInfoDO brandInfo = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
		try {
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID(brandInfo, Settings.GAME_ID_LOTTO_6_OF_49);
			final String textStr 			= gameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
			final String prefixTextStr      = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			final String dayTextStr 		= gameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;
			//
			// JACKPOT.
			//
			if (textStr != null) {
				if (!textStr.isEmpty()) {
					lottoUpperTextView.setText(textStr);
					lottoMiddleTextView.setText(getResources().getString(R.string.square_teaser_jackpot));
				} else if (prefixTextStr != null && !prefixTextStr.isEmpty()) {
					lottoUpperTextView.setText(getResources().getString(R.string.square_teaser_million));
					lottoMiddleTextView.setText(getResources().getString(R.string.square_teaser_be));
				}
			} else {
				// In this branch the prefix only needs to be non-null, so text null with prefix ""
				// still shows the million and "be" labels, unlike the empty-text case above.
				if (textStr == null && prefixTextStr != null) {
					lottoUpperTextView.setText(getResources().getString(R.string.square_teaser_million));
					lottoMiddleTextView.setText(getResources().getString(R.string.square_teaser_be));
				}
			}
			//
			// DAY.
			//
			if (dayTextStr != null && !dayTextStr.isEmpty()) {
				// The weekday is upper-cased with the default locale and prefixed, so a day of
				// "sat" shows as "AM SAT".
				lottoLowerTextView.setText("AM "+dayTextStr.toUpperCase());
			}
		} catch (Exception ex) {
			// Any failure reading the Lotto data ends up here and is logged only when
			// Settings.useLogger is set; the tile keeps whatever texts were already set.
			if (Settings.useLogger) Log.w("Lotto:", "EnhancementView ---> Lotto ---> Exception: "+ex.getMessage());
		}
		
		//
		// EJP.
		//
		mEjpRelativeLayout = (RelativeLayout) enhancement_view.findViewById(R.id.enhancementEjpSquareTeaserRelativeLayout);
		mEjpRelativeLayout.setClickable(false);
		mEjpBackgroundTeaserImageView = (ImageButton) enhancement_view.findViewById(R.id.enhancementEjpSquareTeaserImageView);
		mEjpBackgroundTeaserImageView.setClickable(true);
		mEjpBackgroundTeaserImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startEurojackpotActivity();
			}
		});
		final TextView ejpUpperTextView = (TextView) enhancement_view.findViewById(R.id.enhancementEjpSquareTeaserUpperTextView);
		ejpUpperTextView.setText("");
		final TextView ejpMiddleTextView = (TextView) enhancement_view.findViewById(R.id.enhancementEjpSquareTeaserMiddleTextView);
		ejpMiddleTextView.setText("");
		final TextView ejpLowerTextView = (TextView) enhancement_view.findViewById(R.id.enhancementEjpSquareTeaserLowerTextView);
		ejpLowerTextView.setText("");
		try {
			// Reuses the same branding object and applies the same jackpot and weekday rules as
			// the Lotto tile.
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID(brandInfo, Settings.GAME_ID_EURO_JACKPOT);
			final String textStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
			final String prefixTextStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			final String dayTextStr = gameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;
			if (textStr != null){
				if (!textStr.isEmpty()){
					ejpUpperTextView.setText(textStr);
					ejpMiddleTextView.setText(getResources().getString(R.string.square_teaser_jackpot));
				} else {
					if (prefixTextStr != null && !prefixTextStr.isEmpty()){
						ejpUpperTextView.setText(getResources().getString(R.string.square_teaser_million));
						ejpMiddleTextView.setText(getResources().getString(R.string.square_teaser_be));
					}
				}
			} else {
				// As in the Lotto tile, a null text with a non-null prefix, even an empty one,
				// selects the million and "be" labels.
				if (textStr == null && prefixTextStr != null){
					ejpUpperTextView.setText(getResources().getString(R.string.square_teaser_million));
					ejpMiddleTextView.setText(getResources().getString(R.string.square_teaser_be));
				}
			}
			//
			// DAY.
			//
			if (dayTextStr != null && !dayTextStr.isEmpty()){
				ejpLowerTextView.setText("AM "+dayTextStr.toUpperCase());
			}
		} catch(Exception ex) {
			// An exception here is swallowed and affects only the EJP tile; the GSP tile below is
			// still set up.
			if (Settings.useLogger) Log.w("Lotto:", "EnhancementView ---> EJP ---> Exception: "+ex.getMessage());
		}
		//
		// GSP.
		//
		mGspRelativeLayout = (RelativeLayout) enhancement_view.findViewById(R.id.enhancementGspSquareTeaserRelativeLayout);
		mGspRelativeLayout.setClickable(false);
		mGspBackgroundTeaserImageView = (ImageButton) enhancement_view.findViewById(R.id.enhancementGspSquareTeaserImageView);
		mGspBackgroundTeaserImageView.setClickable(true);
		mGspBackgroundTeaserImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
			}
		});
		final TextView gspUpperTextView = (TextView) enhancement_view.findViewById(R.id.enhancementGspSquareTeaserUpperTextView);
		gspUpperTextView.setText("");
		final TextView gspMiddleTextView = (TextView) enhancement_view.findViewById(R.id.enhancementGspSquareTeaserMiddleTextView);
		gspMiddleTextView.setText("");
		final TextView gspLowerTextView = (TextView) enhancement_view.findViewById(R.id.enhancementGspSquareTeaserLowerTextView);
		gspLowerTextView.setText("");				
		try {
			// The fixed prize texts are set only after the game lookup and draw read succeed, so
			// if either throws, all three GSP lines stay blank.
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID(brandInfo, Settings.GAME_ID_GLUCKSSPIRALE);
			final String dayTextStr = gameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;
			gspUpperTextView.setText(getResources().getString(R.string.square_teaser_gsp_prize));
			gspMiddleTextView.setText(getResources().getString(R.string.square_teaser_gsp_text));
			if (dayTextStr != null && !dayTextStr.isEmpty()){
				gspLowerTextView.setText("AM " + dayTextStr.toUpperCase());
			}
		} catch(Exception ex) {
			// The exception is logged under the same tag as the other tiles when logging is
			// enabled, and nothing is rethrown to the constructor.
			if (Settings.useLogger) Log.w("Lotto:", "EnhancementView ---> GSP ---> Exception: "+ex.getMessage());
		}
		
	}
	
}
