/*
 * Shows a dialog summarising filled lottery lines as a table, with one numbered row per line and a
 * framed cell per number, plus an info text and two buttons. onCreateView inflates the layout,
 * makes the window background transparent, then wires the buttons, the info text and the table in
 * that order. Both the text and the line numbers are read from the service's storage; the table is
 * filled only when the lines object is present. The clear button wipes the stored lines and
 * settings and goes home, while the change button opens the lines editor; both then dismiss the
 * dialog.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;

public class LottoNormalSummaryFragment extends DialogFragment {
	
	private Button mClearLinesButton;
	private Button mChangeButton;
	
	private TextView mLottoInfoTextView;
	private TableLayout mLottoNormalSummaryTableLayout;
	
	/**
	 * Set by getLotto49FilledLinesNumbersFromTheStorage; stays null until a fetch finds a stored
	 * value, and keeps its old value when a later fetch finds nothing.
	 */
	public Lotto49FilledLinesNumbers mLotto49FilledLinesNumbers;
	
	public LottoNormalSummaryFragment() {
		// STYLE_NO_TITLE drops the dialog's title area; a theme of 0 lets DialogFragment pick its
		// default theme for that style.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}	
	
	
	private void setUpButtons(View view){
		mClearLinesButton = (Button) view.findViewById(R.id.clearButton);
		mClearLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears all three stored entries before leaving; the second key is the one
				// setUpTableLayout reads, so a later summary shows no rows.
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.49.maps.array", null);
				BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.49.filled.lines.numbers", null);
				BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", null);
				// The dialog is dismissed only after the next screen has been requested.
				BaseActivity.getBaseActivity().startHomeActivity(6);
				LottoNormalSummaryFragment.this.dismiss();
				
			}
		});
		mChangeButton = (Button) view.findViewById(R.id.changeButton);
		mChangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.getBaseActivity().startLottoLinesActivity();
				LottoNormalSummaryFragment.this.dismiss();
			}
		});
	}
	private void setUpTextViews(View view)
	{
		mLottoInfoTextView = (TextView) view.findViewById(R.id.lottoInfoTextView);
		
		// The cast throws if something other than a String is stored under this key.
		String infoStr = (String) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.ticket.normal.popup.info.string");
		
		// When nothing is stored, the text from the layout stays as it is.
		if(infoStr!=null)
		{
			mLottoInfoTextView.setText(infoStr);
		}
	}
	
	private void setUpTableLayout(View view)
	{
		mLottoNormalSummaryTableLayout = (TableLayout) view.findViewById(R.id.linesTableLayout);
		
		// Without stored lines no rows are added and the table keeps only what the layout
		// declares.
		if(getLotto49FilledLinesNumbersFromTheStorage()){
		for (int i = 0; i < mLotto49FilledLinesNumbers.mLotto49LineNumbers.length; i++) {
            TableRow tableRow = new TableRow(getActivity());
            TextView lineNumberTextView = new TextView(getActivity());
            // Row labels are 1-based with two trailing spaces, e.g. i = 0 gives "1  ".
            String lineNumberString = (i+1)+"  ";
            lineNumberTextView.setText(lineNumberString);
            lineNumberTextView.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size));
            lineNumberTextView.setGravity(Gravity.CENTER);
            LinearLayout lineNumberLinearLayout = new LinearLayout(getActivity());
            // Width fills the row and height is a fixed 50 pixels, with a small margin on every
            // side.
            android.widget.LinearLayout.LayoutParams lineNumberParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, 50);
            lineNumberParams.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small),
            		(int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small));
            lineNumberLinearLayout.addView(lineNumberTextView,lineNumberParams);
            tableRow.addView(lineNumberLinearLayout);
            // The column count comes from the first line, so every later line must hold at least
            // that many numbers or indexing it throws.
            for (int j = 0; j < mLotto49FilledLinesNumbers.mLotto49LineNumbers[0].length; j++) {
            	
                TextView numTextView = new TextView(getActivity());
                LinearLayout linearLayout = new LinearLayout(getActivity());
                // Each cell is square, sized by the same dimension on both sides; getDimension
                // returns pixels as a float, which the cast truncates.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                		 (int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size),
                		 (int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size));
                params.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small),
                		(int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small));
               // Concatenating with "" turns the stored number into its text form, e.g. 7 becomes
               // "7".
               String numString = "" + mLotto49FilledLinesNumbers.mLotto49LineNumbers[i][j];
                numTextView.setText(numString);
                numTextView.setBackgroundResource(R.drawable.black_frame_for_textview);
                numTextView.setGravity(Gravity.CENTER);
                // Wrapping each cell in its own LinearLayout lets the square size and margins from
                // params apply inside the TableRow.
                linearLayout.addView(numTextView,params);
                tableRow.addView(linearLayout);
            }
            mLottoNormalSummaryTableLayout.addView(tableRow);//add row to tablelayout
        }
		}
		
	}

	
	/**
	 * Returns true and assigns the field only for a non-null stored value; a value of another type
	 * makes the cast throw.
	 */
	private boolean getLotto49FilledLinesNumbersFromTheStorage(){
		boolean success = false;
		Object o = BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.49.filled.lines.numbers");
		if(o != null){
			mLotto49FilledLinesNumbers = (Lotto49FilledLinesNumbers) o;
			success = true;
		}
		return success;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.lotto_normal_summary_fragment_layout, container,false );
		view.setMinimumHeight(400);
		// getDialog() is non-null here since the fragment is shown as a dialog; the transparent
		// window lets the layout's own background show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setUpButtons(view);
		setUpTextViews(view);
		setUpTableLayout(view);
		
		return view;
	}

}
