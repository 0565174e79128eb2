/*
 * Builds the Eurojackpot ticket screen: a scroll view of eight line views laid out two per row,
 * buttons that auto-fill or clear lines or move on, and labels showing the filled-line count and
 * total price. Line data lives in an EurojackpotTools instance. Every button handler changes that
 * data first, then calls updateLineButtonsState and updateAllLineViews so buttons, labels and
 * views follow the new count. Tapping a line opens EurojackpotPopupDialogFragment for that line's
 * position, and the canShowPopup flag ignores further taps while it is false. The current instance
 * is kept in a static field that onDestroy clears.
 */
package eu.valvolix.web.ejp;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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

public class EurojackpotActivity extends BaseActivity {
	/**
	 * Holds the state of all lines; it is created in onCreate before any view setup, because
	 * setUpTextViews already reads its filled-line counter.
	 */
	public EurojackpotTools mEurojackpotTools;

	/* Static variables ------------------------------------------------------ */
	public static final int EUROJACKPOT_LINES_MAX = 8;
	/**
	 * Points at the live instance; it is set early in onCreate and passed to each popup fragment,
	 * and cleared in onDestroy only while it still refers to this instance.
	 */
	public static EurojackpotActivity mEurojackpotActivity;
	public static Context appContext;

	private ScrollView mLinesGridView;

	/**
	 * Eight line views indexed 0 to 7, each built with its own index; updateAllLineViews redraws
	 * them all.
	 */
	public EurojackpotView[] mEurojackpotViewArray;
	/**
	 * Branding data fetched from storage in onCreate; the price label looks up the Eurojackpot
	 * game price in it.
	 */
	private BrandInfoDO mBrandInfoDO;

	private EurojackpotPopupDialogFragment mEurojackpotPopupFragment;

	/* View variables ------------------------------------------------------ */
	private TextView mNumberOfLinesTextView;
	private TextView mPriceTextView;

	private Button mAddOneLineButton;
	private Button mAddTwoLinesButton;
	private Button mAddSixLinesButton;
	private Button mAddTenLinesButton;
	private TextView mRandomFillTextView;

	private Button mClearLinesButton;
	/**
	 * Lowered when a line tap opens a popup; while it is false, further taps on lines do nothing.
	 */
	public boolean canShowPopup = true;
	private Button mProceedToPaymentCheckoutButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the view
		setContentView(R.layout.eurojackpot_activity_layout);

		// Assigned before the service check, so the static reference is set even on the early-exit
		// path, and onDestroy then clears it.
		mEurojackpotActivity = this;

		// Without a service the storage fetch below cannot run, so the screen hands over to the
		// splash activity and returns before any field below is set.
		if (getService() == null){
			startSplashActivity();
			finish();
			return;
		}

		appContext = getApplicationContext();

		actionBarSetup();

		// Must exist before setUpTextViews, which calls setNumberOfLinesAndPrice and reads this
		// object's counter.
		mEurojackpotTools = new EurojackpotTools();

		// Needed before setUpTextViews as well, since the price label finds the game price in this
		// object.
		mBrandInfoDO = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

		// Set up the text views, the scroll view with the line views and the buttons.
		setUpTextViews();
		setUpScrollView();
		setUpButtons();

		// adjust specific - event tracker
		AdjustEvent adjustEvent = new AdjustEvent("5dei5t");
		// Reports a tracking event through the Adjust SDK each time the screen is created.
		Adjust.trackEvent(adjustEvent);
		
	}

	private void actionBarSetup() {
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setIcon(R.drawable.slide_menu_item_ejp_icon);
		actionbar.setTitle(R.string.eurojackpot_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Fills the scroll view with a header spacer, four rows of two line views and a footer spacer.
	 * EUROJACKPOT_LINES_MAX / 2 gives 4 rows and EUROJACKPOT_LINES_MAX / 4 gives 2 views per row,
	 * so lineCounter visits indices 0 to 7 exactly once; another maximum changes both counts.
	 */
	private void setUpScrollView() {
		// The scroll view:
		mLinesGridView = (ScrollView) findViewById(R.id.eurojackpotGridScrollView);

		// Must run first: the row loop reads mFieldWidth from each view in the array.
		initializeLineViews();

		/* Scroll view content setup ------------------------------------------- */
		LinearLayout mainScrollLinearLayout;
		LinearLayout rowLinearLayout;
		LinearLayout viewLinearLayout;

		// Top I initialize the main linearLayout view responsible for the whole scroll view content layout.
		mainScrollLinearLayout = new LinearLayout(getApplicationContext());
		mainScrollLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// Here I initialize the linear layouts Header and Footer:
		LinearLayout headerLinearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLinearLayout.setLayoutParams(headerParams);
		headerLinearLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_scroll_view_header_height));
		headerLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		mainScrollLinearLayout.addView(headerLinearLayout);

		int lineCounter = 0;

		// This loop is responsible for making the rows and placing the EJP linear layout/views with them.
		for (int i = 0; i < (EUROJACKPOT_LINES_MAX / 2); i++) {
			rowLinearLayout = new LinearLayout(getApplicationContext());
			rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowLinearLayout.setLayoutParams(rowParams);
			rowLinearLayout.setGravity(Gravity.CENTER);



			for (int j = 0; j < EUROJACKPOT_LINES_MAX / 4; j++) {
				viewLinearLayout = new LinearLayout(getApplicationContext());
				// Each wrapper is as wide as its line view reports, with small side margins and
				// default top and bottom margins.
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(mEurojackpotViewArray[lineCounter].mFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = (int) getResources().getDimension(R.dimen.margin_small);
				int row_margin = (int) getResources().getDimension(R.dimen.default_margin);
				viewParams.setMargins(margin, row_margin, margin, row_margin);
				viewLinearLayout.setLayoutParams(viewParams);
				viewLinearLayout.setBackgroundColor(Color.TRANSPARENT);

				// Copies the current index into a final local, because the listener runs later,
				// after lineCounter has already advanced to 8.
				final int the_i = lineCounter;
				viewLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Settings.useLogger) {
							Log.w("Lotto:", "mLotto49LineViewArray[i].setOnClickListener --> OnClick");
						}
						// The flag is lowered before the dialog shows, so a quick second tap finds
						// it false and is ignored.
						if (canShowPopup) {
							canShowPopup = false;
							FragmentManager fragmentManager = getFragmentManager();
							// The popup receives this activity and the tapped view's mPosition.
							mEurojackpotPopupFragment = new EurojackpotPopupDialogFragment(mEurojackpotActivity, mEurojackpotViewArray[the_i].mPosition);
							mEurojackpotPopupFragment.show(fragmentManager, "eurojackpotPopupFragment");
						}
					}
				});

				viewLinearLayout.addView(mEurojackpotViewArray[lineCounter]);
				lineCounter++;
				if (Settings.useLogger) {
					Log.w("Lotto:", "setUpScrollView(View view) --> lineCounter: " + lineCounter);
				}

				rowLinearLayout.addView(viewLinearLayout);
			}
			mainScrollLinearLayout.addView(rowLinearLayout);
		}

		LinearLayout footerLinearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerLinearLayout.setLayoutParams(footerParams);
		footerLinearLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_scroll_view_footer_height));
		footerLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		mainScrollLinearLayout.addView(footerLinearLayout);
		// Added last, once the full content tree has been built.
		mLinesGridView.addView(mainScrollLinearLayout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	private void setUpTextViews() {
		mNumberOfLinesTextView = (TextView)findViewById(R.id.eurojackpotNumberOfLinesTextView);
		mPriceTextView = (TextView)findViewById(R.id.eurojackpotPriceTextView);
		mRandomFillTextView = (TextView)findViewById(R.id.eurojackpotRandomFillTextView);

		// Change the random fill text view if screen to small
		Point screenSize = BaseActivity.getBaseActivity().getScreenSize();
		// Screens narrower than 500 pixels hide the random-fill label.
		if (screenSize.x < 500) {
			mRandomFillTextView.setVisibility(View.GONE);
		}

		setNumberOfLinesAndPrice();

	}

	@SuppressWarnings("deprecation")
	private void setNumberOfLinesAndPrice(){
		mEurojackpotTools.updateFilledLinesCounter();

		// Change the number of lines display for small devices
		Point screenSize = BaseActivity.getBaseActivity().getScreenSize();

		String linesFilled = getString(R.string.lines_filled);
		if (mEurojackpotTools.mFilledLinesCounter == 1){
			linesFilled = getString(R.string.line_filled);
		}

		if (screenSize.x < 500){
			mNumberOfLinesTextView.setText(getString(R.string.eurojackpot_title) + System.getProperty("line.separator") + mEurojackpotTools.mFilledLinesCounter + " " + linesFilled);
		} else {
			mNumberOfLinesTextView.setText(getString(R.string.eurojackpot_title) + " " + mEurojackpotTools.mFilledLinesCounter + " " + linesFilled);
		}

		// The total is the counter times the game's unit price; for example, 3 lines at 2.0 give
		// 6.0, formatted with the base activity's currency format.
		float price = BaseActivity.getBaseActivity().findGameByID(mBrandInfoDO, Settings.GAME_ID_EURO_JACKPOT).Price;
		mPriceTextView.setText(getString(R.string.filled_lines_price) + " " + formatCurrency((float) (mEurojackpotTools.mFilledLinesCounter * price), BaseActivity.getBaseActivity().getCurrencyFormatId()));
	}

	@Override
	public void onResume(){
		super.onResume();

		// Setting the current slide menu item:
		setCurrentSlideMenuItemId(3);

		// The tools resume first, so the redraw and button update below read their resumed state.
		mEurojackpotTools.resume();
		updateAllLineViews();
		updateLineButtonsState();
	}

	/* ------------------------------------------------------------------------- */

	private void setUpButtons(){
		mAddOneLineButton = (Button)findViewById(R.id.eurojackpotAddOneLineButton);
		mAddOneLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each add handler asks the tools to fill that many lines, then refreshes the
				// buttons and redraws the lines.
				mEurojackpotTools.automaticLinesFill(1);

				updateLineButtonsState();
				updateAllLineViews();
			}
		});

		mAddTwoLinesButton = (Button)findViewById(R.id.eurojackpotAddTwoLinesButton);
		mAddTwoLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEurojackpotTools.automaticLinesFill(2);

				updateLineButtonsState();
				updateAllLineViews();
			}
		});

		mAddSixLinesButton = (Button)findViewById(R.id.eurojackpotAddSixLinesButton);
		mAddSixLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEurojackpotTools.automaticLinesFill(6);

				updateLineButtonsState();
				updateAllLineViews();
			}
		});

		mAddTenLinesButton = (Button)findViewById(R.id.eurojackpotAddTenLinesButton);
		mAddTenLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests 8 lines, the whole ticket, so updateLineButtonsState enables this
				// button only when zero lines are filled.
				mEurojackpotTools.automaticLinesFill(8);

				updateLineButtonsState();
				updateAllLineViews();
			}
		});

		mClearLinesButton = (Button)findViewById(R.id.eurojackpotClearAllLinesButton);
		mClearLinesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the reset, updateLineButtonsState sees zero filled lines, enables every
				// add button and disables proceed.
				mEurojackpotTools.initializeLines();

				updateAllLineViews();
				updateLineButtonsState();
			}
		});

		mProceedToPaymentCheckoutButton = (Button)findViewById(R.id.eurojackpotMoveOnButton);
		mProceedToPaymentCheckoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Collects the line numbers from the tools before the game options screen
					// opens.
					mEurojackpotTools.getEurojackpotLinesNumbers();

					startGameOptionsEurojackpotActivity();
			}
		});
	}

	/* ------------------------------------------------------------------------- */
	private void enableLineButton(Button button){
		button.setEnabled(true);
	}

	private void disableLineButton(Button button){
		button.setEnabled(false);
	}

	/* ------------------------------------------------------------------------- */
	private void enableAllLineButtons() {
		enableLineButton(mAddOneLineButton);
		enableLineButton(mAddTwoLinesButton);
		enableLineButton(mAddSixLinesButton);
		enableLineButton(mAddTenLinesButton);
	}

	private void disableAllLineButtons() {
		disableLineButton(mAddOneLineButton);
		disableLineButton(mAddTwoLinesButton);
		disableLineButton(mAddSixLinesButton);
		disableLineButton(mAddTenLinesButton);
	}

	/* ------------------------------------------------------------------------- */
	private void enableProceedToPaymentCheckoutButton() {
		mProceedToPaymentCheckoutButton.setEnabled(true);
	}

	private void disableProceedToPaymentCheckoutButton() {
		mProceedToPaymentCheckoutButton.setEnabled(false);
	}

	/* ------------------------------------------------------------------------- */
	public void updateLineButtonsState(){
		mEurojackpotTools.updateFilledLinesCounter();

		// Starting with every add button disabled means each branch only lists the buttons it
		// turns on.
		disableAllLineButtons();

		if (mEurojackpotTools.mFilledLinesCounter != (EUROJACKPOT_LINES_MAX)){
			if (mEurojackpotTools.mFilledLinesCounter > (EUROJACKPOT_LINES_MAX - 2)){
				enableLineButton(mAddOneLineButton);
			} else if (mEurojackpotTools.mFilledLinesCounter >= EUROJACKPOT_LINES_MAX - 5){
				enableLineButton(mAddTwoLinesButton);
				enableLineButton(mAddOneLineButton);
			} else if (mEurojackpotTools.mFilledLinesCounter > EUROJACKPOT_LINES_MAX - 8){
				enableLineButton(mAddSixLinesButton);
				enableLineButton(mAddTwoLinesButton);
				enableLineButton(mAddOneLineButton);
			} else if (mEurojackpotTools.mFilledLinesCounter == 0){
				enableAllLineButtons();
			}

		}

		if (mEurojackpotTools.mFilledLinesCounter != 0){
			enableProceedToPaymentCheckoutButton();
		} else {
			disableProceedToPaymentCheckoutButton();
		}

		setNumberOfLinesAndPrice();
	}

	/* ------------------------------------------------------------------------- */
	public void updateAllLineViews(){
		boolean mLinesAreInitialized = mEurojackpotTools.mLinesAreInitialized;

		if (mLinesAreInitialized) {
			for (int i = 0; i < mEurojackpotViewArray.length; i++) {
				mEurojackpotViewArray[i].invalidate();
			}
		}
	}

	public void initializeLineViews(){
		mEurojackpotViewArray = new EurojackpotView[EUROJACKPOT_LINES_MAX];

		for (int i = 0; i < EUROJACKPOT_LINES_MAX; i++) {
			// Touch reaction is switched off on each view; taps are handled by the wrapping
			// layout's listener set in setUpScrollView.
			mEurojackpotViewArray[i] = new EurojackpotView(getApplicationContext(), this, i);
			mEurojackpotViewArray[i].enableReactToTouch(false);
		}
	}

	/* ------------------------------------------------------------------------- */

	@Override
	public void onPause() {
		super.onPause();
		// The tools pause together with the activity.
		mEurojackpotTools.pause();
		if (Settings.useLogger) {
			Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onPause()");
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static reference only while it still points here, so a newer instance that
		// has already replaced it keeps its reference.
		if (mEurojackpotActivity == this) {
			mEurojackpotActivity = null;
		}
		super.onDestroy();
	}
	/* ------------------------------------------------------------------------- */
	private class LinesGridViewAdapter extends BaseAdapter {
		public LinesGridViewAdapter(Context c) {
			initializeLineViews();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mEurojackpotViewArray.length;
		}

		@Override
		public Object getItem(int i) {
			return mEurojackpotViewArray[i];
		}

		@Override
		public long getItemId(int i) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			EurojackpotView field = mEurojackpotViewArray[i];
			field.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			return field;
		}

	}

}
