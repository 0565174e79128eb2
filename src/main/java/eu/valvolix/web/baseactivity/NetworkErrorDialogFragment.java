/*
 * Shows a network error alert that cannot be cancelled and offers two ways forward. Close
 * dismisses the alert and posts a message to the static SplashActivity.mHandler, which leaves the
 * next step to the splash screen. Settings opens the system settings screen and then finishes the
 * hosting activity.
 */
package eu.valvolix.web.baseactivity;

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
import eu.valvolix.web.splash.SplashActivity;

public class NetworkErrorDialogFragment extends DialogFragment
{


    Context mContext;

    public NetworkErrorDialogFragment()
    {
        setCancelable(false);
    }

    public NetworkErrorDialogFragment(Context context)
    {
        mContext = context;
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host activity stands in when the no-argument constructor was used.
        if (mContext == null)
        {
            mContext = getActivity();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogLight));;
        alertDialogBuilder.setTitle(getString(R.string.title_for_network_error_fragment));
        alertDialogBuilder.setMessage(getString(R.string.message_for_network_error_fragment));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.close_button_text_network_error_fragment), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // Message.obtain takes a message from the shared pool. The arg1 value set here is
                // what SplashActivity's handler receives, so the two sides must change together.
                Message msg = Message.obtain();
                msg.arg1 = 3;
                SplashActivity.mHandler.sendMessage(msg);
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.settings_button_text_network_error_fragment), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The settings intent is started from mContext before getActivity().finish() runs,
                // while the activity that hosts the dialog still exists.
                startSettingsActivity();
                dialog.dismiss();
                getActivity().finish();
            }
        });

        return alertDialogBuilder.create();
    }



    private void startSettingsActivity()
    {
        // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once the user
        // leaves it.
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

    private void startSplashActivity()
    {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }


}
