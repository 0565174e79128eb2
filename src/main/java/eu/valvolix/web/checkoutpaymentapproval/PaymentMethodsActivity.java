/*
 * Hosts PaymentMethodsFragment under a configured action bar. If the service is not available yet
 * it sends the user to the splash screen and closes itself instead of building any UI. Otherwise
 * it sets the layout, gives the container a fixed id and adds the fragment to the window's content
 * root only on a fresh start. On a restore, the fragment manager brings the fragment back by
 * itself.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

public class PaymentMethodsActivity extends BaseActivity {
	
	private final static int CONTENT_VIEW_ID = 10101010;
	
	public PaymentMethodsActivity()
	{
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The else keeps the layout and fragment from being built without a service.
		if(getService() == null)
		{
			startSplashActivity();
			finish();
		}
		else
		{
			setContentView(R.layout.payment_methods_activity_layout);
			
			this.actionBarSetup();
			
			LinearLayout container = (LinearLayout) findViewById(R.id.paymentMethodsActivityLinearLayout);
			container.setId(CONTENT_VIEW_ID);
				
			// savedInstanceState is null only on first creation; adding again after recreation
			// would put a second copy of the fragment on screen.
			if(savedInstanceState == null)
			{
				PaymentMethodsFragment fragment = new PaymentMethodsFragment();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(android.R.id.content, fragment);
				ft.commit();
			}
		}
	}
	
	private void actionBarSetup()
	{
	ActionBar actionbar = getActionBar();
	// Shows both the icon and the title; the up arrow is turned on separately below.
	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE);
	actionbar.setIcon(R.drawable.action_bar_main_icon);
	actionbar.setTitle(R.string.payment_methods_activity_title);
	actionbar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home item only writes a log entry when Settings.useLogger is set. Every item still
		// reaches the superclass, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			if(Settings.useLogger){
				Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
			}
			break;			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
