package eu.valvolix.web.drawresults;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.drawermenu.DrawerMenuItem;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

/**
 * Shows draw results as three action bar tabs backed by a ViewPager, with the slide menu drawer on
 * the left.
 */
public class DrawResultsActivity extends BaseActivity implements ActionBar.TabListener {

    /**
     * app context
     */
    public static Context appContext;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between
     * the result tabs.
     */
    private ViewPager mViewPager;

    /**
     * The Pager adapter.
     */
    private DrawResultsPagerAdapter mDrawResultsPagerAdapter;

    /**
     * slide menu actionbar button
     */
    private DrawerLayout mDrawerLayout;

    /**
     * dem drawer objects
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * the list view
     */
    private ListView mDrawerList;

    /**
     * dem list menu adapter
     */
    private DrawerMenuListAdapter mDrawerMenuListAdapter;


    /**
     * Gets called when a Tab has been selected.
     * 
     * @param tab Tab The tab that was selected.
     * @param ft FragmentTransaction Holds the fragment transaction.
     *            
     * @return Nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions map one to one to pager pages 0 to 2.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Gets called when a Tab has been unselected.
     * 
     * @param tab Tab The tab that was unselected.
     * @param ft FragmentTransaction Holds the fragment transaction.
     *            
     * @return Nothing.
     */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    /**
     * Gets called when a Tab has been reselected.
     * 
     * @param tab Tab The tab that was reselected.
     * @param ft FragmentTransaction Holds the fragment transaction.
     *            
     * @return Nothing.
     */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}


    /**
     * Gets called when the Activity has been created.
     * 
     * @param savedInstanceState The saved instance state.
     * 
     * @return Nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);

        // check the service object
        if(getService() == null) {
            // start again at splash
            startSplashActivity();
            // Without a service, the splash is restarted and this activity ends before any views
            // or adapters are built.
            finish();
        }
        else {
            setContentView(R.layout.draw_result_activity_layout);

            // The adapter must exist before actionBarSetup attaches it to the pager.
            mDrawResultsPagerAdapter = new DrawResultsPagerAdapter(getSupportFragmentManager());
            
            // The application context is stored statically instead of the activity, so it outlives
            // this instance.
            appContext = getApplicationContext();

            actionBarSetup();
        }
    }

    /**
     * Sets the ActionBar up.
     */
    private void actionBarSetup() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setIcon(R.drawable.action_bar_main_icon);
        actionbar.setTitle(R.string.draw_results_activty_title);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        ActionBar.Tab LottoDrawResultsTab = actionbar.newTab().setText(R.string.lotto_draw_results_tab_title);
        ActionBar.Tab EurojackpotDrawResultsTab = actionbar.newTab().setText(R.string.eurojackpot_draw_results_tab_title);
        ActionBar.Tab GlucksspiraleDrawResultsTab = actionbar.newTab().setText(R.string.glucksspirale_draw_results_tab_title);
        
        mViewPager = (ViewPager) findViewById(R.id.drawResultsViewPager);
        // With three pages, a limit of 2 keeps both other pages alive, so all three tab fragments
        // stay created.
        mViewPager.setOffscreenPageLimit(2); 
        mViewPager.setAdapter(mDrawResultsPagerAdapter);
	    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	        	
	            // Swiping selects the matching tab. onTabSelected then sets the same page again,
	            // which ends there because that item is already current.
	            actionbar.setSelectedNavigationItem(position);
	            
	            // The fragment is looked up by its pager tag. It is marked visible and its
	            // onResume is run again on every page change.
	            Fragment new_f = getActiveFragment(position);
	            
	            new_f.setUserVisibleHint(true); 
	            new_f.onResume();
	        }
	    });
	    
        // Each tab needs its listener before addTab, because ActionBar rejects a tab without a
        // callback.
        LottoDrawResultsTab.setTabListener(this);
        EurojackpotDrawResultsTab.setTabListener(this);
        GlucksspiraleDrawResultsTab.setTabListener(this);
        
        // Tab order must match the pager adapter's positions: Lotto 0, Eurojackpot 1,
        // GlücksSpirale 2.
        actionbar.addTab(LottoDrawResultsTab);
        actionbar.addTab(EurojackpotDrawResultsTab);
        actionbar.addTab(GlucksspiraleDrawResultsTab);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
        mDrawerList.setAdapter(mDrawerMenuListAdapter);
        
        // Marks Results as the current entry. The drawer callbacks reapply it after every open and
        // close.
        mDrawerMenuListAdapter.setSelectedIndicator(DrawerMenuItem.SLIDE_MENU_ITEM_RESULTS);
        setCurrentSlideMenuItemId(DrawerMenuItem.SLIDE_MENU_ITEM_RESULTS);
        
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_icon_dark, 
                R.string.drawer_open, R.string.drawer_close) {
            
			@Override
			public void onDrawerClosed(View view) {
				mDrawerMenuListAdapter.setSelectedIndicator(DrawerMenuItem.SLIDE_MENU_ITEM_RESULTS);
		        onHideMenuAnimationEnd();
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
            
			@Override
			public void onDrawerOpened(View drawerView) {
                
				// recreate the menu item list
				mDrawerMenuListAdapter.createMenuItemList();
				
	            // update list
	            mDrawerMenuListAdapter.notifyDataSetChanged();
	            
	            // createMenuItemList rebuilds the list, so the selection is set again afterwards.
	            mDrawerMenuListAdapter.setSelectedIndicator(DrawerMenuItem.SLIDE_MENU_ITEM_RESULTS);

				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
        
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    
    /**
     * This class makes the ad hoc inner class implement the DrawerItem click listener,
     * used by the Drawer
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Separator rows do nothing: the drawer stays open and no action runs.
            if (mDrawerMenuListAdapter.menuItemList
            		.get(position).mSlideMenuItemType != DrawerMenuItem.SLIDE_MENU_ITEM_SEPARATOR_TYPE) {
            	
            	// close the drawer
                mDrawerLayout.closeDrawer(mDrawerList);
                
                onDrawerMenuItemClick(mDrawerMenuListAdapter
                		.menuItemList.get(position).mSlideMenuItemId);
            }
        }
    }

    /**
     * Gets the active fragment.
     * 
     * @param int position The position of the tab 
     * 
     * @return The fragment.
     */
    private Fragment getActiveFragment(int position) {
        
        int viewPagerId = R.id.drawResultsViewPager;
    	// For position 1 the tag is "android:switcher:" + id + ":1", the name FragmentPagerAdapter
    	// gives the page it adds. The result is null if that page was never created.
    	String s = "android:switcher:" + viewPagerId + ":" +position;
    
    	return getSupportFragmentManager().findFragmentByTag(s);
    }
    
    /**
     * Gets called when the options menu is created.
     * 
     * @param menu The options menu.
     * 
     * @return Returns true if the creation was successfully.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean returnValue = super.onCreateOptionsMenu(menu);
        
        return returnValue;
    }
    
    /**
     * Gets called when the options menu is pre-prepared.
     * 
     * @param menu The options menu.
     * 
     * @return Returns true if the creation was successfully.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	boolean returnValue = super.onPrepareOptionsMenu(menu);
    	
    	return returnValue;
    }
    
    /**
     * Gets called when a option menu item has been clicked.
     * 
     * @param item The clicked item.
     *  
     * @return Boolean, true if the activity has consumed the event, otherwise 
     *          return the parent event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean returnValue = false;

    	// The drawer toggle sees the home button first. If it consumes the click, the superclass
    	// is not asked.
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
            returnValue = true;
        }
        else {
            switch (item.getItemId()) {
                // Home only logs here, and the event still goes to the superclass.
                case android.R.id.home:
                	if (Settings.useLogger) { Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!"); }
                    break;
            }

            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Gets called when the Activiy has been restored, restart or resumed.
     *  
     * @return Nothing.
     */
    @Override
    public void onResume() {

    	// The slide menu id and list are rebuilt on every resume, so returning from another screen
    	// shows Results as current.
    	super.onResume();
        
        // init the slide menu
        setCurrentSlideMenuItemId(DrawerMenuItem.SLIDE_MENU_ITEM_RESULTS);
        
        // recreate the menu item list
        mDrawerMenuListAdapter.createMenuItemList();
		
        // update list
        mDrawerMenuListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Implement the onPostCreate() framework method to synchronize the state of Toggle inside 
     * onPostCreate(Bundle), which is called after the activity's onStart(), so that Toggle's s
     * tate is synchronized after it is restored from a saved instance state.
     * 
     * @param Bundle savedInstanceState
     *  
     * @return Nothing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        
    	super.onPostCreate(savedInstanceState);
        
        // Runs after state restore, so the toggle icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    /**
     * Implement the onConfigurationChanged(Configuration newConfig) framework 
     * method so that the drawer can react to device configuration changes.
     * 
     * @param Configuration newConfig
     *  
     * @return Nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
    	super.onConfigurationChanged(newConfig);
        
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
