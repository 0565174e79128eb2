/*
 * A list that displays pre-built row views held by the home activity in mNewsfeedListItemsVector
 * and fetches each row by position. It reports no rows until setParentActivity supplies that
 * activity.
 */
package eu.valvolix.web.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class NewsfeedListView extends ListView {

	private HomeActivity mHomeScreenActivity;
	
	public NewsfeedListView(Context context) {
		super(context);
		configureListView();

	}

	public NewsfeedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureListView();

	}

	public NewsfeedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureListView();

	}

	private void configureListView() {

		setAdapter(new MyHistoryListAdapter(getContext()));
		// A zero cache colour hint is transparent, so scrolling does not paint a solid background
		// behind the rows; a zero divider height removes row separators.
		setCacheColorHint(0);
		setChoiceMode(ListView.CHOICE_MODE_NONE);
		setDividerHeight(0);

	}

	/**
	 * Must be called after the activity changes its vector, since the adapter keeps no copy and
	 * reads the count and rows on demand.
	 */
	public void notifyDataSetChanged() {

		((MyHistoryListAdapter) getAdapter()).notifyDataSetChanged();

	}

	class MyHistoryListAdapter extends BaseAdapter {

		public MyHistoryListAdapter(Context context) {

		}

		public int getCount() {

			if(mHomeScreenActivity != null && mHomeScreenActivity.mNewsfeedListItemsVector != null){
				
				return mHomeScreenActivity.mNewsfeedListItemsVector != null ? mHomeScreenActivity.mNewsfeedListItemsVector.size() : 0;
			}
			
			return 0;
		}

		public Object getItem(int i) {

			return null;
		}

		public long getItemId(int i) {

			return i;
		}

		public View getView(int i, View reusableView, ViewGroup viewGroup) {
			
			if(mHomeScreenActivity != null && mHomeScreenActivity.mNewsfeedListItemsVector != null){
				
				// reusableView is ignored and the stored element is returned as is, so each vector
				// element must be a View.
				return (View) mHomeScreenActivity.mNewsfeedListItemsVector.elementAt(i);
			}
			
			return null;
		}
	}
	
	public void setParentActivity(HomeActivity activity){
		mHomeScreenActivity = activity;
	}
}
