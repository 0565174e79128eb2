/*
 * A home-screen teaser for one game: it loads stored brand info, shows a teaser image, jackpot
 * text and the draw weekday, and redraws a countdown image once a second from a Runnable on an
 * internal Handler. The countdown is computed from two values that refreshTimer captures: the
 * remaining seconds of the first draw and the wall-clock start in seconds. Near cut-off it asks
 * the gateway for fresh brand info after a random 1–5 ticks. The static TheHandler then receives
 * the result and either reloads the timer values or clears the refresh state so a later tick can
 * ask again.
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

public class EurojackpotHomeScreenGameFragment extends HomeScreenGameBaseFragment {

	/**
	 * Points at the most recently created view; onDestroyView clears it only if it still refers to
	 * this instance.
	 */
	private static EurojackpotHomeScreenGameFragment mEurojackpotHomeScreenGameFragment = null;
	/**
	 * Replaced on every onCreateView and holds the fragment only weakly.
	 */
	public static TheHandler mHandler = null;
	
	private RelativeLayout mRootRelativeLayout = null;
	private ImageView mTeaserLogoImageView = null;
	private ImageView mMainTeaserImageView = null;
	private ImageView mTimerImageView = null;
	private TextView mUpperTextView = null;
	private TextView mMiddleTextView = null;
	
	private int mColor = Color.rgb(141, 90, 37);
	
	private int mImagesToRotateMax = 2;
	private int mImageRotationIndex = 0;
	private Handler mInternalHandler = new Handler();
	private Random mRandom = new Random();
	private BrandInfoDO mBrandInfo = null;
	/**
	 * Remaining seconds of the first draw, paired with mStartTime (epoch seconds at capture) to
	 * compute the countdown.
	 */
	private double mTime = 0;
	private long mStartTime = 0L;
	private boolean isInView = false;
	/**
	 * Set while a brand-info request is pending, so the tick loop does not send another one.
	 */
	private boolean isTimerRefreshUnderway = false;
	private int waitForRefreshCounter = 0; 
	private int waitForRefreshCount = 0;
	
	/**
	 * This resets the refresh state first, so a new refresh can happen, then reads the stored
	 * brand info and the first draw's remaining seconds and draws once immediately. Any exception,
	 * for example an empty draw list at get(0), is only logged, and the timer is then not started.
	 */
	public void refreshTimer(boolean shouldStartTimer) {
		isTimerRefreshUnderway = false;
		waitForRefreshCounter = 0;
		try {
			mBrandInfo = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
			GameDO eurojackpotGameDO = BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_EURO_JACKPOT);
			mTime = eurojackpotGameDO.GamesDrawsDO.get(0).RemainingSecondsToCutOffTime;
			mStartTime = System.currentTimeMillis() / 1000L;
			mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime, mStartTime), Color.WHITE));
			if(shouldStartTimer)
				startTimer();
		} catch (Exception ex) {
			if(Settings.useLogger)
				Log.w("Lotto:", "mTimerImageView.setImageBitmap ---> Exception: " + ex.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the container adds it.
		View view = inflater.inflate(R.layout.home_screen_game_teaser_fragment_layout, container, false);
		
		try {
			mBrandInfo = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");
		} catch (Exception ex) {
			if(Settings.useLogger)
				Log.w("Lotto:", "checkForLoginState() ---> Exception: " + ex.getMessage());
		}
		
		mEurojackpotHomeScreenGameFragment = this;
		mHandler = new TheHandler(mEurojackpotHomeScreenGameFragment);
		
		// The order matters: setUpImageViews assigns mTimerImageView before refreshTimer draws
		// into it, and setUpTextViews relies on mBrandInfo having been loaded above.
		setUpImageViews(view);
		setUpLayouts(view);
		setUpTextViews(view);
		
		return view;
	}
	
	private void setUpImageViews(View view) {
		// Teaser image views
		mMainTeaserImageView = (ImageView) view.findViewById(R.id.mainTeaserImageView);
		// Setting the minimum height to the drawable's intrinsic height makes the view reserve the
		// image's full height.
		Drawable pix = getResources().getDrawable(R.drawable.teaser_ejp_01);
		int pixHeight = pix.getIntrinsicHeight();
		mMainTeaserImageView.setMinimumHeight(pixHeight);
		mMainTeaserImageView.setImageResource(R.drawable.teaser_ejp_01);
		
		mTeaserLogoImageView = (ImageView) view.findViewById(R.id.teaserLogoImageView);
		mTeaserLogoImageView.setImageResource(R.drawable.teaser_ejp_01_icon);
		
		// Timer image view
		mTimerImageView = (ImageView) view.findViewById(R.id.timerImageView);
		
		refreshTimer(true);
	}
	
	private void setUpTextViews(View view) {
		mUpperTextView = (TextView) view.findViewById(R.id.upperTextTextView);
		mUpperTextView.setText("");
		
		mMiddleTextView = (TextView) view.findViewById(R.id.middleTextTextView);
		mMiddleTextView.setText("");
		
		try {
			GameDO gameDO = BaseActivity.getBaseActivity().findGameByID(mBrandInfo, Settings.GAME_ID_EURO_JACKPOT);
			String textStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
			String prefixTextStr = gameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
			String dayTextStr = gameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;
			
			if(Settings.useLogger) Log.w("Lotto:", "EurojackpotHomeScreenGameFragment ---> textStr: " + textStr);
			if(Settings.useLogger) Log.w("Lotto:", "EurojackpotHomeScreenGameFragment ---> prefixTextStr: " + prefixTextStr);
			
			// fontSize holds a dimension resource id that is resolved by getDimension. Only the
			// exact widths 480, 540, 720 and 768 pick a variant, and any other width keeps the
			// default. For example, non-empty text at width 720 uses big_720. An empty text with
			// an empty prefix leaves the view blank.
			int fontSize = R.dimen.teaser_fragment_upper_label_text_size_big;
			if(textStr != null) {
				if(!textStr.isEmpty()) {

					if(getScreenWidth() == 480)
						fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_480;
					else if (getScreenWidth() == 540)
						fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_540;
					else if (getScreenWidth() == 720)
						fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_720;
					else if (getScreenWidth() == 768)
						fontSize = R.dimen.teaser_fragment_upper_label_text_size_big_768;
					
					mUpperTextView.setTextSize(getResources().getDimension(fontSize));
					mUpperTextView.setText(textStr);
				} else {
					
					fontSize = R.dimen.teaser_fragment_upper_label_text_size_small;
					if (prefixTextStr != null && !prefixTextStr.isEmpty()) {
						
						if(getScreenWidth() == 480)
							fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_480;
						else if (getScreenWidth() == 540)
							fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_540;
						else if (getScreenWidth() == 720)
							fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_720;
						else if (getScreenWidth() == 768)
							fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_768;
						
						mUpperTextView.setTextSize(getResources().getDimension(fontSize));
						mUpperTextView.setText(prefixTextStr);
					}
				}
			} else if (textStr == null && prefixTextStr != null) {
				
				fontSize = R.dimen.teaser_fragment_upper_label_text_size_small;
				
				if(getScreenWidth() == 480)
					fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_480;
				else if (getScreenWidth() == 540)
					fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_540;
				else if (getScreenWidth() == 720)
					fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_720;
				else if (getScreenWidth() == 768)
					fontSize = R.dimen.teaser_fragment_upper_label_text_size_small_768;
				
				mUpperTextView.setTextSize(getResources().getDimension(fontSize));
				mUpperTextView.setText(prefixTextStr);
			}
			
			if (dayTextStr != null && !dayTextStr.isEmpty()) {
				mMiddleTextView.setText("AM " + dayTextStr.toUpperCase());
			}
		} catch (Exception ex) {
			if(Settings.useLogger) Log.w("Lotto:", "EurojackpotHomeScreenGameFragment ---> setUpTextViews ---> Exception: " + ex.getMessage());
		}
	}
	
	private void setUpLayouts(View view) {
		
		mRootRelativeLayout = (RelativeLayout) view.findViewById(R.id.rootRelativeLayout);
		
		mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startEurojackpotActivity();
			}
		});
		
	}
	
	private void rotateImagesInMainImageView() {		
		// nextInt() can be negative, so with a maximum of 2 the dice is -1, 0 or 1. A dice equal
		// to the current index is thrown away by recursing.
		int dice = (mRandom.nextInt() % mImagesToRotateMax);
		if(dice == mImageRotationIndex) {
			
			rotateImagesInMainImageView();
		} else {
			mImageRotationIndex = dice;
			switch(mImageRotationIndex) {
				case 0:
					mMainTeaserImageView.setImageResource(R.drawable.teaser_ejp_01);
					break;
			}
		}
	}
	
	/**
	 * This runnable reposts itself every 12 seconds until stopRotateImagesTimer removes it.
	 */
	private Runnable mRotateImagesTimer = new Runnable() {

		@Override
		public void run() {

			rotateImagesInMainImageView();
			
			mInternalHandler.postDelayed(mRotateImagesTimer, 12000);
		}
	};
	
	/**
	 * This runnable reposts itself every second even when the view is not shown, and only drawing
	 * is skipped then; stopTimer in onDestroyView ends it. On the first tick below the threshold a
	 * target of 1–5 is drawn, and each later tick increments the counter. For example, with a
	 * target of 3 the third tick under 6 calls refreshBrandInfo. That call sets
	 * isTimerRefreshUnderway, which skips this block until the state is reset.
	 */
	private Runnable mTimer = new Runnable() {

		@Override
		public void run() {
			
			if (isInView) {
				
				// shortly before cut-off, refresh the brand info after a random number of ticks
				if (!isTimerRefreshUnderway && updateTotalSeconds(mTime, mStartTime) < 6.0) {
					
					if (waitForRefreshCounter == 0) {
						Random random = new Random();
						waitForRefreshCount = random.nextInt(5) + 1;
					}
					
					waitForRefreshCounter++;
					
					if (waitForRefreshCounter == waitForRefreshCount)
						refreshBrandInfo();
				}
				
				mTimerImageView.setImageBitmap(drawTextToBitmap(buildTimeString(mTime, mStartTime), Color.WHITE));
			}

			mInternalHandler.postDelayed(mTimer, 1000);
		}
	};
	
	/**
	 * The rotation timer is stopped, but mTimer keeps posting; isInView only suppresses its work.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopRotateImagesTimer();
		isInView = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isInView = true;
	}
	
	/**
	 * The tick loop is removed before the view goes away, so no later tick draws into a stale
	 * image view.
	 */
	@Override
	public void onDestroyView() {
		stopTimer();
		if (mEurojackpotHomeScreenGameFragment == this)
			mEurojackpotHomeScreenGameFragment = null;
		super.onDestroyView();
	}
	
	public void startRotateImagesTimer() {
		mInternalHandler.postDelayed(mRotateImagesTimer, 12000);
	}
	
	public void stopRotateImagesTimer() {
		mInternalHandler.removeCallbacks(mRotateImagesTimer);
	}
	
	/**
	 * The pending flag is set before the request so the next tick cannot start a second one. The
	 * 40 passed here is the value TheHandler matches in arg2 to reload the timer.
	 */
	private void refreshBrandInfo() {
		
		isTimerRefreshUnderway = true;
		
		if(Settings.useLogger) Log.w("Lotto:", "EurojackpotHomeScreenGameFragment ---> refreshBrandInfo() ---> Called");
		
		BaseActivity.getBaseActivity().getService()
		.getGatewayAPI()
		.startGetBrandInfo(getActivity().getApplicationContext(), 
									1, 
									40, 
									24);
	}
	
	private void startTimer() {
		// A delay of 0 runs the first tick on the next pass of the message loop.
		mInternalHandler.postDelayed(mTimer, 0);
	}
	
	private void stopTimer() {
		mInternalHandler.removeCallbacks(mTimer);
	}
	
	/**
	 * The weak reference keeps a queued message from holding on to a destroyed fragment, and
	 * messages are dropped once it is collected. Only arg1 values 1 and 2 are handled.
	 */
	public static class TheHandler extends Handler {

		  private final WeakReference<EurojackpotHomeScreenGameFragment> mTarget;

		  TheHandler(EurojackpotHomeScreenGameFragment target) {
		      
			  mTarget = new WeakReference<EurojackpotHomeScreenGameFragment>(target);
		  }

		  @Override
		  public void handleMessage(Message msg) {
			  
			  if(msg != null) {
				  EurojackpotHomeScreenGameFragment target = mTarget.get();
				  if (target == null)
				  	return;
				  switch(msg.arg1) {

					  case 1:

						  if(Settings.useLogger) Log.w("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
						  
						  switch(msg.arg2) {
						  	  
						  	case 40:
						  
						  		if(Settings.useLogger) Log.w("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_REFRESH_TIMER_ACTIVITY");
						  		// false is passed because mTimer is still reposting itself;
						  		// passing true would post a second copy and double the ticks.
						  		target.refreshTimer(false);
						  		break;
						  }
						  
						  break;
						  
					  // Failure clears the refresh state, so a later tick can ask again.
					  case 2:

						  if(Settings.useLogger) Log.w("Lotto:", "LottoNormalHomeScreenGameFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
						  target.isTimerRefreshUnderway = false;
						  target.waitForRefreshCounter = 0;
						  break;
				  }
			  }
		  }
	}
}
