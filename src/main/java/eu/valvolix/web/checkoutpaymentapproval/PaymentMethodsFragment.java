/*
 * Shows a player's stored payment methods as a list of rows, each with "use" and edit actions,
 * followed by one row for adding a bank account or a card. setConfiguration rebuilds the row
 * vector from the service storage key for payment methods and refreshes the adapter. onResume
 * triggers that rebuild, and so do the handler and showErrorDialog, going through the parent
 * activity when one is set. Messages posted to the static handler re-enable the card or bank
 * dialogs held by the base class. On success the handler dismisses those dialogs and reloads the
 * list; on failure it calls showErrorDialog, which reads the stored error before showing a dialog.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.player.PlayerProfileActivity;
import eu.valvolix.web.service.GatewayAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class PaymentMethodsFragment extends PaymentMethodsBaseFragment 
{
	/**
	 * Static, so callers outside the fragment can post results to it; each onCreateView replaces
	 * it with a handler bound to the newest fragment instance.
	 */
	public static TheHandler 		mHandler;
	private	PaymentMethodsListAdapter	mPaymentMethodsListAdapter;	
	/**
	 * Backs the adapter: one METHOD row per stored payment method, in stored order, then a single
	 * ADD row last. Because of this order, a row position equals the index of that method in the
	 * stored list.
	 */
	private	Vector<PaymentMethodsListItem>	mPlayerPaymentsMethodsVector = new Vector<PaymentMethodsListItem>();
	private	ListView							mPaymentMethodsListView;	
	private	Button								mContinueButton;
	/**
	 * When false, getView hides every row's "use as default" button.
	 */
	private	boolean								showSetDefaultButtons = true;
	/**
	 * Only ever set to true in the shown code, by setConfiguration when a DD method is seen, so
	 * the add-bank button stays disabled from then on.
	 */
	public	boolean								shouldDisableAddBankButton = false;
	/**
	 * Read from storage in onResume; after a method is chosen as default, 5, 11, 16 and 17 select
	 * the activity to open, and any other value opens nothing.
	 */
	private int									mActionAfterPaymentMethodIsSet = 0;
	
	/**
	 * Counts stored CC methods. The add-card button is disabled once the count exceeds 1, so from
	 * two cards on. It is reset on every rebuild of the list.
	 */
	private	int									mCreditCardsCounter = 0;
	/**
	 * When set, list rebuilds go through the parent's setFragmentConfigurations instead of this
	 * fragment's setConfiguration.
	 */
	private	PlayerProfileActivity				mParent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.payments_methods_fragment_layout, container, false);
		// Created before the views are set up, so results posted from now on reach this instance;
		// the weak reference inside lets the fragment be collected.
		mHandler = new TheHandler(this);
		setUpButtons(rootView);
		setUpListView(rootView);
		return rootView;
	}

	private void setUpButtons(View view)
    {
    	mContinueButton = (Button)view.findViewById(R.id.continuePaymentButton);
    	mContinueButton.setEnabled(true);
    	mContinueButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
			}
        });
    }

    private void setUpListView(View view)
    {
    	mPaymentMethodsListView 	= (ListView)view.findViewById(R.id.paymentMethodsListView);
    	mPaymentMethodsListAdapter 	= new PaymentMethodsListAdapter();
    	mPaymentMethodsListView.setAdapter(mPaymentMethodsListAdapter);
    }

    public void showErrorDialog()
	{
    	// Only the first entry of Errors is examined; an empty list throws, the catch below prints
    	// it, and no dialog is shown.
    	ErrorMessage errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");    	
    	if(errorMessage != null)
    	{
    		try 
    		{
    			// Codes above 50000 get field markers and special handling, then makeErrorDialog;
    			// other codes go straight to showAPIErrorDialog.
    			if(errorMessage.Errors.get(0).ErrorId > 50000)
    			{
    				// Each case marks the matching input field on whichever data-entry dialog is
    				// open; 50052 and 50054 mark the number field on both dialogs.
    				switch(errorMessage.Errors.get(0).ErrorId)
    				{
	    				case 50207:
	    					if(mEnterCreditCardDataFragment != null)
	    					{
	    						mEnterCreditCardDataFragment.setErrorOnOwnerName();
	    					}
	    					break;
	    				case 50209:
	    					if(mEnterBankAccountDataFragment != null)
	    					{
	    						mEnterBankAccountDataFragment.setErrorOnBankCode();
	    					}	
	    					break;
	    				case 50052:
	    					if(mEnterCreditCardDataFragment != null)
	    					{
	    						mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
	    					}   
	    					if(mEnterBankAccountDataFragment != null)
	    					{
	    						mEnterBankAccountDataFragment.setErrorOnAccountNumber();
	    					}  	
	    					break;	
	    					
	    				case 50054:
	    					if(mEnterCreditCardDataFragment != null)
	    					{
	    						mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
	    					}   
	    					if(mEnterBankAccountDataFragment != null)
	    					{
	    						mEnterBankAccountDataFragment.setErrorOnAccountNumber();
	    					}   
	    					break;
	    					
	    				case 50053:
	    					if(mEnterCreditCardDataFragment != null)
	    					{
	    						mEnterCreditCardDataFragment.setErrorOnDate();
	    					}  	    					
	    					break;
	    					    				
	    				default:
	    					break;
    				}
    				
    				// These checks run after the switch because these codes fall to its default.
    				// The codes 100251 to 100253 set the static update flag on the IBAN fragment
    				// and rebuild the list, leaving the bank dialog open.
    				if(errorMessage.Errors.get(0).ErrorId == 100251)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{
    						EnterBankAccountIBANDataFragment.mUpdateAccount = true;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}    					
    				}
    				
    				if(errorMessage.Errors.get(0).ErrorId == 100252)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{	
    						EnterBankAccountIBANDataFragment.mUpdateAccount = true;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}
    				}
    				
    				if(errorMessage.Errors.get(0).ErrorId == 100253)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{	
    						EnterBankAccountIBANDataFragment.mUpdateAccount = true;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}
    				}
    				
    				// The codes 100254 to 100256 dismiss the bank dialog and drop the reference,
    				// so later handler messages no longer touch it, then rebuild the list.
    				if(errorMessage.Errors.get(0).ErrorId == 100254)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{
    						mEnterBankAccountDataFragment.dismiss();	
    						mEnterBankAccountDataFragment = null;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}
    				}
    				
    				if(errorMessage.Errors.get(0).ErrorId == 100255)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{
    						mEnterBankAccountDataFragment.dismiss();	
    						mEnterBankAccountDataFragment = null;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}
    				}
    				
    				if(errorMessage.Errors.get(0).ErrorId == 100256)
    				{
    					if(mEnterBankAccountDataFragment != null)
    					{
    						mEnterBankAccountDataFragment.dismiss();	
    						mEnterBankAccountDataFragment = null;
    						if(mParent != null)
            				{
            					mParent.setFragmentConfigurations();
            				}
            				else
            				{
            					setConfiguration();
            				}
    					}
    				}
    				
    				// Shown for every code above 50000, after any field markers or list rebuild.
    				BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
    			}
    			else
    			{
    				if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment showErrorDialog() ---> showAPIErrorDialog() 1");	
    				BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
    			}
    		}
    		catch(Exception ex)
			{
				ex.printStackTrace();
			}
    	}
    	else
		{
    		if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment showErrorDialog() ---> showAPIErrorDialog() 2");	
    		// Reached with a null error object, so the base activity must cope with null.
    		BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
		}
	}

    public void setParent(PlayerProfileActivity playerProfileActivity)
	{
		mParent = playerProfileActivity;
	}

    @SuppressWarnings("unchecked")
	public
    void setConfiguration()
    {
    	// Full rebuild: the old rows are dropped first, so calling this again does not duplicate
    	// rows.
    	mPlayerPaymentsMethodsVector.removeAllElements();
    	ArrayList<PlayerPaymentMethodDO> obj = (ArrayList<PlayerPaymentMethodDO>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.payment.methods");
    	PaymentMethodsListItem tot = new PaymentMethodsListItem(PaymentMethodsListItem.PAYMENT_METHODS_LIST_ITEM_ADD, null);
    	if(obj != null)
    	{
        	if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment setConfiguration() ---> obj.size(): " + obj.size());
    	}
    	else
    	{
    		if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment setConfiguration() ---> obj == null");
    	}
    	
    	// Example: stored [CC, DD, CC] gives rows METHOD, METHOD, METHOD, ADD with a counter of 2.
    	// That disables both add buttons, the bank one through shouldDisableAddBankButton.
    	mCreditCardsCounter = 0;
    	// A null or empty list still yields the single ADD row, so the user can always add a first
    	// method.
    	if((obj == null) || (obj.size() == 0))
    	{
    		mPlayerPaymentsMethodsVector.add(tot);
    	}
    	else
    	{
    		mCreditCardsCounter = 0;
    		
    		for (int i = 0; i < obj.size(); i++)
    		{
    			PaymentMethodsListItem tot1 = new PaymentMethodsListItem(PaymentMethodsListItem.PAYMENT_METHODS_LIST_ITEM_METHOD, obj.get(i));
    			mPlayerPaymentsMethodsVector.add(tot1);
    			if((obj.get(i).PaymentMethodType.equalsIgnoreCase("DD")))
    			{
    				shouldDisableAddBankButton = true;
    			}
    			
    			if((obj.get(i).PaymentMethodType.equalsIgnoreCase("CC")))
    			{
    				mCreditCardsCounter++;	
    			}
    		}
    		
    		// The same ADD item is appended last in this branch too, keeping the rule that method
    		// rows come first.
    		mPlayerPaymentsMethodsVector.add(tot);
    	}
    	
    	mPaymentMethodsListAdapter.notifyDataSetChanged();    	
    }

    public 
    void setShowSetDefaultButtons(boolean val)
    {
    	showSetDefaultButtons = val;
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	try 
    	{
    		// If nothing is stored under this key, unboxing the null Integer throws
    		// NullPointerException. The catch keeps the previous value, which starts at 0, a value
    		// that opens no activity after a default is set.
    		mActionAfterPaymentMethodIsSet = (Integer) BaseActivity.getBaseActivity().getService().fetchFromStorage("action.after.payment.method.is.set");	
		}
    	catch(Exception ex) 
    	{
			ex.printStackTrace();
		}
    	
    	// The list is rebuilt on every resume, so changes made while the fragment was paused
    	// appear.
    	if(mParent != null)
    	{
    		mParent.setFragmentConfigurations();
    	}
    	else
    	{
    		setConfiguration();
    	}
    	
    	if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment -----> onResume()");
    }

    @Override
	public void onPause()
	{
		super.onPause();
		if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment -----> onPause()");
	}

	/////////// private classes begin /////////
	private class PaymentMethodsListAdapter extends BaseAdapter
	{
		public PaymentMethodsListAdapter()
	    {
	    }

		@Override
		public int getCount() 
		{
			return mPlayerPaymentsMethodsVector.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mPlayerPaymentsMethodsVector.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Each known row type inflates a fresh view below, so a recycled view is only returned
			// for an unknown type.
			View rowView = convertView;
			
			final PaymentMethodsListItem item = mPlayerPaymentsMethodsVector.get(position);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			switch(item.mPaymentMethodsListItemType)
			{
				case PaymentMethodsListItem.PAYMENT_METHODS_LIST_ITEM_ADD:
					rowView = inflater.inflate(R.layout.payments_method_choose_list_item, null);
					Button paymentMethodBankAccountButton = ((Button)rowView.findViewById(R.id.paymentMethodBankAccountButton));
					// Both add buttons are enabled by default in the inflated layout. They are
					// only disabled here, from state computed in the last setConfiguration.
					if(shouldDisableAddBankButton == true)
					{
						paymentMethodBankAccountButton.setEnabled(false);
					}
					paymentMethodBankAccountButton.setOnClickListener(new View.OnClickListener() 
			        {
						@Override
						public void onClick(View v) 
						{
							// The ADD item carries a null method object, so these dialogs open
							// with no existing data, for a new entry.
							showEnterBankAccountDataFragment(item.mPlayerPaymentMethodDO, GatewayAPI.SENDER_PAYMENT_METHODS_LIST_FRAGMENT);
						}
			        });
					Button paymentMethodCreditCardButton = ((Button)rowView.findViewById(R.id.paymentMethodCreditCardButton));
					if(mCreditCardsCounter > 1)
					{
						paymentMethodCreditCardButton.setEnabled(false);
					}
					paymentMethodCreditCardButton.setOnClickListener(new View.OnClickListener() 
			        {
						@Override
						public void onClick(View v) 
						{
							showEnterCreditCardDataFragment(item.mPlayerPaymentMethodDO, GatewayAPI.SENDER_PAYMENT_METHODS_LIST_FRAGMENT);
						}
			        });
				  break;
				case PaymentMethodsListItem.PAYMENT_METHODS_LIST_ITEM_METHOD:
					rowView = inflater.inflate(R.layout.payment_method_list_item, null);
					TextView paymentMethodTextView = ((TextView)rowView.findViewById(R.id.paymentMethodTextView));
					if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("CC"))
					{
						paymentMethodTextView.setText(getString(R.string.choose_or_edit_payment_method_credit_card));
					}
					else if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("DD"))
					{
						paymentMethodTextView.setText(getString(R.string.choose_or_edit_payment_method_bank_account));
					}
					else if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("EW"))
					{
						paymentMethodTextView.setText(getString(R.string.sofort_default_payment_method_title));
					}
					TextView accountDetailsTextView = ((TextView)rowView.findViewById(R.id.accountDetailsTextView));
					
					// EW rows then overwrite this summary with a fixed text.
					accountDetailsTextView.setText(item.mPlayerPaymentMethodDO.PlayerPaymentMethodSummary);
					if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("EW"))
					{
						accountDetailsTextView.setText(getString(R.string.sofort_default_payment_method_text));
					}
					final Button editPaymentMethodButton 			= ((Button)rowView.findViewById(R.id.editPaymentMethodButton));
					final Button setPaymentMethodAsDefaultButton 	= ((Button)rowView.findViewById(R.id.setPaymentMethodAsDefaultButton));
					if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("CC"))
					{
						setPaymentMethodAsDefaultButton.setText(getString(R.string.choose_or_edit_payment_method_use_credit_card));
					}
					else if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("DD"))
					{
						setPaymentMethodAsDefaultButton.setText(getString(R.string.choose_or_edit_payment_method_use_bank_account));
						// Verified DD methods cannot be edited; CC rows keep the layout's default
						// visibility for the edit button.
						if(item.mPlayerPaymentMethodDO.IsVerified == true)
						{
							editPaymentMethodButton.setVisibility(View.GONE);
						}
						else
						{
							editPaymentMethodButton.setVisibility(View.VISIBLE);
						}
					}
					else if(item.mPlayerPaymentMethodDO.PaymentMethodType.equalsIgnoreCase("EW"))
					{
						setPaymentMethodAsDefaultButton.setText(getString(R.string.sofort_default_payment_method_button));
						editPaymentMethodButton.setVisibility(View.GONE);
					}
					try
					{
						// The try covers only registering the listener; exceptions thrown later
						// inside onClick are not caught here.
						setPaymentMethodAsDefaultButton.setOnClickListener(new View.OnClickListener() 
				        {
							@SuppressWarnings("unchecked")
							@Override
							public void onClick(View v) 
							{
								ArrayList<PlayerPaymentMethodDO> obj = (ArrayList<PlayerPaymentMethodDO>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.payment.methods");
								
								if(Settings.useLogger) Log.w("Lotto:","setPaymentMethodAsDefaultButton ---> " + obj);
								if(Settings.useLogger) Log.w("Lotto:","setPaymentMethodAsDefaultButton ---> " + obj.size());
								if(Settings.useLogger) Log.w("Lotto:","setPaymentMethodAsDefaultButton ---> mPlayerPaymentsMethodsVector " + mPlayerPaymentsMethodsVector.size());
								
								// Walks the stored list and the row vector by the same index, so
								// it relies on the rows and the stored list being in the same
								// order. Example: tapping row 1 of two methods sets index 0 to
								// false and index 1 to true.
								for (int i = 0; i < obj.size(); i++)
						    	{	
									PlayerPaymentMethodDO t = obj.get(i);
									// Skips the ADD row, whose method object is null.
									if(mPlayerPaymentsMethodsVector.get(i).mPlayerPaymentMethodDO != null)
									{
										if(i != position)
										{
											t.IsDefaultCredit = false;
											mPlayerPaymentsMethodsVector.get(i).mPlayerPaymentMethodDO.IsDefaultCredit = false;
										}
										else
										{
											t.IsDefaultCredit = true;
											mPlayerPaymentsMethodsVector.get(i).mPlayerPaymentMethodDO.IsDefaultCredit = true;
										}
									}
						    	}
								
								// After the flags change, the stored action picks the next screen;
								// 5, 16 and 17 open cash management with arguments 0, 1 and 2.
								switch(mActionAfterPaymentMethodIsSet)
								{
									case 5:
										BaseActivity.getBaseActivity().startCashManagementActivity(0);
									  break;
									case 11:
										BaseActivity.getBaseActivity().startShoppingCartActivity();
									  break;
									case 16:
										BaseActivity.getBaseActivity().startCashManagementActivity(1);
									  break;
									case 17:
										BaseActivity.getBaseActivity().startCashManagementActivity(2);
									  break;
								}
								if(Settings.useLogger) Log.w("Lotto:","setPaymentMethodAsDefaultButton ---> END");
							}
				        });
					}
					catch(Exception ex)
					{
						if(Settings.useLogger) Log.w("Lotto:","setPaymentMethodAsDefaultButton ---> Exception: " + ex.getMessage());
					}
					
					if(showSetDefaultButtons == false)
					{
						setPaymentMethodAsDefaultButton.setVisibility(View.GONE);
					}
					editPaymentMethodButton.setOnClickListener(new View.OnClickListener() 
			        {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) 
						{
							ArrayList<PlayerPaymentMethodDO> obj = (ArrayList<PlayerPaymentMethodDO>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.payment.methods");
							// Uses the row position as an index into the freshly fetched stored
							// list, which holds because method rows precede the ADD row.
							if(obj.get(position).PaymentMethodType.equalsIgnoreCase("CC"))
							{
								showEnterCreditCardDataFragment(obj.get(position), GatewayAPI.SENDER_PAYMENT_METHODS_LIST_FRAGMENT);
							}
							else if(obj.get(position).PaymentMethodType.equalsIgnoreCase("DD"))
							{
								showEnterBankAccountDataFragment(obj.get(position), GatewayAPI.SENDER_PAYMENT_METHODS_LIST_FRAGMENT);
							}
						}
			        });
				  break;
			}
			return rowView;
		}
	}
	/////////// private classes end /////////////
	public static class TheHandler extends Handler 
	{
		private final WeakReference<PaymentMethodsFragment> mTarget;

		TheHandler(PaymentMethodsFragment target)
		{
			mTarget = new WeakReference<PaymentMethodsFragment>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The progress indicator is stopped before the null check, so it is cleared even when
			// the fragment is gone.
			PaymentMethodsFragment target = mTarget.get();
				BaseActivity.getBaseActivity().stopProgressIndicator();
				// the fragment may already be gone
				if(target == null)
				{
					return;
				}
				// Both dialogs are re-enabled on every message, success or failure, so the user
				// can submit again.
				if(target.mEnterCreditCardDataFragment != null)
				{
					target.mEnterCreditCardDataFragment.setProgressBarVisible(false);
					target.mEnterCreditCardDataFragment.mSubmitCreditCardDataButton.setEnabled(true);
				}
				if(target.mEnterBankAccountDataFragment != null)
				{
					target.mEnterBankAccountDataFragment.setProgressBarVisible(false);
					target.mEnterBankAccountDataFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
				}	
				if(msg != null)
				{
					switch(msg.arg1)
					{
						case 1: // API success
						  if(target.mEnterCreditCardDataFragment != null)
						  {
							  // On success each open dialog is dismissed and reports its own
							  // analytics event; the references are not cleared here.
							  target.mEnterCreditCardDataFragment.dismiss();
							  Adjust.trackEvent(new AdjustEvent("vcsjoz"));
						  }
						  if(target.mEnterBankAccountDataFragment != null)
						  {
							  target.mEnterBankAccountDataFragment.dismiss();
							  Adjust.trackEvent(new AdjustEvent("i9x3mf"));
						  }
						  if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
						  if(target.mParent != null)
						  {
							  target.mParent.setFragmentConfigurations();
						  }
						  else
						  {
							  target.setConfiguration();
						  }
						  switch(msg.arg2)
						  {
						  	default:
						  	  break;
						  }
						  break;
						case 2: // API failure
							if(Settings.useLogger) Log.w("Lotto:","PaymentMethodsFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
							target.showErrorDialog();				  	  
						  break;		
					}
				}
		}
	};
}
