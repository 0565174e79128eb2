/*
 * Shows the final approval screen for paying with a chosen payment method, in one of three modes
 * set by the static flags isWithdrawal and isDepositOnly: pay for the shopping cart, deposit only,
 * or withdraw. The approve button starts a gateway request for a bet, deposit or cashout. Results
 * come back as messages to TheHandler, whose arg2 action code picks the next step, such as betting
 * after a deposit succeeds or moving on to ticket or transaction history. For Sofort, the deposit
 * response supplies a payment URL that is opened in SofortWebViewActivity; after it returns OK,
 * the balance is polled until the money arrives, and then the bet runs or the deposit is
 * finalized. Static fields carry the price, mode and selected method in from other screens, and
 * the mode fields are reset when a deposit or withdrawal finishes.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cynotec.sofortbankingmobile.ui.SofortWebViewActivity;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.BonusEligibilityResponse;
import eu.valvolix.web.dataobjects.CashoutData;
import eu.valvolix.web.dataobjects.DepositData;
import eu.valvolix.web.dataobjects.DepositResponse;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.progress.ProgressIndicatorFragment;

import java.lang.ref.WeakReference;

public class PurchaseApprovalWithPaymentOptionActivity extends BaseActivity {

	private WebView mPurchaseApprovalTextWebView;
	/**
	 * Selected method, read by setPaymentMethodUI on every resume and every Sofort cleanup; while
	 * it is null the payment sections stay hidden and mPayWith is not set.
	 */
	public static PaymentsMethodsOptionsResultsDO mPaymentMethodInUse = null;
	
	private ImageView mPaymentMethodLogoImageView;
	
	private TextView mPriceTextView;
	private TextView mPaymentInfoTextView;
	private TextView mPaymentLabelTextView;
	private TextView mAccountActionTextView;
	
	private Button mApprovePurchaseButton;
	
	private RelativeLayout mPaymentInfoRelativeLayout;
	private RelativeLayout mPaymentMethodTypeRelativeLayout;
	private RelativeLayout mFinalPriceRelativeLayout;
	
	private LinearLayout mPaymentTypeSeparatorLinearLayout;
	private LinearLayout mPaymentInfoSeparatorLinearLayout;
	
	private EditText mCVCEditText;
	private TextView mCVCTitleTextView;
	
	/**
	 * Latest created instance, cleared in onDestroy only if it still points to that instance.
	 */
	private static PurchaseApprovalWithPaymentOptionActivity mPurchaseApprovalWithPaymentOptionActivity;
	
	public static boolean mIsShowingPopup = false;
	
	/**
	 * Amount to deposit or bet. It is sent as a float deposit amount, compared with the player
	 * balance during Sofort polling, and used as the tracked revenue after a bet.
	 */
	public static double mPrice = 0.0;
    /**
     * Balance before a Sofort deposit-only payment; polling finishes once the refreshed balance is
     * strictly greater than this value.
     */
    public static double mOldBalance = 0.0;
	
	/**
	 * Mode flags read while the screen is built (button text, title, web page, price label) and on
	 * each click; both are cleared in finalizePurchaseAndGoToTransactionHistory, so the next
	 * opening falls back to purchase mode.
	 */
	public static boolean isDepositOnly = false;
	public static boolean isWithdrawal = false;
	public static double cashoutSum = 0.0;
	
	/**
	 * Copied from mPaymentMethodInUse in setPaymentMethodUI and sent with deposits and cashouts;
	 * Sofort deposits set it to 0.
	 */
	private int mPlayerPaymentMethodId = 0;
	
	// 1 = PW, 2 = CC, 3 = DD, 4 = EW (id 36, Sofort), 5 = EW (id 37)
	private int mPayWith = 0;
	
	/**
	 * Request code for the Sofort payment screen; onActivityResult treats every result it receives
	 * as the Sofort result.
	 */
	private static final int PAYMENT_ACTIVITY = 1;
	
	/**
	 * When true, startDoBetProcess ignores a bonus with status PASS and debits the full cart
	 * total.
	 */
	public static boolean mIsBonusClearedByUser = false;
	public static String mVoucherCode = null;
	
	/**
	 * Of these status codes, only PASS is checked in this class; it applies the bonus discount in
	 * startDoBetProcess.
	 */
	public static final String BONUS_AVAILABILITY_STATUS_PASS = "PASS";
	public static final String BONUS_AVAILABILITY_STATUS_NOT_AVAILABLE = "NOTA";
	public static final String BONUS_AVAILABILITY_STATUS_AVAILABLE_NO_VOUCHER = "ANVR";
	public static final String BONUS_AVAILABILITY_STATUS_AVAILABLE_VOUCHER_REQUIRED = "AVRQ";
	
	/**
	 * Counts balance refresh requests made during Sofort polling; seven is the limit checked in
	 * attemptToUpdateBalance and onBalanceIsNotUpdated.
	 */
	private int mSofortWaiterCounter = 0;
	
	public static final int GAME_PURCHASED_LOTTO_6_OF_49 = 1;
	public static final int GAME_PURCHASED_EUROJACKPOT = 2;
	public static final int GAME_PURCHASED_SYSTEM = 3;
	public static final int GAME_PURCHASED_GLUCKSSPIRALE = 4;
	
	/**
	 * Schedules both Sofort runnables, so cleanUpSofortProcess and stopUpdateBalanceForSofort can
	 * cancel them through removeCallbacks.
	 */
	private Handler mInternalHandler = new Handler();
	/**
	 * Keeps several balance responses that all show enough money from placing the bet more than
	 * once in one Sofort payment.
	 */
	private boolean mHasCalledDoBet = false;
	
	/**
	 * Polling step: each run makes one balance request and schedules the next run, until the
	 * counter reaches seven.
	 */
	private Runnable mSofortBalanceUpdateTimer = new Runnable() {
		
		@Override
		public void run() {
			attemptToUpdateBalance();
		}
	};
	
	/**
	 * Hard stop 30 seconds after polling starts; it resets the Sofort state even if polling is
	 * still running or the bet was never reached.
	 */
	private Runnable mSofortTimeoutTimer = new Runnable() {
		
		@Override
		public void run() {
			if(Settings.useLogger)
				Log.w("Lotto:", "!!!!!!!!!!!!!!!!!!!mSofortTimeoutTimer!!!!!!!!!!!!!!!!!!!");
			cleanUpSofortProcess();
		}
	};
	
	private ProgressIndicatorFragment mLocalProgressIndicatorFragment;
	
	/**
	 * Set when a Sofort payment starts and cleared in cleanUpSofortProcess; while true, onResume
	 * does not re-enable the approve button when the user comes back from the Sofort screen.
	 */
	public static boolean mPurchaseByProcessorIsUnderway = false;
	
	private ActionBar actionbar;

	/**
	 * Static so gateway result messages can be sent to the current screen; replaced on each
	 * onCreate.
	 */
	public static TheHandler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without the service nothing on this screen can work, so the app restarts from the splash
		// screen and returns before any view is set up.
		if(getService() == null)
		{
			startSplashActivity();
			this.finish();
			return;
		}
		
		setContentView(R.layout.purchase_approval_with_processors_activity_layout);
		
		// Order matters: every view is looked up before setEmptyUI hides them. setUpButtons,
		// setUpWebView and setUpTextViews already read the static mode flags, so callers must set
		// those flags before starting this activity.
		mPurchaseApprovalWithPaymentOptionActivity = this;
		
		mHandler = new TheHandler(mPurchaseApprovalWithPaymentOptionActivity);
		
		setUpButtons();
		setUpLayouts();
		setUpWebView();
		setUpEditText();
		setUpTextViews();
		setUpImageViews();
		setEmptyUI();
		
		actionBarSetup();
	}
	
	private void actionBarSetup()
	{
		actionbar = getActionBar();	
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setIcon(R.drawable.action_bar_main_icon);
		// Deposit and withdrawal share the cash management title; purchase mode uses the payment
		// methods title.
		if(isDepositOnly == true || isWithdrawal == true)
			actionbar.setTitle(R.string.cash_management_activity_title);
		else actionbar.setTitle(R.string.payment_methods_activity_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
		setCurrentSlideMenuItemId(22);
	}
	
	/**
	 * Hides every payment section, the button and the web text; the CVC fields are left as they
	 * are.
	 */
	private void setEmptyUI()
	{
		mPaymentInfoRelativeLayout.setVisibility(View.GONE);
		mPaymentMethodTypeRelativeLayout.setVisibility(View.GONE);
		mFinalPriceRelativeLayout.setVisibility(View.GONE);
		mPaymentTypeSeparatorLinearLayout.setVisibility(View.GONE);
		mPaymentInfoSeparatorLinearLayout.setVisibility(View.GONE);
		mApprovePurchaseButton.setVisibility(View.GONE);
		mPurchaseApprovalTextWebView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the first stored error for a failed request. Error id 4 sends the user to login with
	 * code 11 and closes this screen; any other id opens the local dialog. If no error is stored,
	 * nothing is shown, and a stored error needs at least one entry.
	 */
	public void showErrorDialog()
	{
		ErrorMessage em = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
		if(em != null)
		{
			if(em.Errors.get(0).ErrorId == 4)
			{
				BaseActivity.getBaseActivity().startLoginActivity(11); // START LOGIN ACTIVITY AND FINISH HERE
				finish();
			}
			else {
				if(Settings.useLogger)
					Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity showErrorDialog() ---> showAPIErrorDialog() 2");
				makeLocalErrorDialog(em);
			}
		}
	}
	
	/**
	 * Uses the first error's title and description when present and not empty, otherwise the
	 * generic strings, so a null em gives the generic dialog. The positive action code is 13 in
	 * purchase mode and 2 in deposit or withdrawal mode; StandardDialogFragment acts on it.
	 */
	public void makeLocalErrorDialog(ErrorMessage em)
	{
		StandardDialogParams sdp = new StandardDialogParams();
		if(em != null && em.Errors != null && em.Errors.get(0).ErrorTitle != null && !em.Errors.get(0).ErrorTitle.isEmpty())
			sdp.mTitle = em.Errors.get(0).ErrorTitle;
		else sdp.mTitle = getString(R.string.error_dialog_title);
		
		if(em != null && em.Errors != null && em.Errors.get(0).ErrorDescription != null && !em.Errors.get(0).ErrorDescription.isEmpty())
			sdp.mText = em.Errors.get(0).ErrorDescription;
		else sdp.mText = getString(R.string.api_general_error_text);
		
		sdp.mPositiveButtonText = "OK";
		sdp.mActionOnPositive = 13;
		if(isDepositOnly == true || isWithdrawal == true)
			sdp.mActionOnPositive = 2;
		StandardDialogFragment fragment = new StandardDialogFragment(this, sdp);
		fragment.show(getFragmentManager(), "StandardDialogFragment");
	}
	
	/**
	 * Stores the bank and subscription flags for the next screen, where bank 1 means no bank
	 * account and subscription 2 means a subscription without a bank account. It then clears the
	 * finished game numbers, opens ticket history, and closes both the options screen and this
	 * one.
	 */
	private void finalizePurchaseAndGoToTicketHistory()
	{
		if(checkForBankAccount() == false)
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.bank", new Integer(1));
		else BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.bank", new Integer(0));
		
		if(checkForSubscription() == true && checkForBankAccount() == false)
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.subscription", new Integer(2));
		else BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.subscription", new Integer(0));
		
		BaseActivity.getBaseActivity().deleteCompletedGameNumbers();
		
		BaseActivity.getBaseActivity().startTicketHistoryActivity(true);
		
		if(PurchaseMethodsOptionsActivity.mPurchaseMethodsOptionsActivity != null)
			PurchaseMethodsOptionsActivity.mPurchaseMethodsOptionsActivity.finish();
		finish();
	}
	
	/**
	 * Stores the same bank and subscription flags as the ticket path, resets the static mode and
	 * amount fields, asks transaction history to highlight the new entry, and opens cash
	 * management on tab index 0 before closing the options screen and this one.
	 */
	private void finalizePurchaseAndGoToTransactionHistory()
	{
		if(checkForBankAccount() == false)
		{	
			if(Settings.useLogger)
				Log.w("Lotto:", "POPUP PurchaseApprovalWithPaymentOptionActivity finalizePurchaseAndGoToTransactionHistory() ---> 1");
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.bank", new Integer(1));
		}
		else 
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "POPUP PurchaseApprovalWithPaymentOptionActivity finalizePurchaseAndGoToTransactionHistory() ---> 2");
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.bank", new Integer(0));
		}
		
		if(checkForSubscription() == true && checkForBankAccount() == false)
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.subscription", new Integer(2));
		else BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.message.subscription", new Integer(0));
		
		
		// RESETS
		isDepositOnly = false;
		isWithdrawal = false;
		mOldBalance = 0.0;
		cashoutSum = 0.0;
		getService().putToStorage("action.start.transaction.history.with.highlight", new Boolean(true));
		BaseActivity.getBaseActivity().startCashManagementActivity(0);
		
		if(PurchaseMethodsOptionsActivity.mPurchaseMethodsOptionsActivity != null)
			PurchaseMethodsOptionsActivity.mPurchaseMethodsOptionsActivity.finish();
		finish();
	}
	
	/**
	 * Routes gateway results to the activity; holding it only weakly means a queued message does
	 * not keep a destroyed screen alive.
	 */
	public static class TheHandler extends Handler {
		
	    private final WeakReference<PurchaseApprovalWithPaymentOptionActivity> mTarget; 
	  
	    TheHandler(PurchaseApprovalWithPaymentOptionActivity target) {
	        mTarget= new WeakReference<PurchaseApprovalWithPaymentOptionActivity>(target);
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// HIDE PROGREE INDICATOR
			BaseActivity.getBaseActivity().stopProgressIndicator();
			
	    	// The global progress indicator is hidden before this check, so it is removed even
	    	// when the screen is already gone.
	    	PurchaseApprovalWithPaymentOptionActivity target = mTarget.get();
	    	if (target == null)
	    		return;
	    	
	    	if(msg != null)
	    	{
		    	// arg1: 1 = success, 2 = failure, 3 = returned token; arg2: the requested action
		    	switch (msg.arg1)
		        {
		        	case 1:
		        		if(Settings.useLogger)
		    				Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");	
		    			switch (msg.arg2)
		    	    	{
		    			// Deposit-only deposit succeeded; for Sofort this is the final step,
		    			// otherwise it goes straight to transaction history.
		    			case 12:
		    				if(target.mPayWith == 4)
		    				{
		    					target.startTransactionHistoryAfterPaymentWithSofort();
		    				}
		    				else target.finalizePurchaseAndGoToTransactionHistory();
		    				break;
		    			// Cashout succeeded; it is ignored while mPayWith is 4.
		    			case 13: 
		    				if(target.mPayWith != 4)
		    					target.finalizePurchaseAndGoToTransactionHistory();
		    				break;
		    			// Deposit made before a purchase succeeded (started with action 19), so
		    			// the cart bet is placed next.
		    			case 19:
		    				target.startDoBetProcess();
		    				break;
		    			// Bet succeeded: its revenue is tracked in EUR using mPrice, then the
		    			// Sofort path cleans up its state before both paths go to ticket history.
		    			case 34: 
		    			{
		    				AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
		    				event.setRevenue(mPrice, "EUR");
		    				Adjust.trackEvent(event);
		    				if(target.mPayWith == 4)
		    				{
		    					target.startTicketHistoryAfterPaymentWithSofort();
		    				}
		    				else target.finalizePurchaseAndGoToTicketHistory();
		    				break;
		    			}
		    			// The log names this step the updated balance. Card, wallet and direct
		    			// debit payments only get their button back, Sofort passes the new balance
		    			// to the polling logic, and mPayWith 0 does nothing.
		    			case 39:
		    				if(Settings.useLogger)
		    					Log.w("Lotto:", "GatewayAPI.ACTION_ON_POST_EXECUTE_SET_UPDATED_BALANCE ---> 1 target.mPayWith: " + target.mPayWith);
		    				if(target.mPayWith != 0 && target.mPayWith != 4)
		    				{
		    					if(Settings.useLogger)
		    						Log.w("Lotto:", "GatewayAPI.ACTION_ON_POST_EXECUTE_SET_UPDATED_BALANCE ---> 2");
		    					target.mApprovePurchaseButton.setEnabled(true);
		    				}
		    				else if(target.mPayWith == 4)
		    				{
		    					if(Settings.useLogger)
		    						Log.w("Lotto:", "GatewayAPI.ACTION_ON_POST_EXECUTE_SET_UPDATED_BALANCE ---> 3");
		    					target.onBalanceUpdateForSofort();
		    				}
		    				break;
		    			// Sofort deposit accepted; the response stored by the gateway holds the
		    			// payment URL to open.
		    			case 52:
		    				target.doPayWithSofort();
		    				break;
		    			default:
		    				break;
		    	    	}
		        		break;
		        	// Any failed request shows the stored error and gives the button back, so the
		        	// user can try again.
		        	case 2:
		        		if(Settings.useLogger)
		    				Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
		        		
		        		target.showErrorDialog();
		        		target.mApprovePurchaseButton.setEnabled(true);
		        		break;
		        	case 3:

		    	    	switch (msg.arg2)
		    	    	{
		    	    	// A returned token for action 13 sends the user back to choose a payment
		    	    	// method, and this screen closes.
		    	    	case 13:
		    	    		BaseActivity.getBaseActivity().startPurchaseMethodsOptionsActivity();
		    	    		target.finish();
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
	
	@Override
	public void onDestroy()
	{
		if (mPurchaseApprovalWithPaymentOptionActivity == this)
		{
			mPurchaseApprovalWithPaymentOptionActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clears the card security code so it is not kept in the field once the screen is left.
		mCVCEditText.setText("");
		getBaseActivity().getService().writeLogEvent("Navigate", "", "Purchase Approval Activity is Shown");
		if(Settings.useLogger)
			Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity onPause ---> CALLED");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(Settings.useLogger)
			Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity onResume ---> CALLED");
		
		// The UI is rebuilt on every resume. The button is re-enabled only when no Sofort payment
		// is running, so returning from the Sofort screen cannot start a second payment.
		setPaymentMethodUI();
		
		if(mPurchaseByProcessorIsUnderway == false)
		{
			setPaymentMethodUI();
			mApprovePurchaseButton.setEnabled(true);
			getBaseActivity().getService().writeLogEvent("Navigate", "", "Purchase Approval Activity is Hidden");
		}
	}
	
	/**
	 * Maps the selected method type to mPayWith: CC gives 2 and also shows the CVC field, PW gives
	 * 1, DD gives 3, and EW with method id 36 gives 4 or with 37 gives 5. EW with any other id
	 * leaves mPayWith unchanged. It also stores the method title for the result screen.
	 */
	private void setPaymentMethodUI()
	{
		setEmptyUI();
		if(Settings.useLogger)
			Log.w("Lotto:", "setPaymentMethodUI() ---> Called!");
		if(mPaymentMethodInUse != null)
		{
			mPaymentInfoRelativeLayout.setVisibility(View.VISIBLE);
			mFinalPriceRelativeLayout.setVisibility(View.VISIBLE);
			mPaymentMethodTypeRelativeLayout.setVisibility(View.VISIBLE);
			mPaymentTypeSeparatorLinearLayout.setVisibility(View.VISIBLE);
			mPaymentInfoSeparatorLinearLayout.setVisibility(View.VISIBLE);
			
			if(Settings.useLogger)
				Log.w("Lotto:", "setPaymentMethodUI() ---> item.PlayerPaymentMethodId: " + mPaymentMethodInUse.PlayerPaymentMethodId + " item.PaymentMethodType: " + mPaymentMethodInUse.PaymentMethodType);
				
			mPaymentLabelTextView.setText(paymentMethodTitleText(mPaymentMethodInUse.PaymentMethodId,mPaymentMethodInUse.PaymentMethodType));
			mPaymentInfoTextView.setText(mPaymentMethodInUse.PaymentDetailsSummaryFull);
			mPaymentMethodLogoImageView.setImageDrawable(paymentMethodIdImage(mPaymentMethodInUse.PaymentMethodId,mPaymentMethodInUse.PaymentMethodType));
			
			
			if(mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("CC"))
			{
				mCVCEditText.setVisibility(View.VISIBLE);
				mCVCTitleTextView.setVisibility(View.VISIBLE);
				
				mPayWith = 2;
			}
			else if(mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("PW"))
					mPayWith = 1;
				else if(mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("DD"))
						mPayWith = 3;
					else if(mPaymentMethodInUse.PaymentMethodType.equalsIgnoreCase("EW"))
					{
						if(mPaymentMethodInUse.PaymentMethodId == 36)
							mPayWith = 4;
						else if(mPaymentMethodInUse.PaymentMethodId == 37)
							mPayWith = 5;
					}
			
			BaseActivity.getBaseActivity().getService().putToStorage("key.result.payment.processor.payed.with", BaseActivity.getBaseActivity().paymentMethodTitleText(mPaymentMethodInUse.PaymentMethodId, mPaymentMethodInUse.PaymentMethodType));
			
			mPlayerPaymentMethodId = mPaymentMethodInUse.PlayerPaymentMethodId;
			
			mPurchaseApprovalTextWebView.setVisibility(View.VISIBLE);
			mApprovePurchaseButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The page runs JavaScript and can reach openWebFragment through the "Android" object.
	 * Withdrawal and purchase modes load their own local text page, and deposit-only mode loads
	 * none and hides the view.
	 */
	private void setUpWebView()
	{
		mPurchaseApprovalTextWebView = (WebView)findViewById(R.id.purchaseApprovalTextWebView);
		mPurchaseApprovalTextWebView.getSettings().setJavaScriptEnabled(true);
		mPurchaseApprovalTextWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mPurchaseApprovalTextWebView.getSettings().setAllowFileAccess(true);
		mPurchaseApprovalTextWebView.setEnabled(true);
		mPurchaseApprovalTextWebView.setWebChromeClient(new MyChromeClient());
		mPurchaseApprovalTextWebView.setWebViewClient(new MyWebViewClient());
		
		mPurchaseApprovalTextWebView.addJavascriptInterface(new CheckoutPaymentApprovalWebInterface(BaseActivity.getBaseActivity().getApplicationContext()), "Android");
		if(isWithdrawal == true)
			mPurchaseApprovalTextWebView.loadUrl("file:///android_asset/payment_approval_withdrawal_page_text.html");
		else if(isDepositOnly == true)
			mPurchaseApprovalTextWebView.setVisibility(View.GONE);
		else mPurchaseApprovalTextWebView.loadUrl("file:///android_asset/payment_approval_page_text.html");
	}
	
	private void setUpLayouts()
	{
		mPaymentInfoRelativeLayout = (RelativeLayout)findViewById(R.id.paymentInfoRelativeLayout);
		mPaymentMethodTypeRelativeLayout = (RelativeLayout)findViewById(R.id.paymentMethodTypeRelativeLayout);
		mFinalPriceRelativeLayout = (RelativeLayout)findViewById(R.id.finalPriceRelativeLayout);
		
		mPaymentTypeSeparatorLinearLayout = (LinearLayout)findViewById(R.id.paymentTypeSeparatorLinearLayout);
		mPaymentInfoSeparatorLinearLayout = (LinearLayout)findViewById(R.id.paymentInfoSeparatorLinearLayout);
	}
	
	private void setUpButtons()
	{
		mApprovePurchaseButton = (Button)findViewById(R.id.finalApprovePaymentButton);
		if(isWithdrawal == true)
			mApprovePurchaseButton.setText(getString(R.string.approve_withdrawal));
		else if(isDepositOnly == true)
			mApprovePurchaseButton.setText(getString(R.string.approve_deposit));
		else mApprovePurchaseButton.setText(getString(R.string.approve_payment));
		// Purchase mode: PW bets from the balance, Sofort starts the processor flow, and any other
		// method, including an unset mPayWith of 0, deposits with action 19 so the bet follows on
		// success. A CVC is checked only for cards. Deposit-only mode deposits with action 12 or
		// uses Sofort, and withdrawal mode cashes out.
		mApprovePurchaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isWithdrawal == false)
				{
					if(isDepositOnly == false)
					{
						// The && binds tighter than ||, so doValidation runs only when paying by
						// card; for example, a card with the CVC "12" stops here with an error
						// toast.
						if(mPayWith != 2 || mPayWith == 2 && doValidation() == true)
						{
							if(mPayWith == 1)
							{
								mApprovePurchaseButton.setEnabled(false);
								startDoBetProcess();
							}
							else if(mPayWith == 4)
							{
								startPayWithSofortProcess();
							}
							else 
							{	
								LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
								if(loginInfoDO != null && loginInfoDO.Player != null)
								{
									
									if(Settings.useLogger)
										Log.w("Lotto:", "mApprovePurchaseButton.setOnClickListener ---> 12");
									// The button stays disabled until a gateway message re-enables
									// it or the screen is left; the deposit-only branch below does
									// not disable it.
									mApprovePurchaseButton.setEnabled(false);
									startDoDepositProcess(mPrice, 19);
								}
							}
						}
					}
					else
					{
						// SOFORT SOLUTION (SOFORT WEBVIEW)
						if(mPayWith == 4)
						{
							startPayWithSofortProcess();
						}
						else
						{	
							// NORMAL DEPOSIT
							startDoDepositProcess(mPrice, 12);
						}
					}
				}
				else startDoCashout();
				
				if(Settings.useLogger)
					Log.w("Lotto:", "mApprovePurchaseButton.setOnClickListener ---> END");
			}

		});
	}
	
	private void setUpImageViews()
	{
		mPaymentMethodLogoImageView = (ImageView)findViewById(R.id.paymentMethodLogoImageView);
	}
	
	/**
	 * The withdrawal label shows cashoutSum and the other modes show mPrice, each formatted with
	 * the player's currency format.
	 */
	private void setUpTextViews()
	{
		mCVCTitleTextView = (TextView)findViewById(R.id.cvcNumberTextView);
		mPriceTextView = (TextView)findViewById(R.id.priceTextView);
		mPaymentInfoTextView = (TextView)findViewById(R.id.paymentInfoTextView);
		mPaymentLabelTextView = (TextView)findViewById(R.id.paymentMethodLabelTextView);
		mAccountActionTextView = (TextView)findViewById(R.id.accountActionTextView);
		
		if(isWithdrawal == true)
		{
			mPriceTextView.setText(formatCurrency(cashoutSum,getBaseActivity().getCurrencyFormatId()));
			mAccountActionTextView.setText(getString(R.string.shopping_cart_withdrawal_with));
		}
		else if(isDepositOnly == true)
		{	
			mPriceTextView.setText(formatCurrency(mPrice,getBaseActivity().getCurrencyFormatId()));
			mAccountActionTextView.setText(getString(R.string.shopping_cart_deposit_with));
		}
		else 
		{	
			mPriceTextView.setText(formatCurrency(mPrice,getBaseActivity().getCurrencyFormatId()));
			mAccountActionTextView.setText(getString(R.string.shopping_cart_pay_with));
		}
	}
	
	private boolean hasEnoughMoneyForBet()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "hasEnoughMoneyForBet() ---> Called");
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		if(Settings.useLogger)
			Log.w("Lotto:", "hasEnoughMoneyForBet() ---> mPrice: " + mPrice);
		if(loginInfoDO != null && loginInfoDO.Player != null)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "hasEnoughMoneyForBet() ---> infoDO.Player.Balance: " + loginInfoDO.Player.Balance);
			// LEGIT AMOUNT
			if(mPrice <= loginInfoDO.Player.Balance)
				return true;
			else return false; // NOT ENOUGH
		}
		else return false;
	}
	
	private void setUpEditText()
	{
		mCVCEditText = (EditText)findViewById(R.id.cvcNumberEditText);
		BaseActivity.getBaseActivity().setEditTextNormalForGreyBg(mCVCEditText);
		
		// After any edit the field goes back to its normal style, which removes the error look set
		// by doValidation.
		mCVCEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				BaseActivity.getBaseActivity().setEditTextNormalForGreyBg(mCVCEditText);
			}
		});
	}
	
	/**
	 * Forces the Sofort code and clears the bet guard before the deposit; action 52 makes a
	 * successful deposit open the Sofort payment page.
	 */
	private void startPayWithSofortProcess()
	{
		mApprovePurchaseButton.setEnabled(false);
		mPurchaseByProcessorIsUnderway = true;
		mPayWith = 4;
		mHasCalledDoBet = false;
		startDoDepositProcess(mPrice, 52);
	}
	
	private void doPayWithSofort()
	{
		// Without a non-empty processor URL nothing opens and the button stays disabled until
		// another message or a resume.
		DepositResponse depositResponse = (DepositResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.deposit.response");
		if(depositResponse != null && depositResponse.PaymentProcessorUrl != null && !depositResponse.PaymentProcessorUrl.isEmpty())
			startSofortPaymentActivity(depositResponse.PaymentProcessorUrl);
	}
	
	/**
	 * Timeline: the first run is at 0 seconds and later runs are 3 seconds apart, so requests go
	 * out at 0, 3, 6, 9, 12, 15 and 18 seconds. At 21 seconds the counter is 7, and polling stops
	 * without an error.
	 */
	private void attemptToUpdateBalance()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "attemptToUpdateBalance() ---> 1");
		if(mSofortWaiterCounter < 7)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "attemptToUpdateBalance() ---> 2");
			BaseActivity.getBaseActivity().startDoUpdateBalance(29);
			mInternalHandler.postDelayed(mSofortBalanceUpdateTimer, 3 * 1000);
			++ mSofortWaiterCounter;
		}
		else
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "attemptToUpdateBalance() ---> 3");
			stopUpdateBalanceForSofort();
		}
	}
	
	// START
	private void startUpdateBalanceForSofort()
	{
		mSofortWaiterCounter = 0;
		startLocalProgressIndicator(getString(R.string.sofort_default_payment_progress_message));
		mInternalHandler.postDelayed(mSofortBalanceUpdateTimer, 0 * 1000);
		mInternalHandler.postDelayed(mSofortTimeoutTimer, 30 * 1000);
	}
	
	// DECIDE WHAT TO DO ON CALLBACK
	private void onBalanceUpdateForSofort()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 1 (Started)");
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		if(loginInfoDO != null)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 2");
			if(Settings.useLogger)
				Log.w("Lotto:", "onBalanceUpdateForSofort() ---> mOldBalance: " + mOldBalance);
			if(Settings.useLogger)
				Log.w("Lotto:", "onBalanceUpdateForSofort() ---> mPrice: " + mPrice);
			if(Settings.useLogger)
				Log.w("Lotto:", "onBalanceUpdateForSofort() ---> loginInfoDO.Player.Balance: " + loginInfoDO.Player.Balance);
			if(isDepositOnly == false) // SO IS PURCHASE
			{
				// mPrice came from a float (1.70 is 1.7000000477), so the balance is compared as a float too.
				if((float)loginInfoDO.Player.Balance >= mPrice) // TRY DO BET NOW
				{
					if(Settings.useLogger)
						Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 3");
					stopUpdateBalanceForSofort();
					if(mHasCalledDoBet == false)
					{
						if(Settings.useLogger)
							Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 4");
						mHasCalledDoBet = true;
						startDoBetProcess();
					}
				}
				else onBalanceIsNotUpdated(); // TRY ONE MORE TIME LATER
			}
			else // SO IS DEPOSIT
			{
				if(loginInfoDO.Player.Balance > mOldBalance) // FINALIZE
				{
					if(Settings.useLogger)
						Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 5");
					stopUpdateBalanceForSofort();
					startTransactionHistoryAfterPaymentWithSofort();
				}
				else onBalanceIsNotUpdated(); // TRY ONE MORE TIME LATER 
			}
		}
		if(Settings.useLogger)
			Log.w("Lotto:", "onBalanceUpdateForSofort() ---> 6 (Finished)");
	}
	
	/**
	 * The counter goes up as soon as each request is sent, so once the seventh request is out, any
	 * balance response that is still short ends the Sofort flow with the generic error dialog.
	 */
	private void onBalanceIsNotUpdated()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "onBalanceIsNotUpdated()---> 1");
		if(mSofortWaiterCounter >= 7)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "onBalanceIsNotUpdated() ---> 2");
			cleanUpSofortProcess();
			stopLocalProgressIndicator();
			makeLocalErrorDialog(null);
		}
	}
	
	private void startTicketHistoryAfterPaymentWithSofort()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "startTicketHistoryAfterPaymentWithSofort() ---> 1");
		// Cleanup comes first so the Sofort flags and timers are cleared before the screens
		// change.
		cleanUpSofortProcess();
		finalizePurchaseAndGoToTicketHistory();
		if(Settings.useLogger)
			Log.w("Lotto:", "startTicketHistoryAfterPaymentWithSofort() ---> 2");
	}
	
	private void startTransactionHistoryAfterPaymentWithSofort()
	{
		cleanUpSofortProcess();
		finalizePurchaseAndGoToTransactionHistory();
		if(Settings.useLogger)
			Log.w("Lotto:", "startTransactionHistoryAfterPaymentWithSofort() ---> 1");
	}
	
	// STOP 
	public void stopUpdateBalanceForSofort()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "stopUpdateBalanceForSofort() ---> 1");
		stopLocalProgressIndicator();
		mInternalHandler.removeCallbacks(mSofortBalanceUpdateTimer);
	}
	
	private class MyChromeClient extends WebChromeClient 
	{
		
	}
	
	/**
	 * Returning true means the WebView never leaves its local page itself; links are only logged,
	 * and pages open URLs through the JavaScript interface instead.
	 */
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if(Settings.useLogger)
				Log.w("Lotto:"," MyWebViewClient ---> URL: " + url);
			
	        return true;
	    }
	}
	
	private void startSofortPaymentActivity(String url)
	{
		Intent i = new Intent(BaseActivity.getBaseActivity().getApplicationContext(), SofortWebViewActivity.class);
        i.putExtra(SofortWebViewActivity.PAYMENT_URL, url);
        startActivityForResult(i, PAYMENT_ACTIVITY);
	}
	
	/**
	 * Clears the Sofort flag, sets mPayWith back to 0 and then rebuilds it from the selected
	 * method, gives the button back, cancels both timers and hides the global indicator.
	 */
	private void cleanUpSofortProcess()
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "PurchaseApprovalWithPaymentOptionActivity cleanUpSofortProcess() ---> Called");
		mPurchaseByProcessorIsUnderway = false;
		mPayWith = 0;
		setPaymentMethodUI();
		mApprovePurchaseButton.setEnabled(true);
		try
		{
			mInternalHandler.removeCallbacks(mSofortBalanceUpdateTimer);
			mInternalHandler.removeCallbacks(mSofortTimeoutTimer);
		}
		catch(Exception ex)
		{
			
		}
		BaseActivity.getBaseActivity().stopProgressIndicator();
	}
	
	/**
	 * Only type -1 fills in the dialog parameters; any other value shows the dialog with the
	 * default parameters.
	 */
	private void openSofortErrorFragment(int messageType)
	{	
		// CREATE DIALOG PARAMETERS
		StandardDialogParams params = new StandardDialogParams();
		switch(messageType)
		{
		case -1:
			params.mTitle = getString(R.string.sofort_error_or_cancel_title);
			params.mText = getString(R.string.sofort_error_or_cancel_title);
			params.isCancellable = true;
			params.mPositiveButtonText = getString(R.string.sofort_error_or_cancel_button);
			params.mActionOnPositive = 0;
			break;
		default:
			break;
		}
		// CREATE DIALOG
		StandardDialogFragment fragment = new StandardDialogFragment(this, params);
		fragment.show(getFragmentManager(), "StandardDialogFragment");
	}
	
    /**
     * Builds the deposit from the logged-in session and sends it with activityAction, which
     * TheHandler later receives as arg2. The amount is narrowed to float, so 1.70 is sent as
     * 1.7000000477. Nothing happens when no player is logged in or the card CVC fails validation.
     */
    private void startDoDepositProcess(double price, int activityAction)
    {
    	LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
    	if(loginInfoDO != null)
    	{
    		DepositData depositData = new DepositData();
    		depositData.sessionData = new SessionData();
    		depositData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
    		depositData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
    		depositData.depositAmount = (float)price;
    		depositData.playerPaymentMethodId = mPlayerPaymentMethodId;
    		
    		boolean isGood = true;
			
    		// FOR CREDIT CARDS ONLY -- VALIDATION
    		if(mPayWith == 2)
    		{
    			if(doValidation() == true) // ONLY NEEDED VALIDATION 
    				depositData.cvv = mCVCEditText.getText().toString();
    			else isGood = false;
    		}
    		
    		// FOR SOFORT ONLY
    		if(mPayWith == 4)
    		{
    			// Sofort deposits go by method id 36 with no saved player method and a return page
    			// on the web server; other methods send no return URL.
    			depositData.returnUrl = Settings.getServerWebUrl() + "blank.html";
    			depositData.paymentMethodId = 36; // THIS IS SOFORT ID
    			depositData.playerPaymentMethodId = 0;
    			mPlayerPaymentMethodId = 0;
    		}
    		else depositData.returnUrl = null;
    		
    		if(isGood == true)
    		{
	    		if(mPayWith == 4)
	    			BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.sofort_default_payment_progress_message));
	    		else BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
	    		BaseActivity.getBaseActivity().getService().getGatewayAPI().startDoDeposit(depositData, activityAction , 29);
    		}
    	}
    }
	
	private void startDoBetProcess()
	{
		try
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "startDoBetProcess() ---> Called");
			// Removes errors left from earlier requests, so a later failure dialog shows only
			// current ones.
			BaseActivity.getBaseActivity().getService().deleteFromStorage("key.lotto.add.payment.method.errors");
			BaseActivity.getBaseActivity().getService().deleteFromStorage("key.lotto.bet.response.errors");
			ShoppingCartBetData shoppingCartBetData = 	BaseActivity.getBaseActivity().getService().getPermanentStorage().getShoppingCart();
			
			BonusEligibilityResponse bonusEligibilityResponse = (BonusEligibilityResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.bonus.eligibility");
			
			
			// FORMAT THE TOTALS
			shoppingCartBetData.shoppingCart.shoppingCartTotal = BaseActivity.formatPrice(shoppingCartBetData.shoppingCart.shoppingCartTotal);
			
			if(Settings.useLogger)
				Log.w("Lotto:", "startDoBetProcess() shoppingCartBetData.shoppingCart.shoppingCartTotal ---> " + shoppingCartBetData.shoppingCart.shoppingCartTotal);
			
			// Example: a cart total of 10.00 with a PASS bonus discount of 2.50 gives a debit of
			// 7.50, formatted again; without PASS, or when the user cleared the bonus, the full
			// 10.00 is debited.
			shoppingCartBetData.shoppingCartDebitAmount = shoppingCartBetData.shoppingCart.shoppingCartTotal;
			if(bonusEligibilityResponse != null && bonusEligibilityResponse.BonusAvailabilityStatus != null && 
					 mIsBonusClearedByUser == false && bonusEligibilityResponse.BonusAvailabilityStatus.equalsIgnoreCase(BONUS_AVAILABILITY_STATUS_PASS))
			{
				shoppingCartBetData.bonusDiscountAmount = bonusEligibilityResponse.BonusDiscountAmount;
				shoppingCartBetData.shoppingCartDebitAmount = shoppingCartBetData.shoppingCartDebitAmount - bonusEligibilityResponse.BonusDiscountAmount;
				
				shoppingCartBetData.shoppingCartDebitAmount = BaseActivity.formatPrice(shoppingCartBetData.shoppingCartDebitAmount);
				
				shoppingCartBetData.bonusId = bonusEligibilityResponse.BonusId;
				
				// A voucher code is attached only when a bonus with a positive id applies.
				if(mVoucherCode != null && shoppingCartBetData.bonusId > 0 )
					shoppingCartBetData.voucherCode = mVoucherCode;
			}
			
			LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
			if(loginInfoDO != null && shoppingCartBetData != null)
			{
				shoppingCartBetData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
				shoppingCartBetData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
				// Sofort bets show no global indicator here; other bets show the server
				// communication indicator.
				if(mPayWith != 4)
					BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
				BaseActivity.getBaseActivity().getService().getGatewayAPI().startBet(shoppingCartBetData, 34, 29);
			}
			
		}
		catch(Exception ex)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "startDoBetProcess() DA startDoBetProcess() Exception ---> " + ex.getMessage());
		}
	}
	
	/**
	 * Only the length is checked: three or more characters pass, and shorter input gets the error
	 * style and a toast.
	 */
	private boolean doValidation()
	{
		boolean isGood = false;
		
			if(mCVCEditText.getText().length() <= 2 || mCVCEditText.getText().toString().equalsIgnoreCase(""))
			{
				BaseActivity.getBaseActivity().setEditTextErrorForGreyBg(mCVCEditText);
				BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_credit_card_card_cvv_toast));
			}
			else
			{
				isGood = true;
			}
			
		return isGood;
	}
    
    /**
     * Sends cashoutSum to the selected player payment method with action 13, so success goes to
     * transaction history; exceptions are only logged.
     */
    private void startDoCashout()
    {
    	try
    	{
    		if(Settings.useLogger)
        		Log.w("Lotto:", "startDoCashout() ---> cashoutSum: " + cashoutSum);
    		LoginInfoDO infoDO = BaseActivity.getBaseActivity().checkForLoginState();
    		if(infoDO != null && infoDO.Player != null)
    		{
    			CashoutData cashoutData = new CashoutData();
    			cashoutData.sessionData = new SessionData();
        		cashoutData.sessionData.internalSessionId = infoDO.Player.InternalSessionID;
        		cashoutData.sessionData.playerExternalId = infoDO.Player.PlayerExternalID;
        		cashoutData.cashoutAmount = cashoutSum;
        		cashoutData.playerPaymentMethodId = mPlayerPaymentMethodId;
        		startProgressIndicator(getString(R.string.cash_management_withdrawal_progress_indicator));
        		BaseActivity.getBaseActivity().getService().getGatewayAPI().startCashout(cashoutData, 13, 29);
    		}
    	}
    	catch(Exception ex)
    	{
    		if(Settings.useLogger)
        		Log.w("Lotto:", "startDoCashout() EXCEPTION: " + ex.getMessage());
    	}
    }
   	
   	private class CheckoutPaymentApprovalWebInterface 
    {
        Context mContext;
        
        CheckoutPaymentApprovalWebInterface(Context c) 
        {
        	mContext = c;
        }
        
        /**
         * Called from the page's JavaScript; it opens the given URL in a dialog fragment with a
         * close button on top of the current base activity.
         */
        @JavascriptInterface
        public void openWebFragment(String url)
        {
        	FragmentManager fragmentManager = BaseActivity.getBaseActivity().getSupportFragmentManager();
    		WebViewWithCloseButtonFragment fragment = new WebViewWithCloseButtonFragment(url);
    		fragment.show(fragmentManager, "WebViewWithCloseButtonFragment");
    		fragment.loadURL(url);
        }
    }
   	
   	/**
   	 * The fragment is kept in a field so stopLocalProgressIndicator can dismiss it. It is separate
   	 * from the global indicator that TheHandler hides on every message.
   	 */
   	private void startLocalProgressIndicator(String message)
	{
		try
		{	
			FragmentManager fragmentManager = getSupportFragmentManager();
			mLocalProgressIndicatorFragment = new ProgressIndicatorFragment(this, message);
			mLocalProgressIndicatorFragment.show(fragmentManager, "progressIndicatorFragment");
			if(Settings.useLogger)
				Log.w("Lotto:", "startProgressIndicator(String message) ---> Called");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if(Settings.useLogger)
				Log.w("Lotto:", "startProgressIndicator(String message) ---> Exception: " + ex.getMessage());
		}
	}
	
	/**
	 * Dismissal errors, for example when the fragment was never shown, are only printed.
	 */
	private void stopLocalProgressIndicator()
	{
		try
		{
			if(mLocalProgressIndicatorFragment != null)
			{
				mLocalProgressIndicatorFragment.dismiss();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
   	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(Settings.useLogger)
			Log.w("Lotto:", "onActivityResult() ---> Called 1");
		// RESULT_OK starts balance polling to confirm the money arrived; any other result,
		// including cancel, resets the Sofort state and shows the cancel dialog.
		if(resultCode == RESULT_OK)
		{
			startUpdateBalanceForSofort();
			if(Settings.useLogger)
				Log.w("Lotto:", "onActivityResult() ---> Called 3");
		}
		else
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "onActivityResult() ---> Called 2");
			cleanUpSofortProcess();
			openSofortErrorFragment(-1);
		}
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
}
