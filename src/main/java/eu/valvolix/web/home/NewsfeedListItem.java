/*
 * One newsfeed row that inflates its layout into itself and shows a text, an optional bold style,
 * an icon and a share arrow. The owning screen is either the home activity or the player newsfeed
 * activity. Tapping the arrow opens a share chooser attached to whichever of the two was given,
 * preferring the home one.
 */
package eu.valvolix.web.home;

import android.content.Context;
import android.graphics.Color;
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
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.socialshare.SocialShareChooser;

public class NewsfeedListItem extends LinearLayout{
	
	private NewsFeed mNewsFeed;
	
	public int 		mAppEventId = -1;
	public String 	mAppEventData = "";

	private HomeActivity 		 mHomeParent = null;
	private PlayerNewsfeedActivity mPlayerNewsfeedParent = null;
	public View view;
	private TextView mNewsfeedTextView;
	private ImageView mIconImageView;
	// for social share --------------------
	public ImageView mArrowImageView;
	
	public NewsfeedListItem(Context context, boolean home, HomeActivity homeParent, PlayerNewsfeedActivity playerNewsfeedActivity) {
		super(context);
		LayoutInflater inflater;
		mHomeParent			   = homeParent;
		mPlayerNewsfeedParent  = playerNewsfeedActivity;
		inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to the item, so view refers to the item
		// itself and the lookups below search its children.
		view= inflater.inflate(R.layout.newsfeed_list_item, this);

		// home only adds a red background; the parent arguments alone decide where the share
		// chooser is shown.
		if (home) {
			setBackgroundColor(Color.RED);
		}

		mNewsfeedTextView = (TextView) view.findViewById(R.id.newsfeedTextView);
		mIconImageView = (ImageView) view.findViewById(R.id.iconImageView);
		mArrowImageView   = (ImageView) view.findViewById(R.id.arrowImageView);
		
		mArrowImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSocialShareChooser();
			}
		});
	}
	
	public void setNewsFeed(NewsFeed newsFeed){
		mNewsFeed = newsFeed;
		// The arrow is hidden when there is nothing to share and is never made visible again by
		// this class, so a feed set later with a share body leaves it hidden.
		if(mNewsFeed.SocialShareBody == null || mNewsFeed.SocialShareBody.isEmpty())
			mArrowImageView.setVisibility(View.GONE);
	}
	
	public void setNewsfeedText(String text) {
		if (text != null) {
			mNewsfeedTextView.setText(text);
		} else {
			if (Settings.useLogger) Log.w ("Lotto:", "Newsfeed Text is NULL!");
		}
	}
	
	public void setNewsfeedTextStyle(String style) {
		if(style!=null) {
			// Only B, in either case, changes the typeface; other values leave the current one
			// untouched, including a bold set earlier.
			if(style.equalsIgnoreCase("B")) {
				mNewsfeedTextView.setTypeface(null, Typeface.BOLD);
			}
		} else {
			if (Settings.useLogger) Log.w ("Lotto:", "Newsfeed Text is NULL!");
		}
	}	
	
	public void setNewsfeedIcon(int iconId) {
		mIconImageView.setImageResource(iconId);
	}
	
	private void showSocialShareChooser(){
		try{
			// The home path shows the chooser without checking the share body, and the arrow is
			// clickable only while it is visible; the player path checks the body again.
			if(mHomeParent != null){
				SocialShareChooser fbShareChooser = new SocialShareChooser(BaseActivity.getBaseActivity().getApplicationContext(), mHomeParent, mNewsFeed);
				fbShareChooser.show(mHomeParent.getFragmentManager(), "SocialShareChooser");
			}
			else if(mPlayerNewsfeedParent != null && mNewsFeed.SocialShareBody != null && !mNewsFeed.SocialShareBody.isEmpty()){
				SocialShareChooser fbShareChooser = new SocialShareChooser(BaseActivity.getBaseActivity().getApplicationContext(), mPlayerNewsfeedParent, mNewsFeed);
				fbShareChooser.show(mPlayerNewsfeedParent.getFragmentManager(), "SocialShareChooser");
			}
		}
		catch(Exception ex){
			// Errors such as a missing feed entry are only logged, so the tap then has no visible
			// effect.
			if (Settings.useLogger) Log.w ("Lotto:", "Newsfeed SocialShareChooser Exception ---> " + ex.getMessage());
		}
	}	
}
