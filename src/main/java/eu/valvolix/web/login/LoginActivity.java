/*
 * Runs the login screen, with an email and password login and a Facebook login, and routes the
 * user to the next screen once the server accepts them. Text listeners call the validators, which
 * enable the login button only while both fields pass. Each button then hands a request to the
 * gateway API held by the service. Results come back as Messages on the static TheHandler: arg1
 * tells success from failure, and arg2 picks which screen to open or which step comes next. Login
 * info, error details, request payloads and Facebook profile data pass between these steps through
 * the service's storage keys and permanent storage.
 */
package eu.valvolix.web.login;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.commonutils.TextValidationTools;
import eu.valvolix.web.dataobjects.ChangePasswordRequestData;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.NewPasswordRequestData;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SetPushNotificationsDeviceRegistrationIdRequestData;
import eu.valvolix.web.dataobjects.SocialNetworkConnectData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
	///////////////////////////////////Variables///////////////////////////////////////
	private EditText mEmailEditText;
	/**
	 * View fields are bound in setUpButtons and setUpEditTexts, so they stay null if onCreate
	 * takes the splash branch.
	 */
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private Button mRegisterButton;
	private Button mResetPasswordButton;
	private CheckBox mKeepMeLoggedCheckBox;

	/**
	 * The password and email that the login button sends; doValidation copies them from the
	 * fields, and clearPassword empties the password.
	 */
	private String mPassword = "";
	private String mEmail = "";

	/**
	 * Kept only so the reset-password dialog is reachable after showEnterBirthdayDialogFragment
	 * creates it.
	 */
	private EnterBirthdayToResetPasswordFragment mEnterBirthdayToResetPasswordFragment;

	/**
	 * Set by makeChangePasswordFragment and cleared by the handler after the change-password
	 * result or any failure, so a success message does not reopen the dialog while one is already
	 * showing.
	 */
	public boolean isChangePasswordInProcess = false;

	/**
	 * Static so the gateway side can post results without a reference to an activity; each new
	 * instance replaces it in onCreate.
	 */
	public static TheHandler mHandler;
	/**
	 * Mirrors the keep-me-logged checkbox; saveCredentials writes credentials only while it is
	 * true.
	 */
	private boolean mShouldAutoLogin = true;
	/**
	 * Code read from storage in onResume; it is passed to login and registration, and after a
	 * password change it replaces arg2 so routing continues to the original destination.
	 */
	private int mActionAfterLogin = 0;
	/**
	 * Created with the activity; onActivityResult must forward results here or the Facebook
	 * callback registered in setUpFbButton never fires.
	 */
	private CallbackManager fbCallbackManager = CallbackManager.Factory.create();
	private static LoginActivity mLoginActivity;
	private ProfileTracker profileTracker;
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Facebook access token from a successful login, copied into FacebookInfo once the profile
	 * request completes.
	 */
	private String token;
	/**
	 * Chooses the analytics event on success and, for error 50251, whether to open registration
	 * instead of an error dialog.
	 */
	private boolean isFacebookLogin = false;

	//*******************************/
	//*************Life Cycle*****************/
	//*****************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Without a service nothing else here can work, so the user goes back to the splash screen
		// and no views are set up.
		super.onCreate(savedInstanceState);

		if (getService() == null)
		{
			startSplashActivity();
			finish();
		}
		else
		{
			setContentView(R.layout.login_activity_layout);

			// The static reference and the handler are set before the views, so results posted
			// during setup already have a target.
			mLoginActivity = LoginActivity.this;
			mHandler = new TheHandler(mLoginActivity);

			actionBarSetup();
			// Buttons are bound before the edit texts because the text listeners and validators
			// disable or enable mLoginButton.
			setUpButtons();
			setUpFbButton();
			setUpEditTexts();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Requires an Integer under this key; a missing value would fail unboxing into the int
		// field.
		mActionAfterLogin = (Integer) getService().fetchFromStorage("action.after.login");

		// An email left in storage (key "email.for.registering.key") is put into the field once
		// and then cleared, so later resumes keep what the user typed.
		mEmail = (String) getService().fetchFromStorage("email.for.registering.key");
		if (mEmail == null || mEmail.isEmpty())
		{
			// With no stored email, whatever is already typed is used if valid; otherwise the
			// button stays disabled.
			if (doEmailValidation(false))
			{
				mEmail = mEmailEditText.getText().toString();
			}
			else
			{
				mLoginButton.setEnabled(false);
			}
		}
		else
		{
			mEmailEditText.setText(mEmail);
			getService().putToStorage("email.for.registering.key", null);
		}
	}

	///////////////////////////////////////////////Class Own Methods/////////////////////////////////////////////
	////////////////////////////////////Set Up ActionBar////////////////////////////////////
	private void actionBarSetup()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionbar.setIcon(R.drawable.action_bar_main_icon);
		actionbar.setTitle(R.string.login_activity_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	////////////////////////////////////Set Up Edit Texts////////////////////////////////////
	private void setUpEditTexts()
	{
		// The email field resets its error style on each edit, validates quietly after each edit,
		// and validates with highlighting on key events and on the Next action.
		mEmailEditText = findViewById(R.id.emailEditText);
		setEditTextNormal(mEmailEditText);

		mEmailEditText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)// Enter Button Listener
			{
				if (Settings.useLogger)
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);

				// Runs on every key event delivered, both down and up, with highlighting, so a bad
				// password can produce its toast while the email is being typed.
				doValidation(true);

				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// Enter moves focus on to the password field; returning false leaves the event
					// to the default handling.
					mPasswordEditText.requestFocus();
				}

				return false;
			}
		});

		mEmailEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)// Next Button Listener
			{
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					doValidation(true);
					if (Settings.useLogger)
						Log.w("Lotto:", "mEmailEditText: ACTION DONE ----> " + mEmailEditText.getText().toString());
				}
				return false;
			}
		});

		mEmailEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setEditTextNormal(mEmailEditText);
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// doValidation enables the button when both fields pass, but on failure it only
				// disables it through a validator with non-empty text, so the button is also
				// disabled here.
				if (!doValidation(false))
					mLoginButton.setEnabled(false);

			}
		});

		mPasswordEditText = findViewById(R.id.passwordEditText);
		// Forces the default typeface on the password field.
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		setEditTextNormal(mPasswordEditText);

		mPasswordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)// Done Button Listener
			{
				if (actionId == EditorInfo.IME_ACTION_DONE) // If press Done button
				{
					doValidation(true); // perform validation
				}

				return false;
			}
		});

		mPasswordEditText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)// Enter Button Listener
			{
				if (Settings.useLogger)
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: " + KeyEvent.KEYCODE_ENTER);

				// Copies the raw text on every key event, valid or not; doValidation overwrites it
				// again when both fields pass.
				mPassword = mPasswordEditText.getText().toString();
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					doValidation(true); // perform validation
				}

				return false;
			}
		});

		mPasswordEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setEditTextNormal(mPasswordEditText);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (!doValidation(false))
					mLoginButton.setEnabled(false);
			}
		});
	}

	/***************************************Set Up Buttons*********************************************/
	/**************************************************************************************************/
	private void setUpButtons()
	{
		mLoginButton = findViewById(R.id.loginButton);
		// Starts disabled; only doValidation turns it on.
		mLoginButton.setEnabled(false);
		mLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks this as a password login before sending, so the handler and
				// showErrorDialog treat the result that way.
				isFacebookLogin = false;
				mLoginButton.setEnabled(false);
				startProgressIndicator(getString(R.string.login_activity_process_indicator_text));
				// Password login leaves the social key and token empty, unlike the Facebook call
				// in startLoginWithFacebookData, which leaves email and password empty and passes
				// "F".
				getBaseActivity().getService().getGatewayAPI().startLogin(mEmail, mPassword, "", " ", "", mActionAfterLogin, 3);
			}
		});

		mRegisterButton = findViewById(R.id.loginActivityRegisterButton);
		mRegisterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startRegisterStepOneActivity(mActionAfterLogin, 1);
			}
		});

		mResetPasswordButton = findViewById(R.id.resetPasswordButton);
		mResetPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The reset flow needs a non-empty, valid email: empty text shows a toast, an
				// invalid one gets red highlighting, and only a valid one opens the birthday
				// dialog.
				if (mEmailEditText.getText() != null)
				{
					if (mEmailEditText.getText().toString().isEmpty())
					{
						makeToast(getString(R.string.login_activity_toast_enter_email));
					}
					else if (doEmailValidation(true))
					{
						showEnterBirthdayDialogFragment();
					}
				}
			}
		});

		mKeepMeLoggedCheckBox = findViewById(R.id.keepMeLoggedCheckBox);
		// Only a stored false changes the checkbox; otherwise it keeps its layout state and
		// mShouldAutoLogin stays true.
		if (getService().getPermanentStorage().getShouldAutoLogin() != true)
		{
			mKeepMeLoggedCheckBox.setChecked(false);
			mShouldAutoLogin = false;
		}

		mKeepMeLoggedCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isChecked())
				{
					mShouldAutoLogin = true;
					if (Settings.useLogger)
						Log.w("Lotto:", "mKeepMeLoggedCheckBox ---> CHECKED");
				}
				else
				{
					mShouldAutoLogin = false;
					if (Settings.useLogger)
						Log.w("Lotto:", "mKeepMeLoggedCheckBox ---> UNCHECKED");
				}
			}
		});
	}

	private void setUpFbButton()
	{
		// Set up FB Button
		LoginButton authButton = findViewById(R.id.fbLoginButton);
		// Scales the SDK icon's bounds; a 24 px intrinsic width becomes (int) 34.8 = 34 px.
		float zoomValue = 1.45F;
		Drawable icon = getBaseActivity().getResources().getDrawable(com.facebook.R.drawable.com_facebook_button_icon);
		icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * zoomValue), // larger icon, button
				(int) (icon.getIntrinsicHeight() * zoomValue));           // gets bigger but not blurry

		authButton.setCompoundDrawables(icon, null, null, null);
		authButton.setCompoundDrawablePadding(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
		authButton.setPadding(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr), getBaseActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
				0, getBaseActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));

		// Asks for public_profile and email; the profile request below needs email to be granted.
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("public_profile");
		permissions.add("email");

		authButton.setReadPermissions(permissions);
		// Callback registration
		authButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				// A successful login only stores the token and fetches the profile; the server
				// login starts after the profile arrives. Cancel does nothing, and error only
				// logs.
				token = loginResult.getAccessToken().getToken();
				if (Settings.useLogger)
					Log.w("Lotto:", "FACEBOOK setUpFbButton() ----> loginResult.getAccessToken().getToken() received");
				getUserDataFromFb();
			}

			@Override
			public void onCancel()
			{
			}

			@Override
			public void onError(FacebookException exception)
			{
				if (Settings.useLogger)
					Log.w("Lotto:", "FACEBOOK setUpFbButton() ----> onError(FacebookException exception)");
			}
		});

		// The profile tracker only logs; both trackers are stopped in onDestroy.
		profileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
			{
				if (currentProfile != null)
				{
					if (Settings.useLogger)
						Log.w("Lotto:", "FACEBOOK nCurrentProfileChanged() ----> profile: " + currentProfile.describeContents());
				}
			}
		};
		accessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
			}
		};
		accessTokenTracker.startTracking();
	}

	private void getUserDataFromFb()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (Settings.useLogger)
			Log.w("Lotto:", "FACEBOOK getUserDataFromFb() ----> accessToken: " + accessToken.toString());
		// Requests the current user's fields asynchronously and, on completion, saves them and
		// starts the server login.
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject object, GraphResponse response)
					{
						// getString throws if a field is missing, for example email when it was
						// not granted, and a null object throws too; the catch only logs, so no
						// login starts.
						try
						{
							FacebookInfo facebookInfo = new FacebookInfo();
							facebookInfo.id = object.getString("id");
							facebookInfo.firstName = object.getString("first_name");
							facebookInfo.lastName = object.getString("last_name");
							facebookInfo.email = object.getString("email");
							facebookInfo.gender = object.getString("gender");
							facebookInfo.token = token;
							// Saved under "key.facebook.info" because startLoginWithFacebookData,
							// makeSocialNetworkConnectData and showSubmitPasswordDialog read it
							// back from there.
							getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.facebook.info", facebookInfo);
							isFacebookLogin = true;
							mLoginButton.setEnabled(false);
							startLoginWithFacebookData();
						}
						catch (Exception ex)
						{
							if (Settings.useLogger)
								Log.w("Lotto:", "FACEBOOK getUserDataFromFb() ----> Exception: " + ex.getMessage());
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,email,birthday,first_name,gender,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Sends a Facebook login from the stored profile; it also runs again after a social network
	 * connect succeeds (arg2 53).
	 */
	private void startLoginWithFacebookData()
	{
		startProgressIndicator(getString(R.string.login_activity_process_indicator_text));
		FacebookInfo facebookInfo = (FacebookInfo) getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
		if (facebookInfo != null)
		{
			// The login is sent only if stored info exists; the progress indicator starts either
			// way.
			getService().getGatewayAPI().startLogin("", "", facebookInfo.id, "F", facebookInfo.token, mActionAfterLogin, 3);
		}
	}

	/***************************************Show Enter Birthday Fragment Bild**************************/
	/**************************************************************************************************/
	private void showEnterBirthdayDialogFragment()
	{
		// Opens the birthday dialog with the current email text.
		final FragmentManager fm = getFragmentManager();
		mEnterBirthdayToResetPasswordFragment = new EnterBirthdayToResetPasswordFragment(this, this, mEmailEditText.getText().toString());
		mEnterBirthdayToResetPasswordFragment.show(fm, "enterBirthdayDialogFragment");
	}

	/***************************************Do the Validation - Email and Password**********************/
	/**************************************************************************************************/
	private boolean doValidation(boolean redHighlight)
	{
		// Both validators run before the check, not short-circuited, so each field gets its own
		// highlighting even when the other one fails.
		boolean isValid = true;
		boolean passwordValidation = doPasswordValidation(redHighlight);
		boolean emailValidation = doEmailValidation(redHighlight);

		if (passwordValidation && emailValidation)
		{
			// The stored email and password change only when both pass, so the login button always
			// sends a validated pair.
			mEmail = mEmailEditText.getText().toString();
			mPassword = mPasswordEditText.getText().toString();
			mLoginButton.setEnabled(true);
		}
		else
			isValid = false;

		return isValid;
	}

	/***************************************Password Validation*****************************************/
	/**************************************************************************************************/
	private boolean doPasswordValidation(boolean redHighLight)
	{
		boolean passwordValidated = false;

		// Empty text returns false with no toast or highlight; non-empty text must be 6 to 25
		// characters long.
		if (mPasswordEditText.getText() != null && mPasswordEditText.getText().length() > 0)
		{
			// For example, 5 characters fails, 6 and 25 pass, and 26 fails.
			if (mPasswordEditText.getText().length() < 6 || mPasswordEditText.getText().length() > 25)
			{
				if (redHighLight)
				{
					setEditTextError(mPasswordEditText);
					makeToast(getString(R.string.password_is_not_good_toast));
					if (Settings.useLogger)
						Log.w("Lotto:", "mPasswordEditText: ACTION DONE ----> password is too short or long");
				}

				// Failure here disables the button even without highlighting.
				mLoginButton.setEnabled(false);
			}
			else
			{
				setEditTextNormal(mPasswordEditText);
				passwordValidated = true;
			}
		}

		if (mPasswordEditText.getText().toString().isEmpty())
		{
			setEditTextNormal(mPasswordEditText);
		}

		return passwordValidated;
	}

	/***************************************Email Validation********************************************/
	/**************************************************************************************************/
	private boolean doEmailValidation(boolean redHighLight)
	{
		boolean emailValidated = false;

		// Empty text returns false silently; non-empty text must pass
		// TextValidationTools.emailAddressEvaluator.
		if (mEmailEditText.getText() != null && mEmailEditText.getText().length() > 0)
		{
			if (!TextValidationTools.emailAddressEvaluator(mEmailEditText.getText().toString()))
			{
				if (redHighLight)
				{
					setEditTextError(mEmailEditText);
				}

				mLoginButton.setEnabled(false);
			}
			else
			{
				setEditTextNormal(mEmailEditText);
				emailValidated = true;
			}
		}

		if (mEmailEditText.getText().toString().isEmpty())
		{
			setEditTextNormal(mEmailEditText);
		}

		return emailValidated;
	}

	/*****************************************SEND REG ID TO SERVER*******************************************************/
	/*********************************************************************************************************************/
	private void startSendRegistrationIdToServer(LoginInfoDO loginInfo)
	{
		// Called on every successful login that carries a player; it sends nothing when no
		// registration id is stored.
		if (Settings.useLogger)
			Log.w("Lotto:", "LoginActivity startSendRegistrationIdToServer() ---> Called");

		String deviceRegId = getBaseActivity().getService().getPermanentStorage().getRegistrationId();

		if (deviceRegId != null && !deviceRegId.isEmpty())
		{
			if (Settings.useLogger)
				Log.w("Lotto:", "LoginActivity startSendRegistrationIdToServer() ---> Begin Send");

			SetPushNotificationsDeviceRegistrationIdRequestData setPushNotificationsDeviceRegistrationIdRequestData = new SetPushNotificationsDeviceRegistrationIdRequestData();
			setPushNotificationsDeviceRegistrationIdRequestData.previousStoreIdentificationCode = "";
			setPushNotificationsDeviceRegistrationIdRequestData.storeIdentificationCode = deviceRegId;
			// Replaces the empty value set above with the stored previous id.
			setPushNotificationsDeviceRegistrationIdRequestData.previousStoreIdentificationCode = getBaseActivity().getService().getPermanentStorage().getPreviousRegistrationId();

			setPushNotificationsDeviceRegistrationIdRequestData.sessionData = new SessionData();
			// The session ids come from the just-returned login info, so this can only run after a
			// successful login.
			setPushNotificationsDeviceRegistrationIdRequestData.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;
			setPushNotificationsDeviceRegistrationIdRequestData.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;

			getService().getGatewayAPI().startSetPushNotificationDeviceRegistrationId(setPushNotificationsDeviceRegistrationIdRequestData, -1, 3);
		}
	}

	private void makeChangePasswordFragment()
	{
		// Set before the dialog is shown so the handler does not open a second one for the same
		// login.
		isChangePasswordInProcess = true;

		final FragmentManager fragmentManager = getFragmentManager();
		final ChangeTemporaryPasswordDialogFragment dialogFragment = new ChangeTemporaryPasswordDialogFragment(this, this);
		dialogFragment.show(fragmentManager, "changeTemporaryPasswordDialogFragment");
	}

	/////////////////////////////////////Show Error Dialog/////////////////////////////////////
	private void showErrorDialog()
	{
		// Reads the error the failed call left in storage and chooses a dialog by the first
		// error's id.
		ErrorMessage errorMessage = (ErrorMessage) getService().fetchFromStorage("key.lotto.login.errors");

		if (errorMessage != null)
		{
			try
			{
				// For 50251, a password login clears the password, refocuses the email and shows
				// the error; a Facebook login goes to registration step one with code 2 and closes
				// this screen.
				if (errorMessage.Errors.get(0).ErrorId == 50251)
				{
					if (!isFacebookLogin)
					{
						clearPassword();
						mEmailEditText.requestFocus();
						mLoginButton.setEnabled(false);
						makeErrorDialog(errorMessage);
					}
					else
					{
						startRegisterStepOneActivity(mActionAfterLogin, 2);
						finish();
					}
				}
				else if (errorMessage.Errors.get(0).ErrorId == 100118)
				{
					// For 100118, asks for a password, prefilled with the Facebook email.
					showSubmitPasswordDialog();
				}
				else if (errorMessage.Errors.get(0).ErrorId == 50254)
				{
					String localeErrorMessageTitle = getString(R.string.custom_error_self_exluded_title);
					// The server's title is used when present; for example, an empty ErrorTitle
					// falls back to the local string.
					if (errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty())
					{
						localeErrorMessageTitle = errorMessage.Errors.get(0).ErrorTitle;
					}

					makeCustomDialog(localeErrorMessageTitle, errorMessage, getString(R.string.custom_error_go_to_help_button_text), getString(R.string.custom_error_contact_help_button_text));
				}
				else if (errorMessage.Errors.get(0).ErrorId == 50253)
				{
					String localeErrorMessageTitle = getString(R.string.custom_error_disable_account_title);
					if (errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty())
					{
						localeErrorMessageTitle = errorMessage.Errors.get(0).ErrorTitle;
					}

					makeCustomDialog(localeErrorMessageTitle, errorMessage, getString(R.string.custom_error_go_to_help_button_text), getString(R.string.custom_error_contact_help_button_text));
				}
				else if (errorMessage.Errors.get(0).ErrorId > 0)
				{
					makeErrorDialog(errorMessage);
				}
				else
				{
					showAPIErrorDialog(errorMessage);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// With no stored error, the API error dialog is shown with null.
			showAPIErrorDialog(errorMessage);
		}
	}

	private void makeCustomDialog(String errorTitle, ErrorMessage errorMessage, String upperButtonText, String lowerButtonText)
	{
		final FragmentManager fragmentManager = getFragmentManager();
		// Only the first error's description is shown.
		final CustomErrorFragment customErrorFragment = new CustomErrorFragment(errorTitle, errorMessage.Errors.get(0).ErrorDescription, upperButtonText, lowerButtonText);
		customErrorFragment.show(fragmentManager, "customErrorFragment");
	}

	/**
	 * Sends the new password as both password and confirmation, using the session of the current
	 * login.
	 */
	public void startChangePasswordProcess(String tempPassword)
	{
		final ChangePasswordRequestData changePasswordRequestObj = new ChangePasswordRequestData();
		changePasswordRequestObj.confirmPassword = tempPassword;
		changePasswordRequestObj.password = tempPassword;

		// Without a successful login state there is no session to attach, so the generic API error
		// dialog is shown instead.
		final LoginInfoDO infoObj = checkForLoginState();

		if (infoObj != null && infoObj.IsSucceeded)
		{
			changePasswordRequestObj.sessionData = new SessionData();
			changePasswordRequestObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
			changePasswordRequestObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;

			getService().putToStorage("key.lotto.change.password.request.data", changePasswordRequestObj);
			// saveCredentials stores the new password, not the temporary one.
			mPassword = tempPassword;

			startProgressIndicator(getString(R.string.login_activity_process_indicator_text));
			// Request code 9 reaches the handler's arg2 == 9 branch, which clears the in-process
			// flag and replaces arg2 with mActionAfterLogin. For example, with 3 stored, the flow
			// continues into case 3: save credentials and open home.
			getService().getGatewayAPI().startChangePassword(9, 3);
		}
		else
		{
			showAPIErrorDialog(null);
		}

	}

	/**
	 * Builds the new-password request from the email field and the birthday, stores it for the
	 * gateway and sends it with code 8; case 8 in the handler shows the confirmation toast.
	 */
	public void startNewPasswordRequestProcess(String birthday)
	{
		NewPasswordRequestData newPasswordRequestData = new NewPasswordRequestData();
		newPasswordRequestData.birthDate = birthday;
		newPasswordRequestData.brandId = 1;
		newPasswordRequestData.email = mEmailEditText.getText().toString();
		newPasswordRequestData.playerData = new PlayerData();
		newPasswordRequestData.playerData.dateFormat = getBaseActivity().getDateFormat();
		newPasswordRequestData.playerData.languageCode = getBaseActivity().getLanguageCode();
		newPasswordRequestData.playerData.utcOffset = getBaseActivity().getTimeZoneOffsetUTC();

		startProgressIndicator(getString(R.string.new_password_request_progress_bar));
		getService().putToStorage("key.lotto.new.password.request.data", newPasswordRequestData);
		getService().getGatewayAPI().startRequestNewPassword(8, 3);
	}

	private void clearPassword()
	{
		mPassword = "";
		// Setting the text also fires the password watcher, which validates the now-empty field.
		mPasswordEditText.setText(mPassword);
		mLoginButton.setEnabled(false);
	}

	private void saveCredentials()
	{
		// Writes only while the box is checked; unchecking does not write false here. The password
		// is cleared afterwards either way.
		if (mShouldAutoLogin == true)
		{
			getService().getPermanentStorage().saveUsername(mEmail);
			getService().getPermanentStorage().saveShouldAutoLogin(mShouldAutoLogin);
			getService().getPermanentStorage().savePassword(mPassword);
			if (Settings.useLogger)
				Log.w("Lotto:", "LoginActivity ---> saveCredentials() ---> CREDENTIALS SAVED: " + mShouldAutoLogin);
		}

		clearPassword();
	}

	/**
	 * Builds the connect request; without stored Facebook info, the social fields and password
	 * stay unset.
	 */
	private SocialNetworkConnectData makeSocialNetworkConnectData(String tempPassword)
	{
		SocialNetworkConnectData socialNetworkConnectData = new SocialNetworkConnectData();
		final FacebookInfo facebookInfo = (FacebookInfo) getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");

		socialNetworkConnectData.playerData = new PlayerData();
		socialNetworkConnectData.playerData.dateFormat = getBaseActivity().getDateFormat();
		socialNetworkConnectData.playerData.languageCode = getBaseActivity().getLanguageCode();
		socialNetworkConnectData.playerData.utcOffset = getBaseActivity().getTimeZoneOffsetUTC();

		socialNetworkConnectData.platform = Settings.getPlatform();
		// The brand id is narrowed to a byte.
		socialNetworkConnectData.brandId = (byte) Settings.getBrandId();

		if (facebookInfo != null)
		{
			socialNetworkConnectData.socialNetworkKey = facebookInfo.id;
			socialNetworkConnectData.socialNetworkType = "F";
			socialNetworkConnectData.socialNetworkToken = facebookInfo.token;
			socialNetworkConnectData.password = tempPassword;
		}
		return socialNetworkConnectData;
	}

	public void startSocialNetworkConnect(String tempPassword)
	{
		// Clears the previous user's data first, then sends the connect request with code 53; on
		// success the handler logs in again with the stored Facebook data.
		getBaseActivity().clearOldUserData(false);
		startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
		SocialNetworkConnectData socialNetworkConnectData = makeSocialNetworkConnectData(tempPassword);
		getBaseActivity().getService().getGatewayAPI().startSocialNetworkConnect(socialNetworkConnectData, 53, 3);
	}

	private void showSubmitPasswordDialog()
	{
		// The email starts empty and is filled only when the stored Facebook info has one.
		final FragmentManager fragmentManager = getFragmentManager();
		String email = "";
		FacebookInfo facebookInfo = (FacebookInfo) getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
		if (facebookInfo != null && facebookInfo.email != null)
		{
			email = facebookInfo.email;
		}
		final SubmitPasswordDialogFragment submitPasswordDialogFragment = new SubmitPasswordDialogFragment(this, this, email);
		submitPasswordDialogFragment.show(fragmentManager, "SubmitPasswordDialog");
	}

	///////////////////////////////////////////Override Methods ////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) // Handle item selection
		{
			// Home only logs; the real handling is left to the base class.
			case android.R.id.home:
			{
				if (Settings.useLogger)
					Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key skips the base-class onKeyDown and is reported as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cleared only if it still points to this instance, so a newer instance's reference is
		// kept.
		if (mLoginActivity == this)
			mLoginActivity = null;
		if (profileTracker != null)
			profileTracker.stopTracking();
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarding to the callback manager delivers the Facebook login result to the callback in
		// setUpFbButton.
		super.onActivityResult(requestCode, resultCode, data);

		fbCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	///////////////////////////////////////////Handler////////////////////////////////////
	public static class TheHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages do not keep a destroyed activity alive; messages
		 * that arrive after it is collected are dropped.
		 */
		private final WeakReference<LoginActivity> mTarget;

		TheHandler(LoginActivity target)
		{
			mTarget = new WeakReference<LoginActivity>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				final LoginActivity target = mTarget.get();
				if (target == null)
					return;
				// The progress indicator stops for every message, whatever arg1 is.
				target.stopProgressIndicator();

				final LoginInfoDO infoObj;

				switch (msg.arg1)
				{
					case 1: // API success
					{
						if (Settings.useLogger)
							Log.w("Lotto:", "LoginActivity  handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
						infoObj = (LoginInfoDO) target.getService().fetchFromStorage("key.lotto.login.info");

						// With player data present, the registration id is sent and analytics are
						// tracked; routing below still runs when the info is missing.
						if (infoObj != null && infoObj.Player != null)
						{
							target.startSendRegistrationIdToServer(infoObj);
							// Opening the change dialog ends handling of this message, so the user
							// is routed only after the change succeeds.
							if (infoObj.Player.IsPasswordChangeRequired && !target.isChangePasswordInProcess)
							{
								target.makeChangePasswordFragment();
								break;
							}
							else if (msg.arg2 == 9)
							{
								infoObj.Player.IsPasswordChangeRequired = false;
								target.isChangePasswordInProcess = false;
								// Rewrites arg2 so the switch below routes as the original login
								// would have.
								msg.arg2 = target.mActionAfterLogin;
							}

							if (!target.isFacebookLogin)
							{
								Adjust.trackEvent(new AdjustEvent("ADJUST_LOGIN_EVENT_TOKEN"));
							}
							else
							{
								Adjust.trackEvent(new AdjustEvent("ADJUST_FACEBOOK_LOGIN_EVENT_TOKEN"));
							}
						}

						// Picks the next step by arg2. Cases 1, 3, 4, 11 and 34 save credentials
						// first; 7, 8 and 53 keep this screen open.
						switch (msg.arg2)
						{
							case 6:
							{
								target.startPlayerProfileActivity(0);
								target.finish();
								break;
							}

							case 7:
							{
								getBaseActivity().startRegisterStepTwoActivity(1);
								break;
							}

							case 11:
							{
								target.saveCredentials();
								if (infoObj != null)
								{
									// A partial player finishes registration step two with code
									// 11; a complete one goes to the shopping cart.
									if (infoObj.Player.IsPartial)
									{
										target.startRegisterStepTwoActivity(11);
									}
									else
									{
										target.startShoppingCartActivity();
									}
									target.finish();
								}
								break;
							}

							case 45:
							{
								target.startPreferencesActivity();
								target.finish();
								break;
							}

							case 34:
							{
								target.saveCredentials();
								target.startTicketHistoryActivity(false);
								target.finish();
								break;
							}

							case 4:
							{
								target.saveCredentials();
								target.startPlayerNewsfeedActivity();
								target.finish();
								break;
							}

							case 8:
							{
								target.makeToast(target.getString(R.string.new_password_will_be_sent_to_email) + " " + target.mEmailEditText.getText().toString());
								break;
							}

							case 32:
							{
								target.finish();
								break;
							}

							case 1:
							case 3:
							{
								if (Settings.useLogger)
									Log.w("Lotto:", "LoginActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> start HomeActivity");

								target.saveCredentials();
								target.makeToast(target.getString(R.string.login_activity_toast_logged));
								target.startHomeActivity(5);
								target.finish();
								break;
							}

							case 5:
							{
								target.startCashManagementActivity(0);
								target.finish();
								break;
							}
							case 53:
							{
								// After a social connect, logs in again with the stored Facebook
								// data.
								target.startLoginWithFacebookData();
								break;
							}

							default:
								break;
						}

						break;
					}

					case 2: // API failure
					{
						if (Settings.useLogger)
							Log.w("Lotto:", "LoginActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");

						// The error dialog is chosen from stored error details, and the flag is
						// reset so a later login can open the change dialog again.
						target.showErrorDialog();
						target.isChangePasswordInProcess = false;
						break;
					}
				}
			}
		}
	}
}
