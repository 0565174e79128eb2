/*
 * Shows a login dialog with username and password fields, a login button and a link to
 * registration. onCreateView inflates the layout, wires the views through three setup helpers and
 * then sets the dialog title. The login button passes non-empty credentials to the gateway API of
 * the shared base activity's service. The register link starts the first registration step and
 * closes the dialog.
 */
package eu.valvolix.web.login;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.player.RegisterStepOneActivity;

public class LoginDialogFragment extends DialogFragment {

	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;

	private TextView mUsernameOrPasswordForgottenTextView;
	private TextView mRegisterTextView;

	/**
	 * Set only by the constructors that take a context. It stays null after the no-argument
	 * constructor.
	 */
	Context mContext;

	private HomeActivity mParent;

	public LoginDialogFragment() {

	}

	public LoginDialogFragment(Context context) {

		mContext = context;
	}

	public LoginDialogFragment(Context context, HomeActivity parent) {

		mContext = context;
		mParent = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.login_fragment_layout, container);

		// The helpers look views up in this inflated layout, so they must run after the inflate
		// call.
		setUpTextViews(view);
		setUpEditTexts(view);
		setUpButtons(view);

		getDialog().setTitle(getString(R.string.login_screen_title));

		return view;
	}

	private void setUpButtons(View view) {

		mLoginButton = (Button) view.findViewById(R.id.loginButton);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String pass = null;
				String username = null;
				if (mPasswordEditText.getText() != null) {
					pass = mPasswordEditText.getText().toString();
				}
				if (mUsernameEditText.getText() != null) {
					username = mUsernameEditText.getText().toString();
				}
				// Both fields must be non-empty, or the tap does nothing and gives no feedback.
				// For example, username "a" with an empty password sends nothing. The dialog is
				// not dismissed here, even when a login is started.
				if (pass != null && !pass.isEmpty() && username != null && !username.isEmpty()) {
					// The five trailing arguments are fixed: three empty strings followed by 3 and
					// 2.
					BaseActivity.getBaseActivity().getService().getGatewayAPI().startLogin(username, pass, "", "", "", 3, 2);
				}
			}
		});
	}

	private void setUpTextViews(View view) {

		mUsernameOrPasswordForgottenTextView = (TextView) view.findViewById(R.id.usernameOrPasswordForgottenTextView);
		mRegisterTextView = (TextView) view.findViewById(R.id.linkToRegisterTextView);
		mRegisterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startRegisterStepOneActivity();
				getDialog().dismiss();
			}
		});
	}

	private void setUpEditTexts(View view) {

		mUsernameEditText = (EditText) view.findViewById(R.id.loginUsernameEditText);
		mPasswordEditText = (EditText) view.findViewById(R.id.loginPasswordEditText);
	}

	/**
	 * Starts the first registration activity. It is called from the register link just before the
	 * dialog is dismissed.
	 */
	private void startRegisterStepOneActivity() {

		// Built from the context passed to the constructor, or from the hosting activity when restored without one.
		Intent intent = new Intent(mContext != null ? mContext : getActivity(), RegisterStepOneActivity.class);
		startActivity(intent);
	}
}
