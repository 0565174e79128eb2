/*
 * Shows one web page in a WebView under an action bar with a navigation drawer. The integer
 * "state" extra of the launching intent picks the page URL, the action bar title and the
 * highlighted drawer item. onCreate selects these values and calls actionBarSetup, which builds
 * the drawer and its toggle, then loads the page. The later lifecycle and menu callbacks use
 * mDrawerToggle and mDrawerMenuListAdapter, so they rely on onCreate having run first. In the
 * ticket-details state, pausing clears static "showing ticket details" flags held by three other
 * classes.
 */
package eu.valvolix.web.staticinfo;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;

public class StaticInformationActivity extends BaseActivity
	{
	// define state member var
	private int state;

	/**
	 * Possible values of the "state" intent extra. Each case in onCreate sets the title, and every
	 * case except WEB_TICKETS_DETAILS also sets a URL and a drawer item index.
	 */
	public final static int  STATE_USER_VOICE_FEEDBACK_FORMULAR =1;
	public final static int  STATE_HELP_SECTION                 =2;
	public final static int  STATE_RATE_THE_APP                 =3;
	public final static int  STATE_SERVICE_HOTLINE              =4;
	public final static int  STATE_PLAYER_PROTECTION_CONTENT_PAGE =5;
	public final static int  STATE_IMPRINT_CONTENT_PAGE           =6;
	public final static int  STATE_PROTECTION_POLICY_AGB          =7;
	public final static int  STATE_PROTECTION_POLICY              =8;
	public final static int  STATE_YOUTH_PROTECTION               =9;
	public final static int  WEB_TICKETS_DETAILS                  =10;

	private WebView mWebView;
	// webView will show depending on state this url
	public static String mURL = "http://static.gamingportal.example/faq/?a=71";
	// url shown by this instance
	private String mPageUrl;

	private ProgressBar mProgressBar;

	// action bar title
	private String mTitle ="";

	//drawer menu
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer item index passed to the adapter's setSelectedIndicator. The default of 15 matches
	 * the feedback state, so it applies when no extras arrive.
	 */
	private int mCurrentSlideMenuItem = 15;
	private DrawerMenuListAdapter mDrawerMenuListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  
	     // The layout must be set before any findViewById call below.
	     setContentView(R.layout.static_info_activity_layout);    

	     // retrieve data from the intent
	     Bundle bundle = getIntent().getExtras();

	     // Fetched before the switch because the ticket-details branch makes it visible.
	     mProgressBar = (ProgressBar)findViewById(R.id.staticInfoProgressBar);

	     // Without extras, state stays 0 and no case runs. The title then stays "", the drawer
	     // index stays 15, and the page is whatever the static mURL currently holds.
	     if(null != bundle){
	    	  // A missing "state" key yields 0, which falls to the default branch.
	    	  state = bundle.getInt("state");

	    	  switch(state){
	 	    	 case STATE_USER_VOICE_FEEDBACK_FORMULAR : mURL = "http://static.gamingportal.example/faq/?a=71";  

	    	                                           mTitle = getString(R.string.slide_menu_feedback); 

	    	                                           mCurrentSlideMenuItem = 15;  

	                                                   break; 

	    	 case STATE_HELP_SECTION : mURL = "https://helpcenter.example/hc/de";    
	    	                           mTitle = getString(R.string.slide_menu_help); 

	    	                           mCurrentSlideMenuItem = 13;  

                                       break; 

	    	 case STATE_RATE_THE_APP : mURL = "http://static.gamingportal.example/faq/?a=72"; 
	    	                           mTitle = getString(R.string.slide_menu_rate_the_app); 

	    	                           mCurrentSlideMenuItem = 16;  

                                       break; 

	    	 case STATE_SERVICE_HOTLINE : mURL = "https://helpcenter.example/hc/de/requests/new"; 
	    	                              mTitle = getString(R.string.slide_menu_hotline); 

	    	                              mCurrentSlideMenuItem = 17;  

                                          break; 

	    	 case STATE_PLAYER_PROTECTION_CONTENT_PAGE : mURL = "https://www.gamingportal.example/allgemein/spielsuchtpraevention"; 
	    	                                             mTitle = getString(R.string.slide_menu_player_protection); 

	    	                                             mCurrentSlideMenuItem = 18;  

	                                                     break; 

	    	 case STATE_IMPRINT_CONTENT_PAGE : mURL = "https://www.gamingportal.example/allgemein/impressum";
	    	                                   mTitle = getString(R.string.slide_menu_imprint); 

	    	                                   mCurrentSlideMenuItem = 10;  

	                                           break; 

	    	 case STATE_PROTECTION_POLICY_AGB : mURL = "https://www.gamingportal.example/allgemein/agb"; 
	    	                              mTitle = getString(R.string.slide_menu_agb); 

	    	                              mCurrentSlideMenuItem = 11;  

                                          break; 

	    	 case STATE_PROTECTION_POLICY : mURL = "https://www.gamingportal.example/allgemein/policy";
	    	                                mTitle = getString(R.string.slide_menu_privacy); 

	    	                                mCurrentSlideMenuItem = 23;  

	                                        break; 

	    	 case STATE_YOUTH_PROTECTION : mURL =  "https://www.gamingportal.example/allgemein/jugendschutz";   
	    	                               mTitle = getString(R.string.slide_menu_youth_protection); 

	    	                               mCurrentSlideMenuItem = 24;  

                                           break; 

	    	 // mURL is not assigned here. Because mURL is public and static, the page loaded is
	    	 // the last value assigned to it anywhere.
	    	 case WEB_TICKETS_DETAILS : mTitle = getString(R.string.my_ticket_details_activity_title); 

                                        break;
	 	     // An unknown state keeps the empty title, drawer index 15 and the current mURL.
	 	     default: break;
	    	  }

	    	  // show the web progress bar while the ticket details load
	    	  if(state == WEB_TICKETS_DETAILS){
	    		  mProgressBar.setVisibility(View.VISIBLE);
	    	  }
	    }
	     // actionBarSetup reads mTitle and mCurrentSlideMenuItem, so it must run after the switch
	     // has set them.
	     actionBarSetup();

        mWebView = (WebView)findViewById(R.id.staticInfoWebView); //Configuration of the WebView 
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setEnabled(true);
        mWebView.setWebChromeClient(new LottoChromeClient());
        mWebView.setWebViewClient(new LottoWebViewClient());
        // mPageUrl holds this instance's own copy, so later writes to the shared static mURL do
        // not change what onSaveInstanceState stores.
        mPageUrl = mURL;
        // After recreation, for example on rotation, the saved URL overrides the one derived from
        // state. It is the first URL loaded, not a page reached by navigating inside the WebView.
        if(null != savedInstanceState && null != savedInstanceState.getString("pageUrl")){
        	mPageUrl = savedInstanceState.getString("pageUrl");
        }
        mWebView.loadUrl(mPageUrl);      
	}

	/**
	 * Sets the icon and title, fills the drawer list, and creates mDrawerToggle, which the menu
	 * and configuration callbacks later use.
	 */
	private void actionBarSetup(){
	    // load the icon from resources 
		final ActionBar actionbar = getActionBar(); 

	    // show the icon and the title in the action bar
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |ActionBar.DISPLAY_SHOW_TITLE); 
		actionbar.setIcon(R.drawable.action_bar_main_icon); 
		actionbar.setTitle(mTitle); 
		
		// enable action bar app icon and behave as action to toggle nav drawer
		actionbar.setDisplayHomeAsUpEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);  
		mDrawerList   = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// menu list adapter
		mDrawerMenuListAdapter = new DrawerMenuListAdapter(StaticInformationActivity.this); 
		mDrawerList.setAdapter(mDrawerMenuListAdapter);
		// The adapter highlights mCurrentSlideMenuItem, while the BaseActivity helper is given 0
		// here. onResume later passes the real index.
		mDrawerMenuListAdapter.setSelectedIndicator(mCurrentSlideMenuItem);
		setCurrentSlideMenuItemId(0);

    	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

    	// enable ActionBar app icon to behave as action to toggle nav drawer
    	getActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the
		// proper interactions between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this, 
				mDrawerLayout, 
				R.drawable.menu_icon_dark, 
				R.string.drawer_open, 
				R.string.drawer_close) 
		{

			@Override
			public void onDrawerClosed(View view) {
				// Both drawer callbacks rebuild the item list and notify the adapter before
				// re-applying the highlight, so the rebuilt list keeps the current item marked.
				mDrawerMenuListAdapter.createMenuItemList();
				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter.setSelectedIndicator(mCurrentSlideMenuItem);
				// Only the closing path calls onHideMenuAnimationEnd.
				onHideMenuAnimationEnd();
				invalidateOptionsMenu(); // creates call to  onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				mDrawerMenuListAdapter.createMenuItemList();
				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter.setSelectedIndicator(mCurrentSlideMenuItem);
				invalidateOptionsMenu(); // creates call to  onPrepareOptionsMenu()
			}
		};

	    // Set the drawer toggle as the DrawerListener  
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	// refresh the drawer menu and its selected item when the activity comes back
	@Override
	public void onResume() {
		// When the activity returns to the foreground, it reapplies the selected item and rebuilds
		// the drawer list.
		super.onResume();
		setCurrentSlideMenuItemId(mCurrentSlideMenuItem);
		mDrawerMenuListAdapter.createMenuItemList();
		mDrawerMenuListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate through the "pageUrl" key.
		outState.putString("pageUrl", mPageUrl);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the ticket-details state clears the flags.
		// MyTicketOverlayWebPopupFragment.onDismiss clears the same three flags when the overlay
		// closes.
		if(state == this.WEB_TICKETS_DETAILS){
			// disable ticket pop-up indicator
			HomeActivity.mIsShowingTicketDetails = false;
			MyTicketsActivity.mIsShowingTicketDetails = false;
			PlayerNewsfeedActivity.mIsShowingTicketDetails = false;
		}
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		// This override and onPrepareOptionsMenu only delegate to BaseActivity.
		return super.onCreateOptionsMenu(menu);  
	}  

	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) {   
		return super.onPrepareOptionsMenu(menu); 
	}  

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {   
		// pass the event on to the drawer toggle, if returns true, the event was handled
		if (mDrawerToggle.onOptionsItemSelected(item)) { 
			return true; 
		} 

		// Handle button activities  
		switch (item.getItemId()) {   
		// The switch has no cases, so every other item goes to the superclass.
		default:
			break; 
		} 

		return super.onOptionsItemSelected(item);      
	}  

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after the state has been restored keeps the toggle icon consistent with whether
		// the drawer is open.
		super.onPostCreate(savedInstanceState);
		// sync the toggle state after onRestoreInstanceState has occurred
		mDrawerToggle.syncState(); 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle must also receive the new configuration to update its indicator.
		super.onConfigurationChanged(newConfig);
		// pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/* The click listener for  ListView inside the drawer
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		/**
		 * position indexes menuItemList directly, so the list and the adapter must stay in step.
		 * Type-4 items leave the drawer open and trigger nothing. Other items close the drawer and
		 * pass their id to onDrawerMenuItemClick.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// items of type 4 do not navigate anywhere
			if(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4){
				mDrawerLayout.closeDrawer(mDrawerList);  
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);		
			}
		}
	}  

	private class LottoWebViewClient extends WebViewClient {
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// Runs on every finished page, including later navigations. In the ticket-details
	    	// state it hides the bar that onCreate made visible.
	    	mProgressBar.setVisibility(View.GONE);
	    }
	}

	/**
	 * Adds no overrides, so it behaves as a plain WebChromeClient.
	 */
	private class LottoChromeClient extends WebChromeClient {
	
	}
}
