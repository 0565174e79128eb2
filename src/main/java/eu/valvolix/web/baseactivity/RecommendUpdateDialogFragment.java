/*
 * Offers an optional update in an alert whose custom view holds a do-not-bother checkbox. Later
 * only dismisses the alert. The update button opens the store through
 * BaseActivity.startGooglePlayMarket and then dismisses. The checkbox writes its state to
 * permanent storage on every change, whichever button is pressed afterwards.
 */
package eu.valvolix.web.baseactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;

public class RecommendUpdateDialogFragment extends DialogFragment
{
    Context mContext;
    private TextView mUsernameOrPasswordForgottenTextView;
    private TextView mRegisterTextView;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;


    private HomeActivity mParent;

    private Button mLoginButton;


    /**
     * Unlike the force-update and error dialogs, these constructors do not call
     * setCancelable(false) on the fragment.
     */
    public RecommendUpdateDialogFragment()
    {
    }

    public RecommendUpdateDialogFragment(Context context)
    {
        mContext = context;
    }


    public RecommendUpdateDialogFragment(Context context, HomeActivity parent)
    {
        mContext = context;
        mParent = parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host activity replaces a missing context; that context is also used to get the
        // layout inflater below.
        if (mContext == null)
        {
            mContext = getActivity();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogLight));;
        alertDialogBuilder.setTitle(getString(R.string.update_recommendation_title));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null root because setView on the builder supplies the
        // parent once the dialog is built.
        View view = inflater.inflate(R.layout.recommend_upgrade_fragment_layout, null);
        alertDialogBuilder.setView(view);

        setUpCheckBox(view);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(R.string.update_recommendation_later_button_text), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.update_recommendation_action_button_text), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                BaseActivity.getBaseActivity().startGooglePlayMarket();
                dialog.dismiss();
            }
        });

        return alertDialogBuilder.create();
    }



    /**
     * Example: checking the box and then tapping Later still saves true. Checking and then
     * unchecking saves true and then false, so storage holds the last state of the box.
     */
    private void setUpCheckBox(View view)
    {
        CheckBox doNotBterCheckBox = (CheckBox) view.findViewById(R.id.doNotBotherCheckBox);
        doNotBterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                BaseActivity.getBaseActivity().getService().getPermanentStorage().saveDoNotBotherWithUpdate(buttonView.isChecked());
            }
        });
    }



}
