/*
 * Builds one row of the shopping cart list, picking its layout and content from the list type
 * given to the constructor. A regular row shows one ticket's game name, icon and formatted price,
 * and passes edit and delete taps, with that ticket's cart position, to the parent
 * ShoppingCartActivity. A teaser row has a button that starts the purchase flow and is enabled
 * only while stored tickets exist, plus Lotto, EJP and Gsp teasers filled from the first draw of
 * each game in the current brand info. A total row adds up the prices of every ticket in permanent
 * storage. Shared data is reached through the static BaseActivity.getBaseActivity() accessor.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;

/**
 * The action and behaviour constants share values with the list type constants
 * (DELETE_SHOPPING_CART_ITEM and SHOPPING_CART_LIST_ITEM_TYPE_TOTAL_SUM are both 2), so a value
 * only has meaning where its own group is expected.
 */
public class ShoppingCartActivityListItem extends LinearLayout {

	// Identifies the current list item type
	public int mShoppingCartListType = 0;
	// This constant represents "Shopping Cart Activity List Item", which contains a single ticket
	public static final int SHOPPING_CART_LIST_ITEM_TYPE_REGULAR = 0;
	// This constant represents "Shopping Cart Activity List Item", which contains some other games and stuff
	public static final int SHOPPING_CART_LIST_ITEM_TYPE_TEASER = 1;
	// This constant represents "Shopping Cart Activity List Item", which contains sum of all prices
	public static final int SHOPPING_CART_LIST_ITEM_TYPE_TOTAL_SUM = 2;
	// This constant represents "Edit shopping cart item" action
	public static final int EDIT_SHOPPING_CART_ITEM = 3;
	// This constant represents "Delete item from shopping cart" action
	public static final int DELETE_SHOPPING_CART_ITEM = 2;

	// Defines behavior "Disable purchase tab"
	public static final int DISABLE_PURCHASE_TAB = 4;
	// Defines behavior "Enable tabs and pager"
	public static final int ENABLE_TABS_AND_PAGER = 89;
	// Defines behavior "Disable tabs and pager"
	public static final int DISABLE_TABS_AND_PAGER = 8;

	// Defines behavior "Go To Purchase Approval Tab"
	public static final int GO_TO_PURCHASE_APPROVAL_TAB = 1;
	// Defines behavior "Go To New Lotto Ticket"
	public static final int GO_TO_NEW_LOTTO_TICKET = 5;
	// Defines behavior "Go To New EJP Ticket"
	public static final int GO_TO_NEW_EJP_TICKET = 6;
	// Defines behavior "Go To New Gsp Ticket"
	public static final int GO_TO_NEW_GSP_TICKET = 7;

	// Main text view
	private TextView mMainTextView;

	// Price text view
	private TextView mPriceTextView;

	// Icon image view
	private ImageView mIconImageView;

	// Edit game settings image button
	private ImageButton mEditShoppingCartItemButtonImageView;

	// Delete item image button
	private ImageButton mDeleteShoppingCartItemButtonImageView;

	// Go To Purchase Approval Tab button
	public Button mGoToPurchaseApprovalButton;

	// Lotto Square Teaser relative layout
	private RelativeLayout mLottoTeaserRelativeLayout;

	// Lotto Square Teaser image button (Background)
	private ImageButton mLottoBackgroundTeaserImageView;

	// Lotto Square Teaser upper text view
	private TextView mLottoUpperTeaserTextView;

	// Lotto Square Teaser middle text view
	private TextView mLottoMiddleTeaserTextView;

	// Lotto Square Teaser lower text view
	private TextView mLottoLowerTeaserTextView;

	// EJP Square Teaser relative layout
	private RelativeLayout mEjpTeaserRelativeLayout;

	// EJP Square Teaser image button (Background)
	private ImageButton mEjpBackgroundTeaserImageView;

	// EJP Square Teaser upper text view
	private TextView mEjpUpperTeaserTextView;

	// EJP Square Teaser middle text view
	private TextView mEjpMiddleTeaserTextView;

	// EJP Square Teaser lower text view
	private TextView mEjpLowerTeaserTextView;

	// Gsp Square Teaser relative layout
	private RelativeLayout mGspTeaserRelativeLayout;

	// Gsp Square Teaser image button (Background)
	private ImageButton mGspBackgroundTeaserImageView;

	// Gsp Square Teaser upper text view
	private TextView mGspUpperTeaserTextView;

	// Gsp Square Teaser middle text view
	private TextView mGspMiddleTeaserTextView;

	// Gsp Square Teaser lower text view
	private TextView mGspLowerTeaserTextView;

	// Total sum icon image view
	private ImageView mTotalSumIconImageView;

	// Total sum text text view
	private TextView mTotalSumTextTextView;

	// Total sum price text view
	private TextView mTotalSumPriceTextView;

	// Local variable for storing tickets data
	public LocalShoppingCartTicketData mLocalShoppingCartTicketData;

	// Reference to the parent activity which handles the item actions
	private ShoppingCartActivity mActivityParent;


	/**
	 * For the regular type, singleTicketData and its lottoSettings must be non-null, because the
	 * price is read right away. The total sum type ignores singleTicketData and reads storage
	 * instead. Any other type value inflates nothing, which leaves an empty row.
	 */
	public ShoppingCartActivityListItem(Context context, LocalShoppingCartTicketData singleTicketData, int listItemType, ShoppingCartActivity parentActvity) {
		super(context);

		mShoppingCartListType = listItemType;
		mActivityParent = parentActvity;

		// The row itself does not take clicks, so only its inner buttons react to taps.
		setClickable(false);

		if (mShoppingCartListType == SHOPPING_CART_LIST_ITEM_TYPE_REGULAR) {


			LayoutInflater inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			mLocalShoppingCartTicketData = singleTicketData;

			// Inflating with this as the root attaches the layout's children to this LinearLayout.
			// The returned view is this row, so the lookups below search inside it.
			View layout = inflater.inflate(R.layout.shopping_cart_list_item, this);

			mMainTextView = (TextView)layout.findViewById(R.id.shoppingCartTextView);
			mPriceTextView = (TextView)layout.findViewById(R.id.shoppingCartItemPriceTextView);
			mIconImageView = (ImageView)layout.findViewById(R.id.shoppingCartIconImageView);

			mEditShoppingCartItemButtonImageView = (ImageButton)layout.findViewById(R.id.editButtonImageView);
			mEditShoppingCartItemButtonImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read from the field when the tap happens, not when the
					// listener is created, so it follows whatever ticket data the public field
					// holds at that moment.
					mActivityParent.editShoppingCardItem(mLocalShoppingCartTicketData.shoppingCartItemPosition);
				}
			});

			mDeleteShoppingCartItemButtonImageView = (ImageButton)layout.findViewById(R.id.deleteButtonImageView);
			mDeleteShoppingCartItemButtonImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivityParent.deleteShoppingCardItem(mLocalShoppingCartTicketData.shoppingCartItemPosition);
				}
			});

			// This must come after the view lookups above, because it writes into mMainTextView
			// and mIconImageView.
			setIconAndText();

			/*
			 *  Set formatted price text
			 */

			BaseActivity.getBaseActivity();

			// The ticket's price is formatted with the currency format id of the base activity,
			// then shown through setPriceText.
			String formattedPriceText = BaseActivity.formatCurrency(mLocalShoppingCartTicketData.lottoSettings.mPrice, BaseActivity.getBaseActivity().getCurrencyFormatId());

			setPriceText(formattedPriceText);
		} else if (mShoppingCartListType == SHOPPING_CART_LIST_ITEM_TYPE_TEASER) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			mLocalShoppingCartTicketData = singleTicketData;

			View layout = inflater.inflate(R.layout.shopping_cart_teaser_list_item, this);

			mGoToPurchaseApprovalButton = (Button)layout.findViewById(R.id.goToPurchaseTabButton);
			mGoToPurchaseApprovalButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is disabled before the purchase activity starts, so a quick
					// second tap cannot start it twice. Nothing in this class enables it again.
					mGoToPurchaseApprovalButton.setEnabled(false);
					mActivityParent.startPurchaseMethodsOptionsActivity();
				}
			});
			// Enable "Go To Purchase Approval Tab" button only when some tickets are present in local shopping cart storage
			LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
			// The button starts out enabled and is switched off when the stored cart is null, has
			// a null ticket list, or has zero tickets. For example, a list of size 0 leaves it
			// disabled.
			mGoToPurchaseApprovalButton.setEnabled(true);

			if (localShoppingCartData == null || localShoppingCartData.tickets == null || localShoppingCartData.tickets.size() == 0) {
				mGoToPurchaseApprovalButton.setEnabled(false);
			}

			// Populate Lotto, EJP and Gsp teasers
			BrandInfoDO currentBrandInfoDO = BaseActivity.getBaseActivity().checkForBrandInfo();

			// The surrounding layout is made non-clickable and the background image button
			// clickable, so taps on the teaser land on the image button's listener.
			mLottoTeaserRelativeLayout = (RelativeLayout)layout.findViewById(R.id.lottoSquareTeaserRelativeLayout);
			mLottoTeaserRelativeLayout.setClickable(false);
			mLottoBackgroundTeaserImageView = (ImageButton)layout.findViewById(R.id.lottoSquareTeaserImageView);
			mLottoBackgroundTeaserImageView.setClickable(true);
			mLottoBackgroundTeaserImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Message.obtain takes a message from the system pool rather than allocating a
					// new one.
					Message msg = Message.obtain();

					// Only the Lotto teaser posts this message (arg1 3, arg2
					// GO_TO_NEW_LOTTO_TICKET) to the activity's static handler before calling
					// listViewActions. The EJP and Gsp teasers only call listViewActions.
					msg.arg1 = 3;
					msg.arg2 = GO_TO_NEW_LOTTO_TICKET;
					ShoppingCartActivity.mHandler.sendMessage(msg);

					mActivityParent.listViewActions(GO_TO_NEW_LOTTO_TICKET);

				}
			});

			mLottoUpperTeaserTextView = (TextView)layout.findViewById(R.id.lottoSquareTeaserUpperTextView);
			mLottoMiddleTeaserTextView = (TextView)layout.findViewById(R.id.lottoSquareTeaserMiddleTextView);
			mLottoLowerTeaserTextView = (TextView)layout.findViewById(R.id.lottoSquareTeaserLowerTextView);

			// Any exception while looking up the game or its draws, such as an empty draw list
			// failing on get(0), is caught here. It is logged only when Settings.useLogger is set,
			// and the teaser texts keep whatever they held before the failure.
			try {
				String estimatedJackpotText;
				String estimatedJackpotTextPrefix;
				String dateDisplayText;

				// Game id 1: Lotto
				GameDO lottoGameDO = BaseActivity.getBaseActivity().findGameByID(currentBrandInfoDO, Settings.GAME_ID_LOTTO_6_OF_49);

				// Only the first draw in the game's list feeds the teaser.
				estimatedJackpotText = lottoGameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
				estimatedJackpotTextPrefix = lottoGameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
				dateDisplayText = lottoGameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;

				// A non-empty jackpot text becomes the upper line, with the jackpot label below
				// it. Otherwise a non-empty prefix shows the million and be strings. When the text
				// is null, the prefix is only checked for null: text null with prefix "" still
				// shows million and be, while text "" with prefix "" sets nothing.
				if (estimatedJackpotText != null) {
					if (!estimatedJackpotText.isEmpty()) {
						mLottoUpperTeaserTextView.setText(estimatedJackpotText);
						mLottoMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_jackpot));
					}  else if (estimatedJackpotTextPrefix != null){
						if (!estimatedJackpotTextPrefix.isEmpty()) {
							mLottoUpperTeaserTextView.setText(getResources().getString(R.string.square_teaser_million));
							mLottoMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_be));
						}
					}
				}
				else if ((estimatedJackpotText == null) && (estimatedJackpotTextPrefix != null)) {
					mLottoUpperTeaserTextView.setText(getResources().getString(R.string.square_teaser_million));
					mLottoMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_be));
				}

				// The weekday text is upper-cased with the default locale and prefixed. For
				// example, abc becomes "AM ABC". A null or empty value leaves the lower line
				// unchanged.
				if (dateDisplayText != null) {
					if (!dateDisplayText.isEmpty()) {
						mLottoLowerTeaserTextView.setText("AM " + dateDisplayText.toUpperCase());
					}
				}

			} catch (Exception ex) {
				if (Settings.useLogger) {
					Log.w("Lotto:", "ShoppingCartListItem ---> Lotto ---> Exception: " + ex.getMessage());
				}
			}

			// The EJP teaser follows the same wiring as Lotto, but its tap only calls
			// listViewActions. Its text views are made non-clickable so taps reach the image
			// button.
			mEjpTeaserRelativeLayout = (RelativeLayout)layout.findViewById(R.id.ejpSquareTeaserRelativeLayout);
			mEjpTeaserRelativeLayout.setClickable(false);
			mEjpBackgroundTeaserImageView = (ImageButton)layout.findViewById(R.id.ejpSquareTeaserImageView);
			mEjpBackgroundTeaserImageView.setClickable(true);
			mEjpBackgroundTeaserImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mActivityParent.listViewActions(GO_TO_NEW_EJP_TICKET);
				}
			});

			mEjpUpperTeaserTextView = (TextView)layout.findViewById(R.id.ejpSquareTeaserUpperTextView);
			mEjpUpperTeaserTextView.setClickable(false);
			mEjpMiddleTeaserTextView = (TextView)layout.findViewById(R.id.ejpSquareTeaserMiddleTextView);
			mEjpMiddleTeaserTextView.setClickable(false);
			mEjpLowerTeaserTextView = (TextView)layout.findViewById(R.id.ejpSquareTeaserLowerTextView);
			mEjpLowerTeaserTextView.setClickable(false);

			try {

				String estimatedJackpotText;
				String estimatedJackpotTextPrefix;
				String dateDisplayText;

				// Game id 5: Eurojackpot
				GameDO ejpGameDO = BaseActivity.getBaseActivity().findGameByID(currentBrandInfoDO, Settings.GAME_ID_EURO_JACKPOT);

				// The same first-draw selection and jackpot/prefix rules as the Lotto teaser apply
				// here.
				estimatedJackpotText = ejpGameDO.GamesDrawsDO.get(0).EstimatedJackpotText;
				estimatedJackpotTextPrefix = ejpGameDO.GamesDrawsDO.get(0).EstimatedJackpotTextPrefix;
				dateDisplayText = ejpGameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;

				if (estimatedJackpotText != null) {
					if (!estimatedJackpotText.isEmpty()) {
						mEjpUpperTeaserTextView.setText(estimatedJackpotText);
						mEjpMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_jackpot));
					}  else if (estimatedJackpotTextPrefix != null){
						if (!estimatedJackpotTextPrefix.isEmpty()) {
							mEjpUpperTeaserTextView.setText(getResources().getString(R.string.square_teaser_million));
							mEjpMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_be));
						}
					}
				}
				else if ((estimatedJackpotText == null) && (estimatedJackpotTextPrefix != null)) {
					mEjpUpperTeaserTextView.setText(getResources().getString(R.string.square_teaser_million));
					mEjpMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_be));
				}

				if (dateDisplayText != null) {
					if (!dateDisplayText.isEmpty()) {
						mEjpLowerTeaserTextView.setText("AM " + dateDisplayText.toUpperCase());
					}
				}

			} catch (Exception ex) {
				if (Settings.useLogger) {
					Log.w("Lotto:", "ShoppingCartListItem ---> EJP ---> Exception: " + ex.getMessage());
				}
			}

			// The Gsp teaser uses the same layout and click pattern, with GO_TO_NEW_GSP_TICKET as
			// its action.
			mGspTeaserRelativeLayout = (RelativeLayout)layout.findViewById(R.id.gspSquareTeaserRelativeLayout);
			mGspTeaserRelativeLayout.setClickable(false);
			mGspBackgroundTeaserImageView = (ImageButton)layout.findViewById(R.id.gspSquareTeaserImageView);
			mGspBackgroundTeaserImageView.setClickable(true);
			mGspBackgroundTeaserImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mActivityParent.listViewActions(GO_TO_NEW_GSP_TICKET);
				}
			});

			mGspUpperTeaserTextView = (TextView)layout.findViewById(R.id.gspSquareTeaserUpperTextView);
			mGspUpperTeaserTextView.setClickable(false);
			mGspMiddleTeaserTextView = (TextView)layout.findViewById(R.id.gspSquareTeaserMiddleTextView);
			mGspMiddleTeaserTextView.setClickable(false);
			mGspLowerTeaserTextView = (TextView)layout.findViewById(R.id.gspSquareTeaserLowerTextView);
			mGspLowerTeaserTextView.setClickable(false);

			try {
				// Game id 4: Gsp
				GameDO gspGameDO = BaseActivity.getBaseActivity().findGameByID(currentBrandInfoDO, Settings.GAME_ID_GLUCKSSPIRALE);

				// The draw is read before any text is set, so if the lookup fails, none of the
				// three Gsp lines change.
				String dateDisplayText = gspGameDO.GamesDrawsDO.get(0).DrawWeekDayDisplay;

				// The Gsp upper and middle lines come from fixed string resources. Only the lower
				// date line depends on draw data.
				mGspUpperTeaserTextView.setText(getResources().getString(R.string.square_teaser_gsp_prize));
				mGspMiddleTeaserTextView.setText(getResources().getString(R.string.square_teaser_gsp_text));

				if (dateDisplayText != null) {
					if (!dateDisplayText.isEmpty()) {
						mGspLowerTeaserTextView.setText("AM " + dateDisplayText.toUpperCase());
					}
				}

			} catch (Exception ex) {
				if (Settings.useLogger) {
					Log.w("Lotto:", "ShoppingCartListItem ---> GSP ---> Exception: " + ex.getMessage());
				}
			}


		} else if (mShoppingCartListType == SHOPPING_CART_LIST_ITEM_TYPE_TOTAL_SUM) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.shopping_cart_sum_list_item, this);

			mTotalSumIconImageView = (ImageView)layout.findViewById(R.id.shoppingCartTotalIconImageView);
			mTotalSumTextTextView = (TextView)layout.findViewById(R.id.shoppingCartTotalTextTextView);
			mTotalSumPriceTextView = (TextView)layout.findViewById(R.id.shoppingCartTotalPriceTextView);

			// The total is always recomputed from permanent storage, independent of the ticket
			// data passed to the constructor.
			LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();

			/*
			 *   Populate total sum value
			 */

			if ((localShoppingCartData == null) ||
					(localShoppingCartData.tickets == null) ||
					(localShoppingCartData.tickets.size() == 0)) {

				BaseActivity.getBaseActivity();
				// An empty or missing cart shows a formatted zero amount together with the
				// empty-cart label.
				mTotalSumPriceTextView.setText(BaseActivity.formatCurrency(0.0d, BaseActivity.getBaseActivity().getCurrencyFormatId()));
				mTotalSumTextTextView.setText(getResources().getString(R.string.shopping_cart_is_empty));
			} else {
				// Null tickets and tickets without lottoSettings are skipped. For example, prices
				// 1.0 and 2.5 plus one ticket with null settings sum to 3.5.
				float totalSum = 0.0f;

				if (localShoppingCartData != null) {
					for (int i = 0; i < localShoppingCartData.tickets.size(); i++) {
						LocalShoppingCartTicketData tempShoppingCartTicketData = localShoppingCartData.tickets.get(i);
						if ((tempShoppingCartTicketData != null) &&
								(tempShoppingCartTicketData.lottoSettings != null)) {
							totalSum += tempShoppingCartTicketData.lottoSettings.mPrice;
						}
					}
				}

				BaseActivity.getBaseActivity();
				mTotalSumPriceTextView.setText(BaseActivity.formatCurrency(totalSum, BaseActivity.getBaseActivity().getCurrencyFormatId()));
				mTotalSumTextTextView.setText(getResources().getString(R.string.shopping_cart_sum));
			}
		}
	}

	/*
	 *  Set main icon and text depending on game id of the current ticket
	 */
	private void setIconAndText() {

		// Game ids 1, 5 and 4 map to the Lotto, Eurojackpot and Gsp title and icon. Any other id
		// leaves the text and icon as the layout defines them.
		switch (mLocalShoppingCartTicketData.gameID) {
		case 1:
			setMainText(getResources().getString(R.string.lotto_settings_title));
			// The boxed Integer is unboxed to the int parameter of setShoppingCardListItemIcon.
			setShoppingCardListItemIcon(new Integer(R.drawable.icon_lotto));
			break;
		case 5:
			setMainText(getResources().getString(R.string.eurojackpot_title));
			setShoppingCardListItemIcon(new Integer(R.drawable.icon_eurojackpot));
			break;
		case 4:
			setMainText(getResources().getString(R.string.happy_spiral));
			setShoppingCardListItemIcon(new Integer(R.drawable.icon_gluecksspirale));
			break;
		}
	}
	/*
	 * Set text of main text view
	 */

	private void setMainText(String text) {

		// A null text is logged regardless of Settings.useLogger, and the view keeps its previous
		// text.
		if (text != null) {
			mMainTextView.setText(text);
		} else {
			Log.w("Lotto:", "Shopping Cart Main Text is NULL!");
		}
	}

	/*
	 * Set text of price text view
	 */

	private void setPriceText(String text) {

		// As with the main text, a null value logs a warning and leaves the shown price unchanged.
		if (text != null) {
			mPriceTextView.setText(text);
		} else {
			Log.w("Lotto:", "Shopping Cart Price Text is NULL!");
		}
	}

	/**
	 * Only valid on regular rows, because mIconImageView is assigned only in that branch of the
	 * constructor.
	 */
	public void setShoppingCardListItemIcon (int id) {
		mIconImageView.setImageResource(id);
	}
}
