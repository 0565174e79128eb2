/*
 * Drives the checkout payment choice screen: it shows the cart price, checks bonus eligibility
 * with or without a voucher code, and lists the payment methods the player can pay with. On each
 * resume it prices the cart, drops any stored eligibility result and, if the cart has tickets,
 * requests eligibility (request code 49). Gateway results arrive in TheHandler as message codes,
 * and the response data itself is read back from the service's storage keys. A successful
 * eligibility answer updates the bonus rows and price, then requests the payment options (code
 * 52), whose answer fills the list. State is handed to the approval screen through static fields
 * on PurchaseApprovalWithPaymentOptionActivity, and mPrice must be computed before the options
 * request reads it.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.APIErrorDialogFragment;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.BonusEligibilityRequestData;
import eu.valvolix.web.dataobjects.BonusEligibilityResponse;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsRequestData;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Requests go out with codes 49, 50 or 52 and come back as msg.arg2 in TheHandler; msg.arg1 is 1
 * on success and 2 on failure.
 */
public class PurchaseMethodsOptionsActivity extends BaseActivity {

	/**
	 * Context codes for the payment options request; this class sends only the two checkout
	 * values, choosing between them with checkForSubscription().
	 */
	public static final String CONTEXT_DEPOSIT =  "DEPT";
	public static final String CONTEXT_PAYMENT_METHOD_UPDATE =  "PUPD";
	public static final String CONTEXT_CASHOUT = "CASO";
	public static final String CONTEXT_CHECKOUT = "CHKO";
	public static final String CONTEXT_CHECKOUT_WITH_SUBSCRIPTION = "CHKS";
	
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_ACTIVE = "ACT";
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_DISABLED = "DIS";
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_ERROR = "NAE";
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_INFO = "NAI";
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_DISABLED_ERROR = "DIE";
	public static final String PAYMENT_METHODS_OPTIONS_STATUS_DISABLED_INFO = "DII";
	
	/**
	 * Only PASS is tested in this class; any other non-null status is treated the same and shows
	 * the voucher entry row.
	 */
	public static final String BONUS_AVAILABILITY_STATUS_AVAILABLE_VOUCHER_REQUIRED = "AVRQ";
	public static final String BONUS_AVAILABILITY_STATUS_NOT_AVAILABLE = "NOTA";
	public static final String BONUS_AVAILABILITY_STATUS_AVAILABLE_NO_VOUCHER = "ANVR";
	public static final String BONUS_AVAILABILITY_STATUS_PASS = "PASS";
	
	public static final int GAME_PURCHASED_LOTTO_6_OF_49 = 1;
	public static final int GAME_PURCHASED_EUROJACKPOT = 2;
	public static final int GAME_PURCHASED_SYSTEM = 3;
	public static final int GAME_PURCHASED_GLUCKSSPIRALE = 4;
	
	private static final int PAYMENT_ACTIVITY = 1;
	
	private ProgressBar mProgressIndicatorFragment;
	/**
	 * The adapter reads this vector directly, so every clear or rebuild must be followed by
	 * notifyDataSetChanged() on the adapter.
	 */
	public Vector<PurchaseMethodOptionListItem> mPurchaseMethodsOptionsListItemsVector = new Vector<PurchaseMethodOptionListItem>();
	private PurchaseMethodsOptionsListAdapter mPurchaseMethodsOptionsListAdapter;
	private ListView mPurchaseMethodsOptionsListView;
	
	private RelativeLayout mPayWithRelativeLayout;
	private RelativeLayout mClearVoucherCodeRelativeLayout;
	private RelativeLayout mEnterVoucherCodeRelativeLayout;
	private RelativeLayout mVoucherDescriptionRelativeLayout;
	private RelativeLayout mFinalPriceRelativeLayout;
	private RelativeLayout mPriceAfterBonusRelativeLayout;
	private RelativeLayout mPlayerMessageRelativeLayout;
	
	private TextView mPlayerMessageTextView;
	private TextView mPriceTextView;
	private TextView mVoucherTitleTextView;
	private TextView mVoucherDescriptionTextView;
	private TextView mVoucherValueTextView;
	private TextView mPriceAfterBonusTextView;
	
	private ProgressBar mSubmitBonusEligibilityCodeProgressBar;
	
	private EditText mEnterVoucherCodeEditText;
	
	private Button mVoucherCodeSubmitButton;
	private Button mClearBonusButton;
	
	/**
	 * Non-null only while a data entry dialog opened from this screen is live; the handler and
	 * showErrorDialog use these two fields to decide which dialog a result belongs to, and set
	 * them back to null after dismissing.
	 */
	private EnterCreditCardDataFragment mEnterCreditCardDataFragment = null;
   	private EnterBankAccountIBANDataFragment mEnterBankAccountDataLocalFragment = null;
	
	/**
	 * Guard against overlapping eligibility requests: set when a request is sent and cleared on a
	 * 49 or 50 success, on any failure and in onResume.
	 */
	private boolean mBonusEligibilityProcessUnderWay = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance being destroyed cannot wipe a newer one.
	 */
	public static PurchaseMethodsOptionsActivity mPurchaseMethodsOptionsActivity;
	
	public static Context appContext;
	/**
	 * Replaced on every onCreate; it holds the activity only weakly, so messages that arrive after
	 * the activity is gone are dropped.
	 */
	public static TheHandler mHandler;
	private ActionBar actionbar;
	
	public static boolean mIsShowingPopup = false;
	
	/**
	 * Receives gateway results on the main thread and moves the screen to its next step; all work
	 * is done on the target activity's fields.
	 */
	public static class TheHandler extends Handler {
        private final WeakReference<PurchaseMethodsOptionsActivity> mTarget;

        TheHandler(PurchaseMethodsOptionsActivity target) {
            mTarget = new WeakReference<PurchaseMethodsOptionsActivity>(target);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	PurchaseMethodsOptionsActivity target = mTarget.get();
        	if(target == null) {
        		return;
        	}
        	
        	// Spinners are hidden and submit buttons re-enabled for any open entry dialog before
        	// the result is examined, for success and failure alike, so the player is never left
        	// with a locked form.
        	if(target.mEnterCreditCardDataFragment != null) {
           		target.mEnterCreditCardDataFragment.setProgressBarVisible(false);
           		target.mEnterCreditCardDataFragment.mSubmitCreditCardDataButton.setEnabled(true);
           	}
           	
           	if(target.mEnterBankAccountDataLocalFragment != null) {
           		target.mEnterBankAccountDataLocalFragment.setProgressBarVisible(false);
           		target.mEnterBankAccountDataLocalFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
           	}
        	
        	if(msg != null) {
        		switch(msg.arg1) {
        		case 1: // API success
        			// A success while the card dialog is open closes it and reloads the list; the
        			// Adjust event is sent only if the dialog is currently shown.
        			if(target.mEnterCreditCardDataFragment != null) {
        				if(EnterCreditCardDataFragment.isShown) {
        					Adjust.trackEvent(new AdjustEvent("vcsjoz"));
        				}
        				target.mEnterCreditCardDataFragment.dismiss();
        				target.mEnterCreditCardDataFragment = null;
               			target.clearPaymentMethodsOptions();
               			target.startGetPurchaseMethodsOptionsProcess();
                    }
        			
                    // Same handling as for the card dialog above, for the bank account dialog.
                    if(target.mEnterBankAccountDataLocalFragment != null) {
                    	if(EnterBankAccountIBANDataFragment.isShown) {
        					Adjust.trackEvent(new AdjustEvent("i9x3mf"));
        				}
               			target.mEnterBankAccountDataLocalFragment.dismiss();
               			target.mEnterBankAccountDataLocalFragment = null;
               			if(Settings.useLogger) Log.w("Lotto:", "mEnterBankAccountDataLocalFragment = null ---> 1");
               			target.clearPaymentMethodsOptions();
               			target.startGetPurchaseMethodsOptionsProcess();
               		}
        			
        			if(Settings.useLogger) Log.w("Lotto:", "PurchaseApprovalTabFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
        			
        			// arg2 carries the request code given to the gateway call, which tells which
        			// request just finished.
        			switch(msg.arg2) {
        			// setBonusAvailability() runs calculatePrice(), so mPrice is current before
        			// startGetPurchaseMethodsOptionsProcess() sends it as the transaction total;
        			// no voucher was used, so the remembered code is cleared.
        			case 49: // bonus eligibility without voucher code
        				target.setBonusAvailability();
        				PurchaseApprovalWithPaymentOptionActivity.mVoucherCode = null;
        				target.mBonusEligibilityProcessUnderWay = false;
        				target.startGetPurchaseMethodsOptionsProcess();
        				break;
        			case 50: // bonus eligibility with voucher code
        				// The cleared flag is reset before setBonusAvailability() so that
        				// calculatePrice() subtracts the newly granted discount.
        				PurchaseApprovalWithPaymentOptionActivity.mIsBonusClearedByUser = false;
        				target.setBonusAvailability();
        				// The code kept for the approval screen is the text still in the field
        				// when the answer arrives.
        				PurchaseApprovalWithPaymentOptionActivity.mVoucherCode = target.mEnterVoucherCodeEditText.getText().toString();
        				target.mBonusEligibilityProcessUnderWay = false;
        				target.mSubmitBonusEligibilityCodeProgressBar.setVisibility(View.GONE);
        				// A dialog appears only when status, title and description in the stored
        				// response are all non-empty; the options list is requested in every case.
        				BonusEligibilityResponse bonusEligibilityResponse = (BonusEligibilityResponse)getBaseActivity().getService().fetchFromStorage("key.bonus.eligibility");
        				if(bonusEligibilityResponse != null) {
        					if(bonusEligibilityResponse.BonusAvailabilityStatus != null && !bonusEligibilityResponse.BonusAvailabilityStatus.isEmpty()) {
	        					if(bonusEligibilityResponse.BonusAvailabilityStatusTitle != null && !bonusEligibilityResponse.BonusAvailabilityStatusTitle.isEmpty()) {
	        						if(bonusEligibilityResponse.BonusAvailabilityStatusDescription != null && !bonusEligibilityResponse.BonusAvailabilityStatusDescription.isEmpty()) {
	        							target.showBonusEligibilityDialog(bonusEligibilityResponse.BonusAvailabilityStatusTitle, bonusEligibilityResponse.BonusAvailabilityStatusDescription);
	        						}
	        					}
	        				}
        				}
        				target.startGetPurchaseMethodsOptionsProcess();
        				break;
        			case 52: // payment methods options
    					// The payment options answer ends this chain: the list is rebuilt from
    					// storage and no further request is made.
    					target.stopProgressIndicator();
    					target.setPaymentMethodsOptions();
    					break;
        			}
        			break;
        			
        		case 2: // API failure
        			// All progress state is released so the player can retry, then
        			// showErrorDialog() picks what to show from the stored errors.
        			target.stopProgressIndicatorForPaymentMethodsOptions();
        			target.mBonusEligibilityProcessUnderWay = false;
        			target.mSubmitBonusEligibilityCodeProgressBar.setVisibility(View.GONE);
        			
        			if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
        			
        			target.showErrorDialog();
        			break;
        		}
        	}
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Without the service no request or storage read can work, so the splash screen is started
        // and this activity ends with none of its views set up.
        if(getService()==null) {
    		startSplashActivity();
        	finish();
        }
        else {
			setContentView(R.layout.purchase_methods_options_activity_layout);

	        // The static reference is set before the handler is built, and each setUp step must
	        // finish before onResume, which reads the text views and progress bars.
	        mPurchaseMethodsOptionsActivity = this;
	        mHandler = new TheHandler(mPurchaseMethodsOptionsActivity);
	        
	        setUpButtons();
	        setUpLayouts();
	        setUpEditText();
	        setUpTextView();
	        setUpProgressBar();
	        actionBarSetup();
	        setUpListView();
        }
    }
	
	private void actionBarSetup() {
		actionbar = getActionBar();
		// Shows the home icon and title and enables the up affordance on the action bar.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setIcon(R.drawable.action_bar_main_icon);
        actionbar.setTitle(R.string.payment_methods_activity_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}
	
	private void setUpListView() {
		mPurchaseMethodsOptionsListView = (ListView)findViewById(R.id.paymentMethodsOptionsListView);
		mPurchaseMethodsOptionsListAdapter = new PurchaseMethodsOptionsListAdapter(getBaseActivity().getApplicationContext());
		mPurchaseMethodsOptionsListView.setAdapter(mPurchaseMethodsOptionsListAdapter);
		mPurchaseMethodsOptionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// The tapped position indexes the stored options response directly; this matches the rows
		// because setPaymentMethodsOptions() builds them in the same order from that response.
		mPurchaseMethodsOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(Settings.useLogger) Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Called: " + position);
				// Both mode flags on the approval screen are cleared on every tap, even when the
				// tap leads nowhere.
				PurchaseApprovalWithPaymentOptionActivity.isDepositOnly = false;
				PurchaseApprovalWithPaymentOptionActivity.isWithdrawal = false;
				boolean enableSelectedRow = false; 
				PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO)getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
				if(response != null) {
					if(response.PaymentsMethodsOptionsResults != null) {
						if(Settings.useLogger) Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> response: " + response.PaymentsMethodsOptionsResults.size());
						// Any exception here, such as a null PaymentStatus or a position past the
						// stored list, is only logged and the tap ignored.
						try {
							PaymentsMethodsOptionsResultsDO paymentsMethodsOptionsResultsDO = response.PaymentsMethodsOptionsResults.get(position);
							if(paymentsMethodsOptionsResultsDO != null) {
								// Example: PaymentStatus "act" enables the row because the match
								// ignores case; "NAI" shows PaymentMessage in a local error
								// dialog, or the general error text if that message is null.
								if(paymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_ACTIVE)) {
									enableSelectedRow = true;
								}
								else if(paymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_ERROR) || 
									paymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_INFO) || 
									paymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_DISABLED_ERROR) || 
									paymentsMethodsOptionsResultsDO.PaymentStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_DISABLED_INFO)) {
									makeLocalErrorDialog(null, paymentsMethodsOptionsResultsDO.PaymentMessage);
								}
								if(enableSelectedRow) {
									boolean startPaymentProcess = false;
									// PW and EW go straight to payment; CC and DD go to payment
									// only when a stored method id exists (not negative),
									// otherwise the matching entry dialog opens; any other type
									// does nothing.
									if(paymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("PW")) {
										startPaymentProcess = true;
									}
									else if(paymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("EW")) {
										startPaymentProcess = true;
									}
									else if(paymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("CC")) {
										// A negative id means no card is stored yet, so ask for the card data first
										if(paymentsMethodsOptionsResultsDO.PlayerPaymentMethodId < 0) {
											// The dialog opens blank; payment is not started here,
											// and a successful save reaches the handler, which
											// reloads the list so the player can tap again.
											showEnterCreditCardDataFragment(null);
										}
										else {
											startPaymentProcess = true;
										}
									}
									else if(paymentsMethodsOptionsResultsDO.PaymentMethodType.equalsIgnoreCase("DD")) {
										if(paymentsMethodsOptionsResultsDO.PlayerPaymentMethodId < 0) {
											showEnterBankAccountDataFragment(null);
										}
										else {
											startPaymentProcess = true;
										}
									}
									
									if(startPaymentProcess) {
										// The chosen method is handed over through a static field,
										// so it has to be set before the approval activity is
										// started.
										PurchaseApprovalWithPaymentOptionActivity.mPaymentMethodInUse = paymentsMethodsOptionsResultsDO;
										startPurchaseApprovalWithPaymentOptionsActivity();
									}
								}
							}
						}
						catch (Exception ex) {
							if(Settings.useLogger) Log.w("Lotto:", "mPurchaseMethodsOptionsListView ---> onItemClick ---> Exception: " + ex.getMessage());
						}
					}
				}
			}
		});
	}
	
	private void setUpProgressBar() {
		mProgressIndicatorFragment = (ProgressBar)findViewById(R.id.paymentMethodsOptionsListViewProgressBar);
		mSubmitBonusEligibilityCodeProgressBar = (ProgressBar)findViewById(R.id.submitEligibilityCodeProgressBar);
	}
	
	/**
	 * Only the first error of the stored add-payment-method result is examined; ids of 50000 or
	 * less go to showAPIErrorDialog(), which handles the logged-out id 4 itself.
	 */
	public void showErrorDialog() {
		ErrorMessage errorMessage = (ErrorMessage)getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
		if(errorMessage != null) {
			if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> errorMessage.Errors.get(0).ErrorId: " + errorMessage.Errors.get(0).ErrorId);
			try {
				// Example: id 50053 with the card dialog open marks the date field, matches none
				// of the 100xxx groups, and ends in makeErrorDialog(errorMessage).
				if(errorMessage.Errors.get(0).ErrorId > 50000) {
					// Mark the input field that caused the error in the open data entry fragment
					switch(errorMessage.Errors.get(0).ErrorId) {
					case 50052:
						if(mEnterCreditCardDataFragment != null) {
							mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
						}
						if(mEnterBankAccountDataLocalFragment != null) {
							mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
						}
						break;
					case 50053:
						if(mEnterCreditCardDataFragment != null) {
							mEnterCreditCardDataFragment.setErrorOnDate();
						}
						break;
					case 50054:
						if(mEnterCreditCardDataFragment != null) {
							mEnterCreditCardDataFragment.setErrorOnCreditCardNumber();
						}
						if(mEnterBankAccountDataLocalFragment != null) {
							mEnterBankAccountDataLocalFragment.setErrorOnAccountNumber();
						}
						break;
					case 50207:
						if(mEnterCreditCardDataFragment != null) {
							mEnterCreditCardDataFragment.setErrorOnOwnerName();
						}
						break;
					case 50209:
						if(mEnterBankAccountDataLocalFragment != null) {
							mEnterBankAccountDataLocalFragment.setErrorOnBankCode();
						}
						break;
					}
					// For these three ids the bank dialog stays open and the static mUpdateAccount
					// flag on its class is set; the error dialog below is still shown.
					if(errorMessage.Errors.get(0).ErrorId == 100251 || errorMessage.Errors.get(0).ErrorId == 100252 || errorMessage.Errors.get(0).ErrorId == 100253) {
						if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> Shufa Error Detected 1");
						if(mEnterBankAccountDataLocalFragment != null) {
							if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> Shufa Error Detected 2");
							EnterBankAccountIBANDataFragment.mUpdateAccount = true;
							if(Settings.useLogger) Log.w("Lotto:", "mEnterBankAccountDataLocalFragment = null ---> 2");
						}
					}
					
					// These three ids close the bank dialog and reload the list just as a success
					// does, and send the same Adjust event.
					if(errorMessage.Errors.get(0).ErrorId == 100254 || errorMessage.Errors.get(0).ErrorId == 100255 || errorMessage.Errors.get(0).ErrorId == 100256) {
						if(mEnterBankAccountDataLocalFragment != null) {
							mEnterBankAccountDataLocalFragment.dismiss();
							mEnterBankAccountDataLocalFragment = null;
							if(Settings.useLogger) Log.w("Lotto:", "mEnterBankAccountDataLocalFragment = null ---> 3");
							startGetPurchaseMethodsOptionsProcess();
							Adjust.trackEvent(new AdjustEvent("i9x3mf"));
						}
					}
					
					// Ids 100179, 100051 and 100052 go through the base activity's makeErrorDialog
					// with the extra argument 5; every other id above 50000 uses the one-argument
					// form.
					if(errorMessage.Errors.get(0).ErrorId == 100179) {
						BaseActivity.getBaseActivity().makeErrorDialog(errorMessage, 5);
					}
					else if(errorMessage.Errors.get(0).ErrorId == 100051 || errorMessage.Errors.get(0).ErrorId == 100052) {
						BaseActivity.getBaseActivity().makeErrorDialog(errorMessage, 5);
					}
					else {
						if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showAPIErrorDialog() 1");
						makeErrorDialog(errorMessage);
					}
				}
				else {
					if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showAPIErrorDialog() 3");
					showAPIErrorDialog(errorMessage);
				}
			} catch(Exception ex) {
				// A failure while reading the error list, for example an empty Errors list, is
				// printed and no dialog is shown.
				ex.printStackTrace();
			}
		}
		else {
			errorMessage = (ErrorMessage)getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
			if(errorMessage == null) {
				// If no add-payment-method error is stored, the error stored by the payment
				// options request is used instead.
				errorMessage = (ErrorMessage)getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options.errors");
			}
			
			if(errorMessage != null) {
				// Error id 4: player is not logged in
				if(errorMessage.Errors.get(0).ErrorId == 4) {
					BaseActivity.getBaseActivity().startLoginActivity(11);
				}
			}
			else {
				// Nothing was stored under either key, so errorMessage is null here and
				// showAPIErrorDialog() sees id 0 and shows the generic API error dialog.
				if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity showErrorDialog() ---> showAPIErrorDialog() 2");
				showAPIErrorDialog(errorMessage);
			}
		}
	}
	
	/**
	 * A null title or text falls back to the general error title and text resources; the single OK
	 * button uses action 0.
	 */
	public void makeLocalErrorDialog(String title, String text) {
		StandardDialogParams standardDialogParams = new StandardDialogParams();
		if(title != null) {
			standardDialogParams.mTitle = title;
		}
		else {
			standardDialogParams.mTitle = getString(R.string.error_dialog_title);
		}
		if(text != null) {
			standardDialogParams.mText = text;
		}
		else {
			standardDialogParams.mText = getString(R.string.api_general_error_text);
		}
		
		standardDialogParams.mPositiveButtonText = "OK";
		standardDialogParams.mActionOnPositive = 0;
		StandardDialogFragment standardDialogFragment = new StandardDialogFragment(this, standardDialogParams);
		standardDialogFragment.show(getFragmentManager(), "StandardDialogFragment");
	}
	
	@Override
	public void showAPIErrorDialog(ErrorMessage errorMessage) {
		int errorID = 0;
		if(errorMessage != null && errorMessage.Errors != null && !errorMessage.Errors.isEmpty()) {
			errorID = errorMessage.Errors.get(0).ErrorId;
		}
		
		if(errorID == 4) {
			BaseActivity.getBaseActivity().clearOldUserData(false);
			BaseActivity.getBaseActivity().startLoginActivity(32);
		}
		else {
			if(Settings.useLogger) Log.w("Lotto:", "showAPIErrorDialog() ---> Called");
			APIErrorDialogFragment mAPIErrorDialogFragment = new APIErrorDialogFragment(this);
			mAPIErrorDialogFragment.show(getFragmentManager(), "APIErrorDialogFragment");
		}
	}
	
	/**
	 * Empties the list view right away; used before a reload so rows from the old answer cannot be
	 * tapped against a newer stored response.
	 */
	public void clearPaymentMethodsOptions() {
		mPurchaseMethodsOptionsListItemsVector.clear();
		mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The spinner and player banner are hidden first; with no stored response or no result list
	 * nothing else changes, so the list keeps its previous rows.
	 */
	public void setPaymentMethodsOptions() {
		if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity ---> setPaymentMethodsOptions() ---> Called");
		
		stopProgressIndicatorForPaymentMethodsOptions();
		PlayerPaymentsOptionsResponseDO response = (PlayerPaymentsOptionsResponseDO)getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
		
		mPlayerMessageRelativeLayout.setVisibility(View.GONE);
		if(response != null) {
			if(response.PaymentsMethodsOptionsResults != null) {
				mPurchaseMethodsOptionsListItemsVector.clear();
				// Rows are built in the server's order, which the click handler relies on when it
				// indexes the stored response by position.
				for(int i = 0; i < response.PaymentsMethodsOptionsResults.size(); i++) {
					PurchaseMethodOptionListItem purchaseMethodOptionListItem = new PurchaseMethodOptionListItem(this, response.PaymentsMethodsOptionsResults.get(i));
					mPurchaseMethodsOptionsListItemsVector.add(purchaseMethodOptionListItem);
				}
				if(response.PlayerStatusResult != null) {
					// Player status NAE shows PlayerMessage on a red banner and NAI on a yellow
					// one; any other status leaves the banner hidden.
					if(response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_ERROR)) {
						mPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.rose_red_light_color));
						mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
						mPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
					}
					else if(response.PlayerStatusResult.PlayerStatus.equalsIgnoreCase(PAYMENT_METHODS_OPTIONS_STATUS_NOT_ACTIVE_INFO)) {
						mPlayerMessageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.sandy_yellow_color));
						mPlayerMessageTextView.setText(response.PlayerStatusResult.PlayerMessage);
						mPlayerMessageRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
				mPayWithRelativeLayout.setVisibility(View.VISIBLE);
				mPurchaseMethodsOptionsListView.setVisibility(View.VISIBLE);
				mPurchaseMethodsOptionsListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * An empty or null title leaves the dialog params' own default title in place; the description
	 * is used as given.
	 */
	public void showBonusEligibilityDialog(String title, String description) {
		StandardDialogParams standardDialogParams = new StandardDialogParams();
		if(title != null && !title.isEmpty()) {
			standardDialogParams.mTitle = title;
		}
		standardDialogParams.mText = description;
		standardDialogParams.mPositiveButtonText = "OK";
		standardDialogParams.mActionOnPositive = 0;
		StandardDialogFragment standardDialogFragment = new StandardDialogFragment(this, standardDialogParams);
		standardDialogFragment.show(getFragmentManager(), "StandardDialogFragment");
	}
	
	/**
	 * The final price row is always shown and the price is always recomputed at the end, even when
	 * no eligibility response is stored, in which case the bonus rows keep their current
	 * visibility.
	 */
	public void setBonusAvailability() {
		mFinalPriceRelativeLayout.setVisibility(View.VISIBLE);
		BonusEligibilityResponse bonusEligibilityResponse = (BonusEligibilityResponse)getBaseActivity().getService().fetchFromStorage("key.bonus.eligibility");
		if(bonusEligibilityResponse != null) {
			if(bonusEligibilityResponse.BonusAvailabilityStatus != null) {
				// PASS replaces the voucher entry with the campaign name, description and
				// discount; example: BonusDiscountAmount 2.5 shows as "-" followed by 2.5 in the
				// player's currency format.
				if(bonusEligibilityResponse.BonusAvailabilityStatus.equalsIgnoreCase(BONUS_AVAILABILITY_STATUS_PASS)) {
					mClearVoucherCodeRelativeLayout.setVisibility(View.GONE);
					mEnterVoucherCodeRelativeLayout.setVisibility(View.GONE);
					mVoucherDescriptionRelativeLayout.setVisibility(View.VISIBLE);
					mPriceAfterBonusRelativeLayout.setVisibility(View.VISIBLE);
					if(bonusEligibilityResponse.ClientCampaignName != null) {
						mVoucherTitleTextView.setText(bonusEligibilityResponse.ClientCampaignName);
					}
					if(bonusEligibilityResponse.ClientCampaignDescription != null) {
						mVoucherDescriptionTextView.setText(bonusEligibilityResponse.ClientCampaignDescription);
					}
					if(bonusEligibilityResponse.ClientCampaignName != null) {
						mVoucherValueTextView.setText("-"+formatCurrency(bonusEligibilityResponse.BonusDiscountAmount, getBaseActivity().getCurrencyFormatId()));
					}
				}
				else {
					// Any status other than PASS offers voucher entry again and hides the bonus
					// description.
					mClearVoucherCodeRelativeLayout.setVisibility(View.GONE);
					mEnterVoucherCodeRelativeLayout.setVisibility(View.VISIBLE);
					mVoucherDescriptionRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
		
		calculatePrice();
	}
	
	@Override
	public void onDestroy() {
		if (mPurchaseMethodsOptionsActivity == this) {
			mPurchaseMethodsOptionsActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity onPause ---> CALLED");
		// Paired with the shown event in onResume so the service's log records each visit to this
		// screen.
		getBaseActivity().getService().writeLogEvent("Navigate","","Purchase Methods Options Activity is Hidden");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity onResume ---> CALLED");
		setCurrentSlideMenuItemId(22);
		// Reset so the eligibility request below is not skipped by a flag left over from an
		// earlier visit.
		mBonusEligibilityProcessUnderWay = false;
		try {
			calculatePrice();
			// The player's choice to remove a bonus lasts only until the next resume, when the
			// discount counts again.
			PurchaseApprovalWithPaymentOptionActivity.mIsBonusClearedByUser = false;
			LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
			if(localShoppingCartData != null && localShoppingCartData.tickets != null && localShoppingCartData.tickets.size() > 0) {
				// The stored result is dropped before asking again, so the handler reads only the
				// new answer; with an empty cart no request is sent, and since the options list is
				// fetched only after an eligibility answer, the list is not loaded.
				BaseActivity.getBaseActivity().getService().putToStorage("key.bonus.eligibility", null);
				startGetBonusEligibilityProcess(false);
			}
		} catch(Exception ex) {
			if(Settings.useLogger) Log.w("Lotto:", "PurchaseMethodsOptionsActivity onResume ---> Exception 1: " + ex.getMessage());
		}
		getBaseActivity().getService().writeLogEvent("Navigate","","Purchase Methods Options Activity is Shown");
	}
	
	/**
	 * Example: tickets priced 2.00 and 3.50 give 5.50 for the gross price; with a PASS bonus of
	 * 1.50 not cleared by the player, 4.00 goes through formatPrice() into mPrice and the
	 * after-bonus text, while a zero total never subtracts a discount.
	 */
	private void calculatePrice() {
		float totalPrice = 0.0f;
		LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
		if(localShoppingCartData != null) {
			for(int i = 0; i < localShoppingCartData.tickets.size(); i++) {
				LocalShoppingCartTicketData localShoppingCartTicketData = localShoppingCartData.tickets.get(i);
				if(localShoppingCartTicketData != null && localShoppingCartTicketData.lottoSettings != null) {
					totalPrice += localShoppingCartTicketData.lottoSettings.mPrice;
				}
			}
		}
		mPriceTextView.setText(formatCurrency(totalPrice, getBaseActivity().getCurrencyFormatId()));
		
		// Subtract the bonus discount unless the player removed the bonus
		if(totalPrice > 0) {
			BonusEligibilityResponse bonusEligibilityResponse = (BonusEligibilityResponse)getBaseActivity().getService().fetchFromStorage("key.bonus.eligibility");
			if(bonusEligibilityResponse != null) {
				if(bonusEligibilityResponse.BonusAvailabilityStatus != null && !PurchaseApprovalWithPaymentOptionActivity.mIsBonusClearedByUser && bonusEligibilityResponse.BonusAvailabilityStatus.equalsIgnoreCase(BONUS_AVAILABILITY_STATUS_PASS)) {
					totalPrice = totalPrice - bonusEligibilityResponse.BonusDiscountAmount;
				}
			}
		}
		PurchaseApprovalWithPaymentOptionActivity.mPrice = formatPrice(totalPrice);
		mPriceAfterBonusTextView.setText(formatCurrency(PurchaseApprovalWithPaymentOptionActivity.mPrice, getBaseActivity().getCurrencyFormatId()));
	}
	
	private void setUpLayouts() {
		mPayWithRelativeLayout = (RelativeLayout)findViewById(R.id.payWithRelativeLayout);
		mPlayerMessageRelativeLayout = (RelativeLayout)findViewById(R.id.playerMessageRelativeLayout);
		mClearVoucherCodeRelativeLayout = (RelativeLayout)findViewById(R.id.clearVoucherCodeRelativeLayout);
		mEnterVoucherCodeRelativeLayout = (RelativeLayout)findViewById(R.id.enterVoucherRelativeLayout);
		mVoucherDescriptionRelativeLayout = (RelativeLayout)findViewById(R.id.voucherDescriptionRelativeLayout);
		// Tapping the bonus description swaps it for the clear-voucher row.
		mVoucherDescriptionRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mClearVoucherCodeRelativeLayout.setVisibility(View.VISIBLE);
				mVoucherDescriptionRelativeLayout.setVisibility(View.GONE);
			}
		});
		mFinalPriceRelativeLayout = (RelativeLayout)findViewById(R.id.finalPriceRelativeLayout);
		mPriceAfterBonusRelativeLayout = (RelativeLayout)findViewById(R.id.priceAfterTheBonusRelativeLayout);
	}
	
	private void setUpButtons() {
		mVoucherCodeSubmitButton = (Button)findViewById(R.id.submitVoucherCodeButton);
		// An empty code only marks the field with the error style and sends nothing; a non-empty
		// code starts the eligibility request with code 50.
		mVoucherCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditTextNormal(mEnterVoucherCodeEditText);
				if(!mEnterVoucherCodeEditText.getText().toString().isEmpty()) {
					startGetBonusEligibilityProcess(true);
				}
				else {
					setEditTextError(mEnterVoucherCodeEditText);
				}
			}
		});
		mClearBonusButton = (Button)findViewById(R.id.clearBonusButton);
		// Removing the bonus only sets the cleared flag and swaps rows; the stored eligibility
		// result stays, and calculatePrice() skips the discount because of the flag.
		mClearBonusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseApprovalWithPaymentOptionActivity.mIsBonusClearedByUser = true;
				mClearVoucherCodeRelativeLayout.setVisibility(View.GONE);
				mEnterVoucherCodeRelativeLayout.setVisibility(View.VISIBLE);
				mVoucherDescriptionRelativeLayout.setVisibility(View.GONE);
				calculatePrice();
			}
		});
	}
	
	private void setUpEditText() {
		mEnterVoucherCodeEditText = (EditText)findViewById(R.id.enterVoucherCodeEditText);
		// Any edit clears the error style set by an empty submit.
		mEnterVoucherCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setEditTextNormal(mEnterVoucherCodeEditText);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void setUpTextView() {
		mPriceTextView = (TextView)findViewById(R.id.priceTextView);
		mVoucherTitleTextView = (TextView)findViewById(R.id.voucherTitleTextView);
		mVoucherDescriptionTextView = (TextView)findViewById(R.id.voucherDescriptionTextView);
		mVoucherValueTextView = (TextView)findViewById(R.id.voucherValueTextView);
		mPriceAfterBonusTextView = (TextView)findViewById(R.id.priceAfterBonusTextView);
		mPlayerMessageTextView = (TextView)findViewById(R.id.playerMessageTextView);
	}
	
	/**
	 * Rows are ready-made views from the vector, so getView ignores convertView and returns the
	 * same view for a position each time; getItem returns nothing and ids equal positions.
	 */
	private class PurchaseMethodsOptionsListAdapter extends BaseAdapter {

		public PurchaseMethodsOptionsListAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return mPurchaseMethodsOptionsListItemsVector == null ? 0 : mPurchaseMethodsOptionsListItemsVector.size();
		}
		
		@Override
		public Object getItem(int index) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			PurchaseMethodOptionListItem purchaseMethodOptionListItem = mPurchaseMethodsOptionsListItemsVector.get(index);
			return purchaseMethodOptionListItem;
		}
	}
	
	/**
	 * The field is set before the dialog is added so the handler and showErrorDialog can find it;
	 * commitAllowingStateLoss avoids an exception if the activity state was already saved.
	 */
	private void showEnterCreditCardDataFragment(PlayerPaymentMethodDO paymentMethodDO) {
		mEnterCreditCardDataFragment = new EnterCreditCardDataFragment(paymentMethodDO, 28);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(mEnterCreditCardDataFragment, "enterCreditCardDataFragment");
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void showEnterBankAccountDataFragment(PlayerPaymentMethodDO paymentMethodDO) {
		// Same as the card dialog: the field is kept for result routing and the commit tolerates
		// an already saved state.
		mEnterBankAccountDataLocalFragment = new EnterBankAccountIBANDataFragment(paymentMethodDO, 28);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(mEnterBankAccountDataLocalFragment, "enterBankAccountDataFragment");
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void startGetBonusEligibilityProcess(boolean addVoucherCode) {
		// The loading indicator is started even when the guard below skips the request.
		startProgressIndicator(getString(R.string.loading));
		if(!mBonusEligibilityProcessUnderWay) {
			if(addVoucherCode) mSubmitBonusEligibilityCodeProgressBar.setVisibility(View.VISIBLE);
			mBonusEligibilityProcessUnderWay = true;
			BonusEligibilityRequestData bonusEligibilityRequestData = new BonusEligibilityRequestData();
			LoginInfoDO registeredUserInfo = BaseActivity.getBaseActivity().checkForLoginState();
			// Session data is attached only for a logged-in player; otherwise the request is sent
			// without it.
			if(registeredUserInfo != null) {
				bonusEligibilityRequestData.sessionData = new SessionData();
				bonusEligibilityRequestData.sessionData.internalSessionId = registeredUserInfo.Player.InternalSessionID;
				bonusEligibilityRequestData.sessionData.playerExternalId = registeredUserInfo.Player.PlayerExternalID;
			}
			
			ShoppingCartBetData shoppingCartBetData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getShoppingCart();
			if(shoppingCartBetData != null) {
				// The cart total is passed through formatPrice() and written back into the stored
				// cart object itself before that cart is sent.
				float shoppingCartTotal = formatPrice(shoppingCartBetData.shoppingCart.shoppingCartTotal);
				shoppingCartBetData.shoppingCart.shoppingCartTotal = shoppingCartTotal;
				bonusEligibilityRequestData.shoppingCart = shoppingCartBetData.shoppingCart;
			}
			if(Settings.useLogger && shoppingCartBetData != null) Log.w("Lotto:", "startGetBonusEligibilityProcess ---> shoppingCartBetData.shoppingCart.shoppingCartTotal: " + shoppingCartBetData.shoppingCart.shoppingCartTotal);
			
			// Code 50 marks a voucher request and 49 a plain one; the handler uses the code to
			// decide whether to remember the voucher and show the status dialog.
			if(addVoucherCode) {
				bonusEligibilityRequestData.voucherCode = mEnterVoucherCodeEditText.getText().toString();
				getBaseActivity().getService().getGatewayAPI().startGetBonusEligibility(bonusEligibilityRequestData, 50, 28);
			}
			else {
				getBaseActivity().getService().getGatewayAPI().startGetBonusEligibility(bonusEligibilityRequestData, 49, 28);
			}
		}
	}
	
	/**
	 * Sends mPrice as the transaction total, so calculatePrice() must run first, and the answer
	 * returns to the handler as code 52.
	 */
	public void startGetPurchaseMethodsOptionsProcess() {
		startProgressIndicatorForPaymentMethodsOptions();
		PlayerPaymentsOptionsRequestData playerPaymentsOptionsRequestData = new PlayerPaymentsOptionsRequestData();
		LoginInfoDO registeredUserInfo = BaseActivity.getBaseActivity().checkForLoginState();
		if(registeredUserInfo != null) {
			playerPaymentsOptionsRequestData.sessionData = new SessionData();
			playerPaymentsOptionsRequestData.sessionData.internalSessionId = registeredUserInfo.Player.InternalSessionID;
			playerPaymentsOptionsRequestData.sessionData.playerExternalId = registeredUserInfo.Player.PlayerExternalID;
		}
		// Checkout context by default, the subscription variant when checkForSubscription()
		// reports one.
		if(!checkForSubscription()) {
			playerPaymentsOptionsRequestData.context = CONTEXT_CHECKOUT;
		}
		else {
			playerPaymentsOptionsRequestData.context = CONTEXT_CHECKOUT_WITH_SUBSCRIPTION;
		}
		playerPaymentsOptionsRequestData.transactionTotal = (float)PurchaseApprovalWithPaymentOptionActivity.mPrice;
		if(Settings.useLogger) Log.w("Lotto:", "startGetPurchaseMethodsOptionsProcess ---> Started!");
		getBaseActivity().getService().getGatewayAPI().startPlayerPaymentsMethodsOptions(playerPaymentsOptionsRequestData, 52, 28);
	}
	
	private void startProgressIndicatorForPaymentMethodsOptions() {
		// Only the list's own spinner is shown here; it is hidden again by
		// setPaymentMethodsOptions() or by the failure path in the handler.
		mProgressIndicatorFragment.setVisibility(View.VISIBLE);
	}
	
	public void stopProgressIndicatorForPaymentMethodsOptions() {
		mProgressIndicatorFragment.setVisibility(View.GONE);
	}
}
