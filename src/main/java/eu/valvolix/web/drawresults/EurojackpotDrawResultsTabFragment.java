/*
 * Shows lottery draw results for stored draws whose GameID is 5. A spinner lists the draw dates,
 * and picking a date fills a table with that draw's winning numbers, total stakes and prize rows.
 * Data is read from the shared storage service into mEurojackpotGameDraws. setContent then picks a
 * draw, loads its prizes and builds the spinner, and the spinner listener either draws the table
 * or requests the missing prizes. The static mHandler gets completion messages and reruns
 * setContent or redraws the table. onCreateView must run first, because every later step finds its
 * views through mMainView.
 */
package eu.valvolix.web.drawresults;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.GameDraw;
import eu.valvolix.web.dataobjects.GameDrawsPrize;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class EurojackpotDrawResultsTabFragment extends BaseTabFragment {

	private View mMainView;
	private Spinner mSpinner;
	/**
	 * Index into mEurojackpotGameDraws of the selected draw. It is saved before a prize request so
	 * that the handler redraws the same draw when the request completes.
	 */
	private int mSpinnerPos = 0;
	/**
	 * Static pointer to the live instance, set in onCreateView and cleared in onDestroyView.
	 */
	private static EurojackpotDrawResultsTabFragment mEurojackpotDrawResultsTabFragment;
	private boolean isInitialContentSet = false;
	/**
	 * Replaced on every onCreateView, so messages always reach the most recently created view of
	 * this fragment.
	 */
	public static TheHandler mHandler;

	/**
	 * Reused across refreshes: it is cleared and refilled rather than reallocated after the first
	 * fill.
	 */
	private Vector<GameDraw> mEurojackpotGameDraws;
	/**
	 * Prizes of the currently selected draw only, replaced on each selection or update.
	 */
	private Vector<GameDrawsPrize> mEurojackpotGameDrawsPrizes;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mEurojackpotDrawResultsTabFragment = EurojackpotDrawResultsTabFragment.this;
		mHandler = new TheHandler(mEurojackpotDrawResultsTabFragment);
		
		if(Settings.useLogger){
			Log.w("Lotto:", "EurojackpotDrawResultsTabFragment onCreateView() ---> Called");
		}
		
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		mMainView = inflater.inflate(R.layout.draw_result_eurojackpot_tab_fragment_layout, container, false);
		return mMainView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared only if it still points to this instance, so a newer instance's reference is not
		// wiped by an older one being destroyed.
		if (mEurojackpotDrawResultsTabFragment == this) {
			mEurojackpotDrawResultsTabFragment = null;
		}
	}
	
	public void showErrorDialog() {

		ErrorMessage errors =  (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.errors");
		if (errors != null) {
			try {
				// Picks the dialog from the first error's id: 50001 goes to makeErrorDialog, while
				// 50000 or lower goes to showAPIErrorDialog. An empty Errors list throws here and
				// is only logged, so no dialog appears.
				if (errors.Errors.get(0).ErrorId > 50000) {
					BaseActivity.getBaseActivity().makeErrorDialog(errors);

				} else {
					if(Settings.useLogger){
						Log.w("Lotto:", "EurojackpotDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 1");
					}
					
					BaseActivity.getBaseActivity().showAPIErrorDialog(errors);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			
			if(Settings.useLogger){
				Log.w("Lotto:", "EurojackpotDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 2");
			}
			BaseActivity.getBaseActivity().showAPIErrorDialog(errors);
		}
	}

	

	@Override
	public void onResume() {
		super.onResume();
			// Only the tab the user can see refreshes on resume. setContent runs only when storage
			// holds at least one draw of any game.
			if (getUserVisibleHint()) {
				if(Settings.useLogger){
					Log.w("Lotto:", "EurojackpotDrawResultsTabFragment onResume() ---> Called");
				}
				List<GameDraw> response = (List<GameDraw>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
				if(response != null){
					if(response.size() > 0){
						setContent();
					}
				}
			}
	}
	
	public void setContent(){
		if(Settings.useLogger){
			Log.w("Lotto:", "EurojackpotDrawResultsTabFragment setContent() ---> Called");
		}
		fillEurojackpotGameDrawsVector();
		
		// Empty when no stored draw has GameID 5; the spinner and table then keep their previous
		// content.
		if(mEurojackpotGameDraws.isEmpty()){
			if(Settings.useLogger){
				Log.w("Lotto:", "fillEurojackpotGameDrawsVector() ---> is Empty");
			}
		} else {
			
			// mSpinnerPos keeps the previous selection across refreshes while it is still below
			// the size of the refilled vector; otherwise the first draw is used.
			if (mSpinnerPos >= mEurojackpotGameDraws.size()) {
				mSpinnerPos = 0;
			}
			// Example: the previous position was 3 and the refill yields 2 draws, so the position
			// resets to 0 and the first draw's id is used.
			int gameDrawId = mEurojackpotGameDraws.get(mSpinnerPos).GameDrawID;
			
			mEurojackpotGameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
			
			// The table is not drawn here; it is built from the spinner's selection listener or
			// from the handler.
			setUpSpinner();
			isInitialContentSet = true;
		}
	}

	////// UI MAIN LAYOUT ////////
	
		
	private void setUpMainLayout(int num){
		// Rebuilds the result table for the draw at index num. It is called after each selection
		// and after prizes arrive, and it reads mEurojackpotGameDrawsPrizes, so that field must
		// already hold this draw's prizes.
		try{
			
			LayoutInflater l = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			//Getting the main table layout and clearing it
			LinearLayout scrollViewMainLayout = (LinearLayout) mMainView.findViewById(R.id.drawEurojackpotTableLinearLayout);
			// Clearing first keeps repeated calls from stacking a second header and second set of
			// rows under the first.
			scrollViewMainLayout.removeAllViews();
			
			// WinningNumbers must be comma separated with at least five parts, for example
			// "3,14,22,35,48". With fewer parts the index throws, the catch below stops the build,
			// and the table stays cleared.
			String[] winningNumbersMainString = mEurojackpotGameDraws.get(num).WinningNumbers.split(",");
	
			TextView oneTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersOneTextView);
			oneTextView.setText(winningNumbersMainString[0]);
			TextView twoTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersTwoTextView);
			twoTextView.setText(winningNumbersMainString[1]);
			TextView threeTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersThreeTextView);
			threeTextView.setText(winningNumbersMainString[2]);
			TextView fourTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersFourTextView);
			fourTextView.setText(winningNumbersMainString[3]);
			TextView fiveTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersFiveTextView);
			fiveTextView.setText(winningNumbersMainString[4]);
			
			TextView extraOneTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersSixTextView);
			// WinningExtraNumbers needs at least two comma-separated parts for the two extra
			// views.
			String[] winningExtraNumbersMainString = mEurojackpotGameDraws.get(num).WinningExtraNumbers.split(",");
			extraOneTextView.setText(winningExtraNumbersMainString[0]);
			
			
			TextView extraTwoTextView = (TextView) mMainView.findViewById(R.id.drawEurojackpotWinningNumbersSevenTextView);
			extraTwoTextView.setText(winningExtraNumbersMainString[1]);
			
			// With no prizes, the header shows the unavailable text in place of the total stakes,
			// and no prize rows are added.
			if(mEurojackpotGameDrawsPrizes.size() == 0){
				View drawTotalBetsHeader = l.inflate(R.layout.draw_result_game_total_bets_header, (ViewGroup) mMainView, false);
				TextView totalBetsTitle = (TextView) drawTotalBetsHeader.findViewById(R.id.drawTotalBetsTitleTextView);
				totalBetsTitle.setText(getString(R.string.draw_eurojackpot_total_bet_title));
				TextView totalBetsSum = (TextView) drawTotalBetsHeader.findViewById(R.id.drawTotalBetsSumTextView);
				totalBetsSum.setText(getString(R.string.draw_eurojackpot_total_bets_unavailable));
				
				scrollViewMainLayout.addView(drawTotalBetsHeader);
				
			} else {
				View drawTotalBetsHeader = l.inflate(R.layout.draw_result_game_total_bets_header, (ViewGroup) mMainView, false);
				TextView totalBetsTitle = (TextView) drawTotalBetsHeader.findViewById(R.id.drawTotalBetsTitleTextView);
				totalBetsTitle.setText(getString(R.string.draw_eurojackpot_total_bet_title));
				TextView totalBetsSum = (TextView) drawTotalBetsHeader.findViewById(R.id.drawTotalBetsSumTextView);
				String sumStr = ""+getString(R.string.draw_total_bet)+" "+BaseActivity.formatCurrency(mEurojackpotGameDraws.get(num).TotalStakes, 1);
				totalBetsSum.setText(sumStr);
				
				scrollViewMainLayout.addView(drawTotalBetsHeader);
				
				if(Settings.useLogger){
					Log.w("Lotto:", "BUILD TABLE: mEurojackpotGameDrawsPrizes.size() ---> "+mEurojackpotGameDrawsPrizes.size());
				}
				
				// Adds one row per prize in list order: rank level id, rank name, winners count
				// followed by " x", and the formatted rank prize.
				for(int i = 0 ; i < mEurojackpotGameDrawsPrizes.size() ; i++){
						View drawTotalBetLineLayout = l.inflate(R.layout.draw_result_total_bet_line_layout, (ViewGroup) mMainView, false);
						
						TextView littleOne = (TextView) drawTotalBetLineLayout.findViewById(R.id.drawResultsTotalBetFirstTextView);
						littleOne.setText(""+mEurojackpotGameDrawsPrizes.get(i).RankLevelID);
						TextView littleTwo = (TextView) drawTotalBetLineLayout.findViewById(R.id.drawResultsTotalBetSecondTextView);
						littleTwo.setText(""+mEurojackpotGameDrawsPrizes.get(i).RankName);
						TextView littleThree = (TextView) drawTotalBetLineLayout.findViewById(R.id.drawResultsTotalBetThirdTextView);
						littleThree.setText(""+mEurojackpotGameDrawsPrizes.get(i).WinnersCountDisplay+" x");
						TextView littleFour = (TextView) drawTotalBetLineLayout.findViewById(R.id.drawResultsTotalBetFourthTextView);
						littleFour.setText(""+BaseActivity.formatCurrency(mEurojackpotGameDrawsPrizes.get(i).RankPrize, 1));
						
						scrollViewMainLayout.addView(drawTotalBetLineLayout);
				}
				
			}

			// The footer is appended after the rows in both branches, so it is always the last
			// child.
			View drawEmptyFooter = l.inflate(R.layout.draw_result_empty_footer, (ViewGroup) mMainView, false);
			scrollViewMainLayout.addView(drawEmptyFooter);
			
		} catch(Exception e){
			e.printStackTrace();
			if(Settings.useLogger){
				Log.w("Lotto:", "EurojackpotDrawResultsTabFragment setUpMainLayout(int num) ---> Exception "+e.getMessage());
			}
			
		}
	}
	/**
	 * Builds one date label per draw, in the same order as mEurojackpotGameDraws, so a spinner
	 * position is also an index into that vector.
	 */
	private void setUpSpinner(){
			try {
				mSpinner = (Spinner) mMainView.findViewById(R.id.eurojackpotDrawResultsSpinner);
				String[] data = new String[mEurojackpotGameDraws.size()];
				String date;
				int dateFormatId = BaseActivity.getDateFormatId();
				for(int i = 0 ; i < mEurojackpotGameDraws.size(); i++){
					// DrawDate holds epoch milliseconds as text. A non-numeric value throws, so
					// the catch is reached before any adapter is set.
					long millis = Long.parseLong(mEurojackpotGameDraws.get(i).DrawDate);
					String strDate = BaseActivity.getDateFromMillis(millis, "dd/MM/yyy");
					date = getString(R.string.draw_results_date)+" "+BaseActivity.formatDate(strDate, dateFormatId);
					data[i] = date;
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.blacktext_spinner_item_layout, data);
				mSpinner.setAdapter(spinnerArrayAdapter);
				mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				    @Override
				    public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
				            long id) {
				    	
				    	//Use the stored prizes of the selected draw, otherwise fetch them from the API
				    	int gameDrawId = mEurojackpotGameDraws.get(pos).GameDrawID;
				    	
				    	if(Settings.useLogger){
				    		Log.w("Lotto:", "mEurojackpotGameDraws.get(pos).GameDrawID ---> "+gameDrawId);
				    	}
				    
				    	
				    	// Re-reads this draw's prizes from storage. If none are stored,
				    	// startGetDrawResults is called with 26, the same code the handler's
				    	// update case matches on arg2.
				    	mEurojackpotGameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
				    	// Stored before the request so that handler case 26 redraws this same
				    	// draw.
				    	mSpinnerPos = pos;
				    	
				    	if(mEurojackpotGameDrawsPrizes == null || mEurojackpotGameDrawsPrizes.size() <= 0){
				    		startGetDrawResults(gameDrawId, 26, 15);
						
				    	} else {
				    		setUpMainLayout(pos);
					    }
				    }
				    @Override
				    public void onNothingSelected(AdapterView<?> adapterView) {
				        return;
				    }
				});
				
			} catch(Exception e){
				e.printStackTrace();
				if(Settings.useLogger){
					Log.w("Lotto:", "EurojackpotDrawResultsTabFragment setUpSpinner() ---> Exception");
				}
			}
	}
	
	
	/**
	 * Refills mEurojackpotGameDraws with the stored draws whose GameID is 5, keeping storage
	 * order. Example: stored GameIDs [1, 5, 5] give two draws, and spinner position 0 maps to the
	 * first draw with id 5. The stored list must be non-null.
	 */
	public void fillEurojackpotGameDrawsVector(){
		List<GameDraw> response = (List<GameDraw>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
		
		if(mEurojackpotGameDraws == null){
			mEurojackpotGameDraws = new Vector<GameDraw>();
		} else {
			mEurojackpotGameDraws.removeAllElements();
		}
		
		for(int i = 0; i < response.size(); i++){
			GameDraw game = response.get(i);
			if(game.GameID == 5){
				mEurojackpotGameDraws.add(game);
			}
		}
	}
	
	
	/**
	 * A static class holding only a weak reference, so queued messages do not keep a destroyed
	 * fragment alive.
	 */
	public static class TheHandler extends Handler {
		private final WeakReference<EurojackpotDrawResultsTabFragment> mTarget;
		TheHandler(EurojackpotDrawResultsTabFragment target) {
			mTarget = new WeakReference<EurojackpotDrawResultsTabFragment>(target);
		}
		@Override
		public void handleMessage(Message msg) {
			EurojackpotDrawResultsTabFragment target = mTarget.get();
			// The progress indicator is stopped before the target check, so it stops even when the
			// fragment is already gone.
			BaseActivity.getBaseActivity().stopProgressIndicator();
			if(msg != null && target != null){
				// Per the log text, arg1 1 means the API call succeeded and 2 means it failed; on
				// success, arg2 selects the action.
				switch (msg.arg1) {
				case 1:
					if(Settings.useLogger){
						Log.w("Lotto:", "EurojackpotDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
					}
					switch(msg.arg2){
					
					case 25:
						
						if(Settings.useLogger){
							Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_EUROJACKPOT_SET_CONTENT");
						}
						
						// Rebuilds the draw list and spinner from freshly stored draws.
						target.setContent();
						
						break;
						
					case 26:
						
						// Reads the prizes that the request stored for the draw at the saved
						// spinner position, then redraws that draw's table.
						int gameDrawId = target.mEurojackpotGameDraws.get(target.mSpinnerPos).GameDrawID;
						target.mEurojackpotGameDrawsPrizes = target.fillGameDrawsPrizesVectorByID(gameDrawId);
						
						target.setUpMainLayout(target.mSpinnerPos);
						
						if(Settings.useLogger){
							Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_EUROJACKPOT_UPDATE_CONTENT");
						}
						
						break;
						
					default:
						
						break;
						
					}

					break;
					
				case 2:

					if(Settings.useLogger){
						Log.w("Lotto:", "EurojackpotDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
					}
					// The failure path shows the error stored under the draw results error key.
					target.showErrorDialog();
					break;
				}
			}
		}
	}

	
	
}
