/*
 * Builds a placeholder panel for an empty list, with two headers and three tappable teaser blocks
 * that each start a game screen through BaseActivity. Each block's labels are first cleared, then
 * filled from the first draw of the game found by ID (1, 5 and 4) in branding info read once from
 * the service's storage. Any exception while reading that data is caught and logged, which leaves
 * that block's labels blank. The first header is set afterwards by setUpFirstHeaderText, while the
 * second gets a fixed string at construction.
 */
package eu.valvolix.web.playernewsfeed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;

public class EnhancementBannersView extends LinearLayout{

	private LinearLayout mLottoLinearLayout;
	private LinearLayout mEjpLinearLayout;
	private LinearLayout mGspLinearLayout;
	
	public TextView mFirstHeaderTextView;
	public TextView mSecondHeaderTextView;
	
	public EnhancementBannersView(Context context) {
		super(context);
        
        // Inflated without a parent and added with explicit fill-parent params, since a null root
        // drops the layout's own root layout parameters.
        View enhancement_view = LayoutInflater.from(context).inflate(R.layout.empty_list_enhancement_banners_view, null); 
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        
        addView( enhancement_view, params );
        
        setUpLayouts( enhancement_view );
        setUpTextViews( enhancement_view );
	}
	
	private void setUpTextViews( View view ){
		mFirstHeaderTextView = (TextView) view.findViewById( R.id.enhancementFirstTextView );
		mSecondHeaderTextView = (TextView) view.findViewById( R.id.enhancementSecondTextView );
		// The first header keeps its layout text until setUpFirstHeaderText is called.
		mSecondHeaderTextView.setText( BaseActivity.getBaseActivity().getString( R.string.enhancement_try_your_luck_text ) );
	}
	
	public void setUpFirstHeaderText( boolean isNews ){
		// Does nothing if the header view was not found in the layout.
		if( mFirstHeaderTextView != null ){
			if( isNews ){
				mFirstHeaderTextView.setText( BaseActivity.getBaseActivity().getString( R.string.enhancement_no_news_text ) );
			}
			else{
				mFirstHeaderTextView.setText( BaseActivity.getBaseActivity().getString( R.string.enhancement_no_transaction_text ) );
			}
		}
	}
	
	private void setUpLayouts( View view ){
		
		mLottoLinearLayout = (LinearLayout) view.findViewById( R.id.lottoTeasersLinearLayout );
		mLottoLinearLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startLottoLinesActivity();
			}
		});
		
		// All three labels are blanked first, so any label not chosen by the placement below, or
		// left untouched after an exception, shows nothing.
		TextView lottoUpperTextView = (TextView) view.findViewById( R.id.lottoUpperTextTextView );
		lottoUpperTextView.setText( "" );
		TextView lottoMiddleTextView = (TextView) view.findViewById( R.id.lottoMiddleTextTextView );
		lottoMiddleTextView.setText( "" );
		TextView lottoLowerTextView = (TextView) view.findViewById( R.id.lottoLowerTextTextView );
		lottoLowerTextView.setText( "" );
		
		// Fetched once and shared by all three blocks.
		BrandInfoDO brandInfo = (BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage( "key.lotto.branding.info.do" );
		
		try{
			
			// A missing game or an empty draw list throws here and ends up in the catch below.
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID( brandInfo, 1 );
			String textStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotText; 
			String prefixTextStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			
			// Placement rule: with both strings non-empty, the text goes on the upper label and
			// the prefix on the lower one. For example, text "12 Mio" and prefix "ca." fill upper
			// and lower and leave the middle blank.
			if( textStr != null && !textStr.isEmpty() && 
				prefixTextStr != null && !prefixTextStr.isEmpty() ){
				
				lottoUpperTextView.setText( textStr );
				lottoLowerTextView.setText( prefixTextStr ); 
			}
			else if ( textStr != null && (textStr == null || !textStr.isEmpty()) ){
				if( ( prefixTextStr == null) || (prefixTextStr != null && prefixTextStr.isEmpty()) ){
					if( textStr != null ){
						lottoMiddleTextView.setText( textStr );
					}
				}
			}
			else if( prefixTextStr != null ){
				lottoMiddleTextView.setText( prefixTextStr );
			}
		}catch( Exception ex ){
			if( Settings.useLogger ){
				Log.w( "Lotto:", "EnhancementView ---> setUpLayouts ---> mLottoLinearLayout ---> Exception: " + ex.getMessage() );
			}
		}
		
		
		
		// Same steps as the block above, for game ID 5, opening startEurojackpotActivity on tap.
		mEjpLinearLayout = (LinearLayout) view.findViewById( R.id.ejpTeasersLinearLayout );
		mEjpLinearLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startEurojackpotActivity();
			}
		});
		
		TextView ejpUpperTextView = (TextView) view.findViewById( R.id.ejpUpperTextTextView );
		ejpUpperTextView.setText( "" );
		TextView ejpMiddleTextView = (TextView) view.findViewById( R.id.ejpMiddleTextTextView );
		ejpMiddleTextView.setText( "" );
		TextView ejpLowerTextView = (TextView) view.findViewById( R.id.ejpLowerTextTextView );
		ejpLowerTextView.setText( "" );
		
		try{
			
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID( brandInfo, 5 );
			String textStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotText; 
			String prefixTextStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			
			if( textStr != null && !textStr.isEmpty() && 
				prefixTextStr != null && !prefixTextStr.isEmpty() ){
				
				ejpUpperTextView.setText( textStr );
				ejpLowerTextView.setText( prefixTextStr ); 
			}
			else if ( textStr != null && (textStr == null || !textStr.isEmpty()) ){
				if( ( prefixTextStr == null) || (prefixTextStr != null && prefixTextStr.isEmpty()) ){
					if( textStr != null ){
						ejpMiddleTextView.setText( textStr );
					}
				}
			}
			else if( prefixTextStr != null ){
				ejpMiddleTextView.setText( prefixTextStr );
			}
		}catch( Exception ex ){
			if( Settings.useLogger ){
				Log.w( "Lotto:", "EnhancementView ---> setUpLayouts ---> mEjpLinearLayout ---> Exception: " + ex.getMessage() );
			}
		}
		
		
		
		
		// Same steps again for game ID 4, opening startGlucksspiraleTicketActivity on tap.
		mGspLinearLayout = (LinearLayout) view.findViewById( R.id.gspTeasersLinearLayout );
		mGspLinearLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
			}
		});
		
		TextView gspUpperTextView = (TextView) view.findViewById( R.id.gspUpperTextTextView );
		gspUpperTextView.setText( "" );
		TextView gspMiddleTextView = (TextView) view.findViewById( R.id.gspMiddleTextTextView );
		gspMiddleTextView.setText( "" );
		TextView gspLowerTextView = (TextView) view.findViewById( R.id.gspLowerTextTextView );
		gspLowerTextView.setText( "" );
		
		// Each block has its own try, so a failure here does not affect the two blocks already
		// filled.
		try{
			
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID( brandInfo, 4 );
			String textStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotText; 
			String prefixTextStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			
			if( textStr != null && !textStr.isEmpty() && 
				prefixTextStr != null && !prefixTextStr.isEmpty() ){
				
				gspUpperTextView.setText( textStr );
				gspLowerTextView.setText( prefixTextStr ); 
			}
			else if ( textStr != null && (textStr == null || !textStr.isEmpty()) ){
				if( ( prefixTextStr == null) || (prefixTextStr != null && prefixTextStr.isEmpty()) ){
					if( textStr != null ){
						gspMiddleTextView.setText( textStr );
					}
				}
			}
			else if( prefixTextStr != null ){
				gspMiddleTextView.setText( prefixTextStr );
			}
			
		}catch( Exception ex ){
			if( Settings.useLogger ){
				Log.w( "Lotto:", "EnhancementView ---> setUpLayouts ---> mGspLinearLayout ---> Exception: " + ex.getMessage() );
			}
		}
		
	}
}
