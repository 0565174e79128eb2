/*
 * Builds a non-cancelable error alert saying the player has no bank account, with one OK button
 * that opens the payment methods screen and closes the alert. The context comes from the
 * constructor when given, otherwise from the hosting activity, wrapped in the light alert theme.
 * When the system recreates the fragment it uses the no-argument constructor, so mContext is null
 * and the activity is used.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;

public class NoBankAccountDialogFragment extends DialogFragment {
	
	Context mContext;
	
	public NoBankAccountDialogFragment(Context context) {
		// Stops back presses and outside touches from closing the dialog, so OK is the only way
		// out.
		setCancelable(false);
		mContext = context;
	}

	public NoBankAccountDialogFragment() {
		setCancelable(false);
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext != null ? mContext : getActivity(),R.style.AlertDialogLight));
		
		alertDialogBuilder.setTitle(getString(R.string.error_dialog_title));
		alertDialogBuilder.setMessage(getString(R.string.no_bank_account_text));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
			
			BaseActivity.getBaseActivity().startPaymentMethodsActivity(11);
			dialog.dismiss();
		}
		});
		
		return alertDialogBuilder.create();
	}
	
	

}
