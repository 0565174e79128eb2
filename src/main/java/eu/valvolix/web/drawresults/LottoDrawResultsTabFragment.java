/*
 * Shows Lotto draw results in a tab: a date spinner over the stored draws with game ID 1 and, for
 * the chosen draw, its winning numbers plus prize tables for it and the Game 77 and Super 6 draws
 * that findGameByGameDrawId links to it. Draws and prizes are read from the activity service's
 * storage; when storage holds no draws at view creation, or a chosen draw has no prizes,
 * startGetDrawResults is called with an action code and TheHandler later receives the result
 * message. On success the handler rebuilds everything (action 23) or only the prize table (action
 * 24); on failure it shows the stored error. setContent must run before setUpMainLayout, because
 * the latter reads the draw list and the Lotto prize vector that the former and the spinner
 * listener fill, and mSpinnerPos ties the spinner, the handler and the table to the same draw.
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

/**
 * startGetDrawResults, fillGameDrawsPrizesVectorByID and findGameByGameDrawId are called
 * unqualified and not declared here, so they come from BaseTabFragment.
 */
public class LottoDrawResultsTabFragment extends BaseTabFragment
{
	/**
	 * Points at the fragment whose onCreateView ran last; onDestroy clears it only while it still
	 * points at the destroyed instance.
	 */
	private static LottoDrawResultsTabFragment mLottoDrawResultsTabFragment;
	
	/**
	 * Index into mLotto6of49GameDraws of the chosen spinner entry; the listener writes it before
	 * any fetch so the handler rebuilds the same draw, and setContent sets it back to 0 when it is
	 * past the end of a refilled list.
	 */
	private int 					mSpinnerPos 							= 0;
	private boolean 				isInitialContentSet 					= false;
	
	/**
	 * Root of the inflated layout; every view lookup in this class goes through it, so it is null
	 * until onCreateView has run.
	 */
	private View 					mMainView 								= null;

	/**
	 * Holds only draws with GameID 1, in storage order, so a spinner position equals an index
	 * here; the same Vector is cleared and refilled rather than replaced.
	 */
	private Vector<GameDraw> 		mLotto6of49GameDraws 					= null;
	/**
	 * Prizes of the draw at mSpinnerPos; it must match that draw before setUpMainLayout runs,
	 * because the table rows are read from here.
	 */
	private Vector<GameDrawsPrize> 	mLotto6of49GameDrawsPrizes 				= null;
	/**
	 * Recomputed on every setUpMainLayout call from the Game 77 draw linked to the shown draw; an
	 * empty Vector when no linked draw exists.
	 */
	private Vector<GameDrawsPrize> 	mGame77GameDrawsPrizes					= null;
	/**
	 * Recomputed the same way as the Game 77 prizes, from the linked Super 6 draw.
	 */
	private Vector<GameDrawsPrize> 	mSuper6GameDrawsPrizes					= null;
	
	/**
	 * Replaced on each onCreateView with a handler bound to the new fragment; it is public and
	 * static so the code that runs a fetch can post its result message to the current instance.
	 */
	public static LottoDrawResultsTabFragment.TheHandler 	mHandler;
	
	/**
	 * Records this instance, binds a fresh handler to it, inflates the layout and, only when
	 * storage under the game-draws key is null or empty, starts a fetch with the set-content
	 * action; the table is then built when TheHandler handles action 23.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (Settings.useLogger)
		{
			Log.w("Lotto:", "LottoDrawResultsTabFragment onCreateView() ---> Called");
		}
	 
		/*
		 * Set instance of this object
		 */
		mLottoDrawResultsTabFragment = this;

		/*
		 * Create handler
		 */
		mHandler = new LottoDrawResultsTabFragment.TheHandler(mLottoDrawResultsTabFragment);
		
		/*
		 * Switch on layout
		 */
		mMainView = inflater.inflate(R.layout.draw_result_lotto_tab_fragment_layout,
				container, false);
		
		/*
		 * Read data from storage
		 */
	    @SuppressWarnings("unchecked")
		List<GameDraw> response = (List<GameDraw>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
				
		/*
		 * Check if there are no locally stored data
		 */
		if ((response == null) || (response.size() == 0))
		{
			/*
			 * Start automatically to get Lotto data (23: set content action, 14: timeout)
			 */
			startGetDrawResults(0, 23, 14);
		}
			
		// When stored draws already exist no fetch starts here, and onResume fills the content
		// from storage instead.
		return mMainView;
	}
	
	/**
	 * Show the stored API error as a dialog.
	 */
	public void showErrorDialog()
	{
		// The error stored under the errors key; it may be null when nothing has been stored.
		ErrorMessage errorMessage = (ErrorMessage) 
				BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.errors");
		
		if (errorMessage != null)
		{
			try
			{
				// Only the first entry of Errors picks the dialog: an ErrorId above 50000 goes to
				// makeErrorDialog, any other to showAPIErrorDialog. An empty Errors list throws
				// here, the catch below logs it, and no dialog appears.
				if 	(errorMessage.Errors.get(0).ErrorId > 50000)
				{
					BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
				}
				else
				{
					if (Settings.useLogger)
					{
						Log.w("Lotto:", "LottoDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 1");
					}
		
					BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}															
		else
		{	
			if (Settings.useLogger)
			{
				Log.w("Lotto:", "LottoDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 2");
			}

			// With nothing stored, the null value itself is handed to showAPIErrorDialog.
			BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
		}	
	}
	
	/**
	 * Fill the Lotto 6 of 49 draws and set up the date spinner.
	 */
	private void setContent()
	{
		/*
		 * Fill mLotto6of49GameDraws vector with Lotto 6 of 49 Game draws
		 */
		fillLotto6of49GameDrawsVector();
		
		// When storage has no draws with GameID 1 this only logs; the spinner, the prize vector
		// and isInitialContentSet keep their previous state.
		if (mLotto6of49GameDraws.isEmpty() == true)
		{
			if (Settings.useLogger)
			{
			    Log.w("Lotto:", "fillLotto6of49GameDrawsVector() ---> is Empty");
			}
		}
		else
		{
			/*
			 * Fill mLotto6of49GameDrawsPrizes vector with prizes of the Game draw at the actual spinner position
			 */
			// mSpinnerPos may still hold a selection from an earlier spinner; past the end of the
			// refilled vector the first draw is used.
			if (mSpinnerPos >= mLotto6of49GameDraws.size()) {
				// For example, a position of 4 kept from earlier with only 3 draws now stored
				// becomes 0.
				mSpinnerPos = 0;
			}
			// Prizes are looked up by the draw's GameDrawID, not by its position, so position 2 of
			// five draws fetches the prizes of the third draw's ID.
			int gameDrawId = mLotto6of49GameDraws.get(mSpinnerPos).GameDrawID;
			mLotto6of49GameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
		
			/*
			 * Set spinner
			 */
			setUpSpinner();
			
			/*
			 * Set the content was initial set in favor of update content
			 */
			isInitialContentSet = true;
		}
	}
	
	/**
	 * Set up layout for desired Game Draws info.
	 */
	private void setUpMainLayout(int num)
	{
		// Rebuilds the scroll area for draw index num: it clears old rows, fills the seven number
		// views and the two linked-game number views, then appends for each of the three games a
		// header with either an unavailable text or the total stakes plus one row per prize, and
		// ends with an empty footer. Any exception, such as an index out of range, is caught
		// below, which leaves the view partly built.
		try 
		{
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			LinearLayout scrollViewMainLayout = (LinearLayout) mMainView.findViewById(R.id.drawLottoTableLinearLayout);
			// Every call appends new views, so without clearing first each new selection would
			// stack another set of tables under the old ones.
			scrollViewMainLayout.removeAllViews();
			
			/*
			 * Add head layout
			 */
			String[] winningNumbersMainString = mLotto6of49GameDraws.get(num).WinningNumbers.split(",");
			
			TextView oneTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersOneTextView);
			// WinningNumbers is a comma-separated string and parts 0 to 5 are read:
			// "3,11,19,27,35,42" fills six views, while fewer than six parts throws into the catch
			// at the end after the earlier views were set.
			oneTextView.setText(winningNumbersMainString[0]);
			
			TextView twoTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersTwoTextView);
			twoTextView.setText(winningNumbersMainString[1]);
			
			TextView threeTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersThreeTextView);
			threeTextView.setText(winningNumbersMainString[2]);
			
			TextView fourTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersFourTextView);
			fourTextView.setText(winningNumbersMainString[3]);
			
			TextView fiveTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersFiveTextView);
			fiveTextView.setText(winningNumbersMainString[4]);
			
			TextView sixTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersSixTextView);
			sixTextView.setText(winningNumbersMainString[5]);
			
			TextView extraTextView = (TextView) mMainView.findViewById(R.id.drawLottoWinningNumbersSevenTextView);
			// The extra numbers string is shown unsplit, exactly as stored.
			extraTextView.setText(mLotto6of49GameDraws.get(num).WinningExtraNumbers);
			
			/*
			 * For Game 77 read Game ID and set Game 77 winning numbers
			 */
			GameDraw game77GameDraw = findGameByGameDrawId(2, mLotto6of49GameDraws.get(num).GameDrawID);
			
			if (Settings.useLogger)
			{
			    Log.w("Lotto:", "findGameByGameDrawId(Settings.GAME_ID_SPIEL_77) ---> mLotto6of49GameDraws.get(num).GameID: " + mLotto6of49GameDraws.get(num).GameDrawID);
			}
			
			TextView game77WinningNumbersTextView = (TextView) mMainView.findViewById(R.id.drawGame77WinningNumbersTextView);
			// Cleared before the lookup result is used, so a draw without a linked Game 77 draw
			// does not keep the numbers of the draw shown before it.
			game77WinningNumbersTextView.setText("");
			
			if (game77GameDraw != null)
			{
				game77WinningNumbersTextView.setText(game77GameDraw.WinningNumbers);
			}
						
			/*
			      ===============================================================
			      Table layout with:
			      title and total sum
					-------------------------------------------------------------
					RankLevelID
					RankName
					WinnersCount
					RankPrize
					-------------------------------------------------------------
					RankLevelID
					RankName
					WinnersCount
					RankPrize
					-------------------------------------------------------------
					RankLevelID
					RankName
					WinnersCount
					RankPrize
		          ...
		          ===============================================================
			 */
			
			/*
			 * For Super 6 read Game ID and set Super 6 winning numbers
			 */
			GameDraw super6GameDraw = findGameByGameDrawId(3, mLotto6of49GameDraws.get(num).GameDrawID);
			
			if (Settings.useLogger)
			{
			    Log.w("Lotto:", "findGameByGameDrawId(Settings.GAME_ID_SUPER_6) ---> mLotto6of49GameDraws.get(num).GameID: " + mLotto6of49GameDraws.get(num).GameDrawID);
			}
			
			TextView super6WinningNumbersTextView = (TextView) mMainView.findViewById(R.id.drawSuper6WinningNumbersTextView);
			// Cleared first for the same reason as the Game 77 numbers.
			super6WinningNumbersTextView.setText("");						
			
			if (super6GameDraw != null)
			{
				super6WinningNumbersTextView.setText(super6GameDraw.WinningNumbers);
			}
						
			/*
			 * =================== LOTTO 6 OF 49 BEGIN =========================
			 */
			
			View headerView;
						
			// With no Lotto prizes only a header with the unavailable text is added and no rows;
			// the stakes total is shown only when at least one prize exists.
			if (mLotto6of49GameDrawsPrizes.size() == 0)
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_lotto_6_of_49_total_bet_title));
				
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);		
				headerTextTextView.setText(getString(R.string.draw_lotto_6_of_49_total_bets_unavailable));
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
			}
			else
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_lotto_6_of_49_total_bet_title));
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);
				// The total comes from the draw's own TotalStakes through formatCurrency with
				// argument 1, prefixed by the draw_total_bet label and a space.
				String sumStr = "" + getString(R.string.draw_total_bet) + " " + BaseActivity.formatCurrency(mLotto6of49GameDraws.get(num).TotalStakes, 1);
				headerTextTextView.setText(sumStr);
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
				
				if (Settings.useLogger)
				{
				    Log.w("Lotto:", "BUILD TABLE: mLotto6of49GameDrawsPrizes.size() ---> " + mLotto6of49GameDrawsPrizes.size());
				}

				// One row per prize in vector order: rank level ID, rank name, winners count and
				// prize passed through formatCurrency.
				for (int i = 0; i < mLotto6of49GameDrawsPrizes.size(); i++) 
				{	
					/*
					 * Inflate line
					 */
					View rowView = inflater.inflate(R.layout.draw_result_total_bet_line_layout, 
							(ViewGroup) mMainView, false);
					
					/*
					 * Set first text
					 */
					TextView firstTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFirstTextView);
					firstTextView.setText("" + mLotto6of49GameDrawsPrizes.get(i).RankLevelID);
					
					/*
					 * Set second text
					 */
					TextView secondTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetSecondTextView);
					secondTextView.setText("" + mLotto6of49GameDrawsPrizes.get(i).RankName);
					
					/*
					 * Set third text
					 */
					TextView thirdTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetThirdTextView);
					// A WinnersCountDisplay of 12 shows as "12 x".
					thirdTextView.setText("" + mLotto6of49GameDrawsPrizes.get(i).WinnersCountDisplay + " x");
					
					/*
					 * Set fourth text
					 */
					TextView fourthTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFourthTextView);
					fourthTextView.setText("" + BaseActivity.formatCurrency(mLotto6of49GameDrawsPrizes.get(i).RankPrize, 1));
					
					/*
					 * Add line to the main page
					 */
					scrollViewMainLayout.addView(rowView);	
				}				
			}
			
			
			/*
			 * ======================= GAME 77 BEGIN ====================================
			 */

			/*
			 * Fill mGame77GameDrawsPrizes vector with Game Draws prizes
			 */
			mGame77GameDrawsPrizes = (game77GameDraw != null) ? fillGameDrawsPrizesVectorByID(game77GameDraw.GameDrawID) : new Vector<GameDrawsPrize>();
			
			// The ternary above gives an empty Vector when no Game 77 draw is linked, so a
			// non-empty vector means game77GameDraw was found and the else branch below can read
			// its TotalStakes.
			if (Settings.useLogger && (game77GameDraw != null))
			{
			    Log.w("Lotto:", "BUILD TABLE: game77GameDraw.GameDrawID ---> " + game77GameDraw.GameDrawID);
			}
			
			// Same layout as the Lotto section: header with unavailable text when empty, otherwise
			// stakes header plus one row per prize.
			if (mGame77GameDrawsPrizes.size() == 0)
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_game_77_total_bet_title));
				
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);
				headerTextTextView.setText(getString(R.string.draw_lotto_game_77_total_bets_unavailable));
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
			}
			else
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_game_77_total_bet_title));
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);
				String sumStr = "" + getString(R.string.draw_total_bet) + " " + 
						BaseActivity.formatCurrency(game77GameDraw.TotalStakes, 1);
				headerTextTextView.setText(sumStr);
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
				
				if (Settings.useLogger)
				{
				    Log.w("Lotto:", "BUILD TABLE: mGame77GameDrawsPrizes.size() ---> " + mGame77GameDrawsPrizes.size());
				}
				
				for (int i = 0; i < mGame77GameDrawsPrizes.size(); i++) 
				{	
					/*
					 * Inflate line
					 */
					View rowView = inflater.inflate(R.layout.draw_result_total_bet_line_layout, 
							(ViewGroup) mMainView, false);
					
					/*
					 * Set first text
					 */
					TextView firstTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFirstTextView);
					firstTextView.setText("" + mGame77GameDrawsPrizes.get(i).RankLevelID);
					
					/*
					 * Set second text
					 */
					TextView secondTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetSecondTextView);
					secondTextView.setText("" + mGame77GameDrawsPrizes.get(i).RankName);
					
					/*
					 * Set third text
					 */
					TextView thirdTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetThirdTextView);
					thirdTextView.setText("" + mGame77GameDrawsPrizes.get(i).WinnersCountDisplay + " x");
					
					/*
					 * Set fourth text
					 */
					TextView fourthTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFourthTextView);
					fourthTextView.setText("" + BaseActivity.formatCurrency(mGame77GameDrawsPrizes.get(i).RankPrize, 1));
					
					/*
					 * Add line to the main page
					 */
					scrollViewMainLayout.addView(rowView);	
				}					
			}
			
			/*
			 * ======================= SUPER 6 BEGIN ====================================
			 */

			/*
			 * Fill mSuper6GameDrawsPrizes vector with Game Draws prizes
			 */
			mSuper6GameDrawsPrizes = (super6GameDraw != null) ? fillGameDrawsPrizesVectorByID(super6GameDraw.GameDrawID) : new Vector<GameDrawsPrize>();
			
			// As with Game 77, a non-empty mSuper6GameDrawsPrizes implies super6GameDraw is
			// non-null, which the else branch relies on.
			if (Settings.useLogger && (super6GameDraw != null))
			{
			    Log.w("Lotto:", "BUILD TABLE: super6GameDraw.GameDrawID ---> " + super6GameDraw.GameDrawID);
			}
			
			// Same header-or-rows layout as the two sections above, with the Super 6 title and
			// unavailable text.
			if (mSuper6GameDrawsPrizes.size() == 0)
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_super_6_total_bet_title));
				
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);
				headerTextTextView.setText(getString(R.string.draw_lotto_super_6_total_bets_unavailable));
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
			}
			else
			{
				/*
				 * Inflate header
				 */
				headerView = inflater.inflate(R.layout.draw_result_game_total_bets_header, 
						(ViewGroup) mMainView, false);
				
				/*
				 * Set title
				 */
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsTitleTextView);
				headerTitleTextView.setText(getString(R.string.draw_super_6_total_bet_title));
				
				/*
				 * Set the total number of bets
				 */
				TextView headerTextTextView = (TextView) headerView.findViewById(R.id.drawTotalBetsSumTextView);
				String sumStr = "" + getString(R.string.draw_total_bet) + " " + 
						BaseActivity.formatCurrency(super6GameDraw.TotalStakes, 1);
				headerTextTextView.setText(sumStr);
				
				/*
				 * Add line to the main page
				 */
				scrollViewMainLayout.addView(headerView);	
				
				if (Settings.useLogger)
				{
				    Log.w("Lotto:", "BUILD TABLE: mGame77GameDrawsPrizes.size() ---> " + mGame77GameDrawsPrizes.size());
				}

				for (int i = 0; i < mSuper6GameDrawsPrizes.size(); i++) 
				{	
					/*
					 * Inflate line
					 */
					View rowView = inflater.inflate(R.layout.draw_result_total_bet_line_layout, 
							(ViewGroup) mMainView, false);
					
					/*
					 * Set first text
					 */
					TextView firstTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFirstTextView);
					firstTextView.setText("" + mSuper6GameDrawsPrizes.get(i).RankLevelID);
					
					/*
					 * Set second text
					 */
					TextView secondTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetSecondTextView);
					secondTextView.setText("" + mSuper6GameDrawsPrizes.get(i).RankName);
					
					/*
					 * Set third text
					 */
					TextView thirdTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetThirdTextView);
					thirdTextView.setText("" + mSuper6GameDrawsPrizes.get(i).WinnersCountDisplay + " x");
					
					/*
					 * Set fourth text
					 */
					TextView fourthTextView = (TextView) rowView.findViewById(R.id.drawResultsTotalBetFourthTextView);
					fourthTextView.setText("" + BaseActivity.formatCurrency(mSuper6GameDrawsPrizes.get(i).RankPrize, 1));
					
					/*
					 * Add line to the main page
					 */
					scrollViewMainLayout.addView(rowView);	
				}					
			}
			
			/*
			 * ====================================== END ===========================================
			 * Insert the "EMPTY LAST LINE" as bottom menu is covering the last line
			 */
			View footerView = inflater.inflate(R.layout.draw_result_empty_footer, 
					(ViewGroup) mMainView, false);
			
			/*
			 * Add line to the main layout
			 */
			scrollViewMainLayout.addView(footerView);	
			
		} 
		catch (Exception ex) 
		{
			// Only logs the exception; the views added before the throw stay on screen.
			ex.printStackTrace();	

			if (Settings.useLogger)
			{
			    Log.w("Lotto:", "LottoDrawResultsTabFragment setUpMainLayout(int num) ---> Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Set up Spinner
	 */
	private void setUpSpinner()
	{
		// Builds one label per draw in mLotto6of49GameDraws order, so a spinner position is also
		// an index into that vector, which the listener relies on. A DrawDate that is not a number
		// makes parseLong throw, the catch below logs it, and the spinner gets no new adapter.
		try
		{
			Spinner spinner = (Spinner) mMainView.findViewById(R.id.lottoDrawDatesSpinner);
	        
			String[] dates = new String[mLotto6of49GameDraws.size()];

	        String dateFormat = "dd/MM/yyy";
	        int 	formatId  	   =  BaseActivity.getBaseActivity().getDateFormatId();
	        
	        for (int i = 0; i < mLotto6of49GameDraws.size(); i++)
	        {
	    		// DrawDate holds epoch milliseconds as a string; it is turned into text with
	    		// dateFormat, then reformatted with the activity's date format ID and prefixed by
	    		// the draw_results_date label.
	    		long millis = Long.parseLong(mLotto6of49GameDraws.get(i).DrawDate);
	        	
	    		String dateStr = BaseActivity.getBaseActivity().getDateFromMillis(millis, dateFormat);
	    		String date = getString(R.string.draw_results_date) + " " + BaseActivity.getBaseActivity().formatDate(dateStr, formatId);
	    		
	    		dates[i] = date;
	        }
	        
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.blacktext_spinner_item_layout, dates);
	       	spinner.setAdapter(adapter);
	       	
	       	// On each selection the prizes of the chosen draw are read from storage; when there
	       	// are none a fetch with update action 24 starts for that draw ID and TheHandler builds
	       	// the table later, otherwise the table is built at once.
	       	spinner.setOnItemSelectedListener(
	       			new AdapterView.OnItemSelectedListener() 
	       			{
	       				@Override
	       				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	       				{
	       					/*
	       					 * Fill Game Draw prizes vector with Game Draw prizes
	       					 */
	       					int gameDrawId = mLotto6of49GameDraws.get(pos).GameDrawID;
	       					mLotto6of49GameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
	       					
	       					/*
	       					 * Notice position of selected item 
	       					 */
	       					mSpinnerPos = pos;
	       					
	       					/*
	       					 * Set up table
	       					 */
	       					if ((mLotto6of49GameDrawsPrizes == null) ||
	       						(mLotto6of49GameDrawsPrizes.size() <= 0))
	       					{
	       						/*
	       						 * Get Game draw results (24: update content action, 14: timeout)
	       						 */
	       						startGetDrawResults(gameDrawId, 24, 14);
	       					}
	       					else
	       					{
		       					// The prize vector was just filled for pos, so the table and the
		       					// winning numbers describe the same draw.
		       					setUpMainLayout(pos);
	       					}
	    				}

	    				// No action, so the table of the previous selection stays on screen.
	    				@Override
	    				public void onNothingSelected(AdapterView<?> parent) 
	    				{
	    				}
	       			}
	       	);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			if (Settings.useLogger)
			{
			    Log.w("Lotto:", "LottoDrawResultsTabFragment setUpSpinner() ---> Exception");
			}
		}
	}
	
	/**
	 * Called on resume
	 */
	@Override
    public void onResume()		
	{		
		// Runs the base class resume first, before this class reads storage.
		super.onResume();
		
		// Storage is read only while the tab's user-visible hint is true; with stored draws,
		// setContent refreshes the draw list and the spinner, and the table is built through the
		// spinner's selection listener.
		if (getUserVisibleHint())
		{
				/*
				 * Read data from storage
				 */
				@SuppressWarnings("unchecked")
				List<GameDraw> response = (List<GameDraw>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
		
				/*
				 * Check the stored data
				 */
				if ((response != null) && (response.size() > 0))
				{
					setContent();
				}
				
				if (Settings.useLogger)
				{
					Log.w("Lotto:", "LottoDrawResultsTabFragment onResume() ---> Called");
				}
			}
	}
	
	/**
	 * Called on destroy
	 */
	@Override
	public void onDestroy()
	{
		// Compared first so that destroying an older instance does not clear the reference to a
		// newer one made by a later onCreateView.
		if (mLottoDrawResultsTabFragment == this)
		{
			mLottoDrawResultsTabFragment = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Fill the Lotto 6 of 49 Game Draws vector with the stored Game Draws of game ID 1
	 */
	public void fillLotto6of49GameDrawsVector()
	{    
		/*
		 * Read data from storage
		 */
        @SuppressWarnings("unchecked")
		List<GameDraw> response = (List<GameDraw>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
        
        /*
         * Create mLotto6of49GameDraws Vector
         */
        if (mLotto6of49GameDraws == null)
        {
	    	// Created once on first use; later calls reuse the same Vector.
	    	mLotto6of49GameDraws = new Vector<GameDraw>();
        }
        else
        {
        	// Emptied before refilling so that draws from an earlier read are not listed twice.
        	mLotto6of49GameDraws.removeAllElements();
        }
        
        // The stored list must exist here: onResume checks storage first, and the handler calls
        // this only after a successful fetch.
        for (int i = 0; i < response.size(); i++)
        {
    		GameDraw game = response.get(i);
        
    		// Keeps only GameID 1 in storage order: stored draws with GameIDs [1, 2, 1, 3] give
    		// two entries. Draws of other games are reached only through findGameByGameDrawId.
    		if (game.GameID == 1)
    		{
	    		mLotto6of49GameDraws.add(game);
    		}
        }
	}
	
	/*
	 * ===================== HANDLER ==================================
	 */

	public static class TheHandler extends Handler 
	{
		/**
		 * A weak reference, so a message still queued does not keep a destroyed fragment
		 * reachable; once the fragment is gone, messages are dropped.
		 */
		private final WeakReference<LottoDrawResultsTabFragment> mTarget; 

	    TheHandler(LottoDrawResultsTabFragment target) 
	    { 
	    	mTarget = new WeakReference<LottoDrawResultsTabFragment>(target);
	    } 
	    
		@Override 
		public void handleMessage(Message msg)
		{
			LottoDrawResultsTabFragment target = mTarget.get();
		
			/*
			 * Stop progress indicator
			 */
			BaseActivity.getBaseActivity().stopProgressIndicator();
			
			if ((msg != null) && (target != null))
			{
				// arg1 carries the fetch outcome and arg2 the action code that was passed to
				// startGetDrawResults.
				switch (msg.arg1)
				{
					case 1: // API success
						if (Settings.useLogger)
						{
							Log.w("Lotto:", "LottoDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
						}
						switch (msg.arg2)
						{
							case 23: // set content action
								if (Settings.useLogger)
								{
									Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_LOTTO_SET_CONTENT");
								}
								// setContent first refills the draws, fixes mSpinnerPos and loads
								// its prizes, so setUpMainLayout then reads data that matches the
								// spinner position.
								target.setContent();
								target.setUpMainLayout(target.mSpinnerPos);
								break;
								
							case 24: // update content action
								if (Settings.useLogger)
								{
									Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_LOTTO_UPDATE_CONTENT");
								}
								
								/*
			 					 * Get Game Draw Prizes
			 					 */
								{
									// Reads again the prizes of the draw at mSpinnerPos, which the
									// fetch has now stored; if they are still empty the table
									// shows the unavailable text and no further fetch starts here.
									int gameDrawId = target.mLotto6of49GameDraws.get(target.mSpinnerPos).GameDrawID;
									target.mLotto6of49GameDrawsPrizes = target.fillGameDrawsPrizesVectorByID(gameDrawId);
								}
								
								target.setUpMainLayout(target.mSpinnerPos);
								break;
								
							default:
								break;
						}
						break;
		
					case 2: // API failure
						if (Settings.useLogger)
						{
							Log.w("Lotto:", "LottoDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
						}
						// The dialog is picked from the error stored under the errors key.
						target.showErrorDialog();
						break;
						
					default:
						break;
				}
			}
		}
	};
}
