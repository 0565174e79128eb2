/*
 * Describes one row of the slide-out drawer menu. An id constant names the menu entry, and a type
 * constant classifies the row. The drawer click listener in DrawResultsActivity ignores rows of
 * the separator type. Public fields carry the row's texts, drawables and colors, and callers set
 * them directly after construction. The constructor loads default icons and text colors from the
 * resources of the activity returned by BaseActivity.getBaseActivity(), so that activity must
 * exist before any item is built.
 */
package eu.valvolix.web.drawermenu;

import android.graphics.drawable.Drawable;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;

public class DrawerMenuItem {

	public static final int SLIDE_MENU_ITEM_HOME = 0;

	public static final int SLIDE_MENU_ITEM_LOTTO_6_OF_49 = 1;

	public static final int SLIDE_MENU_ITEM_LOTTO_CLUB = 2;

	public static final int SLIDE_MENU_ITEM_EURO_JACKPOT = 3;

	public static final int SLIDE_MENU_ITEM_HAPPY_SPIRAL = 4;

	public static final int SLIDE_MENU_ITEM_MY_GAME = 5;

	public static final int SLIDE_MENU_ITEM_MY_ACCOUNT = 6;

	public static final int SLIDE_MENU_ITEM_MY_DATA = 7;

	public static final int SLIDE_MENU_ITEM_SETTINGS = 8;

	public static final int SLIDE_MENU_ITEM_LOG_OFF_OR_ON = 9;

	public static final int SLIDE_MENU_ITEM_IMPRINT = 10;

	public static final int SLIDE_MENU_ITEM_AGB = 11;

	public static final int SLIDE_MENU_ITEM_RESULTS = 12;

	public static final int SLIDE_MENU_ITEM_HELP = 13;

	public static final int SLIDE_MENU_ITEM_NEWSFEED = 14;

	public static final int SLIDE_MENU_ITEM_MY_FEEDBACK = 15;

	public static final int SLIDE_MENU_ITEM_RATE_THE_APP = 16;

	public static final int SLIDE_MENU_ITEM_HOTLINE = 17;

	public static final int SLIDE_MENU_ITEM_PLAYER_PROTECTION = 18;

	public static final int SLIDE_MENU_ITEM_ABOUT = 19;

	public static final int SLIDE_MENU_ITEM_NEW_PLAYER_REGISTRATION = 20;

	public static final int SLIDE_MENU_ITEM_MY_PROFILE = 21;

	public static final int SLIDE_MENU_ITEM_SHOPPING_CART = 22;

	public static final int SLIDE_MENU_ITEM_PRIVACY = 23;

	public static final int SLIDE_MENU_ITEM_YOUTH_PROTECTION = 24;

	/**
	 * Sentinel id that lies outside the 0 to 24 range used by the real entries.
	 */
	public static final int SLIDE_MENU_ITEM_NONE = 999;

	/**
	 * Row type constants are numbered apart from the item ids, so id 1 (Lotto 6 of 49) and type 1
	 * (home type) mean different things.
	 */
	public static final int SLIDE_MENU_ITEM_HOME_TYPE = 1;

	public static final int SLIDE_MENU_ITEM_GAME_LOGO_TYPE = 2;

	public static final int SLIDE_MENU_ITEM_PLAIN_TYPE = 3;

	public static final int SLIDE_MENU_ITEM_SEPARATOR_TYPE = 4;

	public static final int SLIDE_MENU_ITEM_ICON_TEXT_PRICE_TYPE = 5;

	/**
	 * It is declared before types 6 and 7 but has the value 8, so every type value is still
	 * distinct.
	 */
	public static final int SLIDE_MENU_ITEM_SHOPPING_CART_TYPE = 8;

	public static final int SLIDE_MENU_ITEM_MY_PROFILE_TYPE = 6;

	public static final int SLIDE_MENU_ITEM_TEXT_TYPE = 7;

	public int mSlideMenuItemId = SLIDE_MENU_ITEM_HOME;

	/**
	 * A value of 0 matches no type constant, and the constructor always overwrites it with its
	 * argument.
	 */
	public int mSlideMenuItemType = 0;

	public String mSlideMenuPlainItemMainText = "";

	public String mSlideMenuPlainItemPriceText = "";

	public Drawable mSlideMenuItemGameLogo = null;

	public Drawable mSlideMenuItemIcon = null;
	
	public Drawable mSlideMenuItemIconActive = null;

	/**
	 * The value -1 marks that no background was set, and the constructor leaves it that way.
	 */
	public int mSlideMenuItemBackgroundResource = -1;

	public String mSlideMenuGameLogoPriceText = "";

	public String mSlideMenuGameLogoDateAndTimeText = "";

	public String mSlideMenuSeparatorText = "";

	public boolean isSelected = false;

	/**
	 * Both text colors start at -1 but are always replaced with resource colors in the
	 * constructor.
	 */
	public int mSlideMenuItemTextColor = -1;
	
	public int mSlideMenuItemTextColorActive = -1;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The type of the menu item.
	 */
	public DrawerMenuItem(int type) {
		mSlideMenuItemType = type;

		// Every new item gets non-null placeholder icons for the normal and the active state, so
		// drawer rows can be drawn before a caller assigns real icons.
		mSlideMenuItemIcon = BaseActivity.getBaseActivity() 
				.getResources().getDrawable(R.drawable.slide_menu_placeholder_icon_white);
		
		mSlideMenuItemIconActive = BaseActivity.getBaseActivity() 
				.getResources().getDrawable(R.drawable.slide_menu_placeholder_icon_active);

		// Resources.getColor returns a resolved ARGB int, not a resource id, so these fields hold
		// ready-to-use colors.
		mSlideMenuItemTextColor = BaseActivity.getBaseActivity().getResources().getColor(
				R.color.white_color);
		
		mSlideMenuItemTextColorActive = BaseActivity.getBaseActivity().getResources().getColor(
				R.color.go_lotto_slide_item_selected_color);
	}
}
