/*
 * Dialog that asks for a new password twice. When both entries are 6 to 25 characters long and
 * equal, it hands the password to the profile fragment's startUpdatePasswordProcess and closes.
 * Each field that fails the length check gets a toast and an error look, and a mismatch marks both
 * fields. Typing in either field returns both to their normal look. On dismissal the parent's
 * mIsShowingPopup flag is cleared so the profile can show a popup again.
 */
package eu.valvolix.web.player;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;

public class ChangeCurrentPasswordDialogFragment extends DialogFragment 
{
	private PlayerProfileDataFragment mParent;
	private EditText mConfirmPasswordEditText;	// edit text where user confirms the new password
	private EditText mPasswordEditText;			// edit text where user sets password, that must be equal to 'mConfirmPasswordEditText'
	private Button mSubmitButton;				// submit button of this fragment
	private ProgressBar mProgressBar;			// progress bar of this fragment
	
	/**
	 * The framework uses this no-argument form when it recreates the dialog; mParent is then null,
	 * and the submit handler resolves it later.
	 */
	public ChangeCurrentPasswordDialogFragment()
	{
		setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
	}
	
	/**
	 * Not cancelable here, though onCreateView turns cancelling back on once the view is built.
	 */
	public ChangeCurrentPasswordDialogFragment( PlayerProfileDataFragment parent )
	{
		setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
		mParent = parent;
		setCancelable( false );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.change_current_password_fragment_layout, container );
		
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		mProgressBar = (ProgressBar) view.findViewById( R.id.changeCurrentPasswordProgressBar );
		
		setUpEditTexts( view );
		setUpButtons( view );

		// Re-enables cancelling, overriding the setCancelable(false) set by the constructor that
		// takes a parent.
		setCancelable( true );
		
		return view;
	}
	
	private void setUpButtons( View view )
	{
		// submit button
		mSubmitButton = (Button) view.findViewById( R.id.changeCurrentPasswordSubmitButton );
		mSubmitButton.setOnClickListener( new View.OnClickListener( )
		{

			@Override
			public void onClick( View v ) 
			{
				String CNP = null;
				String NP = null;
				boolean CNP_OK = false;
				boolean NP_OK = false;
				
				if ( mConfirmPasswordEditText.getText() != null ) CNP = mConfirmPasswordEditText.getText().toString();
				if ( mPasswordEditText.getText() != null ) NP = mPasswordEditText.getText().toString();
				
				if ( CNP != null )
				{
					// Length 6 to 25 inclusive: "abc12" with 5 characters fails, "abc123" passes,
					// and an empty field fails the same way.
					if ( ( CNP.length() >= 6 ) && ( CNP.length() <= 25 ) )
					{
						CNP_OK = true;
					}
					else
					{
						CNP_OK = false;
						BaseActivity.getBaseActivity().makeToast( getString( R.string.password_is_not_good_toast ) );
						BaseActivity.getBaseActivity().setEditTextError( mConfirmPasswordEditText );
					}
				}
				
				if ( NP != null )
				{
					if ( ( NP.length() >= 6 ) && ( NP.length() <= 25 ) )
					{
						NP_OK = true;
					}
					else
					{
						NP_OK = false;
						BaseActivity.getBaseActivity().makeToast( getString( R.string.password_is_not_good_toast ) );
						BaseActivity.getBaseActivity().setEditTextError( mPasswordEditText );
					}
				}
				
				// Both checks must pass; a field whose text was null leaves its flag false, so
				// nothing further happens.
				if ( ( NP_OK ) && ( CNP_OK ) )
				{
					// if confirm password is equal to new password, start changing password procedure
					if ( NP.equals( CNP ) == true )
					{
						// set edit text normal
						BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
						BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
						
						// start procedure; a recreated dialog reaches the profile through its static
						if ( mParent == null )
						{
							mParent = PlayerProfileDataFragment.mPlayerProfileDataFragment;
						}
						mParent.startUpdatePasswordProcess( NP );
						// Dismissing triggers onDismiss, which clears the parent's popup flag.
						dismiss();
					}
					else	// display error, that confirm and new password are different
					{
						BaseActivity.getBaseActivity().setEditTextError( mPasswordEditText );
						BaseActivity.getBaseActivity().setEditTextError( mConfirmPasswordEditText );
						BaseActivity.getBaseActivity().makeToast( getString( R.string.password_does_not_match_confirmation_toast ) );
					}
				}
			}
		
		} ); 
	}	

	private void setUpEditTexts( View view )
	{
		// confirm input password edit text
		mConfirmPasswordEditText = (EditText) view.findViewById( R.id.changeCurrentPasswordConfirmPasswordEditText );
		// Each field starts in its normal look before its listener is attached.
		BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
		
		mConfirmPasswordEditText.addTextChangedListener( new TextWatcher() 
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

			// Any edit in this field clears the error look on both fields, since a mismatch error
			// marks both.
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) 
			{
				// set edit text normal
				BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
				BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
			}

			@Override
			public void afterTextChanged( Editable s ) { }
			
		} );
		
		// new input password edit text
		mPasswordEditText = (EditText) view.findViewById( R.id.changeCurrentPasswordNewPasswordEditText );
		BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
		
		mPasswordEditText.addTextChangedListener( new TextWatcher() 
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) 
			{
				// set edit text normal
				BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
				BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
			}

			@Override
			public void afterTextChanged( Editable s ) { }
			
		} );
	}

	/**
	 * INVISIBLE rather than GONE keeps the bar's space in the layout, so the dialog does not
	 * resize when the bar is toggled.
	 */
	public void setProgressBarVisible( boolean visible )
	{
		if ( visible == true )
			mProgressBar.setVisibility( View.VISIBLE );
		else
			mProgressBar.setVisibility( View.INVISIBLE );
	}
	
    @Override
    public void onDismiss( DialogInterface dialog )
    {
        super.onDismiss( dialog );
		// mParent is null in a recreated dialog whose submit was never pressed, so the flag is
		// left untouched in that case.
		if ( mParent != null )
		{
			mParent.mIsShowingPopup = false;
		}
    }
    
}
