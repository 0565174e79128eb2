/*
 * Drives the Lotto 6 of 49 teaser card on the home screen. The card shows a teaser image, jackpot
 * and weekday labels, and a countdown that is redrawn as a bitmap once per second. onCreateView
 * publishes the instance statically, binds a static message handler to it weakly, then wires
 * images, labels and the click target. setUpImageViews must come before setUpTextViews, because
 * its refreshTimer(true) call loads mBrandInfo and starts the tick. Near cut-off the tick waits a
 * random number of ticks and requests fresh brand info; the handler's success reply reloads the
 * countdown, and its failure reply re-arms the wait.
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

public class LottoNormalHomeScreenGameFragment extends HomeScreenGameBaseFragment {
	private RelativeLayout 		mRootRelativeLayout;
	
	private ImageView			mTeaserLogoImageView;
	private ImageView 			mMainTeaserImageView;
	private ImageView			mTimerImageView;
	
	private TextView		mUpperTextView;
	private TextView 		mMiddleTextView;

	/**
	 * Shared red used for both labels and the timer bitmap, so changing it recolours the whole
	 * card.
	 */
	private int 			mColor = Color.rgb(220, 0, 31);
	
	// for image timer ---------------------------------------------------------------------------------------
	private int 			mImageRotationIndex = 0;
	/**
	 * Bound for the random draw in rotateImagesInMainImageView; only index 0 has an image assigned
	 * in its switch.
	 */
	private int 			mImagesToRotateMax = 2;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment;
	 * both the rotation runnable and the countdown runnable are posted on it, which keeps their
	 * view updates on that thread.
	 */
	private Handler			mInternalHandler = new Handler();

	// for random number generation --------------------------------------------------------------------------
	private Random 	  		mRandom = new Random();
	
	/**
	 * Set by refreshTimer and read by setUpTextViews, which therefore must run after the first
	 * refreshTimer call.
	 */
	private BrandInfoDO 	mBrandInfo;

	// Main Timer ---------------------------------------------------------------------------------------------
	private double 			mTime = 0;
	/**
	 * mTime is never decremented here; each tick passes it together with mStartTime, the
	 * wall-clock second of the last reload, to the base class helpers that build and check the
	 * countdown.
	 */
	private long 			mStartTime = 0L;
	/**
	 * Set by onResume and cleared by onPause; while false the countdown keeps rescheduling but
	 * neither redraws nor counts towards a refresh.
	 */
	private boolean 		isInView = false;
	
	/**
	 * True from the moment a brand info request is sent until refreshTimer runs again or the
	 * request fails; while true the countdown does not count towards a new refresh.
	 */
	private boolean 		isTimerRefreshUnderway = false;
	
	/**
	 * waitForRefreshCounter counts ticks spent near cut-off, and waitForRefreshCount is the random
	 * target drawn when the counter is 0; reaching the target sends one refresh request.
	 */
	private int 			waitForRefreshCounter = 0;
	private int 			waitForRefreshCount = 0;
	
	// hold the current object ---------------------------------------------------------------------------------
	private static LottoNormalHomeScreenGameFragment mLottoNormalHomeScreenGameFragment;
	
	/**
	 * Holds the fragment through a weak reference, so a pending message cannot keep a destroyed
	 * fragment in memory; messages that arrive after it has been collected are dropped.
	 */
	public static class TheHandler extends Handler {
		  private final WeakReference<LottoNormalHomeScreenGameFragment> mTarget; 

		  TheHandler(LottoNormalHomeScreenGameFragment target) {
		    mTarget = new WeakReference<LottoNormalHomeScreenGameFragment>(target);
		  } 
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	LottoNormalHomeScreenGameFragment target = mTarget.get();
	    	if (target == null)
	    		return;

	    	// arg1 selects success (1) or failure (2), as the log text shows; arg2 identifies the
	    	// requested action, and 40 matches the action code that refreshBrandInfo passes.
	    	if (msg != null) {
	    		//======================================================================================
		        // Api Success Invoked
		        //======================================================================================
		        if (msg.arg1 == 1) {
					if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
					switch (msg.arg2) {
						case 40:
							if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_REFRESH_TIMER_ACTIVITY");
							// Passing false reloads mTime and mStartTime without posting the
							// one-second runnable again, since the loop started from
							// setUpImageViews is still running.
							target.refreshTimer(false);
							break;
						default:
							break;
					}

		        //======================================================================================
		        // Api Failure Invoked
		        //======================================================================================
				} else if (msg.arg1 == 2) {
					if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
					// Clearing the flag and the counter lets the next tick near cut-off draw a new
					// random wait and retry after 1 to 5 more ticks.
					target.isTimerRefreshUnderway = false;
					target.waitForRefreshCounter = 0;
				}	    		
	    	}
	    }
	};
	// Receives the results of the brand info refresh
	public static TheHandler mHandler;
	
	/******************************************************************************************************************
	 * 
	 * refreshTimer
	 *
	 ******************************************************************************************************************/
	public void refreshTimer(boolean shouldStartTimer) {
		// Flags are reset before the try block, so even a failed reload still allows another
		// refresh attempt from the tick.
		isTimerRefreshUnderway = false;
		waitForRefreshCounter = 0;
		try {
			// Any failure from here on, such as no matching game or an empty draw list, lands in
			// the catch; mTime then keeps its previous value and, when shouldStartTimer is true,
			// the countdown is never started.
			mBrandInfo = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
			GameDO tmpGameDO = null;
			tmpGameDO = BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_LOTTO_6_OF_49);
			// Only the first draw in the list is used; for example, reading 3600 at wall-clock
			// second 1000 gives mTime 3600 and mStartTime 1000.
			mTime = tmpGameDO.GamesDrawsDO.get(0).RemainingSecondsToCutOffTime;
			mStartTime =  System.currentTimeMillis()/1000;
			// Painting once here shows the new time immediately instead of waiting up to a second
			// for the next tick.
			mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime, mStartTime), mColor));

			if (shouldStartTimer) startTimer();
		} catch (Exception ex) {
			if (Settings.useLogger) Log.w ("Lotto:", "mTimerImageView.setImageBitmap ---> Exception: " + ex.getMessage());
		}
	}
	
	/******************************************************************************************************************
	 * 
	 * public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 *
	 ******************************************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		View view = inflater.inflate(R.layout.home_screen_game_teaser_fragment_layout, container, false);
		
		// Both static fields are overwritten on every inflation, so only the latest view instance
		// receives gateway results through mHandler.
		mLottoNormalHomeScreenGameFragment = this;
		mHandler = new TheHandler(mLottoNormalHomeScreenGameFragment);
		
		setUpImageViews(view);
		setUpTextViews(view);
		setUpLayouts(view);

		return view;
	}
	
	/******************************************************************************************************************
	 * 
	 * private void setUpImageViews(View view)
	 *
	 ******************************************************************************************************************/
	private void setUpImageViews(View view) {
		mMainTeaserImageView = (ImageView) view.findViewById(R.id.mainTeaserImageView);
		
		// The drawable's intrinsic height becomes the view's minimum height, so the card reserves
		// the full teaser height.
		Drawable pix = getResources().getDrawable(R.drawable.teaser_lotto_01);
		int pixHeight = pix.getIntrinsicHeight();
		
		mMainTeaserImageView.setMinimumHeight(pixHeight);
		mMainTeaserImageView.setImageResource(R.drawable.teaser_lotto_01);

		mTeaserLogoImageView = (ImageView) view.findViewById(R.id.teaserLogoImageView);
		mTeaserLogoImageView.setImageResource(R.drawable.teaser_lotto_01_icon);
				
		mTimerImageView = (ImageView) view.findViewById(R.id.timerImageView);

		// This is the only call that starts the countdown loop; later refreshes from the handler
		// only reload its values.
		refreshTimer(true);
	}
	
	/******************************************************************************************************************
	 * 
	 * private void setUpTextViews(View view)
	 *
	 ******************************************************************************************************************/
	private void setUpTextViews(View view) {
		mUpperTextView = (TextView) view.findViewById(R.id.upperTextTextView);
		// Labels are blanked first, so missing data or an exception below leaves them empty.
		mUpperTextView.setText("");
		
		mUpperTextView.setTextColor(mColor);
		
		mMiddleTextView = (TextView) view.findViewById(R.id.middleTextTextView);
		mMiddleTextView.setText("");
		
		mMiddleTextView.setTextColor(mColor);
		
    	try {
    		GameDO tmpGameDO = BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_LOTTO_6_OF_49);

        	String 	textStr = tmpGameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
			String 	prefixTextStr = tmpGameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			String	dayTextStr = tmpGameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;

    		if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment ---> textStr: " + textStr);
        	if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment ---> prefixTextStr: " + prefixTextStr);

    		// A non-empty jackpot text gets a big size; otherwise the prefix gets a small size.
    		// Each size is swapped for a width-specific dimension only when getScreenWidth is
    		// exactly 480, 540, 720 or 768, so a width of 1080 keeps the generic size.
    		int fontSize = R.dimen.teaser_fragment_upper_label_text_size_big;
        	if (textStr != null) {
            	if (!textStr.isEmpty()) {
            	    //-----------------------------------------------------
            	    // font size depends on the screen width
            	    //-----------------------------------------------------
            		if (getScreenWidth() == 480) fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_480;
            		else if (getScreenWidth() == 540) fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_540;
            		else if (getScreenWidth() == 720) fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_720;
            		else if (getScreenWidth() == 768) fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_768;
    	                
    	            mUpperTextView.setTextSize(getResources().getDimension(fontSize));
    	            mUpperTextView.setText(textStr); 
            	} else {
            		// An empty jackpot text falls back to the prefix, which is shown only if it is
            		// non-empty too.
            		fontSize = R.dimen.teaser_fragment_upper_label_text_size_small;
            		if (prefixTextStr != null) {
            			if (!prefixTextStr.isEmpty()) {
            				
            				if (getScreenWidth() == 480) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_480;
                    		else if (getScreenWidth() == 540) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_540;
                    		else if (getScreenWidth() == 720) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_720;
                    		else if (getScreenWidth() == 768) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_768;

            	            mUpperTextView.setTextSize(getResources().getDimension(fontSize));
            	            mUpperTextView.setText(prefixTextStr);     
            			}
            		}
                }
        	} else {
        		// A null jackpot text shows the prefix whenever the prefix is non-null, even if it
        		// is empty; if both are null the label stays blank.
        		if ((textStr == null) && (prefixTextStr != null)) {
        			fontSize = R.dimen.teaser_fragment_upper_label_text_size_small;
        			
        			if (getScreenWidth() == 480) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_480;
            		else if (getScreenWidth() == 540) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_540;
            		else if (getScreenWidth() == 720) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_720;
            		else if (getScreenWidth() == 768) fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_768;

    	            mUpperTextView.setTextSize(getResources().getDimension(fontSize));
    	            mUpperTextView.setText(prefixTextStr);     
        		}
            }
        	
        	if (dayTextStr != null) {
            	if (!dayTextStr.isEmpty()) {
            		// For example, a weekday of Saturday displays as AM SATURDAY.
            		mMiddleTextView.setText("AM " + dayTextStr.toUpperCase());
            	}
        	}
        	
    	} catch (Exception ex) {
    		// Any failure, such as mBrandInfo being null after a failed load, ends text setup
    		// early, and labels set before the failure keep their values.
    		if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment ---> setUpTextViews ---> Exception: " + ex.getMessage());
    	}
	}

	/******************************************************************************************************************
	 * 
	 * private void setUpLayouts(View view)
	 *
	 ******************************************************************************************************************/
    private void setUpLayouts(View view) {
		mRootRelativeLayout = (RelativeLayout) view.findViewById(R.id.rootRelativeLayout);
		// The whole card is the tap target and opens the Lotto lines screen through the shared
		// BaseActivity.
		mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
    		@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startLottoLinesActivity();
			}
				
		});
    }
    
	/******************************************************************************************************************
	 * 
	 * onPause
	 *
	 *****************************************************************************************************************/	
    public void onPause() {
        super.onPause();
        // Only the image rotation is stopped here; the countdown runnable keeps posting itself
        // every second and relies on isInView to stay idle.
        stopRotateImagesTimer();
        isInView = false;
    }

	/******************************************************************************************************************
	 * 
	 * onResume
	 *
	 *****************************************************************************************************************/		
    public void onResume() {
        super.onResume();
        // Rotation is not restarted here; only the countdown resumes redrawing, on its next tick.
        isInView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown is stopped here rather than in onPause so that it survives pause and
        // resume. The static reference is cleared only if it still points at this instance, so a
        // newer fragment's registration is kept.
        stopTimer();
        if (mLottoNormalHomeScreenGameFragment == this)
            mLottoNormalHomeScreenGameFragment = null;
    }
	
	/*******************************************************************************************************************
	 * 
	 * rotateImagesInMainImageView
	 * 
	 * Picks another teaser image for the main ImageView; called every 12 seconds by the rotation timer.
	 * 
	 ******************************************************************************************************************/
	private void rotateImagesInMainImageView() {
		// dice is a random int reduced modulo mImagesToRotateMax; a value equal to the current
		// index causes a recursive redraw, so the stored index differs from the previous one. Only
		// index 0 maps to an image; other values just update the index.
		int dice = mRandom.nextInt() % mImagesToRotateMax;
		if (dice == mImageRotationIndex) {
			this.rotateImagesInMainImageView();
		} else {
			mImageRotationIndex = dice;
				
			switch (mImageRotationIndex) {
				case 0 : 
					mMainTeaserImageView.setImageResource(R.drawable.teaser_lotto_01);
					break;
				
				default: // Do nothing at this time....
					 break;
			}
		}
	}
	
	/******************************************************************************************************************
	 * 
	 * startRotateImagesTimer
	 * 
	 * for Image/Graphics rotation specifically stopRotateImagesTimer()
	 * 
	 *****************************************************************************************************************/
	public void startRotateImagesTimer() {
		// The first rotation happens 12 seconds after this call and the runnable then reposts
		// itself, so calling this twice runs two rotation loops until stopRotateImagesTimer
		// removes both.
		mInternalHandler.postDelayed(mRotateImagesTimer, 12000); 
	}
	
	/******************************************************************************************************************
	 * 
	 * stopRotateImagesTimer
	 * 
	 * for Image/Graphics rotation specifically startRotateImagesTimer()
	 * 
	 *****************************************************************************************************************/
	public void stopRotateImagesTimer() {
		mInternalHandler.removeCallbacks(mRotateImagesTimer); 
	}
	
	private Runnable mRotateImagesTimer = new Runnable() {
		public void run() {
			rotateImagesInMainImageView();
			mInternalHandler.postDelayed(this, 12000); // currently set to 12 seconds.
		}
	};
	
	private void refreshBrandInfo() {
		// The flag is raised before the request so that ticks during the request neither count nor
		// queue another one; only refreshTimer or the failure message lowers it.
		isTimerRefreshUnderway = true;
		if (Settings.useLogger) Log.w ("Lotto:", "LottoNormalHomeScreenGameFragment ---> refreshBrandInfo() ---> Called");
		// The 40 here is the action code that the handler matches on success; passing the
		// application context keeps the request from holding the activity.
		BaseActivity.getBaseActivity().getService().getGatewayAPI().startGetBrandInfo(getActivity().getApplicationContext(), 1, 40, 23);
	}
	
	/******************************************************************************************************************
	 * 
	 * startTimer
	 * 
	 * for Main LOTTO Count Down Timer specifically stopTimer()
	 * 
	 *****************************************************************************************************************/	
	private void startTimer() {
		// A zero delay queues the first tick on the handler instead of running it inline.
		mInternalHandler.postDelayed(mTimer, 0); 
	}
	
	/******************************************************************************************************************
	 * 
	 * stopTimer
	 * 
	 * for Main LOTTO Count Down Timer specifically startTimer()
	 * 
	 *****************************************************************************************************************/	
	private void stopTimer() {
		// removeCallbacks drops every pending post of mTimer, which ends the loop, since the
		// runnable continues only by reposting itself.
		mInternalHandler.removeCallbacks(mTimer); 
	}
	
	private Runnable mTimer = new Runnable() {
		public void run() {
			
			if (isInView) {
				if (!isTimerRefreshUnderway) {
					// Worked example: when the value first drops below 6 with the counter at 0, a
					// target such as 3 is drawn. The counter then reads 1, 2 and 3 on consecutive
					// ticks, and the third tick sends the request; after that the raised flag
					// stops the counting.
					if (updateTotalSeconds(mTime, mStartTime) < 6) {
						// refresh after a random number of ticks when the cut-off time is close
						if (waitForRefreshCounter == 0) {
							Random rand = new Random();
							// nextInt(5) yields 0 to 4, so the wait is 1 to 5 ticks.
							waitForRefreshCount = rand.nextInt(5) + 1;
						}
						waitForRefreshCounter++;
						if (waitForRefreshCounter == waitForRefreshCount) refreshBrandInfo();
					}
				}
				// The redraw happens on every visible tick, whether or not a refresh was just
				// requested.
				mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime, mStartTime), mColor));
			}
			
			// Rescheduling sits outside the isInView check, so the loop survives pause and only
			// stopTimer ends it.
			mInternalHandler.postDelayed(this, 1000); // currently set to 1 second.
		}
	};
}
