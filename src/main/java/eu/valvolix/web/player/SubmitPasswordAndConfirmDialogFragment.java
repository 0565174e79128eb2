/*
 * Shows an untitled, cancellable dialog that asks for a password and its confirmation, with a
 * message that embeds the given email in blue underlined text. Typing in either field re-validates
 * it quietly, and only clears an error mark once the entry is valid. Pressing submit validates
 * with error marks and toasts. When the password is 6 to 25 characters and the confirmation
 * matches exactly, it passes the password to the parent's startSocialNetworkAbandon and dismisses.
 * Highlighting and toasts go through the activity returned by BaseActivity.getBaseActivity(), and
 * a missing parent is replaced at submit time by the static
 * PlayerProfileDataFragment.mPlayerProfileDataFragment.
 */
package eu.valvolix.web.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

public class SubmitPasswordAndConfirmDialogFragment extends DialogFragment{
	
	Context mContext;
	/**
	 * Set only by the three-argument constructor; otherwise it stays null until the submit click
	 * fills it in.
	 */
	private PlayerProfileDataFragment mParent;
	
	private Button mSubmitPasswordButton;
	
	private EditText mPasswordEditText;
	private EditText mConfirmPasswordEditText;
	
	private TextView mMessageTextView;
	/**
	 * Stays empty unless the three-argument constructor supplies an email, in which case the
	 * message carries no address.
	 */
	private String mEmail = "";
	
	/**
	 * Used when the framework recreates the fragment; such an instance has no email and no parent.
	 */
	public SubmitPasswordAndConfirmDialogFragment(){
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable( true );
	}
	
	public SubmitPasswordAndConfirmDialogFragment( Context context ){
		mContext = context;
		
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable( true );
	}
	
	public SubmitPasswordAndConfirmDialogFragment( Context context, PlayerProfileDataFragment parent, String email ){
		setStyle(STYLE_NO_TITLE, 0);
		
		mContext = context;
		mParent = parent;
		mEmail = email;
		
		setCancelable( true );
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.submit_password_and_confirm_fragment_layout, container);
		
        // Clears the window's default background so only the layout's own background shows around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));       
        
        setUpEditTexts( view );
        setUpButtons( view );
        setUpTextView( view );
        
        return view;
	}
	
	private void setUpButtons( View view ){
		mSubmitPasswordButton = (Button) view.findViewById( R.id.socialSubmitPasswordButton );
		mSubmitPasswordButton.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				String pass = null;
				if( SubmitPasswordAndConfirmDialogFragment.this.mPasswordEditText.getText() != null ){
					pass = SubmitPasswordAndConfirmDialogFragment.this.mPasswordEditText.getText().toString();
				}	
				// The conditions short-circuit left to right. An empty password stops here
				// silently, and a failing password check skips the confirmation check, so one
				// click shows at most one validator's message. For example, "abc" with any
				// confirmation gets only the password toast.
				if( (pass != null && !pass.isEmpty()) && 
					doPasswordValidation(true) && 
					doConfirmPasswordValidation( true ) ){
					
					// Falls back to the static instance when no parent was passed, as after
					// recreation.
					if( SubmitPasswordAndConfirmDialogFragment.this.mParent == null ){
						SubmitPasswordAndConfirmDialogFragment.this.mParent = PlayerProfileDataFragment.mPlayerProfileDataFragment;
					}
					SubmitPasswordAndConfirmDialogFragment.this.mParent.startSocialNetworkAbandon( pass );
					// Dismissed only after the password has been handed over.
					SubmitPasswordAndConfirmDialogFragment.this.dismiss();
				}
			}
		});
	}
	
    private void setUpEditTexts( View view ) {
    	
    	mPasswordEditText = (EditText) view.findViewById( R.id.socialSubmitPasswordEditText );
    	mPasswordEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Runs without highlighting: an invalid entry keeps its current look, so an error mark
			// left by a submit is cleared only once the text becomes valid.
			public void afterTextChanged(Editable s) {
				doPasswordValidation( false );
			}
		});
    	
    	mConfirmPasswordEditText = (EditText) view.findViewById( R.id.socialSubmitConfirmPasswordEditText );		
		mConfirmPasswordEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				doConfirmPasswordValidation( false );
			}
		});
		
	}
    
    /**
     * True only when the confirmation is non-empty and equals the password exactly. An empty
     * confirmation is reset to normal and returns false, with a toast when highlighting.
     */
    private boolean doConfirmPasswordValidation( boolean redHighLight ){
		boolean confirmPasswordValidated = false; 
		// Confirm Password, does it match the Password?
		if( mConfirmPasswordEditText.getText().toString().isEmpty() ){
			BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
			if( redHighLight ){
				BaseActivity.getBaseActivity().makeToast( getString( R.string.password_does_not_match_confirmation_toast ) );
			}
		}
		else{
			if( mConfirmPasswordEditText.getText() != null && mPasswordEditText.getText() != null ){
				// Exact, case-sensitive comparison: "Secret1" and "secret1" fail.
				if( !mConfirmPasswordEditText.getText().toString().equals( mPasswordEditText.getText().toString() ) ){
					if( redHighLight ){
						BaseActivity.getBaseActivity().setEditTextError( mConfirmPasswordEditText );
						BaseActivity.getBaseActivity().makeToast( getString( R.string.password_does_not_match_confirmation_toast ) );
					}
				}
				else{
					BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
					confirmPasswordValidated = true; 
				}
			}
			
			if( redHighLight ){
				if( mConfirmPasswordEditText.getText().toString().isEmpty() == true ){
					BaseActivity.getBaseActivity().setEditTextNormal( mConfirmPasswordEditText );
					BaseActivity.getBaseActivity().makeToast( getString( R.string.password_does_not_match_confirmation_toast ) );
				}
			}
		}
		return confirmPasswordValidated;
    }
    
    private boolean doPasswordValidation( boolean redHighLight ){
    	boolean passwordValidated = false;
    	
		if( mPasswordEditText.getText() != null ){
			if( mPasswordEditText.getText().length() > 0 ){
				// Accepts 6 to 25 characters inclusive: "abcde" fails, "abcdef" passes, and 26
				// characters fail. An empty field skips this check and returns false.
				if( !(mPasswordEditText.getText().length() >= 6 && mPasswordEditText.getText().length() <= 25) ){
					if( redHighLight ){
						BaseActivity.getBaseActivity().setEditTextError( mPasswordEditText );
						BaseActivity.getBaseActivity().makeToast( getString( R.string.password_is_not_good_toast ) );
						if( Settings.useLogger ){
							Log.w( "Lotto:", "mPasswordEditText: ACTION DONE ----> password is too short or long" );
						}
					}
				}
				else{
					BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
					passwordValidated = true;
				}
			}
		}
		
		if( redHighLight ){
			// An empty password is reset to normal rather than marked, and only the toast is
			// shown.
			if( mPasswordEditText.getText().toString().isEmpty() == true ){
				BaseActivity.getBaseActivity().setEditTextNormal( mPasswordEditText );
				BaseActivity.getBaseActivity().makeToast( getString( R.string.password_is_not_good_toast ) );
			}
		}
		
		return passwordValidated;
    }
    
    private void setUpTextView( View view ){
    	mMessageTextView = (TextView) view.findViewById( R.id.socialSubmitPasswordTextView );
    	
    	// The email is inserted between two string resources and wrapped in blue underline markup,
    	// which Html.fromHtml turns into styled text.
    	String message = "<p>" + getString( R.string.please_submit_password_one ) + "<font color=\"blue\"> <u>" + mEmail + "</u> </font>" + getString( R.string.please_submit_password_two ) + "</p>";
    	mMessageTextView.setText( Html.fromHtml( message ) );
    }
}
