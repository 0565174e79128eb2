/*
 * An activity that shows transaction history, deposit and withdrawal pages in a ViewPager kept in
 * step with three action bar tabs, alongside a drawer menu. onCreate stores the instance and a
 * static handler; without a service it redirects to the splash screen and finishes, otherwise
 * actionBarSetup wires the tabs, pager and drawer. Background work reports back through mHandler
 * messages: arg1 1 means success (arg2 12 deposit, 13 withdrawal) and switches to the refreshed
 * history tab, 2 shows an error dialog, 4 returns home and finishes. The tab to select on resume
 * is read from service storage, and the success paths set that value back to 0.
 */
package eu.valvolix.web.cashmanagement;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

import java.lang.ref.WeakReference;

public class CashManagementActivity extends BaseActivity implements android.app.ActionBar.TabListener{

	/**
	 * Static pointer to the current instance; onDestroy clears it only while it still points to
	 * that instance, so a newer instance keeps its value.
	 */
	private static CashManagementActivity mCashManagementActivity;
	public static Context appContext;
	/**
	 * Public and static so other code can post results here; it holds the activity only weakly.
	 */
	public static TheHandler mHandler;
	
	public static boolean mDepositByProcessorIsUnderway = false;
	//========= Drawer menu objects ======================================
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerMenuListAdapter mDrawerMenuListAdapter;
	
	//===== CASH MANAGEMENT VIEW PAGER ADAPTER AND NAVIGATION OBJECTS ====
	private CashManagementPagerAdapter mCashManagementPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * These three fields are set only in getItem when the pager creates a page, so each stays null
	 * until its page exists, and every caller checks for null first.
	 */
	private CashDepositWithPaymentOptionsFragment mCashDepositFragment;
	private CashWithdrawalWithPaymentOptionsFragment mCashWithdrawalFragment;
	private TransactionsHistoryFragment mTransactionsHistoryFragment;
		
	//################## CASH MANAGEMENT PAGER ADAPTER CLASS ###########################
	public class CashManagementPagerAdapter extends FragmentPagerAdapter{
		public CashManagementPagerAdapter(FragmentManager fm) {
			super(fm);            
           
        }

        @Override
        public Fragment getItem(int i) {        	
            // Positions match the tab order added in actionBarSetup: 0 history, 1 deposit, 2
            // withdrawal; any other position also yields a history fragment.
            switch (i) { 
            	case 0:
                	mTransactionsHistoryFragment = new TransactionsHistoryFragment();                	
            		return mTransactionsHistoryFragment;
            		
            	case 1:
            		mCashDepositFragment = new CashDepositWithPaymentOptionsFragment();
            		return mCashDepositFragment;
            	
            	case 2:
            		mCashWithdrawalFragment = new CashWithdrawalWithPaymentOptionsFragment();
            		return mCashWithdrawalFragment;
            		
            	default:
            		mTransactionsHistoryFragment = new TransactionsHistoryFragment();
            		return mTransactionsHistoryFragment;
            }
        }

        @Override
        public int getCount() {        	
            // Must stay equal to the number of tabs and cases in getItem.
            return 3;
        }
	}
	//############## END OF CASH MANAGEMENT PAGER ADAPTER CLASS ############################
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_management_activity_layout);
		mCashManagementActivity = this;
		// Created before the service check, so mHandler is set even when the activity finishes
		// straight away.
		mHandler = new TheHandler(mCashManagementActivity);
		mCashManagementPagerAdapter = new CashManagementPagerAdapter(getSupportFragmentManager());
		
		// Without a service nothing can be read from storage, so the user is sent to the splash
		// screen and this activity finishes without setting up the action bar.
		if(getService() == null) {
			startSplashActivity();
			finish();
		}else{			
			appContext = getApplicationContext();
			actionBarSetup();
		}
	}
	
	private void actionBarSetup() {
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setIcon(R.drawable.action_bar_main_icon);;
		actionbar.setTitle(R.string.cash_management_activity_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		// Tab navigation mode must be set before tabs are added.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);        
        
        ActionBar.Tab transactionsHistoryTab = actionbar.newTab()
                .setText(R.string.cash_management_transactions_history_tab);
        
        ActionBar.Tab cashDepositTab = actionbar.newTab()
                .setText(R.string.cash_management_deposit_tab);
        
        ActionBar.Tab cashWithdrawalTab = actionbar.newTab()
                .setText(R.string.cash_management_withdrawal_tab);
		
		mViewPager = (ViewPager) findViewById(R.id.cashManagementViewPager);
        mViewPager.setAdapter(mCashManagementPagerAdapter);		
		// Swiping selects the matching tab, and onTabSelected then sets the pager to that position
		// too; both paths refresh the amount shown in the tabs.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {	         
				actionbar.setSelectedNavigationItem(position);	            
				updateCurrentAmountSumInAllTabs();
			}
		});
		
		transactionsHistoryTab.setTabListener(this);
		cashDepositTab.setTabListener(this);
		cashWithdrawalTab.setTabListener(this);
		
		// Adding order fixes the tab positions 0, 1, 2 that getItem and the stored tab index rely
		// on.
		actionbar.addTab(transactionsHistoryTab);
		actionbar.addTab(cashDepositTab);
		actionbar.addTab(cashWithdrawalTab);		
		
		//Drawer menu setup ==========================================================================================
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		// Set the drawer shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);		
		mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
		
		mDrawerList.setAdapter(mDrawerMenuListAdapter);
		// Index 6 is this activity's entry in the drawer menu; the same index is marked again on
		// drawer close and open, and onResume sets the current item to 6.
		mDrawerMenuListAdapter.setSelectedIndicator(6);
		setCurrentSlideMenuItemId(0);
		
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.menu_icon_dark,  /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description */
				R.string.drawer_close  /* "close drawer" description */ ) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Re-marks entry 6 after closing, since the user may have moved the highlight,
				// then lets the base class finish the hide handling.
				mDrawerMenuListAdapter.setSelectedIndicator(6);
				onHideMenuAnimationEnd();
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View v = getCurrentFocus();
				// The menu list is rebuilt here only when some view holds focus; onResume rebuilds
				// it on every resume as well.
				if (v != null){
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mDrawerMenuListAdapter.createMenuItemList();
					mDrawerMenuListAdapter.notifyDataSetChanged();
					mDrawerMenuListAdapter.setSelectedIndicator(6);
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			}
		};
		
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		//End of drawer menu set up===================================================================================
	}
	
	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Keeps the pager in step with tab taps, the reverse of the page change listener.
		mViewPager.setCurrentItem(tab.getPosition());
		updateCurrentAmountSumInAllTabs();
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Do nothing		
	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Do nothing		
	}
	
	/**
	 * Refreshes the current amount in the withdrawal and history fragments that the pager has
	 * created so far.
	 */
	public void updateCurrentAmountSumInAllTabs () {
		if(mCashDepositFragment != null){
		}		
		if(mCashWithdrawalFragment != null){
			mCashWithdrawalFragment.updateCurrentAmountSum();
		}		
		if(mTransactionsHistoryFragment != null){
			mTransactionsHistoryFragment.updateCurrentAmountSum();
		}
	}
	
	public void showErrorDialog() {
		// Reads the error object stored by the payment request; if it is null it is still passed
		// on to showAPIErrorDialog.
		ErrorMessage lBalanceResponse = (ErrorMessage) getService().fetchFromStorage("key.lotto.add.payment.method.errors");

		if (lBalanceResponse != null) {
			try {
				//Errors with an id above 50000 get their own error dialog
				if(lBalanceResponse.Errors.get(0).ErrorId > 50000){
					makeErrorDialog(lBalanceResponse);
				}else{
					if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity showErrorDialog() ---> showAPIErrorDialog() 1");}
					showAPIErrorDialog(lBalanceResponse);
				}
			} catch (Exception ex) {
				if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity showErrorDialog() ---> Exception: " + ex.getMessage());}				
			}
		} else {
			if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity showErrorDialog() ---> showAPIErrorDialog() 2");}	
			showAPIErrorDialog(lBalanceResponse);
		}
	}
	
	//END of error handling methods 
	
	//########################## SLIDE MENU ITEM RELATED METHODS ####################################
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
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle your other action bar items...
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/* Handles item selection */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// Type 4 items are separators: tapping one neither closes the drawer nor navigates.
			if(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4){//Only if it is not a separator menu item
				mDrawerLayout.closeDrawer(mDrawerList);
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
			}
		} 
	}  

	//############################ MAIN ACTIVITY LIFE CYCLE ####################################################
	@Override
	public void onDestroy() {
		if (mCashManagementActivity == this) {
			mCashManagementActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Marks entry 6 as current, overriding the 0 set during setup.
		setCurrentSlideMenuItemId(6);
		// The key must hold an Integer, since it is unboxed for setSelectedNavigationItem; the
		// handler writes 0 there after each successful deposit or withdrawal.
		Integer mSelectedTabIndex = (Integer) getService().fetchFromStorage("action.start.cash.management.activity.with.tab");
		ActionBar actionBar = getActionBar();
		actionBar.setSelectedNavigationItem(mSelectedTabIndex);		
		
		mDrawerMenuListAdapter.createMenuItemList();
		mDrawerMenuListAdapter.notifyDataSetChanged();
		
		// Paired with the "Hidden" event logged in onPause.
		getBaseActivity().getService().writeLogEvent("Navigate", "", "Cash Management Activity is Shown");
	}
		
	@Override
	public void onPause() {
		super.onPause();
		getBaseActivity().getService().writeLogEvent("Navigate", "", "Cash Management Activity is Hidden");
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	//############################ END OF MAIN ACTIVITY LIFE CYCLE ###############################################
	
	//Handler for the restart of the flow ================================================================
	public static class TheHandler extends Handler {
		/**
		 * A weak reference lets a destroyed activity be collected while messages are still queued;
		 * handleMessage returns early once it is gone.
		 */
		private final WeakReference<CashManagementActivity> mTarget;

		TheHandler(CashManagementActivity target) {
			mTarget = new WeakReference<CashManagementActivity>(target);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CashManagementActivity target = mTarget.get();
			if (target == null)
				return;
			LoginInfoDO lLoginInfoDO;
			ActionBar actionBar;
			// Progress indicators are stopped for every message before acting on arg1; an
			// exception here is only logged and the message is still handled below.
			try{
				if(target.mCashDepositFragment != null){
					getBaseActivity().stopProgressIndicator();
					lLoginInfoDO = getBaseActivity().checkForLoginState();
						if(lLoginInfoDO != null){
							// When logged in with a deposit in progress, the deposit buttons are
							// refreshed; the in-process flag is then set to true whether or not
							// the user is logged in.
							if(target.mCashDepositFragment.isTransactionInProcess){
								target.mCashDepositFragment.setDepositButtonsValues();
								if(lLoginInfoDO.DepositOptionsDefaultIndex == -1) { 
								}					
							}
						}
						target.mCashDepositFragment.isTransactionInProcess = true;					
				}
				
				if(target.mCashWithdrawalFragment != null){
					target.mCashWithdrawalFragment.stopProgressIndicatorForPaymentMethodsOptions();
				}
				
				if(target.mTransactionsHistoryFragment != null){
					target.mTransactionsHistoryFragment.stopProgressIndicator();
				}
				
				target.stopProgressIndicator();
				
			}catch(Exception ex){				
				if(Settings.useLogger){Log.w("Lotto:", "TheHandler(CashManagementActivity target) Exception ---> " + ex.getMessage());}
			}				
			
			if (msg != null) {
				// arg1 picks the outcome and, for success, arg2 picks the kind; other values only
				// get the indicator cleanup above.
				switch (msg.arg1) {
					case 1:{
						
						actionBar = target.getActionBar();
						target.updateCurrentAmountSumInAllTabs();
						
						switch(msg.arg2){	
							case 12:
								if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity handleMessage(Message msg) ---> ACTION_ON_POST_EXECUTE_SHOW_TRANSACTION_HISTORY_DEPOSIT");}
								
								// Stored before selecting the tab so the next onResume also opens
								// the history tab.
								getBaseActivity().getService().putToStorage("action.start.cash.management.activity.with.tab", new Integer(0));
								actionBar.setSelectedNavigationItem(0);							
								
								//Adjust data=======================================================								
								Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));								
								
								getBaseActivity().makeToast(getBaseActivity().getResources().getString(R.string.cash_management_deposit_success_toast));
								
								if(target.mTransactionsHistoryFragment != null){
									// Set before reloading so the reloaded history can highlight
									// the new row.
									target.mTransactionsHistoryFragment.mShouldHighLightTheRow = true;
									target.mTransactionsHistoryFragment.startGetTransactionHistoryProcess();
								}
								
								if(target.mCashDepositFragment != null){
								}												
								break;	
								
							// Withdrawal success mirrors deposit success, without the tracking
							// event.
							case 13:
								getBaseActivity().getService().putToStorage("action.start.cash.management.activity.with.tab", new Integer(0));
								actionBar.setSelectedNavigationItem(0);
								
								getBaseActivity().makeToast(getBaseActivity().getResources().getString(R.string.cash_management_withdrawal_success_toast));
								
								if(target.mTransactionsHistoryFragment != null){
									target.mTransactionsHistoryFragment.mShouldHighLightTheRow = true;
									target.mTransactionsHistoryFragment.startGetTransactionHistoryProcess();
								}
								break;		
						}												
						break;
					}								
					
					case 2:{
						if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");}							
						target.showErrorDialog();
						
						break;							
					}
					
					case 4:{
						if(Settings.useLogger){Log.w("Lotto:", "CashManagementActivity handleMessage(Message msg) ---> GatewayAPI.API_SESSION_HAS_EXPIRED ---> Called");}
						// Session expired: open the home activity at index 0 and close this one.
						getBaseActivity().startHomeActivity(0);
						target.finish();
						break;							
					}
				}
			}
		}
	}
}
