/*
 * Runs the home screen: a list whose first row is a pager item followed by newsfeed entries, a
 * slide-out drawer menu, and start-up prompts for updates, rating and push registration. onCreate
 * builds the UI, which creates the static handler, then acts on brand info, the intent's "state"
 * extra and any pending push event. onResume refreshes the login state and requests the newsfeed.
 * Gateway requests report back as TheHandler messages whose arg1 gives the outcome and arg2 the
 * action, so a success for action 36 ends in setNewsfeed reading the stored list. Taps on newsfeed
 * rows are routed by each row's app event id to other screens or to a ticket popup, guarded by a
 * static flag.
 */
package eu.valvolix.web.home;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.GetNewsFeedListRequestData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.NewsFeed;
import eu.valvolix.web.dataobjects.NewsFeedListData;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SetPushNotificationsDeviceRegistrationIdRequestData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.preferences.AppEventsIDs;
import eu.valvolix.web.push.GCMIntentService;
import eu.valvolix.web.service.LottoService;
import eu.valvolix.web.splash.SplashActivity;
import eu.valvolix.web.ticketshistory.MyTicketPopupFragment;
import eu.valvolix.web.tutorial.TutorialViewPagerFragment;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class HomeActivity extends BaseActivity
{
	
	/**
	 * Static, so one flag covers every instance; set by a newsfeed tap and cleared in onResume or
	 * whenever a tap opens nothing, so at most one detail screen is started per tap sequence.
	 */
	public static boolean mIsShowingTicketDetails = false;
	/**
	 * Only read here: while false, every onCreate sends the stored push registration id to the
	 * server.
	 */
	public static boolean mIsAccessChannelSet = false;
	
	private BrandInfoDO mBrandInfo;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private DrawerMenuListAdapter mDrawerMenuListAdapter;
	/**
	 * Set in setupUI to the newest instance and cleared in onDestroy only if it still points to
	 * the instance being destroyed, so an older screen dying late cannot wipe a newer one.
	 */
	private static HomeActivity mHomeActivity;
	
	/**
	 * Values expected in the launching intent's "state" extra and switched on in onCreate.
	 */
	public static final int STATE_FIRST_START_TUTORIAL = 1;
	public static final int STATE_FIRST_LOGIN_WELCOME = 2;
	public static final int STATE_LOGGED_OUT = 3;
	public static final int STATE_LOGGED_OUT_TRY_LOGIN = 4;
	public static final int STATE_LOGGED_IN = 5;
	public static final int STATE_LOGGED_IN_SHOW_TICKET_DELETED_TOAST = 6;	
	
	private ProgressBar mNewsfeedProgressBar;
	private NewsfeedListView mNewsfeedListView;
    /**
     * Backing rows of the newsfeed list; after setupUI index 0 is always pagerListItem, so a list
     * position equals its index here, which processClickOnNewsfeed relies on.
     */
    public Vector mNewsfeedListItemsVector = new Vector(1);
    /**
     * Static, so gateway callbacks can post to it without holding the activity; replaced by each
     * setupUI call so it targets the newest instance.
     */
    public static HomeActivity.TheHandler mHandler;
    
    /**
     * Kept in a field so each newsfeed refresh can put the same pager row back at index 0 after
     * clearing the vector.
     */
    private ViewPagerListItem pagerListItem; 

	private static final int SECONDS_IN_THE_MINUTE = 60;
	private static final int SECONDS_IN_THE_HOUR = 3600; //60 * 60
	private static final int SECONDS_IN_THE_DAY = 86400; //60 * 60 * 24
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(Settings.useLogger)
		{
			Log.w("Lotto:", "HomeActivity  ----->  onCreate");    			
		}
		
		setContentView(R.layout.home_screen_single_list_activity_layout);
		
		// Brand info drives the update check, the rate prompt and the first-login version save;
		// when it is null, the update check, intent state and pending push handling are all
		// skipped.
		mBrandInfo = checkForBrandInfo();
		
		setupUI();
		
		if(mBrandInfo != null)
		{
			if(Settings.useLogger)
			{
				Log.w("Lotto:", "HomeActivity  ----->  mBrandInfo: " + mBrandInfo.ApplicationStoreDO.ApplicationStoreName);    			
			}
			// On first run the current server version is stored as already seen, so the update
			// check below compares against it.
			if(getService().getPermanentStorage().getFirstRun())
			{
	   			getService().getPermanentStorage().saveLastUpdateVersion(mBrandInfo.ServerInfo.ServerVersion);							
			}		
			if (mBrandInfo.ServerInfo.StatusCode.equalsIgnoreCase("R"))
			{
				String lastUpdatedVersion = getService().getPermanentStorage().getLastUpdateVersion();
				if(Settings.useLogger)
				{
					Log.w("Lotto:", "HomeActivity  ----->  lastUpdatedVersion: " + lastUpdatedVersion);    			
				}
				// The recommend-update dialog appears unless the user opted out and this server
				// version was already seen; for example, with the opt-out set and stored version
				// equal to the server's, it is skipped, but a new server version shows it again.
				if (!getService().getPermanentStorage().getDoNotBotherWithUpdate() || !lastUpdatedVersion.equalsIgnoreCase(mBrandInfo.ServerInfo.ServerVersion))
				{
	        		// Stored before showing, so the same version does not prompt again once the
	        		// opt-out is set.
	        		getService().getPermanentStorage().saveLastUpdateVersion(mBrandInfo.ServerInfo.ServerVersion);
	        		showRecommendUpdateDialogFragment();
				}
			}
			
			// Flag lives on the service; when set, the APK download is started through the gateway
			// and the user gets a toast.
			if (LottoService.shouldDownloadUpdate)
			{
				getService().getGatewayAPI().startUpdateApk();
				makeToast("Started to download APK");
			}
			
			Bundle extras = getIntent().getExtras();
			if (extras!=null)
			{
				// getInt returns 0 when "state" is absent, which matches no case, so the intent
				// state is then ignored; states 3 and 4 are not handled here.
				int state = extras.getInt("state");
				switch (state)
				{
				case STATE_FIRST_START_TUTORIAL:
		    	{
					// The tutorial dialog appears on top of the home screen rather than replacing
					// it.
					new TutorialViewPagerFragment().show(getSupportFragmentManager(), "TutorialViewPagerFragment");
		    	}
		    	break;
				
				case STATE_LOGGED_IN:
		    	{		    				
					// The login state is read from the base activity each time rather than passed
					// in the intent.
					setLoggedInState(checkForLoginState());
		    	}
		    	break;
				
				case STATE_FIRST_LOGIN_WELCOME:
		    	{		    				
					setLoggedInState(checkForLoginState());
		    	}
		    	break;
		    	
				case STATE_LOGGED_IN_SHOW_TICKET_DELETED_TOAST:
		    	{		    				
					setLoggedInState(checkForLoginState());
					makeToast(getString(R.string.ticket_was_deleted_toast));		    				
		    	}
		    	break;
			}
		}
			// A tapped push's event is acted on once the home screen is up.
			if (GCMIntentService.mPushNotificationAppEventId != null)
			{
				// Posted rather than called directly so pushNotificationAction runs after onCreate
				// and the rest of start-up have finished.
				mHandler.obtainMessage(0, 200200, 0).sendToTarget();
			}
		}
      
		if(Settings.useLogger)
		{
            Log.w("Lotto:", "HomeActivity getTimeZoneOffsetUTC() ---> " + getTimeZoneOffsetUTC());
		}
        if(Settings.useLogger)
		{
            Log.w("Lotto:", "HomeActivity getLanguageCode() ---> " + getLanguageCode());
		}
        if(Settings.useLogger)
		{
            Log.w("Lotto:", "HomeActivity getDateFormat() ---> " + getDateFormat());
		}
        
		// Fetched again here, so the rate prompt runs even when the earlier brand info block was
		// skipped.
		BrandInfoDO appBrandInfo = checkForBrandInfo();
		if (appBrandInfo != null && appBrandInfo.ApplicationStoreDO != null)
		{
			try
			{
				if (appBrandInfo.ApplicationStoreDO.RateLink != null && !appBrandInfo.ApplicationStoreDO.RateLink.isEmpty())
				{
					// Once the user asks never to be prompted, the run counter is no longer
					// checked.
					if (!getBaseActivity().getService().getPermanentStorage().getNotShowRateDialog())
					{
						// The prompt shows on exactly the 5th counted run, or the 30th once the
						// user has postponed; any other count shows nothing.
						int runs = getBaseActivity().getService().getPermanentStorage().getAskToRateRunsNumber();
						if (!getBaseActivity().getService().getPermanentStorage().getAskToRatePostponed())
						{
							if (runs == 5)
							{
								showRateAppDialog();
							}
						}
						else
						{
							if (runs == 30)
							{
								showRateAppDialog();
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				if(Settings.useLogger)
				{
		            Log.w("Lotto:", "startGooglePlayMarket() ---> Exception: " + ex.getMessage());
				}
			}
		}
		
		if(!mIsAccessChannelSet)
		{
			startSendRegistrationIdToServer();
		}
	}
	
	private void showRateAppDialog()
	{
		// A dialog restored with a recreated screen is already there.
		if (getFragmentManager().findFragmentByTag("RateDialogFragment") != null)
		{
			return;
		}
		// The fragment is given this activity so its buttons can act on it.
		RateDialogFragment rateDialogFragment = new RateDialogFragment(this);
		rateDialogFragment.show(getFragmentManager(), "RateDialogFragment");		
	}	
	
	private void setupUI()
	{
		// Must run before anything posts to mHandler, since the push check in onCreate sends
		// through it.
		mHomeActivity = this;
        mHandler = new TheHandler(mHomeActivity);
		
        actionBarSetup();
		
		// The list's data is mNewsfeedListItemsVector; every change to the vector is followed by
		// notifyDataSetChanged so the view redraws.
		mNewsfeedListView = (NewsfeedListView)findViewById(R.id.newsfeedListView);
		// Lets the list keep its own scrolling when it sits inside a parent that could otherwise
		// steal the gesture.
		mNewsfeedListView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					{
						// On touch down the parent may not intercept, so vertical drags go to the
						// list; touch up gives control back.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
			    }
				// The event is handed to the view itself and true is returned, so no other
				// listener sees it while item clicks still work.
				v.onTouchEvent(event);
				return true;
			}
		});
		mNewsfeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				if(Settings.useLogger)
                {
                    Log.w("Lotto:", "HomeActivity ---> mNewsfeedListView ---> onItemClick: " + i);
                }
				// The static flag blocks repeated taps from opening several screens; onResume and
				// processClickOnNewsfeed, when a tap opens nothing, clear it.
				if(!mIsShowingTicketDetails)
				{
					mIsShowingTicketDetails = true;
					processClickOnNewsfeed(i);
				}
			}
		});
		// Gives the list view a reference to this activity.
		mNewsfeedListView.setParentActivity(this);
		
        pagerListItem = new ViewPagerListItem(getApplicationContext());
        // Added once here; the refresh methods put it back after each clear, keeping it at index
        // 0.
        mNewsfeedListItemsVector.add(pagerListItem);
        mNewsfeedListView.notifyDataSetChanged();
	}

	/**
	 * Only rows with non-empty event data and a visible drill-down arrow open a ticket; any other
	 * row just clears the busy flag.
	 */
	private void showTicketPopup(NewsfeedListItem item)
	{
		if (item.mAppEventData != null && !item.mAppEventData.isEmpty() && item.mArrowImageView.getVisibility() == View.VISIBLE)
        {
			// The event data must be a decimal transaction id; a non-numeric value throws, and the
			// caller's catch clears the busy flag.
			int playerTransactionId = Integer.parseInt(item.mAppEventData);
			showWebBasedTicket(playerTransactionId);
    	}
		else
		{
			mIsShowingTicketDetails = false;
		}
	}
	
	/**
	 * Routes a tapped row by its app event id: ids 50 to 52 open the player profile on page 2,
	 * several id groups open the ticket popup, and others open play or draw result screens;
	 * unknown ids clear the busy flag.
	 */
	private void processClickOnNewsfeed(int pos)
    {
    	try
    	{
    		// Position 0 holds the pager item, not a newsfeed entry
    		if (pos != 0)
    		{
	        	// The cast holds because every index after 0 is filled by setNewsfeed with
	        	// NewsfeedListItem objects.
	        	NewsfeedListItem mItem = (NewsfeedListItem)mNewsfeedListItemsVector.get(pos);
	        	switch(mItem.mAppEventId)
	        	{
		        	case 50:
		            {
		        		startPlayerProfileActivity(2);
		            }
		            break;
		        	case 51:
		            {
		        		startPlayerProfileActivity(2);
		            }
		            break;
		        	case 52:
		            {
		        		startPlayerProfileActivity(2);
		            }
		            break;
		        				
		            case 70:
		            {
		            	showTicketPopup(mItem);
		            }
		        	break;            		
		            case 71:
		            {
		            	showTicketPopup(mItem);
		            }
					break;            		
		            case 72:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;
		
		            case 100:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;            		
		            case 101:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;            		
		            case 102:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;
		
		            case 110:
		            {
		           		showTicketPopup(mItem);
		            }
		            break;            		
		            case 111:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;            		
		            case 112:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;
		
		            // Show LottoLinesActivity
		            case 130:
		            {
		            	startLottoLinesActivity();
		            }
		            break;
		
		            // Show EurojackpotActivity
		            case 131:
		            {
		            	startEurojackpotActivity();
		            }
		            break;
		            
		            // Draw Results
		            case 140:
		            {
		            	// Ids 140 to 145 cycle through result pages 0, 1, 2, so 140 and 143 both
		            	// open page 0.
		            	startDrawResultsActivity(0);
		            }
		            break;
		            case 141:
		            {
		            	startDrawResultsActivity(1);
		            }
		            break;
		            case 142:
		            {
		            	startDrawResultsActivity(2);
		            }
		            break;            		
		            case 143:
		            {
		            	startDrawResultsActivity(0);
		            }
		            break;
		            case 144:
		            {
		            	startDrawResultsActivity(1);
		            }
		            break;
		            case 145:
		            {
		            	startDrawResultsActivity(2);
		            }
		            break;
		           
		            //Show Ticket Details
		            case 146:
		        	{	
		            	showTicketPopup(mItem);
		        	}
		        	break;            		
		            case 147:
		        	{	
		            	showTicketPopup(mItem);
		        	}
		        	break;            		
		            case 148:
		        	{
		            	showTicketPopup(mItem);
		        	}
		            break;
		
		            case 190:
		            {
		            	startLottoLinesActivity();
		            }
		            break;
		            
		            case 191:
		            {
		            	startEurojackpotActivity();
		            }
		            break;
		            
		            case 192:
		            {
		            	startGlucksspiraleTicketActivity();
		            }
		            break;
		
		            case 200:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;            		
		            case 201:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;            		
		            case 202:
		            {
		            	showTicketPopup(mItem);
		            }
		            break;
	            
		            default:
		            {
		            	mIsShowingTicketDetails = false;
		            }
		            break;
	        	}
    		}
    		else
    		{
    			mIsShowingTicketDetails = false;
    		}
    	}
    	catch(Exception ex)
    	{
            if(Settings.useLogger)
			{
                Log.w("Lotto:", "HomeActivity ---> processClickOnNewsfeed(int pos) ---> Exception: " + ex.getMessage());
			}
            // Any failure, such as a bad cast or number, clears the flag so the next tap is not
            // blocked.
            mIsShowingTicketDetails = false;
    	}
    }
	
	/**
	 * Tells the pager row whether a user is logged in through a message with arg1 3 and arg2 1
	 * when logged in or 2 when not, then, if logged in, rebuilds the drawer menu.
	 */
	public void setLoggedInState(LoginInfoDO infoObj)
	{		
        if(Settings.useLogger)
		{
            Log.w("Lotto:", "HomeActivity  setLoggedInState(LoginInfoDO infoObj) ---> 1");
		}
		
		try
		{
			// A null login info means logged out; the drawer is left as it is in that case.
			if(infoObj == null)
			{		
				Message msg = Message.obtain();
				msg.arg1 = 3;
				msg.arg2 = 2;
				// Posts through the pager row's static handler, so the pager must already be
				// created, which setupUI does.
				ViewPagerListItem.mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = Message.obtain();
				msg.arg1 = 3;
				msg.arg2 = 1;
				ViewPagerListItem.mHandler.sendMessage(msg);
				if(Settings.useLogger)
				{
		            Log.w("Lotto:", "HomeActivity  setLoggedInState(LoginInfoDO infoObj) ---> gotInfoObj");
				}
				
				// The first login after install saves the flag and the current server version
				// once, so the update prompt treats that version as seen.
				if(getService().getPermanentStorage().getFirstLogin())
	    		{
		    		getService().getPermanentStorage().saveFirstLogin();
	    			getService().getPermanentStorage().saveLastUpdateVersion(mBrandInfo.ServerInfo.ServerVersion);							
		    	}
	    		
	    		mDrawerMenuListAdapter.createMenuItemList();
	    		mDrawerMenuListAdapter.notifyDataSetChanged();				
			}
		}
		catch(Exception ex)
		{
            if(Settings.useLogger)
			{
                Log.w("Lotto:", "HomeActivity  setLoggedInState(LoginInfoDO infoObj) ---> Exception: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Builds a countdown text from a remaining time in seconds measured at startSeconds (epoch
	 * seconds): days and hours when a day or more is left, otherwise hours and minutes.
	 */
	public String buildTimeString(double seconds, long startSeconds)
	{
		String time = "";
		
		// Integer division first, so the current time is in whole seconds.
		double currentSystemSeconds = System.currentTimeMillis()/1000;
		double timeNowForUser = currentSystemSeconds - (double)startSeconds;
		// Remaining time now equals the given remaining time minus the seconds passed since
		// startSeconds.
		double theDrawTimeForTheUser = seconds - timeNowForUser;
		
		if (theDrawTimeForTheUser < SECONDS_IN_THE_DAY)
		{
			double hours = theDrawTimeForTheUser / SECONDS_IN_THE_HOUR;
			// Example: 9000 seconds left gives hours 2.5, shown as 2, remainder 1800 gives 30
			// minutes; a remainder of 60 seconds or less shows 0 minutes.
			double minutes = ((theDrawTimeForTheUser - ((int)hours * SECONDS_IN_THE_HOUR)) > SECONDS_IN_THE_MINUTE)
							 ? ((theDrawTimeForTheUser - ((int)hours * SECONDS_IN_THE_HOUR)) / SECONDS_IN_THE_MINUTE) : 0;
			time = (int)hours + " " + getString(R.string.clock_time_hours) + " " + (int)minutes + " " + getString(R.string.clock_time_min) + " ";
		}
		else
		{
			double days = (theDrawTimeForTheUser < SECONDS_IN_THE_DAY) ? 0 : theDrawTimeForTheUser / SECONDS_IN_THE_DAY;
			// Example: 200000 seconds left gives 2 days, remainder 27200 gives 7 hours; a
			// remainder of 3600 seconds or less shows 0 hours.
			double hours = ((theDrawTimeForTheUser - ((int)days * SECONDS_IN_THE_DAY)) > SECONDS_IN_THE_HOUR)
							 ? ((theDrawTimeForTheUser - ((int)days * SECONDS_IN_THE_DAY)) / SECONDS_IN_THE_HOUR) : 0;
			time = (int)days + " " + getString(R.string.clock_time_days) + " " + (int)hours + " " + getString(R.string.clock_time_hours) + " ";
		}
		
		return time;
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	 /**
     * Initialise the Action Bar.
     */
    private void actionBarSetup()
    {
    	ActionBar actionbar = getActionBar();
    	// Shows the logo instead of a title, with the home button used to open the drawer.
    	actionbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
    	actionbar.setLogo(R.drawable.top_bar_go_lotto_logo);
        actionbar.setDisplayHomeAsUpEnabled(true);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
		mDrawerList.setAdapter(mDrawerMenuListAdapter);
		// Drawer row 0 is marked as the current screen both in the adapter and in the base
		// activity.
		mDrawerMenuListAdapter.setSelectedIndicator(0);			
		setCurrentSlideMenuItemId(0);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setHomeButtonEnabled(true);
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_icon_dark, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed(View view)
			{
				// Closing resets the selection to row 0, since this screen stays the current one.
				mDrawerMenuListAdapter.setSelectedIndicator(0);
		        onHideMenuAnimationEnd();
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// The menu is rebuilt on every open so it reflects the current login state.
				mDrawerMenuListAdapter.createMenuItemList();
				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter.setSelectedIndicator(0);
				invalidateOptionsMenu();
			}
		};
		// The toggle is both the drawer listener and the home button handler, keeping the icon in
		// step with the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    
    /**
     * Closes the drawer before acting, then passes the row's menu id to the shared drawer handling
     * in the base activity.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Items of type 4 are not clickable
			if (mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4)
			{
				mDrawerLayout.closeDrawer(mDrawerList);
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
			}
		}
	}    
    
	/**
	 * Rebuilds the list from the newsfeed stored under "key.newsfeed.list": the vector is cut back
	 * to the pager row, then one row is added per non-null feed in stored order.
	 */
	private void setNewsfeed()
	{
		if(mNewsfeedListItemsVector != null && mNewsfeedListItemsVector.size() > 0)
		{
			mNewsfeedListItemsVector.removeAllElements();
			mNewsfeedListItemsVector.add(pagerListItem);
		}
			
		// Redrawn right after clearing, so old rows disappear even if no stored list is found.
		mNewsfeedListView.notifyDataSetChanged();
		
		NewsFeedListData newsFeedListData = (NewsFeedListData)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.newsfeed.list");
		if(newsFeedListData != null)
		{
            if(Settings.useLogger)
			{
                Log.w("Lotto:", "HomeActivity  ----->  newsFeedListData.NewsFeeds.size(): " + newsFeedListData.NewsFeeds.size());
			}
			
			for(int i = 0; i < newsFeedListData.NewsFeeds.size(); i++)
			{
				try
				{
					NewsFeed newsFeed = newsFeedListData.NewsFeeds.get(i);
					// Null feeds are skipped, and a failure building one row only skips that row.
					if(newsFeed != null)
					{
						NewsfeedListItem item = new NewsfeedListItem(this, false, this, null);
						item.setNewsfeedTextStyle("B");
						item.setNewsfeedText(newsFeed.Body);
						Integer iconId = AppEventsIDs.getAppEventIconID(newsFeed.AppEventId);
						if (iconId != null)
            		    {
                		    item.setNewsfeedIcon(iconId);
            		    }
						item.mAppEventId = newsFeed.AppEventId;
						item.mAppEventData = newsFeed.AppEventData;
						item.setNewsFeed(newsFeed);						
						// The arrow's visibility also decides tap behaviour, since showTicketPopup
						// only opens rows whose arrow is visible.
						if(shouldShowDrillDownArrowInNewsfeed(item.mAppEventId, item.mAppEventData))
		        		{
							item.mArrowImageView.setVisibility(View.VISIBLE);		        			
		        		}
		        		else
		        		{
		        			item.mArrowImageView.setVisibility(View.GONE);
		        		}
						
						if(Settings.useLogger)
						{
                            Log.w("Lotto:", "HomeActivity  ----->  newsFeedListData item: " + item.mAppEventData);
						}
						
						mNewsfeedListItemsVector.add(item);
					}
				}
				catch(Exception e)
				{
					if(Settings.useLogger)
					{
	                    Log.w("Lotto:", "HomeActivity  ----->  setNewsfeed() -----> Exception: " + e.getMessage());
					}
				}
          	 }
			
			mNewsfeedListView.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the list to the pager row and asks the gateway for the first page of five newsfeed
	 * entries; the result comes back through TheHandler.
	 */
	private void startGetNewsfeedList()
	{
		if(mNewsfeedListItemsVector != null && mNewsfeedListItemsVector.size() > 0)
		{
			mNewsfeedListItemsVector.removeAllElements();
			mNewsfeedListItemsVector.add(pagerListItem);
		}
		if (mNewsfeedListView != null)
		{
			mNewsfeedListView.notifyDataSetChanged();
		}
		GetNewsFeedListRequestData requestData = new GetNewsFeedListRequestData();
		LoginInfoDO loginInfoDO = checkForLoginState();
		
		// A logged-in user is identified by session; otherwise the request carries date format,
		// language and UTC offset instead.
		if (loginInfoDO != null)
		{
			requestData.sessionData = new SessionData();
			requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
		}
		else
		{
			requestData.playerData = new PlayerData();
			requestData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
			requestData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
			requestData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
		}
		requestData.pageNumber = 1;
		requestData.pageSize = 5;
		// 36: set newsfeed list when the request completes
		getService().getGatewayAPI().startGetNewsfeedList(requestData, 36, 2);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	return super.onPrepareOptionsMenu(menu);
    }
        
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle consumes home button taps to open or close the drawer, so they never reach
		// the switch below.
		if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        switch (item.getItemId())
        {
            case android.R.id.home:
		        {
					if(Settings.useLogger)
					{
		                Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");                	
					}
		        }
	            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onDestroy()
    {
        if (mHomeActivity == this)
        {
            mHomeActivity = null;
        }
        super.onDestroy();
    }

	@Override
    public void onResume()
	{
		super.onResume();
		// Returning from a detail screen unblocks newsfeed taps.
		mIsShowingTicketDetails = false;
		setLoggedInState(checkForLoginState());
		// Without the service the app restarts from the splash screen and this screen finishes;
		// the return skips the refresh below.
		if (BaseActivity.getBaseActivity().getService() == null)
		{	
			Intent intent = new Intent(this, SplashActivity.class);
			BaseActivity.getBaseActivity().startActivity(intent);
			finish();
			return;
		}
		// The newsfeed is requested on every resume, so returning to the screen always refreshes
		// it.
		startGetNewsfeedList();
		if(Settings.useLogger)
        {
            Log.w("Lotto:", "HomeActivity -----> onResume()");
        }
		setCurrentSlideMenuItemId(0);
		mDrawerMenuListAdapter.createMenuItemList();
		mDrawerMenuListAdapter.notifyDataSetChanged();			
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(Settings.useLogger)
        {
            Log.w("Lotto:", "HomeActivity -----> onPause()");
        }
	}
	
	/**
	 * Static with a weak reference, so pending messages do not keep a destroyed screen alive;
	 * messages arriving after it is collected are dropped.
	 */
	public static class TheHandler extends Handler
	{
        private final WeakReference<HomeActivity> mTarget;

        TheHandler(HomeActivity target)
        {
            mTarget = new WeakReference<HomeActivity>(target);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            if(msg != null)
            {
                final HomeActivity target = mTarget.get();
                if (target == null)
                    return;
            	
            	// arg1 selects the outcome, or the value 200200 posted by onCreate for a pending
            	// push; arg2 names the request action.
            	switch (msg.arg1)
                {
                	// API success
                	case 1:
                	{
                		if(Settings.useLogger)
                		{
                            Log.w("Lotto:", "HomeActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
                		}	
                        switch (msg.arg2)
                        {
                        	// login operations performed
                        	case 3:
                            {
                            	if(Settings.useLogger)
                        		{
                                    Log.w("Lotto:", "HomeActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> performLoginOperations()");
                        		}	
                            	if(Settings.useLogger)
                            	{
                            		Log.w("Lotto:", "void setLoggedInState() ---> Called from onCreate()");
                            	}								
								// After login operations complete, the login state and drawer are
								// refreshed from storage.
								target.setLoggedInState(target.checkForLoginState());
                            }
                            break;
                            
                        	// show my ticket details
                        	case 31:
                	       {	
                	       		try
                	    		{
                	       			FragmentManager fragmentManager = target.getSupportFragmentManager();
        							MyTicketPopupFragment myTicketPopupFragment = new MyTicketPopupFragment();
        							myTicketPopupFragment.show(fragmentManager, "myTicketPopupFragment");
                	    		}
        						catch(Exception ex)
        						{
        							if (Settings.useLogger)
        			 				{
        			 					Log.w("Lotto:", "HomeActivity GatewayAPI.ACTION_ON_POST_EXECUTE_SHOW_MY_TICKET_DETAILS: Exception: " + ex.getMessage());
        			 				}
        						}
                	       }

          	              break;

                        	// set newsfeed list
                        	case 36:
                			{
                        		if(Settings.useLogger)
                        		{
                                    Log.w("Lotto:", "HomeActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_SET_NEWSFEED_LIST");
                        		}	                    		
                    			// The newsfeed request's result is read back from storage inside
                    			// setNewsfeed.
                    			target.setNewsfeed();
                			}
                			break;
                        }
                	}
                	break;


                	// API failure
                	case 2:
                	{
                		try
        				{
                    		if(Settings.useLogger)
                    		{
                                Log.w("Lotto:", "HomeActivity  handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
                    		}
                    		// Errors from the newsfeed request are used unless the action is the
                    		// ticket details request, which has its own stored errors.
                    		ErrorMessage errorsObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.newsfeed.list.errors");
        			        switch (msg.arg2)
        			        {
        			        	case 3:
					            {
					            	if(Settings.useLogger)
					        		{
					                    Log.w("Lotto:", "HomeActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> performLoginOperations()");
					        		}
					            }
					            break;
					            case 31:
          				      {
          				    	  errorsObj = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details.errors");
          				      }
          				      break;
					            
        			        }
        			        // Error id 4 on the first error logs the user out locally: old data
        			        // cleared, logged-out state set and the newsfeed fetched again
        			        // anonymously; a missing or empty error list throws and is only
        			        // logged.
        			        if (errorsObj.Errors.get(0).ErrorId == 4)
        			        {
        			        	BaseActivity.getBaseActivity().clearOldUserData(false);
        			        	target.setLoggedInState(null);
                				target.startGetNewsfeedList();	
        			        }
						}
        				catch(Exception ex)
        				{
        					if(Settings.useLogger)
                    		{
                                Log.w("Lotto:", "HomeActivity  handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Exception " + ex.getMessage());
                    		}
        				}
        			}
                	break;
                	
                	case 200200:
					{
						target.pushNotificationAction();
					}
					break;            			                   	
                }
            }
        }
    }

	/**
	 * Acts on the push event id stored by the push service: ids 130 and 200 open the lines screen
	 * and any other id does nothing; a non-numeric id is caught and logged.
	 */
	private void pushNotificationAction()
	{
		String appEventIdStr = "";
		String mPushNotificationAppEventValue = "";
		try
		{
			appEventIdStr = GCMIntentService.mPushNotificationAppEventId;
			mPushNotificationAppEventValue = GCMIntentService.mPushNotificationAppEventValue;
			// Acted on once: a later start does not repeat it.
			GCMIntentService.mPushNotificationAppEventId = null;
            if(Settings.useLogger)
            {
                Log.w("Lotto:", "HomeActivity  -----> pushNotificationAction() -----> appEventId: " + appEventIdStr);
            }
			if(appEventIdStr != null)
			{
				int appEventId = Integer.parseInt(appEventIdStr);
				switch (appEventId)
				{
					case 130:
					{
						startLottoLinesActivity();
					}
					break;
					case 200:
					{
						startLottoLinesActivity();
					}
					break;
				}
			}
		}
		catch(Exception ex)
		{
			if(Settings.useLogger)
			{
				Log.w("Lotto:", "HomeActivity ---> Exception ---> pushNotificationAction() ---> " + ex.getMessage());
			}
		}
	}	
   	
	@Override
    protected void onPostCreate(Bundle savedInstanceState)
	{
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        try
        {
        	// A failure here is only logged, leaving the drawer icon as it is.
        	mDrawerToggle.syncState();
        }
        catch(Exception ex)
        {
        	if (Settings.useLogger)
        	{
    			Log.w("Lotto:", "HomeActivity ---> onPostCreate: Exception" + ex.getMessage());
        	}
        }
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onBackPressed()
	{
		// With tickets in the cart, back asks the user first; otherwise the device home screen is
		// launched, so the app goes to the background instead of finishing this screen.
		if(checkForShoppingCartTickets() > 0)
		{
			showExitWarning();			
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			BaseActivity.getBaseActivity().startActivity(intent);				
		}
	}

	/**
	 * The dialog cannot be dismissed without a choice; its buttons pass the action codes below to
	 * the shared dialog handling.
	 */
	public void showExitWarning()
	{
		StandardDialogParams params = new StandardDialogParams();
		params.mTitle = getString(R.string.exit_with_shopping_cart_title);
		params.mText = getString(R.string.exit_with_shopping_cart_text);
		params.isCancellable = false;
		params.mPositiveButtonText = getString(R.string.exit_with_shopping_cart_to_checkout_button);
		params.mNegativeButtonText = getString(R.string.exit_with_shopping_cart_exit_button);
		// 14: go to checkout, 11: exit
		params.mActionOnPositive = 14;
		params.mActionOnNegative = 11;
		StandardDialogFragment standardDialogFragment = new StandardDialogFragment(this, params);
		standardDialogFragment.show(getFragmentManager(), "StandardDialogFragment");
	}

	/**
	 * Sends the stored push registration id, together with the previous one, to the server,
	 * identified by session when logged in or by locale data otherwise; nothing is sent when no id
	 * is stored.
	 */
	private void startSendRegistrationIdToServer()
	{
		try
		{
			if (Settings.useLogger)
			{
				Log.w("Lotto:", "HomeActivity startSendRegistrationIdToServer() ---> FIRED!");
			}
			String pushNotificationDeviceRegistrationId = getService().getPermanentStorage().getRegistrationId();
			if (pushNotificationDeviceRegistrationId != null && !pushNotificationDeviceRegistrationId.isEmpty())
			{
				if (Settings.useLogger)
				{
					Log.w("Lotto:", "startSendRegistrationIdToServer() ---> START SENDING!");
				}
				SetPushNotificationsDeviceRegistrationIdRequestData requestData = new SetPushNotificationsDeviceRegistrationIdRequestData();
				requestData.previousStoreIdentificationCode = "";
				requestData.storeIdentificationCode = pushNotificationDeviceRegistrationId;
				// Overwrites the empty default set above with the stored previous id.
				requestData.previousStoreIdentificationCode = getService().getPermanentStorage().getPreviousRegistrationId();
				LoginInfoDO loginInfo = BaseActivity.getBaseActivity().checkForLoginState();
				if (loginInfo != null)
				{
					requestData.sessionData = new SessionData();
					requestData.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
					requestData.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;
				}
				else
				{
					requestData.playerData = new PlayerData();
					requestData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
					requestData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
					requestData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
				}
				// -1: nothing to do when the request completes
				getService().getGatewayAPI().startSetPushNotificationDeviceRegistrationId(requestData, -1, 2);
			}
		}
		catch (Exception ex)
		{
			// Logged even when logging is switched off, unlike the rest of this screen.
			Log.w("Lotto:", "startSendRegistrationIdToServer() ---> Exception: " + ex.getMessage());
		}
	}
}
