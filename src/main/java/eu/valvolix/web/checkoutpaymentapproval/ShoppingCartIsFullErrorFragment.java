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

/**
 * A non-cancelable error dialog with a fixed title and message; its OK button opens the shopping
 * cart.
 */
public class ShoppingCartIsFullErrorFragment extends DialogFragment  {
	
	private String mMessage = "";
	
	// Reference to context in which the dialog displays
	Context mContext;
		
    /** Creates a new instance of this dialog fragment */
    public ShoppingCartIsFullErrorFragment(){
    	// This constructor leaves mContext unset, so onCreateDialog uses the host activity. It also
    	// does not make the dialog non-cancelable.
    	super();
    }
    
    public ShoppingCartIsFullErrorFragment(Context context){
    	mContext = context;
    	// Make alert always shown, even on "back" press
    	setCancelable(false);
    }

    public ShoppingCartIsFullErrorFragment(Context context, String message){
    	mContext = context;
    	mMessage = message;
    	// Make alert always shown, even on "back" press
    	setCancelable(false);
    }    

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext != null ? mContext : getActivity(), R.style.AlertDialogLight));
		// Set title
		alertDialogBuilder.setTitle(getString(R.string.error_dialog_title));
 
		// Set dialog message
		alertDialogBuilder.setMessage(getString(R.string.shopping_cart_is_full));
		// Together with setCancelable(false) on the fragment, this leaves OK as the only way to
		// close the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getString(R.string.shopping_cart_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
                // The shopping cart is started before the dialog is dismissed.
                BaseActivity.getBaseActivity().startShoppingCartActivity();
                dialog.dismiss();
			}
		  });
	 
		// create alert dialog
		return alertDialogBuilder.create();
    }
}
