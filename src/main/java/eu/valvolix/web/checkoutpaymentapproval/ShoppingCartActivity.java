/*
 * Activity that shows the locally stored shopping cart as a list of prebuilt row views. Each
 * resume rebuilds a vector of rows from permanently stored cart data: one type-0 row per ticket,
 * then a type-2 total row and a type-1 row. The inner adapter returns those rows directly to the
 * ListView. Deleting removes the same index from both stored cart structures, renumbers positions,
 * recomputes the total, saves and rebuilds. Editing copies a ticket's saved settings into storage
 * under game-specific keys, records the position on the matching game activity and starts it. A
 * static handler and listViewActions map the same numeric codes to activity starts.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerTicketsListRequestData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.TicketListResponse;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.gameoptions.GameOptionsEurojackpotActivity;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.gsp.GlucksspiraleTicketActivity;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class ShoppingCartActivity extends BaseActivity {

	private static ShoppingCartActivity mShoppingCartActivity;

	/**
	 * Replaced in every successful onCreate, so messages reach the most recently created instance.
	 */
	public static TheHandler mHandler;

	private ActionBar actionbar;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerMenuListAdapter mDrawerMenuListAdapter;

	private RelativeLayout mMainRelativeLayout;

	private ListView mShoppingCartListView;

	private ShoppingCartListAdapter mShoppingCartListAdapter;

	/**
	 * Set from the application context in onCreate, not the activity, so holding it statically
	 * does not pin this activity.
	 */
	public static Context appContext;

	public static final int SHOPPING_CART_MAX_ITEMS = 25;

	/**
	 * Rows in display order; the adapter reads this vector directly, so any change must be
	 * followed by notifyDataSetChanged.
	 */
	public Vector<ShoppingCartActivityListItem> mShoppingCartActivityListItemsVector = new Vector<ShoppingCartActivityListItem>();

	/**
	 * This field and the next two record the latest scroll position and state for the idle check
	 * in the scroll listener.
	 */
	private int mCurrentFirstVisibleItem;

	private int mCurrentVisibleItemCount;

	private int mCurrentScrollState;

	/**
	 * Also chooses the request code in startDoGetShoppingCart: 29 for page 1, 30 for any later
	 * page.
	 */
	private int mPage = 1; // Page numbers start at one

	private boolean isAddPageInProcess = false;

	/**
	 * Set by checkForMoreRecords; when true the scroll listener's loading check is skipped.
	 */
	public boolean shouldDisableLoading = false;

	public static boolean mPurchaseByProcessorIsUnderway = false;

	/**
	 * The activity is held only weakly, so queued messages do not keep a finished activity alive.
	 */
	public static class TheHandler extends Handler {

		private final WeakReference<ShoppingCartActivity> mTarget;

		TheHandler(ShoppingCartActivity target) {

			mTarget = new WeakReference<ShoppingCartActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {

			if(msg != null) {

				ShoppingCartActivity target = mTarget.get();

				// Only arg1 3 is handled. Within it, arg2 1 needs the activity and is dropped if
				// it has been collected, while 5, 6 and 7 go through the base activity and work
				// without it. For example, arg1 3 with arg2 6 starts the Eurojackpot activity.
				switch(msg.arg1) {
				
				case 3:

					switch(msg.arg2) {

					case 1:

						if(target != null) target.startShoppingCartActivity();
						break;

					case 5:

						BaseActivity.getBaseActivity().startLottoLinesActivity();
						break;

					case 6:

						BaseActivity.getBaseActivity().startEurojackpotActivity();
						break;
						
					case 7:
						
						BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
						break;
					}
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without a service none of the views or the handler are set up; the splash activity
		// starts instead and this one finishes.
		if(getService() == null) {

			startSplashActivity();

			finish();

		} else {

			setContentView(R.layout.shopping_cart_activity_layout);

			// Created here, after setContentView, so the static handler points at this instance.
			mHandler = new TheHandler(this);

			appContext = getApplicationContext();

			actionBarSetup();

			setUpListView();
		}
	}

	@SuppressWarnings("static-access")
	private void actionBarSetup() {
		
		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setIcon(R.drawable.action_bar_main_icon);
		actionbar.setTitle(R.string.payment_methods_activity_title);
		actionbar.setDisplayHomeAsUpEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); // Main Layout Container
		mDrawerList = (ListView) findViewById(R.id.left_drawer); // DrawerList

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// set up the drawer's list view with items and click listener
		mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
		mDrawerList.setAdapter(mDrawerMenuListAdapter);
		// Id 22 marks this screen in the drawer menu, both as the adapter's selected row and as
		// the base activity's current item.
		mDrawerMenuListAdapter.setSelectedIndicator(22);
		setCurrentSlideMenuItemId(22);
		
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Setup Drawer Toggle of the Drawer Layout
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_icon_dark, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {

				// Reset the selection indicator after closing the drawer
				mDrawerMenuListAdapter.setSelectedIndicator(22);
				onHideMenuAnimationEnd();
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerLayoutView) {

				// Update The Drawer at time of opening
				mDrawerMenuListAdapter.createMenuItemList();
				// Rebuilt on every opening, and only after that rebuild is 22 marked again, so the
				// mark applies to the fresh list.
				mDrawerMenuListAdapter.notifyDataSetChanged();

				// Must Set Back To Live Activity After Opening Drawer
				mDrawerMenuListAdapter.setSelectedIndicator(22);

				invalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Items of type 4 are not clickable
			if(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4) {

				// The drawer closes before the click is dispatched, so navigation starts with the
				// drawer already shut.
				mDrawerLayout.closeDrawer(mDrawerList); // Close m Menu Layout
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
			}
		}
	}

	private void setUpListView() {

		mShoppingCartListView = (ListView) findViewById(R.id.shoppingCartListView);
		// Create an Adapter for the listView and add the ArrayList to return views.
		mShoppingCartListAdapter = new ShoppingCartListAdapter(BaseActivity.getBaseActivity().getApplicationContext());
		mShoppingCartListView.setAdapter(mShoppingCartListAdapter);

		mShoppingCartListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		mShoppingCartListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				mCurrentFirstVisibleItem = firstVisibleItem;
				mCurrentVisibleItemCount = visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mCurrentScrollState = scrollState;
				this.isScrollCompleted();
			}

			private void isScrollCompleted() {

				// Loading may only start when it is not disabled, at least one row is visible,
				// scrolling has stopped and no page add is pending.
				if(!shouldDisableLoading && mCurrentVisibleItemCount > 0 && mCurrentScrollState == SCROLL_STATE_IDLE) {

					if(!isAddPageInProcess) {

					}
				}
			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();
		//setup and set content

		setContent(false);

		if(Settings.useLogger) Log.w("Lotto:", "ShoppingCartTabFragment onResume ---> CALLED");
	}

	@Override
	public void onPause() {

		super.onPause();

		if(Settings.useLogger) Log.w("Lotto:", "ShoppingCartTabFragment onPause ---> CALLED");
	}

	private void setContent(boolean addContent) {

		if(!addContent) {

			// With addContent true the old rows are kept and new rows are appended after them.
			mShoppingCartActivityListItemsVector.removeAllElements();
		}

		LocalShoppingCartData obj = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();

		// Handles If Shopping Cart Is Empty!
		if(!addContent && (obj == null || obj.tickets == null || obj.tickets.size() == 0)) {

			ShoppingCartActivityListItem shoppingCartListItemTotal = new ShoppingCartActivityListItem(this.getApplicationContext(), null, 2, this);
			mShoppingCartActivityListItemsVector.add(shoppingCartListItemTotal);

			// In the empty case the type-1 row is added without enabling its approval button,
			// unlike the non-empty branch.
			ShoppingCartActivityListItem shoppingCartListItem = new ShoppingCartActivityListItem(this.getApplicationContext(), null, 1, this);
			mShoppingCartActivityListItemsVector.add(shoppingCartListItem);

		} else { // Handles If Shopping Cart Is Not Empty!

			// Example: three stored tickets give five rows, with tickets at indices 0 to 2, the
			// total at 3 and the button row at 4.
			for(int i = 0; i < obj.tickets.size(); i++) {

				ShoppingCartActivityListItem shoppingCartListItem = new ShoppingCartActivityListItem(this.getApplicationContext(), obj.tickets.get(i),
						0, this);
				mShoppingCartActivityListItemsVector.add(shoppingCartListItem);
			}

			// Total
			ShoppingCartActivityListItem shoppingCartListItemTotal = new ShoppingCartActivityListItem(this.getApplicationContext(), null, 2, this);
			mShoppingCartActivityListItemsVector.add(shoppingCartListItemTotal);

			ShoppingCartActivityListItem shoppingCartListItem = new ShoppingCartActivityListItem(this.getApplicationContext(), null, 1, this);
			// The purchase-approval button is enabled only when there are tickets.
			shoppingCartListItem.mGoToPurchaseApprovalButton.setEnabled(true);
			mShoppingCartActivityListItemsVector.add(shoppingCartListItem);
		}

		mShoppingCartListAdapter.notifyDataSetChanged();
	}

	private void checkForMoreRecords() {

		// Reads the cached ticket-list response. A page of fewer than 10 tickets is taken as the
		// last one, so 7 tickets disable loading and 10 keep it on. A missing response or list
		// leaves loading enabled.
		TicketListResponse obj = (TicketListResponse) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.tickets.list");

		if(obj != null) {

			if(obj.Tickets != null) {

				if(obj.Tickets.size() < 10) {

					shouldDisableLoading = true;

				} else {

					shouldDisableLoading = false;
				}

			} else {

				shouldDisableLoading = false;
			}

		} else {

			shouldDisableLoading = false;
		}
	}

	private void startDoGetShoppingCart() {

		// Nothing is sent unless a login is present; the session ids and the current page go into
		// the request.
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();

		if(loginInfoDO != null) {

			PlayerTicketsListRequestData requestData = new PlayerTicketsListRequestData();

			requestData.sessionData = new SessionData();

			requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			requestData.pageNumber = mPage;

			if(Settings.useLogger) Log.w("Lotto:", "startDoPlayerTicketsList() ---> Called mPage: " + mPage);

			if(mPage > 1) {

				BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerTicketsList(requestData, 30, 17);

			} else {

				// The third argument, 17, is the same for both pages; only the second argument
				// differs.
				BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerTicketsList(requestData, 29, 17);
			}
		}
	}

	/**
	 * Same codes as the handler's arg2 for arg1 3, but called directly, so code 1 always restarts
	 * this activity.
	 */
	public void listViewActions(final int action) {

		switch(action) {

		case 1:

			startShoppingCartActivity();
			break;

		case 5:

			BaseActivity.getBaseActivity().startLottoLinesActivity();
			break;

		case 6:

			BaseActivity.getBaseActivity().startEurojackpotActivity();
			break;
			
		case 7:
			
			BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
			break;
		}
	}

	public void deleteShoppingCardItem(int pos) {

		try {

			LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
			ShoppingCartBetData shoppingCartBetData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getShoppingCart();

			// Removing the same index from both lists relies on them holding the same ticket at
			// each position.
			localShoppingCartData.tickets.remove(pos);
			shoppingCartBetData.shoppingCart.tickets.remove(pos);

			// Add This Here To Recalculate The Dollar Amount Correctly
			shoppingCartBetData.shoppingCart.shoppingCartTotal = 0.0f;

			// If either list is now empty the loop is skipped and the total stays 0.
			if(localShoppingCartData.tickets.size() > 0 && shoppingCartBetData.shoppingCart.tickets.size() > 0) {

				for(int i = 0; i < localShoppingCartData.tickets.size(); i++) {

					// Fixes The List View As The Positions Change By Updated Numbers
					localShoppingCartData.tickets.get(i).shoppingCartItemPosition = i;
					// Positions are renumbered in both stores so they match the new row indices;
					// deleting index 1 of three tickets moves the old index 2 to 1.
					shoppingCartBetData.shoppingCart.tickets.get(i).shoppingCartItemPosition = i;

					// Add This Here To Recalculate The Dollar Amount Correctly
					float shoppingCartTotal = shoppingCartBetData.shoppingCart.shoppingCartTotal;
					// The total is the running sum of each remaining ticket's debit amount passed
					// through formatPrice; amounts 2.5 and 4.0 sum to 6.5 before formatting.
					shoppingCartBetData.shoppingCart.shoppingCartTotal = BaseActivity.formatPrice(shoppingCartBetData.shoppingCart.tickets.get(i).debitAmount) + shoppingCartTotal;
				}
			}

			// Both stores are saved before the rows are rebuilt, so setContent reads the updated
			// cart.
			BaseActivity.getBaseActivity().getService().getPermanentStorage().saveLocalShoppingCartData(localShoppingCartData);
			BaseActivity.getBaseActivity().getService().getPermanentStorage().saveShoppingCart(shoppingCartBetData);

			setContent(false);

		} catch(Exception ex) {

			// If anything throws before the first save, neither store is written and the list is
			// not rebuilt.
			if(Settings.useLogger) Log.w("Lotto:", "MyTicketsActivity deleteShoppingCardItem ---> Exception: " + ex.getMessage());
		}
	}

	public void editShoppingCardItem(int pos) {

		try {

			LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();

			// Game ids 1, 4 and 5 open the Lotto, Glücksspirale and Eurojackpot editors; any other
			// id does nothing. Each case stores the ticket's data before starting the editor so
			// the editor can load it.
			switch(localShoppingCartData.tickets.get(pos).gameID) {

			case 1:

				GameOptionsLottoActivity.mLottoShoppingCartPosition = pos; // Activity Code Return Position
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", localShoppingCartData.tickets.get(pos).lottoSettings);
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.49.maps.array", localShoppingCartData.tickets.get(pos).lotto49MapsArrayHolder);
				BaseActivity.getBaseActivity().startLottoLinesActivity();
				break;

			case 4:

				GlucksspiraleTicketActivity.mGspShoppingCartPosition = pos; // Activity Code Return Position
				// Only the settings are stored for this game, with no maps array.
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.gsp.settings.state", localShoppingCartData.tickets.get(pos).lottoSettings);

				BaseActivity.getBaseActivity().startGlucksspiraleTicketActivity();
				break;
				
			case 5:

				GameOptionsEurojackpotActivity.mEjpShoppingCartPosition = pos; // Activity Code Return Position
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.settings.state", localShoppingCartData.tickets.get(pos).lottoSettings);
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.ten.maps.array", localShoppingCartData.tickets.get(pos).ejpMapsArrayHolder);
				BaseActivity.getBaseActivity().startEurojackpotActivity();
				break;
			}

		} catch(Exception ex) {

			if(Settings.useLogger) Log.w("Lotto:", "MyTicketsActivity editShoppingCardItem ---> Exception: " + ex.getMessage());
		}
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if(mDrawerToggle.onOptionsItemSelected(item)) {

			return true;
		}

		// Handle your other action bar items...
		switch(item.getItemId()) {

		// Home is only logged here and then passed on to the superclass.
		case android.R.id.home:

			if(Settings.useLogger) Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class ShoppingCartListAdapter extends BaseAdapter {

		public ShoppingCartListAdapter(Context context) {

		}

		@Override
		public int getCount() {

			// The size is read at call time, so after the vector changes the adapter must be
			// notified.
			return mShoppingCartActivityListItemsVector == null ? 0 : mShoppingCartActivityListItemsVector.size();
		}

		@Override
		public Object getItem(int i) {

			// Returns null for every position, so row data has to be read from the vector, not
			// through the adapter.
			return null;
		}

		@Override
		public long getItemId(int i) {

			// Ids are just positions and shift when rows are deleted.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {

			// Each row is its own prebuilt list item view
			ShoppingCartActivityListItem item = mShoppingCartActivityListItemsVector.get(i);

			// The recycled view argument is ignored and each position returns its own stored view,
			// so a row keeps its state but is never reused for another position.
			return item;
		}
	}
}
