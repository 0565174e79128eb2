/*
 * Shows the signed-in player's ticket history as a paged, pull-to-refresh list, and hosts the
 * bank-account and subscription dialogs tied to payment-processor results. Requests go out through
 * the service's gateway with a page number. Results come back as messages to the static
 * TheHandler, which calls setContent to read the stored response and rebuild or extend
 * mMyTicketListItemsVector before the adapter redraws. Paging state (mPage, isAddPageInProcess,
 * shouldDisableLoading) is shared between the scroll listener, the handler and
 * checkForMoreRecords, and each onResume resets it and reloads page 1. Several one-shot values are
 * read from the service's storage in onResume and written back reset, so each takes effect once.
 */
package eu.valvolix.web.ticketshistory;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.checkoutpaymentapproval.EnterBankAccountIBANDataFragment;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodUpdateByProcessorResponse;
import eu.valvolix.web.dataobjects.PlayerTicket;
import eu.valvolix.web.dataobjects.PlayerTicketsListRequestData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.dataobjects.TicketListResponse;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.playernewsfeed.EnhancementView;
import eu.valvolix.web.pulltorefreshlistview.widget.RefreshableListView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MyTicketsActivity extends BaseActivity 
{
    private DrawerMenuListAdapter mDrawerMenuListAdapter;
    private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Holds the most recently created instance; onCreate sets it and onDestroy clears it only
	 * while it still points at the instance being destroyed.
	 */
	private static MyTicketsActivity mTicketsActivity;
	private RefreshableListView mMyTicketsListView;
	private MyTicketsListAdapter mMyTicketsListAdapter;
	/**
	 * Backing rows for the list adapter, filled by setContent; adapter position k is element k,
	 * while click positions are offset by the header.
	 */
	public Vector<MyTicketListItem>mMyTicketListItemsVector = new Vector<MyTicketListItem>();
	public static final int NOTIFY_DATASET_CHANGED = 700;
	/**
	 * Static so the timer thread and other callers can post here; each onCreate replaces it with a
	 * handler bound to the new instance.
	 */
	public static TheHandler mHandler;
	/**
	 * Values read from storage that select which dialog openUpdatePaymentMethodByProcessorFragment
	 * builds; 0 means none pending.
	 */
	public static final int NEED_BANK_ACCOUNT_MESSAGE = 1;
	public static final int NO_SUBSCRIPTION_MESSAGE = 2;
	/**
	 * 1-based page number sent with each list request; page 1 replaces the list, higher pages
	 * append.
	 */
	private int mPage = 1;
	private int mCurrentFirstVisibleItem;
	private int mCurrentVisibleItemCount;
	private int mCurrentScrollState;
	/**
	 * True while a next-page request is pending, which blocks further scroll-triggered loads.
	 */
	private boolean isAddPageInProcess = false;
    /**
     * Set by checkForMoreRecords when the last response held fewer than 10 tickets, which stops
     * scroll paging until a later check clears it.
     */
    public boolean shouldDisableLoading = false;
    private EnhancementView mEnhancementView;
    private RelativeLayout mMainRelativeLayout;
    /**
     * mShouldHighLightTheRow is the pending request read in onResume; setContent turns it into
     * mHighLightTheRow, which paints row 0 blue until the 10-second timer clears it.
     */
    public boolean mShouldHighLightTheRow = false;
    public boolean mHighLightTheRow = false;
    /**
     * Static guard against opening a second ticket while one is opening; onResume resets it.
     */
    public static boolean mIsShowingTicketDetails = false;
    private boolean partialPurchase = false;
    /**
     * Set while the bank-account entry dialog is open, so error handling and the handler can
     * update or dismiss it.
     */
    public EnterBankAccountIBANDataFragment mEnterBankAccountDataLocalFragment = null;
    /**
     * Last message code read from storage in onResume or showNoSubscriptionDialog.
     */
    private int mOpenPaymentProcessorMessage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Without the service no data can be fetched, so the app restarts from the splash screen
		// and this instance finishes without a layout.
		if(getService() == null)
		{
			startSplashActivity();
			finish();
		}
		else
		{
			setContentView(R.layout.my_tickets_activity_layout);
			// The static reference and handler must exist before any gateway response for this
			// instance arrives.
			mTicketsActivity = this;
			mHandler = new TheHandler(mTicketsActivity);
			actionBarSetup();
			setUpEnhancementView();
		}
	}
	
	public void showErrorDialog()
	{
		// Only the first error in the list decides the outcome; an empty list throws and is caught
		// below, so no dialog shows.
		ErrorMessage errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
		
		if(errorMessage!=null)
		{
	        if(Settings.useLogger)
	        {
		        Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> errorMessage.Errors.get(0).ErrorId: "+errorMessage.Errors.get(0).ErrorId);
	        }
	        
			try
			{
				// IDs above 50000 get field marking and this app's dialogs; all others go to
				// showAPIErrorDialog.
				if(errorMessage.Errors.get(0).ErrorId>50000)
				{
					switch (errorMessage.Errors.get(0).ErrorId) 
					{
						// These cases only mark fields on the open bank-account dialog; control
						// still goes on to the dialog choice below.
						case 50052:
							if(mEnterBankAccountDataLocalFragment!=null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
							}
							break;

						case 50054:
							if(mEnterBankAccountDataLocalFragment!=null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
							}
							break;
							
						case 50209:
							if(mEnterBankAccountDataLocalFragment!=null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnBankCode();
							}
							break;
					}
					
					// For these IDs a static flag on the fragment class is set, and only while a
					// bank-account dialog is open.
					if(errorMessage.Errors.get(0).ErrorId == 100251 || errorMessage.Errors.get(0).ErrorId == 100252 || errorMessage.Errors.get(0).ErrorId == 100253)
					{
						if(mEnterBankAccountDataLocalFragment!=null)
						{
							EnterBankAccountIBANDataFragment.mUpdateAccount = true;
						}
					}
					
					// These IDs close the bank-account dialog and drop the reference, so later
					// handler messages skip it.
					if(errorMessage.Errors.get(0).ErrorId == 100254 || errorMessage.Errors.get(0).ErrorId == 100255 || errorMessage.Errors.get(0).ErrorId == 100256)
					{
						if(mEnterBankAccountDataLocalFragment!=null)
						{
							mEnterBankAccountDataLocalFragment.dismiss();
							mEnterBankAccountDataLocalFragment = null;
						}
					}
					
					// 100179, 100051 and 100052 use the base activity's two-argument dialog with
					// 5; every other ID above 50000 uses this activity's one-argument version.
					if(errorMessage.Errors.get(0).ErrorId == 100179)
					{
				        if(Settings.useLogger)
				        {
					        Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showErrorDialog() 1");
				        }
				        
				        BaseActivity.getBaseActivity().makeErrorDialog(errorMessage, 5);
					}
					else
					{
						if(errorMessage.Errors.get(0).ErrorId == 100051 || errorMessage.Errors.get(0).ErrorId == 100052)
						{
					        BaseActivity.getBaseActivity().makeErrorDialog(errorMessage, 5);
					        
					        if(Settings.useLogger)
					        {
						        Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showErrorDialog() 2");
					        }
						}
						else
						{
					        if(Settings.useLogger)
					        {
						        Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showErrorDialog() 3");
					        }
					        
					        makeErrorDialog(errorMessage);
						}
					}
				}
				else
				{
			        if(Settings.useLogger)
			        {
				        Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showAPIErrorDialog() 1");
			        }
			        showAPIErrorDialog(errorMessage);
				}
			}
			catch(Exception e)
			{
	        	e.printStackTrace();
			}
		}
		else
		{
			// No payment-method error is stored, so the ticket-details error key is tried instead.
			showTicketResponseErrorDialog();
		}
		
	}
	
	public void showTicketResponseErrorDialog()
	{
		// Same split as showErrorDialog: IDs above 50000 get makeErrorDialog, the others
		// showAPIErrorDialog.
		ErrorMessage errorMessage = (ErrorMessage)getService().fetchFromStorage("key.lotto.player.ticket.details.errors");
	
		if(errorMessage!=null)
		{
			try
			{
				if(errorMessage.Errors.get(0).ErrorId>50000)
				{
					makeErrorDialog(errorMessage);
				}
				else
				{
			        if(Settings.useLogger)
			        {
				        Log.w("Lotto:", "MyTicketsActivity showErrorDialog() ---> showAPIErrorDialog() 1");
			        }
			        showAPIErrorDialog(errorMessage);
				}
			}
			catch(Exception e)
			{
	        	e.printStackTrace();
			}
		}
		else
		{
	        if(Settings.useLogger)
	        {
		        Log.w("Lotto:", "MyTicketsActivity showErrorDialog() ---> showAPIErrorDialog() 2");
	        }
	        
			// Reached only when errorMessage is null, so showAPIErrorDialog receives null here.
			showAPIErrorDialog(errorMessage);
		}
	}
	
	public void showNoSubscriptionDialog()
	{
		try 
		{
			// A missing value makes the Integer unboxing throw; the catch only logs, so no dialog
			// opens and the key is not reset.
			mOpenPaymentProcessorMessage = (Integer)getService().fetchFromStorage("key.result.payment.processor.message.subscription");
			
			// Only value 2 opens a dialog here; any value, including 1, is then reset to 0 so it
			// does not fire again.
			if(mOpenPaymentProcessorMessage==NO_SUBSCRIPTION_MESSAGE)
			{
				openUpdatePaymentMethodByProcessorFragment(NO_SUBSCRIPTION_MESSAGE);
			}
			
			getService().putToStorage("key.result.payment.processor.message.subscription",  new Integer(0));
		}
		catch (Exception e) 
		{
			if(Settings.useLogger)
			{
	            Log.w("Lotto:", "MyTicketsActivity OnResume() ---> Exception: "+e.getMessage());
			}
		}
	}
	
	public void showEnterBankAccountDataFragment()
	{
		PlayerPaymentMethodUpdateByProcessorResponse obj = (PlayerPaymentMethodUpdateByProcessorResponse)getService().fetchFromStorage("key.player.payment.methods.update.by.processor");
		
		if(obj!=null)
		{
			// The dialog opens only when the stored processor response says the bank data must be
			// entered by hand.
			if(obj.ManualBankSetRequired == true)
			{
				mEnterBankAccountDataLocalFragment = new EnterBankAccountIBANDataFragment(null, 17);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(mEnterBankAccountDataLocalFragment, "enterBankAccountDataFragment");
				// commitAllowingStateLoss lets this run from a handler message after the activity
				// state has been saved, at the cost of the add not being restored with that state.
				transaction.commitAllowingStateLoss();
			}
		}
	}
	
    /**
     * Sends drawer menu taps to the base activity's onDrawerMenuItemClick by item ID.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) 
        {
        	// type 4 marks a non-clickable menu entry
        	if(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemType!=4)
        	{
                mDrawerLayout.closeDrawer(mDrawerList);
                onDrawerMenuItemClick(mDrawerMenuListAdapter.menuItemList.get(position).mSlideMenuItemId);
        	}
        }
    }
    
    @Override
    public void onDestroy()
    {
        // A newer instance may already have replaced the static reference in its onCreate;
        // clearing only our own keeps that one reachable.
        if (mTicketsActivity == this)
        {
            mTicketsActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Coming back from the ticket details re-enables row taps.
        mIsShowingTicketDetails = false;
        
        setCurrentSlideMenuItemId(5);

        // The flag is read and then reset to false, so the highlight applies only to the first
        // list load after the flag was stored.
        mShouldHighLightTheRow = (Boolean)getService().fetchFromStorage("action.start.transaction.history.with.highlight");
        getService().putToStorage("action.start.transaction.history.with.highlight",  new Boolean(false));
        
		try 
		{
			mOpenPaymentProcessorMessage = (Integer)getService().fetchFromStorage("key.result.payment.processor.message.bank");
			
			// Any positive code opens a dialog and 0 means none is pending; the key is reset to 0
			// afterwards so the dialog shows once.
			if(mOpenPaymentProcessorMessage>0)
			{
				openUpdatePaymentMethodByProcessorFragment(mOpenPaymentProcessorMessage);
			}
			
			getService().putToStorage("key.result.payment.processor.message.bank",  new Integer(0));
		}
		catch (Exception e) 
		{
			if(Settings.useLogger)
			{
	            Log.w("Lotto:", "MyTicketsActivity OnResume() ---> Exception: "+e.getMessage());
			}
		}
        
        // Each resume reloads from page 1 and drops any pending next-page load; setUpListView
        // installs a fresh adapter and listeners each time.
        mPage = 1;
        isAddPageInProcess = false;
        setUpListView();
        startDoPlayerTicketsList();
        
        mDrawerMenuListAdapter.createMenuItemList();
        mDrawerMenuListAdapter.notifyDataSetChanged();
    }
   
    private void setUpListView()
    {
    	
        mMyTicketsListView = (RefreshableListView)findViewById(R.id.myTicketsListView);
    	
    	mMyTicketsListAdapter = new MyTicketsListAdapter(getApplicationContext());
    	
    	mMyTicketsListView.setAdapter(mMyTicketsListAdapter);
    	
        // A tap opens the web ticket view for that row's transaction ID.
        mMyTicketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long itemId) 
			{
		        if(Settings.useLogger)
		        {
		        	Log.w("Lotto:", "mMyTicketsListView.setOnItemClickListener ---> i: "+i);
		        }
		        
		        try
		        {
			        // An empty vector ignores taps; a position past the end throws and is only
			        // logged.
			        if(mMyTicketListItemsVector.size()>0)
			        {
			        	// the list view's header occupies position 0
			        	MyTicketListItem item = mMyTicketListItemsVector.get(i-1);
			        	
			        	if(Settings.useLogger)
				        {
				        	Log.w("Lotto:", "mMyTicketsListView.setOnItemClickListener ---> TRY TO START DO PLAYER DETAILS");
				        }
			        	
			        	// The static flag blocks repeat taps until onResume clears it.
			        	if(mIsShowingTicketDetails == false)
			        	{
			        		mIsShowingTicketDetails = true;
			        		showWebBasedTicket(item.mPlayerTransactionID);
			        	}
			        }
		        }
		        catch(Exception e)
		        {
			        if(Settings.useLogger)
			        {
			        	Log.w("Lotto:", "mMyTicketsListView.setOnItemClickListener ---> startDoPlayerTicketDetails Exception: "+e.getMessage());
			        }
		        }
			}
		});
        
        
        mMyTicketsListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() 
        {

			@Override
			public void updateBackground() 
			{
				
			}

			@Override
			public void updateUI() 
			{
				
			}
			
			// Pull-to-refresh restarts paging at page 1 and clears any pending next-page flag, so
			// the response replaces the list.
			@Override
			public void onUpdateStart() 
			{
				isAddPageInProcess = false;
				mPage = 1;
				startDoPlayerTicketsList();
			}
		});
        
        mMyTicketsListView.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() 
        {
			
			@Override
			public void updateUI() 
			{
				
			}
			
			@Override
			public void updateBackground() 
			{
				
			}
			
			@Override
			public void onUpdateStart() 
			{
			}
		});
        
        mMyTicketsListView.setOnScrollListener(new AbsListView.OnScrollListener() 
        {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Stored for isScrollCompleted, which runs only when the scroll state changes.
				mCurrentFirstVisibleItem = firstVisibleItem;
		        mCurrentVisibleItemCount = visibleItemCount;
			} 

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mCurrentScrollState = scrollState;
		        isScrollCompleted();
			}
			
            private void isScrollCompleted() 
            {
    			// Requests the next page when scrolling comes to rest with at least one visible
    			// row, no pending request and loading not disabled. Example: after page 1 returns
    			// 10 tickets and the user stops a scroll, mPage becomes 2 and a request with code
    			// 30 goes out.
    			if(shouldDisableLoading==false && mCurrentVisibleItemCount>0 && mCurrentScrollState == SCROLL_STATE_IDLE && isAddPageInProcess == false)
    			{
    				// The flag is set before the request and cleared in checkForMoreRecords after
    				// the response is shown or in the handler when a request fails, so one page
    				// request is in flight at a time.
    				isAddPageInProcess = true;
    				mPage++;

    				startDoPlayerTicketsList();
    			}
            }
        });
    }
    
	private void setUpEnhancementView() 
	{
		// Placeholder view added to the main layout, hidden until setContent finds the first page
		// empty.
		mEnhancementView = new EnhancementView(getApplicationContext());
		mEnhancementView.setUpFirstHeaderText(2);
		mEnhancementView.setVisibility(View.GONE);
		mMainRelativeLayout = (RelativeLayout)findViewById(R.id.myticketsMainRelativeLayout);
		mMainRelativeLayout.addView(mEnhancementView);
	}
    
    /**
     * Static with a weak reference so a queued message does not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    public static class TheHandler extends Handler 
	{
        private final WeakReference<MyTicketsActivity> mTarget;

	    TheHandler(MyTicketsActivity target) 
	    {
	        mTarget = new WeakReference<MyTicketsActivity>(target);
	    }

	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	if(msg!=null)
	    	{
	    		MyTicketsActivity target = mTarget.get();
	    		if (target == null)
	    			return;
	    		
	    		// Every message, whatever its type, first restores the bank-account dialog's
	    		// submit state and stops the progress indicator.
	    		if(target.mEnterBankAccountDataLocalFragment!=null)
				{
					target.mEnterBankAccountDataLocalFragment.setProgressBarVisible(false);
					target.mEnterBankAccountDataLocalFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
				}
	    		
	    		try
	    		{
	    			target.stopProgressIndicator();
	    		}
	    		catch(Exception e)
	    		{
	    			Log.w("Lotto:", "target.stopProgressIndicator();");
	    		}
	    		
	    		// NOTIFY_DATASET_CHANGED comes from the highlight timer: it ends the blue
	    		// highlight on row 0 and redraws. The message then also reaches the switch below,
	    		// where 700 matches no case.
	    		if(msg.arg1 == NOTIFY_DATASET_CHANGED)
				{
		    		target.mHighLightTheRow = false;

			    	try 
			    	{
						target.mMyTicketsListAdapter.notifyDataSetChanged();
						target.checkForMoreRecords();
					} 
			    	catch (Exception e) 
			    	{
				        if(Settings.useLogger)
				        {
				        	Log.w("Lotto:", "Exception MyTicketsActivity ---> target.mMyTicketsListAdapter.notifyDataSetChanged()");
				        }
					}
				}
	    		
		    	// arg1 picks the branch and arg2 the request code; on arg1 1 any open bank-account
		    	// dialog is closed before the arg2 action runs.
		    	switch (msg.arg1) 
		    	{
					case 1:
				        if(Settings.useLogger)
				        {
				        	Log.w("Lotto:", "MyTicketsActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
				        }
				        
				        if(target.mEnterBankAccountDataLocalFragment!=null)
						{
				        	// The Adjust event is sent only when the fragment class reports the
				        	// dialog as shown.
				        	if(EnterBankAccountIBANDataFragment.isShown==true)
				        	{
				        		Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
				        	}
				        	
				        	target.mEnterBankAccountDataLocalFragment.dismiss();
				        	target.mEnterBankAccountDataLocalFragment = null;
				        }
						
						// 29 and 30 are the list requests from startDoPlayerTicketsList: 29
						// rebuilds the rows, 30 appends a page.
						switch (msg.arg2) 
				        {
				            case 31:
				            	{
					            	FragmentManager fragmentManager = target.getSupportFragmentManager();
						        	MyTicketPopupFragment dialogFragment = new MyTicketPopupFragment();
						        	dialogFragment.show(fragmentManager, "myTicketPopupFragment");
					            }
				            	break;
				            	
		                	case 29:
		                		target.setContent(false);
		                		break;
		                		
		                	case 30:
		                		target.setContent(true);
		                		break;
		                		
		                	case 51:
		                		target.showEnterBankAccountDataFragment();
		                		break;
				        }
						
						break;

					case 2:
				        if(Settings.useLogger)
				        {
				        	Log.w("Lotto:", "MyTicketsActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
				        }
				        
				        target.showErrorDialog();
				        
				        // A failed page request (arg2 30) undoes the page increment and clears the
				        // pending flag. Example: a failed page 3 leaves mPage at 2, so the next
				        // idle scroll asks for page 3 again.
				        if(msg.arg2 == 30 && target.isAddPageInProcess)
				        {
				        	target.isAddPageInProcess = false;
				        	target.mPage--;
				        }
				        
						break;

					case 3:
						
		            	// Codes 6, 11 and 10 start the payment methods screen, the processor
		            	// update flow with 17, or the subscription check; other codes do nothing.
		            	switch(msg.arg2)
		            	{
		                    case 6:
		                    	BaseActivity.getBaseActivity().startPaymentMethodsActivity(0);
		                        break;
		                        
		                    case 11:
		                    	BaseActivity.getBaseActivity().startPlayerPaymentMethodUpdateByProcessor(17);
		                        break;
		                        
		                    case 10:
		                    	target.showNoSubscriptionDialog();
		                    	break;
		            	}
		            	
						break;
		    	}
	    	}
		}
	}
    
    /**
     * Uses the stored response, from which setContent takes one page at a time: a page of 7
     * tickets sets shouldDisableLoading and a page of 10 clears it. A missing response or ticket
     * list also clears it.
     */
    private void checkForMoreRecords()
	{
		TicketListResponse obj = ((TicketListResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.tickets.list"));

		if(obj!=null)
		{
			if(obj.Tickets!=null)
			{
				if(obj.Tickets.size()<10)
				{
					shouldDisableLoading = true;
				}
				else
				{
					shouldDisableLoading = false;
				}
			}
			else
			{
				shouldDisableLoading = false;
			}
		}
		else
		{
			shouldDisableLoading = false;
		}
		
		// The pending flag is cleared in every case, so the next idle scroll may request again.
		isAddPageInProcess = false;
	}
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// Leaving the screen resets partialPurchase and clears the stored purchase-dialog result.
    	partialPurchase = false;
    	BaseActivity.getBaseActivity().getService().putToStorage("key.result.dialog.from.purchase", null);
    }
    
    /**
     * Reads mMyTicketListItemsVector directly; getItem returns null, so callers use the vector.
     */
    private class MyTicketsListAdapter extends BaseAdapter
    {
    	public MyTicketsListAdapter(Context context)
        {
        	super();
        }
    	
        @Override
        public int getCount() 
        {
            return mMyTicketListItemsVector==null?0:mMyTicketListItemsVector.size();
        }

        @Override
        public Object getItem(int i) 
        {
            return null;
        }

        @Override
        public long getItemId(int i) 
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) 
        {
            // A new row view is inflated on each call and the recycled view is not reused; only
            // item type 2 is drawn, and any other type returns the passed-in view unchanged.
            MyTicketListItem item = mMyTicketListItemsVector.get(i);
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(item.mTicketListItemType)
            {
                case 2:
            		view = inflater.inflate(R.layout.my_ticket_list_item, null);
            		TextView myTicketMainTextView = (TextView)view.findViewById(R.id.myTicketMainTextView);
            		TextView myTicketAdditionalInfoTextView = (TextView)view.findViewById(R.id.myTicketAdditionalInfoTextView);
            		TextView myTicketUpperColoredTextView = (TextView)view.findViewById(R.id.myTicketUpperColoredTextView);
            		TextView myTicketLowerColoredTextView = (TextView)view.findViewById(R.id.myTicketLowerColoredTextView);
            		RelativeLayout myTicketMainRelativeLayout = (RelativeLayout)view.findViewById(R.id.myTicketMainRelativeLayout);

		            myTicketMainTextView.setText(item.mMainText);
		            myTicketAdditionalInfoTextView.setText(item.mAdditionalText);
		            myTicketUpperColoredTextView.setText(item.mUpperColoredText);

		            // Color codes: 0 transparent, 1 green, 2 yellow, 3 red, 4 blue; other values
		            // leave the layout's own background.
		            switch(item.mUpperColor)
		            {
			            case 0:
			            	myTicketUpperColoredTextView.setBackgroundResource(R.color.transparent);
			            	break;
			            	
			            case 1:
			            	myTicketUpperColoredTextView.setBackgroundResource(R.drawable.ticket_green);
			            	break;
			            	
			            case 2:
			            	myTicketUpperColoredTextView.setBackgroundResource(R.drawable.ticket_yellow);
			            	break;
			            	
			            case 3:
			            	myTicketUpperColoredTextView.setBackgroundResource(R.drawable.ticket_red);
			            	break;

			            case 4:
			            	myTicketUpperColoredTextView.setBackgroundResource(R.drawable.ticket_blue);
			            	break;
		            }
		            
		            myTicketLowerColoredTextView.setText(item.mLowerColoredText);
		            
		            switch(item.mLowerColor)
		            {
			            case 0:
			            	myTicketLowerColoredTextView.setBackgroundResource(R.color.transparent);
			            	break;
			            	
			            case 1:
			            	myTicketLowerColoredTextView.setBackgroundResource(R.drawable.ticket_green);
			            	break;
			            	
			            case 2:
			            	myTicketLowerColoredTextView.setBackgroundResource(R.drawable.ticket_yellow);
			            	break;
			            	
			            case 3:
			            	myTicketLowerColoredTextView.setBackgroundResource(R.drawable.ticket_red);
			            	break;

			            case 4:
			            	myTicketLowerColoredTextView.setBackgroundResource(R.drawable.ticket_blue);
			            	break;
		            }
		            
		            // Only the first row is highlighted, and only while mHighLightTheRow is set.
		            if(i==0 && mHighLightTheRow==true)
		            {
		            	myTicketMainRelativeLayout.setBackgroundResource(R.drawable.blue_background_list_item);
		            }
		            else
		            {
		            	myTicketMainRelativeLayout.setBackgroundResource(R.drawable.white_background_list_item);
		            }
            	break;
            }
            return view;
        }
        
    }

    /**
     * Runs once after 10000 ms on the timer's own thread, so it posts a message to mHandler rather
     * than touching views; cancel then ends the timer thread.
     */
    private void startBlueMinimumDurationTimer()
    {
    	final Timer timer = new Timer();
    	
    	timer.schedule(new TimerTask()
    	{
			@Override
			public void run() 
			{
				  Message msg = Message.obtain();
	              msg.arg1 = NOTIFY_DATASET_CHANGED;
	              mHandler.sendMessage(msg);
	              timer.cancel();
			}
		}, 10000);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with configuration changes and, in onPostCreate, with
        // the restored drawer state.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }
    
	private void actionBarSetup()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);	
		actionbar.setIcon(R.drawable.action_bar_main_icon);
		actionbar.setTitle(R.string.my_ticket_history_screen_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        // set a custom adapter (not a CursorAdapter)
        mDrawerMenuListAdapter = new DrawerMenuListAdapter(this);
        mDrawerList.setAdapter(mDrawerMenuListAdapter);
        mDrawerMenuListAdapter.setSelectedIndicator(5);
        
        // onResume sets this to 5 again before the screen shows.
        setCurrentSlideMenuItemId(0);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setHomeButtonEnabled(true);
        // Opening and closing the drawer rebuild its menu and keep item 5 marked; closing also
        // calls onHideMenuAnimationEnd.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_icon_dark, R.string.drawer_open, R.string.drawer_close) 
        {
            @Override
            public void onDrawerClosed(View view) 
            {
            	mDrawerMenuListAdapter.createMenuItemList();
            	mDrawerMenuListAdapter.notifyDataSetChanged();
            	mDrawerMenuListAdapter.setSelectedIndicator(5);
            	onHideMenuAnimationEnd();
                invalidateOptionsMenu(); 
            }

            @Override
            public void onDrawerOpened(View drawerView) 
            {
            	mDrawerMenuListAdapter.createMenuItemList();
            	mDrawerMenuListAdapter.notifyDataSetChanged();
            	mDrawerMenuListAdapter.setSelectedIndicator(5);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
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
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // The drawer toggle handles taps on the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) 
        {
            return true;
        }
        
        switch (item.getItemId())
        {
        }

        return super.onOptionsItemSelected(item);
	}
	
	private void startDoPlayerTicketsList() 
	{
		// No request is sent when the login check returns null.
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();

		if(loginInfoDO != null) 
		{
			PlayerTicketsListRequestData requestData = new PlayerTicketsListRequestData();
			requestData.sessionData =  new SessionData();
			requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			requestData.pageNumber = mPage;
			
	        if(Settings.useLogger)
	        {
	        	Log.w("Lotto:", "startDoPlayerTicketsList() ---> Called mPage: "+mPage);
	        }

	        // 30 appends the next page, 29 replaces the list
	        if(mPage>1)
	        {
	        	BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerTicketsList(requestData, 30, 17);
			}
			else
			{
				BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerTicketsList(requestData, 29, 17);
			}
		}
	}
	
	/**
	 * With addContent false the rows are rebuilt from the stored response; with true the stored
	 * page is appended. The empty placeholder shows only on a rebuild that finds no tickets.
	 */
	private void setContent(boolean addContent)
	{
		mEnhancementView.setVisibility(View.GONE);
		
		if(addContent == false)
		{
			mMyTicketListItemsVector.removeAllElements();
		}
		
		TicketListResponse obj = ((TicketListResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.tickets.list"));
		
		if(addContent==false && (obj==null || obj.Tickets==null || obj.Tickets.size()==0))
		{
			mEnhancementView.setVisibility(View.VISIBLE);
		}
		else if(obj!=null && obj.Tickets!=null)
		{
			for(int i=0; i<obj.Tickets.size(); i++)
			{
				MyTicketListItem regularMyTicketListItem = new MyTicketListItem();
				regularMyTicketListItem.mTicketListItemType = 2;
				PlayerTicket playerTicket = obj.Tickets.get(i);
				regularMyTicketListItem.mPlayerTransactionID = playerTicket.PlayerTransactionID;
				
				if(playerTicket.TicketDescription!=null)
				{
					regularMyTicketListItem.mMainText = playerTicket.TicketDescription;
				}

				if(playerTicket.TicketLinesDescription!=null)
				{
					regularMyTicketListItem.mAdditionalText = playerTicket.TicketLinesDescription;
				}

				
				// Later checks override earlier ones, so their order matters, and
				// TransactionStatus must be non-null. Example: status A without future draws ends
				// with the finished label and color 4, whatever IsSubscription is. Status A with
				// future draws gets active or active subscription in color 1, P is paid in green,
				// and D, R and C are canceled in red.
				if(playerTicket.TransactionStatus.equalsIgnoreCase("P"))
				{
					regularMyTicketListItem.mUpperColoredText = getResources().getString(R.string.my_ticket_paid);
					regularMyTicketListItem.mUpperColor = 1;
				}
				
				if(playerTicket.TransactionStatus.equalsIgnoreCase("D") ||
				   playerTicket.TransactionStatus.equalsIgnoreCase("R") ||
				   playerTicket.TransactionStatus.equalsIgnoreCase("C"))
				{
					regularMyTicketListItem.mUpperColoredText = getResources().getString(R.string.my_ticket_canceled);
					regularMyTicketListItem.mUpperColor = 3;
				}
				
				if(playerTicket.TransactionStatus.equalsIgnoreCase("A") && playerTicket.IsSubscription == false && playerTicket.FutureDrawsParticipations == true)
				{
					regularMyTicketListItem.mUpperColoredText = getResources().getString(R.string.my_ticket_active);
					regularMyTicketListItem.mUpperColor = 1;
				}
				
				if(playerTicket.TransactionStatus.equalsIgnoreCase("A") && playerTicket.IsSubscription == true && playerTicket.FutureDrawsParticipations == true)
				{
					regularMyTicketListItem.mUpperColoredText = getResources().getString(R.string.my_ticket_active_subscription);
					regularMyTicketListItem.mUpperColor = 1;
				}
				
				if(playerTicket.TransactionStatus.equalsIgnoreCase("A") && playerTicket.FutureDrawsParticipations == false)
				{
					regularMyTicketListItem.mUpperColoredText = getResources().getString(R.string.my_ticket_inactive_finished);
					regularMyTicketListItem.mUpperColor = 4;
				}

				// A winning ticket gets the yellow lower label, independent of its status.
				if(playerTicket.TicketHasWon == true)
				{
					regularMyTicketListItem.mLowerColoredText = getResources().getString(R.string.my_ticket_winning_ticket);
					regularMyTicketListItem.mLowerColor = 2;
				}
				
				mMyTicketListItemsVector.add(regularMyTicketListItem);
			}
			
			// The highlight covers row 0 of the list built from this response and lasts until the
			// timer message; the toast is skipped when partialPurchase is true.
			if(mShouldHighLightTheRow == true)
			{
				mHighLightTheRow = true;
				mShouldHighLightTheRow = false;
				
				startBlueMinimumDurationTimer();
				
				if(Settings.useLogger)
		        {
		        	Log.w("Lotto:", "HIGHLIGHT HIGHLIGHT HIGHLIGHT HIGHLIGHT HIGHLIGHT");
		        }
				
				if(partialPurchase == false)
				{
					makeToast(getString(R.string.my_ticket_ticket_will_be_procured));
				}
			}
		}
		
		// The redraw and the paging check run on every call, including the empty case.
		mMyTicketsListAdapter.notifyDataSetChanged();
		checkForMoreRecords();
	}
	
	/**
	 * 0 does nothing; 1 builds the bank-account dialog with negative action 10 and 2 the
	 * subscription dialog with negative action 3, both non-cancellable with positive action 11.
	 * Any other value shows the dialog with the params as constructed.
	 */
	private void openUpdatePaymentMethodByProcessorFragment(int messageToShow)
	{
		if(messageToShow!=0)
		{
			StandardDialogParams standardDialogParams = new StandardDialogParams();

			switch (messageToShow) 
            {
	            case NEED_BANK_ACCOUNT_MESSAGE:
					standardDialogParams.mTitle = getString(R.string.bank_account_needed_title);
					standardDialogParams.mText = getString(R.string.bank_account_needed_message);
					standardDialogParams.isCancellable = false;
					standardDialogParams.mPositiveButtonText = getString(R.string.bank_account_data_subscription_positive_button);
					standardDialogParams.mNegativeButtonText = getString(R.string.bank_account_data_subscription_negative_button);
					standardDialogParams.mActionOnPositive = 11;
					standardDialogParams.mActionOnNegative = 10;
					break;
					
	            case NO_SUBSCRIPTION_MESSAGE:
					standardDialogParams.mTitle = getString(R.string.has_subscription_title);
					standardDialogParams.mText = getString(R.string.has_subscription_message);
					standardDialogParams.isCancellable = false;
					standardDialogParams.mPositiveButtonText = getString(R.string.bank_account_data_subscription_positive_button);
					standardDialogParams.mNegativeButtonText = getString(R.string.bank_account_data_subscription_negative_button);
					standardDialogParams.mActionOnPositive = 11;
					standardDialogParams.mActionOnNegative = 3;
					break;
            }
            
            StandardDialogFragment dialogFragment = new StandardDialogFragment(MyTicketsActivity.this, standardDialogParams);
            // Uses the framework fragment manager, unlike the support manager used for the
            // bank-account fragment.
            dialogFragment.show(getFragmentManager(), "StandardDialogFragment");
		}
	}
}
