/*
 * Shows stored draw results for draws whose GameID is 4 as a tab: a spinner of draw dates and,
 * below it, a table of prize ranks for the chosen draw. fillGlucksspiraleGameDrawsVector filters
 * the stored draws, and setContent picks a position and builds the spinner. The spinner's listener
 * either draws the table or, when no prizes are stored yet, calls startGetDrawResults with action
 * 28. Results come back through the static TheHandler, which calls setContent, rebuilds the table
 * for mSpinnerPos, or shows an error dialog. mSpinnerPos is the index that links the listener and
 * the handler.
 */
package eu.valvolix.web.drawresults;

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

public class GlucksspiraleDrawResultsTabFragment extends BaseTabFragment {
    private View 							mMainView;
    private Spinner                 		mSpinner;
    /**
     * Index into mGlucksspiraleGameDraws of the selected draw. The spinner listener writes it,
     * setContent resets it to 0 when a refill leaves it out of range, and the handler's action 28
     * reads it.
     */
    private int                             mSpinnerPos = 0;
    /**
     * Set to true once setContent has built the spinner from a non-empty draw list.
     */
    private boolean 						isInitialContentSet = false;
    /**
     * Public and static so other code can post messages to it. Each onCreateView replaces it, so
     * messages reach the handler of the most recently created view.
     */
    public static TheHandler mHandler;

    /**
     * Prizes of the currently selected draw, replaced on each lookup; the listener treats null or
     * empty as not stored yet.
     */
    private Vector<GameDrawsPrize>	mGlucksspiraleGameDrawsPrizes;
    /**
     * Stored draws with GameID 4, in stored order. The vector is reused and cleared on each
     * refill, and its indexes match the spinner positions.
     */
    private Vector<GameDraw>		mGlucksspiraleGameDraws;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created before inflation and holds this fragment only weakly, so a queued
        // message doesn't keep a destroyed fragment alive. Built with no looper, it binds to the
        // looper of the thread running onCreateView, so handleMessage runs on that thread.
        mHandler = new TheHandler(this);
        mMainView = inflater.inflate(R.layout.draw_result_glucksspirale_tab_fragment_layout, container, false);
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab loads content. The stored draws are read here just to skip
        // setContent when none are stored, because setContent reads them again and cannot handle a
        // null list.
        if (getUserVisibleHint()) {
            List<GameDraw> response = (List<GameDraw>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");
            if (response != null && response.size() > 0) {
                setContent();
            }
            if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment onResume() ---> Called");
        }
    }

    public void showErrorDialog() {
        // If the first ErrorId is above 50000 the error goes to makeErrorDialog, otherwise to
        // showAPIErrorDialog. An empty Errors list throws IndexOutOfBoundsException, which is
        // caught and only printed, so no dialog appears.
        ErrorMessage errorMessage = (ErrorMessage)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.errors");
        if (errorMessage != null) {
            try {
                if (errorMessage.Errors.get(0).ErrorId > 50000) {
                    BaseActivity.getBaseActivity().makeErrorDialog(errorMessage);
                } else {
                    if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 1");
                    BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // With nothing stored, showAPIErrorDialog is still called and receives null.
            if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment showErrorDialog() ---> showAPIErrorDialog() 2");
            BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
        }
    }


    public void setContent() {
        // Refilling keeps mSpinnerPos, so the previously chosen draw is reused while the position
        // is still within the refilled list; otherwise the first draw is used.
        fillGlucksspiraleGameDrawsVector();
        if (mGlucksspiraleGameDraws.isEmpty()) {
            if (Settings.useLogger) Log.w("Lotto:", "fillGlucksspiraleGameDrawsVector() ---> is Empty");
        } else {
            if (mSpinnerPos >= mGlucksspiraleGameDraws.size()) {
                mSpinnerPos = 0;
            }
            int gameDrawId = mGlucksspiraleGameDraws.get(mSpinnerPos).GameDrawID;
            // setUpSpinner does not draw the table; that happens in its selection listener, which
            // looks up the prizes again for the position it reports.
            mGlucksspiraleGameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
            setUpSpinner();
            isInitialContentSet = true;
        }
    }

    private void setUpSpinner() {
        try {
            mSpinner = (Spinner)mMainView.findViewById(R.id.glucksspiraleDrawDatesSpinner);
            String[] dates = new String[mGlucksspiraleGameDraws.size()];

            int formatId = BaseActivity.getBaseActivity().getDateFormatId();

            for (int i=0; i < mGlucksspiraleGameDraws.size(); i++) {
                // DrawDate must hold epoch milliseconds as a decimal string. A non-numeric value
                // makes Long.parseLong throw, the catch below only logs it, and the spinner keeps
                // its previous adapter.
                long millis = Long.parseLong(mGlucksspiraleGameDraws.get(i).DrawDate);
                // The date is first rendered with the fixed pattern, then reformatted by
                // formatDate using the id from getDateFormatId, and prefixed with the
                // draw_results_date label.
                String dateStr = BaseActivity.getBaseActivity().getDateFromMillis(millis, "dd/MM/yyy");
                String date = getString(R.string.draw_results_date) + " " + BaseActivity.getBaseActivity().formatDate(dateStr, formatId);
                dates[i] = date;
            }

            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.blacktext_spinner_item_layout, dates);
            mSpinner.setAdapter(adapter);

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // pos indexes the same vector the dates array was built from, so a spinner
                    // position maps straight to a draw.
                    int gameDrawId = mGlucksspiraleGameDraws.get(pos).GameDrawID;
                    if (Settings.useLogger) Log.w("Lotto:", "mEurojackpotGameDraws.get(pos).GameDrawID ---> " + gameDrawId);
                    mGlucksspiraleGameDrawsPrizes = fillGameDrawsPrizesVectorByID(gameDrawId);
                    // Stored before any request is made, so the handler's action 28 rebuilds the
                    // table for this draw.
                    mSpinnerPos = pos;
                    if (mGlucksspiraleGameDrawsPrizes != null && mGlucksspiraleGameDrawsPrizes.size() > 0) {
                        setUpMainLayout(pos);
                    } else {
                        // prizes not loaded yet: request them, handler updates the layout afterwards
                        startGetDrawResults(gameDrawId, 28, 16);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {  }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Settings.useLogger) Log.w("Lotto:", "EurojackpotDrawResultsTabFragment setUpSpinner() ---> Exception");
        }
    }


    /**
     * num must be a valid index into mGlucksspiraleGameDraws; it picks the draw whose TotalStakes
     * fills the header.
     */
    private void setUpMainLayout(int num) {

        if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment setUpMainLayout(int num) ---> Called");
        try {
            TextView textView;
            String sumStr;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            LinearLayout scrollViewMainLayout = (LinearLayout)mMainView.findViewById(R.id.drawGlucksspiraleTableLinearLayout);
            // Clearing first makes each call replace the whole table. If the prize vector is null,
            // the size check throws, the exception is only logged, and the container stays empty.
            scrollViewMainLayout.removeAllViews();
            if (mGlucksspiraleGameDrawsPrizes.size() == 0) {

                // Inflating with mMainView as parent and attachToRoot set to false gives the view
                // layout params without attaching it; addView attaches it below.
                View totalBetsHeaderView = inflater.inflate(R.layout.draw_result_game_total_bets_header, (ViewGroup)mMainView, false);
                TextView	totalBetsTitle	=(TextView)totalBetsHeaderView.findViewById(R.id.drawTotalBetsTitleTextView);
                totalBetsTitle.setText(getString(R.string.glucksspirale_draw_results_tab_title));
                TextView	totalBetsSum=(TextView)totalBetsHeaderView.findViewById(R.id.drawTotalBetsSumTextView);
                totalBetsSum.setText(getString(R.string.draw_glucksspirale_total_bets_unavailable));
                scrollViewMainLayout.addView(totalBetsHeaderView);

            } else {

                /* DrawResult_TotalBets block */
                View totalBetsHeaderView = inflater.inflate(R.layout.draw_result_game_total_bets_header, (ViewGroup)mMainView, false);
                TextView	totalBetsTitle	=(TextView)totalBetsHeaderView.findViewById(R.id.drawTotalBetsTitleTextView);
                totalBetsTitle.setText(getString(R.string.glucksspirale_draw_results_tab_title));
                TextView	totalBetsSum=(TextView)totalBetsHeaderView.findViewById(R.id.drawTotalBetsSumTextView);
                sumStr=""+getString(R.string.draw_total_bet)+" "+BaseActivity.formatCurrency(mGlucksspiraleGameDraws.get(num).TotalStakes, 1);
                totalBetsSum.setText(sumStr);
                scrollViewMainLayout.addView(totalBetsHeaderView);

                /* GSP header table */
                View headerView = inflater.inflate(R.layout.draw_result_glucksspirale_total_bets_header, (ViewGroup)mMainView, false);
                scrollViewMainLayout.addView(headerView);

                // Builds one row per prize, in vector order: rank level, rank name, winner count
                // with a trailing x, and the formatted prize.
                for (int i=0; i < mGlucksspiraleGameDrawsPrizes.size(); i++) {
                    View totalBetView = inflater.inflate(R.layout.draw_result_total_bet_line_layout, (ViewGroup)mMainView, false);

                    textView = (TextView)totalBetView.findViewById(R.id.drawResultsTotalBetFirstTextView);
                    sumStr=""+mGlucksspiraleGameDrawsPrizes.get(i).RankLevelID;
                    textView.setText(sumStr);

                    textView = (TextView)totalBetView.findViewById(R.id.drawResultsTotalBetSecondTextView);
                    String nameTab=mGlucksspiraleGameDrawsPrizes.get(i).RankName;
                    // Every comma in the name becomes a line break, so "A, B" is shown as "A" and
                    // " B" on two lines. Lowercasing a comma changes nothing.
                    if (mGlucksspiraleGameDrawsPrizes.get(i).RankName.toLowerCase().contains(",".toLowerCase())) {
                        nameTab = mGlucksspiraleGameDrawsPrizes.get(i).RankName.replace(",","\n");
                    }
                    sumStr=""+nameTab;
                    textView.setText(sumStr);

                    textView = (TextView)totalBetView.findViewById(R.id.drawResultsTotalBetThirdTextView);
                    sumStr=""+mGlucksspiraleGameDrawsPrizes.get(i).WinnersCountDisplay+" x";
                    textView.setText(sumStr);

                    textView = (TextView)totalBetView.findViewById(R.id.drawResultsTotalBetFourthTextView);
                    sumStr=""+BaseActivity.formatCurrency(mGlucksspiraleGameDrawsPrizes.get(i).RankPrize, 1);
                    textView.setText(sumStr);
                    scrollViewMainLayout.addView(totalBetView);
                }

                View textView2 = inflater.inflate(R.layout.draw_results_glucksspirale_text, (ViewGroup)mMainView, false);
                scrollViewMainLayout.addView(textView2);

                /* DrawResult_TotalBets footer block */
                View totalBetsFooterView = inflater.inflate(R.layout.draw_result_empty_footer, (ViewGroup)mMainView, false);
                scrollViewMainLayout.addView(totalBetsFooterView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment setUpMainLayout(int num) ---> Exception "+ex.getMessage());
        }
    }


    public static class TheHandler extends Handler {

        private final WeakReference<GlucksspiraleDrawResultsTabFragment> mTarget;


        TheHandler(GlucksspiraleDrawResultsTabFragment target) {
            mTarget = new WeakReference<>(target);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // If the fragment has been collected, the message is dropped and the progress
            // indicator is not stopped.
            GlucksspiraleDrawResultsTabFragment target = mTarget.get();
            if (target == null)
                return;
            // The indicator is stopped for every message that reaches a live fragment, including
            // messages with unknown codes.
            BaseActivity.getBaseActivity().stopProgressIndicator();

            if (msg != null) {
                // arg1: 1 = API success, 2 = API failure; arg2: post-execute action
                switch(msg.arg1) {
                    case 1:
                        if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");
                        // Only 27 and 28 are handled; any other arg2 value is ignored after the
                        // indicator stops.
                        switch(msg.arg2) {
                            case 27:
                                if (Settings.useLogger) Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_GLUCKSSPIRALE_SET_CONTENT");
                                target.setContent();
                                break;

                            case 28:
                                if (Settings.useLogger) Log.w("Lotto:", "ACTION_ON_POST_EXECUTE_DRAW_RESULTS_GLUCKSSPIRALE_UPDATE_CONTENT");
                                // Relies on setContent having filled mGlucksspiraleGameDraws and
                                // on mSpinnerPos being in range. The listener set mSpinnerPos
                                // before requesting action 28, so the new prizes are looked up for
                                // that draw.
                                int gameDrawId = target.mGlucksspiraleGameDraws.get(target.mSpinnerPos).GameDrawID;
                                target.mGlucksspiraleGameDrawsPrizes = target.fillGameDrawsPrizesVectorByID(gameDrawId);
                                target.setUpMainLayout(target.mSpinnerPos);
                                break;


                        }
                        break;

                    case 2:
                        if (Settings.useLogger) Log.w("Lotto:", "GlucksspiraleDrawResultsTabFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
                        target.showErrorDialog();
                        break;
                }
            }
        }
    }

    /**
     * Expects the stored draw list to be present; a null list throws at response.size().
     */
    public void fillGlucksspiraleGameDrawsVector() {
        List<GameDraw> response = (List<GameDraw>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");

        if (mGlucksspiraleGameDraws == null) {
            mGlucksspiraleGameDraws = new Vector<GameDraw>();
        } else {
            // The same vector is cleared in place rather than replaced.
            mGlucksspiraleGameDraws.removeAllElements();
        }
        for (int i=0; i < response.size(); i++) {
            GameDraw game = response.get(i);
            // Only draws with GameID 4 are kept. For example, stored IDs 1, 4, 2, 4 leave two
            // draws, in that order.
            if (game.GameID == 4) {
                mGlucksspiraleGameDraws.add(game);
            }
        }
    }
}
