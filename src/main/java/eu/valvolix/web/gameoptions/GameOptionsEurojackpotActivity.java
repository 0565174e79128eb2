/*
 * Runs the options screen for one ticket of the game with ID Settings.GAME_ID_EURO_JACKPOT: the
 * player picks a run length in weeks and an optional subscription, sees the price and draw dates,
 * and moves the ticket into the shopping cart. Every onResume rebuilds the views, restores a
 * LottoSettingsState (from the cart entry at mEjpShoppingCartPosition when editing, otherwise from
 * permanent storage) and calls eurojackpotCalculatePrice. The spinner and checkbox listeners call
 * that method again on each change. It counts filled lines from the stored map arrays, writes the
 * price and a fresh ticket number into the settings state, and refreshes the button, draw-date and
 * info texts. The proceed button turns that state into ticket XML, inserts or replaces it in both
 * cart copies, saves them, routes by login state and clears the ticket's stored data, while
 * onPause saves the settings state so it survives leaving the screen.
 */
package eu.valvolix.web.gameoptions;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.checkoutpaymentapproval.WebViewWithCloseButtonFragment;
import eu.valvolix.web.commonutils.Base64;
import eu.valvolix.web.dataobjects.BetData;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.GameDO;
import eu.valvolix.web.dataobjects.GameDrawParticipationDO;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.ShoppingCartTicketData;
import eu.valvolix.web.ejp.EurojackpotMapArrayHolder;
import eu.valvolix.web.ejpten.EurojackpotTenMapArrayHolder;

import java.util.ArrayList;

public class GameOptionsEurojackpotActivity extends BaseActivity
{
    static public final String KEY_PRICE_FOR_CHECKOUT = "key.lotto.settings.price";
    static public final int ABO = 4;

    //Position of the edited ticket in the shopping cart, -1 for a new ticket.
    static public int mEjpShoppingCartPosition = -1;

    //WebViews and WebChrome and WebViewClient attributes.
    private WebView mEurojackpotChangesWebsView;

    //View attributes.
    private Button mProceedToPaymentCheckoutButton;
    /**
     * Its checked state decides the subscription flag in the cart ticket and which draw-date and
     * info texts are shown.
     */
    private CheckBox mAboGoodCheckBox;

    private TextView mPriceValueTextView;
    private TextView mEurojackpotInfoTextView;
    private TextView mFirstDrawDateTextView;
    private TextView mLastDrawDateTextView;
    private TextView mLastDrawTextView;
    private TextView mLastDrawABOTextView;

    private Spinner mTermsWeekSpinner;

    //Other attributes.
    private LottoSettingsState mEurojackpotSettingsState;

    /**
     * Recounted from zero on each price calculation, then reused by populateInfoTextView, so the
     * info text always matches the last count.
     */
    private int mNumberOfFilledLines = 0;

    /**
     * Installed with no overridden callbacks, so the WebView gets the default chrome behaviour.
     */
    private class MyChromeClient extends WebChromeClient
    {
        MyChromeClient()
        {

        }
    }

    /**
     * Logs the requested URL and keeps the WebView from loading it.
     */
    private class MyWebViewClient extends WebViewClient
    {
        MyWebViewClient ()
        {

        }

        /**
         * Returning true means the WebView never navigates away from the local asset page it was
         * given; a link tapped there is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (Settings.useLogger)Log.w("Lotto:", " MyWebViewClient ---> URL: " + url);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without the service none of the storage reads below can work, so the screen hands over
        // to the splash activity and closes instead of building its layout.
        if (getService() == null)
        {
            if (Settings.useLogger)Log.w("Lotto:", "CashManagementActivity  ----->  onCreate  -----> Service is null");
            startSplashActivity();
            finish();
        }
        else
        {
            setContentView(R.layout.game_options_eurojackpot_activity_layout);

            // Runs after setContentView, once the activity window exists.
            actionBarSetup();

            //Tracking a new adjust token (Eurojackpot - Options Page).
            AdjustEvent adjustEvent = new AdjustEvent("i2szz1");
            // Sends the tracking event once per creation of this screen, not on every resume.
            Adjust.trackEvent(adjustEvent);
        }
    }

    //SetUp UI
    //WebView.
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void setUpWebView()
    {
        // The JavaScript settings must be in place before loadUrl, since the local page calls back
        // into the app through the bridge object.
        mEurojackpotChangesWebsView = (WebView) findViewById(R.id.eurojackpotChangesWebView);
        mEurojackpotChangesWebsView.getSettings().setJavaScriptEnabled(true);
        mEurojackpotChangesWebsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mEurojackpotChangesWebsView.getSettings().setAllowFileAccess(true);

        mEurojackpotChangesWebsView.setEnabled(true);
        mEurojackpotChangesWebsView.setWebChromeClient(new MyChromeClient());
        mEurojackpotChangesWebsView.setWebViewClient(new MyWebViewClient());

        // Pages loaded in this view can call the bridge's openWebFragment through the global name
        // Android.
        mEurojackpotChangesWebsView.addJavascriptInterface(new EurojackpotChangeWebInterface(getApplicationContext()),"Android");

        mEurojackpotChangesWebsView.loadUrl("file:///android_asset/eurojackpot_changes_text.html");
    }

    //Eurojackpot price calculation (maps array is filled!).
    private void eurojackpotCalculatePrice()
    {
        // Both values restart from zero, so a calculation that returns early or fails part way
        // never adds to an earlier result.
        float price = 0.0f;
        mNumberOfFilledLines = 0;

        BrandInfoDO info;

        info = (BrandInfoDO) getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        if (info != null)
        {
            GameDO gameDO = getBaseActivity().findGameByID(info, Settings.GAME_ID_EURO_JACKPOT);

            if (gameDO != null)
            {
                EurojackpotMapArrayHolder eurojackpotMapArrayHolder;
                EurojackpotTenMapArrayHolder eurojackpotTenMapArrayHolder;

                // Games whose max extra number is 8 keep their lines under the plain maps key; any
                // other value reads the ten-maps holder instead.
                if (gameDO.GameRulesMaxExtraNumber == 8)
                {
                    eurojackpotMapArrayHolder = (EurojackpotMapArrayHolder) getBaseActivity().getService().getPermanentStorage()
                            .getFromPermanentStorage("key.lotto.ejp.maps.array");

                    if (Settings.useLogger)Log.w("Lotto:", "maps: " + eurojackpotMapArrayHolder);

                    // With no stored map array the method returns before any text, price or button
                    // is updated, so the screen keeps whatever the previous call showed.
                    if (eurojackpotMapArrayHolder == null)
                    {
                        return;
                    }

                    if (eurojackpotMapArrayHolder.mEurojackpotMapArray != null)
                    {
                        // Only lines flagged isFilled count; empty slots in the array add nothing.
                        for (int i = 0; i < eurojackpotMapArrayHolder.mEurojackpotMapArray.length; i++)
                        {
                            if (eurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled)
                            {
                                mNumberOfFilledLines++;
                            }
                        }
                    }
                }
                else
                {
                    eurojackpotTenMapArrayHolder = (EurojackpotTenMapArrayHolder) getBaseActivity().getService().getPermanentStorage()
                            .getFromPermanentStorage("key.lotto.ejp.ten.maps.array");

                    if (Settings.useLogger)Log.w("Lotto:", "maps: " + eurojackpotTenMapArrayHolder);

                    if (eurojackpotTenMapArrayHolder == null)
                    {
                        return;
                    }
                    if (eurojackpotTenMapArrayHolder.mEurojackpotMapArray != null)
                    {
                        for (int i = 0; i < eurojackpotTenMapArrayHolder.mEurojackpotMapArray.length; i++)
                        {
                            if (eurojackpotTenMapArrayHolder.mEurojackpotMapArray[i].isFilled)
                            {
                                mNumberOfFilledLines++;
                            }
                        }
                    }
                }

                // Anything that throws here, such as a missing game or settings state, is caught
                // and logged, and price keeps the value it had when the exception occurred.
                try
                {
                    // The spinner position is zero based, so it is turned into a week count, and
                    // anything above 4 is capped at 4. Position 1 gives 2 weeks; position 5 would
                    // give 6 and is cut to 4.
                    int termsWeekChoice = mEurojackpotSettingsState.mTermsWeekChoice + 1;
                    if (termsWeekChoice > 4)
                    {
                        termsWeekChoice = 4;
                    }

                    GameDO eurojackpot = findGameByID(info, Settings.GAME_ID_EURO_JACKPOT);

                    if (mNumberOfFilledLines > 0)
                    {
                        price += mNumberOfFilledLines * eurojackpot.Price;
                        if (Settings.useLogger)Log.w("Lotto:", "info.GamesDO.get(4).Price: " + eurojackpot.Price);
                    }
                    else
                    {
                        if (Settings.useLogger)Log.w("Lotto:", "mNumberOfFilledLines = 0");
                    }

                    // The line total is multiplied by the week count before the fee is added, so
                    // the fee is added once. Example: 3 filled lines at a Price of 2.0 with 2
                    // weeks give 3 * 2.0 * 2 = 12.0, plus TicketTools.getFee for 2 weeks.
                    price = price * termsWeekChoice;

                    price += TicketTools.getFee(eurojackpot, termsWeekChoice, "any");
                }
                catch (Exception e)
                {
                    if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> Not all GameDO objects are arrived! GaneDO ERROR");
                }

                if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> getCurrencyFormatId(): " + getCurrencyFormatId());
                if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> formatCurrency(price, getCurrencyFormatId()): " + formatCurrency(price, getCurrencyFormatId()));

                // The shown label uses the raw float, while the state below keeps the value passed
                // through formatPrice; the cart ticket later takes its debitAmount from the state.
                mPriceValueTextView.setText(getString(R.string.filled_lines_price_price) + " " + formatCurrency(price, getCurrencyFormatId()));

                mEurojackpotSettingsState.mPrice = BaseActivity.formatPrice(price);

                // A new ticket number is drawn on every recalculation, including each spinner or
                // checkbox change.
                mEurojackpotSettingsState.mTicketNumber = generateRandomNumber();

                //"ProceedToPayment"
                if (price > 0.0f)
                {
                    enableProceedToPaymentCheckoutButton();
                }
                else
                {
                    disableProceedToPaymentCheckoutButton();
                }

                //Lines filled and ABO texts!
                calculateDrawDates(info);
                populateInfoTextView();
            }
        }
    }

    /**
     * Builds the summary line from the count left by the last price calculation; with the
     * subscription box checked it inserts the subscription text and a platform line break before
     * the count.
     */
    private void populateInfoTextView()
    {
        String infoStr;

        if (mAboGoodCheckBox.isChecked())
        {
            infoStr = (getString(R.string.eurojackpot_title) + " " + getString(R.string.abo_good) + ", "
                    + System.getProperty("line.separator") + mNumberOfFilledLines + " " + getString(R.string.lines_filled));
        }
        else
        {
            infoStr = getString(R.string.eurojackpot_title) + " " + mNumberOfFilledLines + " " + getString(R.string.lines_filled);
        }

        mEurojackpotInfoTextView.setText(infoStr);
    }

    //ActionBar setup.
    private void actionBarSetup()
    {
        // Shows the game icon and title and turns on the up arrow in the action bar.
        ActionBar actionbar = getActionBar();

        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setIcon(R.drawable.slide_menu_item_ejp_icon);
        actionbar.setTitle(R.string.eurojackpot_title);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    //Check Boxes
    private void setUpCheckBoxes()
    {
        mAboGoodCheckBox = (CheckBox) findViewById(R.id.eurojackpotAboGoodCheckBox);

        // A fresh listener is set each time the method runs, which is on every resume.
        mAboGoodCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Mirrors the box into the settings state so that onPause saves it and a later
                // resume can restore it.
                if (compoundButton.isChecked())
                {
                    mEurojackpotSettingsState.mAboGoodChecked = true;
                }
                else
                {
                    mEurojackpotSettingsState.mAboGoodChecked = false;
                }

                // Recalculating also redraws the draw dates and info text, which read the checkbox
                // state.
                eurojackpotCalculatePrice();
            }
        });
    }

    /**
     * Picks the week-term choices shown by the spinner. The full list is the default; a game with
     * max extra number 8 and an eligible week count of 1, 2 or 3 gets the matching shorter list,
     * so a count of 2 offers two entries. A count of 0 or below keeps the full list. For any other
     * game, or a count of 4 or more, the changes WebView is hidden instead, so setUpWebView must
     * run first.
     */
    private void setUpSpinner()
    {
        mTermsWeekSpinner = (Spinner) findViewById(R.id.eurojackpotTermsWeekSpinner);
        ArrayAdapter<CharSequence> arrayAdapter;
        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.terms_weeks_spinner, android.R.layout.simple_spinner_item);

        BrandInfoDO brandInfoDO = getBaseActivity().checkForBrandInfo();

        if (brandInfoDO != null)
        {
            GameDO eurojackpotGameDO = getBaseActivity().findGameByID(brandInfoDO, Settings.GAME_ID_EURO_JACKPOT);

            if (eurojackpotGameDO != null)
            {
                if (eurojackpotGameDO.GameRulesMaxExtraNumber == 8 && eurojackpotGameDO.GameRulesEligibleWeekCount < 4)
                {
                    switch (eurojackpotGameDO.GameRulesEligibleWeekCount)
                    {
                        case 1:
                            arrayAdapter = ArrayAdapter.createFromResource(this, R.array.terms_weeks_spinner_one, android.R.layout.simple_spinner_item);
                            break;

                        case 2:
                            arrayAdapter = ArrayAdapter.createFromResource(this, R.array.terms_weeks_spinner_two, android.R.layout.simple_spinner_item);
                            break;

                        case 3:
                            arrayAdapter = ArrayAdapter.createFromResource(this, R.array.terms_weeks_spinner_three, android.R.layout.simple_spinner_item);
                            break;

                        default:
                            break;
                    }
                }
                else
                {
                    mEurojackpotChangesWebsView.setVisibility(View.GONE);
                }
            }
        }

        // The adapter is attached after the choice above, so only the chosen list reaches the
        // spinner.
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTermsWeekSpinner.setAdapter(arrayAdapter);

        mTermsWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // The spinner position is stored as is; the price and draw-date code adds 1 to it
                // to get weeks.
                mEurojackpotSettingsState.mTermsWeekChoice = pos;

                eurojackpotCalculatePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

    }

    //Buttons.
    private void setUpButtons()
    {
        // Nothing here keeps a second tap from running the handler again.
        mProceedToPaymentCheckoutButton = (Button) findViewById(R.id.eurojackpotProceedToPaymentCheckoutButton);
        mProceedToPaymentCheckoutButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // The full check applies only when adding a new ticket, shown by a negative cart
                // position.
                LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();

                // A cart with exactly 25 tickets counts as full, and nothing is stored or changed.
                // Replacing an existing entry is still allowed, since it adds no ticket.
                if (mEjpShoppingCartPosition < 0 && localShoppingCartData != null && localShoppingCartData.tickets != null
                        && localShoppingCartData.tickets.size() == Settings.SHOPPING_CART_ITEMS_MAX)
                {
                    startShoppingCartIsFullErrorFragment();
                }
                else
                {
                    // If no ticket could be built, the handler stops here: the cart is not saved
                    // and the ticket data is kept for another try.
                    if (!createAndStoreBetData())
                    {
                        return;
                    }
                    // Written to the in-memory storage, not the permanent one.
                    getBaseActivity().getService().putToStorage("key.lotto.game.purchased", 2);

                    // Routing depends on login state: a fully registered player goes to the cart,
                    // a logged-out player to login and a partial player to the second registration
                    // step, both with request code 11.
                    LoginInfoDO loginInfoDO = checkForLoginState();

                    if (loginInfoDO != null && !loginInfoDO.Player.IsPartial)
                    {
                        startShoppingCartActivity();
                        // Only the fully registered path closes this screen here.
                        finish();
                    }
                    else if (loginInfoDO == null)
                    {
                        //STARTING THE LoginActivity.
                        startLoginActivity(11);
                    }
                    else
                    {
                        //Partially registered player has to finish the registration.
                        startRegisterStepTwoActivity(11);
                    }

                    // Runs in all three routing branches, after the next activity is started, so
                    // the ticket data is cleared whether or not the player reached the cart.
                    cleanUpTicket();
                }
            }
        });
    }

    //TextViews.
    private void setUpTextViews()
    {
        // Looks up the price, info and draw-date views used by the price and date methods.
        mPriceValueTextView = (TextView) findViewById(R.id.eurojackpotPriceTextView);
        mEurojackpotInfoTextView = (TextView) findViewById(R.id.eurojackpotInfoTextView);
        mFirstDrawDateTextView = (TextView) findViewById(R.id.eurojackpotFirstDrawDateTextView);
        mLastDrawDateTextView = (TextView) findViewById(R.id.eurojackpotLastDrawDateTextView);
        mLastDrawTextView = (TextView) findViewById(R.id.eurojackpotLastDrawTextView);
        mLastDrawABOTextView = (TextView) findViewById(R.id.eurojackpotLastABOTextView);
    }

    /**
     * Creating a BetData and putting it to the storage.
     */
    private void createAndStoreBetDataOld()
    {
        // Builds a single-ticket BetData with its own session data and Base64 ticket XML and
        // stores it under the bet data key.
        LoginInfoDO loginInfoDO = getBaseActivity().checkForLoginState();

        BetData betData = new BetData();

        betData.sessionData = new SessionData();

        if (loginInfoDO != null)
        {
            betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }

        // The brand ID is fixed to 1 rather than read from the brand info.
        betData.brandId = 1;

        betData.debitAmount = mEurojackpotSettingsState.mPrice;

        // The subscription flag is stored as 1 or 0 taken from the checkbox, not from the settings
        // state.
        if (mAboGoodCheckBox.isChecked())
        {
            betData.isSubscription = 1;
        }
        else
        {
            betData.isSubscription = 0;
        }

        TicketTools ticketTools = new TicketTools();

        BrandInfoDO info;

        info = (BrandInfoDO) getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        // With no brand info, or no XML, nothing is stored and the call returns silently apart
        // from the log line.
        if (info != null)
        {
            String xml = null;
            GameDO gameDO = findGameByID(info, Settings.GAME_ID_EURO_JACKPOT);

            // As in the price code, 8 and 10 select the two ticket builders; any other value
            // leaves xml null.
            if (gameDO != null && gameDO.GameRulesMaxExtraNumber == 8)
            {
                xml = ticketTools.createEurojackpotTicket(gameDO ,mEurojackpotSettingsState);
            }
            else if (gameDO != null && gameDO.GameRulesMaxExtraNumber == 10)
            {
                xml = ticketTools.createEurojackpotTenTicket(gameDO ,mEurojackpotSettingsState);
            }

            if (xml != null)
            {
                if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotTicket XML: " + xml);
                // The XML string is turned into bytes and then Base64, so the stored field is
                // text.
                betData.ticketXML = Base64.encode(xml.getBytes());

                getBaseActivity().getService().putToStorage("key.lotto.bet.data", betData);
            }
        }
        else
        {
            if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> info = null");
        }
    }

    /**
     * Returns false, with nothing saved, when no ticket XML can be built; otherwise both cart
     * copies are updated and written to permanent storage, and it returns true.
     */
    private boolean createAndStoreBetData()
    {
        TicketTools ticketTools = new TicketTools();

        LoginInfoDO loginInfoDO = getBaseActivity().checkForLoginState();

        // The cart comes from TicketTools and is edited in place before being saved again.
        ShoppingCartBetData betData = ticketTools.getShoppingCardBetData();
        // Session data is replaced on every save so the cart carries the current login, and stays
        // empty when logged out.
        betData.sessionData = new SessionData();

        if (loginInfoDO != null)
        {
            betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }

        // The server-side cart and the local cart are kept as two parallel lists that must stay
        // the same length and order, since index i is used in both below.
        LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();

        ShoppingCartTicketData shoppingCartTicketData = createShoppingCartTicketData();
        LocalShoppingCartTicketData localShoppingCartTicketData = createLocalShoppingCartTicketData();

        // This check comes before either list is touched, so a failed build leaves both carts
        // unchanged.
        if (shoppingCartTicketData == null)
        {
            return false;
        }

        // A negative position appends a new ticket; otherwise the ticket at that position is
        // replaced in both lists, keeping its place.
        if (mEjpShoppingCartPosition < 0)
        {
            if (betData.shoppingCart.tickets == null)
            {
                betData.shoppingCart.tickets = new ArrayList<ShoppingCartTicketData>();
            }

            if (localShoppingCartData.tickets == null)
            {
                localShoppingCartData.tickets = new ArrayList<LocalShoppingCartTicketData>();
            }

            betData.shoppingCart.tickets.add(shoppingCartTicketData);
            localShoppingCartData.tickets.add(localShoppingCartTicketData);
        }
        else
        {
            // Remove then insert at the same index swaps one entry. Editing position 1 of a
            // 3-ticket cart leaves 3 tickets, with the new one at index 1.
            betData.shoppingCart.tickets.remove(mEjpShoppingCartPosition);
            betData.shoppingCart.tickets.add(mEjpShoppingCartPosition, shoppingCartTicketData);

            localShoppingCartData.tickets.remove(mEjpShoppingCartPosition);
            localShoppingCartData.tickets.add(mEjpShoppingCartPosition, localShoppingCartTicketData);
        }

        //Calculate the price and the ShoppingCartItemPosition!
        betData.shoppingCartDebitAmount = 0.0f;
        // Both totals are reset before the loop; only shoppingCartTotal is rebuilt from the
        // tickets.
        betData.shoppingCart.shoppingCartTotal = 0.0f;

        if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> betData.shoppingCart.tickets.size(): " + betData.shoppingCart.tickets.size());

        // Positions are renumbered from 0 on every save, so after any insert or replace they match
        // list order again.
        for (int i = 0; i < betData.shoppingCart.tickets.size(); i++)
        {
            betData.shoppingCart.tickets.get(i).shoppingCartItemPosition = i;

            // Each ticket's debitAmount goes through formatPrice before it is added, so the total
            // is built from formatted values.
            betData.shoppingCart.shoppingCartTotal += formatPrice(betData.shoppingCart.tickets.get(i).debitAmount);

            // The local entry copies the position given to its server-side twin at the same index.
            localShoppingCartData.tickets.get(i).shoppingCartItemPosition = betData.shoppingCart.tickets.get(i).shoppingCartItemPosition;

            if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> betData.shoppingCart.tickets.get(i).shoppingCartItemPosition: " + betData.shoppingCart.tickets.get(i).shoppingCartItemPosition);
        }

        // Both carts are written only after the loop, so the saved positions and total are already
        // up to date.
        getBaseActivity().getService().getPermanentStorage().saveShoppingCart(betData);
        getBaseActivity().getService().getPermanentStorage().saveLocalShoppingCartData(localShoppingCartData);
        return true;
    }

    /**
     * Builds the server-side ticket from the current settings state and checkbox. It returns null
     * when there is no brand info, no game, or a max extra number other than 8 or 10, because no
     * XML is made in those cases.
     */
    private ShoppingCartTicketData createShoppingCartTicketData()
    {
        TicketTools ticketTools = new TicketTools();

        ShoppingCartTicketData shoppingCartTicketData = new ShoppingCartTicketData();

        // The price comes from the settings state, so it is the value from the last price
        // calculation.
        shoppingCartTicketData.debitAmount = mEurojackpotSettingsState.mPrice;

        if (mAboGoodCheckBox.isChecked())
        {
            shoppingCartTicketData.isSubscription = 1;
        }
        else
        {
            shoppingCartTicketData.isSubscription = 0;
        }

        BrandInfoDO info;
        // Brand info is read again from the in-memory storage, not passed in from the caller.
        info = (BrandInfoDO) getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        if (info != null)
        {
            String xml = null;
            GameDO gameDO = findGameByID(info, Settings.GAME_ID_EURO_JACKPOT);

            if (gameDO != null && gameDO.GameRulesMaxExtraNumber == 8)
            {
                xml = ticketTools.createEurojackpotTicket(gameDO ,mEurojackpotSettingsState);
            }
            else if (gameDO != null && gameDO.GameRulesMaxExtraNumber == 10)
            {
                xml = ticketTools.createEurojackpotTenTicket(gameDO ,mEurojackpotSettingsState);
            }

            if (xml != null)
            {
                if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotTicket XML: " + xml);
                // Same encoding as the bet data path: XML bytes to Base64 text.
                shoppingCartTicketData.ticketXML = Base64.encode(xml.getBytes());
            }
            else
            {
                // A ticket with no XML is returned as null. This happens when the game is missing
                // or its extra-number rule is neither 8 nor 10, or when there is no brand info.
                shoppingCartTicketData = null;
            }
        }
        else
        {
            if (Settings.useLogger)Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> info = null");
            shoppingCartTicketData = null;
        }

        return shoppingCartTicketData;
    }

    /**
     * Builds the local cart entry that carries the settings used to reopen the ticket for editing.
     */
    private LocalShoppingCartTicketData createLocalShoppingCartTicketData()
    {
        LocalShoppingCartTicketData localShoppingCartTicketData = new LocalShoppingCartTicketData();

        // The game ID is fixed at 5 for this screen's tickets.
        localShoppingCartTicketData.gameID = 5;

        // The entry holds the same settings object, not a copy; onResume reads it back through
        // lottoSettings when editing.
        localShoppingCartTicketData.lottoSettings = mEurojackpotSettingsState;

        // This always reads the ten-maps key, whatever the game's max extra number is.
        localShoppingCartTicketData.ejpMapsArrayHolder = (EurojackpotTenMapArrayHolder) getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.ejp.ten.maps.array");

        localShoppingCartTicketData.lotto49MapsArrayHolder = null;

        // Placeholder only; createAndStoreBetData renumbers every entry right after adding it.
        localShoppingCartTicketData.shoppingCartItemPosition = 0;

        localShoppingCartTicketData.debitAmount = mEurojackpotSettingsState.mPrice;

        // The subscription flag here is a boolean from the state, while the server-side ticket
        // uses 1 or 0 from the checkbox.
        localShoppingCartTicketData.isSubscription = mEurojackpotSettingsState.mAboGoodChecked;

        return localShoppingCartTicketData;
    }


    /**
     * Finds the draw participation whose RecurringWeek equals the chosen week count, and shows its
     * dates. Spinner position 1 means 2 weeks, so it matches an entry with RecurringWeek 2. If
     * several match, each is shown in turn and the last one stays. Any exception, including a date
     * that does not parse, is caught and logged.
     */
    private void calculateDrawDates(BrandInfoDO info)
    {
        try
        {
            GameDO gameDO = findGameByID(info, Settings.GAME_ID_EURO_JACKPOT);

            if (Settings.useLogger)Log.w("Lotto:", "calculateDrawDates ---> begin: " + gameDO);

            // With no game or no participation list the date views keep their previous text.
            if (gameDO == null || gameDO.GameDrawParticipation == null)
            {
                return;
            }

            for (int i = 0; i < gameDO.GameDrawParticipation.size(); i++)
            {
                if (mEurojackpotSettingsState.mTermsWeekChoice + 1 == gameDO.GameDrawParticipation.get(i).RecurringWeek)
                {
                    populateDrawDatesTextViews(gameDO.GameDrawParticipation.get(i));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (Settings.useLogger)Log.w("Lotto:", "calculateDrawDates(BrandInfoDO info) ---> Exception: " + e.getMessage());
        }
    }

    private void populateDrawDatesTextViews(GameDrawParticipationDO gameDrawParticipationDO)
    {
        // Both draw dates arrive as strings holding epoch milliseconds and are parsed before
        // formatting.
        long milliSeconds = Long.parseLong(gameDrawParticipationDO.FirstDrawDate);
        String dateStr = getDateFromMillis(milliSeconds, "dd/MM/yyy");

        if (Settings.useLogger)Log.w("Lotto:", "populateDrawDatesTextViews ---> " + milliSeconds);

        mFirstDrawDateTextView.setText(formatDate(dateStr, 1));

        milliSeconds = Long.parseLong(gameDrawParticipationDO.LastDrawDate);
        dateStr = getDateFromMillis(milliSeconds, "dd/MM/yyy");

        // Without a subscription the last draw date row is shown and the interval text is cleared;
        // with one the row is made invisible but keeps its layout space.
        if (!mAboGoodCheckBox.isChecked())
        {
            mLastDrawTextView.setVisibility(View.VISIBLE);
            mLastDrawDateTextView.setVisibility(View.VISIBLE);
            mLastDrawABOTextView.setText("");
            mLastDrawDateTextView.setText(formatDate(dateStr, 1));
        }
        else
        {
            mLastDrawTextView.setVisibility(View.INVISIBLE);
            mLastDrawDateTextView.setVisibility(View.INVISIBLE);

            String aboGood;
            String weeks;
            String lastDrawAbo;

            aboGood = getString(R.string.abb_interval);
            weeks = getString(R.string.week);

            // Position 0 means 1 week and takes the singular word; any higher position takes the
            // plural. Position 2 gives the interval text, 3 and the plural word.
            if (mEurojackpotSettingsState.mTermsWeekChoice > 0)
            {
                weeks = getString(R.string.weeks);
            }

            lastDrawAbo = aboGood + " " + (mEurojackpotSettingsState.mTermsWeekChoice + 1) + " " + weeks;

            mLastDrawABOTextView.setText(lastDrawAbo);
        }
    }
    //Enable ProceedToPaymentCheckoutButton.
    private void enableProceedToPaymentCheckoutButton()
    {
        // Called only from the price calculation, when the total is above zero.
        mProceedToPaymentCheckoutButton.setEnabled(true);
    }

    //Disable ProceedToPaymentCheckoutButton.
    private void disableProceedToPaymentCheckoutButton()
    {
        mProceedToPaymentCheckoutButton.setEnabled(false);
    }

    /**
     * Bridge object exposed to the changes page under the name Android; its method is called from
     * JavaScript on a non-UI thread.
     */
    private class EurojackpotChangeWebInterface
    {
        Context mContext;

        EurojackpotChangeWebInterface (Context context)
        {
            mContext = context;
        }

        /**
         * The fragment shown always loads the fixed popup asset page, whatever link the page
         * passes.
         */
        @JavascriptInterface
        public void openWebFragment(String link)
        {
            //Starting WebViewWithCloseButtonFragment.
            FragmentManager fragmentManager = getSupportFragmentManager();
            WebViewWithCloseButtonFragment webViewWithCloseButtonFragment = new WebViewWithCloseButtonFragment("file:///android_asset/eurojackpot_changes_popup.html");
            webViewWithCloseButtonFragment.show(fragmentManager, "WebViewWithCloseButtonFragment");
        }
    }

    private void getEurojackpotSettingsFromTheStorage()
    {
        // Only a non-null stored value replaces the field, so a missing entry leaves the field as
        // it was.
        Object obj = getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.ejp.settings.state");

        if (obj != null)
        {
            mEurojackpotSettingsState = (LottoSettingsState) obj;
        }
    }

    /**
     * Resets the screen to a blank ticket after it has gone to the cart, so the next visit starts
     * fresh.
     */
    private void cleanUpTicket()
    {
        if (Settings.useLogger)Log.w("Lotto:", "cleanUpTicket() ---> CALLED!");

        // Back to -1 so the next resume treats the screen as a new ticket instead of an edit.
        mEjpShoppingCartPosition = -1;

        // The settings key is deleted and then written as null, so a later read returns null
        // either way.
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.settings.state");
        getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.settings.state", null);
        // Both map arrays are cleared, so no earlier lines stay counted as filled.
        getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.maps.array", null);
        getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.ten.maps.array", null);
        // This key lives in the in-memory storage, not the permanent one.
        getService().deleteFromStorage("key.lotto.ejp.ten.filled.lines.numbers");

        // With the field null, the onPause save that follows writes null rather than the finished
        // ticket's settings.
        mEurojackpotSettingsState = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Views, listeners and state are rebuilt on every resume, not only on creation.
        setCurrentSlideMenuItemId(8);

        // The WebView must be set up before the spinner, because setUpSpinner may hide it.
        setUpWebView();
        setUpButtons();
        setUpCheckBoxes();
        setUpSpinner();
        setUpTextViews();
        // Stored settings load first; when editing a cart ticket, its own settings replace them
        // below.
        getEurojackpotSettingsFromTheStorage();

        if (mEjpShoppingCartPosition >= 0)
        {
            LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();

            // The bounds check keeps a stale position from reading past the end of the cart list.
            if (localShoppingCartData != null && localShoppingCartData.tickets != null && localShoppingCartData.tickets.size() > mEjpShoppingCartPosition)
            {
                LocalShoppingCartTicketData localShoppingCartTicketData = localShoppingCartData.tickets.get(mEjpShoppingCartPosition);

                if (localShoppingCartTicketData != null)
                {
                    mEurojackpotSettingsState = localShoppingCartTicketData.lottoSettings;
                }
            }
        }

        // A fresh state means a new ticket with default choices; otherwise the spinner and
        // checkbox are set from the restored state, and a changed checkbox fires its listener,
        // which recalculates at once.
        if (mEurojackpotSettingsState == null)
        {
            mEurojackpotSettingsState = new LottoSettingsState();
        }
        else
        {
            mTermsWeekSpinner.setSelection(mEurojackpotSettingsState.mTermsWeekChoice);
            mAboGoodCheckBox.setChecked(mEurojackpotSettingsState.mAboGoodChecked);
            mAboGoodCheckBox.invalidate();
        }

        // Runs once more so the price and texts match the restored state.
        eurojackpotCalculatePrice();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saves whatever state is current; after cleanUpTicket that is null, which clears the
        // stored settings.
        getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.settings.state", mEurojackpotSettingsState);

        if (Settings.useLogger)Log.w("Lotto:", "LottoTicketNormalTabFragment -----> onResume()");
    }
}
