/*
 * Builds a Eurojackpot ticket screen with a fixed grid of line views, buttons that auto-fill or
 * clear lines or move on to checkout, and labels for the filled-line count and total price.
 * onCreate either sends the user to the splash activity when getService() is null, or sets up the
 * action bar, tools, branding info, labels, grid and buttons in that order. Line state lives in
 * EurojackpotTenTools; after each change the activity calls updateLineButtonsState and
 * updateAllLineViews to recount lines, gate buttons, recompute the price and redraw. onResume and
 * onPause hand off to the tools' resume and pause, and a static reference to the live instance is
 * published for other classes.
 */
package eu.valvolix.web.ejpten;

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

public class EurojackpotTenActivity extends BaseActivity {


	/**
	 * The grid is built as MAX/2 rows of MAX/4 views, here 4 rows of 2 giving 8; a value not
	 * divisible by 4 would place fewer views than the array holds (6 gives 3 rows of 1). The
	 * ten-lines button also fills exactly this many lines.
	 */
	public static final int		EUROJACKPOT_LINES_MAX							= 8;

	/**
	 * Indexed by line position 0..MAX-1; recreated by initializeLineViews, which also discards any
	 * earlier views.
	 */
	public EurojackpotTenView[]		mEurojackpotViewArray;
	public EurojackpotTenTools		mEurojackpotTools;

	/*
	 * this activity statically available as Context, used for calling the
	 * class'es static methods
	 */
	public static EurojackpotTenActivity	mEurojackpotActivity;

	private ScrollView				mLinesGridView;
	private TextView				mNumberOfLinesTextView;
	private TextView				mPriceTextView;

	private TextView				mRandomFillTextView;

	private Button					mAddOneLineButton;
	private Button					mAddTwoLinesButton;
	private Button					mAddSixLinesButton;
	private Button					mAddTenLinesButton;
	private Button					mClearLinesButton;
	private Button					mProceedToPaymentCheckoutButton;

	/**
	 * Cleared when a grid tap opens the popup, so further taps open nothing; nothing in this class
	 * sets it back to true.
	 */
	public boolean					canShowPopup									= true;

	private BrandInfoDO				mBrandInfoDO;

	private EurojackpotTenPopupDialogFragment	mEurojackpotPopupFragment;

	/**
	 * Assigned only when onCreate finds a service.
	 */
	public static Context			appContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.eurojackpot_activity_layout);

		/*
		 * this activity statically available as Context, used for calling the
		 * class'es static methods
		 */
		EurojackpotTenActivity.mEurojackpotActivity = this;

		// Without a service none of the fields below are set, so the code later in this class that
		// reads them relies on the activity finishing here.
		if (getService() == null)
		{
			startSplashActivity();
			finish();
		}
		else
		{
			appContext = getApplicationContext();

			actionBarSetup();

			mEurojackpotTools = new EurojackpotTenTools();

			mBrandInfoDO = (BrandInfoDO) BaseActivity.getBaseActivity().getService()
					.fetchFromStorage("key.lotto.branding.info.do");

			// Must follow the tools and branding assignments: setUpTextViews ends in
			// setNumberOfLinesAndPrice, which reads both.
			setUpTextViews();
			setUpScrollView();
			setUpButtons();

			// Sends one Adjust event each time the screen is created with a service.
			Adjust.trackEvent(new AdjustEvent("5dei5t"));
		}
	}

	private void actionBarSetup() {

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		actionbar.setIcon(R.drawable.slide_menu_item_ejp_icon);
		actionbar.setTitle(R.string.eurojackpot_title);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	private void setUpScrollView() {

		mLinesGridView = (ScrollView) findViewById(R.id.eurojackpotGridScrollView);

		// Must run before the loop below, which reads each view's mFieldWidth to size its wrapper.
		initializeLineViews();

		LinearLayout mainLinearScrollLayout = new LinearLayout(getApplicationContext());
		mainLinearScrollLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout headerLinearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams headerLinearLayoutLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLinearLayout.setLayoutParams(headerLinearLayoutLinearLayoutParams);
		// Transparent spacer above the first row, kept at least the header dimension tall.
		headerLinearLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_scroll_view_header_height));
		headerLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		mainLinearScrollLayout.addView(headerLinearLayout);

		// Runs 0..7 across both loops, so row i holds line positions 2i and 2i+1.
		int lineCounter = 0;
		for (int i = 0; i < (EUROJACKPOT_LINES_MAX / 2); i++)
		{

			LinearLayout rowLinearLayout = new LinearLayout(getApplicationContext());
			rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLinearLayout.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams rowLinearLinearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowLinearLayout.setLayoutParams(rowLinearLinearLayoutParams);
			rowLinearLayout.setGravity(Gravity.CENTER);

			for (int j = 0; j < (EUROJACKPOT_LINES_MAX / 4); j++)
			{

				LinearLayout viewLinearLayout = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams lottoViewLinearLayout = new LinearLayout.LayoutParams(
						mEurojackpotViewArray[lineCounter].mFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

				int margin = (int) getResources().getDimension(R.dimen.margin_small);

				int row_margin = (int) getResources().getDimension(R.dimen.default_margin);

				lottoViewLinearLayout.setMargins(margin, row_margin, margin, row_margin);
				viewLinearLayout.setLayoutParams(lottoViewLinearLayout);
				viewLinearLayout.setBackgroundColor(Color.TRANSPARENT);

				// Final copy for the listener; lineCounter keeps changing and would otherwise not
				// be capturable.
				final int the_i = lineCounter;

				viewLinearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Settings.useLogger)
						{
							Log.w("Lotto:", "mLotto49LineViewArray[i].setOnClickListener --> OnClick");
						}
						// A popup opens only while the flag is true, and opening one clears it.
						if (canShowPopup == true)
						{
							canShowPopup = false;

							FragmentManager fragmentManager = getFragmentManager();

							/*
							 * POPUP fragment implementation
							 */
							mEurojackpotPopupFragment = new EurojackpotTenPopupDialogFragment(mEurojackpotActivity,
									mEurojackpotViewArray[the_i].mPosition);

							mEurojackpotPopupFragment.show(fragmentManager, "eurojackpotPopupFragment");

						}

					}
				});

				viewLinearLayout.addView(mEurojackpotViewArray[lineCounter]);
				lineCounter += 1;
				if (Settings.useLogger)
				{
					Log.w("Lotto:", "setUpScrollView(View view) --> lineCounter: " + lineCounter);
				}

				rowLinearLayout.addView(viewLinearLayout);
			}

			mainLinearScrollLayout.addView(rowLinearLayout);
		}

		LinearLayout footerLinearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams footerLinearLayoutLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerLinearLayout.setLayoutParams(footerLinearLayoutLinearLayoutParams);
		footerLinearLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_scroll_view_footer_height));
		footerLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		mainLinearScrollLayout.addView(footerLinearLayout);

		// ScrollView accepts a single direct child, so header, rows and footer are packed into one
		// vertical layout first.
		mLinesGridView.addView(mainLinearScrollLayout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		item.getItemId();

		// No item is handled here; every selection, including the home/up button enabled in
		// actionBarSetup, goes to BaseActivity.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets up the text views.
	 */
	private void setUpTextViews() {

		mNumberOfLinesTextView = (TextView) findViewById(R.id.eurojackpotNumberOfLinesTextView);
		mPriceTextView = (TextView) findViewById(R.id.eurojackpotPriceTextView);
		mRandomFillTextView = (TextView) findViewById(R.id.eurojackpotRandomFillTextView);

		// Get device's display dimensions
		Point size = BaseActivity.getBaseActivity().getScreenSize();
		// Hide fringe text on small displays:
		if (size.x < 500)
		{
			mRandomFillTextView.setVisibility(View.GONE); // hide it on small
															// screen
		}

		setNumberOfLinesAndPrice();
	}

	/**
	 * Updates the number of filled lines and the price text views.
	 */
	private void setNumberOfLinesAndPrice() {

		// Recounts first so the label and price below never use a stale count.
		mEurojackpotTools.updateFilledLinesCounter();

		// Get device's display dimensions
		Point size = BaseActivity.getBaseActivity().getScreenSize();

		/*
		 * Appending numbers of lines text + price to one label (lines textview +
		 * price textview)
		 */
		String lineString = getString(R.string.lines_filled);
		// Only exactly one line takes the singular string; zero uses the plural.
		if (mEurojackpotTools.mFilledLinesCounter == 1)
		{
			lineString = getString(R.string.line_filled);
		}

		// Same 500-pixel width cutoff as setUpTextViews: narrow screens put the title and count on
		// separate lines.
		if (size.x < 500)
		{
			// make text in 2 lines on small screen:
			mNumberOfLinesTextView.setText(getString(R.string.eurojackpot_title) + System.getProperty("line.separator")
					+ mEurojackpotTools.mFilledLinesCounter + " " + lineString);
		}
		else
		{
			mNumberOfLinesTextView.setText(getString(R.string.eurojackpot_title) + " " + mEurojackpotTools.mFilledLinesCounter
					+ " " + lineString);
		}

		/*
		 * Calculate price for EJP options:
		 */
		float price = BaseActivity.getBaseActivity().findGameByID(mBrandInfoDO, Settings.GAME_ID_EURO_JACKPOT).Price;

		mPriceTextView.setText(getString(R.string.filled_lines_price) + " "
				+ BaseActivity.formatCurrency(mEurojackpotTools.mFilledLinesCounter * price, BaseActivity.getBaseActivity().getCurrencyFormatId()));
	}

	@Override
	public void onDestroy() {
		// Clears the static only if it still points here, so a newer instance that has already
		// registered itself is not wiped.
		if (mEurojackpotActivity == this) {
			mEurojackpotActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		setCurrentSlideMenuItemId(3);

		/*
		 * Initialize/load picked numbers on initial page load
		 * 
		 * When returning to this activity, we don't want to initialize it again,
		 * as it would remove the user's picked numbers.
		 */
		mEurojackpotTools.resume();

		updateAllLineViews();
		updateLineButtonsState();

	}

	private void setUpButtons() {

		mAddOneLineButton = (Button) findViewById(R.id.eurojackpotAddOneLineButton);
		mAddOneLineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEurojackpotTools.automaticLinesFill(1);

				updateLineButtonsState();

				updateAllLineViews();
			}
		});

		mAddTwoLinesButton = (Button) findViewById(R.id.eurojackpotAddTwoLinesButton);
		mAddTwoLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEurojackpotTools.automaticLinesFill(2);

				updateLineButtonsState();

				updateAllLineViews();

			}
		});

		mAddSixLinesButton = (Button) findViewById(R.id.eurojackpotAddSixLinesButton);
		mAddSixLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEurojackpotTools.automaticLinesFill(6);

				updateLineButtonsState();

				updateAllLineViews();

			}
		});

		mAddTenLinesButton = (Button) findViewById(R.id.eurojackpotAddTenLinesButton);
		mAddTenLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ten-lines button asks for EUROJACKPOT_LINES_MAX lines, which is eight.
				mEurojackpotTools.automaticLinesFill(EUROJACKPOT_LINES_MAX);

				updateLineButtonsState();

				updateAllLineViews();
			}
		});

		mClearLinesButton = (Button) findViewById(R.id.eurojackpotClearAllLinesButton);
		mClearLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEurojackpotTools.initializeLines();

				updateAllLineViews();

				updateLineButtonsState();

			}
		});

		mProceedToPaymentCheckoutButton = (Button) findViewById(R.id.eurojackpotMoveOnButton);
		mProceedToPaymentCheckoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEurojackpotTools.getEurojackpotLinesNumbers();

				startGameOptionsEurojackpotActivity();

			}
		});
	}

	private void enableLineButton(Button button) {

		button.setEnabled(true);
	}

	private void disableLineButton(Button button) {

		button.setEnabled(false);
	}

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

	private void enableProceedToPaymentCheckoutButton() {

		mProceedToPaymentCheckoutButton.setEnabled(true);
	}

	private void disableProceedToPaymentCheckoutButton() {

		mProceedToPaymentCheckoutButton.setEnabled(false);
	}

	/**
	 * Enables only the add buttons whose amount still fits in eight lines: 7 filled allows +1; 3
	 * to 6 allow +1 and +2 (6+2=8); 1 or 2 allow +1, +2 and +6 (2+6=8); 0 allows every button, +8
	 * included; 8 allows none. Checkout is enabled whenever at least one line is filled. Ends by
	 * refreshing the count and price labels.
	 */
	public void updateLineButtonsState() {

		mEurojackpotTools.updateFilledLinesCounter();

		// Starting from all disabled means only the chosen branch's buttons end enabled.
		disableAllLineButtons();
		if (!(mEurojackpotTools.mFilledLinesCounter == EUROJACKPOT_LINES_MAX))
		{
			if (mEurojackpotTools.mFilledLinesCounter > 6)
			{
				enableLineButton(mAddOneLineButton);
			}
			else if (mEurojackpotTools.mFilledLinesCounter >= 3)
			{
				enableLineButton(mAddTwoLinesButton);
				enableLineButton(mAddOneLineButton);
			}
			else if (mEurojackpotTools.mFilledLinesCounter > 0)
			{
				enableLineButton(mAddSixLinesButton);
				enableLineButton(mAddTwoLinesButton);
				enableLineButton(mAddOneLineButton);
			}
			else if (mEurojackpotTools.mFilledLinesCounter == 0)
			{
				enableAllLineButtons();
			}
		}

		if (mEurojackpotTools.mFilledLinesCounter != 0)
		{
			enableProceedToPaymentCheckoutButton();
		}
		else
		{
			disableProceedToPaymentCheckoutButton();
		}

		setNumberOfLinesAndPrice();
	}

	public void updateAllLineViews() {
		// Views are not redrawn until the tools report their lines are initialized; invalidate()
		// only schedules a redraw.
		if (mEurojackpotTools.mLinesAreInitialized == true)
		{
			for (int i = 0; i < mEurojackpotViewArray.length; i++)
			{
				mEurojackpotViewArray[i].invalidate();
			}
		}
	}

	public void initializeLineViews() {
		mEurojackpotViewArray = new EurojackpotTenView[EUROJACKPOT_LINES_MAX];
		for (int i = 0; i < EUROJACKPOT_LINES_MAX; i++)
		{
			// Each view gets its array index as its line position.
			mEurojackpotViewArray[i] = new EurojackpotTenView(getApplicationContext(), this, i);
			mEurojackpotViewArray[i].enableReactToTouch(false);
		}
	}

	/**
	 * Serves the same view array to a list-type parent; the constructor rebuilds that array,
	 * replacing any existing views.
	 */
	private class LinesGridViewAdapter extends BaseAdapter {

		public LinesGridViewAdapter(Context context) {
			initializeLineViews();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mEurojackpotViewArray.length;
		}

		@Override
		public Object getItem(int position) {
			return (Object) mEurojackpotViewArray[position];
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always returns the stored view and ignores convertView, resetting its layout params
			// to fill the cell.
			EurojackpotTenView line = mEurojackpotViewArray[position];

			line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
			return line;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Counterpart to the resume call in onResume, made after super.onPause().
		mEurojackpotTools.pause();
		
		if (Settings.useLogger)
		{
			Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onPause()");
		}

	}

}
