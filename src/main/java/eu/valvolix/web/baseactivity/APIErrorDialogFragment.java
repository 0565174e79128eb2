/*
 * Builds an error alert that cannot be cancelled, with one dismiss button, showing either a
 * message from the caller or a generic text resource. The message survives recreation:
 * onSaveInstanceState writes it under api_error_message and onCreateDialog reads it back. This
 * matters because the framework rebuilds the fragment through the no-argument constructor, which
 * leaves the message empty and the context null.
 */
package eu.valvolix.web.baseactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import eu.valvolix.web.R;

public class APIErrorDialogFragment extends DialogFragment
{
    Context mContext;

    private String mMessage ="";

    public APIErrorDialogFragment()
    {
        setCancelable(false);
    }

    public APIErrorDialogFragment(Context context)
    {
        mContext = context;
        setCancelable(false);
    }

    public APIErrorDialogFragment(Context context, String message)
    {
        mContext = context;
        mMessage = message;
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Falls back to the host activity when no context was passed in, as after recreation.
        if(mContext == null)
        {
            mContext = getActivity();
        }
        if(savedInstanceState != null && savedInstanceState.containsKey("api_error_message"))
        {
            mMessage = savedInstanceState.getString("api_error_message");
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogLight));;
        alertDialogBuilder.setTitle(getString(R.string.api_general_error_title));

        if(mMessage == null)
        {
            return null;
        }

        else
        {
            // An empty message is the default of the no-argument and context-only constructors; it
            // shows the generic api_general_error_text instead.
            if(mMessage.isEmpty())
            {
                alertDialogBuilder.setMessage(getString(R.string.api_general_error_text));
            }

            else
            {
                alertDialogBuilder.setMessage(mMessage);
            }

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.api_general_error_button_text), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

        }


        return alertDialogBuilder.create();
    }



    /**
     * Keeps the current message so the restore branch in onCreateDialog can show the same text
     * after the fragment is rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("api_error_message", mMessage);
    }

    private void startSettingsActivity()
    {
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }


}
