/*
 * Lets the user edit one of eight ticket lines inside a dialog: a ViewPager holds one editor view
 * per line, and buttons page left or right, fill the shown line at random, clear it, or go back.
 * The cross data lives in the host activity's tools object. The dialog reads the counts through
 * countMainX and countEightX, writes the maps and the isFilled flag, and asks the host to refresh
 * its line views and buttons. A line may be left only when it has 5 main and 2 extra crosses, or
 * none at all. Otherwise paging, the arrow buttons and cancelling are blocked, and the back button
 * opens the overlay dialog instead of closing.
 */
package eu.valvolix.web.ejpten;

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

public class EurojackpotTenPopupDialogFragment extends DialogFragment {


    /**
     * Index (0 to 7) of the line whose counts the texts show. It is set by setNumberOfLineText and
     * saved under "initialPosition", so a recreated dialog reopens on the same line.
     */
    public int mCurrentLine;
    private ViewPager mEurojackpotViewPager;
    private TextView mNumberOfTheLineTextView;
    private TextView mNumberOfCrossesMainTextView;
    private TextView mNumberOfCrossesEightTextView;
    private Button mRandomFillButton;
    private Button mClearLineButton;
    private Button mBackToLinesButton;
    /**
     * Page opened first, taken from the constructor or, after recreation, from saved state.
     */
    private int mInitialPosition;
    /**
     * Page views built by the adapter, kept apart from the host's own view array; its length of 8
     * sets the page count.
     */
    private EurojackpotTenView[] mEurojackpotViewArray;
    private EurojackpotTenActivity mParent;
    private LottoLinesViewPagerAdapter mEurojackpotViewPagerAdapter;
    /**
     * Cleared by setScrollButtonsDisabled and set again by updateScrollButtons or
     * clearCurrentLine; while it is false the pager's touch listener swallows swipes.
     */
    private boolean isScrollEnabled = true;
    private Button mScrollLinesLeftButton;
    private Button mScrollLinesRightButton;
    /**
     * True while the pager sits between two pages, so the touch listener lets a swipe that has
     * already started finish.
     */
    private boolean isScrolling = false;
    /**
     * Points to this instance once onCreateView has run; it is passed to each page view and to the
     * overlay dialog.
     */
    public EurojackpotTenPopupDialogFragment mEurojackpotPopup;


    /**
     * The parent and starting line are held only in fields, not in fragment arguments, so a
     * framework recreation goes through the no-arg constructor and onCreateView takes them from
     * the activity and saved state.
     */
    public EurojackpotTenPopupDialogFragment(EurojackpotTenActivity parent, int position) {
        setStyle(STYLE_NO_TITLE, 0);
        mParent = parent;
        mInitialPosition = position;
    }

    /**
     * Used by the framework when it re-creates the popup. The parent and line are taken from the
     * hosting activity and the saved state.
     */
    public EurojackpotTenPopupDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mCurrentLine rather than mInitialPosition, so the line being edited at that moment
        // is restored, not the one first opened.
        outState.putInt("initialPosition", mCurrentLine);
    }


    /**
     * Used when the shown line is partly filled: both arrows get the disabled look and stop
     * reacting, and swipe paging is blocked through isScrollEnabled.
     */
    private void setScrollButtonsDisabled() {
        mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
        mScrollLinesLeftButton.setEnabled(false);
        mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
        mScrollLinesRightButton.setEnabled(false);
        isScrollEnabled = false;
    }

    /**
     * Index 0 has no left neighbour and 7 is the last of the eight lines. For example, item 7
     * leaves left enabled and right disabled, while item 3 enables both. Any enabled arrow also
     * turns isScrollEnabled back on.
     */
    private void updateScrollButtons(int currentItem) {
        if (currentItem == 0) {
            mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
            mScrollLinesLeftButton.setEnabled(false);
        }
        else {
            mScrollLinesLeftButton.setBackgroundResource(R.drawable.arrow_left);
            mScrollLinesLeftButton.setEnabled(true);
            isScrollEnabled = true;
        }
        if (currentItem == 7) {
            mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
            mScrollLinesRightButton.setEnabled(false);
        }
        else {
            mScrollLinesRightButton.setBackgroundResource(R.drawable.arrow_right);
            mScrollLinesRightButton.setEnabled(true);
            isScrollEnabled = true;
        }

    }

    /**
     * Updates the texts for the new index at once rather than waiting for the pager callback.
     * Going from 6 to 7 then disables the right arrow; on 7 nothing moves and only the arrows are
     * refreshed.
     */
    private void scrollRight() {
        int currentItem = mEurojackpotViewPager.getCurrentItem();
        if (7 > currentItem) {
            mEurojackpotViewPager.setCurrentItem(++currentItem, true);
            setNumberOfLineText(currentItem);
        }
        updateScrollButtons(currentItem);
    }

    private void scrollLeft() {
        int currentItem = mEurojackpotViewPager.getCurrentItem();
        if (currentItem > 0) {
            mEurojackpotViewPager.setCurrentItem(--currentItem, true);
            setNumberOfLineText(currentItem);
        }
        updateScrollButtons(currentItem);
    }




    /**
     * Sets every cell of the shown line's main grid and every entry of its extra array to 0, marks
     * the line not filled, and has the host redraw its line views. Because the adapter answers
     * POSITION_NONE, notifyDataSetChanged makes the pager recreate its pages from the cleared
     * data.
     */
    public void clearCurrentLine() {

        int currentIndex = mEurojackpotViewPager.getCurrentItem();
        isScrollEnabled = true; // if the clear button is pressed ticket is not yet ready
        for (int map_y = 0; map_y < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].mainMap.length; map_y++) {
            for (int map_x = 0; map_x < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].mainMap[map_y].length; map_x++) {
                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].mainMap[map_y][map_x] = 0;

            }
        }
            for (int map_x = 0; map_x < mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].tenMap.length; map_x++) {
                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].tenMap[map_x] = 0;
        }

        mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[currentIndex].isFilled = false;
        mParent.updateAllLineViews();
        mEurojackpotViewPagerAdapter.notifyDataSetChanged();

    }

    /**
     * The arrow buttons act on ACTION_DOWN and return true, so the move happens as the finger
     * lands and no click follows.
     */
    private void setUpButtons(View view) {
        mScrollLinesLeftButton = (Button) view.findViewById(R.id.eurojackpotScrollLinesLeftButton);
        mScrollLinesLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollLeft();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });
        mScrollLinesRightButton = (Button) view.findViewById(R.id.eurojackpotScrollLinesRightButton);
        mScrollLinesRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollRight();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });
        mRandomFillButton = (Button) view.findViewById(R.id.eurojackpotRandomFillButton);
        mRandomFillButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentLine = mEurojackpotViewPager.getCurrentItem();
                fillTheLine(currentLine);
            }
        });

        mClearLineButton = (Button) view.findViewById(R.id.eurojackpotClearButton);
        mClearLineButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCurrentLine();
            }
        });

        mBackToLinesButton = (Button) view.findViewById(R.id.eurojackpotBackButton);
        mBackToLinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mEurojackpotViewPager.getCurrentItem(); // makes sure the line is valid before closing the popup (otherwise open the quit popup)
                int number = mParent.mEurojackpotTools.countMainX(currentItem);
                int eight_number = mParent.mEurojackpotTools.countEightX(currentItem);
                // A line may be left when it is complete (5 main, 2 extra) or untouched (0 and 0).
                // For example, 5 and 1 is neither, so the overlay asks the user to go back, fill
                // or clear.
                boolean isLineClearedForRemoval = false;
                if (number == 5 && eight_number == 2) {
                    isLineClearedForRemoval = true;
                }
                if (number == 0 && eight_number == 0) {
                    isLineClearedForRemoval = true;
                }
                if (isLineClearedForRemoval) {
                    dismiss(); // dismiss the popup because this line is ok
                }
                else {
                    FragmentManager fragmentManager = getFragmentManager();
                    DialogFragment quitDialogFragment = new EurojackpotTenPopupOverlayFragment(mEurojackpotPopup, mEurojackpotPopup.mCurrentLine); // create the quit popup
                    quitDialogFragment.show(fragmentManager, "overlayFragment"); // show the popup on the screen
                }

            }
        });
    }

    private void setUpTextViews(View view) {
        mNumberOfTheLineTextView = (TextView) view.findViewById(R.id.eurojackpotNumberOfTheLineTextView);
        mNumberOfCrossesMainTextView = (TextView) view.findViewById(R.id.eurojackpotNumberOfCrossesMainTextView);
        mNumberOfCrossesEightTextView = (TextView) view.findViewById(R.id.eurojackpotNumberOfCrossesEightTextView);
    }

    /**
     * Sets mCurrentLine before updating the cross texts, so the position check in
     * setNumberOfCrossesText passes for this call. The label shows the index plus one: index 0
     * reads 1/8.
     */
    public void setNumberOfLineText(int number) {
        mCurrentLine = number;

        mNumberOfTheLineTextView.setText(getString(R.string.line_number) + " " + (number + 1) + "/8");

        setNumberOfCrossesText(number);
    }

    /**
     * A line that already has 5 main crosses is first cleared through clearCurrentLine, which acts
     * on the pager's shown page. The filling itself is done by the tools' fillOutTheLine.
     * Afterwards the host's view for that line is redrawn and the pager pages are recreated.
     */
    public void fillTheLine(int position) {

        if (mParent.mEurojackpotTools.countMainX(position) == 5) {
            clearCurrentLine();
        }
        mParent.mEurojackpotTools.fillOutTheLine(position);
        mParent.mEurojackpotViewArray[position].invalidate();
        mEurojackpotViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Only the line in mCurrentLine updates the texts and state. A complete line (5 and 2) or an
     * empty one (0 and 0) makes the dialog cancelable and refreshes the arrows, with isFilled set
     * only when the line is complete. Anything else, such as 3 and 2, makes the dialog not
     * cancelable, clears isFilled and disables both arrows. The host then updates its line
     * buttons.
     */
    public void setNumberOfCrossesText(int position) {
        if (position == mCurrentLine) {  // make sure the viewpager scroll gesture will not affect the popup texts
            int number = mParent.mEurojackpotTools.countMainX(position);
            int eight_number = mParent.mEurojackpotTools.countEightX(position);
            mNumberOfCrossesMainTextView.setText(number + " " + getString(R.string.of) + " 5 " + getString(R.string.chosen));
            mNumberOfCrossesEightTextView.setText(eight_number + " " + getString(R.string.of) + " 2 " + getString(R.string.eurojackpot_chosen));

            boolean canScroll = false;
            if (number == 5 && eight_number == 2) {
                canScroll = true;
            }
            if (number == 0 && eight_number == 0) {
                canScroll = true;
            }
            if (canScroll) {
                setCancelable(true);
                updateScrollButtons(position);
                if (number == 5 && eight_number == 2) {
                    mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[position].isFilled = true;
                }
                else {
                    mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[position].isFilled = false;
                }
            } else {
                setCancelable(false);
                mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[position].isFilled = false;
                setScrollButtonsDisabled();
            }
            mParent.updateLineButtonsState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eurojackpot_popup_fragment_layout, container, false);
        // Null when the framework recreated the dialog through the no-arg constructor.
        if (mParent == null) {
            mParent = (EurojackpotTenActivity) getActivity();
        }
        if (mParent.mEurojackpotTools == null) {
            // The host is finishing after a restore without the service; nothing is shown.
            return view;
        }
        // After recreation the saved line replaces the starting position.
        if (savedInstanceState != null) {
            mInitialPosition = savedInstanceState.getInt("initialPosition", mInitialPosition);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mEurojackpotViewPager = (ViewPager) view.findViewById(R.id.eurojackpotViewPager);

        // Must exist before the adapter is set, because getCount reads its length.
        mEurojackpotViewArray = new EurojackpotTenView[8];
        // Buttons and text views are looked up before setNumberOfLineText, which writes to both.
        setUpButtons(view);
        setUpTextViews(view);

        setNumberOfLineText(mInitialPosition);
        mEurojackpotViewPagerAdapter = new LottoLinesViewPagerAdapter();
        mEurojackpotViewPager.setAdapter(mEurojackpotViewPagerAdapter);
        mEurojackpotViewPager.setCurrentItem(mInitialPosition);


        mEurojackpotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                mEurojackpotViewArray[i].enableReactToTouch(true); // makes sure that the old finger is never forgotten and editing is only available when there are no fingers down


                // Runs on each scroll step, so the texts and arrow state follow the pager's
                // current item during swipes and arrow presses.
                setNumberOfLineText(mEurojackpotViewPager.getCurrentItem());
                if (v > 0) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mEurojackpotViewPager.setOnTouchListener(new View.OnTouchListener() { // paging is only let through when the line has 5 main and 2 extra crosses or none, and scrolling is enabled, or while a page scroll is in progress


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int position = mEurojackpotViewPager.getCurrentItem();
                int numberOfMainX = mParent.mEurojackpotTools.countMainX(position);
                int numberOfEightX = mParent.mEurojackpotTools.countEightX(position);
                boolean canScroll = false;
                if (numberOfMainX == 5 && numberOfEightX == 2) {
                    canScroll = true;
                }
                if (numberOfMainX == 0 && numberOfEightX == 0) {
                    canScroll = true;
                }
                // Returning true consumes the touch, so the pager never pages. A line with 3 main
                // crosses makes canScroll false, and the swipe is swallowed unless a page scroll
                // is already under way. A full line with isScrollEnabled true returns false, and
                // the pager pages.
                return (!isScrollEnabled || !canScroll) && !isScrolling;
            }
        });
        mEurojackpotPopup = this; // save ourselves so we can pass the pointer
        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs whichever way the dialog closes, whether by the back button, by cancelling or by a
        // dismiss call, so the host's canShowPopup flag is always reset.
        mParent.canShowPopup = true;
    }



    /**
     * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged drops and rebuilds the
     * pages; this is how clear and fill show their new crosses.
     */
    private class LottoLinesViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager viewPager = (ViewPager) container;
            // Each page gets the host's position value for that line and this popup. It is stored
            // so that onPageScrolled can reach it.
            mEurojackpotViewArray[position] = new EurojackpotTenView(getActivity(), mParent, mEurojackpotPopup, mParent.mEurojackpotViewArray[position].mPosition);
            viewPager.addView(mEurojackpotViewArray[position]);

            return mEurojackpotViewArray[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ViewPager viewPager = (ViewPager) container;
            viewPager.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mEurojackpotViewArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
