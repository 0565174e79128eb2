/*
 * Builds a clickable home-screen teaser for the Glucksspirale game. onCreateView inflates the
 * layout, sets the images, loads brand info from storage, draws a countdown to the draw cut-off as
 * a bitmap and fills the jackpot and weekday labels. A one-second Runnable on mInternalHandler
 * redraws the countdown while the fragment is resumed. In the last seconds before cut-off it asks
 * the gateway API for fresh brand info. The API answers through the static TheHandler, which
 * either reloads the countdown through refreshTimer(false) or clears the in-progress flag so the
 * request can be retried; isTimerRefreshUnderway and waitForRefreshCounter are the state shared
 * between that Runnable and the handler.
 */
package eu.valvolix.web.home;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;

import java.lang.ref.WeakReference;
import java.util.Random;

public class GlucksspiraleHomeScreenGameFragment extends HomeScreenGameBaseFragment {

	/**
	 * Holds the most recently created instance; onDestroyView clears it only while it still points
	 * to this one, so a newer instance is not dropped.
	 */
	private static GlucksspiraleHomeScreenGameFragment mGlucksspiraleHomeScreenGameFragment;
	/**
	 * Static so the gateway API can post results to it; each onCreateView replaces it with a
	 * handler bound to the new instance.
	 */
	public static TheHandler mHandler;
	private RelativeLayout mRootRelativeLayout;
	private ImageView mMainTeaserImageView;
	private ImageView mTeaserLogoImageView;
	private TextView mUpperTextView;
	private TextView mMiddleTextView;
	private ImageView mTimerImageView;	
	private int mColor = Color.rgb(1, 125, 199);
	private Handler mInternalHandler = new Handler();
	private Random mRandom = new Random();
	/**
	 * Modulus for the random index drawn in rotateImagesInMainImageView.
	 */
	private int mImagesToRotateMax = 2;
	private int mImageRotationIndex = 0;
	/**
	 * Seconds to cut-off as read at mStartTime (epoch seconds); the live remainder is always
	 * recomputed from both values rather than decremented.
	 */
	private double mTime = 0.0;
	private long mStartTime = 0;
	private BrandInfoDO mBrandInfo;
	/**
	 * True only between onResume and onPause; while false the countdown Runnable keeps
	 * rescheduling but skips drawing and refresh logic.
	 */
	private boolean isInView=false;
	/**
	 * True from refreshBrandInfo until the API reply arrives; while it is true, ticks are not
	 * counted toward a refresh.
	 */
	private boolean isTimerRefreshUnderway=false;
	/**
	 * Counts ticks since the remainder dropped under 6 s; waitForRefreshCount is the randomly
	 * chosen tick at which the refresh fires.
	 */
	private int waitForRefreshCounter=0;
	private int waitForRefreshCount=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.home_screen_game_teaser_fragment_layout, container, false);
		mGlucksspiraleHomeScreenGameFragment=this;
		mHandler = new TheHandler(mGlucksspiraleHomeScreenGameFragment);
		// Order matters: setUpImageViews loads mBrandInfo through refreshTimer, and setUpTextViews
		// reads it.
		setUpImageViews(view);		
		setUpTextViews(view);
		setUpLayouts(view);
		return view;
	}
	
	private void setUpImageViews(View view){
		
		mMainTeaserImageView=(ImageView)view.findViewById(R.id.mainTeaserImageView);
		
		Drawable pix=getResources().getDrawable(R.drawable.teaser_gsp_01);
		
		int pixHeight=pix.getIntrinsicHeight();
		mMainTeaserImageView.setMinimumHeight(pixHeight);
		mMainTeaserImageView.setImageResource(R.drawable.teaser_gsp_01);
		mTeaserLogoImageView=(ImageView)view.findViewById(R.id.teaserLogoImageView);		
		mTeaserLogoImageView.setImageResource(R.drawable.teaser_gsp_01_icon);
		mTimerImageView=(ImageView)view.findViewById(R.id.timerImageView);
		
		refreshTimer(true);
	}
	
	/**
	 * Resets the refresh state, reloads brand info from storage and rebases the countdown: mTime
	 * is the first draw's remaining seconds and mStartTime is now, so buildTimeString measures
	 * elapsed time from here. Passing true also schedules the ticking Runnable; the API success
	 * path passes false because the Runnable is already running. Any exception is logged and skips
	 * the remaining steps.
	 */
	public void refreshTimer(boolean shouldStartTimer){
		
		// Cleared first so a pending refresh cannot block further ticks, even if the steps below
		// throw.
		isTimerRefreshUnderway=false;
		waitForRefreshCounter=0;
		
		try{
			mBrandInfo =(BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");		
			// 4 is the Gluecksspirale game id
			GameDO lottoGameDO=BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_GLUCKSSPIRALE);
			mTime=lottoGameDO.GamesDrawsDO.get(0).RemainingSecondsToCutOffTime;
			mStartTime=System.currentTimeMillis()/1000;
			
			mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime,mStartTime),Color.WHITE));
			
			if(shouldStartTimer){
				startTimer();
			}
		}catch(Exception ex){
			if(Settings.useLogger)Log.w("Lotto:", "mTimerImageView.setImageBitmap ---> Exception: "+ex.getMessage());
		}

	}
	
	/**
	 * Puts the jackpot text in the upper label at a large size. When that text is empty or null,
	 * it shows the prefix at a small size instead. Each size has overrides for exact widths of
	 * 480, 540, 720 and 768 px, and other widths keep the default dimen. If the text is null and
	 * the prefix is null too, the label stays empty. Any exception leaves the defaults set above.
	 */
	private void setUpTextViews(View view){
		
		mUpperTextView=(TextView)view.findViewById(R.id.upperTextTextView);
		mUpperTextView.setText("");
		
		mMiddleTextView=(TextView)view.findViewById(R.id.middleTextTextView);
		mMiddleTextView.setText("MONATSRENTE");
		
		try{
			GameDO gameDO=BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_GLUCKSSPIRALE);
			String textStr=gameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
			String prefixTextStr=gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			String dayTextStr=gameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;
			if(Settings.useLogger)Log.w("Lotto:", "GlucksspiraleHomeScreenGameFragment ---> textStr: "+textStr);
			if(Settings.useLogger)Log.w("Lotto:", "GlucksspiraleHomeScreenGameFragment ---> prefixTextStr: "+prefixTextStr);		
			
			int fontSize=R.dimen.teaser_fragment_upper_label_text_size_big;
			
			if(textStr!=null){
				
				if(!textStr.isEmpty()){
					
					if(getScreenWidth()==SCREEN_WIDTH_480){
						fontSize=R.dimen.teaser_fragment_upper_label_text_size_big_480;
					}else if(getScreenWidth()==SCREEN_WIDTH_540){
						fontSize=R.dimen.teaser_fragment_upper_label_text_size_big_540;
					}else if(getScreenWidth()==SCREEN_WIDTH_720){
						fontSize=R.dimen.teaser_fragment_upper_label_text_size_big_720;
					}else if(getScreenWidth()==SCREEN_WIDTH_768){
						fontSize=R.dimen.teaser_fragment_upper_label_text_size_big_768;
					}
					
					mUpperTextView.setTextSize(getResources().getDimension(fontSize));
					mUpperTextView.setText(textStr);	
				}else{
					
					fontSize=R.dimen.teaser_fragment_upper_label_text_size_small;
					
					if((prefixTextStr!=null)&&(!prefixTextStr.isEmpty())){
						if(getScreenWidth()==SCREEN_WIDTH_480){
							fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_480;
						}else if(getScreenWidth()==SCREEN_WIDTH_540){
							fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_540;
						}else if(getScreenWidth()==SCREEN_WIDTH_720){
							fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_720;
						}else if(getScreenWidth()==SCREEN_WIDTH_768){
							fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_768;
						}
						
						mUpperTextView.setTextSize(getResources().getDimension(fontSize));
						mUpperTextView.setText(prefixTextStr);
					}
				}

			}else if((textStr==null)&&(prefixTextStr!=null)){
				
				fontSize=R.dimen.teaser_fragment_upper_label_text_size_small;
				
				if(getScreenWidth()==SCREEN_WIDTH_480){
					fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_480;
				}else if(getScreenWidth()==SCREEN_WIDTH_540){
					fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_540;
				}else if(getScreenWidth()==SCREEN_WIDTH_720){
					fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_720;
				}else if(getScreenWidth()==SCREEN_WIDTH_768){
					fontSize=R.dimen.teaser_fragment_upper_label_text_size_small_768;
				}
				
				mUpperTextView.setTextSize(getResources().getDimension(fontSize));
				mUpperTextView.setText(prefixTextStr);
				
			}
			
			if(dayTextStr!=null){
				
				if(!dayTextStr.isEmpty()){
					// The weekday replaces MONATSRENTE, e.g. "Samstag" becomes "AM SAMSTAG".
					mMiddleTextView.setText("AM "+dayTextStr.toUpperCase());
				}
			}
		}catch(Exception ex){
			
			if(Settings.useLogger)Log.w("Lotto:", "GlucksspiraleHomeScreenGameFragment ---> setUpTextViews ---> Exception: "+ex.getMessage());
		}
	}
	
	private void setUpLayouts(View view){
		
		mRootRelativeLayout=(RelativeLayout)view.findViewById(R.id.rootRelativeLayout);
		
		mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping anywhere on the teaser opens the ticket screen.
				BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
			}
		});
	}

	/**
	 * Picks an index as the remainder of a random int by mImagesToRotateMax and draws again
	 * recursively while it equals the current index; only index 0 maps to an image.
	 */
	private void rotateImagesInMainImageView(){
		
		int dice=(mRandom.nextInt() % mImagesToRotateMax);
		
		if(dice == mImageRotationIndex){
			
			rotateImagesInMainImageView();
		}
		else{
			
			mImageRotationIndex=dice;
			
			switch(mImageRotationIndex){
				
				case 0:
					
					mMainTeaserImageView.setImageResource(R.drawable.teaser_gsp_01);					
					break;
					
				default:
					break;
			}
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();
		// Only the image rotation stops here; the countdown Runnable keeps running until
		// onDestroyView and just idles while isInView is false.
		stopRotateImagesTimer();
		isInView=false;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		isInView=true;
	}
	
	public void startRotateImagesTimer(){
		
		mInternalHandler.postDelayed(mRotateImagesTimer, 12000L);
	}
	
	public void stopRotateImagesTimer(){
		
		mInternalHandler.removeCallbacks(mRotateImagesTimer);
	}

	private void refreshBrandInfo(){
		
		// Blocks further tick counting until the result arrives: success runs refreshTimer,
		// failure clears the flag.
		isTimerRefreshUnderway=true;
		
		if(Settings.useLogger)Log.w("Lotto:", "GlucksspiraleHomeScreenGameFragment ---> refreshBrandInfo() ---> Called");
		
		// 40: refresh-timer action reported back through TheHandler
		BaseActivity.getBaseActivity().getService().getGatewayAPI().startGetBrandInfo(getActivity().getApplicationContext(), 1, 40, 25);
	}
	
	private void startTimer(){
		
		// Zero delay: the first tick runs on the next pass of the handler's looper, and after that
		// it reposts itself every second.
		mInternalHandler.postDelayed(mTimer, 0L);
	}
	
	private void stopTimer(){
		
		mInternalHandler.removeCallbacks(mTimer);
	}

	@Override
	public void onDestroyView() {
		
		// Ends the countdown loop so it no longer updates views of the destroyed layout.
		stopTimer();
		if (mGlucksspiraleHomeScreenGameFragment == this)
			mGlucksspiraleHomeScreenGameFragment = null;
		super.onDestroyView();
	}

	/**
	 * Swaps the teaser image every 12 s once startRotateImagesTimer posts it, and reschedules
	 * itself until stopRotateImagesTimer removes it.
	 */
	private Runnable mRotateImagesTimer = new Runnable(){
		
		public void run(){
			
			rotateImagesInMainImageView();
			mInternalHandler.postDelayed(this, 12000L);
		}
	};
	
	private Runnable mTimer = new Runnable(){
		
		public void run(){

			if(isInView){
				
				if(!isTimerRefreshUnderway){
					
					// shortly before cut-off, refresh the brand info after a random delay of 1 to 5 ticks
					if(updateTotalSeconds(mTime,mStartTime)<6.0d){
							
							// On the first tick under 6 s, draws a target tick from 1 to 5; for
							// example, 3 means the third such tick calls refreshBrandInfo.
							if(waitForRefreshCounter==0){
								
								Random random = new Random();
								waitForRefreshCount=random.nextInt((5-1)+1)+1;
							}
							
							waitForRefreshCounter++;
							
							// The equality holds once per cycle, after which
							// isTimerRefreshUnderway stops the counting until refreshTimer or a
							// failure resets the counter to 0 and a new target is drawn.
							if(waitForRefreshCounter==waitForRefreshCount)refreshBrandInfo();				
					}
				}
				
				// Redrawn on every visible tick, also while a refresh is pending, so the clock
				// keeps counting down to its floor of 0.
				mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime,mStartTime),Color.WHITE));											
			}

			// Rescheduled unconditionally; only stopTimer ends the loop.
			mInternalHandler.postDelayed(this, 1000L);
		}
	};
	
	/**
	 * Receives gateway API results on the looper of the thread that created it. It holds the
	 * fragment weakly so a pending message does not keep a destroyed fragment alive, and it drops
	 * messages once that fragment has been collected.
	 */
	public static class TheHandler extends Handler{
		 
		private final WeakReference<GlucksspiraleHomeScreenGameFragment> mTarget; 
		   
		TheHandler(GlucksspiraleHomeScreenGameFragment target) { 
		  mTarget = new WeakReference<GlucksspiraleHomeScreenGameFragment>(target); 
		}
		   
		@Override 
	    public void handleMessage(Message msg) { 
			
			if(msg != null){  
				
				GlucksspiraleHomeScreenGameFragment target = mTarget.get(); 
				if (target == null)
					return;
						 
		        // arg1 carries the outcome and arg2 the action code that was passed to
		        // startGetBrandInfo.
		        switch (msg.arg1) { 
		        case 1: // API success
		                        		       
		        	if(Settings.useLogger)Log.w("Lotto:","GlucksspiraleHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
		                             
		            switch (msg.arg2) {  		                   	
		            	case 40: // refresh-timer action
		                    	
		            		if(Settings.useLogger)Log.w("Lotto:","GlucksspiraleHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_REFRESH_TIMER_ACTIVITY");
		            		target.refreshTimer(false);                                       
		            		break;
		                        
		            	default: 
		                       break; 
		             }
		            break;
		                         
		        case 2: // API failure
		                                     
		        	if(Settings.useLogger)Log.w("Lotto:","GlucksspiraleHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
		        	if(target!=null){
		        		// Resetting both lets the next ticks draw a new random wait and retry,
		        		// since the remainder stays under 6 s once it is clamped at 0.
		        		target.isTimerRefreshUnderway=false;
		        		target.waitForRefreshCounter=0;
		        	}
		        	break;
		                                     		     
		        default:  
		        	break; 
		        }  
		    }		 		    
		 }  
	}	
}
