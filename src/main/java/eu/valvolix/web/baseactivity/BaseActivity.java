/*
 * Serves as the shared base for the app's screens. It binds a background LottoService, keeps the
 * most recently created instance in a static field, and routes nearly all state through that
 * service's session storage and permanent storage. Navigation helpers start other activities and
 * pass follow-up action codes through service storage rather than intent extras. A slide-menu
 * protocol records a clicked item, shows a full-screen loader, and navigates only when the menu's
 * hide animation ends. Other helpers build gateway requests from the stored login session, format
 * dates and money, and run Facebook login and sharing through one callback manager fed by
 * onActivityResult.
 */
package eu.valvolix.web.baseactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import eu.valvolix.web.R;
import eu.valvolix.web.about.AboutDialogFragment;
import eu.valvolix.web.cashmanagement.CashManagementActivity;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsActivity;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseMethodsOptionsActivity;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartActivity;
import eu.valvolix.web.checkoutpaymentapproval.ShoppingCartIsFullErrorFragment;
import eu.valvolix.web.commonutils.Base64;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.ClientFormatIds;
import eu.valvolix.web.dataobjects.DepositResponse;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.GameDO;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.LocalShoppingCartTicketData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.LogoutData;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodDO;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodUpdateByProcessorData;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.PlayerTicketDetailsRequestData;
import eu.valvolix.web.dataobjects.PlayersPaymentsMethods;
import eu.valvolix.web.dataobjects.PlayersTransactionIDData;
import eu.valvolix.web.dataobjects.RequestWithSessionData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.StandardDialogParams;
import eu.valvolix.web.drawresults.DrawResultsWebActivity;
import eu.valvolix.web.ejp.EurojackpotActivity;
import eu.valvolix.web.ejpten.EurojackpotTenActivity;
import eu.valvolix.web.emergency.EmergencyMessageActivity;
import eu.valvolix.web.gameoptions.GameOptionsEurojackpotActivity;
import eu.valvolix.web.gameoptions.GameOptionsLottoActivity;
import eu.valvolix.web.gsp.GlucksspiraleTicketActivity;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.LoginActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.player.PlayerProfileActivity;
import eu.valvolix.web.player.RegisterStepOneActivity;
import eu.valvolix.web.player.RegisterStepTwoActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.preferences.PreferencesActivity;
import eu.valvolix.web.progress.ProgressIndicatorFragment;
import eu.valvolix.web.push.GCMIntentService;
import eu.valvolix.web.service.LottoService;
import eu.valvolix.web.splash.SplashActivity;
import eu.valvolix.web.staticinfo.StaticInformationActivity;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;

import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Subclasses inherit service binding from onCreate and onResume, so an override must call super or
 * getService may stay null. The full-screen loader is looked up by the id fullScreenLoader in
 * whatever layout the subclass sets, and it is simply skipped when that view is absent.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on each share call for whichever host activity is passed in, then reused to register
     * the share callback and show the dialog.
     */
    private ShareDialog shareDialog;

    /**
     * Holds the latest API error dialog shown by showAPIErrorDialog; each call replaces it with a
     * new fragment.
     */
    private APIErrorDialogFragment mAPIErrorDialogFragment;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * Facebook access token captured in the login success callback; getUserDataFromFb copies it
     * into the FacebookInfo it builds, so it is only meaningful after a successful login callback.
     */
    private String token;

    /**
     * Only the most recently started progress fragment is kept here, and stopProgressIndicator
     * dismisses just this one.
     */
    private ProgressIndicatorFragment mProgressIndicatorFragment;

    /**
     * Looked up lazily on a menu click rather than in onCreate, so it stays null until the first
     * click and onResume then has nothing to hide.
     */
    private LinearLayout mFullScreenLoaderLinearLayout;

    /**
     * Key names for values kept in the service's session or permanent storage; the ACTION_ keys
     * carry follow-up action codes between activities instead of intent extras.
     */
    public static final String SHOULD_AUTO_LOGIN_KEY = "should.login";
    public static final String STORED_FIRST_LOGIN_KEY = "first.login";
    public static final String STORED_USERNAME_KEY = "username";
    public static final String STORED_USERNAME_CRYPTIC_KEY = "username.cryptic";
    public static final String STORED_USERNAME_IV_KEY = "username.iv";
    public static final String STORED_PASSWORD_KEY = "password";
    public static final String STORED_PASSWORD_CRYPTIC_KEY = "password.cryptic";
    public static final String STORED_PASSWORD_IV_KEY = "password.iv";
    public static final String STORED_SHOULD_SHOW_SERVER_CHANGER_KEY = "should.show.server.changer";
    public static final String STORED_IS_SERVER_CHANGER_IN_STEALTH_MODE_KEY = "is.server.changer.in.stealth.mode";
    public static final String STORED_SERVER_TO_USE_KEY = "server.to.use";
    public static final String STORED_LAST_UPDATE_VERSION = "last.update.version";
    public static final String STORED_DO_NOT_BOTHER_WITH_UPDATE = "do.not.bother.with.update";
    public static final String STORED_FIRST_RUN_KEY = "first.run";
    public static final String STORED_CLIENT_UUID = "first.client.uuid";
    public static final String ASK_TO_RATE_POSTPONED_KEY = "ask.to.rate.postponed";
    public static final String SHOW_RATE_DIALOG_NEXT_TIME_COUNTER_KEY = "show.rate.dialog.next.time.counter";
    public static final String DO_NOT_SHOW_RATE_DIALOG_KEY = "do.not.bother.with.rate";
    public static final String ACTION_AFTER_LOGIN_KEY = "action.after.login";
    public static final String ACTION_AFTER_PAYMENT_METHOD_IS_SET = "action.after.payment.method.is.set";
    public static final String ACTION_START_TRANSACTION_HISTORY_ACTIVITY_WITH_HIGHLIGHT = "action.start.transaction.history.with.highlight";
    public static final String ACTION_START_CASH_MANAGEMENT_ACTIVITY_WITH_TAB = "action.start.cash.management.activity.with.tab";
    public static final String EMAIL_FROM_REGISTERING_KEY = "email.for.registering.key";
    public static final String SOCIAL_OR_LOCAL_MODE_KEY = "social.or.local.mode.key";
    public static final String STATE_KEY = "state";

    /**
     * Three-letter mode codes compared elsewhere against an emergency-message setting; only the
     * string values are defined here.
     */
    public static final String EMERGENCY_MESSAGE_DISPLAY_AND_CONTINUE = "DSP";
    public static final String EMERGENCY_MESSAGE_DISPLAY_AND_EXIT = "EXT";
    public static final String EMERGENCY_MESSAGE_OFF = "OFF";

    /**
     * Debug mode switch
     */
    public static final boolean isDebug = false;

    /**
     * TAG
     */
    static public final String TAG = "Lotto:";

    /**
     * Set in onCreate, so it always points at the last activity created, not necessarily the one
     * in front; static helpers such as getDateFormatId and formatCurrencyOld depend on it being
     * non-null.
     */
    static private BaseActivity mBaseActivity;
    /**
     * Loaded once per onCreate from the asset cour.ttf and shared statically, so every activity
     * creation replaces it with a fresh instance.
     */
    static public Typeface mTypefaceForTicketHistoryPopup;

    /**
     * Static and volatile because the binder callback sets it on the main thread while any
     * activity may read it; one binding therefore serves every subclass, and a non-null value
     * makes doBindService skip binding.
     */
    static private volatile LottoService mService = null;
    /**
     * Per instance, unlike mService: true only after this activity's bindService call succeeded,
     * and onDestroy uses it to decide whether to unbind.
     */
    public boolean isServiceBound = false;

    // menu item id currently selected in the slide menu
    public int mCurrentSlideMenuItemId = 0;
    /**
     * The item the user last tapped, compared against mCurrentSlideMenuItemId in
     * onHideMenuAnimationEnd to decide whether navigation is needed.
     */
    private int mSlideMenuClickedItemId = 0;

    /**
     * ticket types
     */
    public final static int TICKET_TYPE_LOTTO_6_OF_49_GAME = 1;
    /**
     * Value 5 is not used among these constants; the numbers follow the ticket type codes used
     * elsewhere rather than a contiguous range.
     */
    public final static int TICKET_TYPE_HAPPY_SPIRAL_GAME = 2;
    public final static int TICKET_TYPE_EURO_JACKPOT_GAME = 3;
    public final static int TICKET_TYPE_KENO_GAME = 4;
    public final static int TICKET_TYPE_HAPPY_SPIRAL_X_5_GAME = 6;

    // CallbackManager
    private CallbackManager fbCallbackManager = CallbackManager.Factory.create();

    /**
     * Instance field created when the activity is constructed, so login and share callbacks are
     * registered per activity; onActivityResult must forward results to it or the Facebook
     * callbacks never fire.
     */
    public boolean isFacebookInitiated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the window first appears, even if a text field takes
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Settings.useLogger)
            Log.w(TAG, "BaseActivity  ----->  onCreate");
        // Binding starts before mBaseActivity is updated; the service reference arrives
        // asynchronously in mConnection, so getService can still return null right after onCreate.
        doBindService();
        mBaseActivity = this;

        // create typeface for ticket history popup
        mTypefaceForTicketHistoryPopup = Typeface.createFromAsset(getAssets(),
                "cour.ttf");

    }

    /**
     * Linear scan over the brand's game list by GameID; an empty list yields null. It requires
     * info and its GamesDO list to be non-null.
     */
    public GameDO findGameByID(BrandInfoDO info, int id) {
        GameDO game = null;
        for (int i = 0; i < info.GamesDO.size(); i++) {
            game = info.GamesDO.get(i);
            if (game.GameID == id) {
                break;
            }
        }

        return game;
    }

    /**
     * Shows only the first error of the message, so Errors must hold at least one entry or get(0)
     * throws. An empty or null title falls back to the generic error title resource;
     * actionOnPositive is handed to the dialog for its positive button.
     */
    public void makeErrorDialog(ErrorMessage errorMessage, int actionOnPositive) {
        StandardDialogParams params = new StandardDialogParams();
        if (errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty())
            params.mTitle = errorMessage.Errors.get(0).ErrorTitle;
        else
            params.mTitle = getString(R.string.error_dialog_title);
        params.mText = errorMessage.Errors.get(0).ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = actionOnPositive;
        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(
                this, params);
        standardDialogFragment.show(getFragmentManager(),
                "StandardDialogFragment");
    }

    /**
     * Same as the two-argument overload with action 0 passed for the positive button.
     */
    public void makeErrorDialog(ErrorMessage errorMessage) {
        StandardDialogParams params = new StandardDialogParams();
        if (errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty())
            params.mTitle = errorMessage.Errors.get(0).ErrorTitle;
        else
            params.mTitle = getString(R.string.error_dialog_title);
        params.mText = errorMessage.Errors.get(0).ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;
        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(
                this, params);
        standardDialogFragment.show(getFragmentManager(),
                "StandardDialogFragment");
    }

    /**
     * Unlike the ErrorMessage overloads, only a null title falls back to the default; an empty
     * title is shown as is.
     */
    public void makeErrorDialog(eu.valvolix.web.dataobjects.Error errorMessage) {
        StandardDialogParams params = new StandardDialogParams();
        if (errorMessage.ErrorTitle != null)
            params.mTitle = errorMessage.ErrorTitle;
        else
            params.mTitle = getString(R.string.error_dialog_title);
        params.mText = errorMessage.ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;
        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(
                this, params);
        standardDialogFragment.show(getFragmentManager(),
                "StandardDialogFragment");
    }

    /**
     * Setting both ids to the same value marks the screen as current, so a later hide-animation
     * end for this item does not navigate again.
     */
    public void setCurrentSlideMenuItemId(int currentItemId) {
        mCurrentSlideMenuItemId = currentItemId;
        mSlideMenuClickedItemId = mCurrentSlideMenuItemId;
    }

    /**
     * Builds seven decimal digits; nextInt() % 10 lies in -9..9 and abs maps it to 0..9, so
     * leading zeros are possible, giving results such as "0382915". The result is a String of
     * fixed length 7, not a number.
     */
    public String generateRandomNumber() {
        String result = "";
        for (int i = 0; i < 7; i++) {
            Random r = new Random();
            result += String.valueOf(Math.abs(r.nextInt() % 10));
        }

        return result;
    }

    /**
     * Clears the shopping cart and every game's entered numbers and settings, in both permanent
     * and session storage, then resets the static cart positions to -1. Any exception, for
     * instance a null service, stops the remaining steps and is only logged.
     */
    public void deleteCompletedGameNumbers() {
        if (Settings.useLogger)
            Log.w(TAG, "PaymentMethodsActivity deleteCompletedGameNumbers() ---> ");
        try {
            // delete shopping cart data
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.shopping.cart", null);
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.shopping.cart.local.data", null);
            getBaseActivity().getService().putToStorage("key.bonus.eligibility", null);
            getBaseActivity().getService().putToStorage("key.lotto.game.purchased", null);
            // all game numbers data

            // LOTTO
            getBaseActivity().getService().putToStorage("key.lotto.bet.data", null);
            // EJP
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.maps.array", null);
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.ten.maps.array", null);
            getBaseActivity().getService().putToStorage("key.lotto.ejp.filled.lines.numbers", null);
            getBaseActivity().getService().putToStorage("key.lotto.ejp.ten.filled.lines.numbers", null);
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.settings.state", null);
            // LottoLinesActivity
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.system.map", null);
            getBaseActivity().getService().putToStorage("key.lotto.system.filled.lines.numbers", null);
            getBaseActivity().getService().putToStorage("key.lotto.system.number.of.lines", null);
            // LOTTO 49
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", null);
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.49.maps.array", null);
            getBaseActivity().getService().putToStorage("key.lotto.49.filled.lines.numbers", null);
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.settings.state", null);
            // GLUCKSSPIRALLE
            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.gsp.settings.state", null);
            // Static state in GlucksspiraleTicketActivity survives activity recreation, so it is
            // nulled directly, in addition to the stored settings being removed.
            GlucksspiraleTicketActivity.mGlucksspiraleState = null;

            // -1 is the value these static fields hold when no cart entry is being edited.
            GlucksspiraleTicketActivity.mGspShoppingCartPosition = -1;
            GameOptionsLottoActivity.mLottoShoppingCartPosition = -1;
            GameOptionsEurojackpotActivity.mEjpShoppingCartPosition = -1;

            if (Settings.useLogger)
                Log.w(TAG, "PaymentMethodsActivity deleteCompletedGameNumbers() ---> GLUCKSPIRALLE STATE DELETED");

        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "PaymentMethodsActivity deleteCompletedGameNumbers() ---> Exception: " + ex.getMessage());

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Settings.useLogger)
            Log.w(TAG, "BaseActivity  ----->  onPause");
        // Dismisses any running progress dialog so it is not left attached when the activity
        // leaves the foreground.
        stopProgressIndicator();
        GCMIntentService.onPause();


        // Adjust session tracking relies on matching onPause and onResume calls from every
        // activity, which is why they sit in the base class.
        Adjust.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Adjust.onResume();

        GCMIntentService.onResume();

        // Hides the loader shown by a menu click once the target activity comes back or the user
        // returns to this one.
        if (mFullScreenLoaderLinearLayout != null)
            mFullScreenLoaderLinearLayout.setVisibility(View.INVISIBLE);

        if (Settings.useLogger)
            Log.w(TAG, "BaseActivity  -----> onResume ----->  doBindService();");
        // Rebinding here covers the case where the static service reference was never set;
        // doBindService returns at once when a service or binding already exists.
        doBindService();
    }

    /**
     * Public and non-final because onDestroy sets it to null after unbinding.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to LottoService's own binder type, so this only works for the
            // local, in-process service.
            mService = ((LottoService.LottoServiceBinder) service).getService();
            if (Settings.useLogger)
                Log.w(TAG, "Service Connected!");
        }

        // Left empty, so mService keeps its last value after an unexpected disconnect and
        // doBindService will not rebind while it is non-null.
        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only when this instance bound; the static mService is not cleared, so other
        // activities keep using it.
        if (isServiceBound && (mConnection != null)) {
            unbindService(mConnection);
            mConnection = null;
            isServiceBound = false;
        }
    }

    /**
     * Joins model, manufacturer, build incremental and release version with commas and no
     * escaping, for example "Pixel,Google,1234567,9"; a comma inside a value would shift the
     * fields.
     */
    public String getDeviceMetadata() {
        String metadata = "";
        metadata += Build.MODEL;
        metadata += ",";
        metadata += Build.MANUFACTURER;
        metadata += ",";
        metadata += Build.VERSION.INCREMENTAL;
        metadata += ",";
        metadata += Build.VERSION.RELEASE;

        return metadata;
    }

    public void doBindService() {

        // Guards on both the shared service and this instance's flag. startService comes before
        // bindService so the service stays alive after the last activity unbinds.
        if ((getService() == null) && (!isServiceBound)) {
            try {
                Intent intent = new Intent(this, LottoService.class);
                startService(intent);
                isServiceBound = bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
                if (Settings.useLogger)
                    Log.w(TAG, "isServiceBound ---> " + isServiceBound);
            } catch (Exception ex) {
                if (Settings.useLogger)
                    Log.w(TAG, "isServiceBound ---> Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails.
     */
    public String getClientVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            return "";
        }

        return info.versionName;
    }

    public LottoService getService() {
        return mService;
    }

    /**
     * Static access point used throughout the app; it returns whichever activity ran onCreate
     * last, which may be stopped or destroyed.
     */
    public static BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public int getImageLibType() {
        return 2;
    }

    public void makeToast(String message) {
        if (Settings.useLogger)
            Log.w(TAG, "makeToast(String message) ----> " + message);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A new fragment is created on every call and replaces the field; exceptions, such as showing
     * after the activity state was saved, are printed and logged rather than thrown.
     */
    public void startProgressIndicator(String message) {

        try {
            FragmentManager fm = getSupportFragmentManager();
            mProgressIndicatorFragment = new ProgressIndicatorFragment(this, message);
            mProgressIndicatorFragment.show(fm, "progressIndicatorFragment");
            if (Settings.useLogger)
                Log.w(TAG, "startProgressIndicator(String message) ---> Called");
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Settings.useLogger)
                Log.w(TAG, "startProgressIndicator(String message) ---> Exception: " + ex.getMessage());
        }

    }

    /**
     * Safe to call when nothing was started; dismiss failures, for example on a detached fragment,
     * are swallowed.
     */
    public void stopProgressIndicator() {
        try {
            if (mProgressIndicatorFragment != null)
                mProgressIndicatorFragment.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * state is put as an extra only when positive, so 0 and -1 both start HomeActivity without it.
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public void startHomeActivity(int state) {
        Intent intent = new Intent(this, HomeActivity.class);
        if (state > 0)
            intent.putExtra("state", state);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startLottoLinesActivity() {
        Intent intent = new Intent(this, LottoLinesActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    public void startPreferencesActivity() {

        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * The follow-up action and the mode go into service storage before starting, so the register
     * screen must read them from the service; getService must be non-null here.
     */
    public void startRegisterStepOneActivity(int actionAfterLogin, int mode) {
        Intent intent = new Intent(this, RegisterStepOneActivity.class);
        getService().putToStorage(ACTION_AFTER_LOGIN_KEY, new Integer(actionAfterLogin));
        getService().putToStorage(SOCIAL_OR_LOCAL_MODE_KEY, new Integer(mode));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startRegisterStepTwoActivity(int actionAfterLogin) {
        Intent intent = new Intent(this, RegisterStepTwoActivity.class);
        getService().putToStorage(ACTION_AFTER_LOGIN_KEY, new Integer(actionAfterLogin));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The tab to open travels through service storage under
     * ACTION_START_CASH_MANAGEMENT_ACTIVITY_WITH_TAB, not as an intent extra.
     */
    public void startCashManagementActivity(int tab) {
        Intent intent = new Intent(this, CashManagementActivity.class);
        getService().putToStorage(ACTION_START_CASH_MANAGEMENT_ACTIVITY_WITH_TAB, new Integer(tab));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The highlight flag is stored as a Boolean in service storage for MyTicketsActivity to pick
     * up.
     */
    public void startTicketHistoryActivity(boolean withHighlight) {
        Intent intent = new Intent(this, MyTicketsActivity.class);
        getService().putToStorage(ACTION_START_TRANSACTION_HISTORY_ACTIVITY_WITH_HIGHLIGHT, new Boolean(withHighlight));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startPlayerNewsfeedActivity() {
        Intent intent = new Intent(this, PlayerNewsfeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Unlike most helpers, the tab index is passed as an intent extra named tabOpen.
     */
    public void startDrawResultsActivity(int tabOpen) {

        Intent intent = new Intent(this, DrawResultsWebActivity.class);
        intent.putExtra("tabOpen", tabOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Passes the checkbox preset as the boolean extra checkHappySpiralCheckBox.
     */
    public void startGameOptionsActivity(boolean checkHappySpiralCheckBox) {
        Intent intent = new Intent(this, GameOptionsLottoActivity.class);
        intent.putExtra("checkHappySpiralCheckBox", checkHappySpiralCheckBox);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startGameOptionsEurojackpotActivity() {
        Intent intent = new Intent(this, GameOptionsEurojackpotActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startEmergencyMessageActivity() {
        Intent intent = new Intent(this, EmergencyMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * Stores the follow-up action code before starting login, so the login screen can continue
     * with it after success.
     */
    public void startLoginActivity(int actionAfterLogin) {
        Intent intent = new Intent(this, LoginActivity.class);
        getService().putToStorage(ACTION_AFTER_LOGIN_KEY, new Integer(actionAfterLogin));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The follow-up action is kept under ACTION_AFTER_PAYMENT_METHOD_IS_SET for the payment
     * methods screen.
     */
    public void startPaymentMethodsActivity(int actionAfterPaymentMethodIsSet) {
        Intent intent = new Intent(this, PaymentMethodsActivity.class);
        getService().putToStorage(ACTION_AFTER_PAYMENT_METHOD_IS_SET, new Integer(actionAfterPaymentMethodIsSet));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startPurchaseApprovalWithPaymentOptionsActivity() {
        Intent intent = new Intent(this, PurchaseApprovalWithPaymentOptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startPurchaseMethodsOptionsActivity() {
        Intent intent = new Intent(this, PurchaseMethodsOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startShoppingCartActivity() {
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Uses NEW_TASK with CLEAR_TOP instead of REORDER_TO_FRONT, so activities above an existing
     * profile screen are finished when it is reached again.
     */
    public void startPlayerProfileActivity(int tabOpen) {
        Intent intent = new Intent(this, PlayerProfileActivity.class);
        intent.putExtra("tabOpen", tabOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Defaults to EurojackpotTenActivity and switches to EurojackpotActivity only when brand info
     * is available, the game with Settings.GAME_ID_EURO_JACKPOT is found, and its
     * GameRulesMaxExtraNumber is exactly 8.
     */
    public void startEurojackpotActivity() {
        Intent intent = new Intent(this, EurojackpotTenActivity.class);

        BrandInfoDO brandInfoDO = getBaseActivity().checkForBrandInfo();
        if (brandInfoDO != null) {
            GameDO gameDO = getBaseActivity().findGameByID(brandInfoDO, Settings.GAME_ID_EURO_JACKPOT);
            if (gameDO != null) {
                if (gameDO.GameRulesMaxExtraNumber == 8) {
                    intent = new Intent(this, EurojackpotActivity.class);
                }
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void startGlucksspiraleTicketActivity() {
        Intent intent = new Intent(this, GlucksspiraleTicketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * No reorder flag, so each call starts a new StaticInformationActivity; state is passed only
     * when positive and selects which content it shows.
     */
    public void startStaticInformationActivity(int state) {
        Intent intent = new Intent(this, StaticInformationActivity.class);
        if (state > 0)
            intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * Uses the platform fragment manager, not the support one used by the progress indicator.
     */
    public void startAboutFragment() {
        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment(this);

        aboutDialogFragment.show(getFragmentManager(), "AboutDialogFragment");
    }

    public void startShoppingCartIsFullErrorFragment() {
        ShoppingCartIsFullErrorFragment shoppingCartIsFullErrorFragment = new ShoppingCartIsFullErrorFragment(this);

        shoppingCartIsFullErrorFragment.show(getFragmentManager(), "ShoppingCartIsFullErrorFragment");
    }

    /**
     * Returns stored login info only when it exists, has a Player, and IsSucceeded is true;
     * otherwise null. Any exception, such as the service not being bound yet, also yields null, so
     * callers treat null as logged out.
     */
    public LoginInfoDO checkForLoginState() {
        LoginInfoDO loginInfo = null;
        try {
            loginInfo = (LoginInfoDO) getService().fetchFromStorage("key.lotto.login.info");
            if ((loginInfo == null) || (loginInfo.Player == null) || (!loginInfo.IsSucceeded))
                loginInfo = null;
            else if (Settings.useLogger)
                Log.w(TAG, "checkForLoginState() ---> info: logged in");
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "checkForLoginState() ---> Exception: " + ex.getMessage());
        }

        return loginInfo;
    }

    /**
     * Never returns null: a missing cart is replaced by a new empty LocalShoppingCartData, which
     * is not saved back.
     */
    public LocalShoppingCartData checkForLocalShoppingCartData() {
        LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
        if (localShoppingCartData == null)
            localShoppingCartData = new LocalShoppingCartData();

        return localShoppingCartData;
    }

    /**
     * Called when the slide menu finishes hiding; navigation happens only if the tapped item
     * differs from the current screen's item. Most cases first record the tapped item as current,
     * and login-protected items open the login screen with a follow-up action code instead.
     */
    public void onHideMenuAnimationEnd() {
        // if start new activity  
        if (mCurrentSlideMenuItemId != mSlideMenuClickedItemId) {

            switch (mSlideMenuClickedItemId) {
                // Home
                case 0:
                    mCurrentSlideMenuItemId = 0;
                    startHomeActivity(0);
                    break;

                // Lotto 6 of 49
                case 1:
                    mCurrentSlideMenuItemId = 1;
                    startLottoLinesActivity();
                    break;
                // Eurojackpot
                case 3:
                    mCurrentSlideMenuItemId = 3;
                    startEurojackpotActivity();
                    break;
                // Glucksspirale
                case 4:
                    mCurrentSlideMenuItemId = 4;
                    startGlucksspiraleTicketActivity();
                    break;
                // Tickets
                case 5:
                    mCurrentSlideMenuItemId = 5;
                    if (checkForLoginState() != null)
                        startTicketHistoryActivity(false);
                    else
                        startLoginActivity(34);
                    break;
                // Cash Management
                case 6:
                    mCurrentSlideMenuItemId = 6;
                    if (checkForLoginState() != null)
                        startCashManagementActivity(0);
                    else
                        startLoginActivity(5);
                    break;
                // Profile
                case 7:
                    mCurrentSlideMenuItemId = 7;
                    if (checkForLoginState() != null)
                        startPlayerProfileActivity(0);
                    else
                        startLoginActivity(6);
                    break;
                // Preferences  
                case 8:
                    mCurrentSlideMenuItemId = 8;
                    startPreferencesActivity();
                    break;
                // Login/Logout
                case 9:
                    mCurrentSlideMenuItemId = 9;
                    if (checkForLoginState() != null) {
                        startLogoutProcess();
                        getService().getPermanentStorage().saveShouldAutoLogin(false);
                        getService().getPermanentStorage().savePassword("");
                        clearOldUserData(true);
                        startHomeActivity(3);
                    } else {
                        startLoginActivity(1);
                    }
                    break;
                // Terms of use
                case 10:
                    mCurrentSlideMenuItemId = 10;
                    startStaticInformationActivity(6);
                    break;
                // Privacy
                case 11:
                    mCurrentSlideMenuItemId = 11;
                    startStaticInformationActivity(7);
                    break;
                // Draw Results
                case 12:
                    mCurrentSlideMenuItemId = 12;
                    startDrawResultsActivity(0);
                    break;
                // Limits
                case 13:
                    mCurrentSlideMenuItemId = 13;
                    startStaticInformationActivity(2);
                    break;
                // My Newsfeed
                case 14:
                    if (checkForLoginState() != null)
                        startPlayerNewsfeedActivity();
                    else
                        startLoginActivity(4);
                    break;
                // FAQ
                case 15:
                    mCurrentSlideMenuItemId = 15;
                    startStaticInformationActivity(1);
                    break;
                // Update
                case 16:
                    // Opens the download page in whatever app handles ACTION_VIEW for the URL; no
                    // handler check is made first.
                    mCurrentSlideMenuItemId = 16;
                    String url = "https://www.app-vendor.example/app/download/android";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
                // Help
                case 17:
                    mCurrentSlideMenuItemId = 17;
                    startStaticInformationActivity(4);
                    break;
                // Contact
                case 18:
                    mCurrentSlideMenuItemId = 18;
                    startStaticInformationActivity(5);
                    break;
                // About (shown directly from onDrawerMenuItemClick)
                case 19:
                    mCurrentSlideMenuItemId = 19;
                    break;
                // Register
                case 20:
                    LoginInfoDO infoObj = checkForLoginState();
                    if ((infoObj != null) && (infoObj.Player.IsPartial))
                        startRegisterStepTwoActivity(1);
                    else if (infoObj == null)
                        startRegisterStepOneActivity(1, 1);
                    break;
                // Shopping Cart
                case 22:
                    mCurrentSlideMenuItemId = 22;
                    startShoppingCartActivity();
                    break;
                case 23:
                    mCurrentSlideMenuItemId = 23;
                    startStaticInformationActivity(8);
                    break;
                case 24:
                    mCurrentSlideMenuItemId = 24;
                    startStaticInformationActivity(9);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes login info, player messages and stored payment methods from session storage. With
     * clearFacebook, the stored Facebook info is nulled and then deleted, and the Facebook SDK
     * session is logged out; SDK failures are only logged.
     */
    public void clearOldUserData(boolean clearFacebook) {
        // remove login data
        getService().deleteFromStorage("key.lotto.login.info");

        getService().deleteFromStorage("key.lotto.player.messages");
        getService().deleteFromStorage("key.lotto.player.payment.methods");

        if (clearFacebook) {
            // clear Facebook info from permanent storage
            getService().getPermanentStorage().putToPermanentStorage("key.facebook.info", null);
            getService().getPermanentStorage().deleteFromPermanentStorage("key.facebook.info");

            // log out Facebook SDK
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception ex) {
                if (Settings.useLogger)
                    Log.w(TAG, "FACEBOOK LOGOUT ----> Exception: " + ex.getMessage());
            }
        }


    }

    /**
     * Deletes each game's stored maps, filled lines and settings from both storages, and clears
     * the static GlucksspiraleTicketActivity state. Unlike deleteCompletedGameNumbers it leaves
     * the shopping cart alone and has no exception handling, so it needs a bound service.
     */
    public void clearOldGameData() {
        // EJP
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.maps.array");
        getService().deleteFromStorage("key.lotto.ejp.filled.lines.numbers");
        getService().deleteFromStorage("key.lotto.ejp.ten.filled.lines.numbers");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.settings.state");
        // LottoLinesActivity
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.system.map");
        getService().deleteFromStorage("key.lotto.system.filled.lines.numbers");
        getService().deleteFromStorage("key.lotto.system.number.of.lines");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.settings.state");
        // LOTTO 49

        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.49.maps.array");
        getService().deleteFromStorage("key.lotto.49.filled.lines.numbers");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.settings.state");
        // GLUCKSSPIRALLE
        getService().getPermanentStorage().deleteFromPermanentStorage("key.gsp.settings.state");

        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.maps.array");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.ten.maps.array");
        getService().deleteFromStorage("key.lotto.ejp.filled.lines.numbers");
        getService().deleteFromStorage("key.lotto.ejp.ten.filled.lines.numbers");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.ejp.settings.state");
        // LottoLinesActivity
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.system.map");
        getService().deleteFromStorage("key.lotto.system.filled.lines.numbers");
        getService().deleteFromStorage("key.lotto.system.number.of.lines");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.settings.state");
        // LOTTO 49

        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.49.maps.array");
        getService().deleteFromStorage("key.lotto.49.filled.lines.numbers");
        getService().getPermanentStorage().deleteFromPermanentStorage("key.lotto.settings.state");
        // GLUCKSSPIRALLE
        getService().getPermanentStorage().deleteFromPermanentStorage("key.gsp.settings.state");
        GlucksspiraleTicketActivity.mGlucksspiraleState = null;
    }

    /**
     * Sends a logout request built from the stored session id and player external id; when not
     * logged in, nothing is sent. The two -1 arguments are passed unchanged to the gateway.
     */
    public void startLogoutProcess() {
        LoginInfoDO infoObj = checkForLoginState();
        if ((infoObj != null) && (infoObj.Player != null)) {
            LogoutData logoutData = new LogoutData();
            logoutData.sessionData = new SessionData();
            logoutData.sessionData.internalSessionId = infoObj.Player.InternalSessionID;
            logoutData.sessionData.playerExternalId = infoObj.Player.PlayerExternalID;
            getService().getGatewayAPI().startLogout(logoutData, -1, -1);
        }
    }

    /**
     * Error id 4, taken from the first entry, skips the dialog entirely: user data is cleared
     * while keeping Facebook info, and login opens with follow-up action 32. A null or empty error
     * list counts as id 0 and shows the generic API error dialog.
     */
    public void showAPIErrorDialog(ErrorMessage errorMessage) {
        int errorID = 0;
        try {
            if ((errorMessage != null) && (errorMessage.Errors != null) && (!errorMessage.Errors.isEmpty()))
                errorID = errorMessage.Errors.get(0).ErrorId;

            if (errorID == 4) {
                clearOldUserData(false);
                startLoginActivity(32);
                return;
            }
            if (Settings.useLogger)
                Log.w(TAG, "showAPIErrorDialog() ---> Called");
            mAPIErrorDialogFragment = new APIErrorDialogFragment(this);
            mAPIErrorDialogFragment.show(getFragmentManager(), "APIErrorDialogFragment");
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "showAPIErrorDialog() ---> Exception ex: " + ex.getMessage());
        }

    }

    /**
     * Item 21 is ignored completely. For other items the loader appears only when the item differs
     * from the current one and is not 19; item 19 opens the About fragment at once, and navigation
     * for the rest waits for onHideMenuAnimationEnd.
     */
    public void onDrawerMenuItemClick(int itemId) {
        if (itemId != 21) {
            mSlideMenuClickedItemId = itemId;
            if (Settings.useLogger)
                Log.w(TAG, "onSlideMenuItemClick(int itemId)-----> mSlideMenuClickedItemId: " + mSlideMenuClickedItemId);
            if (Settings.useLogger)
                Log.w(TAG, "onSlideMenuItemClick(int itemId)-----> mCurrentSlideMenuItemId: " + mCurrentSlideMenuItemId);
            mFullScreenLoaderLinearLayout = (LinearLayout) findViewById(R.id.fullScreenLoader);
            // show loader if not about and not the same activity
            if ((mSlideMenuClickedItemId != 19) && (mCurrentSlideMenuItemId != mSlideMenuClickedItemId) && (mFullScreenLoaderLinearLayout != null)) {
                mFullScreenLoaderLinearLayout.setVisibility(View.VISIBLE);
            }

            if (mSlideMenuClickedItemId == 19)
                startAboutFragment();
        }
    }

    /**
     * Same recording as onDrawerMenuItemClick but with no special cases; it also shows the loader
     * for item 19 and item 21.
     */
    public void onSlideMenuItemClick(int itemId) {
        mSlideMenuClickedItemId = itemId;
        if (Settings.useLogger)
            Log.w(TAG, "onSlideMenuItemClick(int itemId)-----> mSlideMenuClickedItemId: " + mSlideMenuClickedItemId);
        if (Settings.useLogger)
            Log.w(TAG, "onSlideMenuItemClick(int itemId)-----> mCurrentSlideMenuItemId: " + mCurrentSlideMenuItemId);
        mFullScreenLoaderLinearLayout = (LinearLayout) findViewById(R.id.fullScreenLoader);

        // show loader if not the same activity
        if ((mCurrentSlideMenuItemId != mSlideMenuClickedItemId) && (mFullScreenLoaderLinearLayout != null)) {
            mFullScreenLoaderLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the default-locale SHORT date and time pattern that the no-argument SimpleDateFormat
     * constructor uses.
     */
    public String getDateFormat() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        String dateLocalizedFormatPattern = simpleDateFormat.toPattern();

        return dateLocalizedFormatPattern;
    }

    /**
     * Integer division by 3,600,000 ms drops partial hours: an offset of +5:30 (19,800,000 ms)
     * gives 5, and -3:30 gives -3. The offset includes daylight saving at the current instant.
     */
    public int getTimeZoneOffsetUTC() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime()) / 3600000;
        return offsetFromUtc;
    }

    /**
     * Only Turkish system settings change the result: "tr" becomes "TR", and every other language
     * yields "DE".
     */
    public String getLanguageCode() {
        String languageCode = "de";

        String languageOnTheSystem = java.util.Locale.getDefault().getLanguage();
        if (Settings.useLogger)
            Log.w(TAG, "BaseActivity ---> getLanguageCode(): " + languageOnTheSystem);

        if (languageOnTheSystem.equalsIgnoreCase("tr"))
            languageCode = languageOnTheSystem;

        languageCode = languageCode.toUpperCase();

        return languageCode;
    }

    public void setEditTextNormal(EditText editText) {
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.drawable.edittext_transparent_background_selector);
    }

    /**
     * The error colour is opaque red with RGB 229, 2, 2, paired with a red underline background
     * resource.
     */
    public void setEditTextError(EditText editText) {
        editText.setTextColor(Color.argb(255, 229, 2, 2));
        editText.setBackgroundResource(R.drawable.edittext_background_red_holo_light);
    }

    public void setTextViewNormal(TextView editText) {
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.drawable.edittext_transparent_background_selector);
    }

    public void setTextViewError(TextView editText) {
        editText.setTextColor(Color.argb(255, 229, 2, 2));
        editText.setBackgroundResource(R.drawable.edittext_background_red_holo_light);
    }

    public void setEditTextNormalForGreyBg(EditText editText) {
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.drawable.edittext_transparent_background_selector);
    }

    public void setEditTextErrorForGreyBg(EditText editText) {
        editText.setTextColor(Color.argb(255, 229, 2, 2));
        editText.setBackgroundResource(R.drawable.edittext_background_red_holo_light);
    }


    /**
     * Only the currency code EUR (case-insensitive) yields a sign from resources; any other code
     * gives an empty string. info.Player and its CurrencyCode must be non-null.
     */
    public String getCurrencySign(LoginInfoDO info) {
        String currencySign = "";

        if (info.Player.CurrencyCode.equalsIgnoreCase("EUR"))
            currencySign = getResources().getString(R.string.eur_sign);

        return currencySign;
    }

    /**
     * Static, so it reaches the service through getBaseActivity; returns 1 when no format ids are
     * stored, and 1 selects the Berlin branch in formatDate.
     */
    public static int getDateFormatId() {
        int dateFormat = 1;
        ClientFormatIds clientFormatIds = (ClientFormatIds) getBaseActivity().getService().fetchFromStorage("key.lotto.client.data.time.currency.format.ids");

        if (clientFormatIds != null)
            dateFormat = clientFormatIds.FormatDateId;

        return dateFormat;
    }

    /**
     * Defaults to 1 when the format ids have not been stored yet.
     */
    public int getDateTimeFormatId() {
        int dateTimeFormat = 1;
        ClientFormatIds clientFormatIds = (ClientFormatIds) getService().fetchFromStorage("key.lotto.client.data.time.currency.format.ids");

        if (clientFormatIds != null)
            dateTimeFormat = clientFormatIds.FormatDateTimeId;

        return dateTimeFormat;
    }

    public int getCurrencyFormatId() {
        int currencyFormat = 1;
        ClientFormatIds clientFormatIds = (ClientFormatIds) getService().fetchFromStorage("key.lotto.client.data.time.currency.format.ids");
        if (Settings.useLogger)
            Log.w(TAG, "getCurrencyFormatId(): " + clientFormatIds.FormatCurrencyId);

        if (clientFormatIds != null)
            currencyFormat = clientFormatIds.FormatCurrencyId;


        return currencyFormat;
    }

    /**
     * Both the calendar and the formatter use GMT, so the output does not depend on the device
     * time zone; for example 0 ms with "HH:mm" gives "00:00" everywhere.
     */
    public static String getDateFromMillis(long milliSeconds, String dateFormat) {
        if (Settings.useLogger)
            Log.w(TAG, "getDateFromMillis(long milliSeconds, String dateFormat): " + milliSeconds);

        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date. 
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(milliSeconds);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        return formatter.format(calendar.getTime());

    }

    /**
     * Parses a dd/MM date as GMT and prints it dd.MM.yyyy. Format id 0 prints in GMT; id 1 prints
     * in Europe/Berlin, which for a date parsed as GMT midnight stays on the same day. Other ids
     * return an empty string, and when parsing fails the current time is formatted instead.
     */
    public static String formatDate(String strToFormat, int formatId) {
        String formattedStr = "";

        switch (formatId) {
            case 0:
                // convert date to UTC timezone - dd/MM/yyyy
                DateFormat fromDate = new SimpleDateFormat("dd/MM/yyy");
                fromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                DateFormat toDate = new SimpleDateFormat("dd.MM.yyyy");
                toDate.setTimeZone(TimeZone.getTimeZone("GMT"));

                Date date = new Date();

                try {
                    date = fromDate.parse(strToFormat);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    if (Settings.useLogger)
                        Log.w(TAG, "FORMAT_DATE_ONE---> EXCEPTION: " + ex.getMessage());

                }
                formattedStr = toDate.format(date);
                break;
            case 1:
                // convert date to Berlin timezone - dd/MM/yyyy
                fromDate = new SimpleDateFormat("dd/MM/yyy");
                fromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                toDate = new SimpleDateFormat("dd.MM.yyyy");
                toDate.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

                date = new Date();

                try {
                    date = fromDate.parse(strToFormat);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    if (Settings.useLogger)
                        Log.w(TAG, "FORMAT_DATE_ONE---> EXCEPTION: " + ex.getMessage());

                }
                formattedStr = toDate.format(date);
                break;

        }
        if (Settings.useLogger)
            Log.w(TAG, "FORMAT_DATE_ONE: " + formattedStr);

        return formattedStr;
    }

    /**
     * Same scheme as formatDate with hours and minutes. With id 1 the Berlin output is one or two
     * hours ahead of GMT depending on daylight saving, so 23:30 GMT prints as 00:30 or 01:30 of
     * the next day.
     */
    public static String formatDateTime(String strToFormat, int formatId) {
        String formattedStr = "";

        switch (formatId) {
            case 0:
                // convert date to UTC timezone - dd/MM/yyyy - HH:mm
                DateFormat fromDate = new SimpleDateFormat("dd/MM/yyy HH:mm");
                fromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                DateFormat toDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                toDate.setTimeZone(TimeZone.getTimeZone("GMT"));

                Date date = new Date();
                try {
                    date = fromDate.parse(strToFormat);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    if (Settings.useLogger)
                        Log.w(TAG, "FORMAT_DATE_TIME_ONE---> EXCEPTION: " + ex.getMessage());
                }
                formattedStr = toDate.format(date);
                break;
            case 1:
                // convert date to Berlin timezone - dd/MM/yyyy - HH:mm
                fromDate = new SimpleDateFormat("dd/MM/yyy HH:mm");
                fromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                toDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                toDate.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

                date = new Date();
                try {
                    date = fromDate.parse(strToFormat);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    if (Settings.useLogger)
                        Log.w(TAG, "FORMAT_DATE_TIME_ONE---> EXCEPTION: " + ex.getMessage());
                }
                formattedStr = toDate.format(date);
                break;

        }
        if (Settings.useLogger)
            Log.w(TAG, "FORMAT_DATE_TIME_ONE: " + formattedStr);

        return formattedStr;
    }

    /**
     * When day is 0, the string form is tried instead; a bad string leaves day at 0. Values follow
     * Calendar constants, 1 for Sunday through 7 for Saturday, and anything else returns an empty
     * string.
     */
    public String getDayOfTheWeekName(int day, String dayToParseStr) {
        if ((day == 0) && (dayToParseStr != null)) {
            try {
                day = Integer.parseInt(dayToParseStr);
            } catch (Exception e) {
                if (Settings.useLogger)
                    Log.w(TAG, "getDayOfTheWeekName() ---> Wrong day string");
            }
        }

        String dayStr = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayStr = getString(R.string.SUNDAY_1);
                break;
            case Calendar.MONDAY:
                dayStr = getString(R.string.MONDAY_2);
                break;
            case Calendar.TUESDAY:
                dayStr = getString(R.string.TUESDAY_3);
                break;
            case Calendar.WEDNESDAY:
                dayStr = getString(R.string.WEDNESDAY_4);
                break;
            case Calendar.THURSDAY:
                dayStr = getString(R.string.THURSDAY_5);
                break;
            case Calendar.FRIDAY:
                dayStr = getString(R.string.FRIDAY_6);
                break;
            case Calendar.SATURDAY:
                dayStr = getString(R.string.SATURDAY_7);
                break;
        }

        return dayStr;
    }

    /**
     * Same mapping as the two-argument overload but with the AM_ prefixed string resources, and
     * with no string fallback.
     */
    public String getDayOfTheWeekName(int day) {
        String dayStr = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayStr = getString(R.string.AM_SUNDAY_1);
                break;
            case Calendar.MONDAY:
                dayStr = getString(R.string.AM_MONDAY_2);
                break;
            case Calendar.TUESDAY:
                dayStr = getString(R.string.AM_TUESDAY_3);
                break;
            case Calendar.WEDNESDAY:
                dayStr = getString(R.string.AM_WEDNESDAY_4);
                break;
            case Calendar.THURSDAY:
                dayStr = getString(R.string.AM_THURSDAY_5);
                break;
            case Calendar.FRIDAY:
                dayStr = getString(R.string.AM_FRIDAY_6);
                break;
            case Calendar.SATURDAY:
                dayStr = getString(R.string.AM_SATURDAY_7);
                break;
        }

        return dayStr;
    }

    /**
     * Format id 1 rounds to exactly two decimals with HALF_UP in the default locale and appends a
     * space and the euro sign resource; for example 2.005 could print as "2.01" or "2,01"
     * depending on locale and binary representation. Other ids give an empty string.
     */
    public static String formatCurrencyOld(double curToFormat, int formatId) {
        String formattedStr = "";

        switch (formatId) {
            case 1:
                try {
                    NumberFormat df = DecimalFormat.getInstance();
                    df.setMinimumFractionDigits(2);
                    df.setMaximumFractionDigits(2);
                    df.setRoundingMode(RoundingMode.HALF_UP);

                    String priceStr = df.format(curToFormat);
                    formattedStr = priceStr + (" " + getBaseActivity().getString(R.string.eur_sign));
                } catch (Exception ex) {
                    if (Settings.useLogger)
                        Log.w(TAG, "BaseActivity formatCurrency(float curToFormat, int formatId) ---> Exception: " + ex.getMessage());
                }

                if (Settings.useLogger)
                    Log.w(TAG, "FORMAT_CURRENCY_ONE: " + formattedStr);
                break;
        }

        return formattedStr;
    }

    /**
     * Always formats with the German currency format regardless of device locale, so 1234.5
     * becomes "1.234,50 €"; ids other than 1 return an empty string.
     */
    public static String formatCurrency(double curToFormat, int formatId) {
        String formattedStr = "";

        switch (formatId) {
            case 1:
                try {
                    Double currencyAmount = new Double(curToFormat);
                    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                    formattedStr = currencyFormatter.format(currencyAmount);
                } catch (Exception ex) {
                    if (Settings.useLogger)
                        Log.w(TAG, "BaseActivity formatCurrency(float curToFormat, int formatId) ---> Exception: " + ex.getMessage());
                }

                if (Settings.useLogger)
                    Log.w(TAG, "FORMAT_CURRENCY_ONE: " + formattedStr);
                break;
        }

        return formattedStr;
    }

    /**
     * Rounds to two decimals with HALF_UP through the default-locale string form, without grouping
     * separators. The comma is swapped for a period because Float.parseFloat only accepts a period;
     * for example, 1.125f formats as "1,13" in a German locale and is read back as 1.13. The result
     * is 0 when parsing fails.
     */
    public static float formatPrice(float price) {
        float result = 0;

        try {
            NumberFormat df = DecimalFormat.getInstance();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            df.setRoundingMode(RoundingMode.HALF_UP);
            df.setGroupingUsed(false);

            String priceStr = df.format(price);
            String priceStrFinal = priceStr;
            if (priceStr.contains(","))
                priceStrFinal = priceStr.replace(",", ".");

            result = Float.parseFloat(priceStrFinal);
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "BaseActivity formatPrice(float price) ---> Exception: " + ex.getMessage());
        }

        if (Settings.useLogger)
            Log.w(TAG, "BaseActivity formatPrice(float price) ---> Formatted number: " + result);

        return result;
    }

    /**
     * Returns the manifest versionCode; a failing lookup of the app's own package is turned into a
     * RuntimeException instead of a default value.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Starts ACTION_SEND with one recipient, the limits email subject and an empty body; any
     * failure, such as no app handling the intent, is only printed.
     */
    public void doSendEmail() {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"service@app-vendor.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.limits_email_title));
            String strToSend = "";
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strToSend);
            startActivity(emailIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Builds a web gateway URL carrying the session id, player external id, the redirect target
     * Ticket, and redirect params made from the transaction id. The URL is handed over through the
     * static StaticInformationActivity.mURL, which must be set before the activity starts with
     * state 10. When not logged in, nothing happens.
     */
    public void showWebBasedTicket(int playerTransactionId) {
        try {

            LoginInfoDO loginInfoDO = checkForLoginState();
            StringBuilder sb = new StringBuilder();
            if (loginInfoDO != null) {
                sb.append(Settings.getServerWebUrl() + "loggedInPlayerGateway?internalSessionId=");
                sb.append(loginInfoDO.Player.InternalSessionID);
                sb.append("&playerExternalId=");
                sb.append(loginInfoDO.Player.PlayerExternalID);
                sb.append("&redirectTo=Ticket&redirectParams=");

                // build redirect params
                PlayersTransactionIDData playersTransactionIDData = new PlayersTransactionIDData();
                playersTransactionIDData.playerTransactionId = playerTransactionId;

                Gson gson = new Gson();
                String playerTransactionIdStr = gson.toJson(playersTransactionIDData);
                if (Settings.useLogger)
                    Log.w(TAG, "BaseActivity TicketDetailsWebFragment: Not Encoded redirectParams= " + playerTransactionIdStr);

                //UTF-8 String is base-64 encoded
                final String redirectParams = Base64.encode(playerTransactionIdStr.getBytes());
                if (Settings.useLogger)
                    Log.w(TAG, "BaseActivity TicketDetailsWebFragment: Base64 redirectParams= " + redirectParams);

                // URL query string encoded


                String redirectParamsEncoded = "";
                try {
                    redirectParamsEncoded = URLEncoder.encode(redirectParams, "UTF-8");
                    if (Settings.useLogger)
                        Log.w(TAG, "BaseActivity TicketDetailsWebFragment: URL Encoded redirectParams= " + redirectParamsEncoded);
                    // If encoding fails, the redirect parameter value is simply left empty and the
                    // URL is still opened.
                    sb.append(redirectParamsEncoded);
                } catch (Exception e) {

                }

                if (Settings.useLogger)
                    Log.w(TAG, "BaseActivity TicketDetailsWebFragment: Full URL built");

                StaticInformationActivity.mURL = sb.toString();
                startStaticInformationActivity(10);


            }


        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "BaseActivity TicketDetailsWebFragment: Exception: " + ex.getMessage());

        }
    }

    /**
     * The old error entry is removed first so a stale error is not mistaken for the result of this
     * request. Action code 31 and the sender id are passed to the gateway, and nothing is sent
     * when not logged in.
     */
    public void startDoPlayerTicketDetails(boolean startProgress, int playerTransactionId, int sender) {
        getBaseActivity().getService().deleteFromStorage("key.lotto.player.ticket.details.errors");

        LoginInfoDO loginInfoDO = checkForLoginState();
        if (loginInfoDO != null) {

            PlayerTicketDetailsRequestData requestData = new PlayerTicketDetailsRequestData();

            requestData.sessionData = new SessionData();
            requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
            requestData.playerTransactionId = playerTransactionId;
            if (startProgress)
                startProgressIndicator(getString(R.string.register_step_one_server_communication_progress_text));
            getService().getGatewayAPI().startPlayerTicketDetails(requestData, 31, sender);
        }
    }

    /**
     * Clears the previous player update error, then requests player details with action code 39
     * using the stored session.
     */
    public void startDoUpdateBalance(int sender) {
        getService().deleteFromStorage("key.player.update.errors");

        LoginInfoDO loginInfoDO = checkForLoginState();

        if ((loginInfoDO != null) && (loginInfoDO.Player != null)) {
            RequestWithSessionData requestData = new RequestWithSessionData();
            requestData.sessionData = new SessionData();
            requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;

            getService().getGatewayAPI().startGetPlayerDetails(requestData, 39, sender);
        }
    }

    /**
     * Clears the previous verification error before asking the gateway; the caller's action and
     * sender are passed through unchanged.
     */
    public void startGetVerificationStatusFromServer(int action, int sender) {
        getBaseActivity().getService().deleteFromStorage("key.verification.status.error");

        LoginInfoDO loginInfoDO = getBaseActivity().checkForLoginState();
        if ((loginInfoDO != null) && (loginInfoDO.Player != null)) {
            RequestWithSessionData requestData = new RequestWithSessionData();
            requestData.sessionData = new SessionData();
            requestData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
            requestData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
            getService().getGatewayAPI().startGetVerificationStatus(requestData, action, sender);
            if (Settings.useLogger)
                Log.w(TAG, "PlayerStatusFragment startGetVerificationStatusFromServer() ---> CALLED!");
        }
    }

    public boolean shouldShowDrillDownArrowInNewsfeed(int appEventId, String appEventData) {
        boolean doShow = false;

        // Each of the three checks sets doShow whenever the event id differs from its value and
        // the data is non-empty.
        if (appEventId != 140)
            if ((appEventData != null) && (!appEventData.isEmpty()))
                doShow = true;

        if (appEventId != 141)
            if ((appEventData != null) && (!appEventData.isEmpty()))
                doShow = true;

        if (appEventId != 142)
            if ((appEventData != null) && (!appEventData.isEmpty()))
                doShow = true;

        return doShow;
    }

    /**
     * Resets the stored do-not-bother flag so that a forced update cannot stay silenced by an
     * earlier choice.
     */
    public void showForceUpdateDialogFragment() {
        if (Settings.useLogger)
            Log.w(TAG, "showForceUpdateDialogFragment() ---> Called");

        // set do not bother with update to false
        getService().getPermanentStorage().saveDoNotBotherWithUpdate(false);

        ForceUpdateDialogFragment forceUpdateDialogFragment = new ForceUpdateDialogFragment(getBaseActivity());

        forceUpdateDialogFragment.show(getFragmentManager(), "ForceUpdateDialogFragment");
    }

    public void showRecommendUpdateDialogFragment() {
        if (Settings.useLogger)
            Log.w(TAG, "showRecommendUpdateDialogFragment() ---> Called");

        RecommendUpdateDialogFragment recommendUpdateDialogFragment = new RecommendUpdateDialogFragment(getBaseActivity());

        // Shown under the same tag as the force update dialog.
        recommendUpdateDialogFragment.show(getFragmentManager(), "ForceUpdateDialogFragment");
    }

    /**
     * Opens the store app link when the named store package is installed, otherwise the store web
     * link. System.exit(0) then ends the process whether or not brand info existed or the launch
     * failed, so this call never returns to the app.
     */
    public void startGooglePlayMarket() {
        getPackageName();
        BrandInfoDO brandInfo = checkForBrandInfo();
        if (brandInfo != null) {
            try {
                if ((brandInfo.ApplicationStoreDO.StorePackageName != null) &&
                        (isPackageInstalled(brandInfo.ApplicationStoreDO.StorePackageName)))
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(brandInfo.ApplicationStoreDO.StorePackageLink)));
                else
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(brandInfo.ApplicationStoreDO.StoreWebLink)));
            } catch (Exception ex) {
                if (Settings.useLogger)
                    Log.w(TAG, "startGooglePlayMarket() ---> Exception: " + ex.getMessage());
            }
        }
        System.exit(0);
    }


    /**
     * Returns null while the service is not bound yet, when no branding info is stored, or when
     * its IsSucceeded flag is false.
     */
    public BrandInfoDO checkForBrandInfo() {
        BrandInfoDO info = null;

        if (getService() == null)
            return info;

        info = (BrandInfoDO) getService().fetchFromStorage("key.lotto.branding.info.do");
        if ((info == null) || (!info.IsSucceeded))
            info = null;
        else if (Settings.useLogger)
            Log.w(TAG, "checkForBrandInfo() ---> Called!");

        return info;
    }

    public void saveShouldShowServerChanger(boolean show) {
        getService().getPermanentStorage().saveShowServerChanger(show);
    }

    /**
     * Display.getSize reports the area available to the app, which can exclude system decoration
     * such as a navigation bar.
     */
    public Point getScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Uses getPackageInfo, so a NameNotFoundException means not installed; isAppInstalled does the
     * same check through getApplicationInfo.
     */
    public boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;

        try {
            getPackageManager().getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return isInstalled;
    }

    /**
     * Needs both a login session and a stored deposit response; the deposit's PlayerTransactionId
     * is sent with action code 51. If either is missing, no request is made.
     */
    public void startPlayerPaymentMethodUpdateByProcessor(int activitySender) {
        LoginInfoDO loginInfoDO = checkForLoginState();
        if (loginInfoDO != null) {
            PlayerPaymentMethodUpdateByProcessorData data = new PlayerPaymentMethodUpdateByProcessorData();
            DepositResponse depositResponse = (DepositResponse) getBaseActivity().getService().fetchFromStorage("key.lotto.deposit.response");
            if (depositResponse != null) {
                data.playerTransactionId = depositResponse.PlayerTransactionId;
                // set session data
                data.sessionData = new SessionData();
                data.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
                data.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
                getService().getGatewayAPI().startPlayerPaymentMethodUpdateByProcessor(data, 51, activitySender);
            }
        }
    }

    /**
     * Makes sure payment method ID 36 of type "EW" is in the list, inserting a new entry at index
     * 0 unless one is already present, then stores the list in session storage. The list comes
     * from playerPaymentMethodsObj when infoObj is null, otherwise from infoObj; when both are
     * non-null neither branch runs and nothing is stored.
     */
    public void savePaymentMethods(LoginInfoDO infoObj, PlayersPaymentsMethods playerPaymentMethodsObj) {
        if (Settings.useLogger)
            Log.w(TAG, "savePaymentMethods ---> Called! 1");

        if ((infoObj == null) && (playerPaymentMethodsObj == null))
            return;

        try {
            if (Settings.useLogger)
                Log.w(TAG, "savePaymentMethods ---> Called! 2");
            PlayerPaymentMethodDO sofort = new PlayerPaymentMethodDO();
            sofort.PaymentMethodID = 36;
            sofort.PaymentMethodType = "EW";
            if (infoObj == null) {
                if (playerPaymentMethodsObj.PlayersPaymentsMethodsDO != null) {
                    for (int i = 0; i < playerPaymentMethodsObj.PlayersPaymentsMethodsDO.size(); i++) {
                        PlayerPaymentMethodDO method = playerPaymentMethodsObj.PlayersPaymentsMethodsDO.get(i);
                        // An existing ID 36 entry means the list is stored unchanged, with no
                        // duplicate added.
                        if (method.PaymentMethodID == 36) {
                            getBaseActivity().getService().putToStorage("key.lotto.player.payment.methods", playerPaymentMethodsObj.PlayersPaymentsMethodsDO);
                            return;
                        }
                    }
                } else
                    playerPaymentMethodsObj.PlayersPaymentsMethodsDO = new ArrayList<PlayerPaymentMethodDO>();

                playerPaymentMethodsObj.PlayersPaymentsMethodsDO.add(0, sofort);
                getBaseActivity().getService().putToStorage("key.lotto.player.payment.methods", playerPaymentMethodsObj.PlayersPaymentsMethodsDO);
            } else if (playerPaymentMethodsObj == null) {
                if (infoObj.PlayersPaymentsMethodsDO != null) {
                    for (int i = 0; i < infoObj.PlayersPaymentsMethodsDO.size(); i++) {
                        PlayerPaymentMethodDO method = infoObj.PlayersPaymentsMethodsDO.get(i);
                        if (method.PaymentMethodID == 36) {
                            getBaseActivity().getService().putToStorage("key.lotto.player.payment.methods", infoObj.PlayersPaymentsMethodsDO);
                            return;
                        }
                    }
                } else
                    infoObj.PlayersPaymentsMethodsDO = new ArrayList<PlayerPaymentMethodDO>();

                infoObj.PlayersPaymentsMethodsDO.add(0, sofort);
                getBaseActivity().getService().putToStorage("key.lotto.player.payment.methods", infoObj.PlayersPaymentsMethodsDO);
            }
            if (Settings.useLogger)
                Log.w(TAG, "savePaymentMethods ---> Called! finished OK");
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "savePaymentMethods ---> Exception ex: " + ex.getMessage());

        }
    }

    /**
     * The method ID decides first; IDs 10 and 11 share the credit card label, and only ID 0 falls
     * back to the type code, where CC and DD are recognized. Unknown values give null, and a null
     * type with ID 0 throws inside the try, which also gives null.
     */
    public String paymentMethodTitleText(int methodId, String paymentMethodType) {
        String title = null;
        try {
            // use ID first, and type if ID is absent
            switch (methodId) {
                case 10:
                    title = getResources().getString(R.string.choose_or_edit_payment_method_credit_card);
                    break;
                case 11:
                    title = getResources().getString(R.string.choose_or_edit_payment_method_credit_card);
                    break;
                case 81:
                    title = getResources().getString(R.string.choose_or_edit_payment_method_bank_account);
                    break;
                case 37:
                    title = getResources().getString(R.string.choose_or_edit_payment_method_paypal);
                    break;
                case 36:
                    title = getResources().getString(R.string.choose_or_edit_payment_method_sofort);
                    break;
                case 1:
                    title = getResources().getString(R.string.cash_management_balance_header);
                    break;
                case 0:
                    if (paymentMethodType.equalsIgnoreCase("CC"))
                        title = getResources().getString(R.string.choose_or_edit_payment_method_credit_card);
                    else if (paymentMethodType.equalsIgnoreCase("DD"))
                        title = getResources().getString(R.string.choose_or_edit_payment_method_bank_account);
                    break;
            }
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "PurchaseMethodOptionListItem paymentMethodEnabledImage ---> Exception: " + ex.getMessage());
        }

        return title;
    }


    /**
     * Matches the status code case-insensitively against six codes, with DIE and DII sharing one
     * icon; an unknown status gives null, and a null status throws inside the try, which also
     * gives null.
     */
    public Drawable paymentMethodEnabledImage(String paymentStatus) {
        Drawable icon = null;
        try {
            if (paymentStatus.equalsIgnoreCase("ACT"))
                icon = this.getResources().getDrawable(R.drawable.icon_next_green);
            if (paymentStatus.equalsIgnoreCase("NAE"))
                icon = this.getResources().getDrawable(R.drawable.icon_alert_red);
            if (paymentStatus.equalsIgnoreCase("NAI"))
                icon = this.getResources().getDrawable(R.drawable.icon_alert_yellow);
            if (paymentStatus.equalsIgnoreCase("DIE"))
                icon = this.getResources().getDrawable(R.drawable.icon_alert_inactive);
            if (paymentStatus.equalsIgnoreCase("DII"))
                icon = this.getResources().getDrawable(R.drawable.icon_alert_inactive);
            if (paymentStatus.equalsIgnoreCase("DIS"))
                icon = this.getResources().getDrawable(R.drawable.icon_next_inactive);


        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "PurchaseMethodOptionListItem paymentMethodEnabledImage ---> Exception: " + ex.getMessage());

        }
        return icon;
    }

    /**
     * Mirrors paymentMethodTitleText with icons; there is no try here, so paymentMethodType must
     * be non-null when methodId is 0.
     */
    public Drawable paymentMethodIdImage(int methodId, String paymentMethodType) {

        Drawable icon = null;

        // use ID first, and type if ID is absent
        switch (methodId) {
            case 10:
                icon = this.getResources().getDrawable(R.drawable.payment_method_icon_credit_card);
                break;
            case 11:
                icon = this.getResources().getDrawable(R.drawable.payment_method_icon_credit_card);
                break;
            case 81:
                icon = this.getResources().getDrawable(R.drawable.payment_method_icon_ec);
                break;
            case 37:
                icon = this.getResources().getDrawable(R.drawable.payment_method_icon_paypal);
                break;
            case 36:
                icon = this.getResources().getDrawable(R.drawable.payment_method_icon_sofort);
                break;
            case 1:
                icon = this.getResources().getDrawable(R.drawable.payment_method_deposit);
                break;
            case 0:
                if (paymentMethodType.equalsIgnoreCase("CC"))
                    icon = this.getResources().getDrawable(R.drawable.payment_method_icon_credit_card);
                else if (paymentMethodType.equalsIgnoreCase("DD"))
                    icon = this.getResources().getDrawable(R.drawable.payment_method_icon_ec);
                break;
        }
        return icon;
    }

    /**
     * True as soon as any cart ticket has lotto settings with mAboGoodChecked set; an empty or
     * missing cart gives false. The tickets list must be non-null when the cart exists.
     */
    public boolean checkForSubscription() {
        boolean hasSubscription = false;
        //	check for local shopping cart data
        LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
        if (localShoppingCartData != null) {
            for (int i = 0; i < localShoppingCartData.tickets.size(); i++) {
                LocalShoppingCartTicketData localShoppingCartTicketData = localShoppingCartData.tickets.get(i);
                if ((localShoppingCartTicketData != null) && (localShoppingCartTicketData.lottoSettings != null) && (localShoppingCartTicketData.lottoSettings.mAboGoodChecked)) {
                    return true;
                }
            }
        }
        return hasSubscription;
    }

    /**
     * Returns the number of tickets in the stored cart, 0 when no cart is stored.
     */
    public int checkForShoppingCartTickets() {
        int tickets = 0;

        LocalShoppingCartData localShoppingCartData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getLocalShoppingCartData();
        if (localShoppingCartData != null) {
            tickets = localShoppingCartData.tickets.size();
        }

        return tickets;
    }

    /**
     * Reads two stored payment-options responses, the general one and the withdrawal one, and
     * reports a bank account when either has HasDirectDebitPayment set. Missing responses count as
     * false.
     */
    public boolean checkForBankAccount() {
        boolean isBankAccountSet = false;
        boolean first_try = false;
        boolean second_try = false;

        PlayerPaymentsOptionsResponseDO response_one = (PlayerPaymentsOptionsResponseDO) getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options");
        PlayerPaymentsOptionsResponseDO response_two = (PlayerPaymentsOptionsResponseDO) getBaseActivity().getService().fetchFromStorage("key.player.payment.methods.options.withdrawal");

        if ((response_one != null) && (response_one.PlayerStatusResult != null))
            first_try = response_one.PlayerStatusResult.HasDirectDebitPayment;

        if ((response_two != null) && (response_two.PlayerStatusResult != null))
            second_try = response_two.PlayerStatusResult.HasDirectDebitPayment;

        if ((first_try) || (second_try))
            isBankAccountSet = true;

        if (Settings.useLogger)
            Log.w(TAG, "POPUP checkForBankAccount()---> isBankAccountSet: " + isBankAccountSet);

        return isBankAccountSet;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * The callback is registered before login starts, and the result comes back through
     * onActivityResult into fbCallbackManager. A successful login only proceeds to the gateway
     * when Facebook info was stored earlier; its token is updated and saved, then login is sent
     * with empty credentials, the Facebook id, the code "F", the token, the follow-up action and
     * 1.
     */
    public void facebookAutoLogin(final int actionAfterLogin) {

        LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FacebookInfo facebookInfo = (FacebookInfo) getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
                        token = loginResult.getAccessToken().getToken();

                        if (facebookInfo != null && token != null) {
                            facebookInfo.token = token;
                            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.facebook.info", facebookInfo);
                            getService().getGatewayAPI().startLogin(
                                    "", // username
                                    "", // password
                                    facebookInfo.id,
                                    "F",
                                    facebookInfo.token,
                                    actionAfterLogin,
                                    1
                            );
                        } else {
                            logOutFromFacebookOnCancelOrError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        logOutFromFacebookOnCancelOrError();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (Settings.useLogger)
                            Log.w(TAG, "ERROR: " + e.getMessage());
                        logOutFromFacebookOnCancelOrError();
                    }
                });

        // Requests only the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "email"}));

    }

    /**
     * Used for cancel, error, and for a success without stored info or token: the stored Facebook
     * info is deleted, the SDK session is logged out, and the user returns to HomeActivity without
     * a state extra.
     */
    private void logOutFromFacebookOnCancelOrError() {
        // clear Facebook info from permanent storage
        getService().getPermanentStorage().deleteFromPermanentStorage("key.facebook.info");
        // log out if user info is null or on error
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "FACEBOOK LOGOUT ----> Exception: " + ex.getMessage());
        }
        startHomeActivity(-1);
    }

    /**
     * Fetches the current user's profile with a Graph "me" request and, on completion, stores the
     * profile as FacebookInfo, shows the progress indicator and starts the gateway login with a
     * trailing 3. It depends on token having been set by the login callback.
     */
    private void getUserDataFromFb(final int actionAfterLogin) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (Settings.useLogger)
            Log.w(TAG, "FACEBOOK getUserDataFromFb() ----> accessToken: " + accessToken.toString());
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {
                            FacebookInfo facebookInfo = new FacebookInfo();
                            // JSONObject.getString throws when a field is missing, for example
                            // when the user did not grant email, so the whole login attempt stops
                            // in the catch block and is only logged.
                            facebookInfo.id = object.getString("id");
                            facebookInfo.firstName = object.getString("first_name");
                            facebookInfo.lastName = object.getString("last_name");
                            facebookInfo.email = object.getString("email");
                            facebookInfo.gender = object.getString("gender");


                            getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.facebook.info", facebookInfo);
                            facebookInfo.token = token;

                            startProgressIndicator(getString(R.string.login_activity_process_indicator_text));
                            getBaseActivity().getService().getGatewayAPI().startLogin(
                                    "", // username
                                    "", // password
                                    facebookInfo.id,
                                    "F",
                                    facebookInfo.token,
                                    actionAfterLogin,
                                    3
                            );
                        } catch (Exception ex) {
                            if (Settings.useLogger)
                                Log.w(TAG, "FACEBOOK getUserDataFromFb() ----> Exception: " + ex.getMessage());
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph response to these profile fields; only some of
        // them are read back in the callback.
        parameters.putString("fields", "id,name,link,email,birthday,first_name,gender,last_name");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what delivers Facebook login and share results to the callbacks registered
        // on fbCallbackManager; without it those callbacks never run.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog is bound to homeActivity when given, otherwise to playerNewsfeedActivity. The
     * share only opens when the SDK reports it can show link content; a successful share tracks an
     * Adjust event, while cancel and error do nothing.
     */
    public void shareViaFacebookSDK(HomeActivity homeActivity, PlayerNewsfeedActivity playerNewsfeedActivity, String titleToShare, String textToShare, String urlToShare, String imageUrlToShare) {

        if (homeActivity != null) {
            shareDialog = new ShareDialog(homeActivity);
        } else if (playerNewsfeedActivity != null) {
            shareDialog = new ShareDialog(playerNewsfeedActivity);
        }


        try {
            // canShow checks whether the installed Facebook app or web fallback can present link
            // shares before any content is built.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(titleToShare)
                        .setContentDescription(textToShare)
                        .setContentUrl(Uri.parse(urlToShare))
                        .setImageUrl(Uri.parse(imageUrlToShare))
                        .build();

                shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (Settings.useLogger)
                            Log.w(TAG, "FACEBOOK shareViaFacebookSDK() ----> Share Success! ");
                        // track share event
                        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });

                // Any exception from building the content, such as from parsing the URLs, is
                // caught below and only logged.
                shareDialog.show(linkContent);
            } else {
                if (Settings.useLogger)
                    Log.w(TAG, "SHARE ERROR: !ShareDialog.canShow");
            }
        } catch (Exception ex) {
            if (Settings.useLogger)
                Log.w(TAG, "SHARE ERROR: " + ex.getMessage());
        }
    }

}
