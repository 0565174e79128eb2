/*
 * Shows a stored ticket's details in a title-less dialog and lets the player subscribe or
 * unsubscribe the ticket. onCreateView looks up the views, then setContent reads the
 * PlayerTicketDetailsResponse kept in service storage under the ticket-details key. It fills the
 * header fields, draw days, side games, number grids, win summary and processor transaction rows
 * for the draw chosen in the spinner. Picking another draw stores its index in mSpinnerPos and
 * reruns setContent, which clears the dynamic containers first. Each subscription request's
 * outcome arrives as a Message on the static TheHandler, which either dismisses the dialog or
 * shows the stored errors, and onDismiss clears the static instance and three activity flags.
 */
package eu.valvolix.web.ticketshistory;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ChangeSubscriptionTicketRequest;
import eu.valvolix.web.dataobjects.DrawDaysDetail;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayerTicketDetailsResponse;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.TicketDrawsDetail;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class MyTicketPopupFragment extends DialogFragment {

	/**
	 * Public and static so code holding no fragment reference can post results to it. Only
	 * onCreateView assigns it, so it points at the most recently created dialog, and it holds that
	 * dialog only weakly.
	 */
	public static TheHandler mHandler;
	/**
	 * Set to the live instance in onCreateView. onDismiss clears it only when the dismissed dialog
	 * is still this one, so an older dialog closing cannot wipe out a newer one.
	 */
	private static MyTicketPopupFragment mMyTicketPopupFragment;
	
	private Spinner mDrawDatesSpinner;
	
	/**
	 * Index into obj.DrawDaysDetails for the draw shown. It starts at 0 so the first draw appears
	 * before the spinner reports any choice, and it maps one to one onto the spinner entries built
	 * in setUpSpinners.
	 */
	private int mSpinnerPos = 0;
	
	/**
	 * Holds one TableRow per played line, built by setLotto6of49 or setEurojackpot. setContent
	 * empties it on every run so rows for a previous draw do not stay behind.
	 */
	public TableLayout mFilledLinesNumbersTableLayout;

	/**
	 * The four vertical labels always get the same text. setContent picks it from the games found
	 * in the selected draw.
	 */
	private VerticalTextViewWithFont mOneVerticalTextView;
	private VerticalTextViewWithFont mTwoVerticalTextView;
	private VerticalTextViewWithFont mThreeVerticalTextView;
	private VerticalTextViewWithFont mFourVerticalTextView;
	
	private ImageView mMyTicketLogoImageView;
	private TextViewWithFont mMyTicketNameReceiptTextView;
	private TextViewWithFont mMyTicketDateAndTimeTextView;
	private TextViewWithFont mMyTicketNumberTextView;
	private TextViewWithFont mMyTicketsLotNumberTextView;
	private TextViewWithFont mMyTicketLotNumberValueTextView;
	private TextViewWithFont mMyTicketGame77TextView;
	private TextViewWithFont mMyTicketGame77ValueTextView;
	private TextViewWithFont mMyTicketSuper6TextView;
	private TextViewWithFont mMyTicketSuper6ValueTextView;
	private TextViewWithFont mMyTicketGlucksspiraleTextView;
	private TextViewWithFont mMyTicketGlucksspiraleValueTextView;
	private TextViewWithFont mMyTicketDrawingDaysValueTextView;
	private TextViewWithFont mMyTicketFirstTextView;
	private TextViewWithFont mMyTicketFirstValueTextView;
	private TextViewWithFont mMyTicketLastTextView;
	private TextViewWithFont mMyTicketLastValueTextView;
	private TextViewWithFont mMyTicketDurationTranslucentTextView;
	private TextViewWithFont mMyTicketDurationTranslucentValueTextView;
	private TextViewWithFont mMyTicketAmountTextView;
	private TextViewWithFont mMyTicketAmountValueTextView;
	private TextViewWithFont mMyTicketExtraNumberTextView;
	private TextViewWithFont mMyTicketExtraNumberValueTextView;
	/**
	 * Captured from the layout before anything is highlighted. resetUIForSideGames restores it, so
	 * a highlight from a previous draw is undone when the player switches draws.
	 */
	private Drawable mExtraNumberDefaultBackground;

	/**
	 * Receives one wrapped text view per TicketWinsSummary entry and is cleared on each setContent
	 * run.
	 */
	private LinearLayout mMyTicketWinSummaryLinearLayout;
	
	private Button mMyTicketSecondaryButton;
	private Button mMyTicketPrimaryButton;

	public ProgressBar mMyTicketProgressBar;
	
	/**
	 * Receives a label and value pair of text views for each processor transaction whose status is
	 * shown. It is rebuilt on every setContent run.
	 */
	private LinearLayout mMyTicketProcessorTransactionsLinearLayout;
	
	public MyTicketPopupFragment() {
		super();
		// Theme 0 lets DialogFragment pick the default theme for the no-title style.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	/**
	 * Only looks up views. It must run before setContent, because resetUIForSideGames needs
	 * mExtraNumberDefaultBackground and that is read here from the extra number view's background
	 * as the layout defines it.
	 */
	private void setUpTextViews(View view) {
		mMyTicketProgressBar = (ProgressBar) view.findViewById(R.id.myTicketProgressBar);
		mMyTicketNameReceiptTextView = (TextViewWithFont) view.findViewById(R.id.myTicketNameReceiptTextView);
		mMyTicketDateAndTimeTextView = (TextViewWithFont) view.findViewById(R.id.myTicketDateAndTimeTextView);
		mMyTicketNumberTextView = (TextViewWithFont) view.findViewById(R.id.myTicketNumberTextView);		
		mMyTicketsLotNumberTextView = (TextViewWithFont) view.findViewById(R.id.myTicketsLotNumberTextView);
		mMyTicketLotNumberValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketLotNumberValueTextView);		
		mMyTicketGame77TextView = (TextViewWithFont) view.findViewById(R.id.myTicketGame77TextView);
		mMyTicketGame77ValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketGame77ValueTextView);
		mMyTicketSuper6TextView = (TextViewWithFont) view.findViewById(R.id.myTicketSuper6TextView);		
		mMyTicketSuper6ValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketSuper6ValueTextView);		
		mMyTicketGlucksspiraleTextView = (TextViewWithFont) view.findViewById(R.id.myTicketGlucksspiraleTextView);		
		mMyTicketGlucksspiraleValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketGlucksspiraleValueTextView);	
		mMyTicketDrawingDaysValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketDrawingDaysValueTextView);
		mMyTicketFirstTextView = (TextViewWithFont) view.findViewById(R.id.myTicketFirstTextView);
		mMyTicketFirstValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketFirstValueTextView);
		mMyTicketLastTextView = (TextViewWithFont) view.findViewById(R.id.myTicketLastTextView);
		mMyTicketLastValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketLastValueTextView);
		mMyTicketDurationTranslucentTextView = (TextViewWithFont) view.findViewById(R.id.myTicketDurationTranslucentTextView);
		mMyTicketDurationTranslucentValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketDurationTranslucentValueTextView);
		mMyTicketAmountTextView = (TextViewWithFont) view.findViewById(R.id.myTicketAmountTextView);
		mMyTicketAmountValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketAmountValueTextView);
		mMyTicketExtraNumberTextView = (TextViewWithFont) view.findViewById(R.id.myTicketExtraNumberTextView);
		mMyTicketExtraNumberValueTextView = (TextViewWithFont) view.findViewById(R.id.myTicketExtraNumberValueTextView);
		mExtraNumberDefaultBackground = mMyTicketExtraNumberValueTextView.getBackground();
		mMyTicketLogoImageView = (ImageView) view.findViewById(R.id.myTicketLogoImageView);
	}
	
	/**
	 * The object is read from storage once, here, and the click listener keeps that snapshot. A
	 * click therefore acts on the subscription state the ticket had when the dialog was built.
	 */
	private void setUpButtons(View view) {
		final PlayerTicketDetailsResponse obj = (PlayerTicketDetailsResponse) 
												BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details");
		
		mMyTicketPrimaryButton = (Button) view.findViewById(R.id.myTicketPrimaryButton);
		mMyTicketSecondaryButton = (Button) view.findViewById(R.id.myTicketSecondaryButton);
		
		mMyTicketSecondaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A ticket that is not a subscription is subscribed on click, and a subscription
				// is unsubscribed. Both calls take PlayerBetTicketID.
				if (obj.IsSubscription == false) {
					startDoSubscribeTicket(obj.PlayerBetTicketID);
				}
				else {
					startDoUnsubscribeTicket(obj.PlayerBetTicketID);									
				}
			}
			
		});
		
		// The label follows the same flag, so the button names the action a click will perform.
		if (obj.IsSubscription == false) {
			mMyTicketSecondaryButton.setText(R.string.my_ticket_secondary_button_text);
		}
		else {
			mMyTicketSecondaryButton.setText(R.string.my_ticket_primary_button_text);
		}
	}

	private void setUpLayouts(View view) {
		mFilledLinesNumbersTableLayout = (TableLayout) view.findViewById(R.id.tableLayoutLines);
		mMyTicketWinSummaryLinearLayout = (LinearLayout) view.findViewById(R.id.myTicketWinSummaryLinearLayout);
		mMyTicketProcessorTransactionsLinearLayout = (LinearLayout) view.findViewById(R.id.myTicketProcessorTransactionsLinearLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Stops any progress indicator still running on the base activity before the dialog builds
		// its views.
		BaseActivity.getBaseActivity().stopProgressIndicator();
		// Publishes this instance and a fresh handler bound to it, so results of requests started
		// from this dialog reach the current view objects.
		mMyTicketPopupFragment = this;
	    mHandler = new TheHandler(mMyTicketPopupFragment);
		
		View view = inflater.inflate(R.layout.my_ticket_popup_fragment_layout, container, false);
		
		// The dialog window gets a transparent background so only the inflated layout's own
		// drawing shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The order matters. Containers and text views must exist before setContent fills them,
		// and the spinner is given its adapter before the first content pass.
		setUpLayouts(view);
		setUpTextViews(view);
		setVerticalTextViews(view);
		setUpButtons(view);
		setUpSpinners(view);
		
		// Fills the dialog for mSpinnerPos 0. The spinner usually reports its initial selection as
		// well, so setContent can run twice. Clearing the containers at its start keeps rows from
		// doubling.
		setContent();

		return view;
	}
	
	/**
	 * Uses the error stored under the ticket-details errors key. If the first error's ErrorId is
	 * above 50000, makeErrorDialog shows it; otherwise showAPIErrorDialog does. An empty Errors
	 * list throws inside the try and is only printed. With nothing stored, showAPIErrorDialog is
	 * still called, with the null value.
	 */
	public void showErrorDialog() {
		ErrorMessage errorMessage = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details.errors");
		
		if (errorMessage != null) {
			try {
				if (errorMessage.Errors.get(0).ErrorId > 50000) {
					BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
				}
				else {
					if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment showErrorDialog() ---> showAPIErrorDialog() 1");
					
					BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment showErrorDialog() ---> showAPIErrorDialog() 2");
			
			BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
		}
		
	}
		
	/**
	 * Static, with a weak reference to the fragment, so a message still queued after the dialog is
	 * gone neither keeps the fragment in memory nor touches its views.
	 */
	public static class TheHandler extends Handler {

		private final WeakReference<MyTicketPopupFragment> mTarget;

		TheHandler(MyTicketPopupFragment target) {
			mTarget = new WeakReference<MyTicketPopupFragment>(target);
		}


		@Override
		public void handleMessage(Message msg) {
			// A collected fragment means the dialog no longer exists, so the message is dropped.
			// In that case the progress indicator is not stopped here either.
			MyTicketPopupFragment target = mTarget.get();
			if (target == null)
				return;

			// Runs for every message that reaches a live fragment, whatever its codes, so the
			// indicator started by startDoSubscribeTicket or startDoUnsubscribeTicket is always
			// stopped.
			BaseActivity.getBaseActivity().stopProgressIndicator();
			
			if (msg != null) {
				// arg1 selects the outcome. A value of 1 is the branch logged as API success, 2 is
				// the one logged as API failure, and any other value only stops the indicator.
				switch (msg.arg1) {
				case 1:

					if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");

					switch (msg.arg2) {

					// 32 is the same value passed as the first code to startSubscribeTicket and
					// startUnsubscribeTicket. A success carrying it closes the dialog and hides
					// the subscription button.
					case 32:

						target.dismiss();

						target.mMyTicketSecondaryButton.setVisibility(View.GONE);
						
						if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment handleMessage(Message msg) ---> GatewayAPI.ACTION_ON_POST_EXECUTE_CLOSE_ME");

						break;

					default:
						break;
					}
				
					break;
				case 2:	

					if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");

					// Failure details are not in the message. showErrorDialog reads them from
					// service storage.
					target.showErrorDialog();
					
					break;
					
				default:
					break;
				}

			}
		}
	};

	/**
	 * Puts the side-game fields back to the no-attendance text and hides the extra number, so a
	 * draw without those games does not show values left from the previously selected draw.
	 * Visibility changes made per ticket type in setContent are not undone here.
	 */
	private void resetUIForSideGames() {
		mMyTicketGame77ValueTextView.setText(getString(R.string.my_ticket_no_attendance));
		mMyTicketSuper6ValueTextView.setText(getString(R.string.my_ticket_no_attendance));
		mMyTicketGlucksspiraleValueTextView.setText(getString(R.string.my_ticket_no_attendance));
		mMyTicketExtraNumberTextView.setVisibility(View.GONE);
		mMyTicketExtraNumberValueTextView.setVisibility(View.GONE);
		mMyTicketExtraNumberValueTextView.setBackgroundDrawable(mExtraNumberDefaultBackground);
	}

	private void setVerticalTextViews(View view) {
		mOneVerticalTextView = (VerticalTextViewWithFont) view.findViewById(R.id.redLabelVerticalOneTextView);
		mTwoVerticalTextView = (VerticalTextViewWithFont) view.findViewById(R.id.redLabelVerticalTwoTextView);
		mThreeVerticalTextView = (VerticalTextViewWithFont) view.findViewById(R.id.redLabelVerticalThreeTextView);
		mFourVerticalTextView = (VerticalTextViewWithFont) view.findViewById(R.id.redLabelVerticalFourTextView);
	}
	
	/**
	 * Everything runs in one try. An exception, for example from an empty DrawDaysDetails list or
	 * a failing get(0), is only logged, and every step after the failing one is skipped, leaving
	 * the dialog partly filled.
	 */
	private void setContent() {
		
		try {
			
			resetUIForSideGames();
			
			mFilledLinesNumbersTableLayout.removeAllViews();

			PlayerTicketDetailsResponse obj = (PlayerTicketDetailsResponse) 
													BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details");

			// TransactionDate holds epoch milliseconds as a string. It is rendered with the base
			// activity's pattern and then reformatted with the app's date-time format id.
			long millis = Long.parseLong(obj.TransactionDate);

			// date & time
			String dateFromMillis = BaseActivity.getBaseActivity().getDateFromMillis(millis, "dd/MM/yyy HH:mm");
			
			if (Settings.useLogger) Log.w( "Lotto:", "MyTicketPopupFragment  ---> setContent() millis: " + millis);

			String dateTimeFormatted = BaseActivity.getBaseActivity().formatDateTime(dateFromMillis, BaseActivity.getBaseActivity().getDateTimeFormatId());
			
			if (Settings.useLogger) Log.w( "Lotto:", "MyTicketPopupFragment  ---> setContent() dateTimeFormatted: " + dateTimeFormatted);
			
			// Every space becomes a comma and a space, so a date and a time separated by one space
			// read as "date, time".
			dateTimeFormatted = dateTimeFormatted.replace(" ", ", ");
			
			mMyTicketDateAndTimeTextView.setText(dateTimeFormatted);

			// First Draw date, Last Draw date
			try {
				millis = Long.parseLong(obj.FirstDrawDate);
				
				if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment ---> obj.FirstDrawDate: " + obj.FirstDrawDate);
				
				dateFromMillis = BaseActivity.getBaseActivity().getDateFromMillis(millis, "dd/MM/yyy");
				
				dateTimeFormatted = BaseActivity.getBaseActivity().formatDate(dateFromMillis, BaseActivity.getBaseActivity().getDateTimeFormatId());
				
				mMyTicketFirstValueTextView.setText(dateTimeFormatted);
			} catch (Exception ex) {
				
			}
			
			try {
				millis = Long.parseLong(obj.LastDrawDate);
				
				if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment ---> obj.LastDrawDate: " + obj.LastDrawDate);
				
				dateFromMillis = BaseActivity.getBaseActivity().getDateFromMillis(millis, "dd/MM/yyy");
				
				dateTimeFormatted = BaseActivity.getBaseActivity().formatDate(dateFromMillis, BaseActivity.getBaseActivity().getDateTimeFormatId());
				
				mMyTicketLastValueTextView.setText(dateTimeFormatted);
			} catch (Exception ex) {
				
			}

			// amount
			mMyTicketAmountValueTextView.setText(BaseActivity.getBaseActivity().formatCurrency(obj.DebitAmount, BaseActivity.getBaseActivity().getCurrencyFormatId()));

			String[] drawDays;
			// A string longer than two characters is split on commas, and a shorter one is one
			// entry. For example "3,6" (length 3) becomes ["3","6"], while "6" becomes ["6"].
			if (obj.DrawDays.length() > 2) {
				drawDays = obj.DrawDays.split(",");
			}
			else {
				drawDays = new String[1];
				drawDays[0] = obj.DrawDays;
			}

			String[] drawDaysCount;
			if (obj.DrawDaysCount.length() > 2) {
				drawDaysCount = obj.DrawDaysCount.split(",");
			}
			else {
				drawDaysCount = new String[1];
				drawDaysCount[0] = obj.DrawDaysCount;
			}

			String drawDaysFinalStr = "";
			// The day names are only shown when both lists have the same number of entries.
			// Otherwise the field is set to an empty string.
			if (drawDays != null && drawDaysCount != null && drawDays.length == drawDaysCount.length) {

				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.my_ticket_drawings));
				for (int i = 0; i < drawDays.length; i++) {

					// The names are joined with a bare comma and follow the drawings label
					// directly. For two days the text is the label, then the first name, a comma
					// and the second name.
					String dayName = BaseActivity.getBaseActivity().getDayOfTheWeekName(0, drawDays[i]);

					sb.append(dayName);

					if (i < drawDays.length - 1) {
						sb.append(",");
					}
				}
				
				drawDaysFinalStr = sb.toString();
			}

			mMyTicketDrawingDaysValueTextView.setText(drawDaysFinalStr);

			// duration
			if (obj.IsSubscription == true) {
				mMyTicketDurationTranslucentValueTextView.setText(getString(R.string.my_ticket_yes));
			}
			else {
				mMyTicketDurationTranslucentValueTextView.setText(getString(R.string.my_ticket_no));
			}

			// Ticket types 1 and 2 show the ticket number twice: after a comma and the
			// my_ticket_nr text in the header, and alone in the lot number field. Type 3 hides the
			// lot number row instead.
			if (obj.TicketTypeID == 1 || obj.TicketTypeID == 2) {
				mMyTicketNumberTextView.setText(", " + getString(R.string.my_ticket_nr) + " " + obj.TicketNumber);

				// setting lotto ticket number 
				mMyTicketLotNumberValueTextView.setText("" + obj.TicketNumber);
			}

			// The ticket type picks the logo. Type 2 also hides the GlucksSpirale row and type 3
			// hides every side-game row. Any other type leaves the logo view as the layout defines
			// it.
			if (obj.TicketTypeID == 1) {
				mMyTicketLogoImageView.setVisibility(View.VISIBLE);
				mMyTicketLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_lotto_6_aus_49_black));
			}
			else if (obj.TicketTypeID == 2) {
				mMyTicketLogoImageView.setVisibility(View.VISIBLE);
				mMyTicketLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_gsp_black));

				//hide this section
				mMyTicketGlucksspiraleTextView.setVisibility(View.GONE);
				mMyTicketGlucksspiraleValueTextView.setVisibility(View.GONE);
			}
			else if (obj.TicketTypeID == 3) {
				mMyTicketsLotNumberTextView.setVisibility(View.GONE);
				mMyTicketLotNumberValueTextView.setVisibility(View.GONE);
				mMyTicketGame77TextView.setVisibility(View.GONE);
				mMyTicketGame77ValueTextView.setVisibility(View.GONE);
				mMyTicketSuper6TextView.setVisibility(View.GONE);
				mMyTicketSuper6ValueTextView.setVisibility(View.GONE);
				mMyTicketGlucksspiraleTextView.setVisibility(View.GONE);
				mMyTicketGlucksspiraleValueTextView.setVisibility(View.GONE);
				
				mMyTicketLogoImageView.setVisibility(View.VISIBLE);
				mMyTicketLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_eurojackpot_black));
			}

			// mSpinnerPos selects which draw's games, lines and win summary are shown. Everything
			// above this line is the same for every draw.
			DrawDaysDetail drawDaysDetails = obj.DrawDaysDetails.get(mSpinnerPos);

			boolean isVerticalTextSet = false;
			// GameID 1 and 5 build the number grid and set the vertical labels. GameID 2, 3 and 4
			// fill a side-game field from the first line's numbers.
			for (int i = 0; i < drawDaysDetails.TicketDrawsDetails.size(); i++) {

				if (drawDaysDetails.TicketDrawsDetails.get(i).GameID == 1) {
					
					setLotto6of49(drawDaysDetails.TicketDrawsDetails.get(i));
					isVerticalTextSet = true;
					mOneVerticalTextView.setText(getString(R.string.slide_menu_lotto));
					mTwoVerticalTextView.setText(getString(R.string.slide_menu_lotto));
					mThreeVerticalTextView.setText(getString(R.string.slide_menu_lotto));
					mFourVerticalTextView.setText(getString(R.string.slide_menu_lotto));
				}
				if (drawDaysDetails.TicketDrawsDetails.get(i).GameID == 5) {
					
					setEurojackpot(drawDaysDetails.TicketDrawsDetails.get(i));
					isVerticalTextSet = true;
					mOneVerticalTextView.setText(getString(R.string.eurojackpot_draw_results_tab_title));
					mTwoVerticalTextView.setText(getString(R.string.eurojackpot_draw_results_tab_title));
					mThreeVerticalTextView.setText(getString(R.string.eurojackpot_draw_results_tab_title));
					mFourVerticalTextView.setText(getString(R.string.eurojackpot_draw_results_tab_title));
				}
				if (drawDaysDetails.TicketDrawsDetails.get(i).GameID == 2) {
						
					// get(0) here is not guarded, so a GameID 2 or 3 entry without lines ends
					// setContent through the outer catch.
					mMyTicketGame77ValueTextView.setText(drawDaysDetails.TicketDrawsDetails.get(i).TicketLinesDrawResults.get(0).LineNumbers);
				}
				if (drawDaysDetails.TicketDrawsDetails.get(i).GameID == 3) {
					
					mMyTicketSuper6ValueTextView.setText(drawDaysDetails.TicketDrawsDetails.get(i).TicketLinesDrawResults.get(0).LineNumbers);
				}
				if (drawDaysDetails.TicketDrawsDetails.get(i).GameID == 4) {
					
					// Only this side game has its own try, so a GameID 4 entry without lines
					// leaves the no-attendance text and the loop goes on.
					try {
						mMyTicketGlucksspiraleValueTextView.setText(drawDaysDetails.TicketDrawsDetails.get(i).TicketLinesDrawResults.get(0).LineNumbers);
					} catch (Exception ex) {
						if (Settings.useLogger) Log.w( "Lotto:", "MyTicketPopupFragment: " + ex.getMessage());
					}
					
					// The GameID 4 labels are used only when no GameID 1 or 5 entry has set them
					// so far. A GameID 1 or 5 entry later in the list still overwrites them, so
					// those labels win whatever the order.
					if (isVerticalTextSet == false) {
						mOneVerticalTextView.setText(getString(R.string.glucksspirale_draw_results_tab_title));
						mTwoVerticalTextView.setText(getString(R.string.glucksspirale_draw_results_tab_title));
						mThreeVerticalTextView.setText(getString(R.string.glucksspirale_draw_results_tab_title));
						mFourVerticalTextView.setText(getString(R.string.glucksspirale_draw_results_tab_title));
					}
				}
			}

			mMyTicketWinSummaryLinearLayout.removeAllViews();
			
			if (Settings.useLogger) Log.w( "Lotto:", "drawDaysDetails.TicketWinsSummary  ---> Size: " + drawDaysDetails.TicketWinsSummary.size());
			
			for (int i = 0; i < drawDaysDetails.TicketWinsSummary.size(); i++) {
				TextViewWithFont lineNumberTextView = new TextViewWithFont(getActivity());
				lineNumberTextView.setText(drawDaysDetails.TicketWinsSummary.get(i));

				LinearLayout lineNumberLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams lineNumberParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Margins here are raw pixel values, unlike the grid cells, which use dimension
				// resources.
				lineNumberParams.setMargins(5, 5, 5, 5);
				lineNumberLinearLayout.addView(lineNumberTextView, lineNumberParams);
				mMyTicketWinSummaryLinearLayout.addView(lineNumberLinearLayout);

			}

			mMyTicketProcessorTransactionsLinearLayout.removeAllViews();
			for (int i = 0; i < obj.GameProcessorTransactions.size(); i++) {
				// Status is compared case-insensitively. "P" shows the working-number label with
				// pending text, "D" or "R" shows it with cancelled text, and "A" shows the
				// ProcessorReference itself.
				if (obj.GameProcessorTransactions.get(i).Status.equalsIgnoreCase("P")) {
					TextViewWithFont workingNumberTextView = new TextViewWithFont(getActivity());
					workingNumberTextView.setText(getString(R.string.my_ticket_game_working_number));
					mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberTextView);

					TextViewWithFont workingNumberValueTextView = new TextViewWithFont(getActivity());
					workingNumberValueTextView.setText(getString(R.string.my_ticket_pending_approval));
					mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberValueTextView);
				}
				else if (obj.GameProcessorTransactions.get(i).Status.equalsIgnoreCase("D") || obj.GameProcessorTransactions.get(i).Status.equalsIgnoreCase("R")) {
					TextViewWithFont workingNumberTextView = new TextViewWithFont(getActivity());
					workingNumberTextView.setText(getString(R.string.my_ticket_game_working_number));
					mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberTextView);

					TextViewWithFont workingNumberValueTextView = new TextViewWithFont(getActivity());
					workingNumberValueTextView.setText(getString(R.string.my_ticket_cancelled));
					mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberValueTextView);
				}
				else if (obj.GameProcessorTransactions.get(i).Status.equalsIgnoreCase("A")) {
					// An approved transaction with an empty ProcessorReference adds nothing. Any
					// status other than P, D, R or A adds nothing either.
					if (obj.GameProcessorTransactions.get(i).ProcessorReference.length() > 0) {
						TextViewWithFont workingNumberTextView = new TextViewWithFont(getActivity());
						workingNumberTextView.setText(getString(R.string.my_ticket_game_working_number));
						mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberTextView);

						TextViewWithFont workingNumberValueTextView = new TextViewWithFont(getActivity());
						workingNumberValueTextView.setText(obj.GameProcessorTransactions.get(i).ProcessorReference);
						mMyTicketProcessorTransactionsLinearLayout.addView(workingNumberValueTextView);
					}
				}
			}
			
		} catch (Exception ex) {
			if (Settings.useLogger) Log.w( "Lotto:", "MyTicketPopupFragment: " + ex.getMessage());
		}
	}
	
	/**
	 * Adds one row per played line: a numbered label such as "1.", one cell per main number, an
	 * "EZ:" cell, then one cell per extra number. An exception is logged and ends the method,
	 * which keeps the rows added so far and skips making the table visible.
	 */
	private void setEurojackpot(TicketDrawsDetail drawsDetail) {
		
		try {
			for (int i = 0; i < drawsDetail.TicketLinesDrawResults.size(); i++) {

				TableRow tableRow = new TableRow(getActivity());

				TextViewWithFont lineNumberTextView = new TextViewWithFont(getActivity());
				String lineNumberString = "" + (i + 1) + ".";
				lineNumberTextView.setText(lineNumberString);
				lineNumberTextView.setMinimumHeight((int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size));
				lineNumberTextView.setGravity(Gravity.CENTER);

				LinearLayout lineNumberLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams lineNumberParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				lineNumberParams.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), 0, (int) getResources().getDimension(R.dimen.margin_small));
				lineNumberLinearLayout.addView(lineNumberTextView, lineNumberParams);

				tableRow.addView(lineNumberLinearLayout);

				String[] line = drawsDetail.TicketLinesDrawResults.get(i).LineNumbers.split(",");
				String[] winningNumbers = null;
				String winningNumbersWork = drawsDetail.TicketLinesDrawResults.get(i).MatchedNumbersPosition;
				// Positions are used only when longer than two characters. Shorter strings leave
				// the array null, and then no main number in that line is highlighted.
				if (winningNumbersWork.length() > 2) {
					winningNumbers = winningNumbersWork.split(",");
				}

				for (int j = 0; j < line.length; j++) {
					TextViewWithFont numTextView = new TextViewWithFont(getActivity());
					LinearLayout linearLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size),
							(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size));
					params.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small));

					String numString = "" + line[j];
					numTextView.setText(numString);
					numTextView.setGravity(Gravity.CENTER);

					if (winningNumbers != null) {
						// The match string lines up with LineNumbers by index. For numbers
						// "5,12,20" and matches "0,1,0", only the cell showing 12 gets the blue
						// background.
						if ( winningNumbers[j].equalsIgnoreCase("1") ) {
							//colorize the background
							numTextView.setBackgroundResource(R.drawable.blue_background_list_item);
						}

					}
					linearLayout.addView(numTextView, params);
					tableRow.addView(linearLayout);
				}

				// Eurozahl is next to last numbers for Eurojackpot
				TextViewWithFont ezNumTextView = new TextViewWithFont(getActivity());
				LinearLayout ezLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams ezParams = new LinearLayout.LayoutParams(
										(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size),
										(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size));
				// The EZ label and the extra number cells get no left or right margin, unlike the
				// main number cells, which have margins on all sides.
				ezParams.setMargins(0, (int) getResources().getDimension(R.dimen.margin_small), 0, (int) getResources().getDimension(R.dimen.margin_small));

				String ezNumString = "EZ:";
				ezNumTextView.setGravity(Gravity.CENTER);
				ezNumTextView.setText(ezNumString);
				ezLinearLayout.addView(ezNumTextView, ezParams);

				tableRow.addView(ezLinearLayout);

				String[] extraLine = drawsDetail.TicketLinesDrawResults.get(i).ExtraNumbers.split(",");
				String[] extraWinningNumbers = null;
				String extraWinningNumbersWork = drawsDetail.TicketLinesDrawResults.get(i).MatchedExtraNumbersPosition;
				// Follows the same rule as the main numbers: extra match positions only count when
				// the string is longer than two characters.
				if (extraWinningNumbersWork.length() > 2) {
					extraWinningNumbers = extraWinningNumbersWork.split(",");
				}

				for (int a = 0; a < extraLine.length; a ++) {
					TextViewWithFont extraNumTextView = new TextViewWithFont(getActivity());
					LinearLayout extraLinearLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(
											(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size),
											(int) getResources().getDimension(R.dimen.eurojackpot_summery_textview_size));
					extraParams.setMargins(0, (int) getResources().getDimension(R.dimen.margin_small), 0, (int) getResources().getDimension(R.dimen.margin_small));

					String extraNumString = "" + extraLine[a];
					extraNumTextView.setText(extraNumString);
					extraNumTextView.setGravity(Gravity.CENTER);

					if (extraWinningNumbers != null) {
						if ( extraWinningNumbers[a].equalsIgnoreCase("1") ) {
							//colorize the background
							extraNumTextView.setBackgroundResource(R.drawable.blue_background_list_item);
						}
					}

					extraLinearLayout.addView(extraNumTextView, extraParams);
					tableRow.addView(extraLinearLayout);
				}

				mFilledLinesNumbersTableLayout.addView(tableRow);
			}
			
			// show this section
			mFilledLinesNumbersTableLayout.setVisibility(View.VISIBLE);
			
		} catch (Exception ex) {
			if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment setEurojackpot ---> Exception: " + ex.getMessage());
		}
	}
	
	/**
	 * The extra number comes from the first line only and is shown once for the whole ticket.
	 * Lines are then laid out as a numbered label followed by one cell per number. An exception is
	 * logged, and the rows added so far remain.
	 */
	private void setLotto6of49(TicketDrawsDetail drawsDetail) {
				
		// show this section
		
		try {
			
			mMyTicketExtraNumberTextView.setVisibility(View.VISIBLE);
			mMyTicketExtraNumberValueTextView.setVisibility(View.VISIBLE);
			mMyTicketExtraNumberValueTextView.setText(drawsDetail.TicketLinesDrawResults.get(0).ExtraNumbers);
			
			String extraWinningNumber = drawsDetail.TicketLinesDrawResults.get(0).MatchedExtraNumbersPosition;
			if (extraWinningNumber != null) {
				
				// Only the exact string "1", in any case, marks the extra number as matched.
				// resetUIForSideGames removes the highlight on the next setContent run.
				if (extraWinningNumber.equalsIgnoreCase("1")) {
					//colorize the background
					mMyTicketExtraNumberValueTextView.setBackgroundResource(R.drawable.blue_background_list_item);
				}
			}
			
			for (int i = 0; i < drawsDetail.TicketLinesDrawResults.size(); i++) {

				TableRow tableRow = new TableRow(getActivity());

				TextViewWithFont lineNumberTextView = new TextViewWithFont(getActivity());
				String lineNumberString = "" + (i + 1) + ".";
				lineNumberTextView.setText(lineNumberString);
				lineNumberTextView.setMinimumHeight((int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size));
				lineNumberTextView.setGravity(Gravity.CENTER);

				LinearLayout lineNumberLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams lineNumberParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				lineNumberParams.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small));
				lineNumberLinearLayout.addView(lineNumberTextView, lineNumberParams);

				tableRow.addView(lineNumberLinearLayout);

				String[] line = drawsDetail.TicketLinesDrawResults.get(i).LineNumbers.split(",");

				String[] winningNumbers = null;
				String winningNumbersWork = drawsDetail.TicketLinesDrawResults.get(i).MatchedNumbersPosition;
				// Unlike setEurojackpot, a one-character string is used as a single position, so a
				// line with one number can still be highlighted. A two-character or empty string
				// leaves no highlight.
				if (winningNumbersWork.length() > 2) {
					winningNumbers = winningNumbersWork.split(",");
				}
				else if (winningNumbersWork.length() == 1) {
					winningNumbers = new String[1];
					winningNumbers[0] = winningNumbersWork;
				}

				for (int j = 0; j < line.length; j++) {
					TextViewWithFont numTextView = new TextViewWithFont(getActivity());
					LinearLayout linearLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size),
							(int) getResources().getDimension(R.dimen.lotto_normal_summery_textview_size));
					params.setMargins((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_small));

					String numString = "" + line[j];
					numTextView.setText(numString);
					numTextView.setGravity(Gravity.CENTER);

					if (winningNumbers != null) {
						if ( winningNumbers[j].equalsIgnoreCase("1") ) {
							//colorize the background
							numTextView.setBackgroundResource(R.drawable.blue_background_list_item);
						}
					}
					linearLayout.addView(numTextView, params);
					tableRow.addView(linearLayout);
				}

				mFilledLinesNumbersTableLayout.addView(tableRow);
			}
			
			// show this section
			mFilledLinesNumbersTableLayout.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment setLotto6of49 ---> Exception: " + ex.getMessage());
		}
	}

	/**
	 * Builds one spinner entry per DrawDaysDetails item, in list order, so spinner position and
	 * list index match. Each label is the evaluation text plus the formatted DrawDate. A DrawDate
	 * that is not a whole number throws from here, outside any catch.
	 */
	private void setUpSpinners(View view) {
		final PlayerTicketDetailsResponse obj = (PlayerTicketDetailsResponse) 
				BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.player.ticket.details");
		
		mDrawDatesSpinner = (Spinner) view.findViewById(R.id.myTicketDrawsSpinner);

		Vector<String> dates = new Vector<String>();
		for (int i = 0; i < obj.DrawDaysDetails.size(); i++) {
			long millis = Long.parseLong(obj.DrawDaysDetails.get(i).DrawDate);
			
			if (Settings.useLogger) Log.w( "Lotto:", "TicketPopupFragment Spinner ---> Object num i: " + i + "  DrawDaysDetails.get(i).DrawDate: " + obj.DrawDaysDetails.get(i).DrawDate);
			
			String dateFromMillis = BaseActivity.getBaseActivity().getDateFromMillis(millis, "dd/MM/yyy");
			
			String date = getString(R.string.my_ticket_evaluation_for) + " " + BaseActivity.getBaseActivity().formatDate(dateFromMillis, BaseActivity.getBaseActivity().getDateTimeFormatId());
			
			dates.add(date);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.blacktext_spinner_item_layout, dates);
		mDrawDatesSpinner.setAdapter(adapter);
		
	    mDrawDatesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	  
            @Override
            public void onItemSelected(AdapterView<?> parent, 
					            	  View view, int pos,long id) {

                 // The chosen position is stored first because setContent reads it to pick the
                 // draw, and then the whole dialog content is rebuilt.
                 mSpinnerPos = pos;
                    
                 setContent();
            }

           @Override
           public void onNothingSelected(AdapterView<?> parent) {
        	   
           }
     });

	}
	
	/**
	 * Nothing happens unless checkForLoginState returns login info. The request carries the
	 * player's session ids and ticket id, and the progress indicator started here is stopped by
	 * TheHandler when the result arrives.
	 */
	private void startDoUnsubscribeTicket(int playerBetTicketID) {
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		
		if (loginInfoDO != null) {
			ChangeSubscriptionTicketRequest requestData = new ChangeSubscriptionTicketRequest();
		
			requestData.sessionData = new SessionData();
			requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			
			requestData.playerBetTicketId = playerBetTicketID;
			
			BaseActivity.getBaseActivity().startProgressIndicator( getString( R.string.register_step_one_server_communication_progress_text ) );
			// The first code, 32, is the one TheHandler checks in msg.arg2 before dismissing the
			// dialog on success.
			BaseActivity.getBaseActivity().getService().getGatewayAPI().startUnsubscribeTicket(requestData, 32, 18);

		}
	}
	
	/**
	 * Mirrors startDoUnsubscribeTicket with the same request shape and codes. Only the gateway
	 * call differs.
	 */
	private void startDoSubscribeTicket(int playerBetTicketID) {
		LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
		
		if (loginInfoDO != null) {
			ChangeSubscriptionTicketRequest requestData = new ChangeSubscriptionTicketRequest();
		
			requestData.sessionData = new SessionData();
			requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
			requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			
			requestData.playerBetTicketId = playerBetTicketID;
			
			BaseActivity.getBaseActivity().startProgressIndicator( getString( R.string.register_step_one_server_communication_progress_text ) );
			BaseActivity.getBaseActivity().getService().getGatewayAPI().startSubscribeTicket(requestData, 32, 18);

		}
	}
	
	/**
	 * Clears the shared state tied to this dialog being open. The three activity flags are reset,
	 * so each activity sees that no ticket details are showing.
	 */
	@Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (mMyTicketPopupFragment == this) {
            mMyTicketPopupFragment = null;
        }

        HomeActivity.mIsShowingTicketDetails = false;
		MyTicketsActivity.mIsShowingTicketDetails = false;
		PlayerNewsfeedActivity.mIsShowingTicketDetails = false;
    }
}
