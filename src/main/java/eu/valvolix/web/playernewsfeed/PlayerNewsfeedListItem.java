/*
 * Builds one row of the player newsfeed list by inflating newsfeed_list_item into this
 * LinearLayout and keeping references to its text, icon and arrow views. A caller fills the row
 * through setNewsFeed, setNewsfeedText, setNewsfeedTextStyle and setNewsfeedIcon. When the row was
 * built with the parent activity, tapping the arrow opens a SocialShareChooser dialog for the
 * stored NewsFeed. That NewsFeed decides whether the arrow is hidden and is passed to the dialog,
 * so setNewsFeed has to run before the arrow is tapped.
 */
package eu.valvolix.web.playernewsfeed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.NewsFeed;
import eu.valvolix.web.socialshare.SocialShareChooser;

/**
 * Implementation of an Player Newsfeed List item view
 */

public class PlayerNewsfeedListItem extends LinearLayout {		
	/**
	 * Null when the one-argument constructor is used, which makes showSocialShareChooser do
	 * nothing.
	 */
	private PlayerNewsfeedActivity mPlayerNewsfeedParent;
	private TextView mNewsfeedTextView;
	private ImageView mIconImageView;
	public ImageView mArrowImageView;
	private NewsFeed mNewsFeed;
	
	// Newsfeed List Item Types
	static public final int NEWSFEED_LIST_ITEM_MORE = 1;
	static public final int NEWSFEED_LIST_ITEM_REGULAR = 2;
	/**
	 * Defaults to the regular type; NEWSFEED_LIST_ITEM_MORE is the only other type defined here.
	 */
	public int mNewsfeedListItemType = NEWSFEED_LIST_ITEM_REGULAR;	
	
	// Newsfeed list item data
	public int mAppEventId = -1;
	public String mAppEventData = "";
	
    /**
     * Sets no parent and no click listener on the arrow, so the share dialog cannot be opened from
     * a row built this way.
     */
    public PlayerNewsfeedListItem(Context context) {
    	super(context);
        LayoutInflater layoutInflater;
        View view;
        
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this item, so the lookups
        // below search that subtree.
        view = layoutInflater.inflate(R.layout.newsfeed_list_item, this);
        
        mNewsfeedTextView = (TextView) view.findViewById(R.id.newsfeedTextView);
        mIconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        
        mArrowImageView = (ImageView) view.findViewById(R.id.arrowImageView);        	        
    }
    
    public PlayerNewsfeedListItem(Context context, PlayerNewsfeedActivity parent) {
    	super(context);
    	mPlayerNewsfeedParent = parent;
    	
        LayoutInflater layoutInflater;
        View view;
  
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.newsfeed_list_item, this);
        
        mNewsfeedTextView = (TextView) view.findViewById(R.id.newsfeedTextView);
        mIconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        
        mArrowImageView = (ImageView) view.findViewById(R.id.arrowImageView);     
        mArrowImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {		
            	showSocialShareChooser();
            }
        });
    }
        
    public void setNewsFeed(NewsFeed newsfeed) {
    	mNewsFeed = newsfeed;
    	
    	// Only ever hides the arrow: with a non-empty SocialShareBody the arrow keeps whatever
    	// visibility it already had. A null newsfeed throws NullPointerException here.
    	if ((mNewsFeed.SocialShareBody == null) || (mNewsFeed.SocialShareBody.isEmpty())) {
    		/* don't display the social share arrow! */
    		mArrowImageView.setVisibility(View.GONE);
    	}    	
    }
    
    public void setNewsfeedText(String newsfeedText) {
    	// On null the previous text stays and only a warning is logged.
    	if (newsfeedText != null) {
    		mNewsfeedTextView.setText(newsfeedText);
    	}
    	else {
    		Log.w("Lotto:", "Newsfeed Text is NULL!");
    	}
    }
    
    public void setNewsfeedTextStyle(String newsfeedTextStyle) {
    	if (newsfeedTextStyle != null) {
    		
    		// Only "B", in either case, changes the typeface; any other value leaves the current
    		// typeface unchanged.
    		if (newsfeedTextStyle.equalsIgnoreCase("B")) {    			
    			mNewsfeedTextView.setTypeface(null, Typeface.BOLD);
    		}
    	}
    	else {
    		Log.w("Lotto:", "Newsfeed Text is NULL!");
    	}
    }
    
    public void setNewsfeedIcon(int iconId) {
    	mIconImageView.setImageResource(iconId);
    }
    
    private void showSocialShareChooser() {    

		try {
			// The dialog opens only with a parent activity and a non-empty share body; a null
			// mNewsFeed throws here and lands in the catch below.
			if ((mPlayerNewsfeedParent != null) &&
				(mNewsFeed.SocialShareBody != null) &&
				(!mNewsFeed.SocialShareBody.isEmpty())) {


				SocialShareChooser dialog = new SocialShareChooser(BaseActivity.getBaseActivity().getApplicationContext(), mPlayerNewsfeedParent, mNewsFeed);
				dialog.show(mPlayerNewsfeedParent.getFragmentManager(),"SocialShareChooser");
			}
		}
		catch (Exception ex) {
			// Failures are swallowed and logged only when Settings.useLogger is set.
			if (Settings.useLogger) {	    	
				Log.w("Lotto:", "Newsfeed SocialShareChooser Exception ---> " + ex.getMessage());
			}
		}
    }
}
