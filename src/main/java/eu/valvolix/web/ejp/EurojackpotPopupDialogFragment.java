/*
 * Shows the eight Eurojackpot lines of the hosting EurojackpotActivity as a swipeable dialog, with
 * one EurojackpotView page per line and buttons to step between lines, fill a line at random,
 * clear it or leave. The crosses live in the activity's mEurojackpotTools map holder; this dialog
 * reads them through countMainX and countEightX and writes them when clearing or filling. A line
 * counts as ready when it has 5 main and 2 second crosses, or none at all. Until then the dialog
 * cannot be cancelled, the arrows are disabled, swipes are swallowed and the back button opens
 * EurojackpotPopupOverlayFragment instead of closing. setNumberOfLineText records the current line
 * and refreshes the labels, the arrows and the activity's line buttons.
 */
package eu.valvolix.web.ejp;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.valvolix.web.R;

public class EurojackpotPopupDialogFragment extends DialogFragment {

    private EurojackpotActivity mParent;
    /**
     * Index 0 to 7 of the line on screen; set only by setNumberOfLineText, saved under
     * "initialPosition" and passed to the overlay by the back button.
     */
    public int mCurrentLine;
    /**
     * Points at this instance once onCreateView has finished; handed to each page view and used to
     * open the overlay.
     */
    public EurojackpotPopupDialogFragment mEurojackpotPopup;

    /**
     * Line to open on; comes from the constructor, or from saved state after a re-creation.
     */
    private int mInitialPosition;
    private ViewPager mEurojackpotViewPager;
    /**
     * The dialog's own eight page views, rebuilt by the adapter; separate from
     * mParent.mEurojackpotViewArray, whose views supply each page's mPosition.
     */
    private EurojackpotView[] mEurojackpotViewArray;

    private Button mScrollLinesLeftButton, mScrollLinesRightButton,
    mRandomFillButton, mClearLineButton, mBackToLinesButton;

    private TextView mNumberOfTheLineTextView, mNumberOfCrossesMainTextView,
            mNumberOfCrossesEightTextView;

    private LottoLinesViewPagerAdapter mEurojackpotViewPagerAdapter;

    /**
     * Cleared while the current line is incomplete; together with isScrolling it decides in the
     * pager touch listener whether swipes get through.
     */
    private boolean isScrollEnabled = true;
    /**
     * True while the pager reports a non-zero scroll offset, so a swipe already under way can
     * finish.
     */
    private boolean isScrolling = false;

    /**
     * Used by the framework when it re-creates the popup. The parent and line are taken from the
     * hosting activity and the saved state.
     */
    public EurojackpotPopupDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the line on screen rather than the one the dialog opened on, so a re-created
        // dialog returns to that line in onCreateView.
        outState.putInt("initialPosition", mCurrentLine);
    }

    /**
     * Used when the activity opens the popup itself; the parent is kept here instead of being
     * looked up in onCreateView.
     */
    public EurojackpotPopupDialogFragment(EurojackpotActivity parent, int position) {

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mParent = parent;
        mInitialPosition = position;
    }

    /**
     * Greys out both arrows while the current line is neither complete nor empty, so the user
     * cannot move off it half filled.
     */
    private void setScrollButtonsDisabled() {

        mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
        mScrollLinesLeftButton.setEnabled(false);
        mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
        mScrollLinesRightButton.setEnabled(false);
        isScrollEnabled = false;
    }

    /**
     * Index 0 is the first and 7 the last of the eight lines, so only an arrow pointing past an
     * end is disabled; e.g. index 0 disables left and enables right. Every index differs from 0 or
     * from 7, so at least one else branch runs and isScrollEnabled always ends true.
     */
    private void updateScrollButtons(int currentSelectedItem) {

        if(currentSelectedItem == 0) {
            mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
            mScrollLinesLeftButton.setEnabled(false);
        } else {
            mScrollLinesLeftButton.setBackgroundResource(R.drawable.arrow_left);
            mScrollLinesLeftButton.setEnabled(true);
            isScrollEnabled = true;
        }

        if(currentSelectedItem == 7) {
            mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
            mScrollLinesRightButton.setEnabled(false);
        } else {
            mScrollLinesRightButton.setBackgroundResource(R.drawable.arrow_right);
            mScrollLinesRightButton.setEnabled(true);
            isScrollEnabled = true;
        }
    }

    private void scrollRight() {

        int currentSelectedItem = mEurojackpotViewPager.getCurrentItem();

        // Moves one page right unless already on the last line; e.g. from index 3 the pager
        // animates to 4 and the label ends in 5/8. The arrows are refreshed either way.
        if (7 > currentSelectedItem) {
            currentSelectedItem++;
            mEurojackpotViewPager.setCurrentItem(currentSelectedItem, true);
            setNumberOfLineText(currentSelectedItem);
        }

        updateScrollButtons(currentSelectedItem);
    }

    private void scrollLeft() {

        int currentSelectedItem = mEurojackpotViewPager.getCurrentItem();

        // Mirrors scrollRight: at index 0 nothing moves, but the arrows are still refreshed.
        if (0 < currentSelectedItem) {
            currentSelectedItem--;
            mEurojackpotViewPager.setCurrentItem(currentSelectedItem, true);
            setNumberOfLineText(currentSelectedItem);
        }

        updateScrollButtons(currentSelectedItem);
    }

    public void clearCurrentLine() {

        // Acts on the page the pager shows.
        int line = mEurojackpotViewPager.getCurrentItem();

        // An emptied line counts as ready, so swiping is allowed again.
        isScrollEnabled = true;

        // Zeroes every cell of the main grid row by row, then the second-number array, in the
        // shared map for that line.
        for(int i = 0; i < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.
                mEurojackpotMapArray[line].mainMap.length; i++) {

            for (int j = 0; j < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.
                    mEurojackpotMapArray[line].mainMap[i].length; j++) {

                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.
                        mEurojackpotMapArray[line].mainMap[i][j] = 0;
            }
        }
        for(int i = 0; i < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.
                mEurojackpotMapArray[line].eightMap.length; i++) {
                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.
                        mEurojackpotMapArray[line].eightMap[i] = 0;
        }

        // The activity's views of all lines are refreshed; notifyDataSetChanged makes the pager
        // rebuild every page because getItemPosition returns POSITION_NONE.
        mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[line].isFilled = false;
        mParent.updateAllLineViews();
        mEurojackpotViewPagerAdapter.notifyDataSetChanged();

    }

    private void setUpButtons(View v) {

        mScrollLinesLeftButton = (Button) v.findViewById(
                R.id.eurojackpotScrollLinesLeftButton);
        // The arrows act on ACTION_DOWN and consume every event, so a step happens on press rather
        // than on release.
        mScrollLinesLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollLeft();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        mScrollLinesRightButton = (Button) v.findViewById(
                R.id.eurojackpotScrollLinesRightButton);
        mScrollLinesRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollRight();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        mRandomFillButton = (Button) v.findViewById(
                R.id.eurojackpotRandomFillButton);
        mRandomFillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int line = mEurojackpotViewPager.getCurrentItem();
                fillTheLine(line);
            }
        });

        mClearLineButton = (Button) v.findViewById(
                R.id.eurojackpotClearButton);
        mClearLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearCurrentLine();
            }
        });

        mBackToLinesButton = (Button) v.findViewById(
                R.id.eurojackpotBackButton);
        mBackToLinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same ready test as setNumberOfCrossesText; if it fails, the overlay opens on top
                // and this dialog stays open.
                int line = mEurojackpotViewPager.getCurrentItem();
                int numberX = mParent.mEurojackpotTools.countMainX(line);
                int numberEightX = mParent.mEurojackpotTools.countEightX(line);

                boolean ready = false;

                if (numberX == 5 && numberEightX == 2) {
                    ready = true;
                }
                if(numberX == 0 && numberEightX == 0) {
                    ready = true;
                }

                if(ready) {
                    dismiss();
                } else {
                    FragmentManager fm = getFragmentManager();
                    EurojackpotPopupOverlayFragment eurojackpotPopupOverlay = new
                            EurojackpotPopupOverlayFragment(mEurojackpotPopup, mEurojackpotPopup.mCurrentLine);
                    eurojackpotPopupOverlay.show(fm, "overlayFragment");
                }
            }
        });
    }

    private void setUpTextViews(View v) {

        mNumberOfTheLineTextView = v.findViewById(
                R.id.eurojackpotNumberOfTheLineTextView);

        mNumberOfCrossesMainTextView = v.findViewById(
                R.id.eurojackpotNumberOfCrossesMainTextView);

        mNumberOfCrossesEightTextView = v.findViewById(
                R.id.eurojackpotNumberOfCrossesEightTextView);
    }

    /**
     * Must run after setUpButtons and setUpTextViews, because it writes the label and, through
     * setNumberOfCrossesText, the arrows. For index 2 the label is the line_number string followed
     * by " 3/8".
     */
    public void setNumberOfLineText(int currentItem) {

        mCurrentLine = currentItem;
        mNumberOfTheLineTextView.setText(getString(R.string.line_number) + " "
                + String.valueOf(currentItem + 1) + "/8");

        setNumberOfCrossesText(currentItem);
    }

    public void fillTheLine(int line) {

        // A line that already has all 5 main crosses is emptied first, so refilling a complete
        // line starts from scratch.
        if(mParent.mEurojackpotTools.countMainX(line) == 5) {
            clearCurrentLine();
        }

        mParent.mEurojackpotTools.fillOutTheLine(line);
        // Redraws the activity's view of the line and rebuilds the pager pages, so both show the
        // new crosses.
        mParent.mEurojackpotViewArray[line].invalidate();
        mEurojackpotViewPagerAdapter.notifyDataSetChanged();
    }

    public void setNumberOfCrossesText(int line) {

        // Updates for any line other than the one on screen are ignored. Calls from
        // setNumberOfLineText always pass this check, since mCurrentLine has just been set.
        if(line == mCurrentLine) {
            int numberX = mParent.mEurojackpotTools.countMainX(line);
            int numberEightX = mParent.mEurojackpotTools.countEightX(line);

            // Each label is the count, the "of" string, the target (5 or 2), then a "chosen"
            // string.
            mNumberOfCrossesMainTextView.setText(String.valueOf(numberX)
                    + " " + getString(R.string.of) + " 5 " + getString(R.string.chosen));
            mNumberOfCrossesEightTextView.setText(String.valueOf(numberEightX)
                    + " " + getString(R.string.of) + " 2 "
                    + getString(R.string.eurojackpot_chosen));

            boolean ready = false;

            if (numberX == 5 && numberEightX == 2) {
                ready = true;
            }
            if(numberX == 0 && numberEightX == 0) {
                ready = true;
            }

            if (ready) {

                setCancelable(true); // Line is complete or empty, so the popup
                // may be dismissed by tapping outside of it

                updateScrollButtons(line);
                // isFilled is true only for a complete line; an empty line is ready but not
                // filled.
                if (numberX == 5 && numberEightX == 2) {
                    mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[line].isFilled = true;
                } else {
                    mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[line].isFilled = false;
                }

            } else {

                // An incomplete line locks the dialog: it cannot be cancelled from outside, the
                // arrows are disabled and isScrollEnabled is cleared, so the pager touch listener
                // swallows swipes.
                setCancelable(false);
                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[line].isFilled = false;
                setScrollButtonsDisabled();
            }

            // Lets the activity refresh its per-line buttons from the isFilled flag just written.
            mParent.updateLineButtonsState();
        }
    }

    private class LottoLinesViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ViewPager vp = (ViewPager) container;
            // Each call builds a new view for the position, taking mPosition from the activity's
            // view at the same index and passing mEurojackpotPopup, and it replaces the array
            // entry.
            mEurojackpotViewArray[position] = new EurojackpotView(getActivity(), mParent, mEurojackpotPopup,
                    mParent.mEurojackpotViewArray[position].mPosition);
            vp.addView(mEurojackpotViewArray[position]);

            return mEurojackpotViewArray[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            (container).removeView((View) object);
        }

        @Override
        public int getCount() {

            return mEurojackpotViewArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so each notifyDataSetChanged destroys and
            // re-instantiates all pages from the current map state.
            return POSITION_NONE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.eurojackpot_popup_fragment_layout,
                container, false);
        // Null when the platform re-created the dialog through the no-argument constructor; the
        // host activity takes its place.
        if (mParent == null) {
            mParent = (EurojackpotActivity) getActivity();
        }
        if (mParent.mEurojackpotTools == null) {
            // The host is finishing after a restore without the service; nothing is shown.
            return rootView;
        }
        // After a re-creation the saved line replaces the constructor value.
        if (savedInstanceState != null) {
            mInitialPosition = savedInstanceState.getInt("initialPosition", mInitialPosition);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

       mEurojackpotViewPager = rootView.findViewById(
                R.id.eurojackpotViewPager);

        mEurojackpotViewArray = new EurojackpotView[8];

        // The buttons and text views must exist before setNumberOfLineText touches them, and the
        // adapter must be set before setCurrentItem can select a page.
        setUpButtons(rootView);
        setUpTextViews(rootView);
        setNumberOfLineText(mInitialPosition);

        mEurojackpotViewPagerAdapter = new LottoLinesViewPagerAdapter();
        mEurojackpotViewPager.setAdapter(mEurojackpotViewPagerAdapter);

        mEurojackpotViewPager.setCurrentItem(mInitialPosition);
        mEurojackpotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // i is the leftmost page visible during the scroll, and its view is set to react
                // to touches; the labels follow getCurrentItem on every scroll callback.
                mEurojackpotViewArray[i].enableReactToTouch(true);

                setNumberOfLineText(mEurojackpotViewPager.getCurrentItem());

                // A positive offset means the pager sits between two pages.
                if(v > 0) {

                    isScrolling = true;
                } else {

                    isScrolling = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // not used
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // not used
            }
        });

        mEurojackpotViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int line = mEurojackpotViewPager.getCurrentItem();
                int numberX = mParent.mEurojackpotTools.countMainX(line);
                int numberEightX = mParent.mEurojackpotTools.countEightX(line);

                boolean ready = false;

                // As for the back button, a complete or an empty line (0 and 0) counts as ready.
                if ((numberX == 5 && numberEightX == 2) || (numberX == 0 && numberEightX == 0)) {
                    ready = true;
                }

                // Swiping is blocked unless the line is ready, except while a scroll is in progress
                if (isScrollEnabled && ready) {

                    // Returning false passes the event on so the pager can swipe; returning true
                    // consumes it and the pager stays on the line.
                    return false;

                } else {

                    // A scroll that is still moving is let through, so the pager can settle on a
                    // page.
                    if (isScrolling) {

                        return false;
                    } else {

                        return true;
                    }
                }
            }
        });

        mEurojackpotPopup = this;
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // Lets the activity open a popup again once this one is gone.
        mParent.canShowPopup = true;
    }
}
