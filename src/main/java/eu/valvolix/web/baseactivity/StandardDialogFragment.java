/*
 * Shows a themed alert dialog whose title, text, buttons and button actions all come from a
 * StandardDialogParams object. Each button maps an action code either to a screen opened through
 * BaseActivity.getBaseActivity() or to a Message posted to another screen's static handler. The
 * params travel through the saved instance state so that a dialog rebuilt with the no-argument
 * constructor can recover them in onCreateDialog.
 */
package eu.valvolix.web.baseactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;

import eu.valvolix.web.R;
import eu.valvolix.web.cashmanagement.TransactionsHistoryFragment;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;

public class StandardDialogFragment extends DialogFragment {
    /**
     * This field is set by the two-argument constructor or restored from saved state, and it must
     * be non-null by the time onCreateDialog builds the dialog.
     */
    StandardDialogParams mParams;
    Context mContext;

    public StandardDialogFragment() {
    }

    /**
     * The lint suppression allows a constructor with arguments. When the framework re-creates the
     * fragment it uses the empty constructor instead, so context and params then come from
     * getActivity and the saved Bundle.
     */
    @SuppressLint("ValidFragment")
    public StandardDialogFragment(Context context, StandardDialogParams params) {
        super();
        mContext = context;
        mParams = params;
        if (mParams != null) {
            this.setCancelable(mParams.isCancellable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After re-creation no context was passed in, so the hosting activity is used as the theme
        // base.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Params passed to the constructor take priority, and the saved copy fills in only when
        // none were passed.
        if (mParams == null && savedInstanceState != null) {
            mParams = (StandardDialogParams) savedInstanceState.getSerializable("params");
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.AlertDialogLight);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(mParams.mTitle);
        alertDialogBuilder.setMessage(mParams.mText);
        alertDialogBuilder.setCancelable(mParams.isCancellable);
        // Both button texts must be non-null. An empty text leaves that button off the dialog
        // entirely.
        if (!mParams.mPositiveButtonText.isEmpty()) {
            alertDialogBuilder.setPositiveButton(mParams.mPositiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The action code picks what the button does. Codes with no case here, and 0
                    // among them, only dismiss the dialog.
                    switch (mParams.mActionOnPositive) {
                    case 1: // show login
                        BaseActivity.getBaseActivity().startLoginActivity(mParams.mActionAfterLogin);
                        break;
                    case 6: // close app
                        // System.exit does not return, so the dismiss call after the switch never
                        // runs for this code.
                        System.exit(0);
                        break;
                    case 5: // on failure
                    	onFailure();
                    	break;
                    case 7: // show profile
                        BaseActivity.getBaseActivity().startPlayerProfileActivity(2);
                        break;
                    case 8: // show payment methods
                        BaseActivity.getBaseActivity().startPaymentMethodsActivity(Settings.PAYMENT_METHOD_ID_MASTERCARD);
                        break;
                    case 11: // cancel ticket
                    	// Every message this class posts has arg1 set to 3 and repeats the action
                    	// code in arg2, which is how the receiving screen's static handler tells
                    	// the requests apart.
                    	Message msgCancel = Message.obtain();
                    	msgCancel.arg1 = 3;
                    	msgCancel.arg2 = 11;
                    	MyTicketsActivity.mHandler.sendMessage(msgCancel);
                        break;
                    case 12: // cancel last 5 credit card transactions
 	           		 	Message msg5Cancel = Message.obtain();
 	 		        	msg5Cancel.arg1 = 3;
 	 		        	msg5Cancel.arg2 = 12;
 	 		        	TransactionsHistoryFragment.mHandler.sendMessage(msg5Cancel); 
 	           	 		break;
                    case 13: // proceed purchase approval with payment option
                    	 Message msgCardPaymentOption = Message.obtain();
      		        	 msgCardPaymentOption.arg1 = 3;
      		        	 msgCardPaymentOption.arg2 = 13;
      		        	 PurchaseApprovalWithPaymentOptionActivity.mHandler.sendMessage(msgCardPaymentOption);
      		        	 break;
                    case 14: // show purchase methods options
                        BaseActivity.getBaseActivity().startPurchaseMethodsOptionsActivity();
                        break;
                    default:
                        break;
                    }
                    // Runs after each handled action, so the dialog closes whichever branch ran.
                    dialog.dismiss();
                }
            });
        }
        if (!mParams.mNegativeButtonText.isEmpty()) {
            alertDialogBuilder.setNegativeButton(mParams.mNegativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Negative codes are a separate numbering from positive ones: code 11 posts a
                    // ticket message on the positive button but goes to the home screen on the
                    // negative button.
                    switch (mParams.mActionOnNegative) {
                    case 6:
                     	 Message msg6 = Message.obtain();
           		        msg6.arg1 = 3;
           		        msg6.arg2 = 6;
           		        MyTicketsActivity.mHandler.sendMessage(msg6);
           		       break;
                	case 11: // go to the home screen
                		// ACTION_MAIN with CATEGORY_HOME starts the device launcher, which sends
                		// the app to the background instead of closing it.
                		Intent intent = new Intent();
                		intent.setAction(Intent.ACTION_MAIN);
	            		intent.addCategory(Intent.CATEGORY_HOME);
	            	    BaseActivity.getBaseActivity().startActivity(intent);
	            	    StandardDialogFragment.this.dismiss();
						break;
                    case 10:
                    	Message msg10 = Message.obtain();
 	 		        	msg10.arg1 = 3;
 	 		        	msg10.arg2 = 10;
 	 		        	MyTicketsActivity.mHandler.sendMessage(msg10);
						break;
					default:
						break;
                    }
                    dialog.dismiss();
                }
            });
        }
        return alertDialogBuilder.create();
    }
    
    /**
     * Reads the error stored under the add-payment-method key and acts on its first error only.
     * Ids 100051 and 100052 both open the payment methods screen; any other id does nothing.
     */
    public void onFailure() {
    	ErrorMessage errorMessage = (ErrorMessage) BaseActivity.getBaseActivity().getService()
    	        .fetchFromStorage("key.lotto.add.payment.method.errors");
     	// Any exception is swallowed and nothing happens. For example, an empty Errors list makes
     	// get(0) throw, and the catch ends the call silently.
     	try {
			if (errorMessage != null) {
				switch (errorMessage.Errors.get(0).ErrorId) {
					case 100051:
             	 			BaseActivity.getBaseActivity().startPaymentMethodsActivity(Settings.PAYMENT_METHOD_ID_MASTERCARD);
             	 	break;
					case 100052:
             	 			BaseActivity.getBaseActivity().startPaymentMethodsActivity(Settings.PAYMENT_METHOD_ID_MASTERCARD);
             	 			break;
					default:
						break;
            	}
			}
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "params" must match the one read in onCreateDialog, and StandardDialogParams
        // must be Serializable for this put to work.
        outState.putSerializable("params", mParams);
    }
}
