/*
 * Runs the first registration screen. The user either types an email and two passwords, or signs
 * in with Facebook. Both paths end in startRegistrationStepOneProcess, which builds a RegisterData
 * and hands it to the gateway API while a progress indicator shows. Replies arrive as Messages on
 * the static TheHandler. On success it saves credentials, may send the push registration id,
 * tracks an Adjust event and opens step two. On failure it logs out of Facebook, clears user data
 * and shows an error dialog. State moves between screens through the service's key-value storage
 * and its permanent storage.
 */
package eu.valvolix.web.player;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.checkoutpaymentapproval.WebViewWithCloseButtonFragment;
import eu.valvolix.web.commonutils.TextValidationTools;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.RegisterData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SetPushNotificationsDeviceRegistrationIdRequestData;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A BaseActivity whose gateway replies reach it only through TheHandler, so onCreate must create
 * mHandler before any registration request is sent.
 */
public class RegisterStepOneActivity extends BaseActivity {

    private EditText mEmailEditText, mPasswordEditText, mConfirmPasswordEditText, mMobilePhoneEditText;
    private Button mGoToNextScreenButton, mRegisterWithFacebookButton;
    private CheckBox mAcceptAgbCheckBox;
    private WebView mDisclaimerWebView;
    private RegisterData mRegisterData = null;
    /**
     * Loaded in onResume and passed on unchanged to step two and to the error dialog's parameters.
     */
    private int mActionAfterLogin = 0;

    /**
     * Stays 0 until onResume reads it from storage. REGISTER_MODE_SOCIAL makes onResume start a
     * Facebook registration with no button press, and TheHandler sets it back to 0 after that
     * registration succeeds.
     */
    private int mMode = 0;
    public static final int REGISTER_MODE_LOCAL = 1;
    public static final int REGISTER_MODE_SOCIAL = 2;

    /**
     * Cleared in onDestroy only while it still points to the instance being destroyed, so an older
     * instance cannot wipe a newer one's reference.
     */
    private static RegisterStepOneActivity mRegisterStepOneActivity;
    /**
     * Public and static so gateway code outside the activity can post replies to it. Each onCreate
     * replaces it with a handler bound to the new instance.
     */
    public static TheHandler mHandler;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Access token string from the last successful Facebook login. getUserDataFromFb copies it
     * into the stored FacebookInfo.
     */
    private String token;
    /**
     * Created with the activity. It only delivers LoginButton results because onActivityResult
     * forwards every result to it.
     */
    private CallbackManager fbCallbackManager = CallbackManager.Factory.create();

    /**
     * Chooses between typed fields and stored Facebook data in makeRegisterData, and chooses which
     * Adjust event is tracked on success.
     */
    private boolean isFacebookReg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a service none of the views can be set up, so the activity hands control back to
        // the splash screen and closes.
        if (getService() == null) {
            // Collapse up to the Splash Activity and force the System to re-load
            // service
            startSplashActivity();
            finish();
        } else {
            // Set before the handler is built so the handler's weak reference points at this
            // instance.
            mRegisterStepOneActivity = this;
            mHandler = new TheHandler(mRegisterStepOneActivity);
            // The layout must be inflated before the setup calls below, since each of them looks
            // up views with findViewById.
            setContentView(R.layout.register_step_one_activity_layout);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            actionBarSetup();
            setUpButtons();
            setUpFbButton();
            setUpEditTexts();
            setCheckBoxes();
            setUpWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both casts unbox an Object to int, so these storage keys must already hold Integer
        // values. A null here throws NullPointerException.
        mActionAfterLogin = (int) getService().fetchFromStorage("action.after.login");
        mMode = (int) getService().fetchFromStorage("social.or.local.mode.key");
        mRegisterData = (RegisterData) getService().fetchFromStorage("key.lotto.register.data.step.one");
        // Each saved field is written back only when it is non-null; otherwise the edit text keeps
        // its current text.
        if (mRegisterData != null) {
            if (mRegisterData.email != null)
                mEmailEditText.setText(mRegisterData.email);
            if (mRegisterData.password != null)
                mPasswordEditText.setText(mRegisterData.password);
            if (mRegisterData.confirmPassword != null)
                mConfirmPasswordEditText.setText(mRegisterData.confirmPassword);
        }

        // In social mode the Facebook identity is already in permanent storage, so registration is
        // sent at once using makeRegisterData's Facebook branch.
        if (mMode == REGISTER_MODE_SOCIAL) {
            isFacebookReg = true;
            startRegistrationStepOneProcess();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Writes mRegisterData, as loaded in onResume, to the service storage under the step-two
        // key. In the code shown it is not rebuilt from the current fields.
        getBaseActivity().getService().putToStorage("key.lotto.register.data.step.two", mRegisterData);
    }

    /**
     * This is our RegisterData Object builder method
     * Builds our RegisterData Object, from the input fields.
     */
    private RegisterData makeRegisterData() {
        // Player locale, date format, UTC offset, platform, brand and device data are filled in
        // the same way for both registration kinds.
        RegisterData registerData = new RegisterData();
        registerData.playerData = new PlayerData();
        registerData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
        registerData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
        registerData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
        registerData.platform = Settings.getPlatform();
        // The brand id is narrowed to a byte, so only its low 8 bits are kept.
        registerData.brandId = (byte) Settings.getBrandId();
        registerData.device = BaseActivity.getBaseActivity().getDeviceMetadata();
        // Defaults for a local registration: empty social key and token, and a single space as the
        // network type.
        registerData.socialNetworkKey = "";
        registerData.socialNetworkType = " ";
        registerData.socialNetworkToken = "";

        // Local registration takes the raw text of the three fields; any validation has already
        // happened in doValidation.
        if (!isFacebookReg) {
            registerData.email = mEmailEditText.getText().toString();
            registerData.password = mPasswordEditText.getText().toString();
            registerData.confirmPassword = mConfirmPasswordEditText.getText().toString();
        } else {
            FacebookInfo facebookInfo = (FacebookInfo) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
            // If no FacebookInfo is stored, only the defaults above are set; email and passwords
            // are left as RegisterData creates them.
            if (facebookInfo != null) {
                registerData.socialNetworkKey = facebookInfo.id;
                // "F" tags the account as Facebook. Email and both passwords are sent as empty
                // strings.
                registerData.socialNetworkType = "F";
                registerData.socialNetworkToken = facebookInfo.token;
                registerData.email = "";
                registerData.password = "";
                registerData.confirmPassword = "";
            }
        }

        return registerData;
    }

    /**
     * Shows an error dialog, after a network request has failed or got an API response with an error code
     */
    private void showErrorDialog() {
        // Reads the errors the failed request left in the service storage under this screen's key.
        ErrorMessage errorMessage = (ErrorMessage) getService().fetchFromStorage("key.lotto.register.step.one.errors");
        if (errorMessage != null) {
            try {
                // Ids above 50000 are handled here by marking fields and showing a custom dialog;
                // ids of 50000 or less go to the generic showAPIErrorDialog. Only the first error
                // in the list is looked at.
                if (errorMessage.Errors.get(0).ErrorId > 50000) {
                    // For 50002 or 50003 the email field is marked and focused, and the typed
                    // email is stored for later screens.
                    if (errorMessage.Errors.get(0).ErrorId == 50002 || errorMessage.Errors.get(0).ErrorId == 50003) {
                        setEditTextError(mEmailEditText);
                        mEmailEditText.requestFocus();
                        getService().putToStorage("email.for.registering.key", mEmailEditText.getText().toString());
                    }
                    if (errorMessage.Errors.get(0).ErrorId == 50005) {
                        setEditTextError(mPasswordEditText);
                        mPasswordEditText.requestFocus();
                    }
                    // For 50004 both password fields are marked and focus goes to the confirmation
                    // field.
                    if (errorMessage.Errors.get(0).ErrorId == 50004){
                        setEditTextError(mPasswordEditText);
                        setEditTextError(mConfirmPasswordEditText);
                        mConfirmPasswordEditText.requestFocus();
                    }
                    StandardDialogParams params = new StandardDialogParams();
                    // The positive and negative action codes are read by StandardDialogFragment
                    // when the buttons are pressed.
                    params.mActionOnPositive = 1;
                    params.mActionOnNegative = 3;
                    // The server's title is used when it is non-empty; otherwise the title falls
                    // back to the generic error string.
                    if (errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty()) {
                        params.mTitle = errorMessage.Errors.get(0).ErrorTitle;
                    } else {
                        params.mTitle = getString(R.string.error_dialog_title);
                    }
                    params.mText = errorMessage.Errors.get(0).ErrorDescription;
                    params.mPositiveButtonText = getString(R.string.register_step_one_error_dialog_positive_button_text);
                    params.mNegativeButtonText = getString(R.string.register_step_one_error_dialog_negative_button_text);
                    params.mActionAfterLogin = mActionAfterLogin;
                    StandardDialogFragment standardDialogFragment = new StandardDialogFragment(this, params);
                    standardDialogFragment.show(getFragmentManager(), "StandardDialogFragment");
                } else {
                    showAPIErrorDialog(errorMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // A null errorMessage is passed on as it is.
            showAPIErrorDialog(errorMessage);
        }
    }

    /**
     * ***** Layout Set Up Methods ******
     */

    private void actionBarSetup() {
        final ActionBar actionbar = getActionBar();
        // Shows the title and home icon. Setting home-as-up below adds the back arrow.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionbar.setIcon(R.drawable.action_bar_main_icon);
        actionbar.setTitle(R.string.registering_screen_title);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    private void setUpEditTexts() {
        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        setEditTextNormal(mEmailEditText);
        // Enter moves focus to the password field. Returning false lets the edit text still handle
        // the key, and the focus request runs for each Enter event received.
        mEmailEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mPasswordEditText.requestFocus();
                }
                return false;
            }
        });
        // Only logs the Next action. Returning false keeps the keyboard's own focus handling.
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (Settings.useLogger)
                        Log.w("Lotto:", "mEmailEditText: ACTION DONE ----> " + mEmailEditText.getText().toString());
                }
                return false;
            }
        });
        // Validates on every edit with redHighLight false. That only restores normal styling once
        // the email is valid; it shows no toasts and adds no error styling while typing.
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doEmailValidation(false);
            }
        });

        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        setEditTextNormal(mPasswordEditText);
        // Sets the password text to the default typeface in code, whatever the layout or input
        // type would otherwise apply.
        mPasswordEditText.setTypeface(Typeface.DEFAULT);

        // Enter moves focus on to the confirmation field. Returning false keeps the default key
        // handling.
        mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mConfirmPasswordEditText.requestFocus();
                }
                return false;
            }
        });
        // Live check of the 6 to 25 character rule. With redHighLight false it can only clear the
        // error styling, never set it.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doPasswordValidation(false);
            }
        });

        mConfirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        // Same default-typeface setting as the password field above.
        mConfirmPasswordEditText.setTypeface(Typeface.DEFAULT);
        setEditTextNormal(mConfirmPasswordEditText);
        // Only logs; always returns false, so every key goes to the edit text unchanged.
        mConfirmPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);
                if (event.getAction() == KeyEvent.KEYCODE_ENTER) {

                }
                return false;
            }
        });
        // Re-compares with the current password on each edit. Editing only the password field does
        // not re-run this check.
        mConfirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doConfirmPasswordValidation(false);
            }
        });
    }

    private void setCheckBoxes() {
        // The terms checkbox is read in doValidateAcceptAdgCheckBox, both by the Next button and
        // by the Facebook button's touch listener.
        mAcceptAgbCheckBox = (CheckBox) findViewById(R.id.acceptAGBCheckBox);
    }

    private void setUpButtons() {
        mGoToNextScreenButton = (Button) findViewById(R.id.nextButton);
        mGoToNextScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "mGoToNextScreenButton ----> Clicked");
                // A null login state means no one is logged in, so the form is validated and sent.
                // Otherwise registration is skipped and step two opens directly.
                if (checkForLoginState() == null) {
                    if (doValidation()) {
                        // Reset so makeRegisterData reads the typed fields even after an earlier
                        // Facebook attempt set the flag.
                        isFacebookReg = false;
                        startRegistrationStepOneProcess();
                    }
                } else {
                    startRegisterStepTwoActivity(mActionAfterLogin);
                }
            }
        });
    }

    private void setUpWebView() {
        mDisclaimerWebView = (WebView) findViewById(R.id.acceptAGBWebView);
        // JavaScript must be on for the disclaimer page to call the "Android" interface added
        // below.
        mDisclaimerWebView.getSettings().setJavaScriptEnabled(true);
        mDisclaimerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mDisclaimerWebView.getSettings().setAllowFileAccess(true);
        mDisclaimerWebView.setEnabled(true);

        mDisclaimerWebView.setWebChromeClient(new MyChromeClient());
        mDisclaimerWebView.setWebViewClient(new MyWebViewClient());
        // Exposes openWebFragment to the page's JavaScript under the name "Android".
        mDisclaimerWebView.addJavascriptInterface(new CheckoutPaymentApprovalWebInterface(getBaseActivity().getApplicationContext()), "Android");

        // Loads the disclaimer page bundled in the app's assets.
        mDisclaimerWebView.loadUrl("file:///android_asset/register_step_one.html");
    }

    private boolean doValidation() {
        // Runs all four checks without short-circuiting, so every bad input gets its styling and
        // toast. For example, an invalid email plus an unchecked box gives two toasts and returns
        // false.
        boolean isValid = true;
        if (!doEmailValidation(true))
            isValid = false;
        if (!doPasswordValidation(true))
            isValid = false;
        if (!doConfirmPasswordValidation(true))
            isValid = false;
        if (!doValidateAcceptAdgCheckBox())
            isValid = false;
        return isValid;
    }

    private boolean doConfirmPasswordValidation(boolean redHighLight) {
        boolean isValid = false;
        // An empty confirmation is never valid. It gets normal styling, and a toast only when
        // redHighLight is true.
        if (mConfirmPasswordEditText.getText().toString().isEmpty()) {
            setEditTextNormal(mConfirmPasswordEditText);
            if (redHighLight)
                makeToast(getString(R.string.password_does_not_match_confirmation_toast));
        } else if (mConfirmPasswordEditText.getText() != null && mPasswordEditText.getText() != null) {
            // A mismatch is marked in red only on a full validation. A match clears the styling
            // and is the only case that returns true.
            if (!mConfirmPasswordEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
                if (redHighLight) {
                    setEditTextError(mConfirmPasswordEditText);
                    makeToast(getString(R.string.password_does_not_match_confirmation_toast));
                }
            } else {
                isValid = true;
                setEditTextNormal(mConfirmPasswordEditText);
            }
            if (redHighLight &&  mConfirmPasswordEditText.getText().toString().isEmpty()) {
                setEditTextNormal(mConfirmPasswordEditText);
                makeToast(getString(R.string.password_does_not_match_confirmation_toast));
            }
        }
        return isValid;
    }

    private boolean doPasswordValidation(boolean redHighLight) {
        boolean isValid = false;
        // Valid lengths are 6 to 25 inclusive. A 5-character password fails, and 6 or 25
        // characters pass; failures are styled and toasted only when redHighLight is true.
        if (mPasswordEditText.getText() != null && mPasswordEditText.getText().length() > 0) {
            if (mPasswordEditText.getText().length() < 6 || mPasswordEditText.getText().length() > 25) {
                if (redHighLight) {
                    setEditTextError(mPasswordEditText);
                    makeToast(getString(R.string.password_is_not_good_toast));
                    if (Settings.useLogger)
                        Log.w("Lotto:", "mPasswordEditText: ACTION DONE ----> password is too short or long");
                }
            } else {
                isValid = true;
                setEditTextNormal(mPasswordEditText);
            }
        }
        // An empty password returns false. On a full validation the field keeps normal styling and
        // a toast asks for a proper password.
        if (redHighLight &&  mPasswordEditText.getText().toString().isEmpty()){
            setEditTextNormal(mPasswordEditText);
            makeToast(getString(R.string.password_is_not_good_toast));
        }
        return isValid;
    }

    private boolean doEmailValidation(boolean redHighLight) {
        boolean isValid = false;
        if (Settings.useLogger)
            Log.w("Lotto:", "doEmailValidation ----> Called");
        // Only text of 1 to 74 characters reaches the email format check. Text of 75 or more
        // returns false with no styling change and no toast.
        if (mEmailEditText.getText() != null && mEmailEditText.getText().length() > 0 && mEmailEditText.getText().length() < 75) {
            if (TextValidationTools.emailAddressEvaluator(mEmailEditText.getText().toString())) {
                isValid = true;
                setEditTextNormal(mEmailEditText);
            } else {
                if (redHighLight) {
                    setEditTextError(mEmailEditText);
                    makeToast(getString(R.string.fill_up_email_please));
                    if (Settings.useLogger)
                        Log.w("Lotto:", "mEmailEditText: ACTION DONE ----> email not valid");
                }
            }
        }
        // An empty email on a full validation gets a toast but normal, not red, styling.
        if (redHighLight && (mEmailEditText.getText() == null || mEmailEditText.getText().toString().isEmpty())) {
            setEditTextNormal(mEmailEditText);
            makeToast(getString(R.string.fill_up_email_please));
            if (Settings.useLogger)
                Log.w("Lotto:", "doEmailValidation ----> Empty field detected");
        }
        return isValid;
    }

    private boolean doValidateAcceptAdgCheckBox() {
        boolean isValid = false;
        // Shows the terms toast each time it finds the box unchecked, including each touch on the
        // Facebook button.
        if (mAcceptAgbCheckBox.isChecked()) {
            isValid = true;
        } else {
            makeToast(getString(R.string.register_step_two_accept_agb_toast));
        }
        return isValid;
    }

    private void startSendRegistrationIdToServer(LoginInfoDO loginInfo) {

        if (Settings.useLogger)
            Log.w("Lotto:", "RegisterStepTwoActivity startSendRegistrationIdToServer() ---> Called");
        String deviceRegId = getBaseActivity().getService().getPermanentStorage().getRegistrationId();
        // The request is sent only when a device registration id is stored; otherwise the method
        // does nothing.
        if (deviceRegId != null && !deviceRegId.isEmpty()) {
            SetPushNotificationsDeviceRegistrationIdRequestData requestData = new SetPushNotificationsDeviceRegistrationIdRequestData();
            requestData.previousStoreIdentificationCode = "";
            requestData.storeIdentificationCode = deviceRegId;
            // The second assignment replaces the empty string with the stored previous id.
            requestData.previousStoreIdentificationCode = getBaseActivity().getService().getPermanentStorage().getPreviousRegistrationId();
            requestData.sessionData = new SessionData();
            // The session comes from the login info of the new account; the caller has already
            // checked that Player is non-null.
            requestData.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;
            getService().getGatewayAPI().startSetPushNotificationDeviceRegistrationId(
                    requestData, -1, 3);
        }
    }

    /**
     * After successfully authentication with the gateway,
     * we want to save credentials for automatically login, on
     * next time when the app is starting up
     */
    private void saveCredentials() {
        // Called on every successful registration, including Facebook ones, where the saved values
        // are whatever the email and password fields hold at that moment.
        getService().getPermanentStorage().saveUsername(mEmailEditText.getText().toString());
        getService().getPermanentStorage().saveShouldAutoLogin(true);
        getService().getPermanentStorage().savePassword(mPasswordEditText.getText().toString());
    }

    private void startRegistrationStepOneProcess(){
        // Old user data is cleared before the new request so it cannot mix with the account being
        // created.
        BaseActivity.getBaseActivity().clearOldUserData(false);
        startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
        // The 7 passed here is the same value TheHandler checks in msg.arg2 before opening step
        // two.
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startRegisterStepOne(makeRegisterData(), 7, 4);
    }

    /**
     *:::::::::::::::::::::::::::::::::::::::: FACEBOOK ::::::::::::::::::::::::::::::::::::::::::::
     */

    private void setUpFbButton() {
        LoginButton loginButton = (LoginButton) findViewById(R.id.fbRegisterStepOneButton);

        // Enlarges the SDK's icon by the scale factor, truncated to whole pixels. For example, a
        // 24 by 24 pixel icon gets 34 by 34 bounds, because 24 × 1.45 = 34.8.
        final float fbIconScale = 1.45F;
        Drawable drawable = getBaseActivity().getResources().getDrawable(
                com.facebook.R.drawable.com_facebook_button_icon);
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale),
                (int)(drawable.getIntrinsicHeight()*fbIconScale));
        loginButton.setCompoundDrawables(drawable, null, null, null);
        loginButton.setCompoundDrawablePadding(getBaseActivity().getResources().
                getDimensionPixelSize(R.dimen.fb_margin_override_textpadding)
        );

        // Padding from dimension resources on the left, top and bottom; the right padding is 0.
        loginButton.setPadding(getBaseActivity().getResources().
                        getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getBaseActivity().getResources().
                        getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getBaseActivity().getResources().
                        getDimensionPixelSize(R.dimen.fb_margin_override_bottom)
        );

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("public_profile");
        // The email permission is requested because getUserDataFromFb reads the "email" field and
        // fails without it.
        permissions.add("email");
        loginButton.setReadPermissions(permissions);

        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "FACEBOOK setUpFbButton() ----> setOnTouchListener TOUCHED! ");
                // Returning true consumes the touch, so the Facebook login never starts while the
                // terms box is unchecked. Every touch event calls the check, so a single tap can
                // show the toast more than once.
                return !doValidateAcceptAdgCheckBox();
            }
        });

        loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Keeps the token string, then asks the Graph API for the profile; registration
                // starts only after that reply.
                token = loginResult.getAccessToken().getToken();
                if (Settings.useLogger)
                    Log.w("Lotto:", "FACEBOOK setUpFbButton() ----> loginResult.getAccessToken() received");
                getUserDataFromFb();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "FACEBOOK setUpFbButton() ----> onError(FacebookException exception)");
            }
        });

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    if (Settings.useLogger)
                        Log.w("Lotto:", "FACEBOOK nCurrentProfileChanged() ----> profile: " + currentProfile.describeContents());
                }
            }
        };
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        // Only the token tracker is started explicitly here. Both trackers are stopped in
        // onDestroy.
        accessTokenTracker.startTracking();
    }

    private void getUserDataFromFb(){
        // Uses the SDK's current token, which the successful login has just set.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (Settings.useLogger)
            Log.w("Lotto:", "FACEBOOK getUserDataFromFb() ----> accessToken: " + accessToken.toString());
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (Settings.useLogger)
                    Log.w("Lotto:", "FACEBOOK getUserDataFromFb() ----> response: " + response.toString());
                try {
                    FacebookInfo facebookInfo = new FacebookInfo();
                    // getString throws JSONException for any missing field, for example email when
                    // that permission was refused. The catch below then only logs, and no
                    // registration is sent.
                    facebookInfo.id = object.getString("id");
                    facebookInfo.firstName = object.getString("first_name");
                    facebookInfo.lastName = object.getString("last_name");
                    facebookInfo.email = object.getString("email");
                    facebookInfo.gender = object.getString("gender");
                    facebookInfo.token = token;
                    // Stored in permanent storage so makeRegisterData's Facebook branch, and a
                    // later social-mode onResume, can read it.
                    BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.facebook.info", facebookInfo);
                    isFacebookReg = true;
                    startRegistrationStepOneProcess();
                } catch (Exception ex) {
                    if (Settings.useLogger)
                        Log.w("Lotto:", "FACEBOOK getUserDataFromFb() ----> Exception: " + ex.getMessage());
                }
            }
        });
        Bundle parameters = new Bundle();
        // Requests more fields than are read; only id, names, email and gender are used above.
        parameters.putString("fields", "id,name,link,email,birthday,first_name,gender,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the trackers so they no longer receive SDK broadcasts after the activity is gone.
        if (mRegisterStepOneActivity == this)
            mRegisterStepOneActivity = null;
        if (profileTracker != null)
            profileTracker.stopTracking();
        if (accessTokenTracker != null)
            accessTokenTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the LoginButton callback registered in setUpFbButton fire.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     **** WebViewClient SubClass
     */

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning true keeps every link clicked in the disclaimer page from loading in this
         * WebView; the URL is only logged. Pages are opened through openWebFragment instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Settings.useLogger)
                Log.w("Lotto:", " MyWebViewClient ---> URL: " + url);
            return true;
        }
    }

    /**
     * Adds no overrides; the WebChromeClient defaults apply.
     */
    private class MyChromeClient extends WebChromeClient {
    }

    /**
     **** The Handler SubClass
     */

    public static class TheHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed activity alive. Messages that
         * arrive after it has been collected are dropped.
         */
        private final WeakReference<RegisterStepOneActivity> mTarget;

        TheHandler(RegisterStepOneActivity target) {
            mTarget = new WeakReference<RegisterStepOneActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                final RegisterStepOneActivity target = mTarget.get();
                if (target == null)
                    return;
                // Any reply ends the progress indicator before its outcome is handled.
                target.stopProgressIndicator();
                switch (msg.arg1) {
                    // arg1 1 is the success path. Credentials are saved first, and the push
                    // registration id is sent only when login info with a Player is stored.
                    case 1:
                        LoginInfoDO infoObj = (LoginInfoDO) target.getService().fetchFromStorage("key.lotto.login.info");
                        target.saveCredentials();
                        if (infoObj != null){
                            if (infoObj.Player != null) {
                                target.startSendRegistrationIdToServer(infoObj);
                            }
                        }
                        if (Settings.useLogger)
                            Log.w("Lotto:", "RegisterStepOneActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
                        switch (msg.arg2) {
                            case 7:
                                if (Settings.useLogger)
                                    Log.w("Lotto:", "RegisterStepOneActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> start HomeActivity");
                                // Local and Facebook registrations are reported to Adjust as
                                // separate events.
                                if (!target.isFacebookReg)
                                    Adjust.trackEvent(new AdjustEvent("411dhj"));
                                else
                                    Adjust.trackEvent(new AdjustEvent("l6r9p4"));

                                target.startRegisterStepTwoActivity(target.mActionAfterLogin);
                                // After a social-mode registration, the mode and flag are reset
                                // and the activity closes, so returning to it cannot trigger
                                // another automatic registration from onResume.
                                if (target.mMode == REGISTER_MODE_SOCIAL) {
                                    target.mMode = 0;
                                    target.isFacebookReg = false;
                                    target.finish();
                                }
                                break;

                            // For arg2 41 the screen only closes. Any other arg2 leaves the screen
                            // open after the credentials are saved.
                            case 41:
                                target.finish();
                                break;
                        }
                        break;


                    case 2:
                        if (Settings.useLogger)
                            Log.w("Lotto:", "RegisterStepOneActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
                        // On failure the Facebook session is logged out and user data cleared, so
                        // a retry starts a fresh login, before the stored errors are shown.
                        LoginManager.getInstance().logOut();
                        BaseActivity.getBaseActivity().clearOldUserData(true);
                        target.showErrorDialog();
                        break;

                }
            }
        }
    }

    /**
     **** Web Interface SubClass
     */

    private class CheckoutPaymentApprovalWebInterface {
        /**
         * Stored by the constructor; openWebFragment does not read it.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        CheckoutPaymentApprovalWebInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void openWebFragment(String url) {
            FragmentManager fragmentManager =
                    getBaseActivity().getSupportFragmentManager();
            WebViewWithCloseButtonFragment webViewWithCloseButtonFragment =
                    new WebViewWithCloseButtonFragment(url);
            webViewWithCloseButtonFragment.show(fragmentManager,
                    "WebViewWithCloseButtonFragment");
            // The URL is given both to the constructor and to loadURL after show.
            webViewWithCloseButtonFragment.loadURL(url);
        }
    }
}
