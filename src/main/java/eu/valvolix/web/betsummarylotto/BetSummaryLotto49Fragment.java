/*
 * A title-less dialog that reads the stored Lotto 49 filled-lines object from the service storage
 * and draws it as a table, one row per line. onCreateView inflates the layout, makes the dialog
 * window background transparent and then calls setUpTextViews. That method fetches the object
 * first and builds rows only if it was found, so with nothing stored the inflated table stays as
 * the layout defines it. Each row starts with a numbered line label, followed by one fixed-size
 * cell per number on that line.
 */
package eu.valvolix.web.betsummarylotto;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;

public class BetSummaryLotto49Fragment extends DialogFragment {
	
	//##############  ATTRIBUTES #########################
	public Lotto49FilledLinesNumbers mLotto49FilledLinesNumbers;	
	public TableLayout mFilledLinesNumbersTableLayout;
	
	public BetSummaryLotto49Fragment() {
		// Set in the constructor so the no-title style is in place before the dialog is created;
		// theme 0 leaves the default theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);		
	}
	
	private void setUpTextViews(View view) {
		mFilledLinesNumbersTableLayout = (TableLayout)view.findViewById(R.id.tableLayoutLines);
			// Rows are added only when the storage returned an object, which also sets
			// mLotto49FilledLinesNumbers used by the loops below.
			if(getLotto49FilledLinesNumbersFromTheStorage()){
				TableRow lLineNumbersTableRow;
				TextView lNumberValueTextView;
				LinearLayout lLinearLayout;
				LinearLayout.LayoutParams lLayoutParams;
				TextView lLineNumberTextView;
				LinearLayout lLineNumberLinearLayout;
				for(int x = 0;x < mLotto49FilledLinesNumbers.mLotto49LineNumbers.length; x++){
					//Creating the table dynamically
					lLineNumbersTableRow = new TableRow(getActivity());
					
					lLineNumberTextView = new TextView(getActivity());					
					// Labels are 1-based: for x = 0 the text is the line_number string followed by
					// " 1:".
					String lLineNumber = getString(R.string.line_number) + " " + (x + 1) + ":";
					lLineNumberTextView.setText(lLineNumber);
					lLineNumberTextView.setMinimumHeight(60);
					lLineNumberTextView.setGravity(Gravity.CENTER);
					
					lLineNumberLinearLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams lLineNumberLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);
					lLineNumberLayoutParams.setMargins(5, 5, 5, 5);									
					lLineNumberLinearLayout.addView(lLineNumberTextView, lLineNumberLayoutParams);	
					lLineNumbersTableRow.addView(lLineNumberLinearLayout);
						
					// Column count comes from the first line's length, so every line is expected
					// to have at least that many numbers; with zero lines the outer loop never
					// runs and row 0 is not read.
					for(int y=0; y < mLotto49FilledLinesNumbers.mLotto49LineNumbers[0].length; y++){						
						lNumberValueTextView = new TextView(getActivity());							
						lLinearLayout = new LinearLayout(getActivity());
						// Each number cell is 60 by 60 with a 5 margin on every side, the same
						// height as the label container.
						lLayoutParams= new LinearLayout.LayoutParams(60, 60);
						lLayoutParams.setMargins(5, 5, 5, 5);	
						// Concatenating with "" turns the stored value into its text, e.g. 7
						// becomes "7".
						String lNumber = "" + mLotto49FilledLinesNumbers.mLotto49LineNumbers[x][y];
						lNumberValueTextView.setText(lNumber);
						lNumberValueTextView.setGravity(Gravity.CENTER);
						lLinearLayout.addView(lNumberValueTextView, lLayoutParams);										
						lLineNumbersTableRow.addView(lLinearLayout);
					}										
					mFilledLinesNumbersTableLayout.addView(lLineNumbersTableRow);
				}
			}
	}
	
	private boolean getLotto49FilledLinesNumbersFromTheStorage() {
		boolean lResult = false;
		Object lTempObj = null;
		lTempObj = BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.49.filled.lines.numbers");
		if(lTempObj != null){
			// The stored object must be a Lotto49FilledLinesNumbers, otherwise this cast throws
			// ClassCastException.
			mLotto49FilledLinesNumbers = ((Lotto49FilledLinesNumbers)lTempObj);	
			lResult = true;
		}
		return lResult;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.bet_summary_lotto_fragment_layout, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Runs after inflation because setUpTextViews looks up tableLayoutLines inside the
		// inflated view.
		setUpTextViews(view);
		return view;
	}
}
