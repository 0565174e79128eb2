/*
 * Shows a lotto ticket as a scrolling grid of twelve line views, four rows of three, and keeps the
 * filled-line count, the total price and the button states in step with the line data held by
 * Lotto49Tools. The user fills lines in batches of 1, 2, 6 or 12 through buttons, or taps a cell
 * to open a popup for that line, which gets this fragment and the line's position. After every
 * change, updateLineButtonsState recounts the filled lines, enables only the batch buttons whose
 * size still fits in the twelve lines, and refreshes the count and price text. onCreateView must
 * run first, because every handler here reads the tools, the views and the buttons it creates.
 */
package eu.valvolix.web.lottolines;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.lottotools.Lotto49Tools;

public class LottoTicketNormalTabFragment extends Fragment {

	/**
	 * Self reference for the anonymous listeners, where this would mean the listener and not the
	 * fragment.
	 */
	private final LottoTicketNormalTabFragment mNormalAppearanceTabFragment = this;

	private BrandInfoDO mBrandInfoDO;

	/**
	 * Holds the line data that every handler in this fragment reads and updates; it is created
	 * once per onCreateView.
	 */
	public Lotto49Tools mLotto49Tools;

	private ScrollView mLinesGridView;

	/**
	 * One view per grid cell; each view's index in the array is also the position it is
	 * constructed with.
	 */
	public Lotto49LineView[] mLotto49LineViewArray;

	/**
	 * Cleared when a cell tap opens a popup, so that further taps do nothing until the flag is set
	 * true again.
	 */
	public boolean canShowPopup = true;

	private Lotto49LinesPopupDialogFragment mLinesPopupFragment;

	/**
	 * The grid loops hard-code 4 rows and 3 columns, so this value and those loops must change
	 * together.
	 */
	public static final int LOTTO_LINES_MAX = 12;

	private TextView mRandomFillTextView;

	private Button mAddOneLineButton;
	private Button mAddTwoLinesButton;
	private Button mAddSixLinesButton;
	private Button mAddTwelveLinesButton;
	private Button mClearLinesButton;
	private Button mProceedButton;

	private TextView mNumberOfLinesTextView;
	private TextView mPriceTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.lotto_ticket_normal_tab_fragment, container, false);

		mLotto49Tools = new Lotto49Tools();

		try {
			// A failed fetch is only logged and leaves mBrandInfoDO null; the price lookup in
			// setNumberOfLinesAndPrice later receives whatever is stored here.
			mBrandInfoDO = (BrandInfoDO) BaseActivity.getBaseActivity()
					.getService().fetchFromStorage("key.lotto.branding.info.do");
		} catch (Exception ex) {
			if (Settings.useLogger)
				Log.w("Lotto:",
						"LottoTicketNormalTabFragment onCreateView() ---> Exception: "
								+ ex.getMessage());
		}

		// setUpTextViews runs last because it calls setNumberOfLinesAndPrice, which writes to the
		// text views and reads mLotto49Tools, both of which must already exist.
		setUpScrollView(view);
		setUpButtons(view);
		setUpTextViews(view);

		// Reports an analytics event each time the view is created, not only on the first
		// creation.
		AdjustEvent adjustEvent = new AdjustEvent("aucdyd");
		Adjust.trackEvent(adjustEvent);

		return view;
	}

	private void startLottoSettingsActivity() {
		Intent mIntent = new Intent(getActivity(),
				GameOptionsLottoActivity.class);
		startActivity(mIntent);
	}

	private void setUpScrollView(View view) {

		mLinesGridView = (ScrollView) view
				.findViewById(R.id.linesGridScrollView);

		// The line views must exist before the loop below reads their mFieldWidth to size each
		// cell.
		initializeLineViews();

		LinearLayout scrollLinearLayout = new LinearLayout(getActivity());
		scrollLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// Transparent spacer of fixed minimum height above the first row of lines.
		LinearLayout headerLinearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLinearLayout.setLayoutParams(headerLayoutParams);
		headerLinearLayout.setMinimumHeight((int) getResources().getDimension(
				R.dimen.lotto_scroll_view_header_height));
		headerLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		scrollLinearLayout.addView(headerLinearLayout);

		int lineCounter = 0;
		for (int row_cnt = 0; row_cnt < 4; row_cnt++) {

			LinearLayout rowLinearLayout = new LinearLayout(getActivity());
			rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLinearLayout.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rowLinearLayout.setLayoutParams(rowLayoutParams);
			rowLinearLayout.setGravity(Gravity.CENTER);

			for (int row_col_cnt = 0; row_col_cnt < 3; row_col_cnt++) {

				LinearLayout linearLayout = new LinearLayout(getActivity());
				// Each wrapper is as wide as its line view's own field width, so cell width comes
				// from the view and not from the row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						mLotto49LineViewArray[lineCounter].mFieldWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int default_margin = (int) getResources().getDimension(
						R.dimen.default_margin);
				int row_margin = (int) getResources().getDimension(
						R.dimen.margin_small);
				layoutParams.setMargins(row_margin, default_margin, row_margin,
						default_margin);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setBackgroundColor(Color.TRANSPARENT);

				// A final copy is needed because the listener runs later, after lineCounter has
				// moved on; capturing it gives each cell its own line.
				final int the_i = lineCounter;
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View mView) {
						// this code will be executed on every user's click
						if (Settings.useLogger)
							Log.w("Lotto:",
									"mLotto49LineViewArray[i].setOnClickListener --> OnClick");
						// Stops a second popup from stacking on top of one that is already open
						// after quick repeated taps.
						if (canShowPopup) {
							if (Settings.useLogger)
								Log.w("Lotto:",
										"mLotto49LineViewArray[i].setOnClickListener --> OnClick canShowPopup 1: "
												+ canShowPopup);
							canShowPopup = false;
							FragmentManager fragmentManager = getFragmentManager();
							mLinesPopupFragment = new Lotto49LinesPopupDialogFragment(
									mNormalAppearanceTabFragment,
									mLotto49LineViewArray[the_i].mPosition);
							mLinesPopupFragment.show(fragmentManager,
									"linePopupFragment");
							if (Settings.useLogger)
								Log.w("Lotto:",
										"mLotto49LineViewArray[i].setOnClickListener --> OnClick canShowPopup 2: "
												+ canShowPopup);
						}
					}
				});

				linearLayout.addView(mLotto49LineViewArray[lineCounter]);
				lineCounter++;
				if (Settings.useLogger)
					Log.w("Lotto:", "setUpScrollView(View view) --> lineCounter: "+lineCounter);

				rowLinearLayout.addView(linearLayout);

			}

			scrollLinearLayout.addView(rowLinearLayout);

		}

		// Transparent spacer below the last row, matching the header.
		LinearLayout footerLinearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerLinearLayout.setLayoutParams(footerLayoutParams);
		footerLinearLayout.setMinimumHeight((int) getResources().getDimension(
				R.dimen.lotto_scroll_view_footer_height));
		footerLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		scrollLinearLayout.addView(footerLinearLayout);

		// A ScrollView takes one direct child, so the header, the rows and the footer are all
		// wrapped in a single vertical layout.
		mLinesGridView.addView(scrollLinearLayout);
	}

	private void setUpButtons(View view) {

		mAddOneLineButton = (Button) view.findViewById(R.id.addOneLineButton);
		mAddOneLineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// this code will be executed on every user's click
				mLotto49Tools.automaticLinesFill(1);
				// updateLineButtonsState also refreshes the count and price, so a batch fill needs
				// only this call and a redraw.
				updateLineButtonsState();
				updateAllLineViews();
			}
		});
		mAddTwoLinesButton = (Button) view.findViewById(R.id.addTwoLinesButton);
		mAddTwoLinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// this code will be executed on every user's click
				mLotto49Tools.automaticLinesFill(2);
				updateLineButtonsState();
				updateAllLineViews();
			}
		});
		mAddSixLinesButton = (Button) view.findViewById(R.id.addSixLinesButton);
		mAddSixLinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// this code will be executed on every user's click
				mLotto49Tools.automaticLinesFill(6);
				updateLineButtonsState();
				updateAllLineViews();
			}
		});
		mAddTwelveLinesButton = (Button) view
				.findViewById(R.id.addTwelveLinesButton);
		mAddTwelveLinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// this code will be executed on every user's click
				mLotto49Tools.automaticLinesFill(12);
				updateLineButtonsState();
				updateAllLineViews();
			}
		});
		mClearLinesButton = (Button) view.findViewById(R.id.clearAllLinesButton);
		mClearLinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// this code will be executed on every user's click
				mLotto49Tools.initializeLines();
				updateAllLineViews();
				enableAllLineButtons();
				updateLineButtonsState();
				setNumberOfLinesAndPrice();
			}
		});
		mProceedButton = (Button) view.findViewById(R.id.moveOnButton);
		mProceedButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Settings.useLogger)
					Log.w("Lotto:",
							"mProceedButton ---> onClick(View v): ---> Clicked!");
				// Collects the filled numbers from the tools before the options screen is started.
				mLotto49Tools.getLotto49FilledLinesNumbers();
				// Stores zero under the system-lines key before the options screen opens.
				BaseActivity.getBaseActivity()
						.getService()
						.putToStorage("key.lotto.system.number.of.lines",
								new Integer(0));
				startLottoSettingsActivity();
			}
		});
		
	}

	private void setUpTextViews(View view) {

		mNumberOfLinesTextView = (TextView) view
				.findViewById(R.id.numberOfLinesTextView);
		mPriceTextView = (TextView) view.findViewById(R.id.priceTextView);
		mRandomFillTextView = (TextView) view.findViewById(R.id.randomFillTextView);

		Point mScreenSize = BaseActivity.getBaseActivity().getScreenSize();
		// Screens narrower than 500 pixels hide the random-fill label to save width.
		if (mScreenSize.x < 500) {
			mRandomFillTextView.setVisibility(View.GONE);
		}

		setNumberOfLinesAndPrice();

	}

	private void setNumberOfLinesAndPrice() {
		try {
			mLotto49Tools.updateFilledLinesCounter();
			String mLinesFilledText = " "+getString(R.string.lines_filled);
			// Uses the singular label only when exactly one line is filled.
			if(mLotto49Tools.mFilledLinesCounter==1)
				mLinesFilledText= " "+getString(R.string.line_filled);
			
			Point mScreenSize = BaseActivity.getBaseActivity().getScreenSize();
			// Breaks the text onto two lines when the count has two digits or the screen is
			// narrow; 10 lines give the normal label, a line break, then "10" and the plural
			// label.
			if(mLotto49Tools.mFilledLinesCounter>9||mScreenSize.x<500)
				mNumberOfLinesTextView
						.setText(getString(R.string.lotto_normal)
								+ System.getProperty("line.separator")
								+ mLotto49Tools.mFilledLinesCounter
								+ mLinesFilledText);
			else
				mNumberOfLinesTextView
						.setText(getString(R.string.lotto_normal) + " "
								+ mLotto49Tools.mFilledLinesCounter
								+ mLinesFilledText);

			// The per-line price comes from the lotto 6 of 49 game entry in the brand info; the
			// total is count times price, so 3 lines at 1.5 give 4.5 before currency formatting.
			float mLineBasicPrice = BaseActivity
					.getBaseActivity()
					.findGameByID(mBrandInfoDO, Settings.GAME_ID_LOTTO_6_OF_49)
					.Price;
			mPriceTextView.setText(getString(R.string.filled_lines_price)
					+ " "
					+ BaseActivity
							.formatCurrency(mLotto49Tools.mFilledLinesCounter
									* mLineBasicPrice, BaseActivity
									.getBaseActivity().getCurrencyFormatId()));

		} catch (Exception Ex) {
			// Any failure is only logged, and both text views keep whatever text they showed
			// before.
			if (Settings.useLogger)
				Log.w("Lotto:",
						"LottoTicketNormalTabFragment setNumberOfLinesAndPrice() ---> Exception: "
								+ Ex.getMessage());
		}
	}

	private void enableLineButton(Button mLineButton) {
		mLineButton.setEnabled(true);
	}

	private void disableLineButton(Button mLineButton) {
		mLineButton.setEnabled(false);
	}

	private void enableProceedButton() {
		mProceedButton.setEnabled(true);
	}

	private void disableProceedButton() {
		mProceedButton.setEnabled(false);
	}

	private void enableAllLineButtons() {
		enableLineButton(mAddOneLineButton);
		enableLineButton(mAddTwoLinesButton);
		enableLineButton(mAddSixLinesButton);
		enableLineButton(mAddTwelveLinesButton);
	}

	private void disableAllLineButtons() {
		disableLineButton(mAddOneLineButton);
		disableLineButton(mAddTwoLinesButton);
		disableLineButton(mAddSixLinesButton);
		disableLineButton(mAddTwelveLinesButton);
	}

	/**
	 * Starts from all batch buttons disabled and enables only those whose size fits in the lines
	 * still free; with 8 filled, the 1 and 2 buttons are enabled, and adding 2 gives 10, which
	 * stays within 12.
	 */
	public void updateLineButtonsState() {

		mLotto49Tools.updateFilledLinesCounter();
		disableAllLineButtons();

		// All twelve lines filled leaves only proceed enabled.
		if (mLotto49Tools.mFilledLinesCounter == LOTTO_LINES_MAX) {
			enableProceedButton();
		} else if (mLotto49Tools.mFilledLinesCounter > (LOTTO_LINES_MAX - 2)) { // 10
			enableLineButton(mAddOneLineButton);
			enableProceedButton();
		} else if (mLotto49Tools.mFilledLinesCounter > (LOTTO_LINES_MAX / 2)) { // 6
			enableLineButton(mAddOneLineButton);
			enableLineButton(mAddTwoLinesButton);
			enableProceedButton();
		} else if (mLotto49Tools.mFilledLinesCounter > 0) {
			enableLineButton(mAddOneLineButton);
			enableLineButton(mAddTwoLinesButton);
			enableLineButton(mAddSixLinesButton);
			enableProceedButton();
		} else if (mLotto49Tools.mFilledLinesCounter == 0) {
			enableAllLineButtons();
			disableProceedButton();
		}

		setNumberOfLinesAndPrice();

	}

	public void updateAllLineViews() {

		// Skips the redraw until the tools report their lines initialized.
		if (mLotto49Tools.mLinesAreInitialized) {
			for (int i = 0; i < mLotto49LineViewArray.length; i++) {
				mLotto49LineViewArray[i].invalidate();
			}
		}
	}

	/**
	 * Line views ignore touch themselves; taps are handled by the wrapping layouts that
	 * setUpScrollView builds around them.
	 */
	public void initializeLineViews() {

		mLotto49LineViewArray = new Lotto49LineView[ LOTTO_LINES_MAX ];

		for (int i = 0; i < mLotto49LineViewArray.length; i++) {
			mLotto49LineViewArray[i] = new Lotto49LineView(getActivity(),
					mNormalAppearanceTabFragment, i);
			mLotto49LineViewArray[i].enableReactToTouch(false);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the tools before the redraw and the button recount, so the grid and the labels
		// reflect the current line data each time the fragment returns.
		mLotto49Tools.resume();
		updateAllLineViews();
		updateLineButtonsState();
		if (Settings.useLogger)
			Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the tools together with the fragment, the counterpart of the resume call in
		// onResume.
		mLotto49Tools.pause();
		if (Settings.useLogger)
			Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onPause()");
	}

}
