/*
 * Shows the 12 lotto lines of a ticket as a swipeable pager dialog, one line per page, where the
 * user moves between lines, clears a line or random-fills it. Line data lives in the parent
 * fragment's mLotto49Tools map array. After each edit the code refreshes the parent's line views
 * and calls notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every pager
 * page is rebuilt from the maps. setNumberOfLineText feeds setNumberOfCrossesText, which counts
 * the crosses of the shown line. A line with 1 to 5 crosses makes the dialog non-cancelable and
 * blocks the arrows and swiping, while 0 or 6 crosses release them. onCreateView must run before
 * any button or page callback, because it builds the views and sets mLinesPopup.
 */
package eu.valvolix.web.lottolines;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;

public class Lotto49LinesPopupDialogFragment 
extends DialogFragment
{
	/**
	 * Owns the line maps and the ticket's line views; it comes from the constructor, or is looked
	 * up in onCreateView after the framework recreates the dialog.
	 */
	private LottoTicketNormalTabFragment mParent;
	private ViewPager mLottoLinesViewPager;
	private LottoLinesViewPagerAdapter mLottoLinesViewPagerAdapter;
	/**
	 * Zero-based index of the line in the label; written only by setNumberOfLineText, saved in
	 * onSaveInstanceState and used by setNumberOfCrossesText to ignore other positions.
	 */
	private int mCurrentLine;
	/**
	 * Pages built by the adapter, indexed by pager position; its length of 12 is the page count.
	 */
	private Lotto49LineView[] mLotto49LineViewArray;
	private Button mClearLineButton;
	private Button mRandomFillButton;
	private Button mScrollLinesLeftButton;
	private Button mScrollLinesRightButton;
	private Button mBackToLinesButton;
	private TextView mNumberOfTheLineTextView;
	private TextView mNumberOfCrossesTextView;
	private int mPreviousNumberOfCrosses = 0;
	/**
	 * Cleared by setScrollButtonsDisabled, set again by updateScrollButtons or clearCurrentLine,
	 * and read by the pager's touch listener to allow swipes.
	 */
	private boolean isScrollEnabled = true;
	/**
	 * True while onPageScrolled reports a nonzero offset, so a swipe already under way is not cut
	 * off by the touch listener.
	 */
	public boolean isScrolling = false;
	/**
	 * This dialog itself, set at the end of onCreateView and handed to each page and to the
	 * overlay.
	 */
	public Lotto49LinesPopupDialogFragment mLinesPopup;
	private int mInitialPosition;
	
	/**
	 * Used by the framework when it re-creates the popup. The parent is the lines fragment of the
	 * hosting screen and the line comes from the saved state.
	 */
	public Lotto49LinesPopupDialogFragment()
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreateView reads back, so a recreated dialog reopens on the
		// line that was showing rather than on a default of 0.
		outState.putInt("initialPosition", mCurrentLine);
	}
	
	/**
	 * Opens the popup on line position of the parent's ticket.
	 */
	public Lotto49LinesPopupDialogFragment(LottoTicketNormalTabFragment parent, int position)
	{
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				
		mParent = parent;
		mInitialPosition = position;
	}
	
	/**
	 * Locks both arrows and swiping while the shown line is only partly filled.
	 */
	private void setScrollButtonsDisabled()
	{
		mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
		mScrollLinesLeftButton.setEnabled(false);
		mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
		mScrollLinesRightButton.setEnabled(false);
		isScrollEnabled = false;
	}
	
	/**
	 * Index 0 disables only the left arrow and index 11 only the right one; for example, index 11
	 * leaves left enabled. Every call enables at least one arrow, so isScrollEnabled always ends
	 * up true here.
	 */
	private void updateScrollButtons(int position)
	{
		if(position == 0)
		{
			mScrollLinesLeftButton.setBackgroundResource(R.drawable.disabled_icon);
			mScrollLinesLeftButton.setEnabled(false);
		}
		else
		{
			mScrollLinesLeftButton.setBackgroundResource(R.drawable.arrow_left);
			mScrollLinesLeftButton.setEnabled(true);
			isScrollEnabled = true;
		}
		if(position == 11)
		{
			mScrollLinesRightButton.setBackgroundResource(R.drawable.disabled_icon);
			mScrollLinesRightButton.setEnabled(false);
		}
		else
		{
			mScrollLinesRightButton.setBackgroundResource(R.drawable.arrow_right);
			mScrollLinesRightButton.setEnabled(true);
			isScrollEnabled = true;
		}
	}
	
	/**
	 * Moves one page right from the pager's current item; at index 11 nothing moves, but the
	 * arrows are still refreshed.
	 */
	private void scrollRight()
	{
		int nextIndex = mLottoLinesViewPager.getCurrentItem();
		if(11 > nextIndex)
		{
			nextIndex += 1;
			mLottoLinesViewPager.setCurrentItem(nextIndex, true);
			setNumberOfLineText(nextIndex);
		}
		updateScrollButtons(nextIndex);
	}
	
	private void scrollLeft()
	{
		int nextIndex = mLottoLinesViewPager.getCurrentItem();
		if(nextIndex > 0)
		{
			nextIndex -= 1;
			mLottoLinesViewPager.setCurrentItem(nextIndex, true);
			setNumberOfLineText(nextIndex);
		}
		updateScrollButtons(nextIndex);
	}
	
	public void clearCurrentLine()
	{
		// Acts on the page the pager shows, not on mCurrentLine.
		int currentLineIndex = mLottoLinesViewPager.getCurrentItem();				
		
		isScrollEnabled = true;
		
		//Clear the map array
		for(int y = 0;y < mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[currentLineIndex].map.length;y++)
	    {
	    	for(int x = 0;x < mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[currentLineIndex].map[y].length;x++)
	    	{
	    		// Every cell of that line's map is set to 0.
	    		mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[currentLineIndex].map[y][x] = 0;
	    	}
	    }		
		//Clear the mIsFilled variable of the array
		mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[currentLineIndex].isFilled = false;
		//Update the line view
		mParent.updateAllLineViews();
		// Together with POSITION_NONE, this rebuilds each pager page from the emptied map.
		mLottoLinesViewPagerAdapter.notifyDataSetChanged();
		
	}
	
	private void setUpButtons(View view)
	{
		mScrollLinesLeftButton = (Button)view.findViewById(R.id.scrollLinesLeftButton);
		// Scrolls on ACTION_DOWN, so one press moves one line; returning true consumes the whole
		// gesture.
		mScrollLinesLeftButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					scrollLeft();
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					
				}
				
				return true;
			}
		});
		
		mScrollLinesRightButton = (Button)view.findViewById(R.id.scrollLinesRightButton);
		mScrollLinesRightButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					scrollRight();
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					
				}
				
				return true;
			}
		});
		
		mRandomFillButton = (Button)view.findViewById(R.id.randomFillButton);
		mRandomFillButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				
				
				// Random fill targets the pager's current page.
				int currentLineIndex = mLottoLinesViewPager.getCurrentItem();
				fillTheLine(currentLineIndex);
			}
		});
		
		mClearLineButton = (Button)view.findViewById(R.id.clearButton);
		mClearLineButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				clearCurrentLine();
			}
		});
		
		mBackToLinesButton = (Button)view.findViewById(R.id.backButton);
		mBackToLinesButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// A line with 0 or 6 crosses lets Back close the popup; 1 to 5 crosses open the
				// overlay, which offers to go back to editing, random-fill the line or clear it.
				int currentIndex = mLottoLinesViewPager.getCurrentItem();
				int numberOfX = mParent.mLotto49Tools.countX(currentIndex);
				boolean isEmptyOrFull = false;
				if(numberOfX == 6)
				{
					isEmptyOrFull = true;
				}
				if(numberOfX == 0)
				{
					isEmptyOrFull = true;
				}
				
				if(isEmptyOrFull)
				{
					dismiss();
				}
				else
				{
					showOverlay();
				}
				
			}
		});
		
	}
	
	private void showOverlay()
	{
		FragmentManager fm = getFragmentManager();
		// The overlay is given this popup and the line index from the label, so its fill button
		// acts on that line.
		LottoNormalPopupOverlayFragment overlayFragment =  new LottoNormalPopupOverlayFragment(mLinesPopup, mLinesPopup.mCurrentLine);
		overlayFragment.show(fm, "overlayFragment");
	}
	
	private void setUpTextViews(View view)
	{
		mNumberOfTheLineTextView  = (TextView)view.findViewById(R.id.numberOfTheLineTextView);
		mNumberOfCrossesTextView = (TextView)view.findViewById(R.id.numberOfCrossesTextView);
	}
	
	private class LottoLinesViewPagerAdapter 
	extends PagerAdapter {

	    @Override
	    public Object instantiateItem(ViewGroup container, final int position) 
	    {
	        ((ViewPager) container).addView(mLotto49LineViewArray[position] = new Lotto49LineView(getActivity(), mParent, mLinesPopup, mParent.mLotto49LineViewArray[position].mPosition));
	                
	        Object retObject = (Object) mLotto49LineViewArray[position];
	        return retObject;
	    }
	    @Override
	    public int getItemPosition (Object object) {
	        // Makes every notifyDataSetChanged destroy and recreate all live pages, which is how
	        // map edits reach the pager.
	        return POSITION_NONE;
	    }
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	            ((ViewPager) container).removeView((View) object);
	    }
	    @Override
	    public int getCount() {
	        return mLotto49LineViewArray.length;
	    }
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	}
	
	public void setNumberOfLineText(int lineNumber)
	{
		mCurrentLine = lineNumber;		
		// The label is one-based: index 0 shows "1/12".
		mNumberOfTheLineTextView.setText(getString(R.string.line_number) + " " + (lineNumber + 1) + "/12");
				
		setNumberOfCrossesText(lineNumber);
				
	}
	
	/**
	 * A full line of 6 crosses is cleared first, so a fill starts from an empty line; a partly
	 * filled line is passed to fillOutTheLine as it is.
	 */
	public void fillTheLine(int position)
	{		
		int numberOfCrosses = mParent.mLotto49Tools.countX(position);
		if(numberOfCrosses == 6)
		{
			clearCurrentLine();
		}
		mParent.mLotto49Tools.fillOutTheLine(position);
		// Redraws the parent's view of this line, then rebuilds the pager pages.
		mParent.mLotto49LineViewArray[position].invalidate();
		mLottoLinesViewPagerAdapter.notifyDataSetChanged();
	}
	
	public void setNumberOfCrossesText(int position)
	{
		// Only the displayed line drives the label, the cancelable state and the scroll locks.
		if(position == mCurrentLine)
		{
			
			int numberOfCrosses = mParent.mLotto49Tools.countX(position);
						
			Log.w("Lotto:",  "POSITION -------> " + position + " NUMBER ------> " + numberOfCrosses);
			
			mNumberOfCrossesTextView.setText(numberOfCrosses + " " + getString(R.string.of) + " 6 " + getString(R.string.chosen));
			
			// For example, 3 crosses show "3 of 6 chosen", make the dialog non-cancelable, mark
			// the line not filled and lock scrolling. 6 crosses mark it filled, and 0 crosses mark
			// it not filled; in both cases the dialog is cancelable and the arrows follow the
			// position.
			if(numberOfCrosses > 0 && numberOfCrosses < 6)
			{
				setCancelable(false);
				mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[position].isFilled = false;
				
				setScrollButtonsDisabled();
				
			}
			else
			{
				setCancelable(true);
				updateScrollButtons(position);
				if(numberOfCrosses == 6)
				{
					mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[position].isFilled = true;
				}
				else
					{
						mParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[position].isFilled = false;
					}
				
			}
			
			// Lets the parent refresh its line buttons after isFilled has changed.
			mParent.updateLineButtonsState();
		}
	    
	}
	
	private class LottoLinesPagerOnPageChangeListener 
	implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state) 
		{
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) 
		{
			// Enables touch on the page at position and refreshes the label and locks from the
			// current item on each scroll callback.
			mLotto49LineViewArray[position].enableReactToTouch(true);
			setNumberOfLineText(mLottoLinesViewPager.getCurrentItem());
		
			// The offset is nonzero only between two pages, which marks a swipe in progress.
			if(positionOffset > 0)
			{
				isScrolling = true;
			}
			else
			{
				isScrolling = false;
			}
		}

		@Override
		public void onPageSelected(int position) 
		{
			
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View returnView = inflater.inflate(R.layout.lotto_lines_popup_fragment_layout, container, false);
		if(mParent == null)
		{
			// After recreation the constructor arguments are gone, so the parent is found as the
			// fragment in the content container.
			mParent = (LottoTicketNormalTabFragment) getFragmentManager().findFragmentById(android.R.id.content);
		}
		if(mParent == null || mParent.mLotto49Tools == null)
		{
			// The host is finishing after a restore without the service; nothing is shown.
			return returnView;
		}
		if(savedInstanceState != null)
		{
			mInitialPosition = savedInstanceState.getInt("initialPosition", mInitialPosition);
		}
		
		Point screenSize = BaseActivity.getBaseActivity().getScreenSize();
		// Only a screen of exactly 480 by 800 gets the small layout; the view inflated first is
		// then discarded.
		if(screenSize.x == 480 && screenSize.y == 800)
		{
			returnView = inflater.inflate(R.layout.lotto_lines_popup_fragment_small_screens_layout, container, false);
		}
		
		// A transparent window background lets only the layout's own drawing show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mLottoLinesViewPager = (ViewPager)returnView.findViewById(R.id.lottoLinesViewPager);
		
		mLotto49LineViewArray = new Lotto49LineView[12];
		
		// Buttons and text views are set up before setNumberOfLineText, which writes to them and
		// changes the arrow state.
		setUpButtons(returnView);
		
		setUpTextViews(returnView);
		
		setNumberOfLineText(mInitialPosition);
		
		mLottoLinesViewPagerAdapter = new LottoLinesViewPagerAdapter();
		mLottoLinesViewPager.setAdapter(mLottoLinesViewPagerAdapter);
		// Jumps to the starting line without animation.
		mLottoLinesViewPager.setCurrentItem(mInitialPosition);
		mLottoLinesViewPager.setOnPageChangeListener(new LottoLinesPagerOnPageChangeListener());
		
		// Returning false lets the pager handle the swipe, and returning true swallows it. Swiping
		// works only from a line with all 6 crosses or none, or while a page change is already
		// under way.
		mLottoLinesViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				int currentIndex = mLottoLinesViewPager.getCurrentItem();
				int numberOfX = mParent.mLotto49Tools.countX(currentIndex);
				boolean isReady = false;
				if(numberOfX == 6 || numberOfX == 0)
				{
					isReady = true;
				}
				if((isScrollEnabled == true) && (isReady == true))
				{
					return false;
				}
				else if(isScrolling)
				{
					return false;
				}
				else
				{
					return true;
				}
				
			}
		});
		
		mLinesPopup = this;
		return returnView;
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Resets the parent's canShowPopup flag to true when the dialog goes away.
		mParent.canShowPopup = true;
	}
	
}
