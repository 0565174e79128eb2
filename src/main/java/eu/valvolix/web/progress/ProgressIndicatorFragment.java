/*
 * Shows a progress layout in a dialog that the user cannot dismiss, over a transparent window,
 * with optional text. Each constructor sets the dialog style and cancel behaviour. onCreateView
 * then inflates the layout and fills its text view from the stored string.
 */
package eu.valvolix.web.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.valvolix.web.R;

public class ProgressIndicatorFragment extends DialogFragment {
	
	Context mContext;
	private TextView mProgressIndicatorTextView;
	
	private String mProgressIndicatorText = "";
	
	public ProgressIndicatorFragment()
	{
	}
	
	/**
	 * The dialog has no title bar and the text stays empty. setCancelable(false) stops the back
	 * key and outside taps from closing it, so the caller must dismiss it.
	 */
	public ProgressIndicatorFragment(Context context)
	{
		mContext = context;
		
		int style = DialogFragment.STYLE_NO_TITLE;
	    int theme = android.R.style.Theme_Holo_Light;
	    this.setStyle(style,theme);
	    
		this.setCancelable(false);
	}
	
	/**
	 * Same as the one-argument constructor, but uses STYLE_NO_FRAME instead of STYLE_NO_TITLE and
	 * sets the label text.
	 */
	public ProgressIndicatorFragment(Context context, String progressIndicatorText)
	{
		mContext = context;
		
		mProgressIndicatorText = progressIndicatorText;
		
		int style = DialogFragment.STYLE_NO_FRAME;
	    int theme = android.R.style.Theme_Holo_Light;
	    this.setStyle(style,theme);
	    
		this.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The transparent window background leaves only the inflated layout visible.
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view = inflater.inflate(R.layout.progress_indicator_fragment_layout, container);
		
		mProgressIndicatorTextView = (TextView)view.findViewById(R.id.progressIndicatorTextView);
		
		// The text is null only when a caller passed null to the two-argument constructor;
		// otherwise it defaults to the empty string.
		if(mProgressIndicatorText != null)
			mProgressIndicatorTextView.setText(mProgressIndicatorText);
		
		return view;
	}
	
}
