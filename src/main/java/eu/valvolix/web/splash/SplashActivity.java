/*
 * Runs splash start-up, which waits for the app service, moves saved credentials, counts runs for
 * the rate prompt, and then polls connectivity once a second until the device is online. Once
 * online it applies production or server-picker settings and asks the gateway for brand info. The
 * static TheHandler, exposed as mHandler, takes messages whose arg1 picks success, failure or
 * retry. From there it opens the emergency screen, a forced-update dialog or the home screen with
 * a mode number, or starts an auto-login. Failures are sorted by stored error ids into error
 * dialogs, a home start or a network error dialog.
 */
package eu.valvolix.web.splash;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.NetworkErrorDialogFragment;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    private TextView mDisplay;
    /**
     * Written by the connectivity check and read in TheHandler's failure case to choose between
     * the API error dialog and the network error dialog.
     */
    private boolean isDeviceOnline = false;
    /**
     * Keeps the once-a-second offline check from stacking dialogs; it is cleared on dismissal and
     * whenever a new brand info request starts.
     */
    private boolean isNetworkErrorDialogShown = false;
    private boolean isGettingBrandInfo = false;
    private Timer mCheckConnectivityTimer;
    private Context context;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private NetworkErrorDialogFragment mNetworkErrorDialogFragment;
    public static String deviceIdentificationCode;

    // Need handler for callbacks to the UI thread
    public static TheHandler mHandler;
    /**
     * Set in onCreate; onDestroy clears it only when it still points at the instance being
     * destroyed.
     */
    private static SplashActivity mSplashActivity;

    /**
     * Created with the activity, so it posts to the thread that constructed it; here it serves
     * only the auto-login timeout.
     */
    private Handler mInternalHandler = new Handler();

    /**
     * Runs 30 s after the Facebook auto-login starts, unless the handler gets an answer first. It
     * opens the home screen with -1 and closes the splash.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            startHomeActivity(-1);
            finish();
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised first so that the LoginManager.logOut call in TheHandler's
        // failure case can run.
        FacebookSdk.sdkInitialize(getApplicationContext());
        context = getApplicationContext();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        deviceIdentificationCode = Settings.Secure.getString(BaseActivity.getBaseActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Device and screen details are only logged; any exception while gathering them is printed
        // and start-up goes on.
        try {
            String mDebugString = "Debug-infos:";
            mDebugString        += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            mDebugString        += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
            mDebugString        += "\n Device: " + android.os.Build.DEVICE;
            mDebugString        += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            mDebugString        += "\n Manafacturer: " + android.os.Build.MANUFACTURER;

            Log.d("Lotto:", mDebugString);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;

            if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "Screen Size Width: " + screenWidth + " Height: " + screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }


        formatCurrency(12345.1201171875, 1);
        formatDate("25/10/2001", 1);
        formatDateTime("31/12/2005 23:10:00", 1);

        // The static instance and handler are set before the waiting thread starts, so TheHandler
        // has a target once start-up work begins.
        mSplashActivity = this;
        mHandler = new TheHandler(mSplashActivity);
        setContentView(R.layout.golotto_splash_activity_layout);

        startWaitForServiceToConnectThread();

        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "ANDROID ID: " + androidId);
    }

    /**
     * Deletes the unencrypted entries only after both saves. If either value is null or empty
     * nothing moves: a username with an empty password stays where it is.
     */
    private void swapCredentialsStores() {
        String oldPassword = getService().getPermanentStorage().getPasswordFromUnencrypted();
        String oldUsername = getService().getPermanentStorage().getUsernameFromUnencrypted();

        if(oldPassword != null && !oldPassword.isEmpty() && oldUsername != null && !oldUsername.isEmpty()) {
            getService().getPermanentStorage().savePassword(oldPassword);
            getService().getPermanentStorage().saveUsername(oldUsername);
            getService().getPermanentStorage().deleteCredentialsFromUnencrypted();
        }
    }

    /**
     * Adds one to the stored run count per start unless the user opted out of the prompt. The
     * count stops once it equals 5, or 30 when the prompt was postponed. Example: not postponed
     * with 4 stored saves 5, and the next start finds 5 and saves nothing.
     */
    public void updateRunsForTheRate() {
        boolean shouldNotShowRate = getBaseActivity().getService().getPermanentStorage().getNotShowRateDialog();
        if(!shouldNotShowRate) {
            int runs                = getBaseActivity().getService().getPermanentStorage().getAskToRateRunsNumber();
            boolean isPoostponed    = getBaseActivity().getService().getPermanentStorage().getAskToRatePostponed();

            if(!isPoostponed) {
                if(runs != 5) {
                    runs++;
                    getBaseActivity().getService().getPermanentStorage().saveAskToRateRunsNumber(runs);
                }
            } else {
                if(runs != 30) {
                    runs++;
                    getBaseActivity().getService().getPermanentStorage().saveAskToRateRunsNumber(runs);
                }
            }
        }
    }

    /**
     * Only the first entry of Errors is used, so the list must hold at least one. An empty title
     * falls back to error_dialog_title, and with no description no dialog is shown at all.
     */
    @Override
    public void makeErrorDialog(ErrorMessage errorMessage) {
        StandardDialogParams sDialogParams                      = new StandardDialogParams();

        if(errorMessage.Errors.get(0).ErrorTitle != null && !errorMessage.Errors.get(0).ErrorTitle.isEmpty()) {
            sDialogParams.mTitle = errorMessage.Errors.get(0).ErrorTitle;
        } else {
            sDialogParams.mTitle = getString(R.string.error_dialog_title);
        }

        if(errorMessage.Errors.get(0).ErrorDescription != null && errorMessage.Errors.get(0).ErrorDescription.isEmpty() == false) {
            sDialogParams.mText                                     = errorMessage.Errors.get(0).ErrorDescription;
            sDialogParams.mText                                     = errorMessage.Errors.get(0).ErrorDescription;
            sDialogParams.mPositiveButtonText                       = "OK";
            sDialogParams.mActionOnPositive                         = 6;


            StandardDialogFragment mDialogFragment  = new StandardDialogFragment(this, sDialogParams);
            mDialogFragment.show(getFragmentManager(), "StandardDialogFragment");
        }
    }

    /**
     * Moves the start-up steps off the calling thread because they need the bound service;
     * credentials, connectivity timer and rate counter then run in that order.
     */
    private void startWaitForServiceToConnectThread() {
        Thread waitForServiceToConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Busy-wait until the service is bound
                while(getService() == null) {
                }

                swapCredentialsStores();
                startCheckConnectivityTimer();
                updateRunsForTheRate();
            }
        });

        waitForServiceToConnectThread.start();
    }

    /**
     * First check at once, then every 1000 ms on the Timer's own thread; the first online result
     * cancels it, so while offline it keeps firing.
     */
    private void startCheckConnectivityTimer() {
        mCheckConnectivityTimer = new Timer();
        mCheckConnectivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkIsDeviceOnline();
            }
        }, 0, 1000);
    }

    /**
     * Also resets the network dialog guard so a later failure can show it again. The middle int
     * passed to startGetBrandInfo is 2 when auto-login credentials or stored Facebook info exist,
     * and 1 otherwise. TheHandler's success case branches on arg2, calling performLogin for 2.
     */
    public void getFromServerBrandInfo() {
        isGettingBrandInfo = true;
        isNetworkErrorDialogShown = false;

        String username = getUsername();
        String enPassword = getPassword();

        if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "SplashActivity ---> getFromServerBrandInfo() ---> shouldAutoLogin(): " + shouldAutoLogin() + " getUsername(): " + username);

        FacebookInfo fi = (FacebookInfo) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
        if((shouldAutoLogin() == true && username != null && enPassword != null && !username.isEmpty() && !enPassword.isEmpty()) || fi != null) {
            if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "SplashActivity ---> getFromServerBrandInfo() ---> 1");
            getService().getGatewayAPI().startGetBrandInfo(getApplicationContext(), 1, 2, 1);
        } else {
            if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "SplashActivity ---> getFromServerBrandInfo() ---> 2");
            getService().getGatewayAPI().startGetBrandInfo(getApplicationContext(), 1, 1, 1);
        }
    }

    /**
     * Tries one path in this order. A saved username and password with auto-login on start a
     * gateway login. Otherwise stored Facebook info starts the Facebook auto-login with its 30 s
     * timeout. Otherwise home opens with -1. Example: auto-login off with Facebook info stored
     * takes the second path.
     */
    private void performLogin() {
        String username     = getUsername();
        String enPassword   = getPassword();

        if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "performLogin() ---> FIRED! username: " + username);

        FacebookInfo fi = (FacebookInfo) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
        if(shouldAutoLogin() == true && username != null && enPassword != null && !username.isEmpty() && !enPassword.isEmpty()) {
            getService().getGatewayAPI().startLogin(username, enPassword, "", " ", "", 1, 1);
        } else if(fi != null) {
            facebookAutoLogin(1);
            startSocialAutoLoginTimeout();
        } else {
            startHomeActivity(-1);
        }
    }

    /**
     * Runs on each timer tick. Online, it closes any network dialog, stops the timer, records the
     * client UUID on first run, applies settings, and ends in the picker or a brand info request.
     * Offline, it only shows the network dialog once.
     */
    private void checkIsDeviceOnline() {
        if(getService().getNetworkComm().isInternetEnabled()) {
            isDeviceOnline = true;

            if(mNetworkErrorDialogFragment != null && isNetworkErrorDialogShown) {
                mNetworkErrorDialogFragment.dismiss();
                isNetworkErrorDialogShown = false;
            }

            mCheckConnectivityTimer.cancel();

            if(isFirstRun()) {
                saveClientUUID();
            }
            // Production mode pins the server to 3 in memory and storage. It turns off the server
            // changer, its stealth mode, useLogger, useErrorLog and sendErrorToServer, and stores
            // the picker as hidden, so the changer branch below is skipped.
            if(eu.valvolix.web.baseactivity.Settings.isInProductionMode) {
                eu.valvolix.web.baseactivity.Settings.useServerChanger         = false;
                eu.valvolix.web.baseactivity.Settings.useServerChangerStealthMode  = false;
                eu.valvolix.web.baseactivity.Settings.mServerToUse                 = 3;
                saveCurrentServer(3);
                eu.valvolix.web.baseactivity.Settings.useLogger                = false;
                eu.valvolix.web.baseactivity.Settings.useErrorLog              = false;
                eu.valvolix.web.baseactivity.Settings.sendErrorToServer        = false;
                saveShouldShowServerChanger(false);
                getService().getPermanentStorage().saveIsServerChangerInStealthMode(false);
            }

            if(eu.valvolix.web.baseactivity.Settings.useServerChanger) {
                // Stealth mode stays on only if both the Settings flag and the stored flag are
                // set. It then forces server 0 and clears the stored picker flag before it is read
                // below.
                if(eu.valvolix.web.baseactivity.Settings.useServerChangerStealthMode) {
                    eu.valvolix.web.baseactivity.Settings.useServerChangerStealthMode = getService().getPermanentStorage().getIsServerChangerInStealthMode();
                }

                if(eu.valvolix.web.baseactivity.Settings.useServerChangerStealthMode) {
                    eu.valvolix.web.baseactivity.Settings.mServerToUse = 0;
                    saveCurrentServer(eu.valvolix.web.baseactivity.Settings.mServerToUse);
                    saveShouldShowServerChanger(false);
                }

                // Without the picker, the stored server is copied back into Settings before the
                // request; with it, the picker's buttons start the request instead.
                if(shouldShowServerChanger()) {
                    showChangeServerDialog();
                } else {
                    eu.valvolix.web.baseactivity.Settings.mServerToUse = getCurrentServer();
                    getFromServerBrandInfo();
                }
            } else {
                getFromServerBrandInfo();
            }
        }
        else {
            isDeviceOnline = false;
            showNetworkErrorDialog();
        }
    }

    /**
     * The flag is set only after show succeeds, so if showing throws, the exception is logged and
     * the next tick tries again.
     */
    private void showNetworkErrorDialog() {
        try {
            if (!isNetworkErrorDialogShown) {
                mNetworkErrorDialogFragment = new NetworkErrorDialogFragment(this);
                mNetworkErrorDialogFragment.show(getFragmentManager(), "NetworkErrorDialogFragment");
                isNetworkErrorDialogShown = true;
            }
        } catch (Exception e) {
            if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "showNetworkErrorDialog() ---> Exception: " + e.getMessage());
        }
    }

    /**
     * Passes this activity as both context and parent so the buttons can reach saveCurrentServer,
     * getFromServerBrandInfo and saveShouldShowServerChanger.
     */
    private void showChangeServerDialog() {
        ChangeServerDialogFragment fragment = new ChangeServerDialogFragment(this, this);
        fragment.show(getFragmentManager(), "ChangeServerDialogFragment");
    }

    /**
     * These wrappers all go through getService(), so they may run only after the service is bound,
     * which the start-up thread waits for.
     */
    private boolean shouldShowServerChanger() {
        return getService().getPermanentStorage().getShouldShowServerChanger();
    }

    public void saveCurrentServer(int currentServer) {
        getService().getPermanentStorage().saveCurrentServer(currentServer);
    }

    private int getCurrentServer() {
        return getService().getPermanentStorage().getCurrentServer();
    }

    private void saveClientUUID() {
        getService().getPermanentStorage().saveClientUUID();
    }

    private void saveFirstRun() {
        getService().getPermanentStorage().saveFirstRun();
    }

    private boolean isFirstRun() {
        return getService().getPermanentStorage().getFirstRun();
    }

    private boolean shouldAutoLogin() {
        return getService().getPermanentStorage().getShouldAutoLogin();
    }

    private String getPassword() {
        return getService().getPermanentStorage().getPassword();
    }

    private String getUsername() {
        return getService().getPermanentStorage().getUsername();
    }

    // This is a static handler class that is used to help prevent memory leaks when retrieving callbacks
    static public class TheHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a finished splash alive; messages arriving
         * after it is collected are dropped.
         */
        private final WeakReference<SplashActivity> mTarget;
        /**
         * Lives on the handler, not per message. Branches that handle a failure themselves clear
         * it to skip the fallback, and nothing here sets it back to true.
         */
        boolean canGoToHomeActivity = true;

        TheHandler(SplashActivity target) {
            mTarget = new WeakReference<SplashActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                final SplashActivity target = mTarget.get();
                if (target == null)
                    return;
                // Any answer ends the wait of startSocialAutoLoginTimeout.
                target.mInternalHandler.removeCallbacks(target.mTimer);
                // The log text marks arg1 1 as success and 2 as failure; 3 restarts the brand info
                // request.
                switch (msg.arg1) {
                    case 1:
                        if (eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");

                        // Brand info can divert start-up before any navigation. Alert state DSP or
                        // EXT opens the emergency screen and finishes; status code F shows the
                        // forced-update dialog. Those breaks leave the outer switch, so arg2 is
                        // not handled. A missing field throws, is logged, and the arg2 handling
                        // follows.
                        BrandInfoDO bio = target.checkForBrandInfo();
                        if(bio != null) {
                            try {
                                if (bio.ClientAlertMessageState.equalsIgnoreCase("DSP") || bio.ClientAlertMessageState.equalsIgnoreCase("EXT")) {
                                    target.startEmergencyMessageActivity();
                                    target.finish();
                                    break;
                                } else if (bio.ServerInfo.StatusCode.equalsIgnoreCase("F")) {
                                    target.showForceUpdateDialogFragment();
                                    break;
                                }
                            } catch (Exception e) {
                                if (eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "brandInfo.ClientAlertMessageState Exception: " + e.getMessage());
                            }
                        }
                        // arg2 1 opens home with 1 on the first run and marks that run as done, or
                        // with 5 otherwise; arg2 2 starts performLogin.
                        switch (msg.arg2) {
                            case 1:
                                if (eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> start HomeActivity");
                                if (target.isFirstRun()) {
                                    target.startHomeActivity(1);
                                    target.saveFirstRun();
                                } else {
                                    target.startHomeActivity(5);
                                }
                                target.finish();
                                break;
                            case 2:
                                if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> performLogin()");
                                target.performLogin();
                                break;
                        }
                        break;
                    case 2:
                        if (eu.valvolix.web.baseactivity.Settings.useLogger)
                            Log.w("Lotto:", "SplashActivity handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");
                        try {
                            // Brand info errors are checked first; login errors are read only when
                            // no brand info error is stored.
                            ErrorMessage err = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.errors");
                            if (err != null) {
                                // Only ids over 50000 act here. Id 100002 shows the error dialog,
                                // and other ids open home with 3 if brand info is cached, which
                                // skips the fallback. Everything else falls through to the logout
                                // and the fallback below.
                                if (err.Errors.get(0).ErrorId > 50000) {
                                    switch (err.Errors.get(0).ErrorId) {
                                        case 100002:
                                            target.makeErrorDialog(err);
                                            break;
                                        default:
                                            BrandInfoDO brandInfo = target.checkForBrandInfo();
                                            if (brandInfo != null) {
                                                canGoToHomeActivity = false;
                                                target.startHomeActivity(3);
                                                target.finish();
                                            }
                                            break;
                                    }
                                }
                            } else {
                                err = (ErrorMessage) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.login.errors");
                                if (err != null) {
                                    try {
                                        // Ids 50251, 50254, 50253 and 100118 open home with 3 and
                                        // finish. Any other positive id shows the error dialog. An
                                        // id of 0 or less shows the API or network dialog by
                                        // isDeviceOnline. Each branch clears canGoToHomeActivity.
                                        if (err.Errors.get(0).ErrorId == 50251) {
                                            canGoToHomeActivity = false;
                                            target.startHomeActivity(3);
                                            target.finish();
                                        } else if (err.Errors.get(0).ErrorId == 50254) {
                                            canGoToHomeActivity = false;
                                            target.startHomeActivity(3);
                                            target.finish();
                                        } else if (err.Errors.get(0).ErrorId == 50253 || err.Errors.get(0).ErrorId == 100118) {
                                            canGoToHomeActivity = false;
                                            target.startHomeActivity(3);
                                            target.finish();
                                        } else if(err.Errors.get(0).ErrorId > 0) {
                                            target.makeErrorDialog(err);
                                            canGoToHomeActivity = false;
                                        } else {
                                            canGoToHomeActivity = false;
                                            if(target.isDeviceOnline) {
                                                target.showAPIErrorDialog(err);
                                            } else {
                                                target.showNetworkErrorDialog();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With no stored error of either kind, the dialog is shown
                                    // here and canGoToHomeActivity stays set, so the fallback
                                    // below runs as well.
                                    if(target.isDeviceOnline) {
                                        target.showAPIErrorDialog(err);
                                    } else {
                                        target.showNetworkErrorDialog();
                                    }
                                }
                            }
                            // The Facebook session is logged out on every failure that reaches
                            // this point, before the fallback.
                            LoginManager.getInstance().logOut();
                            // Cached brand info with arg2 2 opens home with 3; otherwise the API
                            // or network dialog is shown. Example: no cached brand info while
                            // online shows the API dialog with whatever err holds.
                            if(canGoToHomeActivity) {
                                BrandInfoDO brandInfo = target.checkForBrandInfo();
                                if (brandInfo != null && msg.arg2 == 2) {
                                    target.startHomeActivity(3);
                                    target.finish();
                                } else {
                                    if(target.isDeviceOnline) {
                                        target.showAPIErrorDialog(err);
                                    } else {
                                        target.showNetworkErrorDialog();
                                    }
                                }
                            }
                        } catch(Exception e) {
                            if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "SplashActivity  handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Exception " + e.getMessage());
                            // Any exception in the failure handling counts as a lost connection:
                            // the device is marked offline and the network dialog is shown.
                            target.isDeviceOnline = false;
                            target.showNetworkErrorDialog();
                        }
                        break;

                    case 3:
                        // Starts a fresh request, which also re-arms the network dialog guard.
                        target.getFromServerBrandInfo();
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // A newer splash instance is not unset when an older one is destroyed.
        if (mSplashActivity == this) {
            mSplashActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(eu.valvolix.web.baseactivity.Settings.useLogger) Log.w("Lotto:", "SplashActivity ---> onResume");
    }

    private void startSocialAutoLoginTimeout() {
        // 30 * 1000 ms is 30 s. Each call posts another copy, and removeCallbacks in TheHandler
        // removes every pending copy of mTimer at once.
        mInternalHandler.postDelayed(mTimer, 30 * 1000);
    }
}
