/*
 * Dialog that lets the user pick a birthday and then passes it, as a year-month-day string, to
 * LoginActivity.startNewPasswordRequestProcess. The email is shown in a text line, saved under the
 * key "email" in onSaveInstanceState and read back in onCreateView. When mParent was not given to
 * a constructor, it is taken from the hosting activity. The Send button formats and submits the
 * date, while Exit only closes.
 */
package eu.valvolix.web.login;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import eu.valvolix.web.R;

import java.util.Calendar;

public class EnterBirthdayToResetPasswordFragment extends DialogFragment 
{
	Context mContext;
	private LoginActivity mParent;
	private TextView mPasswordWillBeSendToTextView;
	private DatePicker mBirthdayDataPicker;
	private Button mSendButton;
	private Button mExitButton;
	private String mEmail="";
	
	public EnterBirthdayToResetPasswordFragment()
	{
	}
	
	public EnterBirthdayToResetPasswordFragment(Context context)
	{
		mContext = context;
	}
	
	public EnterBirthdayToResetPasswordFragment(Context context, LoginActivity parent, String email)
	{
		mContext = context;
		mParent = parent;
		mEmail = email;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	getDialog().setTitle(getString(R.string.enter_birthday_to_reset_password_title));
    	if (mParent == null && getActivity() instanceof LoginActivity)
    	{
    		mParent = (LoginActivity) getActivity();
    	}
    	// The email is restored before setUpTextViews runs, so after recreation the text line
    	// shows it rather than the empty default.
    	if (savedInstanceState != null)
    	{
    		mEmail = savedInstanceState.getString("email");
    	}
        View view = inflater.inflate(R.layout.enter_birthday_to_reset_password_fragment_layout, container);
        setUpTextViews(view);
        setUpButtons(view);
        mBirthdayDataPicker = (DatePicker) view.findViewById(R.id.enterBirthdayDatePicker);
        
        
        //Default Data Picker Date: TODAY-23Years, latest selectable Date: TODAY-18Years
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH); 
        int notRelevantYear = cal.get(Calendar.YEAR); 
        int year = notRelevantYear - 18;
        
        Calendar maxDateCal = Calendar.getInstance();        
        // set changes only year, month and day, so the limit keeps the current time of day.
        maxDateCal.set(year, month, day);        
        
        // The start value lies five years before the limit set on the next line, so it is within
        // the selectable range.
        mBirthdayDataPicker.updateDate(year - 5, month, day);
        mBirthdayDataPicker.setMaxDate(maxDateCal.getTimeInMillis());
        
        return view;
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the email is saved; the parent is recovered from the activity and the picked date
		// from the picker itself.
		outState.putString("email", mEmail);
	}

	private void setUpTextViews(View view) 
	{
		mPasswordWillBeSendToTextView = (TextView) view.findViewById(R.id.passwordWillBeSendToEmailTextView);
		String newPasswordWillBeSendTo = getString(R.string.new_password_will_be_sent_to_email) + " " + mEmail;
		mPasswordWillBeSendToTextView.setText(newPasswordWillBeSendTo);
	}

	private void setUpButtons(View view) 
	{
		mSendButton = (Button) view.findViewById(R.id.enterBirthdaySendButton);
		mSendButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Days below 10 get a leading zero, so 7 becomes "07" while 12 stays "12".
				String dayIsStringWithLeadingZero = "" + mBirthdayDataPicker.getDayOfMonth();
				if(mBirthdayDataPicker.getDayOfMonth() < 10)
				{
					dayIsStringWithLeadingZero = "0" + mBirthdayDataPicker.getDayOfMonth();
				}
				
				// Next Line because Calendar starts with January as 0
				String monthIsStringWithLeadingZero = "" + (mBirthdayDataPicker.getMonth() + 1);
				// getMonth is zero-based, so index 8 becomes "09" and index 11 becomes "12".
				if(mBirthdayDataPicker.getMonth() + 1 < 10)
				{
					monthIsStringWithLeadingZero = "0" + (mBirthdayDataPicker.getMonth() + 1);
				}
				
				// The result is the year, the two-digit month and the two-digit day joined by
				// hyphens.
				String backEndPickerDate = mBirthdayDataPicker.getYear() + "-" + monthIsStringWithLeadingZero + "-" + dayIsStringWithLeadingZero;
		        
				// mParent gets the string before the dialog closes; the Exit button below closes
				// it without calling the parent.
				mParent.startNewPasswordRequestProcess(backEndPickerDate);
				getDialog().dismiss();
			}
		});
		
		mExitButton = (Button) view.findViewById(R.id.enterBirthdayExitButton);
		mExitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getDialog().dismiss();
			}
		});
	}
}
