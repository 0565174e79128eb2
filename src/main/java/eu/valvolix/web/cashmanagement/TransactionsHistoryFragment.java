/*
 * Shows the logged-in player's transaction history as a paged list under the current balance, and
 * runs the bank-account (IBAN) prompts tied to payment processing. onResume and pull-to-refresh
 * reset mPage to 1 and call startGetTransactionHistoryProcess; scrolling to idle raises mPage and
 * requests the next page. Results come back as Messages to the static mHandler, which calls
 * setContent for a first page or addContent for later pages. Both read the same shared service
 * storage key into mTransactionHistoryListItemsVector, and the inner adapter renders that vector.
 * Failures are read from storage and shown by showErrorDialog, which can also mark fields on the
 * IBAN fragment or close it.
 */
package eu.valvolix.web.cashmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.checkoutpaymentapproval.EnterBankAccountIBANDataFragment;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsBaseFragment;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodUpdateByProcessorResponse;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.dataobjects.TransactionHistoryData;
import eu.valvolix.web.dataobjects.TransactionsHistoryRequestData;
import eu.valvolix.web.playernewsfeed.EnhancementView;
import eu.valvolix.web.progress.ProgressIndicatorFragment;
import eu.valvolix.web.pulltorefreshlistview.widget.RefreshableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Relies on the shared service storage to hand over API results, errors and one-shot flags, so it
 * reads a key only after the matching gateway call has reported back to the handler.
 */
public class TransactionsHistoryFragment extends PaymentMethodsBaseFragment {

	private RefreshableListView mTransactionHistoryListView;
	/**
	 * Last visibleItemCount reported by onScroll; isScrollCompleted loads another page only while
	 * it is above zero, so an empty list never triggers paging.
	 */
	private int mCurrentVisibleItemCount;
	private int mCurrentScrollState;
	private TextView mCashManagementCurrentAmountSumTextView;
	private Vector<TransactionHistoryListItem> mTransactionHistoryListItemsVector;
	private TransactionsHistoryListAdapter mTransactionsHistoryListAdapter;
	private EnhancementView mEnhancementView;
	private RelativeLayout mMainRelativeLayout;
	private ProgressIndicatorFragment mProgressIndicatorFragment;
	/**
	 * 1-based page requested from the server; any value above 1 makes
	 * startGetTransactionHistoryProcess use request code 15 instead of 14.
	 */
	private int mPage = 1;
	/**
	 * True while a next-page request is outstanding, so further idle scroll events don't start a
	 * second load; the success (arg2 15), failure, refresh and resume paths clear it.
	 */
	private boolean isAddPageInProcess = false;
	private View mView;
	/**
	 * Read by the adapter to paint row 0 blue; set by setContent and cleared when the 3-second
	 * timer message arrives.
	 */
	public boolean mHighLightTheRow = false;
	/**
	 * One-shot request, read from storage in onResume, to highlight the newest row after the next
	 * first-page load.
	 */
	public boolean mShouldHighLightTheRow = false;
	/**
	 * Stops scroll paging once a page returned fewer than 10 records or none at all.
	 */
	public boolean shouldDisableMoreButton = false;
	/**
	 * IBAN entry dialog that is currently shown, or null; error handling and the handler use it to
	 * mark fields, re-enable its button or dismiss it.
	 */
	public EnterBankAccountIBANDataFragment mEnterBankAccountDataLocalFragment = null;
	/**
	 * Value read from storage in onResume; any value above 0 opens the bank-account-needed dialog
	 * once.
	 */
	private int mOpenPaymentProcessorMessage = 0;

	private static TransactionsHistoryFragment mTransactionsHistoryFragment = null;

	/**
	 * arg1 value that the highlight timer posts to mHandler to end the row highlight.
	 */
	public static final int NOTIFY_DATASET_CHANGED = 700;
	/**
	 * Static so the timer task can post to it; each onCreateView replaces it with a handler bound
	 * to the new fragment.
	 */
	public static TransactionsHistoryFragment.TheHandler mHandler;

	/**
	 * Called by the handler for success code 51. It adds the IBAN dialog only when the stored
	 * processor-update response says a manual bank entry is required. commitAllowingStateLoss lets
	 * the transaction go through even if the activity state has already been saved.
	 */
	public void showEnterBankAccountDataFragment()
	{
		PlayerPaymentMethodUpdateByProcessorResponse tempPlayerPaymentMethodUpdateByProcessorResponse = (PlayerPaymentMethodUpdateByProcessorResponse) BaseActivity
				.getBaseActivity()
				.getService()
				.fetchFromStorage(
						"key.player.payment.methods.update.by.processor");
		if ( tempPlayerPaymentMethodUpdateByProcessorResponse != null && tempPlayerPaymentMethodUpdateByProcessorResponse.ManualBankSetRequired)
		{
			mEnterBankAccountDataLocalFragment = new EnterBankAccountIBANDataFragment(null, 9);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();           
			transaction.add(mEnterBankAccountDataLocalFragment, "enterBankAccountDataFragment");
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Non-cancellable prompt asking for bank account data. Positive action 12 matches the arg2
	 * value that the handler's arg1 3 branch turns into a payment method update by processor.
	 */
	private void openUpdatePaymentMethodByProcessorFragment() {
		StandardDialogParams tempStandardDialogParams = new StandardDialogParams();
		tempStandardDialogParams.mTitle = getString(R.string.bank_account_needed_title);
		tempStandardDialogParams.mText = getString(R.string.bank_account_needed_message);
		tempStandardDialogParams.isCancellable = false;
		tempStandardDialogParams.mPositiveButtonText = getString(R.string.bank_account_data_subscription_positive_button);
		tempStandardDialogParams.mNegativeButtonText = getString(R.string.bank_account_data_subscription_negative_button);
		tempStandardDialogParams.mActionOnPositive = 12;
		tempStandardDialogParams.mActionOnNegative = 3;
		StandardDialogFragment tempStandardDialogFragment = new StandardDialogFragment(getActivity(), tempStandardDialogParams);
		tempStandardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");
	}

	/**
	 * Checks two storage keys in order. A transaction-history error goes to makeErrorDialog when
	 * its first ErrorId is above 50000, otherwise to showAPIErrorDialog. If there is none, an
	 * add-payment-method error is handled the same way, except that high ids first adjust the IBAN
	 * dialog and then get a local dialog. Only Errors.get(0) is looked at. An empty list throws
	 * there, and the catch only prints it.
	 */
	public void showErrorDialog() {
		ErrorMessage errorMessage = (ErrorMessage) BaseActivity.getBaseActivity()
				.getService()
				.fetchFromStorage("key.lotto.player.transaction.history.errors");
		if (errorMessage != null) {
			try {
				if(errorMessage.Errors.get(0).ErrorId > 50000) {
					BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
				}else {
					if(Settings.useLogger){Log.w("Lotto:",
							"TransactionsHistoryFragment showErrorDialog() ---> showAPIErrorDialog() 1");}
					BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if(Settings.useLogger){Log.w("Lotto:",
					"TransactionsHistoryFragment showErrorDialog() ---> showAPIErrorDialog() 2");}
			ErrorMessage tempErrorMessage=(ErrorMessage) BaseActivity.getBaseActivity()
					.getService()
					.fetchFromStorage("key.lotto.add.payment.method.errors");
			if(tempErrorMessage != null)
			{
				try {
					if(tempErrorMessage.Errors.get(0).ErrorId > 50000) {

						// Maps specific server codes to the field they refer to. For example,
						// ErrorId 50209 marks the bank code on an open IBAN dialog and then still
						// falls through to makeLocalErrorDialog below.
						switch(tempErrorMessage.Errors.get(0).ErrorId)
						{
						case 50052:
							if(mEnterBankAccountDataLocalFragment != null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
							}
							break;
						case 50054:
							if(mEnterBankAccountDataLocalFragment != null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
							}
							break;
						case 50209:
							if(mEnterBankAccountDataLocalFragment != null)
							{
								mEnterBankAccountDataLocalFragment.setErrorOnBankCode();
							}
							break;
						default:
							break;
						}
						// These codes switch the open IBAN dialog into update-account mode instead
						// of closing it.
						if(tempErrorMessage.Errors.get(0).ErrorId == 100251 ||
								tempErrorMessage.Errors.get(0).ErrorId == 100252 ||
								tempErrorMessage.Errors.get(0).ErrorId == 100253    	)
						{
							if(mEnterBankAccountDataLocalFragment != null)
							{

								mEnterBankAccountDataLocalFragment.mUpdateAccount = true;	
							}	    		
						}
						// These codes close the IBAN dialog and drop the reference, so later
						// messages no longer touch it. The error dialog is still shown afterwards.
						if(tempErrorMessage.Errors.get(0).ErrorId == 100254 ||
								tempErrorMessage.Errors.get(0).ErrorId == 100255 ||
								tempErrorMessage.Errors.get(0).ErrorId == 100256    	)
						{
							if(mEnterBankAccountDataLocalFragment != null)
							{
								mEnterBankAccountDataLocalFragment.dismiss();
								mEnterBankAccountDataLocalFragment = null;
							}	    		
						}
						makeLocalErrorDialog(tempErrorMessage);
					}
					else
					{
						if(Settings.useLogger){Log.w("Lotto:",
								"PurchaseMethodsOptionsActivity showErrorDialog() ---> showAPIErrorDialog() 1");}
						BaseActivity.getBaseActivity().showAPIErrorDialog(tempErrorMessage);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			else
			{
				BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
			}
		}
	}

	/**
	 * Builds a single-button dialog from the first error only. The server title is used when it is
	 * non-null and non-empty, otherwise the generic error title. Action 0 is attached to the OK
	 * button.
	 */
	public void makeLocalErrorDialog(ErrorMessage errorMessage)
	{

		StandardDialogParams tempStandardDialogParams = new StandardDialogParams();
		if ((errorMessage.Errors.get(0).ErrorTitle != null) && (! errorMessage.Errors.get(0).ErrorTitle.isEmpty())) {
			tempStandardDialogParams.mTitle = errorMessage.Errors.get(0).ErrorTitle;
		} else {
			tempStandardDialogParams.mTitle = getString(R.string.error_dialog_title);
		}
		tempStandardDialogParams.mText = errorMessage.Errors.get(0).ErrorDescription;
		tempStandardDialogParams.mPositiveButtonText = "OK";
		tempStandardDialogParams.mActionOnPositive = 0;
		StandardDialogFragment tempStandardDialogFragment = new StandardDialogFragment(getActivity(), tempStandardDialogParams);
		tempStandardDialogFragment.show(getActivity().getFragmentManager(), "StandardDialogFragment");		

	}


	/**
	 * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
	 * alive; once the fragment has been collected, messages are ignored.
	 */
	public static class TheHandler extends Handler {

		private final WeakReference<TransactionsHistoryFragment> mTarget;

		TheHandler(TransactionsHistoryFragment target) {
			mTarget = new WeakReference<TransactionsHistoryFragment>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			TransactionsHistoryFragment target = mTarget.get();			
			if (target == null) {
				return;
			}
			// Every message first ends all progress UI. The activity call sits in its own try
			// because getActivity() can be null once the fragment is detached.
			CashManagementActivity activity = (CashManagementActivity) target.getActivity();	
			// Re-enables the IBAN submit button after any response, so the user can retry.
			if ( target.mEnterBankAccountDataLocalFragment != null)
			{
				target.mEnterBankAccountDataLocalFragment.setProgressBarVisible(false);
				target.mEnterBankAccountDataLocalFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
			}
			try{
				activity.stopProgressIndicator();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			target.stopProgressIndicator();

			if (msg != null) {

				// Timer message: ends the highlight and redraws. The switch below has no branch
				// for 700, so nothing else runs.
				if (msg.arg1 == TransactionsHistoryFragment.NOTIFY_DATASET_CHANGED) {

					target.mHighLightTheRow = false;
					target.mShouldHighLightTheRow = false;
					target.mTransactionsHistoryListAdapter.notifyDataSetChanged();
				}

				switch (msg.arg1) {
				case 1: // API success
					if (Settings.useLogger) {
						Log.w("Lotto:",
								"TransactionsHistoryFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
					}
					// Any successful call closes an open IBAN dialog. The tracking event is sent
					// only if the dialog was actually shown.
					if ( target.mEnterBankAccountDataLocalFragment != null)
					{
						if(target.mEnterBankAccountDataLocalFragment.isShown)
						{
							Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
						}
						target.mEnterBankAccountDataLocalFragment.dismiss();
					}
					switch (msg.arg2) {
					case 14: // first page of the transaction history
						try {
							target.setContent();
						} catch (Exception ex) {
							if (Settings.useLogger) {
								Log.w("Lotto:",
										"TransactionsHistoryFragment handleMessage(Message msg) ---> Exception: "
												+ ex.getMessage());
							}
						}
						break;

					case 15: // further pages of the transaction history
						// Appends first and then clears the in-progress flag, so the next idle
						// scroll can request the following page.
						target.addContent();
						target.isAddPageInProcess = false;
						break;
					case 51:
						target.showEnterBankAccountDataFragment();

					default:
						break;
					}
					break;
				case 2: // API failure
					if (Settings.useLogger) {
						Log.w("Lotto:",
								"TransactionsHistoryFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
					}
					// Rolls back a failed next-page request so the same page is asked for again.
					// Example: mPage 3 fails and becomes 2; the next idle scroll raises it to 3
					// and retries.
					if (msg.arg2 == 15 && target.isAddPageInProcess && target.mPage > 1) {
						target.mPage--;
					}
					target.isAddPageInProcess = false;
					target.showErrorDialog();
					break;
				case 3: // dialog positive button clicked
					switch(msg.arg2)
					{
					case 12:

						BaseActivity.getBaseActivity().startPlayerPaymentMethodUpdateByProcessor(9);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Registers this instance and a new handler each time the view is created, inflates the layout
	 * and wires up the views. It leaves mPage at 1 and the item vector empty; the first request is
	 * sent from onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mTransactionsHistoryFragment = this;
		mHandler=new TheHandler(mTransactionsHistoryFragment);


		mView = inflater.inflate(
				R.layout.cash_management_transaction_history_fragment_layout,
				container, false);		

		setUpTextView(mView);

		setUpListView(mView);

		setUpEnhancementView(mView);

		if (Settings.useLogger) {
			Log.w("Lotto:",
					"TransactionsHistoryFragment -----> onCreateView ---> Called");
		}
		mPage = 1;
		if(mView != null)
		{
			mTransactionHistoryListItemsVector = new Vector<TransactionHistoryListItem>();
			setUpListView(mView);		
		}	
		if( ! this.isAddPageInProcess)
		{
			mPage = 1;
		}
		// The adapter reads this field on every call instead of keeping its own copy, so swapping
		// in a new vector here is picked up by the list.
		mTransactionHistoryListItemsVector = new Vector<TransactionHistoryListItem>();
		if (Settings.useLogger) {
			Log.w("Lotto:",
					"startGetTransactionHistoryProcess() ---> onCreate()");
		}
		return mView;
	}

	/**
	 * Shows the logged-in player's balance, formatted with the activity's currency format id. When
	 * there is no login the text is left unchanged.
	 */
	public void updateCurrentAmountSum() {
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity()
				.checkForLoginState();

		if (loginInfoDO != null) {
			mCashManagementCurrentAmountSumTextView
			.setText(BaseActivity.getBaseActivity().formatCurrency(
					loginInfoDO.Player.Balance, BaseActivity
					.getBaseActivity().getCurrencyFormatId()));
		}
	}

	/**
	 * Empty-state view, created hidden and added on top of the main layout. setContent shows it
	 * when the first page has no records.
	 */
	private void setUpEnhancementView(View view) {

		mEnhancementView = new EnhancementView(getActivity()
				.getApplicationContext());
		mEnhancementView.setUpFirstHeaderText(3);
		mEnhancementView.setVisibility(View.GONE);
		mMainRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.transactionHistoryMainRelativeLayout);
		mMainRelativeLayout.addView(mEnhancementView);

	}

	/**
	 * Pull-down refresh restarts from page 1. The pull-up task does nothing, so paging relies
	 * entirely on the scroll listener below.
	 */
	private void setUpListView(View view) {

		mTransactionHistoryListView = (RefreshableListView) view
				.findViewById(R.id.cashManagementTransactionHistoryListView);

		mTransactionsHistoryListAdapter = new TransactionsHistoryListAdapter(
				getActivity());
		mTransactionHistoryListView
		.setAdapter(mTransactionsHistoryListAdapter);

		mTransactionHistoryListView
		.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

			@Override
			public void updateUI() {

			}

			@Override
			public void updateBackground() {
			}

			@Override
			public void onUpdateStart() {

				isAddPageInProcess = false;
				mPage = 1;
				if (Settings.useLogger) {
					Log.w("Lotto:",
							"startGetTransactionHistoryProcess() ---> RefreshableListView.OnUpdateTask()");
				}
				startGetTransactionHistoryProcess();
			}
		});

		mTransactionHistoryListView
		.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

			@Override
			public void updateUI() {

			}

			@Override
			public void updateBackground() {

			}

			@Override
			public void onUpdateStart() {

			}
		});

		mTransactionHistoryListView
		.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

				// Paging is checked on every scroll-state change, using the visible count most
				// recently reported by onScroll.
				mCurrentScrollState = scrollState;
				isScrollCompleted();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mCurrentVisibleItemCount = visibleItemCount;
			}
		});

	}

	/**
	 * Requests the next page whenever scrolling comes to rest with items visible, paging is not
	 * disabled and no page load is running. Scroll position is not checked. Example: 10 rows are
	 * loaded, the user flings and stops, mPage becomes 2, and a code-15 request is sent.
	 */
	private void isScrollCompleted() {
		if ((!shouldDisableMoreButton) && (mCurrentVisibleItemCount > 0)
				&& (mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& (!isAddPageInProcess)) {

			isAddPageInProcess = true;
			mPage++;
			if (Settings.useLogger) {
				Log.w("Lotto:",
						"startGetTransactionHistoryProcess() ---> isScrollCompleted()");
			}
			startGetTransactionHistoryProcess();
		}
	}

	private void setUpTextView(View view) {
		mCashManagementCurrentAmountSumTextView = (TextView) view
				.findViewById(R.id.cashManagementCurrentAmountSumTextView);
	}

	/**
	 * Appends the stored page to the existing rows. A page of fewer than 10 records, an empty page
	 * or no list turns paging off. A full page of 10 leaves paging on.
	 */
	private void addContent() {
		ArrayList<TransactionHistoryData> tempTransactionHistoryResponseList = (ArrayList<TransactionHistoryData>) BaseActivity
				.getBaseActivity()
				.getService()
				.fetchFromStorage(
						"key.lotto.player.transaction.history");
		if (tempTransactionHistoryResponseList != null
				&& tempTransactionHistoryResponseList.size() > 0) {

			for (int i = 0; i < tempTransactionHistoryResponseList.size(); i++) {
				TransactionHistoryListItem tempTransactionHistoryListItem = new TransactionHistoryListItem(
						2,
						tempTransactionHistoryResponseList.get(i));
				mTransactionHistoryListItemsVector
				.add(tempTransactionHistoryListItem);
			}

			if (tempTransactionHistoryResponseList.size() < 10) {
				shouldDisableMoreButton = true;
			} else {
				shouldDisableMoreButton = false;
			}
			mTransactionsHistoryListAdapter.notifyDataSetChanged();

		} else {
			shouldDisableMoreButton = true;
			mTransactionsHistoryListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the list from scratch out of the stored first page. Exceptions are only logged, so
	 * a failure part way through can leave the list partly filled.
	 */
	private void setContent()
	{
		try{

			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 0");}     			
			mEnhancementView.setVisibility(View.GONE);        		
			mTransactionHistoryListItemsVector.removeAllElements();
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 1");}
			ArrayList <TransactionHistoryData> tempTransactionHistoryResponseList = (ArrayList <TransactionHistoryData>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.transaction.history");
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 2");}
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 3");}
			// Taken together, this condition is true only for a non-null, non-empty list; a null
			// or empty list shows the empty-state view and turns paging off.
			if (tempTransactionHistoryResponseList != null && (tempTransactionHistoryResponseList == null || tempTransactionHistoryResponseList.size() != 0)) {

				for (int i = 0;i < tempTransactionHistoryResponseList.size(); i++)
				{
					TransactionHistoryListItem tempTransactionHistoryListItem = new TransactionHistoryListItem(2, tempTransactionHistoryResponseList .get(i));
					mTransactionHistoryListItemsVector.add(tempTransactionHistoryListItem);
				}

				if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 5");}
				if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 6");}
				checkForMoreRecords();
				if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 7");}
			}
			else
			{
				mEnhancementView.setVisibility(View.VISIBLE);
				shouldDisableMoreButton = true;      			
				if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 4");}
			}

			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 8");} 

			updateCurrentAmountSum();
			// A pending highlight request paints row 0 blue, and the timer clears it after 3
			// seconds.
			if (mShouldHighLightTheRow == true) {
				mHighLightTheRow = true;
				startBlueMinimumDurationTimer();
			}
			mTransactionsHistoryListAdapter.notifyDataSetChanged();
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 11");}
			checkForMoreRecords();
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> 12");}
		}catch(Exception ex){	         		
			if (Settings.useLogger) {Log.w("Lotto:", "TransactionsHistoryFragment -----> setContent() ---> Exception: " + ex.getMessage());}
		}

	}

	/**
	 * Sets the paging flag from the size of the stored list: fewer than 10 records turns paging
	 * off, and 10 or more turns it on. When nothing is stored, paging stays enabled.
	 */
	private void checkForMoreRecords() {
		ArrayList <TransactionHistoryData> tempTransactionHistoryResponseList = (ArrayList <TransactionHistoryData>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.transaction.history");
		if (tempTransactionHistoryResponseList != null) {
			if (tempTransactionHistoryResponseList.size() < 10) {
				shouldDisableMoreButton = true;
			} else {
				shouldDisableMoreButton = false;
			}
		} else {
			shouldDisableMoreButton = false;
		}
	}

	/**
	 * Reads two one-shot values from storage and writes them back as false and 0, so each takes
	 * effect on only one resume. Unboxing a missing value throws inside the try. The empty catch
	 * then skips the rest of that block, but the reload below still runs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try   
		{  
			mShouldHighLightTheRow = (Boolean) BaseActivity
					.getBaseActivity()
					.getService()
					.fetchFromStorage(
							"action.start.transaction.history.with.highlight");
			BaseActivity.getBaseActivity()
			.getService()
			.putToStorage(
					"action.start.transaction.history.with.highlight",
					new Boolean(false));   


			mOpenPaymentProcessorMessage = (Integer) BaseActivity
					.getBaseActivity()
					.getService()
					.fetchFromStorage(
							"key.result.payment.processor.message.bank");
			if(Settings.useLogger){Log
					.w("Lotto:",
							"POPUP TransactionsHistoryFragment mOpenPaymentProcessorMessage: " + mOpenPaymentProcessorMessage);}				
			if (mOpenPaymentProcessorMessage > 0)
			{
				openUpdatePaymentMethodByProcessorFragment();

			}


			BaseActivity
			.getBaseActivity()
			.getService()
			.putToStorage(
					"key.result.payment.processor.message.bank",
					new Integer(0));

		}   
		catch(Exception e){} 
		// Every resume reloads page 1 from the server, which replaces the rows through setContent.
		isAddPageInProcess = false;
		mPage = 1;
		// refresh the data from the server
		startGetTransactionHistoryProcess();
	}

	@Override
    public void onPause() {
		super.onPause();
		if (Settings.useLogger) {
			Log.w("Lotto:", "TransactionsHistoryFragment -----> onPause()");
		}
	}

	/**
	 * Builds a request from the logged-in player's session ids and the current mPage, and sends
	 * nothing if no one is logged in. The 14 or 15 passed here is the arg2 value the handler later
	 * uses to choose between setContent and addContent.
	 */
	public void startGetTransactionHistoryProcess() {
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity()
				.checkForLoginState();
		if (loginInfoDO != null) {
			TransactionsHistoryRequestData tempTransactionsHistoryRequestData = new TransactionsHistoryRequestData();
			tempTransactionsHistoryRequestData.sessionData = new SessionData();
			tempTransactionsHistoryRequestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			tempTransactionsHistoryRequestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			tempTransactionsHistoryRequestData.pageNumber = mPage;
			if (Settings.useLogger) {
				Log.w("Lotto:",
						"startGetTransactionHistoryProcess() ---> Called mPage: "
								+ mPage);
			}
			if (mPage > 1) {
				BaseActivity
				.getBaseActivity()
				.getService()
				.getGatewayAPI()
				.startGetTransactionHistory(
						tempTransactionsHistoryRequestData,
						15,
						9);
			} else {
				BaseActivity
				.getBaseActivity()
				.getService()
				.getGatewayAPI()
				.startGetTransactionHistory(
						tempTransactionsHistoryRequestData,
						14,
						9);
			}
		}
	}

	/**
	 * Uses a one-off Timer thread and posts to mHandler rather than touching views, so the redraw
	 * happens on the handler's thread. The task cancels its own timer after the single run.
	 */
	private void startBlueMinimumDurationTimer() {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				Message tempMessage = Message.obtain();
				tempMessage.arg1 = TransactionsHistoryFragment.NOTIFY_DATASET_CHANGED;
				mHandler.sendMessage(tempMessage);
				timer.cancel();
			}

		}, 3000);
	}

	/**
	 * Keeps the shown fragment in a field so that stopProgressIndicator, which the handler calls
	 * on every message, can dismiss it.
	 */
	private void startProgressIndicator(String message) {
		try {
			FragmentManager fm = getFragmentManager();
			mProgressIndicatorFragment = new ProgressIndicatorFragment(
					getActivity(), message);
			mProgressIndicatorFragment.show(fm, "progressIndicatorFragment");
			if (Settings.useLogger) {
				Log.w("Lotto:",
						"startProgressIndicator(String message) ---> Called");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (Settings.useLogger) {
				Log.w("Lotto:",
						"startProgressIndicator(String message) ---> Exception: "
								+ ex.getMessage());
			}
		}
	}

	public void stopProgressIndicator() {
		try {
			if (mProgressIndicatorFragment != null) {
				mProgressIndicatorFragment.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the outer fragment's vector directly, so each change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private class TransactionsHistoryListAdapter extends BaseAdapter {

		public TransactionsHistoryListAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return mTransactionHistoryListItemsVector == null ? 0
					: mTransactionHistoryListItemsVector.size();
		}

		@Override
		public Object getItem(int position) {
			return mTransactionHistoryListItemsVector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused. Only item type 2
			// is drawn; any other type returns convertView unchanged.
			View rowView = convertView;

			TransactionHistoryListItem tempTransactionHistoryListItem = mTransactionHistoryListItemsVector
					.get(position);

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getLayoutInflater();

			switch (tempTransactionHistoryListItem.mTransactionHistoryItemType) {

			case 2:

				rowView = inflater.inflate(
						R.layout.cash_management_transaction_history_list_item,
						null);

				TextView tempTransactionHistoryUpperTextView = (TextView) rowView
						.findViewById(R.id.cashManagementTransactionItemUpperLineTextView);
				tempTransactionHistoryUpperTextView
				.setText(tempTransactionHistoryListItem.mTransactionHistoryData.TransactionDescription);

				TextView tempTransactionHistoryLowerTextView = (TextView) rowView
						.findViewById(R.id.cashManagementTransactionItemLowerLineTextView);
				tempTransactionHistoryLowerTextView
				.setText(tempTransactionHistoryListItem.mTransactionHistoryData.TransactionDate);

				TextView tempTransactionHistoryPriceTextView = (TextView) rowView
						.findViewById(R.id.cashManagementSumTextView);

				tempTransactionHistoryPriceTextView
				.setText(tempTransactionHistoryListItem.mTransactionHistoryData.TransactionValue);

				RelativeLayout tempMainItemRelativeLayout = (RelativeLayout) rowView
						.findViewById(R.id.cashManagementTransactionItemMainRelativeLayout);

				// Only the first row, the newest entry of the first page, is painted blue, and
				// only while mHighLightTheRow is set.
				if (position == 0 && mHighLightTheRow == true) {
					tempMainItemRelativeLayout
					.setBackgroundResource(R.drawable.blue_background_list_item);
				} else {
					tempMainItemRelativeLayout
					.setBackgroundResource(R.drawable.white_background_list_item);
				}

				break;
			}

			return rowView;
		}
	}
}
