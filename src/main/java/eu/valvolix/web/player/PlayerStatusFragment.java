/*
 * Shows the signed-in player's verification status on the profile screen and starts the next
 * verification step. setConfiguration reads the cached status from the shared service storage and
 * calls one state setter. Each setter records mUIState and shows, hides or relabels the views. The
 * action button then acts on mUIState: it requests PostIdent, opens the bank account dialog,
 * verifies the PIN or starts registration step two. Requests go through the service's gateway API
 * behind a progress indicator, and TheHandler turns the resulting messages into a UI refresh or an
 * error dialog. The flags isPinCodeRelatedError and mIsShowingPopup decide which stored error that
 * dialog reads.
 */
package eu.valvolix.web.player;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.checkoutpaymentapproval.EnterBankAccountIBANDataFragment;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.RequestWithSessionData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.VerificationStatusResponse;
import eu.valvolix.web.dataobjects.VerifyPinCodeRequest;
import eu.valvolix.web.playernewsfeed.EnhancementView;

import java.lang.ref.WeakReference;

/**
 * Views are only assigned in onCreateView, so every state setter null-checks each view and changes
 * nothing that does not exist yet.
 */
public class PlayerStatusFragment extends Fragment {
	
	// UI States
	public static final int PLAYER_STATUS_UI_STATE_EMPTY = 0;
	/**
	 * Values stored in mUIState; the action button has no case for EMPTY or FULLY_VERIFIED, so a
	 * click in those states does nothing (the button is also hidden there).
	 */
	public static final int PLAYER_STATUS_UI_STATE_FULLY_VERIFIED = 1;
	public static final int PLAYER_STATUS_UI_STATE_ID_VERIFIED = 2;
	public static final int PLAYER_STATUS_UI_STATE_UNVERIFIED = 3;
	public static final int PLAYER_STATUS_UI_STATE_SHORT_REGISTRATION = 4;
	public static final int PLAYER_STATUS_UI_STATE_ENTER_PIN_CODE = 5;
	
	// Variables
	public boolean mIsShowingPopup = false;
	/**
	 * Written only by the set...State methods and read by the action button's click listener.
	 */
	public int mUIState = PLAYER_STATUS_UI_STATE_EMPTY;
	/**
	 * Set true by the PIN request and PIN verification, and false when the bank dialog opens;
	 * showErrorDialog checks it before mIsShowingPopup, so a PIN error wins when both are set.
	 */
	private boolean isPinCodeRelatedError = false;
	/**
	 * When set through setParent, the error paths refresh through the parent's
	 * setFragmentConfigurations instead of this fragment's setConfiguration.
	 */
	private PlayerProfileActivity mParent = null;
	/**
	 * Holds the most recently created bank account dialog and is not cleared on dismiss, so
	 * mIsShowingPopup, not this reference, tells whether it is open.
	 */
	public EnterBankAccountIBANDataFragment mEnterBankAccountDataFragment = null;
	
	// UI Components
	private TextView mPlayerStatusTextView;
	private Button mActionButton;
	private EditText mPinCodeEditText;
	private TextView mDescriptionTextView;
	private TextView mResendPinCodeTextView;
	private LinearLayout mMainScrollLayout;
	private EnhancementView mEnhancementView;
	private TextView mSubTitleTextView;
	private Context mContext;
	
	// Handler
	public static PlayerStatusFragment mPlayerStatusFragment;
	/**
	 * Both statics are set in onCreateView; the handler is replaced on each view creation, while
	 * the fragment reference is cleared in onDestroyView.
	 */
	public static TheHandler mHandler;
	
	/**
	 * Update the Player-Verification-Status.
	 */
	public void updateVerificationStatusAndUI(){
		// Hides every view first, so an old state is not shown while the new status is being
		// fetched.
		setEmptyUIState();
		startGetVerificationStatusFromServer(43,27);
	}
	
	/**
	 * Forwards both ids unchanged to the BaseActivity method of the same name.
	 */
	public void startGetVerificationStatusFromServer(int onPostExecuteId,int screenId){
		BaseActivity.getBaseActivity().startGetVerificationStatusFromServer(onPostExecuteId,screenId);
	}
	
	/**
	 * Show generic Error-Dialog.
	 */
	private void showErrorDialog(){
		
		// Check if it was a PinCodeRelated Error or Popup-Error.
		ErrorMessage errorMessage = null;
		
		// Try to catch exception, if there are no errors.
		try{
		
			// Check which error message to show.
			if(isPinCodeRelatedError){
				// The PIN flag is checked first, so while it is true the bank dialog's stored
				// errors are never read here, even if the popup is open.
				errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.pin.code.error");
			} else if(mIsShowingPopup){
				errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.add.payment.method.errors");
			}
			
			// When neither flag is set, or the key holds nothing, errorMessage stays null and the
			// else branch shows the stored verification-status error instead.
			if(errorMessage!=null){
				// Only the first entry of Errors is inspected below; an empty list throws after
				// this dialog call, and the catch at the end logs it.
				BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
				
				// Regular Errors
				if(errorMessage.Errors.get(0).ErrorId>50000){
			
					// Field highlighting and the refresh codes apply only to codes above 50000 and
					// only while the bank dialog is open.
					if(mIsShowingPopup){

						// Highlight specific Field.
						switch(errorMessage.Errors.get(0).ErrorId){
							// 50209 marks the bank code field, 50052 and 50054 both mark the
							// account number field, and any other code marks nothing.
							case 50209: if(mEnterBankAccountDataFragment!=null){ mEnterBankAccountDataFragment.setErrorOnBankCode(); } break;
							case 50052: if(mEnterBankAccountDataFragment!=null){ mEnterBankAccountDataFragment.setErrorOnAccountNumber(); } break;
							case 50054: if(mEnterBankAccountDataFragment!=null){ mEnterBankAccountDataFragment.setErrorOnAccountNumber(); } break;
							default: break;
						}
						
						// Check if to update ui and mark the account for update.
						if((errorMessage.Errors.get(0).ErrorId==100251)||(errorMessage.Errors.get(0).ErrorId==100252)||(errorMessage.Errors.get(0).ErrorId==100253)){
							// Update UI.
							if(mEnterBankAccountDataFragment!=null){
								
								// For 100251 to 100253 the UI is refreshed and the account is
								// flagged, but the dialog stays open.
								if(mParent!=null){ 
									mParent.setFragmentConfigurations();
								} else { 
									setConfiguration();
								}
								
								// A static flag on the dialog class, so it is seen through the
								// class rather than through this dialog instance.
								EnterBankAccountIBANDataFragment.mUpdateAccount=true;
								
							}
						}
						
						// Check if to update ui and close the dialog.
						if((errorMessage.Errors.get(0).ErrorId==100254)||(errorMessage.Errors.get(0).ErrorId==100255)||(errorMessage.Errors.get(0).ErrorId==100256)){
							// Update UI.
							if(mEnterBankAccountDataFragment!=null){
								
								if(mParent!=null){ 
									mParent.setFragmentConfigurations();
								} else { 
									setConfiguration();
								}
								
								// For 100254 to 100256 the dialog closes after the refresh, so a
								// later success does not close it again.
								mEnterBankAccountDataFragment.dismiss();
								// Clearing the flag lets the ID_VERIFIED action button open a new
								// dialog.
								mIsShowingPopup = false;
								
							}
						}
						
					}

				// API General Errors
				} else {
					// errorMessage is replaced here, so for a code at or below 50000 both
					// makeErrorDialog and showAPIErrorDialog are called for one failure.
					errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status.error");
					BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
				}
				
			} else {
				
				// Whatever fetchFromStorage returns, null included, is passed on to
				// showAPIErrorDialog.
				errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status.error");
				BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
				
			}
			
		} catch(Exception ex){
			// Any exception, such as a failed cast or an empty Errors list, ends the method here
			// and is logged only when Settings.useLogger is set.
			if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment showErrorDialog() ---> Exception: "+ex.getMessage());
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set reference.
		mPlayerStatusFragment = this;
		// A new handler replaces the static one on each view creation; it holds this fragment
		// weakly, so an older handler still targets the fragment that made it while that fragment
		// lives.
		mHandler = new TheHandler(mPlayerStatusFragment);
		
		// Load the content view.
		View view = inflater.inflate(R.layout.player_status_fragment_layout, container, false);
		
		// Setup all Buttons.
		setUpButtons(view);
		// Setup all EditTexts.
		setUpEditTexts(view);
		// Setup all TextViews.
		setUpTextViews(view);
		
		// mContext is assigned after the setup calls, so those setup methods cannot rely on it.
		mContext = getActivity();
		
		// Return the inflated view.
		return view;
	}
	
	/**
	 * @param playerProfileActivity
	 */
	public void setParent(PlayerProfileActivity playerProfileActivity) {
		// Optional; when left null, the error paths in showErrorDialog fall back to
		// setConfiguration.
		mParent = playerProfileActivity;
	}
	
	@Override
	public void onDestroyView() {
		// Clears the static reference only while it still points to this instance, so a newer
		// fragment's reference is kept; mHandler is left as is.
		if (mPlayerStatusFragment == this) {
			mPlayerStatusFragment = null;
		}
		super.onDestroyView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume, including the first after onCreateView, asks for a fresh status, so the
		// screen is rebuilt whenever it comes back.
		startGetVerificationStatusFromServer(43,27);
	}
	
	/**
	 * Setup the buttons.
	 */
	private void setUpButtons(View view){

		// Action Button.
		mActionButton = (Button)view.findViewById(R.id.actionButton);
		mActionButton.setEnabled(true);
		// The click is read against mUIState at click time, so every state setter must update
		// mUIState together with the views.
		mActionButton.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) {
			
			// Different Action depending on current UI State.
			switch(mUIState){
				case PLAYER_STATUS_UI_STATE_UNVERIFIED: startRequestPostIdentFromServer(); break;
				case PLAYER_STATUS_UI_STATE_ID_VERIFIED: 
					// The flag blocks a second dialog on repeated taps, and old add-payment errors
					// are deleted first so showErrorDialog does not show an earlier failure.
					if(!mIsShowingPopup){ 
						mIsShowingPopup = true;
						BaseActivity.getBaseActivity().getService().deleteFromStorage("key.lotto.add.payment.method.errors");
						// null passes no existing payment method; 27 is the same screen id this
						// file passes to the gateway requests.
						showEnterBankAccountDataFragment(null,27);
					} 
				break;
				case PLAYER_STATUS_UI_STATE_ENTER_PIN_CODE: startPinCodeVerificationOnServer(); break;
				case PLAYER_STATUS_UI_STATE_SHORT_REGISTRATION: BaseActivity.getBaseActivity().startRegisterStepTwoActivity(32); break;
			}
			
		}});
		
	}
	
	/** 
	 * Setup all available EditText components.
	 */
	private void setUpEditTexts(View view){
		
		// Pin Code EditText.
		mPinCodeEditText = (EditText)view.findViewById(R.id.pinCodeEditText);
		BaseActivity.getBaseActivity().setEditTextNormalForGreyBg(mPinCodeEditText);
		// Request focus on enter.
		mPinCodeEditText.setOnKeyListener(new View.OnKeyListener() {@Override public boolean onKey(View v, int keyCode, KeyEvent keyevent) { 
            if(Settings.useLogger) Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: "+KeyEvent.KEYCODE_ENTER);
			// Only the key-down of Enter refocuses the field; returning false lets the key event
			// continue to the default handling.
			if(keyCode == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
				mPinCodeEditText.requestFocus();
			}
			return false;
		}});
		
		// Hide keyboard after enter.
		mPinCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        boolean handled = false;
	        // Covers the IME Done action and a hardware Enter; event is null for IME actions,
	        // hence the null check.
	        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	        	
	        	// Hide the soft keyboard.
	            InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mPinCodeEditText.getWindowToken(), 0);
	            
	            handled = true;
	        }
	        return handled;
	    }});
		
		mPinCodeEditText.addTextChangedListener(new TextWatcher(){@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
																 @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
																	// Any edit removes the error styling that
																	// startPinCodeVerificationOnServer sets on a PIN of
																	// the wrong length.
																	BaseActivity.getBaseActivity().setEditTextNormal(mPinCodeEditText);
																 }@Override public void afterTextChanged(Editable s) {}});
		
	}
	
	/** 
	 * Setup all TextView components.
	 */
	private void setUpTextViews(View view){
		
		mSubTitleTextView = (TextView)view.findViewById(R.id.subTitleTextView);
		
		// Player Status TextView.
		mPlayerStatusTextView = (TextView)view.findViewById(R.id.playerStatusTextView);
		
		// Description TextView.
		mDescriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
		
		// Resend Pin Code.
		mResendPinCodeTextView = (TextView)view.findViewById(R.id.resendPinCodeTextView);
		// Tapping the underlined text asks the server for a new PIN.
		mResendPinCodeTextView.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) { startRequestPinCodeFromServer(); }});
		// OR keeps the existing paint flags and adds only the underline.
		mResendPinCodeTextView.setPaintFlags(mResendPinCodeTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
	}
	
	/**
	 * Set all UI-Components by current update state of stored verification status data.
	 */
	public void setConfiguration(){
		
		// Any exception is logged and leaves the views as they were.
		try{
		
			VerificationStatusResponse responseDO = 
				(VerificationStatusResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status");
			
			// Codes map as UNV to unverified, PAR to short registration, FUL to fully verified,
			// IDV to PIN entry or ID verified, and BNK to PIN entry; an unknown code changes
			// nothing.
			if((responseDO!=null)&&(responseDO.PlayerStatuses!=null)&&(responseDO.PlayerStatuses.PlayerVerificationStatus!=null)){
				// Differ by Player-Status.
				if(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("UNV")){
					setUnverifiedState();
				} else if(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("PAR")){
					setShortRegistrationState();
				} else if(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("FUL")){
					setFullyVerifiedState();
				} else if(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("IDV")){
					// Differ by PinCodeStatus.
					if((responseDO.PlayerStatuses.PinCodeStatus.equalsIgnoreCase("SNT"))||(responseDO.PlayerStatuses.PinCodeStatus.equalsIgnoreCase("REQ"))){
						// For IDV, a PinCodeStatus of SNT or REQ means PIN entry and any other
						// value means ID verified; a null PinCodeStatus throws and is logged by
						// the catch below.
						setEnterPinCodeState();
					} else {
						setIdVerifiedState();
					}
				} else if(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("BNK")){
					setEnterPinCodeState();
				}
				
			} else {
				// No stored response, no PlayerStatuses or no status code hides every view.
				setEmptyUIState();
			}
			
		} catch (Exception ex){
			if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment setConfiguration() ---> Exception: "+ex.getMessage());
		}
		
	}

	public void setEmptyUIState(){
		// Also hides mEnhancementView, which setFullyVerifiedState leaves unchanged.
		mUIState = PLAYER_STATUS_UI_STATE_EMPTY;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.GONE);
		if(!(mPlayerStatusTextView==null)) mPlayerStatusTextView.setVisibility(View.GONE);
		if(!(mDescriptionTextView==null)) mDescriptionTextView.setVisibility(View.GONE);
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.GONE);
		if(!(mActionButton==null)) mActionButton.setVisibility(View.GONE);
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.GONE);
		if(!(mEnhancementView==null)) mEnhancementView.setVisibility(View.GONE);
	}
	
	// Fixed configurations for specific buttons.
	public void setFullyVerifiedState(){
		// Leaves mEnhancementView untouched; on the PIN-accepted path TheHandler calls
		// setEmptyUIState first, which hides it.
		mUIState = PLAYER_STATUS_UI_STATE_FULLY_VERIFIED;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.VISIBLE);
		if(!(mPlayerStatusTextView==null)) { mPlayerStatusTextView.setVisibility(View.VISIBLE); mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_fully_verified))); }
		if(!(mDescriptionTextView==null)) { mDescriptionTextView.setVisibility(View.VISIBLE); mDescriptionTextView.setText(getString(R.string.player_profile_player_status_fully_verified_description)); }
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.GONE);
		if(!(mActionButton==null)) mActionButton.setVisibility(View.GONE);
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.GONE);
	}
	public void setIdVerifiedState(){
		mUIState = PLAYER_STATUS_UI_STATE_ID_VERIFIED;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.VISIBLE);
		if(!(mPlayerStatusTextView==null)) { mPlayerStatusTextView.setVisibility(View.VISIBLE); mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_id_verified))); }
		if(!(mDescriptionTextView==null)) { mDescriptionTextView.setVisibility(View.VISIBLE); mDescriptionTextView.setText(getString(R.string.player_profile_player_status_id_verified_description)); }
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.GONE);
		if(!(mActionButton==null)) { mActionButton.setVisibility(View.VISIBLE); mActionButton.setText(getString(R.string.player_profile_player_status_id_verified_button)); }
		// The resend link is shown here as well as in the PIN-entry state.
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.VISIBLE);
		if(!(mEnhancementView==null)) { mEnhancementView.setVisibility(View.GONE); }
	}
	public void setUnverifiedState(){
		mUIState = PLAYER_STATUS_UI_STATE_UNVERIFIED;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.VISIBLE);
		if(!(mPlayerStatusTextView==null)) { mPlayerStatusTextView.setVisibility(View.VISIBLE); mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_id_unverified))); }
		if(!(mDescriptionTextView==null)) { mDescriptionTextView.setVisibility(View.VISIBLE); mDescriptionTextView.setText(getString(R.string.player_profile_player_status_id_unverified_description)); }
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.GONE);
		if(!(mActionButton==null)) { mActionButton.setVisibility(View.VISIBLE); mActionButton.setText(getString(R.string.player_profile_player_status_id_unverified_button)); }
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.GONE);
		if(!(mEnhancementView==null)) { mEnhancementView.setVisibility(View.GONE); }
	}
	public void setEnterPinCodeState(){
		mUIState = PLAYER_STATUS_UI_STATE_ENTER_PIN_CODE;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.VISIBLE);
		
		// The stored status is read again to pick the description: BNK gets the general PIN
		// description, and any other code or a null response gets the pin-code-sent one.
		VerificationStatusResponse responseDO = 
			(VerificationStatusResponse)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.verification.status");
		if(!(mPlayerStatusTextView==null)) { 
			mPlayerStatusTextView.setVisibility(View.VISIBLE); 
			// Reads PlayerStatuses without a null check; setConfiguration only calls this after
			// checking it.
			if((responseDO!=null)&&(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("BNK"))){
				mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_enter_pin_code))); 
			} else {
				mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_enter_pin_code))); 
			}
		}
		if(!(mDescriptionTextView==null)) { 
			mDescriptionTextView.setVisibility(View.VISIBLE); 
			if((responseDO!=null)&&(responseDO.PlayerStatuses.PlayerVerificationStatus.equalsIgnoreCase("BNK"))){
				mDescriptionTextView.setText(getString(R.string.player_profile_player_status_enter_pin_code_description)); 
			} else {
				mDescriptionTextView.setText(getString(R.string.player_profile_player_status_enter_pin_code_pin_code_sent_description)); 
			}
		}
		// PIN field, action button and resend link are all shown, and the button then runs
		// startPinCodeVerificationOnServer.
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.VISIBLE);
		if(!(mActionButton==null)) { mActionButton.setVisibility(View.VISIBLE); mActionButton.setText(getString(R.string.player_profile_player_status_enter_pin_code_button)); }
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.VISIBLE);
		if(!(mEnhancementView==null)) { mEnhancementView.setVisibility(View.GONE); }
	}
	public void setShortRegistrationState(){
		// The button in this state leaves for registration step two rather than calling the
		// gateway.
		mUIState = PLAYER_STATUS_UI_STATE_SHORT_REGISTRATION;
		if(!(mSubTitleTextView==null)) mSubTitleTextView.setVisibility(View.VISIBLE);
		if(!(mPlayerStatusTextView==null)) { mPlayerStatusTextView.setVisibility(View.VISIBLE); mPlayerStatusTextView.setText(Html.fromHtml(getString(R.string.player_profile_player_status_short_registration_completed))); }
		if(!(mDescriptionTextView==null)) { mDescriptionTextView.setVisibility(View.VISIBLE); mDescriptionTextView.setText(getString(R.string.player_profile_player_status_short_registration_completed_description)); }
		if(!(mPinCodeEditText==null)) mPinCodeEditText.setVisibility(View.GONE);
		if(!(mActionButton==null)) { mActionButton.setVisibility(View.VISIBLE); mActionButton.setText(getString(R.string.player_profile_player_status_short_registration_completed_button)); }
		if(!(mResendPinCodeTextView==null)) mResendPinCodeTextView.setVisibility(View.GONE);
		if(!(mEnhancementView==null)) { mEnhancementView.setVisibility(View.GONE); }
	}
	
	/**
	 * Starts the request for a Pin Code from server.
	 */
	private void startRequestPinCodeFromServer(){
		// Clears any earlier PIN error, so showErrorDialog reads only this request's error.
		BaseActivity.getBaseActivity().getService().deleteFromStorage("key.pin.code.error");
		
		// Without a logged-in player nothing is sent and no progress indicator starts.
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		if((loginInfoDO!=null)&&(loginInfoDO.Player!=null)){
			
			RequestWithSessionData requestDO = new RequestWithSessionData();
			requestDO.sessionData = new SessionData();
			requestDO.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestDO.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			
			// Set before sending, so a failure reported to TheHandler is shown as a PIN error.
			isPinCodeRelatedError = true;
			
			BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
			
			BaseActivity.getBaseActivity().getService().getGatewayAPI().startRequestPinCode(requestDO,43,27);
			
		}
	}
	
	/**
	 * Start Request PostIdent from Server.
	 */
	private void startRequestPostIdentFromServer(){
		// Unlike the PIN paths, isPinCodeRelatedError is left as it was, so a failure shows
		// whichever error the current flags select.
		BaseActivity.getBaseActivity().getService().deleteFromStorage("key.pin.code.error");
		
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();

		if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment startRequestPostIdentFromServer() ---> Called! 1");
		
		if((loginInfoDO!=null)&&(loginInfoDO.Player!=null)){
			
			if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment startRequestPostIdentFromServer() ---> Called! 2");
			
			RequestWithSessionData requestDO = new RequestWithSessionData();
			requestDO.sessionData = new SessionData();
			requestDO.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestDO.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			
			BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
			
			BaseActivity.getBaseActivity().getService().getGatewayAPI().startRequestPostIdent(requestDO,43,27);
		}
		
	}
	
	/**
	 * Send the Pin Code entered from User to server for verification.
	 */
	private void startPinCodeVerificationOnServer(){
		isPinCodeRelatedError = true;
		// Only the verification-status error is cleared here; the stored PIN error is left as it
		// was.
		BaseActivity.getBaseActivity().getService().deleteFromStorage("key.verification.status.error");
		
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		if((loginInfoDO!=null)&&(loginInfoDO.Player!=null)){
			
			VerifyPinCodeRequest requestDO = new VerifyPinCodeRequest();
			requestDO.sessionData = new SessionData();
			requestDO.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestDO.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			
			// Set the pin code need to be exactly 5 chars.
			if(mPinCodeEditText.getText()!=null){
				// A PIN must be exactly five characters; "1234" has length 4, so the field is
				// marked as an error, nothing is sent and no progress indicator starts.
				if((mPinCodeEditText.getText().toString().length()==5)){
					BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
					requestDO.pinCode = mPinCodeEditText.getText().toString();
					// The 44 here, where the other requests pass 43, is the value TheHandler
					// compares with msg.arg2 to show the fully verified state.
					BaseActivity.getBaseActivity().getService().getGatewayAPI().startVerifyPinCode(requestDO,44,27);
				} else {
					BaseActivity.getBaseActivity().setEditTextError(mPinCodeEditText);
				}
			}
			
		}
	}
	
	/**
	 * Show Enter Bank Account Data Dialog.
	 */
	public void showEnterBankAccountDataFragment(PlayerPaymentMethodDO ownAccountPaymentMethodDO,int sender){
		// The static isShown guard stops a second dialog; opening one clears the PIN flag so
		// errors go to the bank dialog branch of showErrorDialog.
		if(!EnterBankAccountIBANDataFragment.isShown){
			isPinCodeRelatedError = false;
			
			FragmentManager fm = getFragmentManager();
	        // A new dialog replaces the stored reference each time, so field highlighting and
	        // dismiss act on the latest one.
	        mEnterBankAccountDataFragment = new EnterBankAccountIBANDataFragment(ownAccountPaymentMethodDO,sender);
	        mEnterBankAccountDataFragment.show(fm, "enterBankAccountDataFragment");
		}
		
	}
	
	/**
     * Handles GUI operations which happen after a response from the Gateway-API on the background thread.
     */
    public static class TheHandler extends Handler {
    	/**
    	 * Weak, so a pending message does not keep a destroyed fragment alive; a collected target
    	 * ends handling early.
    	 */
    	private final WeakReference<PlayerStatusFragment> mTarget; 
    	TheHandler(PlayerStatusFragment target) { mTarget = new WeakReference<PlayerStatusFragment>(target); }
    	
        @Override public void handleMessage(Message msg) {
        	PlayerStatusFragment target = mTarget.get();
    		
    		// Stop the progress bar.
        	BaseActivity.getBaseActivity().stopProgressIndicator();
        	
        	// The progress indicator is stopped before these checks, so it stops even when the
        	// message is dropped; the bank dialog's progress bar is hidden and its submit button
        	// re-enabled for every message that is handled.
        	if(msg!=null && target!=null){
        		if(target.mEnterBankAccountDataFragment!=null){ 
	        		target.mEnterBankAccountDataFragment.setProgressBarVisible(false);
	        		target.mEnterBankAccountDataFragment.mEnterBankAccountDataIBANSubmitIBANButton.setEnabled(true);
        		}
        	} else{
        		return;
        	}
        	
    		
    		// arg1 1 is success and 2 is failure; any other value gets only the cleanup above.
    		switch(msg.arg1){
    		
    			// Network successful.
    			case 1:
    				
    				// If the PIN Code has been accepted, show the fully verified state.
    				if(msg.arg2==44){
    					if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment handleMessage(Message msg) ---> msg.arg2 == GatewayAPI.ACTION_ON_POST_EXECUTE_PIN_CODE_ACCEPTED");
    					// Hides all views, the enhancement view included, then shows the verified
    					// state without reading the stored status.
    					target.setEmptyUIState();
    					target.setFullyVerifiedState();
    					
    				// Generic message update.
    				} else {
    					// Any other success rebuilds the UI from the stored status; if the bank
    					// dialog was open, the payment method counts as added, so the dialog
    					// closes, an Adjust event is tracked and the status is fetched again.
    					target.setConfiguration();
    				
	    				if(target.mIsShowingPopup){
	    					if(target.mEnterBankAccountDataFragment!=null){
	        					target.mEnterBankAccountDataFragment.dismiss();
	        					target.mIsShowingPopup = false;
	            				Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN")); // Payment Method Added Correctly
	            				// Hides every view again until the new status request completes.
	            				target.updateVerificationStatusAndUI();
	            				if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment handleMessage(Message msg) ---> target.startGetVerificationStatusFromServer();");
	            			}
	    				}
    				}
    				
    			break;
    			// Network error.
    			case 2: 
    				if(Settings.useLogger) Log.w("Lotto:","PlayerStatusFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
    				// Which error is shown depends on isPinCodeRelatedError and mIsShowingPopup at
    				// the moment the message is handled.
    				target.showErrorDialog(); 
    			break;
    			default:
    			break;
    		}
        }
    }
}
