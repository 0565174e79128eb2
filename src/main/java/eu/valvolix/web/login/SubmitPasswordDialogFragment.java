/*
 * Asks for a password that belongs to an email address already known to the caller. It uses a
 * non-cancelable, title-less dialog with a transparent window background. The message shows the
 * email underlined in blue, set between two string resources as HTML. Submitting a non-empty
 * password hands it to the parent LoginActivity's startSocialNetworkConnect and closes the dialog.
 * Cancelling logs out through the Facebook LoginManager and closes it. The email is carried across
 * recreation under the "email" key of the saved state.
 */
package eu.valvolix.web.login;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import eu.valvolix.web.R;

public class SubmitPasswordDialogFragment extends DialogFragment {

	private EditText mPasswordEditText;
	private Button mLoginButton;
	private Button mCancelPasswordCheckButton;

	private TextView mMessageTextView;
	/**
	 * The text embedded in the message. The one-argument constructor sets it to empty, and
	 * onCreateView overwrites it from saved state.
	 */
	private String mEmail;

	Context mContext;

	private LoginActivity mParent;

	public SubmitPasswordDialogFragment() {
	}

	public SubmitPasswordDialogFragment(Context context) {

		mEmail = "";
		mContext = context;
		// setStyle has to be called before the dialog is created, so it is done in the
		// constructor.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Back presses and outside touches do not close the dialog. Only the two buttons dismiss
		// it.
		setCancelable(false);
	}

	public SubmitPasswordDialogFragment(Context context, LoginActivity parent, String email) {

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		mContext = context;
		mParent = parent;
		mEmail = email;
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.submit_password_fragment_layout, container);
		// Recreation goes through the no-argument constructor, which leaves mParent unset. It is
		// recovered here from the host when the host is a LoginActivity.
		if (mParent == null && getActivity() instanceof LoginActivity) {
			mParent = (LoginActivity) getActivity();
		}
		if (savedInstanceState != null) {
			// A restored value replaces whatever the constructor set.
			mEmail = savedInstanceState.getString("email");
		}

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setUpEditTexts(view);
		setUpButtons(view);
		setUpTextView(view);

		getDialog().setTitle(getString(R.string.login_screen_title));

		return view;
	}

	private void setUpButtons(View view) {

		mLoginButton = (Button) view.findViewById(R.id.socialLoginButton);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String pass = null;
				if (mPasswordEditText.getText() != null) {
					pass = mPasswordEditText.getText().toString();
				}
				if (pass != null && !pass.isEmpty()) {
					// Requires mParent, which the three-argument constructor or a LoginActivity
					// host sets.
					mParent.startSocialNetworkConnect(pass);
					dismiss();
				}
			}
		});
		mCancelPasswordCheckButton = (Button) view.findViewById(R.id.cancelPasswordCheckButton);
		mCancelPasswordCheckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling drops the Facebook session as well as closing the dialog.
				LoginManager.getInstance().logOut();
				dismiss();
			}
		});
	}

	private void setUpEditTexts(View view) {

		mPasswordEditText = (EditText) view.findViewById(R.id.socialLoginPasswordEditText);
	}

	private void setUpTextView(View view) {

		mMessageTextView = (TextView) view.findViewById(R.id.socialLoginSubmitPasswordTextView);
		// mEmail is concatenated as-is between the two resource strings, wrapped in font and
		// underline tags, and then parsed by Html.fromHtml.
		String message = "<p>" + getString(R.string.please_submit_password_one) + "<font color=\"blue\"> <u>" + mEmail + "</u> </font>" + getString(R.string.please_submit_password_two) + "</p>";
		mMessageTextView.setText(Html.fromHtml(message));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreateView reads back.
		outState.putString("email", mEmail);
	}
}
