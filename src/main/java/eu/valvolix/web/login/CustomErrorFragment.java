/*
 * Dialog with a title, a message and two underlined text buttons, both of which simply dismiss it.
 * The four strings come from the four-argument constructor and are written into the views in
 * onCreateView.
 */
package eu.valvolix.web.login;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.valvolix.web.R;

public class CustomErrorFragment extends DialogFragment 
{
	private String mTitle;
	private String mErrorMessage;
	
	private String mUpperButtonText;
	private String mLowerButtonText;
	
	private TextView mTitleTextView; 
	private TextView mErrorMessageTextView;
	
	private TextView mUpperButtonTextView; 
	private TextView mLowerButtonTextView;
	
	
	
	public CustomErrorFragment()
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	public CustomErrorFragment(String title, String messageText, String upperButtonText, String lowerButtonText) 
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// All four strings are stored only if none is null. Otherwise, as with the no-argument
		// constructor, they stay null and the TextViews show empty text.
		if(title != null && messageText != null && upperButtonText != null && lowerButtonText != null)
		{		
			mTitle = title;
			mErrorMessage = messageText;
			mUpperButtonText = upperButtonText;
			mLowerButtonText = lowerButtonText;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the DialogFragment places the returned view into its
        // dialog itself.
        View view = inflater.inflate(R.layout.custom_error_message_fragment_layout, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mTitleTextView = (TextView) view.findViewById(R.id.customErrorTitleTextView);
		mErrorMessageTextView = (TextView) view.findViewById(R.id.customErrorMessageTextView);
		
		mUpperButtonTextView = (TextView) view.findViewById(R.id.customErrorUpperButtonTextView);
		// OR-ing UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds underlining.
		mUpperButtonTextView.setPaintFlags(mUpperButtonTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mLowerButtonTextView = (TextView) view.findViewById(R.id.customErrorLowerButtonTextView);
		mLowerButtonTextView.setPaintFlags(mLowerButtonTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		mTitleTextView.setText(mTitle);
		
		mUpperButtonTextView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Neither button reports which one was pressed; both just close the dialog.
				dismiss();		
			}
		});
		
		mLowerButtonTextView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		}); 
		
		mErrorMessageTextView.setText(mErrorMessage);
		mUpperButtonTextView.setText(mUpperButtonText);
		mLowerButtonTextView.setText(mLowerButtonText);
		
		return view;
    }
}
