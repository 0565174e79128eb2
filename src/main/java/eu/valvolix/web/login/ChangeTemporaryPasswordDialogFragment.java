/*
 * Dialog that asks for a new password twice and, once both entries pass validation, passes it to
 * LoginActivity.startChangePasswordProcess and closes. onCreateView inflates the layout, then
 * setUpEditTexts and setUpButtons wire up the fields. The submit listener checks length and
 * equality, marks failing fields through BaseActivity and shows toasts. Editing a field clears its
 * error marking again. mParent comes from the three-argument constructor, which also makes the
 * dialog non-cancelable, or from onCreate when the fragment is recreated inside a LoginActivity.
 */
package eu.valvolix.web.login;

import android.app.DialogFragment;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;

public class ChangeTemporaryPasswordDialogFragment extends DialogFragment
{
	Context mContext;
	private EditText mPasswordEditText;
	private EditText mConfirmPasswordEditText;
	private Button mSubmitButton;
	private LoginActivity mParent;
	
	/**
	 * Used by the system to recreate the dialog; the parent is restored in onCreate.
	 */
	public ChangeTemporaryPasswordDialogFragment()
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		// The parent needs restoring only on recreation; a fragment built with the three-argument
		// constructor keeps the parent it was given.
		if(savedInstanceState != null && mParent == null && activity instanceof LoginActivity)
		{
			mContext = activity;
			mParent = (LoginActivity) activity;
		}
	}
	
	public ChangeTemporaryPasswordDialogFragment(Context context)
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		mContext = context;
	}
	
	public ChangeTemporaryPasswordDialogFragment(Context context, LoginActivity parent)
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		mContext = context;
		mParent = parent;
		// Back presses and outside touches leave the dialog open; the submit path calls dismiss()
		// after a valid entry.
		setCancelable(false);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.change_temporary_password_fragment_layout, container);
        // A transparent window background lets only the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpEditTexts(view);
        setUpButtons(view);
        
        return view;
    }

    private void setUpButtons(View view) 
    {
    	mSubmitButton = (Button) view.findViewById(R.id.changePasswordSubmitButton);
    	mSubmitButton.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				//Password Validation
				String password = null;
				String passwordConfirmation = null;
				boolean passwordValidation = false;
				
				if(mPasswordEditText.getText() != null)
				{
					password = mPasswordEditText.getText().toString();
				}
				
				if(mConfirmPasswordEditText.getText() != null)
				{
					passwordConfirmation = mConfirmPasswordEditText.getText().toString();
				}
				
				if(password != null)
				{
					// Lengths 6 to 25 pass. For example, 5 or 26 characters give the toast and the
					// error marking, while an empty field fails without a message.
					if(password.length() >= 6 && password.length() <= 25)
					{
						passwordValidation = true;
					}
					else if(password.length() != 0)
					{
						BaseActivity.getBaseActivity().makeToast(getString(R.string.password_is_not_good_toast));
						BaseActivity.getBaseActivity().setEditTextError(mPasswordEditText);
						passwordValidation = false;
					}
					
					if(password.length() == 0)
					{
						passwordValidation = false;
					}
				}
				
				// This check runs even when the length check failed, so a short password that also
				// mismatches shows both toasts. Two empty fields match, and the click then does
				// nothing visible.
				if(passwordConfirmation == null || password.equals(passwordConfirmation) == false)
				{
					BaseActivity.getBaseActivity().setEditTextError(mConfirmPasswordEditText);
					BaseActivity.getBaseActivity().makeToast(getString(R.string.password_does_not_match_confirmation_toast));
					passwordValidation = false;
				}
				
				// Only on this path are both fields reset and the password sent to mParent before
				// dismissing.
				if(passwordValidation == true)
				{
					BaseActivity.getBaseActivity().setEditTextNormal(mPasswordEditText);
					BaseActivity.getBaseActivity().setEditTextNormal(mConfirmPasswordEditText);
					mParent.startChangePasswordProcess(password);
					dismiss();
				}
			}
		});
	}

	private void setUpEditTexts(View view)
	{
		mConfirmPasswordEditText = (EditText) view.findViewById(R.id.changeTempPasswordConfirmPasswordEditText);
		BaseActivity.getBaseActivity().setEditTextNormal(mConfirmPasswordEditText);
		mConfirmPasswordEditText.addTextChangedListener(new TextWatcher() 
		{
		     
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	// Any edit clears the error marking, so it stays visible only until the user types
		    	// again.
		    	BaseActivity.getBaseActivity().setEditTextNormal(mConfirmPasswordEditText);
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		     
		    @Override
		    public void afterTextChanged(Editable s) {}
		});
		
		mPasswordEditText = (EditText) view.findViewById(R.id.changeTempPasswordNewPasswordEditText);
		BaseActivity.getBaseActivity().setEditTextNormal(mPasswordEditText);
		mPasswordEditText.addTextChangedListener(new TextWatcher() 
		{
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	// Same as for the confirmation field: typing in the new password field drops its
		    	// error marking.
		    	BaseActivity.getBaseActivity().setEditTextNormal(mPasswordEditText);
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		     
		     @Override
		    public void afterTextChanged(Editable s) {}
		});
	}
}
