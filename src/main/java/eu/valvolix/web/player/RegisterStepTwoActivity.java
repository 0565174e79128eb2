/*
 * Collects the second registration step (salutation, name, birth date, street, zip, city, phone
 * and privacy consent), checks it locally and sends it to the gateway as a PlayerDetailsData
 * update. onResume restores a draft from service storage under "key.lotto.register.data.step.two",
 * and onPause writes the current form back under the same key, so typed values survive leaving the
 * screen. The register button rebuilds the data with makePlayerDetailsUpdate, runs doValidation
 * and then calls startPlayerDetailsUpdate. TheHandler takes Messages whose arg1 is 1 (success,
 * with arg2 choosing the next screen) or 2 (failure). Birth-date state sits in static fields
 * shared with the static DatePickerFragment, so it outlives a single activity instance.
 */
package eu.valvolix.web.player;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerDetailsData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RegisterStepTwoActivity extends BaseActivity {

	/**
	 * Holds the picked birth date as year-month-day with zero-padded month and day. Only
	 * populateDatePickerTextView sets it, and makePlayerDetailsUpdate sends it. It stays empty
	 * until a date is picked, and because it is static it carries over to later instances of the
	 * screen.
	 */
	private static String mBirthdateToSend = "";
	/**
	 * Holds the last picked date for DatePickerFragment, which is a static nested class and can
	 * only reach static state. An mYear of 0 means nothing has been picked yet, and mMonth is
	 * 0-based like Calendar.MONTH.
	 */
	private static int mYear = 0;
	private static int mMonth = 0;
    private static int mDay = 0;
    /**
     * This field is static so that the static populateDatePickerTextView can write to it. It
     * points at the view of whichever instance ran setUpSpinners last.
     */
    private static TextView mDatePickerTextView;
    private EditText mMobileEditText;
    private EditText mCityEditText;
    private EditText mAddressStreetHouseEditText;
    private EditText mZipNumberEditText;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private Spinner mChooseCountrySpinner;
    private Spinner mPersonTitleSpinner;
    private Button mDoRegisterButton;
    private CheckBox mAcceptPrivacyPolicyCheckBox;
    /**
     * Holds the draft of the form. The email check in doValidation reads it, and onPause persists
     * it.
     */
    private PlayerDetailsData mRegisterData;
    /**
     * The age check compares this calendar with mCurrentCalendar. onDateSet changes only its year,
     * month, day, hour and minute.
     */
    private static Calendar mBirthDateCalendar;
    /**
     * Captured once in onCreate, this is the "today" against which doValidateUserAge measures the
     * age.
     */
    private Calendar mCurrentCalendar;
    /**
     * Points at the latest created instance. onDestroy clears it only when it still points at the
     * instance being destroyed.
     */
    private static RegisterStepTwoActivity mRegisterStepTwoActivity;
    /**
     * Each onCreate replaces this handler, so messages posted to it reach the newest instance.
     */
    public static TheHandler mHandler;
    /**
     * Refreshed on every onResume from "action.after.login". It is passed to the gateway request
     * and used as the dialog action for error 100111.
     */
    private int mActionAfterLogin = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Without a service the screen hands over to the splash screen and closes. None of the
	    // view setup runs, so the view fields stay null.
	    if (getService() == null) {
			startSplashActivity();
	    	finish();
	    } else {
	    	// The birth calendar is kept only when the activity is recreated from saved state and
	    	// the static calendar still exists. A fresh launch resets it to the current time.
	    	if (savedInstanceState == null || mBirthDateCalendar == null) {
	    		mBirthDateCalendar = Calendar.getInstance();
	    	}
	    	mCurrentCalendar = Calendar.getInstance();
	    	mRegisterStepTwoActivity = this;
			// The handler receives the instance just stored. It keeps only a weak reference to
			// that instance.
			mHandler = new TheHandler(mRegisterStepTwoActivity);
		    // The layout must be set before the setup methods below, because each of them looks up
		    // views with findViewById.
		    setContentView(R.layout.register_step_two_activity_layout);
		    
		    actionBarSetup();
		    setUpButtons();
		    setUpEditTexts();
		    setUpSpinners();
		    setCheckBoxes();
	    }
	}
	
	/**
	 * Holds its activity through a WeakReference so that a pending message does not keep a
	 * destroyed screen in memory. When the referent is gone, the message is dropped without
	 * stopping the progress indicator.
	 */
	public static class TheHandler extends Handler {

        private final WeakReference<RegisterStepTwoActivity> mTarget;

        TheHandler(RegisterStepTwoActivity target) {
            mTarget = new WeakReference<RegisterStepTwoActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
        	RegisterStepTwoActivity target = mTarget.get();
        	if (target == null)
        		return;
			
			// The progress indicator is stopped before the switch, so it also goes away for an
			// arg1 that matches no case.
			target.stopProgressIndicator();
			
			if (msg != null) {

				// An arg1 of 1 takes the success path and an arg1 of 2 takes the failure path. Any
				// other value only stops the progress indicator.
				switch (msg.arg1) {
					case 1:
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "RegisterStepTwoActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
						}
						
						Map<String, String> paramsMap = new HashMap<String, String>();

			            // The player's external ID from the current login state is attached as a
			            // callback parameter to the first tracking event.
			            LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
			             
			            AdjustEvent event = new AdjustEvent("n8ljoc");
			            event.addCallbackParameter("player_external_id", ""+info.Player.PlayerExternalID);
			            Adjust.trackEvent(event);
			            
			            if (Settings.useLogger) {
			            	Log.w("Lotto:", "RegisterStepTwoActivity Adjust.trackEvent ---> TRACKER_KEYS_REGISTRATION_STEP_TWO_ID_VERIFIED paramsMap ---> Value: "+info.Player.PlayerExternalID);
		            	}
			            
			            // A second Adjust event, with a different token and no parameters, is sent
			            // after the first one. reactOnFailure sends this same token on its 100110
			            // path.
			            event = new AdjustEvent("14bzn2");
			            Adjust.trackEvent(event);
				
			            // The message's arg2 is passed on as the action code that decides which
			            // screen opens next.
			            target.actionOnRegistrationSuccess(msg.arg2);
						
						break;
					case 2:
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "RegisterStepTwoActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
						}
						
						target.stopProgressIndicator();
                		
						// The failure message carries no error details itself. reactOnFailure
						// reads them from service storage.
						target.reactOnFailure(msg);
						
						break;
	                default: break;	
				}
			}
        }
    }
	
	/**
	 * First tells the step-one screen's handler about the result, then routes by action code. Code
	 * 1 restores the first-login state and opens home, 4 opens the newsfeed, 45 opens preferences,
	 * 11 opens the cart, 34 opens ticket history, and 32 only closes this screen. Each of these
	 * codes finishes this screen, while any other code leaves it open. For example, action 11
	 * calls startShoppingCartActivity and then finish.
	 */
	public void actionOnRegistrationSuccess(int action) {
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "actionOnRegistrationSuccess(int action) ---> "+action);
		}
		
		// The step-one notice (arg1 1, arg2 41) is sent only when that screen has created its
		// handler.
		if (RegisterStepOneActivity.mHandler != null) {
			Message msg = Message.obtain();
			msg.arg1 = 1;
			msg.arg2 = 41;
			RegisterStepOneActivity.mHandler.sendMessage(msg);
		}
		
		switch (action) {
		
			case 1:
				
				getService().getPermanentStorage().restoreFirstLogin();
				startHomeActivity(2);
				finish();
				
				break;
			case 4:
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "RegisterStepTwoActivity handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> start PlayerNewsfeedActivity");
				}

				startPlayerNewsfeedActivity();
				finish();
				
				break;
			case 45:
				
				startPreferencesActivity();
				finish();
			
				break;
			case 32:
				
				finish();
				
				break;
			case 11:
				
				startShoppingCartActivity();
				finish();
				
				break;
			case 34:
				
				startTicketHistoryActivity(false);
				finish();
				
				break;
            default: break;	
		}
	}

	/**
	 * Reads the ErrorMessage saved under "key.lotto.player.details.errors", and the first error's
	 * ID picks the path. For 100110, every listed error is mapped to a field, then a Shufa dialog
	 * with action -1 is shown and a tracking event is sent. For 100111, only a Shufa dialog is
	 * shown, carrying mActionAfterLogin. Other IDs above 50000 mark a single field from the first
	 * error and show makeErrorDialog. IDs of 50000 or less go to showAPIErrorDialog.
	 */
	private void reactOnFailure(Message msg) {
		
		ErrorMessage errorMessage = (ErrorMessage)getService().fetchFromStorage("key.lotto.player.details.errors");
		
		LoginInfoDO info = getBaseActivity().checkForLoginState();
	     
        // The unverified tracking event is sent only when login state is present.
        if (info != null) {
        
        	AdjustEvent event = new AdjustEvent("5glc9i");
            event.addCallbackParameter("player_external_id", ""+info.Player.PlayerExternalID);
            Adjust.trackEvent(event);
            
            if (Settings.useLogger) {
            	Log.w("Lotto:", "RegisterStepTwoActivity Adjust.trackEvent ---> ADJUST_TRACKER_KEYS_REGISTRATION_STEP_TWO_UNVERIFIED paramsMap ---> Value: "+info.Player.PlayerExternalID);
        	}
        }
		
		if (errorMessage != null) {
		
			// If anything inside throws, such as get(0) on an empty Errors list, the stack trace
			// is printed and the generic API error dialog is shown with null.
			try {
				
				// 100110 is above 50000 as well, so this check has to come before the numeric
				// range test below.
				if (errorMessage.Errors.get(0).ErrorId == 100110) {
		        	
		        	// Within this loop, 100112 to 100117 mark first name, last name, birth date,
		        	// street, city and zip. Any other ID in the list is skipped.
		        	for (int i=0; i<errorMessage.Errors.size(); i++) {
		        		
		        		switch(errorMessage.Errors.get(i).ErrorId) {
		        		
		        		case 100112:
		        			
		        			setEditTextError(mFirstNameEditText);
		        			
		        			break;
		        		case 100113:
		        			
		        			setEditTextError(mLastNameEditText);
		        			
		        			break;
		        		case 100114:
		        			
		        			setTextViewError(mDatePickerTextView);
		        			
		        			break;
		        		case 100115:
		        			
		        			setEditTextError(mAddressStreetHouseEditText);
		        			
		        			break;
		        		case 100116:
		        			
		        			setEditTextError(mCityEditText);
		        			
		        			break;
		        		case 100117:
		        			
		        			setEditTextError(mZipNumberEditText);
		        			
		        			break;
		        		}
		        	}
		        	
		        	makeShufaErrorDialog(errorMessage, -1);
		        	
					AdjustEvent event = new AdjustEvent("14bzn2");
					Adjust.trackEvent(event);
					
		        } else if (errorMessage.Errors.get(0).ErrorId == 100111) {
	        		
		        	makeShufaErrorDialog(errorMessage, mActionAfterLogin);
	        		
	        	} else {
	        	
	        		// Only the first error is mapped here. For example, a first ID of 50017 turns
	        		// the mobile field red and then opens makeErrorDialog.
	        		if (errorMessage.Errors.get(0).ErrorId > 50000) {
	        			
	        			switch(errorMessage.Errors.get(0).ErrorId) {
	        		
	        				case 50006:
	                			
	                			setEditTextError(mFirstNameEditText);
	                			
	                			break;
	                		case 50007:
	                			
	                			setEditTextError(mLastNameEditText);
	                			
	                			break;
	                		case 50008:
	                			
	                			setEditTextError(mAddressStreetHouseEditText);
	                			
	                			break;
	                		case 50009:
	                			
	                			setEditTextError(mCityEditText);
	                			
	                			break;
	                		case 50010:
	                			
	                			setEditTextError(mZipNumberEditText);
	                			
	                			break;
	                		case 50017:
	                			
	                			setEditTextError(mMobileEditText);
	                			
	                			break;
	        			}
	        			
	        			makeErrorDialog(errorMessage);
	        			
	        		} else {
	        			
	        			showAPIErrorDialog(errorMessage);
	        		}
	        		
	        	}
			} catch (Exception ex) {
				
				ex.printStackTrace();
				showAPIErrorDialog(null);
			}
		
		} else {
			
			// Here errorMessage is null, so the dialog receives null.
			showAPIErrorDialog(errorMessage);
		}
	}
	
	/**
	 * Builds dialog parameters from the first error only. Its title is used when it is non-empty,
	 * otherwise a string resource. Its description becomes the text, and the action becomes the
	 * positive-button action, which is -1 for 100110. The caller must pass a message with at least
	 * one error.
	 */
	private void makeShufaErrorDialog(ErrorMessage errorMessage, int action) {
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "makeShufaErrorDialog(ErrorMessage errorMessage, int action) ---> "+action);
		}
		
        StandardDialogParams params = new StandardDialogParams();
        
        if ((errorMessage.Errors.get(0).ErrorTitle != null) && !errorMessage.Errors.get(0).ErrorTitle.isEmpty()) {
        	
        	params.mTitle = errorMessage.Errors.get(0).ErrorTitle;
        } else {
        
        	params.mTitle = getString(R.string.error_shufa_dialog_title);
        }
        
        params.mText = errorMessage.Errors.get(0).ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = action;
	            
        ShufaVerificationErrorDialogFragment dialogFragment = new ShufaVerificationErrorDialogFragment(this, params, this);
        dialogFragment.show(getFragmentManager(), "ShufaVerificationErrorDialogFragment");
	}
    
    private void actionBarSetup() {
    	
    	ActionBar actionbar = getActionBar();
	    
	    // Shows the home icon and title, and enables the up arrow. onOptionsItemSelected only logs
	    // the up press before passing it to the superclass.
	    actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	    actionbar.setIcon(R.drawable.action_bar_main_icon);
	    actionbar.setTitle(R.string.registering_screen_title);
	    actionbar.setDisplayHomeAsUpEnabled(true);
    }
    
    private void setCheckBoxes() {
    	
    	mAcceptPrivacyPolicyCheckBox = (CheckBox)findViewById(R.id.acceptPrivacyPolicyCheckBox);
    }
    
    private void setUpSpinners() {
    	
    	// Position 0 of the title spinner counts as "nothing chosen". doValidateUserTitle requires
    	// a position above 0, and positions 1 and 2 map to the gender codes "M" and "F".
    	mPersonTitleSpinner = (Spinner)findViewById(R.id.personTitleSpinner);
    	// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> personTitleAdapter = ArrayAdapter.createFromResource(this,
                R.array.person_title_spinner, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        personTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mPersonTitleSpinner.setAdapter(personTitleAdapter);
        
        mPersonTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
// parent.getItemAtPosition(pos)
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
        
    	mChooseCountrySpinner = (Spinner)findViewById(R.id.chooseCountrySpinner);
    	// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> chooseCountryAdapter = ArrayAdapter.createFromResource(this,
                R.array.address_country_spinner, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        chooseCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mChooseCountrySpinner.setAdapter(chooseCountryAdapter);
        mChooseCountrySpinner.setSelection(0);
        
        mChooseCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
// parent.getItemAtPosition(pos)
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
        
        // The birth-date text view is wired here as well. A tap clears its error state and opens
        // the picker.
        mDatePickerTextView = (TextView)findViewById(R.id.datePickerTextView);
        mDatePickerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showDatePickerDialog(v);
			}
		});
    }
    
    /**
     * Produces two forms of the same date. The display form goes through formatDate with the input
     * "d/M/yyyy", unpadded, and the sent form is zero-padded year-month-day. The month comes in
     * 0-based, so year 1990, month 2, day 5 is displayed from "5/3/1990" and sent as "1990-03-05".
     */
    private static void populateDatePickerTextView(int year, int month, int day) {
        
        String date = day+"/"+(month+1)+"/"+year;
        
        mDatePickerTextView.setText(formatDate(date, getDateFormatId()));
        
        String dayStr = ""+day;
        
        if (day < 10) {
        	dayStr = "0"+day;
        }
        
        String monthStr = ""+(month + 1);
        
        if ((month + 1) < 10) {
        	monthStr = "0"+(month + 1);
        }
        
        mBirthdateToSend = year+"-"+monthStr+"-"+dayStr;
    }
    
    /**
     * Fails when mRegisterData is null, and fails with a toast when its email is null or empty.
     * The && chain stops at the first failing check, so at most one field toast appears. The order
     * is title, first name, last name, age, street, zip, city, privacy. The mobile field is not
     * checked.
     */
    private boolean doValidation(boolean redHighLight) {
    	
    	boolean fieldsAreValid = false;
    	
    	if (mRegisterData != null) {
    	
    		if ((mRegisterData.email != null) && !mRegisterData.email.isEmpty()) {
	    	    	
	    	    if ((doValidateUserTitle()) && (doValidateFirstName(redHighLight)) && (doValidateLastName(redHighLight)) && (doValidateUserAge()) && (doValidateStreetAddress(redHighLight)) && (doValidateZip(redHighLight)) && (doValidateCity(redHighLight)) && (doValidateAcceptPrivacyPolicyCheckBox())) {
	    	    		
	    	    	fieldsAreValid = true;
	    	    }
	    	} else {
	    	    	
	    	    makeToast(getString(R.string.please_return_to_the_previous_page_and_fill_email));
	    	}
	    }
    	
    	return fieldsAreValid;
    }
    
    private boolean doValidateUserTitle() {
    	
    	boolean personTitleValidated = false;
    	
    	// This check shows its toast whether or not highlighting was asked for, and so do the age
    	// and privacy checks.
    	if (mPersonTitleSpinner.getSelectedItemPosition() > 0) {
    	
    		personTitleValidated = true;
    	} else {
    		
    		makeToast(getString(R.string.please_fill_in_your_salutation));
    	}
    	
    	return personTitleValidated;
    }
    
    private boolean doValidateFirstName(boolean redHighLight) {
    	
    	boolean firstnameValidated = false;
    	
    	// A first name passes when its length is from 2 to 50 characters. When redHighLight is
    	// false, a failure only returns false without marking the field or showing a toast.
    	if ((mFirstNameEditText.getText().length() < 2) || (mFirstNameEditText.getText().length() > 50)) {
    		
    		if (redHighLight) {
    	    	
	    		setEditTextError(mFirstNameEditText);
    		
    			makeToast(getString(R.string.please_fill_in_your_first_name));
    		}
    	} else {
    		
    		firstnameValidated = true;
    		
    		setEditTextNormal(mFirstNameEditText);
    	}
    	
    	return firstnameValidated;
    }
    
    private boolean doValidateLastName(boolean redHighLight) {
    	
    	boolean lastnameValidated = false;
    	
    	// A last name passes when its length is from 2 to 50 characters, both ends included.
    	if ((mLastNameEditText.getText().length() < 2) || (mLastNameEditText.getText().length() > 50)) {
    		
    		if (redHighLight) {
	    	
    			setEditTextError(mLastNameEditText);
    		
    			makeToast(getString(R.string.please_fill_in_your_last_name));
    		}
    	} else {
    		
    		setEditTextNormal(mLastNameEditText);
    		
    		lastnameValidated = true;
    	}
    	
    	return lastnameValidated;
    }
    
    private boolean doValidateStreetAddress(boolean redHighLight) {
    	
    	boolean addressValidated = false;
    	
    	// The street passes only when its length is from 3 to 49 characters. A length of exactly 2
    	// or exactly 50 fails.
    	if ((mAddressStreetHouseEditText.getText().length() <= 2) || (mAddressStreetHouseEditText.getText().length() >= 50)) {
    		
    		if (redHighLight) {
	
    			setEditTextError(mAddressStreetHouseEditText);
    		
    			makeToast(getString(R.string.please_fill_in_your_street_address));
    		}
    	} else {
    		
    		setEditTextNormal(mAddressStreetHouseEditText);
    		
    		addressValidated = true;
    	}
    	
    	return addressValidated;
    }
    
    private boolean doValidateZip(boolean redHighLight) {
    	
    	boolean zipcodeValidated = false;
    	
    	// Only the length is checked here, and it must be exactly 5 characters. Which characters
    	// they are is not checked.
    	if (mZipNumberEditText.getText().length() != 5) {
	    	
    		if (redHighLight) {
    			
    			setEditTextError(mZipNumberEditText);
    			
    			makeToast(getString(R.string.register_step_two_wrong_zip_code));
    		}
	    } else {
	    	
	    	setEditTextNormal(mZipNumberEditText);
	    	
	    	zipcodeValidated = true;
	    }
    	
    	return zipcodeValidated;
    }
    
    private boolean doValidateCity(boolean redHighLight) {
    	
    	boolean cityValidated = false;
    	
    	// The city uses the same 3-to-49-character range as the street.
    	if ((mCityEditText.getText().length() <= 2) || (mCityEditText.getText().length() >= 50)) {
    		
    		if (redHighLight) {
    	    	
    			setEditTextError(mCityEditText);
    		
    			makeToast(getString(R.string.please_fill_in_correct_city_name));
    		}
    	} else {
    		
    		setEditTextNormal(mCityEditText);
    		
    		cityValidated = true;
    	}
    	
    	return cityValidated;
    }
    
    private boolean doValidateUserAge() {
		
		boolean userAgeValidated = false;
		
		// mBirthDateCalendar starts as the time of a new screen, is kept when the screen is
		// recreated, and only onDateSet moves it. If no date is picked, age is 0 and this check
		// fails.
		if (!mBirthDateCalendar.after(mCurrentCalendar)) {
			
			/*
			1. subtract year
			2. if you haven't still reach the month of your birthday then subtract one more year
			3. if you have reached the month but not the day of your birthday then subtract one more year
			*/
			int age = mCurrentCalendar.get(Calendar.YEAR) - mBirthDateCalendar.get(Calendar.YEAR);
			// The year difference is lowered by one while this year's birthday is still ahead. For
			// example, with today in year Y, a birth date in year Y-18 in a later month gives 18-1
			// = 17, which fails the check.
			int currentMonth = mCurrentCalendar.get(Calendar.MONTH);
			int birthdateMonth = mBirthDateCalendar.get(Calendar.MONTH);
			
			if (birthdateMonth > currentMonth) {
			        age--;
			} else if (currentMonth == birthdateMonth) {
			    
			    // In the birthday month itself, the age drops by one only when the birth day of
			    // the month is still ahead. On the birthday itself the full year counts.
			    int currentDay = mCurrentCalendar.get(Calendar.DAY_OF_MONTH);
				int dayifBirth = mBirthDateCalendar.get(Calendar.DAY_OF_MONTH);
			    
			    if (currentDay < dayifBirth) {
			        age--;
			    }
			}
			
			if (age < 18) {

				makeToast(getString(R.string.please_set_correct_birth_date));
				
				setTextViewError(mDatePickerTextView);
			} else {
			
				userAgeValidated = true;
				
				 setTextViewNormal(mDatePickerTextView);
			}
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "USER'S AGE: "+age);
			}
		} else {
			
        	makeToast(getString(R.string.please_set_correct_birth_date));
        	
        	setTextViewError(mDatePickerTextView);
        }
		
		return userAgeValidated;
	}
    
    private boolean doValidateAcceptPrivacyPolicyCheckBox() {
    	
    	boolean acceptCheckBoxValidated = false;
    	
    	if (mAcceptPrivacyPolicyCheckBox.isChecked()) {
    		
    		acceptCheckBoxValidated = true;
    	} else {
    		
    		makeToast(getString(R.string.register_step_two_accept_privacy_policy_toast));
    	}
    	
    	return acceptCheckBoxValidated;
    }
    
	@Override
	public void onDestroy() {
		// A newer instance may already have replaced the static reference. Clearing it only when
		// it is still this instance keeps the newer one in place.
		if (mRegisterStepTwoActivity == this) {
			mRegisterStepTwoActivity = null;
		}
		super.onDestroy();
	}

    @Override
	public void onResume() {
    	
    	super.onResume();
    	
    	// Re-read on every resume, so a value that changed while the screen was hidden is picked
    	// up before the next request.
    	mActionAfterLogin = (Integer)getService().fetchFromStorage("action.after.login");
    	
    	// Restores the draft. Each field is overwritten only when the draft has a non-null value
    	// for it, so a null field keeps what the view already shows.
    	mRegisterData = (PlayerDetailsData)getService().fetchFromStorage("key.lotto.register.data.step.two");
		
		if (mRegisterData != null) {
			
			/*
			first and last name
			*/
			
			if (mRegisterData.firstName != null) {
				
				mFirstNameEditText.setText(mRegisterData.firstName);
			}
			
			if (mRegisterData.lastName != null) {
				
				mLastNameEditText.setText(mRegisterData.lastName);
			}
			
			/*
			street, house
			*/
			
			if (mRegisterData.address != null) {
				
				mAddressStreetHouseEditText.setText(mRegisterData.address);
			}
			
			/*
			zip number
			*/
			
			if (mRegisterData.zipCode != null) {
				
				mZipNumberEditText.setText(mRegisterData.zipCode);
			}
			
			/*
			city
			*/
			
			if (mRegisterData.city != null) {
				
				mCityEditText.setText(mRegisterData.city);
			}
			
			/*
			 gender
			*/
			
			if (mRegisterData.gender != null) {
				
				// "M" selects spinner position 1 and "F" selects position 2. Any other value
				// leaves the spinner where it is.
				if (mRegisterData.gender.equalsIgnoreCase("M")) {
					
					mPersonTitleSpinner.setSelection(1);
				} else if (mRegisterData.gender.equalsIgnoreCase("F")) {
					
					mPersonTitleSpinner.setSelection(2);
				}
			}
			
			/*
			email address
			*/
			
			if (mRegisterData.email == null) {
				
				// A missing email is filled in from the current login so that doValidation's email
				// check can pass.
				LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
				
   	    		if ((infoObj != null) && (infoObj.Player != null)) {

   	    			mRegisterData.email = infoObj.Player.Email;
   	    		}
			}
			
			/*
			birth date
			*/
			
			if ((mRegisterData.birthDate != null) && !mRegisterData.birthDate.isEmpty()) {
				
				// The stored value is shown as-is. After onPause, that is the year-month-day form
				// from mBirthdateToSend, which has not gone through formatDate.
				mDatePickerTextView.setText(mRegisterData.birthDate);
			}
		} else {
			
			// With no draft stored, the data is built from the form and the login. The result is
			// null when no player is logged in.
			mRegisterData = makePlayerDetailsUpdate();
		}
    }
    
    @Override
	public void onPause() {
		
		super.onPause();
		
		// The data is rebuilt from the form (including the Facebook prefill) before
		// mRegisterData is stored.
		mRegisterData = makePlayerDetailsUpdate();
		
		// The result is stored even when it is null, and onResume then falls back to
		// makePlayerDetailsUpdate.
		getBaseActivity().getService().putToStorage("key.lotto.register.data.step.two", mRegisterData);
	 }
    
    /**
     * The first-name, last-name, street and zip fields share one pattern. Enter on key-down checks
     * that field and moves focus to the next one, in the order first name, last name, street, zip,
     * city, and any text change clears the field's error styling.
     */
    private void setUpEditTexts() {
    	
    	mFirstNameEditText = (EditText)findViewById(R.id.firstNameEditText);
    	
    	setEditTextNormal(mFirstNameEditText);
    	
    	mFirstNameEditText.setOnKeyListener(new View.OnKeyListener() {
        	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: "+KeyEvent.KEYCODE_ENTER);
				}
				
				// Only key-down is acted on, so releasing the key does not run the check and move
				// focus a second time.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					 
					doValidateFirstName(true);
					mLastNameEditText.requestFocus();
				}
				
				// Returning false lets the EditText still receive the key event.
				return false;
			}
		});
    	
    	mFirstNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mFirstNameEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	mLastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
    	
    	setEditTextNormal(mLastNameEditText);
    	
    	mLastNameEditText.setOnKeyListener(new View.OnKeyListener() {
        	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: "+KeyEvent.KEYCODE_ENTER);
				}
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					 
					doValidateLastName(true);
					mAddressStreetHouseEditText.requestFocus();
				}
				
				return false;
			}
		});
    	
    	mLastNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mLastNameEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	mAddressStreetHouseEditText = (EditText)findViewById(R.id.addressStreetHouseEditText);
    	
    	setEditTextNormal(mAddressStreetHouseEditText);
    	
    	mAddressStreetHouseEditText.setOnKeyListener(new View.OnKeyListener() {
        	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: "+KeyEvent.KEYCODE_ENTER);
				}
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					 
					doValidateStreetAddress(true);
					mZipNumberEditText.requestFocus();
				}
				
				return false;
			}
		});
    	
    	mAddressStreetHouseEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mAddressStreetHouseEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	mZipNumberEditText = (EditText)findViewById(R.id.zipNumberEditText);
    	
    	setEditTextNormal(mZipNumberEditText);
    	
    	mZipNumberEditText.setOnKeyListener(new View.OnKeyListener() {
        	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "KeyEvent.KEYCODE_ENTER: "+KeyEvent.KEYCODE_ENTER);
				}
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					 
					doValidateZip(true);
					mCityEditText.requestFocus();
				}
				
				return false;
			}
		});
    	
    	mZipNumberEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mZipNumberEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	mCityEditText = (EditText)findViewById(R.id.addressPlaceEditText);
    	
    	setEditTextNormal(mCityEditText);
    	
    	mCityEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
    		
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
			
				boolean handled = false;
				
				// Reacts to the IME "done" action or to a hardware Enter on key-down. It runs the
				// full form check, hides the keyboard and consumes the event.
				if (keyCode == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			      
			    	doValidation(true);
			      
			    	InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(mCityEditText.getWindowToken(), 0);
			    	handled = true;
			    }
			    
			    return handled;
			}
		});
    	
    	mCityEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mCityEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	// The mobile field gets only an error-clearing watcher. No check runs on it, and the 50017
    	// server error is the only thing that marks it red.
    	mMobileEditText = (EditText)findViewById(R.id.cellularPhoneEditText);
    	
    	setEditTextNormal(mMobileEditText);
    	
    	mMobileEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setEditTextNormal(mMobileEditText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
    
    private void setUpButtons() {

	    mDoRegisterButton = (Button)findViewById(R.id.doRegisterButton);
	    mDoRegisterButton.setEnabled(true);
	    
	    mDoRegisterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The form data is rebuilt first because doValidation reads mRegisterData.email.
				// When no one is logged in, the rebuild returns null and validation fails without
				// any toast.
				mRegisterData = makePlayerDetailsUpdate();
				
				if (doValidation(true)) {
					
					makePlayerDetailsUpdate();
					// startPlayerDetailsUpdate builds its own fresh PlayerDetailsData from the
					// form again.
					startPlayerDetailsUpdate();
				}
			}
		});
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    
	        // The up button is only logged here. Returning super.onOptionsItemSelected leaves its
	        // handling to the base classes.
	        case android.R.id.home:
	        	
	        	if (Settings.useLogger) {
	        		Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
	        	}
	            
	            break;
	        default: break;	
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	public void showDatePickerDialog(View v) {
        
	    // A previous age error is cleared before the picker opens, and doValidateUserAge marks it
	    // again if the new date still fails.
	    setTextViewNormal(mDatePickerTextView);
		
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * This fragment is static and keeps no reference to the activity. It reads and writes the
	 * activity's static date fields and the static birth calendar.
	 */
	public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
        	int yearToPresent = 0;
        	
        	Calendar todayCalendar = Calendar.getInstance();
        	
        	// On the first open, today's month and day become the defaults while yearToPresent
        	// stays 0. On later opens, the last picked year, month and day are shown.
        	if (mYear == 0) {
           	 
           	 	mYear = todayCalendar.get(Calendar.YEAR);
           	 	mMonth = todayCalendar.get(Calendar.MONTH);
           	 	mDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
           	 	
           	 	yearToPresent = mYear;
            }
        	
        	int maxYear = todayCalendar.get(Calendar.YEAR) - 18;
            
            if (yearToPresent == 0) {
           	 	
           	 	yearToPresent = maxYear - 5;
            }
        	
            Calendar maxDateCalendar = Calendar.getInstance();
            // The latest selectable date is today's year minus 18, combined with today's month
            // and day. With today in year Y, the first open starts at Y-23 and allows nothing
            // after Y-18.
            maxDateCalendar.set(maxYear, todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
       	 	
       	 	DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, yearToPresent, mMonth, mDay);
       	 	
       	 	// setMaxDate expects milliseconds, which is why the calendar's time in milliseconds is
       	 	// passed.
       	 	datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
       	 	
       	 	datePickerDialog.setTitle(R.string.birth_date_date_picker_title);
       	 	
       	 	return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
          
        	// The pick is saved in the static fields so that the next opening of the picker starts
        	// from it.
        	mYear = year;
			mMonth = month;
	        mDay = day;
	        
        	populateDatePickerTextView(year, month, day);
			// Only the date part changes, and the existing hour and minute are passed back in
			// unchanged.
			mBirthDateCalendar.set(year, month, day, mBirthDateCalendar.get(Calendar.HOUR_OF_DAY), mBirthDateCalendar.get(Calendar.MINUTE));
        }
    }
	
	/**
	 * Does nothing when no player is logged in. Otherwise it shows progress, starts the gateway
	 * update, stores the request data and deletes the stored errors that reactOnFailure reads.
	 */
	private void startPlayerDetailsUpdate() {

		PlayerDetailsData playerDetailsDataObj = makePlayerDetailsUpdate();
		
		if (playerDetailsDataObj != null) {

	        getBaseActivity().startProgressIndicator(getString(R.string.register_step_two_server_communication_progress_text));
			getBaseActivity().getService().getGatewayAPI().startPlayerDetailsUpdate(playerDetailsDataObj, mActionAfterLogin, 5);
			getBaseActivity().getService().putToStorage("key.lotto.player.details.request.data", playerDetailsDataObj);
			getBaseActivity().getService().deleteFromStorage("key.lotto.player.details.errors");
		}
 	}
	
	/**
	 * Returns null unless the login state has a Player. Session ID, external ID and email come
	 * from the login, and the other fields come from the views. Gender stays null unless the
	 * spinner is at position 1 or 2. Afterwards, the stored FacebookInfo record fills an empty
	 * gender, email, first name or last name, and also writes those values back into the spinner
	 * and the name fields. For example, an empty first-name field with a FacebookInfo first name
	 * set ends up with that name in both the object and the field.
	 */
	public PlayerDetailsData makePlayerDetailsUpdate() {
		
		PlayerDetailsData playerDetailsDataObj = null;
		
		LoginInfoDO infoObj = getBaseActivity().checkForLoginState();
    	
    	if ((infoObj != null) && (infoObj.Player != null)) {
		
	    	playerDetailsDataObj = new PlayerDetailsData();
	    	
	    	playerDetailsDataObj.sessionData = new SessionData();
	    	playerDetailsDataObj.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
	    	playerDetailsDataObj.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;
	
			playerDetailsDataObj.email = infoObj.Player.Email;
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "RegisterStepTwoActivity makeRegisterData() ---> mBirthdateToSend: "+mBirthdateToSend);
			}
			
			playerDetailsDataObj.languageCode = getLanguageCode();
		    playerDetailsDataObj.address = mAddressStreetHouseEditText.getText().toString();
			playerDetailsDataObj.firstName = mFirstNameEditText.getText().toString();
			playerDetailsDataObj.lastName = mLastNameEditText.getText().toString();
			playerDetailsDataObj.city = mCityEditText.getText().toString();
			playerDetailsDataObj.zipCode = mZipNumberEditText.getText().toString();
			playerDetailsDataObj.cellPhone = mMobileEditText.getText().toString();
			
			if (mPersonTitleSpinner.getSelectedItemPosition() == 1) {
				
				playerDetailsDataObj.gender = "M";
			} else if (mPersonTitleSpinner.getSelectedItemPosition() == 2) {
				
				playerDetailsDataObj.gender = "F";
			}

			playerDetailsDataObj.birthDate = mBirthdateToSend;
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "RegisterStepTwoActivity makePlayerDetailsUpdate() ---> mBirthdateToSend: "+mBirthdateToSend);
			}
	    }
    	
		// The record is read even when no data object was built, but it is used only when both are
		// non-null.
		FacebookInfo facebookInfo = (FacebookInfo)getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
		
		if ((facebookInfo != null) && (playerDetailsDataObj != null)) {
			
			if ((playerDetailsDataObj.gender == null) || (playerDetailsDataObj.gender.isEmpty())) {
				
				if (facebookInfo.gender != null) {
				
					// Only "male" and "female", ignoring case, are mapped. Any other value leaves
					// the gender empty and the spinner unchanged.
					if (facebookInfo.gender.equalsIgnoreCase("male")) {
						
						playerDetailsDataObj.gender = "M";
					} else if (facebookInfo.gender.equalsIgnoreCase("female")) {
						
						playerDetailsDataObj.gender = "F";
					}
				}
				
				if (playerDetailsDataObj.gender != null) {
					
					if (playerDetailsDataObj.gender.equalsIgnoreCase("M")) {
						
						mPersonTitleSpinner.setSelection(1);
					} else if (playerDetailsDataObj.gender.equalsIgnoreCase("F")) {
						
						mPersonTitleSpinner.setSelection(2);
					}
				}
			}
			
			if ((playerDetailsDataObj.email == null) || (playerDetailsDataObj.email.isEmpty())) {
				
				playerDetailsDataObj.email = facebookInfo.email;
			}
			
			if ((playerDetailsDataObj.firstName == null) || (playerDetailsDataObj.firstName.isEmpty())) {
				
				playerDetailsDataObj.firstName = facebookInfo.firstName;
				
				if (playerDetailsDataObj.firstName != null) {
				
					mFirstNameEditText.setText(playerDetailsDataObj.firstName);
				}
			}
			
			if ((playerDetailsDataObj.lastName == null) || (playerDetailsDataObj.lastName.isEmpty())) {
				
				playerDetailsDataObj.lastName = facebookInfo.lastName;
				
				if (playerDetailsDataObj.lastName != null) {
				
					mLastNameEditText.setText(playerDetailsDataObj.lastName);
				}
			}
		}
    	
    	return playerDetailsDataObj;
	}
}
