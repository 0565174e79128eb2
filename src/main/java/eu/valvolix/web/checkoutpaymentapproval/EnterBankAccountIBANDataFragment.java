/*
 * Dialog for entering a bank account by IBAN, with a second panel that asks the gateway to compute
 * the IBAN from an account number and an 8-character bank code. Both the calculate and submit
 * buttons validate locally, show the progress bar, disable the button and hand a request object to
 * the gateway API; the submit request is built as either an add or an update, depending on the
 * static mUpdateAccount flag. Results come back as messages to the static mHandler, which hides
 * the progress bar and either opens an error dialog or fills the IBAN field from storage. The two
 * static instance fields are rewritten by every constructor, so only the newest dialog is
 * reachable through them.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BankAccountPlayerPaymentMethodData;
import eu.valvolix.web.dataobjects.BankAccountPlayerPaymentMethodUpdateData;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.IbanCalculateData;
import eu.valvolix.web.dataobjects.IbanInfoResponse;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.SessionData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Views are assigned only in onCreateView, so the public setters and the handler are meant to be
 * used after the view has been created; setProgressBarVisible and the handler catch the exception
 * if it has not.
 */
public class EnterBankAccountIBANDataFragment extends DialogFragment {

	/**
	 * Both statics are set by each constructor, so they point at the newest instance, including
	 * one the system recreates with the no-arg constructor.
	 */
	public static EnterBankAccountIBANDataFragment mEnterBankAccountIBANDataFragment;
	public static TheHandler mHandler;

	/**
	 * Static, so the value carries over between instances. The two-argument constructor sets it
	 * from whether a payment method was passed.
	 */
	public static boolean mUpdateAccount = false;
	/**
	 * Set true in onResume and false in onDismiss, so it reflects whether any instance is on
	 * screen rather than tracking one particular instance.
	 */
	public static boolean isShown = false;
	
	private PlayerPaymentMethodDO mPlayerPaymentMethodDO = null; // use it on update only!
	
	private ProgressBar mProgressBar;
	 
	private Button mEnterBankAccountDataIBANCalculateIBANButton;
	public Button mEnterBankAccountDataIBANGoToIBANCalculatorButton;
	public Button mEnterBankAccountDataIBANSubmitIBANButton;
	 
	private EditText mEnterBankAccountDataIBANNumberEditText;
	private EditText mEnterBankAccountDataIBANCalculatorBankCodeEditText;
	private EditText mEnterBankAccountDataIBANCalculatorAccountNumberEditText;
	
	private TextView mBankAccountHolderIBANCalculatorTextView;
	private TextView mBankAccountHolderTextView;


	/**
	 * Defaults to 0, is restored in onCreate from saved state, and is passed unchanged as the last
	 * argument of the add-or-update gateway call.
	 */
	private int mSender = 0;
	 
	private LinearLayout mEnterBankAccountIBANCalculatorLinearLayout;
	private LinearLayout mEnterBankAccountIBANLinearLayout;
	
	/**
	 * Holds "FirstName LastName" once setUpTextView finds a logged-in player, for example "A B";
	 * if it stays empty, doValidation always fails the holder check.
	 */
	private String mAccountOwnerName = "";
	 
	/**
	 * Leaves mUpdateAccount untouched, so an instance recreated by the system keeps whatever
	 * add-or-update mode the static flag last held.
	 */
	public EnterBankAccountIBANDataFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		mEnterBankAccountIBANDataFragment = this;
		mHandler = new TheHandler(mEnterBankAccountIBANDataFragment);
	}

	/**
	 * When the system recreates a fragment it uses the no-arg constructor. In that case
	 * mPlayerPaymentMethodDO is not set; mSender comes back from the saved state.
	 */
	@SuppressLint("ValidFragment")
	public EnterBankAccountIBANDataFragment(PlayerPaymentMethodDO playerPaymentMethodDO, int sender) {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		mEnterBankAccountIBANDataFragment = this;
		mHandler = new TheHandler(mEnterBankAccountIBANDataFragment);
		mPlayerPaymentMethodDO = playerPaymentMethodDO;
		if (mPlayerPaymentMethodDO != null) {
			mUpdateAccount = true;
		} else {
			mUpdateAccount = false;
		}
		mSender = sender;
	}

	public void setProgressBarVisible(boolean visible) {
		// The catch covers calls made before onCreateView has assigned mProgressBar; the warning
		// is logged whether or not Settings.useLogger is on.
		try {
			if (visible)
				mProgressBar.setVisibility(View.VISIBLE);
			else
				mProgressBar.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
			Log.w("Lotto:", "setProgressBarVisible(boolean visible) ---> Exception: "
					+ ex.getMessage());
		}

	}
	
	public void setErrorOnAccountNumber(){
		BaseActivity.getBaseActivity().setEditTextError(mEnterBankAccountDataIBANCalculatorAccountNumberEditText);
	}
	
	public void setErrorOnBankCode(){
		BaseActivity.getBaseActivity().setEditTextError(mEnterBankAccountDataIBANCalculatorBankCodeEditText);
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The stored value wins only when a bundle exists; on a fresh start the constructor's
		 // sender is kept.
		 if (savedInstanceState != null) mSender = savedInstanceState.getInt("sender", mSender);
	 }

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 outState.putInt("sender", mSender);
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	 View view = inflater.inflate(R.layout.enter_bank_account_iban_data_fragment_layout, container, false);
	 // A transparent window background means only the inflated layout's own background is drawn
	 // around the dialog content.
	 getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 
	 mProgressBar = (ProgressBar) view.findViewById(R.id.enterBankAccountProgressBar);


	 // The listeners installed here refer to views assigned by all four setup calls, so all of
	 // them must have run before the user can interact with the dialog.
	 setUpButtons(view);
	 setUpEditTexts(view);
	 setUpTextView(view);
	 setUpLinearLayouts(view);
	 
	 return view;
	 }
	 
	 public void showErrorDialog(){
		// Reads the errors the gateway left under the calculate-IBAN key; the same key is used for
		// both calculate and submit failures that reach this dialog through the handler.
		ErrorMessage errorMessage = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.calculate.iban.errors");
		if(errorMessage != null){
			try {
					// Only the first error decides the dialog: an ErrorId of 50000 or less goes to
					// showAPIErrorDialog, and for example 50001 goes to makeErrorDialog. Any
					// exception while reading the first error is caught and only logged.
					if(errorMessage.Errors.get(0).ErrorId <= 50000){
						if (Settings.useLogger) Log.w("Lotto:", "EnterBankAccountIBANDataFragment showErrorDialog() ---> showAPIErrorDialog() 1");
						BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
					}else{
						BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
					}
			} catch (Exception ex) {
					if (Settings.useLogger) Log.w("Lotto:", "EnterBankAccountIBANDataFragment showErrorDialog() ---> Exception: " + ex.getMessage());
			}
		}else {
			if (Settings.useLogger) Log.w("Lotto:", "EnterBankAccountIBANDataFragment showErrorDialog() ---> showAPIErrorDialog() 2");
			BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
		}
	 }
	 
	 
	 private void setUpLinearLayouts(View view){
		 mEnterBankAccountIBANLinearLayout = (LinearLayout) view.findViewById(R.id.enterBankAccountIBANLinearLayout);
		 mEnterBankAccountIBANCalculatorLinearLayout = (LinearLayout) view.findViewById(R.id.enterBankAccountIBANCalculatorLinearLayout);
	 }
	 private void setUpTextView(View view){
	        mBankAccountHolderIBANCalculatorTextView = (TextView) view.findViewById(R.id.enterBankAccountDataIBANCalculatorHolderTextView);
	     	mBankAccountHolderTextView = (TextView) view.findViewById(R.id.enterBankAccountDataIBANHolderTextView);
	     	
	        // When there is no login info or no Player, the two labels keep their layout text and
	        // mAccountOwnerName stays empty.
	        LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
	        if(info != null){
	        	if(info.Player != null){
	        		mAccountOwnerName = info.Player.FirstName + " " + info.Player.LastName;
	        		
	        		mBankAccountHolderIBANCalculatorTextView.setText(getActivity().getString( R.string.enter_bank_account_data_holder_name_hint) + ": " + mAccountOwnerName);
	        		mBankAccountHolderTextView.setText(getActivity().getString( R.string.enter_bank_account_data_holder_name_hint) + ": " + mAccountOwnerName);
	        	}
	        }
	        
	 }

	 private void setUpButtons(View view){
		 
		 mEnterBankAccountDataIBANGoToIBANCalculatorButton = (Button) view.findViewById(R.id.enterBankAccountDataIBANGoToIBANCalculatorButton);
		 mEnterBankAccountDataIBANGoToIBANCalculatorButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Switches panels by swapping GONE and VISIBLE; case 42 in TheHandler swaps them
				// back after a successful calculation.
				mEnterBankAccountIBANLinearLayout.setVisibility(View.GONE);
				mEnterBankAccountIBANCalculatorLinearLayout.setVisibility(View.VISIBLE);
			}
		});
		 mEnterBankAccountDataIBANSubmitIBANButton = (Button) view.findViewById(R.id.enterBankAccountDataIBANSubmitIBANButton);
		 mEnterBankAccountDataIBANSubmitIBANButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSubmitIBANProcess();
				
			}
		});
		 
		 mEnterBankAccountDataIBANCalculateIBANButton = (Button) view.findViewById(R.id.enterBankAccountDataIBANCalculateIBANButton);
		 mEnterBankAccountDataIBANCalculateIBANButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				// Passing true makes failed fields turn red and show a toast; doValidation also
				// enables or disables this same button.
				boolean valid = doValidation(true);
				IbanCalculateData ibanCalculateDataObj =  null;
				
				if(valid){
					LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
					ibanCalculateDataObj = new IbanCalculateData();
					
					// Without login info, or when IsSucceeded is false, nothing is sent and the
					// button stays enabled.
					if(infoObj != null){
						if(infoObj.IsSucceeded){
							ibanCalculateDataObj.sessionData = new SessionData();
							ibanCalculateDataObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
							ibanCalculateDataObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;
							ibanCalculateDataObj.accountNo = mEnterBankAccountDataIBANCalculatorAccountNumberEditText.getText().toString();
							ibanCalculateDataObj.bankCode = mEnterBankAccountDataIBANCalculatorBankCodeEditText.getText().toString();
							
							setProgressBarVisible(true);
							// Disabled while the request is pending; it is enabled again by
							// onResume, by doValidation passing, or by any edit to the IBAN field.
							mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(false);
							// The 42 passed here is the same value that TheHandler tests in
							// msg.arg2 to recognise a finished calculation.
							BaseActivity.getBaseActivity().getService().getGatewayAPI().startCalculateIban(ibanCalculateDataObj,42,26);
						}
					}
				}else{
					mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(false);
				}
			}
		});
	 }
	 
	 private  void startSubmitIBANProcess(){
		  
		  // Submitting depends only on the IBAN field's length; the calculator fields are not
		  // checked here.
		  boolean valid = doIBANValidation();
		  BankAccountPlayerPaymentMethodData playerPaymentMethodAddDataObj = null;
		  
			if(valid){
				LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
				int methodId = 0;
				
				// The update path looks up the id in the stored payment-method list, not in
				// mPlayerPaymentMethodDO.
				if(mUpdateAccount){
					ArrayList<PlayerPaymentMethodDO> obj =  (ArrayList<PlayerPaymentMethodDO>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.payment.methods");
					
					if((obj != null) && (obj.size() != 0)){
						
						// Takes the first entry whose PaymentMethodType equals "DD", ignoring
						// case; if the list is missing, empty or has no such entry, methodId stays
						// 0 and is still sent.
						for(int i = 0; i < obj.size(); i++){
							if(obj.get(i).PaymentMethodType.equalsIgnoreCase("DD")){
								methodId = obj.get(i).PlayerPaymentMethodID;
								break;
							}
						}
					}
					
					// An update object is created here, and the later cast depends on it; both
					// branches read the same static mUpdateAccount within one call, so the cast
					// matches the object built.
					playerPaymentMethodAddDataObj = new BankAccountPlayerPaymentMethodUpdateData();
				
				}else{
					playerPaymentMethodAddDataObj = new BankAccountPlayerPaymentMethodData();
				}
				
				if(infoObj != null){
					if(infoObj.IsSucceeded){
						playerPaymentMethodAddDataObj.sessionData = new SessionData();
						playerPaymentMethodAddDataObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
						playerPaymentMethodAddDataObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;
						// The payment method id is a fixed 81 for both add and update.
						playerPaymentMethodAddDataObj.paymentMethodId = 81;
						playerPaymentMethodAddDataObj.accountOwnerName = mAccountOwnerName;
						playerPaymentMethodAddDataObj.accountNo = mEnterBankAccountDataIBANNumberEditText.getText().toString();
												
						// Request type 8 is sent for a new method and 9 when mUpdateAccount is
						// set; mSender is passed through unchanged.
						int theRequstType = 8;
						
						if(mUpdateAccount){
							theRequstType = 9;
							((BankAccountPlayerPaymentMethodUpdateData) playerPaymentMethodAddDataObj).playerPaymentMethodId = methodId;
						}
						
						setProgressBarVisible(true);
						mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(false);
						
						BaseActivity.getBaseActivity().getService().getGatewayAPI().startPlayerPaymentMethodAddOrUpdate(playerPaymentMethodAddDataObj,null,theRequstType,mSender);
					}
				}
			}


	 }
	 
	 private void setUpEditTexts(View view) {

	    mEnterBankAccountDataIBANNumberEditText = (EditText) view.findViewById(R.id.enterBankAccountDataIBANNumberEditText);
	    // Each field is reset to its normal style at setup, so no error marking survives from an
	    // earlier view.
	    BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANNumberEditText);
	    mEnterBankAccountDataIBANNumberEditText.setOnKeyListener(new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	        	if (Settings.useLogger)Log.w("Lotto:","KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
	        	
	            // If the event is a key-down event on the "enter" button
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	
					// Enter submits and then hides the keyboard. Submitting is skipped while
					// the submit button is disabled.
					if (mEnterBankAccountDataIBANSubmitIBANButton.isEnabled()) startSubmitIBANProcess();
	              // Hide the keyboard
					InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterBankAccountDataIBANNumberEditText.getWindowToken(), 0);
	            }
	            // Returning false lets the key event continue to the EditText's default handling
	            // after this listener.
	            return false;
	        }
	    });
	    mEnterBankAccountDataIBANNumberEditText.addTextChangedListener(new TextWatcher() {

	          @Override
	          public void afterTextChanged(Editable s) {
	        	  // Any edit to the IBAN, including the setText in TheHandler case 42, re-enables
	        	  // both buttons, even if a request is still pending.
	        	  mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(true);
	        	  mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
	          }

	          @Override
	          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	          }

	          @Override
	          public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	  BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANNumberEditText);
	          }

	    });
	    

		mEnterBankAccountDataIBANCalculatorAccountNumberEditText = (EditText) view.findViewById(R.id.enterBankAccountDataIBANCalculatorAccountNumberEditText);
		BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorAccountNumberEditText);
	    
		mEnterBankAccountDataIBANCalculatorAccountNumberEditText.setOnKeyListener(new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	        	if (Settings.useLogger)Log.w("Lotto:","KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
	        	
	            // If the event is a key-down event on the "enter" button
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	// Enter on the account number only moves focus to the bank code; it does not
	            	// trigger a calculation.
	            	mEnterBankAccountDataIBANCalculatorBankCodeEditText.requestFocus();
	            }
	            return false;
	        }
	    });
		mEnterBankAccountDataIBANCalculatorAccountNumberEditText.addTextChangedListener(new TextWatcher() {

	          @Override
	          public void afterTextChanged(Editable s) {
	        	  
	          }

	          @Override
	          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	          }

	          @Override
	          public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	  BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorAccountNumberEditText);
	        	  // Runs quietly (false), so typing updates only whether the calculate button is
	        	  // enabled, without toasts or red fields.
	        	  doValidation(false);
	          }

	    });
		
			mEnterBankAccountDataIBANCalculatorBankCodeEditText = (EditText) view.findViewById(R.id.enterBankAccountDataIBANCalculatorBankCodeEditText);
			BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorBankCodeEditText);
			mEnterBankAccountDataIBANCalculatorBankCodeEditText.setOnKeyListener(new View.OnKeyListener()
		    {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event)
		        {
		        	if (Settings.useLogger)Log.w("Lotto:","KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
		        	
		            // If the event is a key-down event on the "enter" button
		            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
		              // Hide the keyboard
						InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEnterBankAccountDataIBANCalculatorBankCodeEditText.getWindowToken(), 0);
		            }
		            return false;
		        }
		    });
			mEnterBankAccountDataIBANCalculatorBankCodeEditText.addTextChangedListener(new TextWatcher() {

		          @Override
		          public void afterTextChanged(Editable s) {
		        	  // An edit to the bank code re-enables the submit button, while doValidation
		        	  // just below decides whether the calculate button is enabled.
		        	  mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
		          }

		          @Override
		          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		          }

		          @Override
		          public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	  BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorBankCodeEditText);
		        	  doValidation(false);
		          }

		    });
	          
	}
	
	/**
	 * Checks three things in turn: the holder name, the account number and the bank code. Each
	 * field that passes is set back to normal even in quiet mode. Every failed check shows its own
	 * toast when editTextsTurnToRed is true, so several toasts can queue at once. The calculate
	 * button's enabled state is always set to match the result.
	 */
	private boolean doValidation(boolean editTextsTurnToRed){
		boolean finalStatus = false;
		boolean bankHolderFieldOK = false;
		boolean bankAccountNumberFieldOK = false;
		boolean bankCodeFieldOK = false;
		
		// The holder name comes from the login info rather than from an input field, so this check
		// can only show a toast; it has no field to mark red.
		if(mAccountOwnerName.length() == 0){
			bankHolderFieldOK = false;
			if(editTextsTurnToRed){
				BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_bank_account_data_enter_correct_account_holder_toast));
			}
		}else{
			bankHolderFieldOK = true;
		}
		
		if(mEnterBankAccountDataIBANCalculatorAccountNumberEditText.getText().toString().length() == 0){
			bankAccountNumberFieldOK = false;
			if(editTextsTurnToRed){
				BaseActivity.getBaseActivity().setEditTextError(mEnterBankAccountDataIBANCalculatorAccountNumberEditText);
				BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_bank_account_data_enter_correct_account_number_toast));
			}
		}else{
			bankAccountNumberFieldOK = true;
			BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorAccountNumberEditText);
		}
		
		// The bank code must be exactly 8 characters, with no check on content: "1234567" fails,
		// "12345678" passes, and so does "ABCDEFGH". The failure toast reuses the IBAN string
		// resource.
		if((mEnterBankAccountDataIBANCalculatorBankCodeEditText.getText().toString().length() != 8)){
			bankCodeFieldOK = false;
			if(editTextsTurnToRed){
				BaseActivity.getBaseActivity().setEditTextError(mEnterBankAccountDataIBANCalculatorBankCodeEditText);
				BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_bank_account_data_enter_correct_iban_toast));
			}
		}else{
			bankCodeFieldOK = true;
			BaseActivity.getBaseActivity().setEditTextNormal(mEnterBankAccountDataIBANCalculatorBankCodeEditText);
		}
		
		// For example, account "123" with bank code "1234567" fails only the bank-code check, so
		// the method returns false and the button is disabled.
		if(bankHolderFieldOK && bankAccountNumberFieldOK && bankCodeFieldOK){
			finalStatus = true;
			mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(true);
		}else{
			mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(false);
		}
		
		return finalStatus;
	}
	
	private boolean doIBANValidation(){
		boolean finalStatus = false;
		
		// Length is the only test: 21 or 23 characters fail and mark the field, while any 22
		// characters pass, including spaces.
		if((mEnterBankAccountDataIBANNumberEditText.getText().toString().length() != 22)){
			finalStatus = false;
			BaseActivity.getBaseActivity().setEditTextError(mEnterBankAccountDataIBANNumberEditText);
			BaseActivity.getBaseActivity().makeToast(getString(R.string.enter_bank_account_data_enter_correct_iban_toast));
		}else{
			finalStatus = true;
		}
		
		return finalStatus;
	}
	 
	@Override
	public void onDestroy() {
		// Clears the static only if it still points here, so destroying an older instance does not
		// drop a newer one; mHandler is left as it is, since it holds only a weak reference.
		if (mEnterBankAccountIBANDataFragment == this) {
			mEnterBankAccountIBANDataFragment = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		isShown = true;
		
		// Both buttons are re-enabled on every resume, whatever state they were left in before the
		// pause.
		mEnterBankAccountDataIBANCalculateIBANButton.setEnabled(true);
		mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
	}
	
	@Override        
	public void onDismiss(DialogInterface dialog) {
	   
		super.onDismiss(dialog);
	   
		isShown = false;
		// Also clears the activity's popup flag, so the purchase activity sees no popup as showing
		// once this dialog is gone.
		PurchaseApprovalWithPaymentOptionActivity.mIsShowingPopup = false;
	   
	}

// ################  START ---> TheHandler	
	public static class TheHandler extends Handler{
		 /**
		  * Weak, so a pending message does not keep a destroyed fragment in memory; once the
		  * fragment has been collected, messages are dropped.
		  */
		 private final WeakReference<EnterBankAccountIBANDataFragment> mTarget;
		      
		 TheHandler(EnterBankAccountIBANDataFragment target) {
		 mTarget = new WeakReference<EnterBankAccountIBANDataFragment>(target);
		 }

		 @Override
		 public void handleMessage(final Message msg) {

		 final EnterBankAccountIBANDataFragment target = mTarget.get();
		 if (target == null)
		 	return;
		 
		 // The progress bar is hidden with GONE before the message is examined, so this happens
		 // for every message, including ones with an unknown arg1.
		 try{target.mProgressBar.setVisibility(View.GONE);

		 }catch(Exception ex){
			 if (Settings.useLogger)Log.w("Lotto:","TheHandler(EnterBankAccountIBANDataFragment target) Exception ---> "+ ex.getMessage());
		 }
		 
		 if (msg != null){
			 
			 // arg1 2 opens the error dialog and arg1 1 means success; any other value does
			 // nothing beyond hiding the progress bar.
			 switch(msg.arg1){
		 
				 case 2:
					 if (Settings.useLogger)Log.w("Lotto:","EnterBankAccountIBANDataFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
					 target.showErrorDialog();
				 break;
		 
				 case 1:
					 if (Settings.useLogger)Log.w("Lotto:","TheHandler(EnterBankAccountIBANDataFragment target) ---> SUCCESS!");
					 
					      // Under success only arg2 42, the calculate request, has an effect; for
					      // example, a successful submit ends here with nothing but the hidden
					      // progress bar.
					      switch(msg.arg2){
					      case 42:
					    	  
									target.mEnterBankAccountIBANLinearLayout.setVisibility(View.VISIBLE);
									target.mEnterBankAccountIBANCalculatorLinearLayout.setVisibility(View.GONE);									
									// Reads the IBAN from storage instead of from the message; if
									// the stored response or its IBAN is null, the panel still
									// switches back and the field keeps its old text.
									IbanInfoResponse ibanInfoResponse = (IbanInfoResponse) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.calculated.iban");								
								
									if (ibanInfoResponse  != null){
										if(ibanInfoResponse.IBAN != null){
											// Setting the text fires the IBAN field's TextWatcher,
											// which re-enables both buttons and resets the field's
											// style.
											target.mEnterBankAccountDataIBANNumberEditText.setText(ibanInfoResponse.IBAN);
										}
									}
									
								
					      break;
					    } // end of  switch(msg.arg2)
					 
		          break;
			 }
		 } // End of if(msg != null)
	}
}
// ################  END ---> public static class TheHandler
	 
}
