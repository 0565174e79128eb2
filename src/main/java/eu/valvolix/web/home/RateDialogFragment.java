/*
 * Shows a prompt, which cannot be cancelled, asking the user to rate the app, with a
 * do-not-show-again checkbox. The positive button opens the rate link taken from brand info and
 * records that the prompt should not return. The negative button records the same when the box is
 * ticked; otherwise it stores a run count of 0 and marks the prompt as postponed.
 */
package eu.valvolix.web.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.dataobjects.BrandInfoDO;

public class RateDialogFragment extends DialogFragment
{

	private CharSequence[] cars = new CharSequence[]{"BMW", "Zaporozhets"};
	private boolean[] carsChecked = new boolean[]{false, true};
	
	private String mRateLink = "";
	
	Context mContext;
	public RateDialogFragment(Context context)
	{
		mContext = context;
		this.setCancelable(false);
	}

	/**
	 * The no-argument constructor leaves mContext null; onCreateDialog then falls back to the
	 * hosting activity.
	 */
	public RateDialogFragment()
	{
		this.setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// build the Dialog Window
		if (mContext == null)
		{
			mContext = getActivity();
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogLight));
		alertDialogBuilder.setTitle(getResources().getString(R.string.rate_app_dialog_title));
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.rate_app_dialog_view, null);
		
		final CheckBox rateNotShowAgainCheckBox = (CheckBox) view.findViewById(R.id.rateDialogDontShowCheckBox);
		
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setCancelable(false);

		// Without brand info or its store section, mRateLink keeps its initial value.
		BrandInfoDO brandData = BaseActivity.getBaseActivity().checkForBrandInfo();
		if (brandData != null && brandData.ApplicationStoreDO != null)
		{
			mRateLink = brandData.ApplicationStoreDO.RateLink;
		}
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.rate_app_dialog_positive_button_text), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRateLink)); 
					// The do-not-show flag is saved only after startActivity returns; if opening
					// the link throws, the flag is not saved, the error is ignored and the dialog
					// still closes.
					mContext.startActivity(intent);
					
					BaseActivity.getBaseActivity().getService().getPermanentStorage().saveNotShowRateDialog();
				}
				catch (Exception ex)
				{
					
				}
				
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.rate_app_dialog_negative_button_text), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			    if(rateNotShowAgainCheckBox.isChecked()){
			    	BaseActivity.getBaseActivity().getService().getPermanentStorage().saveNotShowRateDialog();
				}
			    else{
			    	// Declining without the box ticked stores a run count of 0 and a postponed
			    	// mark instead of the permanent opt-out.
			    	BaseActivity.getBaseActivity().getService().getPermanentStorage().saveAskToRateRunsNumber(0);
					BaseActivity.getBaseActivity().getService().getPermanentStorage().saveAskToRatePostponed();
			    }
				dialog.dismiss();
			}
		});
		
		return alertDialogBuilder.create();
	}
}
