/*
 * Shows three game teaser fragments in a ViewPager with three indicator dots and a newsfeed title,
 * and pages through them on its own. A self-reposting Runnable on mInternalHandler calls
 * autoscrollViewPager every 30 seconds, bouncing 0, 1, 2, 1, 0. The timer is started from setUpUI
 * and onAttachedToWindow, stopped on detach, and paused while a finger is on the pager. The
 * isAutoscrollTimerStarted flag keeps these calls from posting the Runnable twice. Other code can
 * show or hide the newsfeed title by sending a message to the static mHandler, which holds the
 * view only through a WeakReference.
 */
package eu.valvolix.web.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

import java.lang.ref.WeakReference;

public class ViewPagerListItem extends LinearLayout 
{	
	/**
	 * This flag belongs to each instance. While it is set, startAutoscrollTimer in this
	 * instance posts nothing.
	 */
	private boolean isAutoscrollTimerStarted = false;
	
	//Just for MainScreen NewsFeed
	public static final int NEWSFEED_TITLE_SHOW = 1;
	public static final int NEWSFEED_TITLE_HIDE = 2;
	/**
	 * Static so code outside the view can reach it. Every call to the one-argument constructor
	 * replaces it, so messages reach the most recently built instance of that kind; the XML
	 * constructors leave it untouched.
	 */
	public static TheHandler mHandler;
	/**
	 * Set by the one-argument constructor and cleared in onDetachedFromWindow only if it still
	 * points to the detaching instance, so a newer instance's reference is not wiped.
	 */
	private static ViewPagerListItem mViewPagerListItem;
	
	private ScreenSlidePagerAdapter mScreenSlidePagerAdapter;
	private ViewPager mViewPager;
	private ImageView mViewPagerFirstIndicatorDotImageView;
	private ImageView mViewPagerSecondIndicatorDotImageView;
	private ImageView mViewPagerThirdIndicatorDotImageView;
	
	private RelativeLayout mSeparatorRelativeLayout;
	
	private TextView mMyNewsfeedTextView;
	
	/**
	 * Created on the constructing thread, so the autoscroll Runnable and its reposts run on that
	 * thread's Looper.
	 */
	private Handler mInternalHandler = new Handler();
	/**
	 * False steps forward (+1) from page 1 and true steps back (-1). Page 0 sets the flag to
	 * false and page 2 sets it to true.
	 */
	private boolean mViewPagerScrollDirection = false;
	
	/**
	 * One fragment per page, created with the view and handed out again by
	 * ScreenSlidePagerAdapter.getItem whenever the pager asks for that position.
	 */
	Fragment mLottoNormalHomeScreenGameFragment = new LottoNormalHomeScreenGameFragment();
	Fragment mGlucksspiraleHomeScreenGameFragment = new GlucksspiraleHomeScreenGameFragment();
	Fragment mEurojackpotHomeScreenGameFragment = new EurojackpotHomeScreenGameFragment();
	
	/**
	 * Each run scrolls one page and then posts itself again after 30000 ms, so it keeps firing
	 * until stopAutoscrollTimer removes it from mInternalHandler.
	 */
	private Runnable mViewPagerAutoscrollTimer = new Runnable() 
	{
		@Override
		public void run() 
		{
			autoscrollViewPager();
			mInternalHandler.postDelayed(mViewPagerAutoscrollTimer, 30000);
		}

	};
	
	// Moves back and forth across the three pages, reversing direction at either end
	private void autoscrollViewPager()
	{
		if(Settings.useLogger)Log.w("Lotto:", "autoscrollViewPager() ---> mViewPager.getCurrentItem(): " + mViewPager.getCurrentItem());
		
		// Starting on page 0 with the flag false, successive ticks visit 1, then 2 (flag becomes
		// true), then 1, then 0 (flag becomes false), then 1 again; a position outside 0 to 2 does
		// nothing.
		switch(mViewPager.getCurrentItem())
		{
			case 0:
			{
				// Page 0 is an end, so the direction from page 1 becomes forward.
				mViewPagerScrollDirection = false;
				
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;
			}
			
			case 1:
			{
				if(mViewPagerScrollDirection == false)
				{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				else
				{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				}
				break;
			}
			
			case 2:
			{
				mViewPagerScrollDirection = true;
				
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				break;
			}
		}
	}
	
	/**
	 * Called from setUpUI, onAttachedToWindow and after a touch ends. Only the first call since
	 * the last stop posts the Runnable, so repeated calls do not stack extra timers that would
	 * scroll faster.
	 */
	private void startAutoscrollTimer()
	{
		if(isAutoscrollTimerStarted == false)
		{
			isAutoscrollTimerStarted = true;
			mInternalHandler.postDelayed(mViewPagerAutoscrollTimer, 30000);
		}
	}
	
	/**
	 * Clearing the flag lets the next startAutoscrollTimer post again. removeCallbacks drops any
	 * pending run, including one the Runnable has already reposted.
	 */
	private void stopAutoscrollTimer()
	{
		isAutoscrollTimerStarted = false;
		mInternalHandler.removeCallbacks(mViewPagerAutoscrollTimer);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		startAutoscrollTimer();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Stopping here keeps the Runnable from moving the pager after the view leaves the window;
		// onAttachedToWindow starts it again if the view returns.
		stopAutoscrollTimer();
		if(mViewPagerListItem == this)
		{
			mViewPagerListItem = null;
		}
		super.onDetachedFromWindow();
	}
	
	public ViewPagerListItem(Context context) 
	{
		super(context);
		// Just for MainScreen NewsFeed
		mViewPagerListItem = ViewPagerListItem.this;
		// The handler reaches the new instance through a WeakReference, so keeping mHandler in a
		// static field does not keep the view alive.
		mHandler = new TheHandler(mViewPagerListItem);
		setUpUI(context);
	}
	
	public ViewPagerListItem(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setUpUI(context);  
	}
	
	public ViewPagerListItem(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setUpUI(context);
	}
	
	       
	@SuppressLint("NewApi")
	private void setUpUI(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout under this LinearLayout, so the lookups
		// in the setUp methods search that inflated tree.
		View view = inflater.inflate(R.layout.home_screen_view_pager_list_item, this);
		
		// The dot views are looked up before the pager is set up, since the page listener added
		// there writes to them.
		setUpImageViews(view);
		setUpViewPager(view);
		setUpLayout(view);
		setUpTextViews(view);
		
		// This only starts a timer if this instance has not already started one.
		startAutoscrollTimer();
	} 
	
	private void setUpTextViews(View view) 
	{
		mMyNewsfeedTextView = (TextView) view.findViewById(R.id.myNewsfeedTextView);
		mMyNewsfeedTextView.setTextColor(getResources().getColor(R.color.black_color));
 		// The title is shown only when checkForLoginState returns non-null; TheHandler can change
 		// this visibility later.
 		if(BaseActivity.getBaseActivity().checkForLoginState() != null)
		{
 			mMyNewsfeedTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mMyNewsfeedTextView.setVisibility(View.GONE);
		}
 		
	}

	private void setUpImageViews(View view)
	{
		mViewPagerFirstIndicatorDotImageView = (ImageView) view.findViewById(R.id.firstPageIndicatorImageView);
		mViewPagerSecondIndicatorDotImageView = (ImageView) view.findViewById(R.id.secondPageIndicatorImageView);
		mViewPagerThirdIndicatorDotImageView = (ImageView) view.findViewById(R.id.thirdPageIndicatorImageView);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setUpViewPager(View view)
	{
		mViewPager = (ViewPager) view.findViewById(R.id.homeScreenGameTeasersViewPager);
		// The adapter works with the activity's support FragmentManager, obtained through
		// BaseActivity.getBaseActivity().
		mScreenSlidePagerAdapter = new ScreenSlidePagerAdapter(BaseActivity.getBaseActivity().getSupportFragmentManager());
		mViewPager.setAdapter(mScreenSlidePagerAdapter);
		
		// With only three pages, a limit of 3 keeps every page's fragment alive, so swiping or
		// autoscrolling does not rebuild them.
		mViewPager.setOffscreenPageLimit(3);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
		         // The dots follow the position argument, which the pager reports as the leftmost
		         // page shown during a scroll; once a page settles, that is the current page.
		         switch (position) 
		         {
		         	case(0):
		         	{
		         		mViewPagerFirstIndicatorDotImageView.setImageResource(R.drawable.pager_dot_selected);
		         		mViewPagerSecondIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		mViewPagerThirdIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		break;
		         	} 
		         
		         	case(1): 
		         	{
		         		mViewPagerFirstIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		mViewPagerSecondIndicatorDotImageView.setImageResource(R.drawable.pager_dot_selected);
		         		mViewPagerThirdIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		break;
		         	} 
		         
		         	case(2):
		         	{
		         		mViewPagerFirstIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		mViewPagerSecondIndicatorDotImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
		         		mViewPagerThirdIndicatorDotImageView.setImageResource(R.drawable.pager_dot_selected);
		         		break;
		         	}
		         }
			}
		
			@Override
			public void onPageSelected(int position) {/*Nothing to do*/} 
	
			@Override
			public void onPageScrollStateChanged(int state) {/*Nothing to do*/}
		});
		
		mViewPager.setOnTouchListener(new OnTouchListener() 
		{   
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only down, up and cancel are handled. The timer stops on touch and restarts when
				// the finger lifts or the gesture is cancelled.
				switch(event.getAction())
				{
					case(MotionEvent.ACTION_DOWN):
					{
						stopAutoscrollTimer();
						break;
					}
					
					case(MotionEvent.ACTION_UP):
					case(MotionEvent.ACTION_CANCEL):
					{
						startAutoscrollTimer();
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the ViewPager still handles the
				// swipe itself.
				return false;
			}
		});	   
	}
	
	private void setUpLayout(View view)
	{
		mSeparatorRelativeLayout = (RelativeLayout) view.findViewById(R.id.separatorRelativeLayout);
		
		// The separator's top margin equals this drawable's intrinsic height in pixels, which
		// places the separator below an area the size of one teaser.
		Drawable teaserLayoutDrawable = getResources().getDrawable(R.drawable.teaser_lotto_01);
		int separatorHeight = teaserLayoutDrawable.getIntrinsicHeight();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, separatorHeight, 0, 0);
		mSeparatorRelativeLayout.setLayoutParams(layoutParams);
	}
	
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
    {
        public ScreenSlidePagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) 
        {
        	// The Lotto fragment is the fallback and is returned for any position outside 0 to 2.
        	Fragment fragment = mLottoNormalHomeScreenGameFragment;
        	switch(position)
        	{   
        		case(0):
        		{
        			fragment = mLottoNormalHomeScreenGameFragment;
        			break;
        		}
        		
        		case(1):
        		{
        			fragment = mEurojackpotHomeScreenGameFragment;
        			break;
        		}
        		
        		case(2):
        		{
        			fragment = mGlucksspiraleHomeScreenGameFragment;
            		break;
        		}
        	}
        	return fragment;
        }
        
        @Override
        public int getCount() 
        {
            // This count must match the three cases in getItem, the three dots and the range
            // autoscrollViewPager moves across.
            return 3;
        }
    }

    //Just for MainScreen NewsFeed
    public static class TheHandler extends Handler
	{
		private final WeakReference<ViewPagerListItem> mTarget;
		
		TheHandler(ViewPagerListItem target) 
		{
			mTarget = new WeakReference<ViewPagerListItem>(target);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg != null)
			{
				// If the view has already been garbage-collected, the message is dropped.
				ViewPagerListItem viewPagerListItem = mTarget.get();
				if (viewPagerListItem == null)
					return;
					
				// Only an arg1 of 3 is handled, with arg2 choosing NEWSFEED_TITLE_SHOW or
				// NEWSFEED_TITLE_HIDE; other values are ignored.
				switch(msg.arg1)
				{
					case(3):
					{
						switch(msg.arg2)
						{
							case(NEWSFEED_TITLE_SHOW):
							{
								viewPagerListItem.mMyNewsfeedTextView.setVisibility(View.VISIBLE);
								break;
							}
							
							case(NEWSFEED_TITLE_HIDE):
							{
								viewPagerListItem.mMyNewsfeedTextView.setVisibility(View.GONE);
								break;
							}
						}
					}
				}
			}
		}
	}
}
