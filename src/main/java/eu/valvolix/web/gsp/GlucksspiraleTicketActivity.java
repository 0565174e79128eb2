/*
 * Lets the user build a seven-digit Glücksspirale ticket with optional Spiel 77 and Super 6
 * add-ons, a term length and a subscription flag, shows the live price and draw dates, and adds
 * the ticket to the shopping cart. All choices live in the static mGlucksspiraleState: onResume
 * loads it from permanent storage, every checkbox, spinner or digit change writes into it, and
 * onPause stores it back. Each change calls calculateGamePrice, which sets the price text, enables
 * or disables checkout, and refreshes the draw dates and info text. Checkout writes the ticket
 * into the server-side cart and a parallel local cart at the same index, moves on to the cart,
 * login or registration screen, and then clears the state so the next visit starts fresh.
 */
package eu.valvolix.web.gsp;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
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
import eu.valvolix.web.gameoptions.TicketTools;

import java.util.ArrayList;

/**
 * Activity screen for a single ticket; the static fields let the state and the cart position
 * outlive one instance of the screen.
 */
public class GlucksspiraleTicketActivity extends BaseActivity {

    /**
     * Number of digit fields and digits in the ticket number; every loop over the fields and the
     * stored ticket string uses this count.
     */
    private static final int GLUCKSSPIRALE_NUMBERS_MAX = 7;
    public static final String KEY_GLUCKSSPIRALE_PRICE_FOR_CHECKOUT = "key.gsp.settings.price";
    /**
     * Game ID of the main game, passed to findGameByID for pricing, the ticket XML and draw dates,
     * and stored as the cart entry's gameID and the purchased-game marker.
     */
    public static final int ABO = 4;
    /**
     * Cart index being edited: -1 means checkout appends a new ticket, and a value of zero or more
     * makes checkout replace that index in both cart lists; cleanUpTicket resets it to -1.
     */
    public static int mGspShoppingCartPosition = -1;

    private CheckBox mGameSeventySevenCheckBox;
    private CheckBox mAboGoodCheckBox;
    private CheckBox mSuperSixCheckBox;

    private Spinner mTermsWeekSpinner;

    private GlucksspiraleNumberField [] mGlucksspiraleNumberFieldWithPicker = new GlucksspiraleNumberField [GLUCKSSPIRALE_NUMBERS_MAX];
    /**
     * Shared ticket state; it is null between cleanUpTicket and the next onResume, which always
     * assigns a fresh or restored object.
     */
    public static LottoSettingsState mGlucksspiraleState;

    private TextView mPriceValueTextView;
    private TextView mInfoTextView;
    private TextView mFirstDrawDateTextView;
    private TextView mLastDrawDateTextView;
    private TextView mLastDrawTextView;
    private TextView mLastDrawABOTextView;

    private LinearLayout mGlucksspiraleNumbersLinearLayout;

    private Button mProceedToPaymentCheckoutButton;
    private Button mRandomFillButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the service nothing on this screen can load, so the user is sent back to the
        // splash screen; calling finish() inside onCreate makes Android skip onResume and onPause
        // for this instance.
        if (getService() == null)
        {
            startSplashActivity();
            finish();
        }
        else
        {
            setContentView(R.layout.glucksspirale_ticket_activity_layout);
            actionBarSetup();
            // Reports a fixed analytics event through the Adjust SDK each time the screen is
            // created.
            Adjust.trackEvent(new AdjustEvent("k80u9r"));
        }
    }

    /**
     * Method to configure our Action Bar to meet the
     * needs of the current Activity.
     */
    private void actionBarSetup() {
        ActionBar actionbar = getActionBar();
        // Shows the home icon and title; the up press is only logged in onOptionsItemSelected and
        // then handed to the base class.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );
        actionbar.setIcon(R.drawable.slide_menu_item_gsp_icon);
        actionbar.setTitle(R.string.glucksspirale_screen_title);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Method to configure the state of our CheckBoxes
     */
    private void updateCheckBoxes() {
        // setChecked fires a checkbox's change listener when the value differs, which writes the
        // same flag back into the state and recalculates the price, so each changed box triggers
        // one extra recalculation.
        mGameSeventySevenCheckBox.setChecked(mGlucksspiraleState.mGameSeventySeven);
        mGameSeventySevenCheckBox.invalidate();
        mSuperSixCheckBox.setChecked(mGlucksspiraleState.mSuperSix);
        mSuperSixCheckBox.invalidate();
        mAboGoodCheckBox.setChecked(mGlucksspiraleState.mAboGoodChecked);
        mAboGoodCheckBox.invalidate();
    }

    /**
     * Method to populate mInfoTextView with its initial
     * text value.
     */
    private void populateInfoTextView() {

        // With subscription checked the text becomes the title, a space, then another space before
        // the subscription label, so two spaces separate them.
        String infoStr = "";
        infoStr += getString(R.string.glucksspirale_screen_title) + " ";

        if( mAboGoodCheckBox.isChecked()) {
            infoStr += " "+getString(R.string.abo_good);
        }

        mInfoTextView.setText(infoStr);
    }

    /**
     * Method to calculate the price of the current game.
     * After the price is calculated it updates the mPriceValueTextView.
     * The game data is taken from the stored BrandInfoDO.
     */
    private void calculateGamePrice() {
        // Price is (main game + Spiel 77 if chosen + Super 6 if chosen) times the term factor,
        // plus a fee that is not multiplied; for example 1.00 + 2.50 with a factor of 3 gives
        // 10.50 before getFee is added.
        float price = 0.0f;


        // Any exception in the block below, including a NullPointerException from reading Price on
        // a null lookup result, jumps to the catch, which disables checkout and leaves the price
        // text and draw dates unchanged.
        BrandInfoDO info = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        try {
            GameDO gsp = findGameByID(info, ABO);

            price += gsp.Price;

            if(Settings.useLogger) Log.w("Lotto:", "GlucksspiraleTicketActivity ---> gsp.Price: "+gsp.Price);

            // Check if Game 77 was active
            if(mGlucksspiraleState.mGameSeventySeven) {
                GameDO seventyseven = findGameByID(info, Settings.GAME_ID_SPIEL_77);

                price += seventyseven.Price;

                if(Settings.useLogger) Log.w("Lotto:", "GlucksspiraleTicketActivity ---> seventyseven.Price: "+seventyseven.Price);
            }

            // Check if Super 6 was active
            if(mGlucksspiraleState.mSuperSix) {
                GameDO supersix = findGameByID(info, Settings.GAME_ID_SUPER_6);

                price += supersix.Price;

                if(Settings.useLogger) Log.w("Lotto:", "GlucksspiraleTicketActivity ---> supersix.Price: " + supersix.Price);
            }

            // Check terms week spinner choice and multiply the line price
            int termsWeekChoice = TicketTools.getTermsWeeksChose(mGlucksspiraleState);

            price *= termsWeekChoice;

            // The fee depends on the main game and the term factor and is added after multiplying,
            // so it is charged once per ticket, not once per week.
            price += TicketTools.getFee(gsp, termsWeekChoice, "any");

            mPriceValueTextView.setText(getString(R.string.filled_lines_price_price) + " " + formatCurrency(price, getCurrencyFormatId()));
            // The stored price becomes the debitAmount of both cart entries at checkout, so it has
            // to be recalculated after every change; the listeners and onResume make sure of that.
            mGlucksspiraleState.mPrice = BaseActivity.formatPrice(price);
            // A successful calculation is the only path that enables checkout again after an
            // earlier failure.
            enableProceedToPaymentCheckoutButton();

            // Draw dates and the info text are refreshed only when pricing succeeds, because they
            // depend on the same brand data.
            calculateDrawDates(info);
            populateInfoTextView();

        } catch (Exception ex) {
            disableProceedToPaymentCheckoutButton();
            if(Settings.useLogger) Log.w("Lotto:", "GameOptionsLottoActivity ---> Not all GameDO objects are arrived! GameDO ERROR " + ex.getMessage());
        }
    }

    /**
     * Method to set up listeners to checkbox list
     * and we are waiting for user response.
     */
    private void setUpCheckBoxes() {
        mGameSeventySevenCheckBox = (CheckBox) findViewById(R.id.glucksspiraleGameSevetySevenCheckBox);
        mAboGoodCheckBox = (CheckBox) findViewById(R.id.glucksspiraleAboGoodCheckBox);
        // Toggling the subscription also changes how the draw dates are shown, which is why it
        // triggers a full recalculation rather than just a flag update.
        mAboGoodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                if(compoundButton.isChecked()) {
                    mGlucksspiraleState.mAboGoodChecked = true;
                } else {
                    mGlucksspiraleState.mAboGoodChecked = false;
                }

                calculateGamePrice();
            }
        });
        mGameSeventySevenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                // Now we have to update the game price field
                // when we are checking or unchecking the checkbox
                mGlucksspiraleState.mGameSeventySeven = compoundButton.isChecked();

                calculateGamePrice();
            }
        });

        // Found separately from the other two boxes; updateCheckBoxes needs all three views
        // assigned before it runs.
        mSuperSixCheckBox = (CheckBox) findViewById(R.id.glucksspiraleSuperSixCheckBox);

        mSuperSixCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                mGlucksspiraleState.mSuperSix = compoundButton.isChecked();
                calculateGamePrice();
            }
        });
    }

    /**
     * Method to set up Term Week Spinner and listen to user choice.
     * After the user makes his choice we need to recalculate game price.
     */
    private void setUpSpinner() {
        mTermsWeekSpinner = (Spinner) findViewById(R.id.glucksspiraleTermsWeekSpinner);

        // Entries come from a string-array resource; the chosen position is stored as
        // mTermsWeekChoice, and calculateDrawDates matches position + 1 against RecurringWeek, so
        // position 2 selects the participation with RecurringWeek 3.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.terms_weeks_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mTermsWeekSpinner.setAdapter(adapter);

        // Every selection change, including one caused by setSelection in onResume, writes the
        // position into the state and recalculates.
        mTermsWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {

                mGlucksspiraleState.mTermsWeekChoice = pos;
                calculateGamePrice();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) { }
        });
    }

    /**
     * Method to clean up our current state of the Game Object
     * because we have already stored the BetData in the storage.
     */
    private void cleanUpTicket() {
        if(Settings.useLogger) Log.w("Lotto:", "cleanUpTicket() ---> CALLED!");
        // Resetting the position means the next checkout appends instead of replacing an entry.
        mGspShoppingCartPosition = -1;
        // The saved state is deleted and null is then stored under the same key; with the static
        // field also null, the next onResume finds nothing and builds a new state with random
        // digits.
        getService().getPermanentStorage().deleteFromPermanentStorage("key.gsp.settings.state");
        getService().getPermanentStorage().putToPermanentStorage("key.gsp.settings.state", null);
        mGlucksspiraleState = null;
    }

    private void createAndStoreBetDataOld() {
        updateTicketNumber();

        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();

        BetData betData = new BetData();

        betData.sessionData = new SessionData();

        if(loginInfoDO != null) {
            betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }

        betData.brandId = 1;
        betData.debitAmount = mGlucksspiraleState.mPrice;

        if(mAboGoodCheckBox.isChecked()) {
            betData.isSubscription = 1;
        } else {
            betData.isSubscription = 0;
        }

        TicketTools tools = new TicketTools();

        BrandInfoDO info = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        if (info != null) {
            GameDO glucksspiraleGameDO = findGameByID(info, ABO);
            String xml = tools.createGlucksspiraleTicket(glucksspiraleGameDO, mGlucksspiraleState);

            if(Settings.useLogger) Log.w("Lotto:", "GameOptionsLottoActivity ---> Glucksspirale XML: " + xml);

            betData.ticketXML = Base64.encode(xml.getBytes());

            BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.bet.data", betData);
        }
    }

    /**
     * Method to create the shopping cart BetData and store it
     * into the permanent storage.
     */
    private void createAndStoreBetData() {
        // Reads the digit fields first so the ticket XML built below contains the digits currently
        // shown.
        updateTicketNumber();

        TicketTools tools = new TicketTools();

        //Gets the current login state
        LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();

        //ShoppingCart BetData contains data about this particular purchase
        ShoppingCartBetData betData = tools.getShoppingCardBetData();


        // Session data is replaced on every save; when nobody is logged in its fields keep their
        // defaults.
        betData.sessionData = new SessionData();

        if(loginInfoDO != null){
            betData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            betData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
        }

        // The local cart mirrors the server-side cart entry for entry at the same indexes, and the
        // renumbering loop below reads both lists at every index, so their lengths must stay
        // equal.
        LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();

        //Create new object
        ShoppingCartTicketData ticketForTheGame = createShoppingCartTicketData();
        LocalShoppingCartTicketData localShoppingCartTicketData = createLocalShoppingCartTicketData();

        //Check if user has already chosen this game
        if(mGspShoppingCartPosition < 0){    //User has not picked this position in a shopping cart
            // Lists are created lazily, so the first ticket works on an empty cart.
            if(betData.shoppingCart.tickets == null){
                betData.shoppingCart.tickets = new ArrayList<ShoppingCartTicketData>();
            }
            if(localShoppingCartData.tickets == null){
                localShoppingCartData.tickets = new ArrayList<LocalShoppingCartTicketData>();

            }


            //Add the ticket object into the shopping cart object
            betData.shoppingCart.tickets.add(ticketForTheGame);
            localShoppingCartData.tickets.add(localShoppingCartTicketData);
        } else {
            //User has chosen this game and we need to replace this position in the Shopping Cart
            betData.shoppingCart.tickets.remove(mGspShoppingCartPosition);
            betData.shoppingCart.tickets.add(mGspShoppingCartPosition, ticketForTheGame);
            localShoppingCartData.tickets.remove(mGspShoppingCartPosition);
            localShoppingCartData.tickets.add(mGspShoppingCartPosition, localShoppingCartTicketData);
        }

        // Both totals are reset here, and the loop below rebuilds shoppingCartTotal from scratch
        // so an edited ticket is not counted twice.
        betData.shoppingCartDebitAmount = 0.0f;
        betData.shoppingCart.shoppingCartTotal = 0.0f;

        if(Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> betData.shoppingCart.tickets.size(): " + betData.shoppingCart.tickets.size());

        //Loop through all the tickets of the shopping cart and set their object position as i
        for(int i = 0; i < betData.shoppingCart.tickets.size(); i++){
            // Positions are renumbered 0..n-1 after each insert or replace, and the same numbers
            // are copied to the local entries so both lists agree; three tickets get 0, 1 and 2.
            betData.shoppingCart.tickets.get(i).shoppingCartItemPosition = i;
            betData.shoppingCart.shoppingCartTotal += BaseActivity.formatPrice(betData.shoppingCart.tickets.get(i).debitAmount);
            localShoppingCartData.tickets.get(i).shoppingCartItemPosition = betData.shoppingCart.tickets.get(i).shoppingCartItemPosition;

            if(Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> betData.shoppingCart.tickets.get(i).shoppingCartItemPosition: " + betData.shoppingCart.tickets.get(i).shoppingCartItemPosition);
        }

        // Both carts are written to permanent storage, so they outlive this screen.
        BaseActivity.getBaseActivity().getService().getPermanentStorage().saveShoppingCart(betData);
        BaseActivity.getBaseActivity().getService().getPermanentStorage().saveLocalShoppingCartData(localShoppingCartData);
    }

    /**
     * Method to create and fill ShoppingCartTicketData object with the right data
     * and returns it back.
     */
    private ShoppingCartTicketData createShoppingCartTicketData() {
        TicketTools tools = new TicketTools();

        ShoppingCartTicketData shoppingCartTicketData = new ShoppingCartTicketData();
        // Uses the price stored by the last calculateGamePrice call.
        shoppingCartTicketData.debitAmount = mGlucksspiraleState.mPrice;

        // The server-side entry encodes the subscription as 1 or 0, while the local entry keeps a
        // boolean from the state.
        if(mAboGoodCheckBox.isChecked()) {
            shoppingCartTicketData.isSubscription = 1;
        } else {
            shoppingCartTicketData.isSubscription = 0;
        }

        BrandInfoDO info = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        // Without brand info, ticketXML stays unset; checkout does not proceed in that case.
        if (info != null) {
            GameDO glucksspiraleGameDO = findGameByID(info, ABO);
            String xml = tools.createGlucksspiraleTicket(glucksspiraleGameDO, mGlucksspiraleState);

            if(Settings.useLogger) Log.w("Lotto:", "GameOptionsLottoActivity ---> Glucksspirale XML: " + xml);

            // getBytes() without an argument encodes with the platform default charset before the
            // Base64 step.
            shoppingCartTicketData.ticketXML = Base64.encode(xml.getBytes());
        }
        else {
            if(Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> info = null");
        }

        return shoppingCartTicketData;
    }

    /**
     * Method to create and fill LocalShoppingCartTicketData with the information
     * needed for our ShoppingCart.
     */
    private LocalShoppingCartTicketData createLocalShoppingCartTicketData(){

        // Builds the local record of this ticket, which keeps the settings needed to show the
        // entry again in the cart.
        LocalShoppingCartTicketData localShoppingCartTicketData = new LocalShoppingCartTicketData();

        localShoppingCartTicketData.gameID = GlucksspiraleTicketActivity.ABO;
        // Stores a reference to the current state object, so the entry keeps these settings after
        // cleanUpTicket nulls the static field.
        localShoppingCartTicketData.lottoSettings = mGlucksspiraleState;
        // The holders for other games stay null because this entry belongs to this game.
        localShoppingCartTicketData.ejpMapsArrayHolder = null;
        localShoppingCartTicketData.lotto49MapsArrayHolder = null;
        // Placeholder only; createAndStoreBetData overwrites it with the real index.
        localShoppingCartTicketData.shoppingCartItemPosition = 0;
        localShoppingCartTicketData.debitAmount = mGlucksspiraleState.mPrice;
        localShoppingCartTicketData.isSubscription = mGlucksspiraleState.mAboGoodChecked;


        return localShoppingCartTicketData;
    }

    /**
     * Sets up the buttons on this Activity.
     */
    private void setUpButtons() {
        mProceedToPaymentCheckoutButton = (Button) findViewById(R.id.glucksspiraleProceedToPaymentCheckoutButton);
        mProceedToPaymentCheckoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Checkout has three outcomes: cart full and adding a new ticket shows an error,
                // missing brand info only disables the button, and otherwise the ticket is stored
                // and the user is routed on.
                LocalShoppingCartData localShoppingCartData = checkForLocalShoppingCartData();
                // The cart counts as full at exactly 25 tickets. Replacing an existing entry is
                // still allowed, since it adds no ticket.
                if (mGspShoppingCartPosition < 0 && localShoppingCartData != null && localShoppingCartData.tickets != null && localShoppingCartData.tickets.size() == Settings.SHOPPING_CART_ITEMS_MAX) {

                    startShoppingCartIsFullErrorFragment();

                } else if (BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do") == null) {

                    // Nothing is stored in this branch, so the user stays on the screen with the
                    // current selection.
                    disableProceedToPaymentCheckoutButton();

                } else {

                    // Stores the cart before navigating, so the next screen already sees the new
                    // or replaced ticket.
                    createAndStoreBetData();

                    //Save the current settings into permanent storage so that they can be displayed
                    //to the user properly on the screen
                    //Add to storage
                    BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.gsp.settings.state", mGlucksspiraleState);

                    // Records which game was just bought, using this screen's game ID.
                    BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.game.purchased", ABO);
                    //Gets the current login state
                    LoginInfoDO loginInfoDO = checkForLoginState();

                    // A fully registered player goes to the cart, a player who is not logged in
                    // goes to login, and a partial account goes to registration step two; both of
                    // the last two receive the same argument.
                    if (loginInfoDO != null && !loginInfoDO.Player.IsPartial) {
                        startShoppingCartActivity();
                    } else {
                        if (loginInfoDO == null) {                   //user not logged in at all, redirect to loginActivity
                            startLoginActivity(11);
                        } else {                                    //user logged into his account, but didn't finish the registration process
                            startRegisterStepTwoActivity(11);
                        }
                    }


                    // Runs whichever screen was started, since starting an activity returns at
                    // once; the following onPause then stores the null state, so a return visit
                    // starts a new ticket.
                    cleanUpTicket();
                }
            }
        });

        mRandomFillButton = (Button) findViewById(R.id.glucksspiraleRandomFillButton);
        mRandomFillButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                randomFillGlucksspiraleNumberFields();
            }
        });
    }

    /**
     * Method to determine the drawing dates for the current game.
     * @param info brand info holding the game data
     */
    private void calculateDrawDates(BrandInfoDO info) {
        // Scans every participation and renders each one whose RecurringWeek equals the spinner
        // position + 1, so if several match the last one wins, and if none match the date views
        // keep their old text.
        try {
            GameDO game = findGameByID(info, ABO);

            if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates ---> begin: " + game);

            if (game != null && game.GameDrawParticipation != null) {
                if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates ---> game.GameDrawParticipation.size() ---> " + game.GameDrawParticipation.size());

                for (int i = 0; i < game.GameDrawParticipation.size(); i++) {

                    if (mGlucksspiraleState.mTermsWeekChoice + 1 == game.GameDrawParticipation.get(i).RecurringWeek) {
                        populateDrawDatesTextViews(game.GameDrawParticipation.get(i));

                        if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates --->: ALL game.GameDrawParticipation.get(i).DrawDay: " + game.GameDrawParticipation.get(i).DrawDays);
                        if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates ---> game.GameDrawParticipation.get(i).RecurringWeek: " + game.GameDrawParticipation.get(i).RecurringWeek);
                        if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates ---> mGlucksspiraleState.mTermsWeekChoice + 1: " + (mGlucksspiraleState.mTermsWeekChoice + 1));
                    }
                }

            }
        }
        catch (Exception ex) {
            // Parse or lookup failures are only logged; pricing has already succeeded by the time
            // this runs, so checkout stays enabled.
            ex.printStackTrace();
            if(Settings.useLogger) Log.w("Lotto:", "calculateDrawDates(BrandInfoDO info) ---> Exception: " + ex.getMessage());
        }
    }

    /**
     * Method which is responsible for populating calculated draw dates into
     * TextViews of this Activity.
     * @param gameDrawParticipation draw participation matching the chosen terms week
     */
    private void populateDrawDatesTextViews(GameDrawParticipationDO gameDrawParticipation) {
        String strDate;

        // Draw dates arrive as millisecond timestamps in strings; a value that is not numeric
        // throws NumberFormatException, which the caller's catch handles.
        long millus = Long.parseLong(gameDrawParticipation.FirstDrawDate);
        strDate = getDateFromMillis(millus, "dd/MM/yyy");

        if(Settings.useLogger) Log.w("Lotto:","populateDrawDatesTextViews First ---> "+ millus);

        mFirstDrawDateTextView.setText(formatDate(strDate, 1));

        millus = Long.parseLong(gameDrawParticipation.LastDrawDate);
        if(Settings.useLogger) Log.w("Lotto:","populateDrawDatesTextViews Last ---> "+ millus);

        strDate = getDateFromMillis(millus, "dd/MM/yyy");

        // A one-off ticket shows the last draw date; a subscription has no fixed end, so the
        // last-date views are hidden (INVISIBLE keeps their layout space) and the interval text is
        // shown instead.
        if ( !mAboGoodCheckBox.isChecked()) {
            mLastDrawTextView.setVisibility(View.VISIBLE);
            mLastDrawDateTextView.setVisibility(View.VISIBLE);
            mLastDrawABOTextView.setText("");
            mLastDrawDateTextView.setText(formatDate(strDate, 1));
        }
        else {
            mLastDrawTextView.setVisibility(View.INVISIBLE);
            mLastDrawDateTextView.setVisibility(View.INVISIBLE);

            String week = getString(R.string.week);
            // Position 0 means one week and uses the singular; for example position 2 produces the
            // interval label, then 3, then the plural word.
            if ( mGlucksspiraleState.mTermsWeekChoice > 0) {
                week = getString(R.string.weeks);
            }
            week = getString(R.string.abb_interval) + " " + (mGlucksspiraleState.mTermsWeekChoice + 1) + " " + week;
            mLastDrawABOTextView.setText(week);
        }
    }

    /**
     * Method to set up OnTouchListener for mGlucksspiraleNumbersLinearLayout.
     * While the event is triggered we have to update the number.
     */
    private void setUpLinearLayout()
    {
        mGlucksspiraleNumbersLinearLayout = (LinearLayout) findViewById(R.id.glucksspiraleNumbersLinearLayout);

        // On finger-up the digits are read back into the state; returning false leaves the event
        // unconsumed so normal touch handling continues.
        mGlucksspiraleNumbersLinearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    updateTicketNumber();
                }
                return false;
            }
        });
    }

    /**
     * Method to set up our GlucksspiraleNumberField with the
     * right picker so that the user can interact with it.
     */
    private void setUpGlucksspiraleNumberField() {
        // The array order defines the digit order: index 0 gives the first character of the ticket
        // number and index 6 the last.
        mGlucksspiraleNumberFieldWithPicker[0] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldOneWithPicker);
        mGlucksspiraleNumberFieldWithPicker[1] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldTwoWithPicker);
        mGlucksspiraleNumberFieldWithPicker[2] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldThreeWithPicker);
        mGlucksspiraleNumberFieldWithPicker[3] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldFourWithPicker);
        mGlucksspiraleNumberFieldWithPicker[4] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldFiveWithPicker);
        mGlucksspiraleNumberFieldWithPicker[5] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldSixWithPicker);
        mGlucksspiraleNumberFieldWithPicker[6] = (GlucksspiraleNumberField) findViewById(R.id.glucksspiraleNumberFieldSevenWithPicker);

    }

    /**
     * Method which sets random numbers to our glucksspirale
     * number fields.
     */
    private void randomFillGlucksspiraleNumberFields() {
        for(int i = 0; i < GLUCKSSPIRALE_NUMBERS_MAX; i++) {
            mGlucksspiraleNumberFieldWithPicker[i].setRandomGlucksspiraleNumber();
        }
        // Rebuilds the stored ticket number so it matches the new random digits.
        updateTicketNumber();
    }

    /**
     * Method to update our Ticket number with the latest number inserted
     * by the used in the number fields.
     */
    private void updateTicketNumber() {
        try {
            // Rebuilt from scratch by concatenating the seven field values; if the fields hold 3,
            // 0, 7, 1, 9, 2, 5 the string becomes "3071925".
            mGlucksspiraleState.mTicketNumber = "";

            for(int i = 0; i < GLUCKSSPIRALE_NUMBERS_MAX; i++) {
                mGlucksspiraleState.mTicketNumber += mGlucksspiraleNumberFieldWithPicker[i].getGlucksspiraleNumber();
            }
        }
        catch (Exception ex) {
            // If a field or the state is null the exception is only logged, and the number may be
            // left partly built.
            if(Settings.useLogger) Log.w("Lotto:","updateTicketNumber() ---> Exception: " + ex.getMessage());
        }
    }

    /**
     * Sets the digits of the stored ticket number
     * into the number fields.
     */
    private void setCurrentTicketNumber() {
        try {
            if(Settings.useLogger) Log.w("Lotto:", "setCurrentTicketNumber() ---> Called " + mGlucksspiraleState.mTicketNumber);
            int num;

            for(int i = 0; i < GLUCKSSPIRALE_NUMBERS_MAX; i++) {
                // Each character is parsed as one digit; a string shorter than seven characters or
                // one with a non-digit throws, and fields set before the failure keep their new
                // values.
                char charNumber = mGlucksspiraleState.mTicketNumber.charAt(i);
                num = Integer.parseInt( charNumber + "");

                if(Settings.useLogger) Log.w("Lotto:", "setCurrentTicketNumber() ---> num: " + num);
                mGlucksspiraleNumberFieldWithPicker[i].setGlucksspiraleNumber(num);
            }

        } catch (Exception ex) {
            if(Settings.useLogger) Log.w("Lotto:", "setCurrentTicketNumber() ---> Exception: " + ex.getMessage());
        }
    }

    /**
     * Method which sets up all Glucksspirale TextViews
     * on initial Activity Start.
     */
    private void setUpTextViews() {
        mPriceValueTextView = (TextView) findViewById(R.id.glucksspiralePriceTextView);
        mInfoTextView = (TextView) findViewById(R.id.glucksspiraleInfoTextView);
        mFirstDrawDateTextView = (TextView) findViewById(R.id.glucksspiraleFirstDrawDateTextView);
        mLastDrawDateTextView = (TextView) findViewById(R.id.glucksspiraleLastDrawDateTextView);
        mLastDrawTextView = (TextView) findViewById(R.id.glucksspiraleLastDrawTextView);
        mLastDrawABOTextView = (TextView) findViewById(R.id.glucksspiraleLastDrawABOTextView);
    }

    /*
     * Enables the Proceed to payment checkout button
     */
    private void enableProceedToPaymentCheckoutButton() {
        mProceedToPaymentCheckoutButton.setEnabled(true);
    }

    /**
     * Disables the Proceed to payment checkout button
     */
    private void disableProceedToPaymentCheckoutButton() {
        mProceedToPaymentCheckoutButton.setEnabled(false);
    }

    /**
     * Method to populate mGlucksspiraleState coming from the storage.
     */
    private void getGlucksspiraleSettingsFromTheStorage() {
        // The stored object is cast to LottoSettingsState; when nothing is stored,
        // mGlucksspiraleState stays as it was, which onResume has just set to null.
        Object settings = BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.gsp.settings.state");

        if(settings != null) {
            mGlucksspiraleState = (LottoSettingsState) settings;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                if(Settings.useLogger) Log.w("Lotto:", "onOptionsItemSelected(MenuItem item) ---> Item Clicked!");
                break;
            default:
                break;
        }
        // The home item is only logged here, so any navigation comes from the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and listeners are wired first because restoring the state below calls into the
        // checkboxes, spinner and number fields.
        setCurrentSlideMenuItemId(8);
        setUpLinearLayout();
        setUpButtons();
        setUpCheckBoxes();
        setUpSpinner();
        setUpTextViews();

        //Get variable saved from last time of running the app
        mGlucksspiraleState = null;
        // The static field was cleared first, so the state always comes from permanent storage,
        // which onPause last wrote.
        getGlucksspiraleSettingsFromTheStorage();
        if(Settings.useLogger) Log.w("Lotto:", "Gluckspiralle onResume ---> Called");
        setUpGlucksspiraleNumberField();

        //On Init values and parameters
        if ( mGlucksspiraleState == null) {
            // A new state takes its Spiel 77 and Super 6 defaults from the IsSelectedByDefault
            // flags of games 2 and 3 in the brand info; if brand info is missing, the loop throws,
            // the exception is logged, and both flags keep their default values.
            mGlucksspiraleState = new LottoSettingsState();
            if(Settings.useLogger) Log.w("Lotto:", "Gluckspiralle onResume ---> new State ");
            try {
                BrandInfoDO info = (BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

                GameDO game;

                for(int i = 0; i < info.GamesDO.size(); i++) {

                    game = info.GamesDO.get(i);
                    switch (game.GameID) {
                        case 2:
                            mGlucksspiraleState.mGameSeventySeven = game.IsSelectedByDefault;
                            if(Settings.useLogger) Log.w("Lotto:", "BrandInfoDO ---> Settings.GAME_ID_SPIEL_77: " + game.IsSelectedByDefault);
                            break;
                        case 3:
                            mGlucksspiraleState.mSuperSix = game.IsSelectedByDefault;
                            if(Settings.useLogger) Log.w("Lotto:", "BrandInfoDO ---> Settings.GAME_ID_SUPER_6: " + game.IsSelectedByDefault);
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (Exception ex) {
                if(Settings.useLogger) Log.w("Lotto:", "GameOptionsLottoActivity ---> onResume(): "+ex.getLocalizedMessage());
                ex.printStackTrace();
            }
            // After this random fill the new state has a ticket number, so it takes the restore
            // branch below, which writes the same digits back and syncs the spinner and
            // checkboxes.
            randomFillGlucksspiraleNumberFields();
            if(Settings.useLogger) Log.w("Lotto:", "Gluckspiralle onResume ---> Random Number Generated 1");
        }

        // A restored state without a ticket number gets random digits, but in that branch its
        // spinner position and checkbox flags are not copied back into the widgets.
        if (mGlucksspiraleState.mTicketNumber == null || mGlucksspiraleState.mTicketNumber.isEmpty()) {
            randomFillGlucksspiraleNumberFields();
            if(Settings.useLogger) Log.w("Lotto:", "Gluckspiralle onResume ---> Random Number Generated 2");
        }
        else {
            setCurrentTicketNumber();
            if(Settings.useLogger) Log.w("Lotto:", "Gluckspiralle onResume --->  setCurrentTicketNumber()");

            // Sets the spinner to the restored position; the selection listener then stores that
            // position again and recalculates.
            mTermsWeekSpinner.setSelection(mGlucksspiraleState.mTermsWeekChoice);

            updateCheckBoxes();
        }


        // Time to calculate game price
        calculateGamePrice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the state on every pause; after a checkout this stores null, which is why the
        // next onResume builds a new ticket.
        BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.gsp.settings.state", mGlucksspiraleState);
    }

}
