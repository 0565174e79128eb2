/*
 * An activity that shows draw results for three games as pages of a ViewPager, tied to action bar
 * tabs, with a navigation drawer beside them. onCreate either sends the user to the splash screen
 * when getService() returns null, or inflates the layout, builds the pager adapter and runs
 * actionBarSetup, which wires the tabs, the pager and the drawer. Tab taps move the pager through
 * onTabSelected, and swipes select the matching tab and resume that page's fragment. The drawer
 * list is rebuilt whenever the drawer opens and on every resume. The drawer toggle is synced in
 * onPostCreate and receives configuration changes.
 */
package eu.valvolix.web.drawresults;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

@SuppressWarnings("deprecation")
public class DrawResultsWebActivity extends BaseActivity
		implements ActionBar.TabListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerMenuListAdapter mDrawerMenuListAdapter;
	private DrawResultsWebPagerAdapter mDrawResultsPagerAdapter;
	private ViewPager mViewPager;
	public static Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no service the splash screen is started and this activity finishes, so the layout,
		// tabs and drawer are never set up in that case.
		if (getService() == null) {
			startSplashActivity();
			finish();
		} else {
			this.setContentView(R.layout.draw_result_activity_layout);
			mDrawResultsPagerAdapter = new DrawResultsWebPagerAdapter(
					getSupportFragmentManager());
			// The application context is stored statically, so it can be read from outside this
			// instance and is overwritten on each successful create.
			DrawResultsWebActivity.appContext = getApplicationContext();
			actionBarSetup();
		}
	}

	private void actionBarSetup() {

		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		actionbar.setIcon(R.drawable.action_bar_main_icon);
		actionbar.setTitle(R.string.draw_results_activty_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab LottoDrawResultsTab = actionbar.newTab()
				.setText(R.string.lotto_draw_results_tab_title);
		ActionBar.Tab EurojackpotDrawResultsTab = actionbar.newTab()
				.setText(R.string.eurojackpot_draw_results_tab_title);
		ActionBar.Tab GlucksspiraleDrawResultsTab = actionbar.newTab()
				.setText(R.string.glucksspirale_draw_results_tab_title);

		mViewPager = (ViewPager) findViewById(R.id.drawResultsViewPager);

		// With three pages, a limit of 2 keeps every page alive from any position (from page 0,
		// pages 1 and 2 are both in range), so the web views are not rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mDrawResultsPagerAdapter);
		// The tab asked for is shown before the listener is set, as the page fragments do not exist yet.
		int tabOpen = getIntent().getIntExtra("tabOpen", 0);
		mViewPager.setCurrentItem(tabOpen);
		mViewPager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionbar.setSelectedNavigationItem(position);
						Fragment new_f = getActiveFragment(position);
						new_f.setUserVisibleHint(true);
						new_f.onResume();
					}
				});

		// The pager must be assigned before the tabs are added, because adding the selected tab
		// calls onTabSelected, which uses mViewPager.
		LottoDrawResultsTab.setTabListener(this);
		EurojackpotDrawResultsTab.setTabListener(this);
		GlucksspiraleDrawResultsTab.setTabListener(this);
		// Tab order matches pager positions, and only the tab whose index equals tabOpen is added
		// as selected.
		actionbar.addTab(LottoDrawResultsTab, tabOpen == 0);
		actionbar.addTab(EurojackpotDrawResultsTab, tabOpen == 1);
		actionbar.addTab(GlucksspiraleDrawResultsTab, tabOpen == 2);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// set up the drawer's list view with items and click listener
		mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
		mDrawerList.setAdapter(mDrawerMenuListAdapter);
		// The same value 12 is given to the adapter indicator and to setCurrentSlideMenuItemId,
		// and it is applied again on every drawer open and close and on resume, so the indicator
		// stays on one entry.
		mDrawerMenuListAdapter
				.setSelectedIndicator(12);
		setCurrentSlideMenuItemId(12);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.menu_icon_dark, /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Restores the indicator and calls the base class hook, then invalidateOptionsMenu,
			// which makes the menu be prepared again.
			public void onDrawerClosed(View view) {

				mDrawerMenuListAdapter
						.setSelectedIndicator(12);
				onHideMenuAnimationEnd();
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {

				// The item list is rebuilt on every open and the ListView is told to redraw. The
				// indicator is set after the rebuild so it applies to the new items.
				mDrawerMenuListAdapter.createMenuItemList();
				mDrawerMenuListAdapter.notifyDataSetChanged();
				mDrawerMenuListAdapter
						.setSelectedIndicator(12);
				invalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager view
	 * id>:<position>", so rebuilding that tag finds the fragment for a position once the pager has
	 * added it.
	 */
	private Fragment getActiveFragment(int position) {

		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.drawResultsViewPager + ":"
						+ position);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items of type 4 ignore clicks and leave the drawer open. Any other item closes the
			// drawer and passes its item id to the base class handler.
			if (mDrawerMenuListAdapter.menuItemList
					.get(position).mSlideMenuItemType
					!= 4) {
				mDrawerLayout.closeDrawer(mDrawerList);
				onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList
						.get(position).mSlideMenuItemId);
			}
		}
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

		boolean result = false;
		// The drawer toggle handles the home icon first, opening or closing the drawer. Other
		// items go through the switch, which only logs the home id, and then the base class
		// decides the result.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			result = true;
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					if (Settings.useLogger) {
						Log.w("Lotto:",
								"onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
					}
					break;
				default:
			}
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onResume() {

		super.onResume();
		// The list is rebuilt on each resume so that changes made while another screen was in
		// front appear without opening the drawer.
		setCurrentSlideMenuItemId(12);
		mDrawerMenuListAdapter.createMenuItemList();
		mDrawerMenuListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// This also runs when the selected tab is added during setup, which moves the pager to the
		// requested page.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// Called after the activity state is restored, so the toggle icon matches whether the
		// drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes passed on to keep its icon correct.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		Window window = getWindow();
		// Sets the window to a 32-bit RGBA pixel format once it is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

}
