/*
 * Shows a six-page picture tutorial in an untitled dialog with a transparent window, using a
 * ViewPager whose adapter builds one ImageView per page. The page-change listener's onPageScrolled
 * is the one place that syncs mCurrentPosition, the title and body text, the six indicator dots,
 * arrow visibility and which button bar is visible. The arrow and next buttons only move the pager
 * with setCurrentItem, so the listener catches up on the rest once the pager scrolls. On the last
 * page the register/home bar gives way to a final close bar, and the final close button dismisses
 * only while that bar is shown.
 */
package eu.valvolix.web.tutorial;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;

public class TutorialViewPagerFragment extends DialogFragment {

	private TutorialViewPagerAdapter mTutorialViewPagerAdapter;
	private ViewPager mTutorialViewPager;
	/**
	 * Index of the page on screen, 0 to 5. It is written by the arrow handlers and by
	 * onPageScrolled, and the next button reads it as the base for the following page.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Alternative button bars: the register/home bar is visible on pages 0 to 4, and the final
	 * close bar only on page 5.
	 */
	private RelativeLayout mRegisterOrHomeButtonsRelativeLayout, mTutorialFinalCloseRelativeLayout;

	public TutorialViewPagerFragment() {

		// Removes the dialog title bar; a theme of 0 keeps the default theme for that style.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tutorial_view_pager_dialog_fragment, container, false);
		// getDialog() is non-null only when the fragment is shown as a dialog, so this fragment
		// must be shown with show() rather than embedded in a layout.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView tutorialTitleTextView = (TextView) view.findViewById(R.id.tutorialTitleTextView);
		final TextView tutorialTextTextView = (TextView) view.findViewById(R.id.tutorialTextTextView);

		mTutorialViewPager = (ViewPager) view.findViewById(R.id.lottoLinesViewPager);
		mTutorialViewPagerAdapter = new TutorialViewPagerAdapter();
		mTutorialViewPager.setAdapter(mTutorialViewPagerAdapter);
		// mCurrentPosition is 0 on a fresh instance, so the pager opens on the first page.
		mTutorialViewPager.setCurrentItem(mCurrentPosition);

		mRegisterOrHomeButtonsRelativeLayout = (RelativeLayout) view.findViewById(R.id.registerOrHomeButtonsRelativeLayout);
		mTutorialFinalCloseRelativeLayout = (RelativeLayout) view.findViewById(R.id.tutorialFinalCloseRelativeLayout);

		ImageView crossButtonImageView = (ImageView) view.findViewById(R.id.crossCloseImageView);
		crossButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		final ImageView scrollArrowRightImageView = (ImageView) view.findViewById(R.id.scrollLinesRightImageView);
		final ImageView scrollArrowLeftImageView = (ImageView) view.findViewById(R.id.scrollLinesLeftImageView);

		// Set scroll right on click
		scrollArrowRightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The upper bound 5 is the last index of the six pages that getCount reports, so
				// the pager is never asked for page 6.
				if (mCurrentPosition < 5) {

					mCurrentPosition = mCurrentPosition + 1;
					mTutorialViewPager.setCurrentItem(mCurrentPosition);

					scrollArrowLeftImageView.setVisibility(View.VISIBLE);

					if (mCurrentPosition == 5) {

						scrollArrowLeftImageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Set scroll left on click
		scrollArrowLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stops at index 0 so the pager is never asked for a negative page.
				if (mCurrentPosition > 0) {

					mCurrentPosition = mCurrentPosition - 1;
					mTutorialViewPager.setCurrentItem(mCurrentPosition);
					scrollArrowRightImageView.setVisibility(View.VISIBLE);

					if (mCurrentPosition == 0) {

						scrollArrowRightImageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		final ImageView firstPageIndicatorImageView = (ImageView) view.findViewById(R.id.firstPageIndicatorImageView);
		final ImageView secondPageIndicatorImageView = (ImageView) view.findViewById(R.id.secondPageIndicatorImageView);
		final ImageView thirdPageIndicatorImageView = (ImageView) view.findViewById(R.id.thirdPageIndicatorImageView);
		final ImageView fourthPageIndicatorImageView = (ImageView) view.findViewById(R.id.fourthPageIndicatorImageView);
		final ImageView fifthPageIndicatorImageView = (ImageView) view.findViewById(R.id.fivePageIndicatorImageView);
		final ImageView sixPageIndicatorImageView = (ImageView) view.findViewById(R.id.sixPageIndicatorImageView);

		// Every page-dependent widget is updated from this listener, so any visibility the click
		// handlers set is overwritten as soon as the pager scrolls.
		mTutorialViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// onPageScrolled fires repeatedly during a drag or an animated move, with position as
			// the index of the leftmost visible page. For example, swiping from page 2 to page 3
			// keeps page 2's text and dot until the scroll settles with position 3.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Current position is the value of the current viewpager page
				mCurrentPosition = position;

				// Both arrows are made visible first so that only the edge arrow ends up hidden:
				// the left arrow at 0 and the right arrow at 5.
				scrollArrowLeftImageView.setVisibility(View.VISIBLE);
				scrollArrowRightImageView.setVisibility(View.VISIBLE);

				if (mCurrentPosition == 5) {

					scrollArrowRightImageView.setVisibility(View.INVISIBLE);
				} else if (mCurrentPosition == 0) {

					scrollArrowLeftImageView.setVisibility(View.INVISIBLE);
				}

				// Each case sets that screen's title and text strings, marks its own dot selected
				// and the others unselected, and picks which button bar is visible.
				switch (mCurrentPosition) {
					case 0:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_one_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_one_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);

						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.VISIBLE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.GONE);

						break;
					case 1:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_two_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_two_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);

						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.VISIBLE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.GONE);

						break;
					case 2:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_three_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_three_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);

						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.VISIBLE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.GONE);

						break;
					case 3:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_four_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_four_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);

						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.VISIBLE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.GONE);

						break;
					case 4:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_five_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_five_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);

						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.VISIBLE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.GONE);

						break;
					case 5:
						tutorialTitleTextView.setText(getString(R.string.tutorial_screen_six_title_text));
						tutorialTextTextView.setText(getString(R.string.tutorial_screen_six_text));

						firstPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						secondPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						thirdPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fourthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						fifthPageIndicatorImageView.setImageResource(R.drawable.pager_dot_unselected_for_grey_bg);
						sixPageIndicatorImageView.setImageResource(R.drawable.pager_dot_selected);

						// On the last page the register/home bar is set to GONE, so it takes no
						// space, and the final close bar takes its place.
						mRegisterOrHomeButtonsRelativeLayout.setVisibility(View.GONE);
						mTutorialFinalCloseRelativeLayout.setVisibility(View.VISIBLE);

						break;
				}
			}

			// Left empty; all page-dependent updates happen in onPageScrolled above.
			@Override
			public void onPageSelected(int position) {


			}

			@Override
			public void onPageScrollStateChanged(int state) {


			}
		});

		Button homeButton = (Button) view.findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		Button nextButton = (Button) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// +1 to viewpager
				if (mCurrentPosition < 5) {

					// Only asks the pager to move. mCurrentPosition is then updated by
					// onPageScrolled as the pager reaches the new page, so from page 3 a tap goes
					// to page 4.
					mTutorialViewPager.setCurrentItem(mCurrentPosition + 1);
				}
			}
		});

		// Tutorial final close button
		Button finalCloseButton = (Button) view.findViewById(R.id.tutorialFinalCloseButton);
		finalCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isShown() is true only when the bar and all its ancestors are visible, which
				// onPageScrolled arranges only on page 5.
				if (mTutorialFinalCloseRelativeLayout.isShown()) {

					dismiss();
				}
			}
		});

		return view;
	}

	/**
	 * Creates each page's ImageView on demand and uses that view itself as the page key.
	 */
	private class TutorialViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ViewPager viewPager = (ViewPager) container;

			// A position outside 0 to 5 would leave the ImageView without an image, but getCount
			// limits positions to that range.
			ImageView imageView = new ImageView(getActivity().getApplicationContext());

			switch (position) {
				case 0:

					imageView.setImageResource(R.drawable.tutorial_page_one);

					break;
				case 1:

					imageView.setImageResource(R.drawable.tutorial_page_two);

					break;
				case 2:

					imageView.setImageResource(R.drawable.tutorial_page_three);

					break;
				case 3:

					imageView.setImageResource(R.drawable.tutorial_page_four);

					break;
				case 4:

					imageView.setImageResource(R.drawable.tutorial_page_five);

					break;
				case 5:

					imageView.setImageResource(R.drawable.tutorial_page_six);

					break;
			}

			// The page has to be added to the container here, because the returned object is only
			// used as a key.
			viewPager.addView(imageView);

			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager treat every existing page as removed when
			// notifyDataSetChanged is called, so all pages are rebuilt through instantiateItem.
			return POSITION_NONE;
		}

		/**
		 * Reverses instantiateItem by removing the same ImageView that was returned as the key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {

			((ViewPager) container).removeView((View) view);
		}

		/**
		 * Six pages, which matches the 0 to 5 bounds used in the arrow, next-button and listener
		 * code.
		 */
		@Override
		public int getCount() {

			return 6;
		}

		/**
		 * An identity check is enough because instantiateItem returns the added view as its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}
}
