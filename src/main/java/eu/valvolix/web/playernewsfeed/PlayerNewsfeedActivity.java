/*
 * Shows a player's newsfeed as a paged, pull-to-refresh list with a navigation drawer, and opens a
 * screen or a ticket popup for a tapped entry. startGetNewsfeedList sends a request that carries
 * an action code: 36 replaces the list and 37 appends the next page. TheHandler receives messages
 * whose arg2 carries those same codes, and setNewsfeed then rebuilds or extends
 * mPlayerNewsfeedListItemsVector from the result held in service storage. The list adapter, the
 * handler and the click paths all share that vector, the mPage counter and
 * shouldDisableMoreButton. The static activity reference is set in onCreate and cleared in
 * onDestroy, and the adapter reads the list through it.
 */
package eu.valvolix.web.playernewsfeed;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.GetNewsFeedListRequestData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.NewsFeed;
import eu.valvolix.web.dataobjects.NewsFeedListData;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.preferences.AppEventsIDs;
import eu.valvolix.web.pulltorefreshlistview.widget.RefreshableListView;
import eu.valvolix.web.ticketshistory.MyTicketPopupFragment;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The activity is set up in onCreate, then onResume rebuilds the list wiring and asks again for
 * page 1 on every return to the screen.
 */
public class PlayerNewsfeedActivity extends BaseActivity
{
	// message handler for the gateway API results
	public static  TheHandler mHandler;

	/*** Static Members ***/
	private static PlayerNewsfeedActivity mPlayerNewsfeedActivity = null;
	/**
	 * Static guard that stops a second ticket-detail request while one is open; showTicketPopup
	 * sets it and onResume clears it.
	 */
	public static	 boolean 		mIsShowingTicketDetails 	= false; 


	/*** Type Definitions ***/

	private class MyNewsfeedListAdapter extends BaseAdapter
	{
		/**
		 * The context argument is not kept; every lookup goes through the static activity
		 * reference, so the adapter shows zero rows once onDestroy has cleared it.
		 */
		public MyNewsfeedListAdapter(Context context)
		{

		}

		/**
		 * Counts straight from the shared vector, so each add or clear must be followed by
		 * notifyDataSetChanged before the list lays out again.
		 */
		@Override
		public int getCount()
		{
			int returnVal = 0;

			if (mPlayerNewsfeedActivity != null)
			{
				if (mPlayerNewsfeedActivity.mPlayerNewsfeedListItemsVector != null)
				{
					returnVal = mPlayerNewsfeedActivity.mPlayerNewsfeedListItemsVector.size();
				}
			}

			return returnVal;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Row type 2 returns the stored item view itself, and type 1 inflates a fresh "load more"
		 * row; convertView is never reused, and any other type yields a null row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = null;

			if (mPlayerNewsfeedActivity != null)
			{
				if (mPlayerNewsfeedActivity.mPlayerNewsfeedListItemsVector != null)
				{
					// Position indexes the vector directly; elementAt throws for a position
					// outside its size.
					PlayerNewsfeedListItem playerNewsfeedListItem = mPlayerNewsfeedActivity.mPlayerNewsfeedListItemsVector.elementAt(position);

					switch (playerNewsfeedListItem.mNewsfeedListItemType)
					{
					// regular newsfeed item
					case 2:
						// Each PlayerNewsfeedListItem is its own row view, built once in
						// setNewsfeed and handed back on every call for its position.
						rowView = playerNewsfeedListItem;
						break;

					// "load more" button
					case 1:
						LayoutInflater inflater = (LayoutInflater) mPlayerNewsfeedActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						rowView = inflater.inflate(R.layout.cash_management_transaction_history_more_list_item, null);	
						Button moreButton = (Button)rowView.findViewById(R.id.cashManagementMoreButton);

						// A tap on this button requests the next page in append mode, the same
						// path the scroll listener takes when the list end settles.
						moreButton.setOnClickListener(new View.OnClickListener() 
						{
							public void onClick(View v) 
							{
								mPlayerNewsfeedActivity.mPage ++;
								mPlayerNewsfeedActivity.startGetNewsfeedList(37);
							}
						});

						// The enabled state is read only when the row is inflated, so a later
						// change to shouldDisableMoreButton shows only after the row is rebuilt.
						if (mPlayerNewsfeedActivity.shouldDisableMoreButton)
						{
							moreButton.setEnabled(false);
						}

						break;
					}
				}
			}

			return rowView;
		}
	};


	// handling listView scrolling state
	private int mCurrentFirstVisibleItem;
	/**
	 * These three values are written by the scroll listener and read together in
	 * isScrollCompleted.
	 */
	private int mCurrentVisibleItemCount;
	private int mCurrentScrollState;	

	private			 DrawerLayout 					mDrawerLayout;
	private			 ListView    					mDrawerList;
	private			 ActionBarDrawerToggle 		mDrawerToggle;
	private			 DrawerMenuListAdapter		mDrawerMenuListAdapter;
	private			 EnhancementView 					mEnhancementView = null;
	private 		 RelativeLayout 					mMainRelativeLayout;
	private 		 MyNewsfeedListAdapter 		mMyNewsfeedListAdapter;

	/**
	 * Holds the rows in display order; setNewsfeed empties it for a refresh and adds to it for a
	 * next page.
	 */
	public      Vector <PlayerNewsfeedListItem>	mPlayerNewsfeedListItemsVector = new Vector<PlayerNewsfeedListItem>(0);
	private     RefreshableListView   				mPlayerNewsfeedListView ;
	/**
	 * Set by checkForMoreRecords after each load; while true, neither the button nor the scroll
	 * end asks for another page.
	 */
	public      boolean							shouldDisableMoreButton = false;
	/**
	 * Page number sent with the next request; it is 1-based, raised before each append and reset
	 * to 1 on refresh and in onResume.
	 */
	public      int   							   mPage = 1;


	/*** Override Functions ***/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Android skips onStart and onResume when finish() runs inside onCreate, so the views left
		// unset on the early-exit branch are never touched there.
		super.onCreate(savedInstanceState);

		// -------- Check service is null or the aplication has been destroyed -------
		if (getService() == null)
		{
			// if the application has been purged we return to the splash activity
			startSplashActivity();
			finish();
		}
		else
		{
			// set view layout
			setContentView(R.layout.player_newsfeed_activity_layout);
			// Published before the handler and list are built so that the adapter and handler
			// callbacks can find this instance.
			mPlayerNewsfeedActivity = this;

			// set up the handler
			mHandler = new TheHandler(mPlayerNewsfeedActivity);

			// The enhancement view must exist before any data arrives, because setNewsfeed and the
			// failure branch of the handler toggle its visibility.
			setUpEnhancementView();

			setUpListView();

			actionBarSetup();
		}
	}

	/**
	 * Adds a hidden placeholder view to the main layout; it is shown when the list ends up empty
	 * or a request fails.
	 */
	private void setUpEnhancementView()
	{
		mEnhancementView = new EnhancementView(getApplicationContext());
		mEnhancementView.setUpFirstHeaderText(1);
		mEnhancementView.setVisibility(View.GONE);		

		mMainRelativeLayout = (RelativeLayout) findViewById(R.id.newsfeedMainRelativeLayout);
		mMainRelativeLayout.addView(mEnhancementView);
	}

	/**
	 * Runs from both onCreate and onResume, so each call replaces the adapter and all four
	 * listeners on the same list view.
	 */
	private void setUpListView()
	{
		mPlayerNewsfeedListView = (RefreshableListView) findViewById(R.id.playerNewsfeedListView);
		mMyNewsfeedListAdapter = new MyNewsfeedListAdapter(getApplicationContext());

		mPlayerNewsfeedListView.setAdapter(mMyNewsfeedListAdapter);


		mPlayerNewsfeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{   
				if (Settings.useLogger)
					Log.w("Lotto:", "PlayerNewsfeedActivity ---> mPlayerNewsfeedListView ---> onItemClick: " + position);	

				if (position > 0)
				{
					// -1 because we have Dummy View at index 0
					processClickOnNewsfeed(position - 1);
				}
			}
		});

		// Pull-to-refresh restarts from page 1 with the replace action, so the result clears the
		// old rows instead of adding to them.
		mPlayerNewsfeedListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() 
		{	
			@Override
			public void onUpdateStart() 
			{
				mPage = 1;
				startGetNewsfeedList(36);
			}

			@Override
			public void updateUI() 
			{
			}

			@Override
			public void updateBackground() 
			{
			}
		});


		// Pull-up is wired with empty callbacks; the scroll listener below does the next-page
		// loading instead.
		mPlayerNewsfeedListView.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() 
		{
			@Override
			public void onUpdateStart() 
			{
			}

			@Override
			public void updateUI() 
			{
			}

			@Override
			public void updateBackground() 
			{
			}
		});



		mPlayerNewsfeedListView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				mCurrentFirstVisibleItem = firstVisibleItem;
				mCurrentVisibleItemCount = visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				mCurrentScrollState = scrollState;
				// Checked on every state change, but it only loads when the state has just become
				// idle.
				isScrollCompleted();
			}
		});
	}

	/**
	 * When scrolling settles to idle with the last row visible and more records remain, the next
	 * page is requested and appended.
	 */
	private void isScrollCompleted() 
	{	
		// Example: with first visible row 10 and 6 rows visible in a list of 16, 10 + 6 >= 16
		// holds, so an idle stop asks for page mPage + 1.
		if (mCurrentVisibleItemCount > 0 && mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mCurrentFirstVisibleItem + mCurrentVisibleItemCount >= mPlayerNewsfeedListView.getCount()
				&& !shouldDisableMoreButton)
		{
			mPage ++;
			startGetNewsfeedList(37);
		}		
	}


	/**
	 * Each resume reloads the first page and marks the drawer, so data and menu state are fresh
	 * after returning from another screen.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();

		mIsShowingTicketDetails = false; 

		// Re-wiring installs a new empty-bound adapter over the existing vector; the request below
		// then replaces its contents.
		setUpListView();

		mPage = 1;
		startGetNewsfeedList(36);

		// we must update the Slide Menu
		setCurrentSlideMenuItemId(14);
		mDrawerMenuListAdapter.createMenuItemList();
		mDrawerMenuListAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the static reference only when it still points here, because a newer instance may
	 * already have stored itself during its own onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mPlayerNewsfeedActivity == this)
		{
			mPlayerNewsfeedActivity = null;
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	//**************************** Implementation of Sliding Menu ********************************//
	////////////////////////////////////////////////////////////////////////////////////////////////

	// Action Bar
	// ===================== Action Bar Setup, Config, Preparation & Creation =======================
	private void actionBarSetup()
	{
		// Builds the action bar and drawer; mDrawerToggle must exist before onPostCreate and
		// onConfigurationChanged, which use it.
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		// customize the ActionBar
		actionbar.setIcon(R.drawable.action_bar_main_icon);

		actionbar.setTitle(R.string.player_newsfeed_screen_title);
		actionbar.setDisplayHomeAsUpEnabled(true); // = The Home button will be integrated into the Sliding Menu and behave like a toggle() method

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer opens (8388611 = Gravity.START)
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);

		// set up the drawer's list view with items and click listener
		mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
		mDrawerList.setAdapter(mDrawerMenuListAdapter);

		// The drawer highlights entry 14 as this screen, matching the id that onResume sets and
		// that both drawer callbacks re-apply.
		mDrawerMenuListAdapter.setSelectedIndicator(14);
		setCurrentSlideMenuItemId(0);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,												/* Host Activity */
				mDrawerLayout,								/* DrawerLayout object */
				R.drawable.menu_icon_dark, /* Nav Drawer Icon to replace 'Up' caret */
				R.string.drawer_open,			/* 'open drawer' description for accessibility */
				R.string.drawer_close)    /* 'close drawer' description for accessibility */ 
		{
			// On close the highlight is restored and the base activity's hide-animation hook runs
			// before the options menu is rebuilt.
			public void onDrawerClosed(View view) 
			{
				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter.setSelectedIndicator(14);
				onHideMenuAnimationEnd();		
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu(); 
			}

			// The item list is rebuilt each time the drawer opens, so it reflects changes made
			// since the last open.
			public void onDrawerOpened(View drawerView) 
			{	
				// updates the menu items with the possible product_group changes
				mDrawerMenuListAdapter.createMenuItemList();

				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter.setSelectedIndicator(14);
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();
			}
		};

		// set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}


	// The click listener for ListView in the navigation drawer
	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{
		/**
		 * Position indexes the adapter's menuItemList, so it must match the rows the drawer list
		 * shows.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// separator items (type 4) are not clickable
			if(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4)
			{
				mDrawerLayout.closeDrawer(mDrawerList);
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
			}
		}
	}


	// Pass any configuration change to the drawer toggls
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}	


	// ========================= Lifecycle Methods ===============================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	} 


	/**
	 * The toggle gets the first chance at every item, so a tap on the home icon opens or closes
	 * the drawer and never reaches the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean returnVal = false;
		// Pass the event to ActionBarDrawerToggle, if it returns true, then
		// It has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) 
		{
			returnVal = true;
		}
		else
		{
			// Handle your other action bar items...
			item.getItemId();

			returnVal = super.onOptionsItemSelected(item);
		}

		return returnVal;
	}


	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//**************************** End Of Implementation of Sliding Menu *************************//
	////////////////////////////////////////////////////////////////////////////////////////////////

	public static class TheHandler extends Handler 
	{
		/**
		 * Holds the activity weakly so that messages still queued do not keep a destroyed screen
		 * alive; handleMessage drops them once it is gone.
		 */
		private final WeakReference<PlayerNewsfeedActivity> mTarget;

		TheHandler(PlayerNewsfeedActivity target) 
		{
			mTarget = new WeakReference<PlayerNewsfeedActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) 
		{	
			PlayerNewsfeedActivity target = mTarget.get();
			if (target == null)
			{
				return;
			}

			try
			{
				// The progress indicator is stopped for every message, success or failure, before
				// the result is dispatched.
				target.stopProgressIndicator();
			}
			catch (Exception ex)
			{
				if (Settings.useLogger)
					Log.w("Lotto:", "PlayerNewsfeedActivity BaseActivity.getBaseActivity().stopProgressIndicator() ---> Exception: " + ex.getMessage());
			}

			if (msg != null)
			{	
				// arg1 carries the outcome (1 success, 2 failure) and arg2 the action code that
				// the request was started with.
				switch(msg.arg1) // = switch(msg.resultCode)
				{
				// API success
				case	1:
					if (Settings.useLogger)
						Log.w("Lotto:", "PlayerNewsfeedActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");	

					switch (msg.arg2)
					{

					// show my ticket details
					case 31:
						// Code 31 answers the ticket-details request started in showTicketPopup
						// and opens the popup through the support fragment manager.
						try 
						{
							// launch the My Ticket Popup
							FragmentManager fragmentManager = target.getSupportFragmentManager();
							MyTicketPopupFragment myTicketPopupFragment = new MyTicketPopupFragment();
							myTicketPopupFragment.show(fragmentManager, "myTicketPopupFragment");

						}
						catch (Exception ex)
						{
							if (Settings.useLogger)
								Log.w("Lotto:", "PlayerNewsfeedActivity GatewayAPI.ACTION_ON_POST_EXECUTE_SHOW_MY_TICKET_DETAILS: Exception: " + ex.getMessage());
						}

						break;


					// set newsfeed list
					case 36:
						if (Settings.useLogger)
							Log.w("Lotto:", "PlayerNewsfeedActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_SET_NEWSFEED_LIST");	
						// Code 36 came from a refresh, so the list is replaced.
						target.setNewsfeed(false);
						break;

					// update (append to) newsfeed list
					case 37:
						if (Settings.useLogger)
							Log.w("Lotto:", "PlayerNewsfeedActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_UPDATE_NEWSFEED_LIST");	
						// Code 37 came from a next-page request, so the new rows are added after
						// the existing ones.
						target.setNewsfeed(true);

						break;
					}

					break;

				// API failure
				case	2:
					if (Settings.useLogger)
						Log.w("Lotto:", "PlayerNewsfeedActivity  handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");	

					// Both error keys are read, and newsfeed errors win; startGetNewsfeedList
					// deletes the newsfeed key before each request, so an error stored there
					// belongs to the latest list call.
					ErrorMessage errorsObjNews = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.newsfeed.list.errors");
					ErrorMessage errorsObjTicket = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details.errors");

					if (errorsObjNews != null)
						BaseActivity.getBaseActivity().showAPIErrorDialog(errorsObjNews);
					else if (errorsObjTicket != null)
						BaseActivity.getBaseActivity().showAPIErrorDialog(errorsObjTicket);	

	
					// The placeholder is shown after any failure, even when rows from an earlier
					// load remain in the list.
					target.mEnhancementView.setVisibility(View.VISIBLE);

					break;
				}
			}
		}
	};

	////////////////////////////////////////////////////////////////////////////////////////////////
	//**************************** Implementation of Custom Methods ******************************//
	////////////////////////////////////////////////////////////////////////////////////////////////
	private void showTicketPopup(PlayerNewsfeedListItem playerNewsfeedListItem)
	{
		// The popup opens only for an item that has event data, a visible drill-down arrow, and no
		// detail request already open.
		if ((playerNewsfeedListItem.mAppEventData != null) && !playerNewsfeedListItem.mAppEventData.isEmpty())
		{
			if (playerNewsfeedListItem != null)
			{
				// Arrow visibility comes from shouldShowDrillDownArrowInNewsfeed in setNewsfeed,
				// so only items marked there can open details.
				if (!mIsShowingTicketDetails && (playerNewsfeedListItem.mArrowImageView.getVisibility() == View.VISIBLE))
				{
					// The event data must be a decimal integer; a NumberFormatException escapes to
					// the catch in processClickOnNewsfeed.
					int mPlayerTransactionId = Integer.parseInt(playerNewsfeedListItem.mAppEventData);

					// Set before the request starts so that a second tap does nothing until
					// onResume clears it.
					mIsShowingTicketDetails = true; 
					startDoPlayerTicketDetails(true, mPlayerTransactionId, 21);
				}
			}
		}
	}


	/**
	 * Maps a row's event id to an action: the ids in groups 70-72, 100-102, 110-112, 146-148 and
	 * 200-202 open ticket details, 130/190, 131/191 and 192 start ticket screens, and 140-145 open
	 * draw results. Any other id does nothing.
	 */
	private void processClickOnNewsfeed(int pos)
	{
		try
		{
			// pos is already shifted past the dummy row; an index outside the vector throws and is
			// caught and logged below.
			PlayerNewsfeedListItem playerNewsfeedListItem = (PlayerNewsfeedListItem) mPlayerNewsfeedListItemsVector.get(pos);			
			
			switch (playerNewsfeedListItem.mAppEventId)
			{
				case 70:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 71:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 72:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 100:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 101:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 102:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 110:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 111:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 112:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 130:
					startLottoLinesActivity();
					break;

				case 131:
					startEurojackpotActivity();
					break;

				// draw results: 0 = Lotto, 1 = Eurojackpot, 2 = GlücksSpirale
				case 140:
					// The two ranges share one mapping: 140 and 143 give 0, 141 and 144 give 1,
					// and 142 and 145 give 2.
					startDrawResultsActivity(0);
					break;

				case 141:
					startDrawResultsActivity(1);
					break;

				case 142:
					startDrawResultsActivity(2);
					break;

				case 143:
					startDrawResultsActivity(0);
					break;

				case 144:
					startDrawResultsActivity(1);
					break;

				case 145:
					startDrawResultsActivity(2);
					break;

				case 146:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 147:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 148:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 190:
					startLottoLinesActivity();
					break;

				case 191:
					startEurojackpotActivity();
					break;

				case 192:
					startGlucksspiraleTicketActivity();
					break;

				case 200:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 201:
					showTicketPopup(playerNewsfeedListItem);
					break;

				case 202:
					showTicketPopup(playerNewsfeedListItem);
					break;
			}
		}
		catch (Exception ex)
		{
			// Every failure in a click, such as a bad index or unparsable event data, is only
			// logged, and the tap is ignored.
			if (Settings.useLogger)
				Log.w("Lotto:", "HomeActivity ---> processClickOnNewsfeed(int pos) ---> Exception: " + ex.getMessage());			
		}
	}


	
	/**
	 * Turns the stored newsfeed result into row views; addContent false replaces the current rows
	 * and true appends them.
	 */
	private void setNewsfeed(boolean addContent)
	{
		// Hidden first, then shown again at the end only if no rows are left.
		mEnhancementView.setVisibility(View.GONE);

		if (Settings.useLogger)
			Log.w("Lotto:", "PlayerNewsfeedActivity  setNewsfeed(boolean addContent) --->  addContent: " + addContent);	

		// Cleared before the stored result is read, so a refresh with no stored data leaves the
		// vector empty.
		if (!addContent)
		{
			mPlayerNewsfeedListItemsVector.removeAllElements();
		}

		// The result is read from service storage under the key the request fills, not from the
		// message.
		NewsFeedListData newsFeedListData = (NewsFeedListData) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.newsfeed.list");

		if (newsFeedListData != null)
		{
			// Each entry has its own try, so a failing entry is logged and skipped while the rest
			// are still added.
			for (int i = 0; i < newsFeedListData.NewsFeeds.size(); i++)
			{
				try
				{
					NewsFeed newsFeed = newsFeedListData.NewsFeeds.get(i);

					if (newsFeed != null)
					{
						// Built with this activity as both constructor arguments; the new view
						// becomes the row that getView returns for this entry.
						PlayerNewsfeedListItem playerNewsfeedListItem = new PlayerNewsfeedListItem(this, this);

						playerNewsfeedListItem.setNewsfeedTextStyle("B");
						playerNewsfeedListItem.setNewsfeedText(newsFeed.Body);

						playerNewsfeedListItem.mAppEventId = newsFeed.AppEventId;
						playerNewsfeedListItem.mAppEventData = newsFeed.AppEventData;

						playerNewsfeedListItem.setNewsFeed(newsFeed);


						Integer imageResource = AppEventsIDs.getAppEventIconID(newsFeed.AppEventId);

						if (imageResource != null)
						{
							playerNewsfeedListItem.setNewsfeedIcon(imageResource);
						}

						// The arrow state set here also decides, in showTicketPopup, whether a tap
						// can open ticket details.
						if (shouldShowDrillDownArrowInNewsfeed(playerNewsfeedListItem.mAppEventId, playerNewsfeedListItem.mAppEventData))
						{
							playerNewsfeedListItem.mArrowImageView.setVisibility(View.VISIBLE);
						}
						else
						{
							playerNewsfeedListItem.mArrowImageView.setVisibility(View.GONE);
						}

						mPlayerNewsfeedListItemsVector.add(playerNewsfeedListItem);
					}	
				}
				catch (Exception ex)
				{
					if (Settings.useLogger)
						Log.w("Lotto:", "PlayerNewsfeedActivity ----->  setNewsfeed() -----> Exception: " + ex.getMessage());
				}
			}

			// Notify before checkForMoreRecords so the list shows the new rows whatever the paging
			// result.
			mMyNewsfeedListAdapter.notifyDataSetChanged();

			// Paging is judged from the same stored result that was just added.
			checkForMoreRecords();
		}


		// An empty list after a refresh or append shows the placeholder in place of the list.
		if (mPlayerNewsfeedListItemsVector.isEmpty())
		{
			mEnhancementView.setVisibility(View.VISIBLE);
		} 

		if (Settings.useLogger)
			Log.w("Lotto:", "PlayerNewsfeedActivity ----->  setNewsfeed() -----> mPlayerNewsfeedListItemsVector: " + mPlayerNewsfeedListItemsVector.size());
	}

	/**
	 * Builds one page request of 15 entries and starts it with the given action code, which the
	 * handler later reads back to choose replace or append.
	 */
	public void startGetNewsfeedList(int action)
	{
		GetNewsFeedListRequestData getNewsFeedListRequestData = new GetNewsFeedListRequestData();

		// A logged-in player sends session data and keeps the current page. Anonymous requests
		// send date format, language and UTC offset instead, and ask for page 1 unless appending.
		LoginInfoDO loginInfoDO = checkForLoginState();

		// Example: a logged-in player on mPage 3 with action 37 sends session ids and page 3; an
		// anonymous player with action 36 sends locale data and page 1.
		if (loginInfoDO != null)
		{
			getNewsFeedListRequestData.sessionData  = new SessionData();
			getNewsFeedListRequestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			getNewsFeedListRequestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
		}
		else
		{
			getNewsFeedListRequestData.playerData = new PlayerData();
			// dateFormat
			getNewsFeedListRequestData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
			// languageCode
			getNewsFeedListRequestData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
			// utcOffset			
			getNewsFeedListRequestData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
			// we are not logged in so we reset the pageNumber, unless a next page is appended
			if (action != 37)
				mPage = 1;
		}

		// For a logged-in player mPage is sent as it is, so callers must set it before this call,
		// as the refresh and next-page paths do.
		getNewsFeedListRequestData.pageNumber = mPage;
		// sets the page size
		getNewsFeedListRequestData.pageSize = 15;

		// delete older errors from service
		BaseActivity.getBaseActivity().getService().deleteFromStorage("key.newsfeed.list.errors");

		// The 21 passed here is the same value showTicketPopup passes with its ticket-details
		// request.
		getService().getGatewayAPI().startGetNewsfeedList(getNewsFeedListRequestData, action, 21);
	}

	/**
	 * Decides from the last stored page whether another page may exist, and sets
	 * shouldDisableMoreButton from it.
	 */
	private void checkForMoreRecords()
	{
		NewsFeedListData newsFeedListData = (NewsFeedListData) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.newsfeed.list");

		if (newsFeedListData != null)
		{
			if (newsFeedListData.NewsFeeds != null)
			{
				// Example: a stored page of 7 entries sets the flag and stops further loading, and
				// one of 15 clears it; missing data or a missing list also clears it.
				if (newsFeedListData.NewsFeeds.size() < 10)
				{
					shouldDisableMoreButton = true;
				}
				else
				{
					shouldDisableMoreButton = false;
				}
			}
			else
			{
				shouldDisableMoreButton = false;
			}
		}
		else
		{
			shouldDisableMoreButton = false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//**************************** End Of Implementation of Custom Methods ***********************//
	////////////////////////////////////////////////////////////////////////////////////////////////


	// ========================= Overriding Methods ===============================
	@Override
	public void makeToast(String message) 
	{
		// Shows the message as a short toast on this activity.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


}
