/*
 * Builds the tab where the user picks a lotto system from a spinner and crosses numbers on a
 * 49-number line view. The spinner lists the line combinations of the first game in the stored
 * branding info that has any. Picking one sets the required cross count on both the line view and
 * SystemTools, which share the cross map in mSystemTools.mSystemMapHolder.mSystemMap. That map is
 * cleared, counted and randomly filled from here. Proceed is enabled only when the crossed count
 * equals the required count, and it stores the system's line count before starting the game
 * options screen. onPause hands the spinner selection to SystemTools, and onResume reads it back
 * and reapplies it.
 */
package eu.valvolix.web.lottolines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.LineCombinationsDO;
import eu.valvolix.web.lottotools.SystemTools;

import java.util.Vector;

public class SystemCertificateTabFragment extends Fragment {

    /**
     * Required crosses of the chosen system, its equivalent line count, and the live "x of y
     * chosen" progress text.
     */
    private TextView mNumberOfCrossesInSystemTextView, mNumberOfCrossesTextView, mNumberOfLinesInSystemTextView;

    private Spinner mSystemNameSpinner;

    private Button mProceedButton;

    /**
     * mNumberOfCrosses is the chosen system's required cross count, 0 while none is chosen.
     * mPreviousNumberOfCrosses is the count from the last valid choice and decides whether the
     * line must be cleared. mCurrentSpinnerSelection is handed to SystemTools on pause.
     */
    private int mNumberOfCrosses = 0, mPreviousNumberOfCrosses = 0, mCurrentSpinnerSelection = 0, mNumberOfLines = 0;

    public SystemTools mSystemTools;

    public Lotto49LineView mLotto49LineView;

    /**
     * Combination at index i is shown at spinner position i + 1, because position 0 holds the
     * "please choose" prompt.
     */
    private Vector<LineCombinationsDO> mGameCombinationsVector = new Vector<LineCombinationsDO>();

    public SystemCertificateTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.system_certificate_tab_fragment, container, false);

        mSystemTools = new SystemTools();

        // The line view receives this fragment and stays untouchable until a system with a
        // positive cross count is selected.
        mLotto49LineView = new Lotto49LineView(getActivity(), this);
        mLotto49LineView.enableReactToTouch(false);

        // Buttons and text views are looked up before the spinner is configured, because the
        // selection handling writes to the text views and setNumberOfCrossesText toggles
        // mProceedButton.
        setUpLayouts(root);
        setUpButtons(root);
        setUpTextViews(root);
        setUpSpinners(root);

        // Reads the selection index that was saved on the last pause; onResume applies it to the
        // spinner.
        mCurrentSpinnerSelection = mSystemTools.resume();

        return root;
    }

    private void setUpLayouts(View root) {

        LinearLayout lotto49LL = (LinearLayout) root.findViewById(R.id.systemCertificateLineLinearLayout);
        lotto49LL.addView(mLotto49LineView);
    }

    private void setUpButtons(View root) {

        Button clearLineButton = (Button) root.findViewById(R.id.systemClearButton);

        clearLineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                clearCurrentLine();
            }
        });

        Button randomFillButton = (Button) root.findViewById(R.id.systemRandomFillButton);

        randomFillButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                fillTheLine();
            }
        });

        mProceedButton = (Button) root.findViewById(R.id.systemProceedButton);

        mProceedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // setNumberOfCrossesText enables Proceed only when the crossed count matches a
                // nonzero required count, so this handler runs with a complete system line.
                mSystemTools.getSystemLineNumbers();

                if (Settings.useLogger) {

                    Log.w("Lotto:",
                            "SystemCertificateTabFragment ---> mNumberOfLines ---> " + mNumberOfLines);
                }

                // Stores mNumberOfLines to storage
                BaseActivity.getBaseActivity().getService()
                        .putToStorage("key.lotto.system.number.of.lines", new Integer(mNumberOfLines));

                BaseActivity.getBaseActivity().startGameOptionsActivity(false);
            }
        });

    }

    private void setUpSpinners(View root) {

        // Emptied first so that recreating the view does not append the same combinations twice.
        mGameCombinationsVector.clear();

        // Spinner for the choice of the type of the system

        BrandInfoDO brandInfo = (BrandInfoDO) BaseActivity.getBaseActivity().getService()
                .fetchFromStorage("key.lotto.branding.info.do");

        // Without branding info there is nothing to list, so the splash screen is started and the
        // hosting activity is finished.
        if (brandInfo == null) {

            if (Settings.useLogger) {

                Log.w("Lotto:", "setUpSpinners() ---> brandInfo == null!");
            }

            BaseActivity.getBaseActivity().startSplashActivity();
            getActivity().finish();

        } else {

            if (brandInfo.GamesDO != null && brandInfo.GamesDO.size() > 0) {

                if (Settings.useLogger) {

                    Log.w("Lotto:", "brandInfo.GamesDO.size(): " + brandInfo.GamesDO.size());
                }

                if (brandInfo.GamesDO.size() > 0) {

                    // Only the first game that has a non-empty combination list is used; the break
                    // stops the scan after copying its combinations.
                    for (int i = 0; i < brandInfo.GamesDO.size(); i++) {

                        if (brandInfo.GamesDO.get(i).LinesCombinationsDO != null
                                && brandInfo.GamesDO.get(i).LinesCombinationsDO
                                .size() > 0) {

                            for (int j = 0; j < brandInfo.GamesDO.get(i).LinesCombinationsDO
                                    .size(); j++) {

                                mGameCombinationsVector.add(brandInfo.GamesDO.get(i).LinesCombinationsDO
                                        .get(j));
                            }
                            break;
                        }
                    }

                    // With no combinations the method returns before the spinner gets an adapter
                    // or a listener, so mSystemNameSpinner stays null.
                    if (mGameCombinationsVector.size() == 0) {

                        return;
                    } else {

                        // One extra slot for the prompt, e.g. three combinations give four
                        // entries: the prompt, then names 1 to 3.
                        String[] completeSystemNames = new String[mGameCombinationsVector.size()
                                + 1];

                        completeSystemNames[0] = getString(R.string.system_certificate_please_choose);

                        for (int i = 0; i < mGameCombinationsVector.size(); i++) {

                            completeSystemNames[i + 1] = mGameCombinationsVector.get(i).LineCombinationName;
                        }

                        mSystemNameSpinner = (Spinner) root.findViewById(R.id.systemCertificateSpinner);

                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                                getActivity(), android.R.layout.simple_spinner_item,
                                completeSystemNames);

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSystemNameSpinner.setAdapter(adapter);
                    }
                }

                mSystemNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Recorded even for the prompt position, so pausing while nothing is
                        // chosen saves 0.
                        mCurrentSpinnerSelection = position;

                        if (position > 0) {

                            // Setting the points from the appropriate line
                            // combinations
                            if (mGameCombinationsVector.get(position - 1).NumbersPerLine > 0) {

                                mLotto49LineView.enableReactToTouch(true);

                                mNumberOfCrosses = mGameCombinationsVector.get(position - 1).NumbersPerLine;

                                mNumberOfLines = mGameCombinationsVector.get(position - 1).EquivalentRowsNumber;

                                // The chosen combination's id is kept in storage next to the line
                                // count stored by Proceed.
                                BaseActivity.getBaseActivity().getService()
                                        .putToStorage("key.lotto.system.line.combination.id",
                                                new Integer(mGameCombinationsVector.get(position - 1).LineCombinationID));

                                // The line view and SystemTools both get the limit, so drawing,
                                // touch handling and random filling agree on it.
                                mLotto49LineView.setNumberOfCrosses(mNumberOfCrosses);
                                mSystemTools.setNumberOfCrosses(mNumberOfCrosses);

                                mNumberOfCrossesInSystemTextView.setText("" + mNumberOfCrosses);

                                mNumberOfLinesInSystemTextView.setText("" + mNumberOfLines);

                                // A smaller system could leave too many crosses, so the line is
                                // cleared, e.g. going from 8 to 7 crosses clears it while going
                                // from 7 to 8 keeps the existing crosses.
                                if (mNumberOfCrosses < mPreviousNumberOfCrosses) {

                                    clearCurrentLine();
                                }

                                mPreviousNumberOfCrosses = mNumberOfCrosses;

                                mLotto49LineView.invalidate();
                            } else {

                                setZeroCrosses();
                                setNumberOfCrossesText();
                            }
                        } else {

                            setZeroCrosses();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                        setZeroCrosses();
                    }
                });
            }
        }
    }

    private void setUpTextViews(View root) {

        mNumberOfCrossesInSystemTextView = (TextView) root.findViewById(R.id.systemCertificateCrossesNumTextView);
        mNumberOfLinesInSystemTextView = (TextView) root.findViewById(R.id.systemCertificateNumberOfLinesTextView);
        mNumberOfCrossesTextView = (TextView) root.findViewById(R.id.systemCertificateChosenCrossesTextView);
    }

    /**
     * Zeroes every cell of the shared cross map, redraws, and marks the map unfilled, so counts
     * and the Proceed state start from empty.
     */
    private void clearCurrentLine() {

        // Clear the current line
        for (int i = 0; i < mSystemTools.mSystemMapHolder.mSystemMap.map.length; i++) {

            for (int j = 0; j < mSystemTools.mSystemMapHolder.mSystemMap.map[i].length; j++) {

                mSystemTools.mSystemMapHolder.mSystemMap.map[i][j] = 0;
            }
        }

        mLotto49LineView.invalidate();
        mSystemTools.mSystemMapHolder.mSystemMap.isFilled = false;
    }

    /**
     * Shows progress such as "4 of 7 chosen" from string resources and keeps Proceed and the map's
     * isFilled flag in step. A required count of 0 always disables Proceed, even though 0 crosses
     * would match.
     */
    public void setNumberOfCrossesText() {

        // Setting the number of crosses in the lotto49 line
        int currentCrosses = mSystemTools.countX();

        mNumberOfCrossesTextView
                .setText(currentCrosses + " " + getString(R.string.of) + " " + mNumberOfCrosses + " " + getString(R.string.chosen));

        if ((currentCrosses == mNumberOfCrosses) && (mNumberOfCrosses != 0)) {

            mProceedButton.setEnabled(true);
            if (currentCrosses == mNumberOfCrosses) {
                mSystemTools.mSystemMapHolder.mSystemMap.isFilled = true;
            } else {
                mSystemTools.mSystemMapHolder.mSystemMap.isFilled = false;
            }
        } else {

            mProceedButton.setEnabled(false);
            mSystemTools.mSystemMapHolder.mSystemMap.isFilled = false;
        }
    }

    /**
     * Returns to the no-system state: touch off, both counts shown as 0, line cleared. Resetting
     * mPreviousNumberOfCrosses means the next selection never clears the line for shrinking.
     */
    private void setZeroCrosses() {

        mLotto49LineView.enableReactToTouch(false);

        mNumberOfCrossesInSystemTextView.setText("0");
        mNumberOfLinesInSystemTextView.setText("0");
        mNumberOfCrosses = 0;
        mNumberOfLines = 0;
        mPreviousNumberOfCrosses= 0;

        clearCurrentLine();
    }

    /**
     * Does nothing until a system is chosen. A line that is already complete is cleared first so
     * the random fill produces a new line; a partial line is handed to fillOutTheLine with its
     * crosses kept.
     */
    private void fillTheLine() {

        if (mNumberOfCrosses != 0) {

            int currentCrosses = mSystemTools.countX();

            if (currentCrosses == mNumberOfCrosses) {

                clearCurrentLine();
            }

            mSystemTools.fillOutTheLine();
            mLotto49LineView.invalidate();

        }
    }

    @Override
    public void onResume() {

        super.onResume();

        mLotto49LineView.invalidate();

        // The saved selection is applied only when it is past the prompt and the spinner was set
        // up; the spinner is null when branding info or combinations were missing.
        mCurrentSpinnerSelection = mSystemTools.resume();

        if (mCurrentSpinnerSelection > 0 && mSystemNameSpinner != null) {
            mSystemNameSpinner.setSelection(mCurrentSpinnerSelection);
        }

        if (Settings.useLogger) {

            Log.w("Lotto:", "SystemCertificateTabFragment ---> " + mCurrentSpinnerSelection);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Saves the current selection through SystemTools so onCreateView and onResume can restore
        // it.
        mSystemTools.pause(mCurrentSpinnerSelection);
    }
}
