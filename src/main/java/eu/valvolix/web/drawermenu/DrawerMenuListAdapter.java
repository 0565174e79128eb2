/*
 * Builds the navigation drawer's rows from the user's login state and draws each row with a layout
 * chosen by the item's type. The constructor calls createMenuItemList, which fills menuItemList in
 * a fixed order. getView reads that list, plus the current login, cart and stored Facebook data,
 * at draw time. The selection setters clear and set isSelected flags and then call
 * notifyDataSetChanged, so the list view redraws from the same shared list. Each construction
 * overwrites the static adapter and handler fields, and any message sent to that handler rebuilds
 * the list from the current login state.
 */
package eu.valvolix.web.drawermenu;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.socialshare.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DrawerMenuListAdapter extends BaseAdapter
{
	/**
	 * Replaced with a new list on every createMenuItemList call, and the order of additions fixes
	 * each row's position, so callers that pass positions depend on that order.
	 */
	public ArrayList<DrawerMenuItem> 				menuItemList;   										// Menu items
	private Activity 								mParent; 												// Parent activity
	/**
	 * Points at the most recently constructed adapter, because the constructor overwrites it, so
	 * only the latest drawer is reachable through it.
	 */
	public static DrawerMenuListAdapter 			mDrawerMenuListAdapter;
	/**
	 * Replaced on each construction, so messages sent to it reach only the latest adapter; what
	 * the message contains is ignored.
	 */
	public static TheHandler 						mHandler;	 											// Handler that rebuilds the menu

	// Constructor
	public DrawerMenuListAdapter(Activity parent)
	{		
		// Stored before createMenuItemList runs because that method reads strings and drawables
		// through this activity's resources.
		mParent = parent;
		mDrawerMenuListAdapter = this;
		mHandler = new TheHandler(mDrawerMenuListAdapter);
		createMenuItemList();		
	}

	@Override
	public int getCount()
	{
		// menuItemList is never null once construction finishes, because the constructor builds it
		// before the adapter can be used.
		return menuItemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return menuItemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the ID, so IDs shift after a rebuild: Settings is at 5 when
		// logged out but at 10 after a full login adds five rows after Results.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		DrawerMenuItem currentItem = menuItemList.get(position);
		View rowView = convertView;
		LayoutInflater inflater = mParent.getLayoutInflater();

		// Each case inflates a new row with a null root, so convertView is never recycled and the
		// root's layout_* attributes are not applied against the parent; a type with no case
		// returns convertView unchanged.
		switch(currentItem.mSlideMenuItemType)
		{
		// Home Item
		case 1:
			rowView = inflater.inflate(R.layout.slide_menu_home_list_item, null); 
			break;
			// Shopping cart item
		case 8:
			rowView = inflater.inflate(R.layout.slide_menu_icon_text_shopping_cart_item, null);
			TextView shoppingCartTV = (TextView) rowView.findViewById(R.id.slideItemMenuIconShoppingCartItemTextTextView);
			TextView ticketsNumTV = (TextView) rowView.findViewById(R.id.slideItemMenuIconTextShoppingCartItemTicketsTextView);
			// Concatenating with an empty string makes the cart count text, so setText gets a
			// CharSequence; the count is read again on every draw, so a redraw is enough to update
			// it.
			String ticketsNum = "" + BaseActivity.getBaseActivity().checkForShoppingCartTickets();
			shoppingCartTV.setText(currentItem.mSlideMenuPlainItemMainText);
			ticketsNumTV.setText(ticketsNum);

			break;
			// User Account item
		case 6:
			rowView = inflater.inflate(R.layout.slide_menu_my_profile_item, null);
			TextView userName = (TextView) rowView.findViewById(R.id.slideMenuItemUserNameTextView);
			TextView userAddress = (TextView) rowView.findViewById(R.id.slideMenuItemUserAdressTextView);

			ImageView imageAvatar = (ImageView)rowView.findViewById(R.id.avatarImageView);

			// A selected profile row uses the active color and icon; a missing icon leaves the
			// layout's own image in place.
			if(currentItem.isSelected)
			{
				userName.setTextColor(currentItem.mSlideMenuItemTextColorActive);
				userAddress.setTextColor(currentItem.mSlideMenuItemTextColorActive);

				if(currentItem.mSlideMenuItemIconActive != null)
					imageAvatar.setImageDrawable(currentItem.mSlideMenuItemIconActive);
			}
			else
			{
				userName.setTextColor(currentItem.mSlideMenuItemTextColor);
				userAddress.setTextColor(currentItem.mSlideMenuItemTextColor);

				if(currentItem.mSlideMenuItemIcon != null)
					imageAvatar.setImageDrawable(currentItem.mSlideMenuItemIcon);
			}

			// Login is read at draw time, so a complete login fills the name and city; with no
			// login or a partial one, both text views keep their layout text.
			LoginInfoDO loginInfoDO = (LoginInfoDO)BaseActivity.getBaseActivity().checkForLoginState();
			String userFullName = "";

			if(loginInfoDO != null && loginInfoDO.Player != null && !loginInfoDO.Player.IsPartial)
			{
				// The space is added only after a first name, so "A" plus "B" gives "A B", a last
				// name alone gives "B", and a first name alone keeps a trailing space.
				if(loginInfoDO.Player.FirstName != null)
				{
					userFullName += loginInfoDO.Player.FirstName;
					userFullName += " ";
				}

				if(loginInfoDO.Player.LastName != null)
					userFullName += loginInfoDO.Player.LastName;

				userName.setText(userFullName);

				if(loginInfoDO.Player.City != null)
					userAddress.setText(loginInfoDO.Player.City);
			}

			try
			{
				// Any exception here, such as a missing service or a stored value of another type,
				// is caught below; the avatar views then keep the visibility set by the layout.
				FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");

				RoundedImageView fbAvatarPictureView = (RoundedImageView)rowView.findViewById(R.id.fbAvatarPictureView);

				// Load the img 
				if(facebookInfo != null && facebookInfo.id != null)
				{
					// The stored id is put into a Graph API square-picture URL. Picasso loads it
					// in the background into the rounded view while the plain avatar is hidden.
					String facebookIconURL = "https://graph.facebook.com/" + facebookInfo.id + "/picture?type=square";
					Picasso.with(BaseActivity.getBaseActivity())
					.load(facebookIconURL)
					.into(fbAvatarPictureView);

					imageAvatar.setVisibility(View.GONE);
					fbAvatarPictureView.setVisibility(View.VISIBLE);
				}
				else
				{
					imageAvatar.setVisibility(View.VISIBLE);
					fbAvatarPictureView.setVisibility(View.GONE);
				}

			}
			catch(Exception ex)
			{
				// The failure is logged only when Settings.useLogger is on; otherwise the row is
				// drawn as it stands without a message.
				if(Settings.useLogger)
					Log.w("Lotto:", "FACEBOOK AVATAR ----> Exception: " + ex.getMessage());
			}

			break;
			// Icon, text and price item
		case 5:
			rowView = inflater.inflate(R.layout.slide_menu_icon_text_price_item, null);

			final RelativeLayout mainLayout = (RelativeLayout)rowView.findViewById(R.id.slideMenuIconTextPriceItemMainRelativeLayout);

			// Zero or a negative value means no background was set, so the layout's background
			// stays.
			if(currentItem.mSlideMenuItemBackgroundResource > 0)
				mainLayout.setBackgroundResource(currentItem.mSlideMenuItemBackgroundResource);

			TextView iconPlainItemMainTV = (TextView) rowView.findViewById(R.id.slideItemMenuIconPriceItemTextTextView);
			iconPlainItemMainTV.setText(currentItem.mSlideMenuPlainItemMainText);

			TextView iconPlainItemPriceTV = (TextView) rowView.findViewById(R.id.slideItemMenuIconTextPriceItemPriceTextView);
			iconPlainItemPriceTV.setText(currentItem.mSlideMenuPlainItemPriceText);

			ImageView imageView = (ImageView)rowView.findViewById(R.id.slideMenuIconTextPriceItemIconImageView);

			// Selection chooses the color for both texts and which icon to show, but the switch
			// below can override both for particular IDs.
			if(currentItem.isSelected)
			{
				iconPlainItemMainTV.setTextColor(currentItem.mSlideMenuItemTextColorActive);
				iconPlainItemPriceTV.setTextColor(currentItem.mSlideMenuItemTextColorActive);

				if(currentItem.mSlideMenuItemIconActive != null)
					imageView.setImageDrawable(currentItem.mSlideMenuItemIconActive);
			}
			else
			{
				iconPlainItemMainTV.setTextColor(currentItem.mSlideMenuItemTextColor);
				iconPlainItemPriceTV.setTextColor(currentItem.mSlideMenuItemTextColor);

				if(currentItem.mSlideMenuItemIcon != null)
					imageView.setImageDrawable(currentItem.mSlideMenuItemIcon);
			}

			// Item-specific text colors, icons and balance
			switch(currentItem.mSlideMenuItemId)
			{
			// Lotto, EJP and GSP get a fixed text color and the inactive icon even when selected,
			// so selecting them changes only the price text color.
			case 1: // Lotto

				iconPlainItemMainTV.setTextColor(BaseActivity.getBaseActivity().getResources().getColor(R.color.go_lotto_red_color));
				imageView.setImageDrawable(currentItem.mSlideMenuItemIcon);
				break;
			case 3: // EJP

				iconPlainItemMainTV.setTextColor(BaseActivity.getBaseActivity().getResources().getColor(R.color.white_color));
				imageView.setImageDrawable(currentItem.mSlideMenuItemIcon);
				break;
			case 4: // GSP

				iconPlainItemMainTV.setTextColor(BaseActivity.getBaseActivity().getResources().getColor(R.color.white_color));
				imageView.setImageDrawable(currentItem.mSlideMenuItemIcon);
				break;
			// Only My Account puts the formatted player balance in the price slot, replacing the
			// empty string set at build. Player must be non-null whenever login info exists.
			case 6: // My Account

				LoginInfoDO loginInfoDO_mAcc = (LoginInfoDO)BaseActivity.getBaseActivity().checkForLoginState();
				if(loginInfoDO_mAcc != null)
				{
					TextView priceTV_mAcc = (TextView)rowView.findViewById(R.id.slideItemMenuIconTextPriceItemPriceTextView);
					String playerBalanceStr_mAcc = BaseActivity.formatCurrency(loginInfoDO_mAcc.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId());
					priceTV_mAcc.setText(playerBalanceStr_mAcc);
				}

				break;

			}

			break;
			// Plain text item
		case 3:
			rowView = inflater.inflate(R.layout.slide_menu_plain_text_list_item, null);

			// Log off
			if(currentItem.mSlideMenuItemId == 9)
			{
				if(BaseActivity.getBaseActivity().checkForLoginState() != null) // User is logged - Show Logout
				{
					if(Settings.useLogger)
						Log.w("Lotto:", "createMenuItemList() --- > slide_menu_log_off");

					currentItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_log_off);
				}
				else // User isn't logged - Show Login 
				{
					if(Settings.useLogger)
						Log.w("Lotto:", "createMenuItemList() --- > slide_menu_log_on");

					currentItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_log_in);
				}
			}

			TextView plainItemMainTV = (TextView) rowView.findViewById(R.id.slideMenuPlainItemMainTextView);
			plainItemMainTV.setText(currentItem.mSlideMenuPlainItemMainText);

			TextView plainItemPriceTV = (TextView) rowView.findViewById(R.id.slideMenuPlainItemPriceTextView);
			plainItemPriceTV.setText(currentItem.mSlideMenuPlainItemPriceText);

			final ImageView slideMenuSelectedItemIndicator = (ImageView)rowView.findViewById(R.id.slideMenuSelectedItemIndicatorImageView);

			// Only visibility is turned on here; an unselected row keeps the indicator state its
			// layout gives it.
			if(currentItem.isSelected)
				slideMenuSelectedItemIndicator.setVisibility(View.VISIBLE);

			final int pos_plain = position;
			RelativeLayout listItemSelectorRelLay = (RelativeLayout)rowView.findViewById(R.id.listItemSelectorRelativeLayout);

			// Touching the row marks its position as selected and redraws every row at once,
			// before the click is handled.
			listItemSelectorRelLay.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					setSelectedIndicatorForPos(pos_plain);
					// Returning false leaves the touch unconsumed, so the list's own click
					// handling still runs after the selection update.
					return false;
				}
			});

			// Shows the same balance as the type-5 My Account row, but in this layout's price text
			// view.
			if(currentItem.mSlideMenuItemId == 6) // * * * Player Account Balance * * *
			{
				LoginInfoDO loginInfoDO_mAcc = (LoginInfoDO)BaseActivity.getBaseActivity().checkForLoginState();
				if(loginInfoDO_mAcc != null)
				{
					TextView priceTV_mAcc = (TextView)rowView.findViewById(R.id.slideMenuPlainItemPriceTextView);
					String playerBalanceStr_mAcc = BaseActivity.formatCurrency(loginInfoDO_mAcc.Player.Balance, BaseActivity.getBaseActivity().getCurrencyFormatId());
					priceTV_mAcc.setText(playerBalanceStr_mAcc);
				}
			}

			break;
			// Separator item
		case 4:
			// Separator and text rows share one layout; the separator shows
			// mSlideMenuSeparatorText while the text row below shows the main text.
			rowView = inflater.inflate(R.layout.slide_menu_text_item, null);

			TextView SeparatorTV = (TextView) rowView.findViewById(R.id.slideMenuTextTextView);
			SeparatorTV.setText(currentItem.mSlideMenuSeparatorText);	

			break;
			// Text item
		case 7:
			rowView = inflater.inflate(R.layout.slide_menu_text_item, null);

			TextView newsSeparatorTV = (TextView) rowView.findViewById(R.id.slideMenuTextTextView);
			newsSeparatorTV.setText(currentItem.mSlideMenuPlainItemMainText);	

			break;
		}

		return rowView;
	}

	// The method creates sliding menu items depending on the user state - logged or not
	public void createMenuItemList()
	{
		// Reads BaseActivity.getBaseActivity() for the login state, so that activity must exist.
		// Logged out gives 18 rows, a partial login 18, and a complete login 22.
		if(Settings.useLogger)
			Log.w("Lotto:", "createMenuItemList() --- > Called!");

		// A fresh list drops every isSelected flag, so after a rebuild no row is highlighted until
		// a selection setter runs again.
		menuItemList = new ArrayList<DrawerMenuItem>();

		// Check user login state
		LoginInfoDO loginInfoDO = (LoginInfoDO)BaseActivity.getBaseActivity().checkForLoginState();

		// Navigation
		// Home - for both states
		DrawerMenuItem homeMenuItem = new DrawerMenuItem(5);
		// Home's ID 0 matches no case in getView's inner ID switch, so its color and icon follow
		// selection like an ordinary row.
		homeMenuItem.mSlideMenuItemId = 0;
		homeMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_home_icon_white);
		homeMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_home_icon_active);
		homeMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_home);
		homeMenuItem.mSlideMenuPlainItemPriceText = "";
		homeMenuItem.mSlideMenuItemBackgroundResource = R.drawable.bg_navigation_item;
		homeMenuItem.isSelected = false;
		menuItemList.add(homeMenuItem);

		// Lotto

		DrawerMenuItem lottoMenuItem = new DrawerMenuItem(5);
		// Lotto sets no active icon; getView's ID 1 case shows the inactive icon in any case and
		// colors the text red.
		lottoMenuItem.mSlideMenuItemId = 1;
		lottoMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_item_lotto_icon);
		lottoMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_lotto);
		lottoMenuItem.mSlideMenuPlainItemPriceText = "";
		lottoMenuItem.mSlideMenuItemBackgroundResource = R.drawable.bg_navigation_lotto;
		lottoMenuItem.isSelected = false;
		menuItemList.add(lottoMenuItem);

		// EJP
		DrawerMenuItem ejpMenuItem = new DrawerMenuItem(5);
		// IDs 3 and 4 reach getView's white-text case, so EJP and GSP share the same fixed color
		// rule.
		ejpMenuItem.mSlideMenuItemId = 3;
		ejpMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_item_ejp_icon);
		ejpMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_ejp);
		ejpMenuItem.mSlideMenuPlainItemPriceText = "";
		ejpMenuItem.mSlideMenuItemBackgroundResource = R.drawable.bg_navigation_ejp;
		menuItemList.add(ejpMenuItem);

		// GSP
		DrawerMenuItem gspMenuItem = new DrawerMenuItem(5);
		gspMenuItem.mSlideMenuItemId = 4;
		gspMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_item_gsp_icon);
		gspMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_gsp);
		gspMenuItem.mSlideMenuPlainItemPriceText = "";
		gspMenuItem.mSlideMenuItemBackgroundResource = R.drawable.bg_navigation_gsp;
		menuItemList.add(gspMenuItem);

		// Results
		DrawerMenuItem resultsMenuItem = new DrawerMenuItem(5);
		// Results is the last row before the login-dependent block, so it stays at position 4 in
		// every state.
		resultsMenuItem.mSlideMenuItemId = 12;
		resultsMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_results);
		resultsMenuItem.mSlideMenuPlainItemPriceText = "";
		resultsMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_draw_results_icon_white);
		resultsMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_draw_results_icon_active);
		menuItemList.add(resultsMenuItem);

		// User is logged
		if(loginInfoDO != null && !loginInfoDO.Player.IsPartial)
		{
			// Shopping cart
			DrawerMenuItem shoppingCartMenuItem = new DrawerMenuItem(8);
			// The cart is added only for a complete login, meaning non-null login info whose
			// Player is not partial. Its ticket count is filled when the row is drawn.
			shoppingCartMenuItem.mSlideMenuItemId = 22;
			shoppingCartMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.shopping_cart);
			shoppingCartMenuItem.mSlideMenuPlainItemPriceText = "";
			shoppingCartMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_shopping_cart);
			shoppingCartMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_shopping_cart_active);
			menuItemList.add(shoppingCartMenuItem);

			// My profile section

			DrawerMenuItem profileMenuItem = new DrawerMenuItem(6);
			// No text is set here because the profile row takes its name and city from the login
			// data at draw time.
			profileMenuItem.mSlideMenuItemId = 7;
			profileMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_my_profile_icon_white);
			profileMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_my_profile_icon_active);
			menuItemList.add(profileMenuItem);

			// My game
			DrawerMenuItem myGameMenuItem = new DrawerMenuItem(5);
			myGameMenuItem.mSlideMenuItemId = 5;
			myGameMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_my_game);
			myGameMenuItem.mSlideMenuPlainItemPriceText = "";
			myGameMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_placeholder_icon_white);
			myGameMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_placeholder_icon_active);
			menuItemList.add(myGameMenuItem);

			// Newsfeed
			DrawerMenuItem newsfeedMenuItem = new DrawerMenuItem(5);
			newsfeedMenuItem.mSlideMenuItemId = 14;
			newsfeedMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_newsfeed);
			newsfeedMenuItem.mSlideMenuPlainItemPriceText = "";
			newsfeedMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_newsfeed_icon_white);
			newsfeedMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_newsfeed_icon_active);
			menuItemList.add(newsfeedMenuItem);

			// My Account
			DrawerMenuItem myAccountMenuItem = new DrawerMenuItem(5);
			// ID 6 brings the balance into the price slot when drawn. With a complete login this
			// row sits at position 9.
			myAccountMenuItem.mSlideMenuItemId = 6;
			myAccountMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_my_account);
			myAccountMenuItem.mSlideMenuPlainItemPriceText = "";
			myAccountMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_my_account_icon_white);
			myAccountMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_my_account_icon_active);
			menuItemList.add(myAccountMenuItem);

		}

		// My settings
		DrawerMenuItem mySettingsMenuItem = new DrawerMenuItem(5);
		mySettingsMenuItem.mSlideMenuItemId = 8;
		mySettingsMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_my_settings);
		mySettingsMenuItem.mSlideMenuPlainItemPriceText = "";
		mySettingsMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_settings_icon_white);
		mySettingsMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_settings_icon_active);
		menuItemList.add(mySettingsMenuItem);

		// New User Registration
		// Show the registration button only if the user is not logged in
		if(loginInfoDO == null)
		{
			// New registration and finish registration both use ID 20. At most one of them is
			// added, so selecting by ID 20 highlights whichever is present.
			DrawerMenuItem newUserRegistrationMenuItem = new DrawerMenuItem(5);
			newUserRegistrationMenuItem.mSlideMenuItemId = 20;
			newUserRegistrationMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_new_user_registration);
			newUserRegistrationMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_register_new_icon_white);
			newUserRegistrationMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_register_new_icon_active);
			menuItemList.add(newUserRegistrationMenuItem);
		}
		else if(loginInfoDO.Player.IsPartial) // Partial
		{
			// The user has not finished the registration process yet
			// Show FINISH REGISTRATION button
			DrawerMenuItem newFinishRegistrationMenuItem = new DrawerMenuItem(5);
			newFinishRegistrationMenuItem.mSlideMenuItemId = 20;
			newFinishRegistrationMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_finish_registration);
			newFinishRegistrationMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_register_new_icon_white);
			newFinishRegistrationMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_register_new_icon_active);
			menuItemList.add(newFinishRegistrationMenuItem);
		}


		// Log off
		DrawerMenuItem LogOffMenuItem = new DrawerMenuItem(5);
		// One item with ID 9 serves as both Login and Log off. Its label and icons reflect the
		// login state at build time, so a login change needs a rebuild, for example a message to
		// mHandler.
		LogOffMenuItem.mSlideMenuItemId = 9;
		if(loginInfoDO != null) // User is logged - Show Logout
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "createMenuItemList() --- > slide_menu_log_off");

			LogOffMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_log_off);

			LogOffMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_logout_icon_white);
			LogOffMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_logout_icon_active);
		}
		else // User isn't logged - Show Login 
		{
			if(Settings.useLogger)
				Log.w("Lotto:", "createMenuItemList() --- > slide_menu_log_on");

			LogOffMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_log_in);

			LogOffMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_login_icon_white);
			LogOffMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_login_icon_active);
		}
		LogOffMenuItem.mSlideMenuPlainItemPriceText = "";
		menuItemList.add(LogOffMenuItem);  


		// SEPARATOR 
		DrawerMenuItem separatorMenuItem = new DrawerMenuItem(4);
		// ID -1 matches none of the real item IDs used here, so setSelectedIndicator with any of
		// them never highlights the separator.
		separatorMenuItem.mSlideMenuItemId = -1;
		separatorMenuItem.mSlideMenuSeparatorText = mParent.getResources().getString(R.string.slide_menu_about);
		menuItemList.add(separatorMenuItem);  

		// Help
		DrawerMenuItem helpMenuItem = new DrawerMenuItem(5);
		// Help sets no icons, so both null checks in getView skip setImageDrawable and the row
		// shows its layout's default image.
		helpMenuItem.mSlideMenuItemId = 13;
		helpMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_help);
		helpMenuItem.mSlideMenuPlainItemPriceText = "";
		menuItemList.add(helpMenuItem);  

		// Rate the app
		DrawerMenuItem recommendTheAppMenuItem = new DrawerMenuItem(5);
		recommendTheAppMenuItem.mSlideMenuItemId = 16;
		recommendTheAppMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_rate_the_app);
		recommendTheAppMenuItem.mSlideMenuPlainItemPriceText = "";
		recommendTheAppMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_recommend_icon_white);
		recommendTheAppMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_recommend_icon_active);
		menuItemList.add(recommendTheAppMenuItem);  

		// Hotline
		DrawerMenuItem hotlineMenuItem = new DrawerMenuItem(5);
		hotlineMenuItem.mSlideMenuItemId = 17;
		hotlineMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_hotline);
		hotlineMenuItem.mSlideMenuPlainItemPriceText = "";
		hotlineMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_service_online_icon_white);
		hotlineMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_service_online_icon_active);
		menuItemList.add(hotlineMenuItem);   

		// Player protection
		DrawerMenuItem playerProtectionMenuItem = new DrawerMenuItem(5);
		playerProtectionMenuItem.mSlideMenuItemId = 18;
		playerProtectionMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_player_protection);
		playerProtectionMenuItem.mSlideMenuPlainItemPriceText = "";
		playerProtectionMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_legal_info_icon_white);
		playerProtectionMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_legal_info_icon_active);
		menuItemList.add(playerProtectionMenuItem);    
		
		// Youth protection
		DrawerMenuItem youthProtectionMenuItem = new DrawerMenuItem(5);
		youthProtectionMenuItem.mSlideMenuItemId = 24;
		youthProtectionMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_youth_protection);
		youthProtectionMenuItem.mSlideMenuPlainItemPriceText = "";
		youthProtectionMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_legal_info_icon_white);
		youthProtectionMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_legal_info_icon_active);
		menuItemList.add(youthProtectionMenuItem);    

		// Imprint
		DrawerMenuItem imprintMenuItem = new DrawerMenuItem(5);
		imprintMenuItem.mSlideMenuItemId = 10;
		imprintMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_imprint);
		imprintMenuItem.mSlideMenuPlainItemPriceText = "";
		imprintMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_impressium_icon_white);
		imprintMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_impressium_icon_active);
		menuItemList.add(imprintMenuItem);

		// AGB
		DrawerMenuItem AGBMenuItem = new DrawerMenuItem(5);
		AGBMenuItem.mSlideMenuItemId = 11;
		AGBMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_agb);
		AGBMenuItem.mSlideMenuPlainItemPriceText = "";
		AGBMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_agb_icon_white);
		AGBMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_agb_icon_active);
		menuItemList.add(AGBMenuItem); 
		
		// Privacy
		DrawerMenuItem privacyMenuItem = new DrawerMenuItem(5);
		privacyMenuItem.mSlideMenuItemId = 23;
		privacyMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_privacy);
		privacyMenuItem.mSlideMenuPlainItemPriceText = "";
		privacyMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_agb_icon_white);
		privacyMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_agb_icon_active);
		menuItemList.add(privacyMenuItem); 

		// About
		DrawerMenuItem aboutMenuItem = new DrawerMenuItem(5);
		aboutMenuItem.mSlideMenuItemId = 19;
		aboutMenuItem.mSlideMenuPlainItemMainText = mParent.getResources().getString(R.string.slide_menu_about_versions);
		aboutMenuItem.mSlideMenuPlainItemPriceText = "";
		aboutMenuItem.mSlideMenuItemIcon = mParent.getResources().getDrawable(R.drawable.slide_menu_info_icon_white);
		aboutMenuItem.mSlideMenuItemIconActive = mParent.getResources().getDrawable(R.drawable.slide_menu_info_icon_active);
		menuItemList.add(aboutMenuItem);

	}

	// The method set the selected indicator on the proper slide menu item and set the other items not 
	public void setSelectedIndicatorForPos(int pos)
	{
		// Every flag is cleared first so exactly one row ends up selected. A pos outside 0 to
		// size-1 throws IndexOutOfBoundsException after the flags are already cleared.
		for(int i = 0; i < menuItemList.size(); i++)
		{
			menuItemList.get(i).isSelected = false;
		}

		menuItemList.get(pos).isSelected = true;

		notifyDataSetChanged();
	}

	// The method sets the selected indicator on the item with the given menu item ID
	public void setSelectedIndicator(int selectedPos)
	{
		// Matching is by menu item ID, not position: setSelectedIndicator(12) selects Results at
		// position 4, while an ID that is absent leaves nothing selected.
		for(int i = 0; i < menuItemList.size(); i++)
		{
			menuItemList.get(i).isSelected = false;
			if(menuItemList.get(i).mSlideMenuItemId == selectedPos)
				menuItemList.get(i).isSelected = true;
		}

		notifyDataSetChanged();
	}

	// The method sets the game info labels on the proper slide menu item
	public void setUpperAndLowerInfoTextViews(int pos, String upperText, String lowerText)
	{
		// Stores both texts on the item at position pos, which is a position rather than a menu
		// ID, and then asks the list to redraw.
		menuItemList.get(pos).mSlideMenuGameLogoPriceText = upperText;
		menuItemList.get(pos).mSlideMenuGameLogoDateAndTimeText = lowerText;

		notifyDataSetChanged();
	}

	/**
	 * Static so that it holds no hidden reference to an adapter; it reaches the adapter only
	 * through the weak reference below.
	 */
	public static class TheHandler extends Handler
	{
		/**
		 * A weak reference lets the adapter and its activity be garbage-collected while messages
		 * are still queued.
		 */
		private final WeakReference<DrawerMenuListAdapter> mTarget;

		TheHandler(DrawerMenuListAdapter target)
		{
			mTarget = new WeakReference<DrawerMenuListAdapter>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// get() returns null once the adapter has been collected. The call below then throws,
			// and the catch prints the stack trace instead of crashing.
			DrawerMenuListAdapter target = mTarget.get();
			try
			{
				// Compose all items into the menu list
				target.createMenuItemList();


				// Needed because createMenuItemList swaps in a new list without notifying the list
				// view.
				target.notifyDataSetChanged();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}  
		}
	}

	/**
	 * Holds one row's label and icon views.
	 */
	class MenuItemHolder
	{
		public TextView label;
		public ImageView icon;
	}
	
}
