/*
 * Hosts the lotto lines screen. onCreate inflates the layout and, if the base activity has no
 * service, starts the splash activity and finishes. Otherwise it stores the application context in
 * a static field, and actionBarSetup styles the action bar and adds a LottoTicketNormalTabFragment
 * to the content container. The lines popup later finds that fragment by the same container id.
 */
package eu.valvolix.web.lottolines;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

public class LottoLinesActivity 
extends BaseActivity 
{
	/**
	 * Static application context, assigned only when onCreate finds the service; it stays null
	 * otherwise.
	 */
	public static Context appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotto_lines_activity_layout);
				
		// Checked before any setup, so nothing below runs without the service.
		if(super.getService() == null)
		{	
			if(Settings.useLogger)Log.w("Lotto:", "LottoLinesActivity  ----->  onCreate  -----> Service is null");
			startSplashActivity();
			finish();
		}
		else
		{
						
			appContext = getApplicationContext();
			
			actionBarSetup();
			
			if(Settings.useLogger)Log.w("Lotto:", "LottoLinesActivity  ----->  onCreate  -----> Called");
			
		}
		

	}
	
	/**
	 * Sets up the action bar and adds the lines fragment.
	 */
	private void actionBarSetup()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);
		actionbar.setIcon(R.drawable.slide_menu_item_lotto_icon);
		actionbar.setTitle(R.string.lotto_lines_screen_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
        
		LinearLayout normalTabFragmentLayout = (LinearLayout)findViewById(R.id.normalAppearanceFragmentLinearLayout);
		// Replaces the layout's resource id with a fixed numeric one.
		normalTabFragmentLayout.setId(10101011);
		
		// A new fragment is created on each call, but it is used only when the container is still
		// empty.
		LottoTicketNormalTabFragment mTable = new LottoTicketNormalTabFragment();
    	
    	FragmentManager mFragmentManager = getFragmentManager();
    	// A recreated screen already holds the restored fragment.
    	if (mFragmentManager.findFragmentById(android.R.id.content) == null)
    	{
    		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
    		// Uses android.R.id.content, the id the popup searches when it has to find its parent
    		// again.
    		mFragmentTransaction.add(android.R.id.content, mTable);
    		mFragmentTransaction.commit();
    	}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

}
