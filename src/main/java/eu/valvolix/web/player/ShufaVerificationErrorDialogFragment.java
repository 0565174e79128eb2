/*
 * Builds a light-themed alert dialog from a StandardDialogParams: its title, text and
 * cancellability, plus a positive button when that button text is non-empty. Clicking the button
 * passes the params' positive action to the parent's actionOnRegistrationSuccess and then
 * dismisses the dialog. The params survive recreation because they are saved under "params" and
 * read back in onCreateDialog. A fragment rebuilt through the no-argument constructor takes its
 * context and parent from the hosting activity.
 */
package eu.valvolix.web.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import eu.valvolix.web.R;
import eu.valvolix.web.dataobjects.StandardDialogParams;

public class ShufaVerificationErrorDialogFragment extends DialogFragment{

	Context mContext;
	StandardDialogParams mParams;
	RegisterStepTwoActivity mParent;
	
	public ShufaVerificationErrorDialogFragment(){
	}
	
	public ShufaVerificationErrorDialogFragment(Context context, StandardDialogParams params, RegisterStepTwoActivity parent){
		mContext = context;
		mParams = params;
		
		// Parent and cancellability are taken only when both params and parent are given.
		if( params != null && parent != null ){
			mParent = parent;
			setCancelable( mParams.isCancellable );
		}
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// With no context given, the context and the parent both come from the hosting activity,
		// and the cast requires that activity to be a RegisterStepTwoActivity.
		if( mContext == null ){
			mContext = getActivity();
			mParent = (RegisterStepTwoActivity) getActivity();
		}
		if( mParams == null && savedInstanceState != null ){
			mParams = (StandardDialogParams) savedInstanceState.getSerializable( "params" );
		}
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( new ContextThemeWrapper( mContext, R.style.AlertDialogLight));
 
        // set title
        alertDialogBuilder.setTitle( mParams.mTitle );
 
        // set dialog message
        alertDialogBuilder.setMessage( mParams.mText );
        
        alertDialogBuilder.setCancelable( mParams.isCancellable );
        
       if( !mParams.mPositiveButtonText.isEmpty() ){
	        alertDialogBuilder.setPositiveButton( mParams.mPositiveButtonText, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mParent.actionOnRegistrationSuccess( mParams.mActionOnPositive );
	            	dialog.dismiss();
	            }
	        });
       }

        AlertDialog alertDialog = alertDialogBuilder.create();
        
        return alertDialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreateDialog reads back.
		outState.putSerializable( "params", mParams );
	}
}
