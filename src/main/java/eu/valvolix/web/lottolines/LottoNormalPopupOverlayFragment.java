/*
 * Small dialog shown over the lines popup when Back is pressed on a partly filled line. Its
 * buttons return to editing, random-fill the line it was given, or clear the popup's current page,
 * and each one then dismisses the overlay. The popup reference comes only from the two-argument
 * constructor, so an instance recreated by the platform dismisses itself in onStart.
 */
package eu.valvolix.web.lottolines;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.valvolix.web.R;

public class LottoNormalPopupOverlayFragment 
extends DialogFragment
{
	private Lotto49LinesPopupDialogFragment mPopup;
	/**
	 * Line index given at creation; only random fill uses it.
	 */
	private int mCurrentLine;
	
	public LottoNormalPopupOverlayFragment()
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if(mPopup == null)
		{
			// Recreated by the platform without its popup, so there is nothing to act on.
			dismiss();
		}
	}
	
	public LottoNormalPopupOverlayFragment(Lotto49LinesPopupDialogFragment popup, int currentLine)
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		mPopup = popup;
		mCurrentLine = currentLine;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View returnView = inflater.inflate(R.layout.ticket_not_ready_buttons_overlay_layout, container, false);
		
		// A transparent window background shows only the overlay layout.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setUpButtons(returnView);
		
		return returnView;
	}
	
	private void setUpButtons(View view)
	{
		Button backToEditLinesButton = (Button)view.findViewById(R.id.overlayBackToEditButton);
		backToEditLinesButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				dismiss();
			}
		});
	
		Button randomFill = (Button)view.findViewById(R.id.overlayRandomFillButton);
		randomFill.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Fills first, so the popup's pages are rebuilt before the overlay closes.
				mPopup.fillTheLine(mCurrentLine);
				dismiss();
			}
		});
	
		Button clearButton = (Button)view.findViewById(R.id.overlayClearLineButton);
		clearButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Clears the popup pager's current page rather than mCurrentLine.
				mPopup.clearCurrentLine();
				dismiss();
			}
		});
	}
	
	
}
