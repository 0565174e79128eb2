/*
 * Shows an alert that cannot be cancelled, telling the user an update is required. Its single
 * button opens the store through BaseActivity.startGooglePlayMarket and then dismisses. Both the
 * title and the text come from string resources.
 */
package eu.valvolix.web.baseactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import eu.valvolix.web.R;

public class ForceUpdateDialogFragment extends DialogFragment
{

    Context mContext;

    private String mMessage ="";

    public ForceUpdateDialogFragment()
    {
        setCancelable(false);
    }

    public ForceUpdateDialogFragment(Context context)
    {
        mContext = context;
        setCancelable(false);
    }

    public ForceUpdateDialogFragment(Context context, String message)
    {
        mContext = context;
        mMessage = message;
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Uses the host activity when the fragment was built through the no-argument constructor,
        // as the framework does on recreation.
        if (mContext == null)
        {
            mContext = getActivity();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogLight));;
        alertDialogBuilder.setTitle(getString(R.string.update_force_title));
        alertDialogBuilder.setMessage(getString(R.string.update_force_text));
        alertDialogBuilder.setCancelable(false);
        // There is no negative button, and cancelling is turned off on both the fragment and the
        // builder, so this button is the only control the dialog offers.
        alertDialogBuilder.setPositiveButton(getString(R.string.update_force_button_text), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                BaseActivity.getBaseActivity().startGooglePlayMarket();
                dialog.dismiss();
            }
        });

        return alertDialogBuilder.create();
    }


}
