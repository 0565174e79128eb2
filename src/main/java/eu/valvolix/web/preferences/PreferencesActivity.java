package eu.valvolix.web.preferences;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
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
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

import java.lang.ref.WeakReference;

/**
 * Hosts the notification and limits pages in a ViewPager that stays in sync with the action bar
 * tabs, plus the navigation drawer.
 */
public class PreferencesActivity extends BaseActivity implements ActionBar.TabListener {

    /**
     * Static so that gateway code can reach this screen. Each onCreate replaces it.
     */
    public static TheHandler mHandler;

    /**
     * Assigned only when the service is available.
     */
    public static Context appContext;

    private PreferencesPagerAdapter mPreferencesPagerAdapter;
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerMenuListAdapter mDrawerMenuListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_activity_layout);

        mHandler = new TheHandler(this);

        mPreferencesPagerAdapter = new PreferencesPagerAdapter(getSupportFragmentManager());

        // Without the service this screen cannot load data, so it opens the splash screen and
        // closes itself. The action bar and drawer are not set up on that path.
        if (getService() == null) {

            if (Settings.useLogger)
                Log.w("Lotto:", "PreferencesActivity  ----->  onCreate  -----> Service is null");

            startSplashActivity();
            finish();
        } else {

            appContext = getApplicationContext();

            actionBarSetup();
        }
    }

    private void actionBarSetup() {

        // Get the action bar
        final ActionBar actionbar = getActionBar();

        // Set up the action bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        actionbar.setIcon(R.drawable.action_bar_main_icon);
        actionbar.setTitle(R.string.preferences_screen_title);

        actionbar.setDisplayHomeAsUpEnabled(true);

        // Specify that the action bar will have tabs.
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tabs are added in this order, so tab position 0 is the notification page and position 1
        // is the limits page, matching PreferencesPagerAdapter.
        ActionBar.Tab NotificationPreferencesTab = actionbar.newTab().setText(R.string.preferences_notification_tab);
        ActionBar.Tab SecurityPreferencesTab = actionbar.newTab().setText(R.string.preferences_limits_tab);

        // Set up the ViewPager with the adapter, which
        // will also update the indicator selected by the page change listener.
        mViewPager = (ViewPager) findViewById(R.id.preferencesViewPager);
        mViewPager.setAdapter(mPreferencesPagerAdapter);
        // Swiping selects the matching tab, and onTabSelected moves the pager when a tab is
        // tapped. The two together keep the tabs and the pages in step.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // When swiping between pages, select the
                // corresponding tab.
                actionbar.setSelectedNavigationItem(position);
            }
        });

        NotificationPreferencesTab.setTabListener(this);
        SecurityPreferencesTab.setTabListener(this);

        actionbar.addTab(NotificationPreferencesTab);
        actionbar.addTab(SecurityPreferencesTab);

        // NavigationDrawer#############################################

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Set the adapter for the list view
        mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
        mDrawerList.setAdapter(mDrawerMenuListAdapter);

        // The drawer indicator is set back to 8 after every open and close of the drawer.
        mDrawerMenuListAdapter.setSelectedIndicator(8);

        // onResume later sets this to 8.
        setCurrentSlideMenuItemId(0);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_icon_dark, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {

                mDrawerMenuListAdapter.notifyDataSetChanged();
                mDrawerMenuListAdapter.setSelectedIndicator(8);

                onHideMenuAnimationEnd();

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {

                // The menu list is rebuilt every time the drawer opens, before the adapter is
                // notified.
                mDrawerMenuListAdapter.createMenuItemList();
                mDrawerMenuListAdapter.notifyDataSetChanged();
                mDrawerMenuListAdapter.setSelectedIndicator(8);

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onResume() {
        super.onResume();

        setCurrentSlideMenuItemId(8);

        // The list is also rebuilt on every resume, so it is current even when the drawer is not
        // opened.
        mDrawerMenuListAdapter.createMenuItemList();
        mDrawerMenuListAdapter.notifyDataSetChanged();
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns true(slide menu clicked item) then we have handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {

            switch (item.getItemId()) {

                case android.R.id.home:
                    break;

                default:
                    break;
            }
        }

        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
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

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Items of type 4 ignore clicks and leave the drawer open. All other items close the
            // drawer and then navigate.
            if (mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType != 4) {

                mDrawerLayout.closeDrawer(mDrawerList);
                onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
            }
        }
    }


    /**
     * Handles session expiry (arg1 4, per the log text) by opening the home screen and closing
     * this activity. Other arg1 values are ignored.
     */
    public static class TheHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep a finished activity alive.
         */
        private final WeakReference<PreferencesActivity> mTarget;

        TheHandler(PreferencesActivity target) {

            mTarget = new WeakReference<PreferencesActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {

            PreferencesActivity target = mTarget.get();
            if (target == null)
                return;

            switch (msg.arg1) {

                case 4:
                    if (Settings.useLogger)
                        Log.w("Lotto:", "PreferencesActivity handleMessage(Message msg) ---> GatewayAPI.API_SESSION_HAS_EXPIRED ---> Called");

                    BaseActivity.getBaseActivity().startHomeActivity(0);
                    target.finish();
                    break;
            }
        }
    }
}
