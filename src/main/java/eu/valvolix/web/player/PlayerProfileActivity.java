/*
 * Hosts three player profile pages (profile data, payment methods, player status) in a ViewPager,
 * kept in step with action bar tabs in both directions, plus a side drawer menu. onCreate goes to
 * the splash screen when the app service is missing. Otherwise it builds the pager adapter before
 * actionBarSetup, which needs it, and opens the tab named by the "tabOpen" intent extra. The
 * adapter records each fragment it creates, so updatePaymentMethods and setFragmentConfigurations
 * can reach the payment and status pages later; until a page exists those calls do nothing. The
 * drawer toggle is wired to the home button and to the post-create and configuration callbacks.
 */
package eu.valvolix.web.player;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsOptionsFragment;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

public class PlayerProfileActivity extends BaseActivity implements ActionBar.TabListener
{
	/**
	 * Set by the pager adapter when it creates each page; null until then.
	 */
	Fragment playerProfileDataFragment;
	Fragment playerPaymentMethodsFragment;
	Fragment playerStatusFragment;

	/**
	 * Static, so it outlives this instance and is overwritten by each new onCreate.
	 */
	public static Context appContext;
	private PlayerProfilePagerAdapter mPlayerProfilePagerAdapter;
	/**
	 * Points at this instance and is handed to the payment and status fragments as their parent.
	 */
	public PlayerProfileActivity mPlayerProfileActivity;
	private ViewPager mViewPager;

	// Menu related fields:
	private DrawerMenuListAdapter mDrawerMenuListAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	// Activity id of this activity
	public static final int ACTIVITY_ID_PLAYER_PROFILE_ACTIVITY = 3;  

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.player_profile_activity_layout );
		
		// without the service, restart from the splash screen
		if ( getService() == null )
		{
			startSplashActivity( );  
			finish( );    
		}
		else
		{
			appContext = getApplicationContext( );
			mPlayerProfileActivity = this;
			
			// Must exist before actionBarSetup, which attaches it to the ViewPager.
			mPlayerProfilePagerAdapter = new PlayerProfilePagerAdapter( getSupportFragmentManager( ) );

			actionBarSetup( );
			
			// An absent "tabOpen" key yields 0, which opens the profile data tab.
			int tabOpen = getIntent( ).getExtras( ).getInt( "tabOpen" );
			getActionBar( ).setSelectedNavigationItem( tabOpen );

			if ( Settings.useLogger )
	    		Log.w( "Lotto:", "DrawResults onCreate() ---> tabOpen: " + tabOpen );
		}
	}

	private void actionBarSetup( )
	{
		final ActionBar actionbar = getActionBar( );
		
		actionbar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );
		actionbar.setIcon( R.drawable.action_bar_main_icon );
		actionbar.setTitle( R.string.player_profile_data_title );
		actionbar.setDisplayHomeAsUpEnabled( true );

		// Specify that tabs should be displayed in the action bar.
		actionbar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

		ActionBar.Tab playerProfileDataTab = actionbar.newTab( ).setText( R.string.player_profile_data_tab );
		ActionBar.Tab playerPaymentMethodsTab = actionbar.newTab( ).setText( R.string.player_profile_payment_methods_tab );
		ActionBar.Tab playerStatusTab = actionbar.newTab( ).setText( R.string.player_profile_player_status_tab );
		
		mViewPager = (ViewPager) findViewById( R.id.playerProfileViewPager );
		mViewPager.setAdapter( mPlayerProfilePagerAdapter );

		// Swiping selects the matching tab, while onTabSelected moves the pager to a tapped tab,
		// so the two stay in step.
		mViewPager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener( ) 
		{
			@Override
			public void onPageSelected( int position )
			{
				// When swiping between pages, select the corresponding tab.
				actionbar.setSelectedNavigationItem( position );
			}
		} );

		playerProfileDataTab.setTabListener( this );
		playerPaymentMethodsTab.setTabListener( this );
		playerStatusTab.setTabListener( this );

		// Tabs are added in the order of the adapter's positions 0, 1 and 2, because onTabSelected
		// uses the tab position as the page index.
		actionbar.addTab( playerProfileDataTab );
		actionbar.addTab( playerPaymentMethodsTab );
		actionbar.addTab( playerStatusTab );

		actionbar.setDisplayHomeAsUpEnabled( true );
		mDrawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
		mDrawerList = (ListView) findViewById( R.id.left_drawer );

		mDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, GravityCompat.START ); 
		mDrawerMenuListAdapter = new DrawerMenuListAdapter( this );
		mDrawerList.setAdapter( mDrawerMenuListAdapter );

		// The drawer starts with indicator 7 and slide item id 0; onResume later sets the current
		// slide item id to 7.
		mDrawerMenuListAdapter.setSelectedIndicator( 7 );
		setCurrentSlideMenuItemId( 0 );

		mDrawerList.setOnItemClickListener( new DrawerItemClickListener( ) );

		getActionBar( ).setHomeButtonEnabled( true );
		mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, R.drawable.menu_icon_dark, R.string.drawer_open, R.string.drawer_close )
		{
			@Override
			public void onDrawerClosed( View view )
			{
				// Closing the drawer toggles the soft keyboard with SHOW_IMPLICIT.
				InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
				imm.toggleSoftInput( InputMethodManager.SHOW_IMPLICIT, 0 ); 

				mDrawerMenuListAdapter.setSelectedIndicator( 7 );
				
				onHideMenuAnimationEnd( );

				invalidateOptionsMenu( );  
			}

			@Override
			public void onDrawerOpened( View drawerView )  // open side menu
			{
				InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );  
				View v = getCurrentFocus( );  
				// The keyboard is hidden and the menu list rebuilt only when some view holds
				// focus; with no focused view the opened drawer keeps its previous list.
				if ( v != null ) 
				{
					imm.hideSoftInputFromWindow( v.getWindowToken( ), InputMethodManager.HIDE_NOT_ALWAYS );   
				
					mDrawerMenuListAdapter.createMenuItemList( );
					mDrawerMenuListAdapter.notifyDataSetChanged( );
					
					mDrawerMenuListAdapter.setSelectedIndicator( 7 );

					invalidateOptionsMenu( ); 	
				}
			}
		};

		mDrawerLayout.setDrawerListener( mDrawerToggle );
	}

	public void updatePaymentMethods( )
	{
		// Does nothing until the pager has created the payment methods page.
		if ( playerPaymentMethodsFragment != null )
			( (PaymentMethodsOptionsFragment) playerPaymentMethodsFragment ).startGetPurchaseMethodsOptionsProcess( );
	}

	@Override
	public void onResume( )
	{
		super.onResume( );

		// The menu list is rebuilt on every resume, not only during setup.
		setCurrentSlideMenuItemId( 7 );

		mDrawerMenuListAdapter.createMenuItemList( );
		mDrawerMenuListAdapter.notifyDataSetChanged( );
	}

	@Override
	public void onTabSelected( ActionBar.Tab tab, FragmentTransaction ft ) 
	{
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.

		mViewPager.setCurrentItem( tab.getPosition( ) );
	}

	@Override
	public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction ft ) 
	{
	}

	@Override
	public void onTabReselected( ActionBar.Tab tab, FragmentTransaction ft ) 
	{
	}

	public class PlayerProfilePagerAdapter extends FragmentPagerAdapter
	{
		public PlayerProfilePagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public Fragment getItem( int i ) 
		{
			// Each call creates a new fragment and replaces the stored reference, so the fields
			// point at the latest instance; any position above 2 falls back to a profile data
			// page.
			switch ( i ) 
			{
			case 0 :
				playerProfileDataFragment = new PlayerProfileDataFragment(  );
				return playerProfileDataFragment;

			case 1 :
				playerPaymentMethodsFragment = new PaymentMethodsOptionsFragment( );
				( (PaymentMethodsOptionsFragment) playerPaymentMethodsFragment ).setParent( mPlayerProfileActivity );
				return playerPaymentMethodsFragment;

			case 2 :
				playerStatusFragment = new PlayerStatusFragment( );
				( (PlayerStatusFragment) playerStatusFragment ).setParent( mPlayerProfileActivity );
				return playerStatusFragment;

			default:
				playerProfileDataFragment = new PlayerProfileDataFragment( );
				return playerProfileDataFragment;
			}
		}

		@Override
		public int getCount( ) 
		{
			// Must match the three tabs added in actionBarSetup.
			final int NUMBER_OF_PAGES = 3;
			return NUMBER_OF_PAGES;
		}
	}

	private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener  
	{
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			// items of type 4 are not clickable
			if ( mDrawerMenuListAdapter.menuItemList.get( position ).mSlideMenuItemType != 4 )
			{
				// The drawer is closed before the item's id is passed to onDrawerMenuItemClick.
				mDrawerLayout.closeDrawer( mDrawerList );
				onDrawerMenuItemClick( mDrawerMenuListAdapter.menuItemList.get( position ).mSlideMenuItemId );
			}
		}
	}

	public void setFragmentConfigurations( )
	{
		// Any exception from refreshing the status page is caught, and it is logged only when
		// Settings.useLogger is set.
		try
		{
			if ( playerStatusFragment != null )
				( (PlayerStatusFragment) playerStatusFragment ).updateVerificationStatusAndUI( );
		}
		catch ( Exception e )
		{
			if ( Settings.useLogger )
				Log.w( "Lotto:", "PlayerProfileActivity setFragmentConfigurations() ---> Exception: " + e.getMessage( ) );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean ret; 

		// The drawer toggle consumes the home button press that opens or closes the drawer; every
		// other item goes to the base class.
		if ( mDrawerToggle.onOptionsItemSelected( item ) )
		{
			ret = true;    
		}
		else
		{
			switch ( item.getItemId( ) )
			{
			default:
				ret = super.onOptionsItemSelected( item );
				break;
			}
		}

		return ret;
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState )
	{
		super.onPostCreate( savedInstanceState );
		// Syncs the toggle's icon with the drawer's open or closed state after the activity's
		// state has been restored.
		mDrawerToggle.syncState( );
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );  
		// Forwarded so the toggle can update its icon for the new configuration.
		mDrawerToggle.onConfigurationChanged( newConfig );
	}
}
