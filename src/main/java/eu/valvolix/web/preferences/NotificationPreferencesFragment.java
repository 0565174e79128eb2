/*
 * Loads, shows and saves per-event notification preferences, tying each server app event ID to one
 * or two Spinners: a criteria spinner and a delivery-channel spinner. onResume clears the held
 * data and asks the gateway for the preferences, identified by session when logged in or by device
 * registration ID otherwise. The reply reaches the static TheHandler, which reloads the data from
 * the service storage and calls setStatePreferences to select spinner positions.
 * updateStatePreferences does the reverse, writing spinner positions back into the stored data.
 * startSetPushNotificationPreferencesRequestProcess then sends that data, on a submit tap or in
 * onPause after a spinner change.
 */
package eu.valvolix.web.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.baseactivity.StandardDialogFragment;
import eu.valvolix.web.dataobjects.AppEventSettings;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.GetPushNotificationPreferencesRequestData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.NotificationPreferencesData;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SetPushNotificationPreferencesData;
import eu.valvolix.web.dataobjects.StandardDialogParams;

import java.lang.ref.WeakReference;

/**
 * Nearly every method reaches the activity, its service, storage and gateway through the static
 * BaseActivity.getBaseActivity(). The preference and error objects travel through that service's
 * storage under fixed string keys rather than through parameters.
 */
public class NotificationPreferencesFragment extends Fragment {

    /**
     * Holds the instance whose view was created last. It is reassigned on every onCreateView and
     * cleared when that instance's view is destroyed.
     */
    private static NotificationPreferencesFragment mNotificationPreferencesFragment;
    /**
     * Reassigned in each onCreateView, so it always belongs to the newest view. It holds its
     * fragment only through a WeakReference, and once that reference is cleared its messages are
     * ignored.
     */
    public static TheHandler mHandler;
    private RelativeLayout mLogoutStateRelativeLayout;
    private RelativeLayout mAllGamesRelativeLayout;
    private Button mLoginButton;
    private TextView mLogoutStateTextTextView;
    private Button mSubmitPreferencesButton;
    private Spinner mAllGamesTaxRemainderSpinner;
    private Spinner mAllGamesWinningNotificationSpinner;
    private Spinner mAllGamesPromotionsAndNewslettersSpinner;
    private Spinner mLottoJackpotAlarmSumSpinner;
    private Spinner mLottoJackpotAlarmMethodSpinner;
    private Spinner mLottoWinningNumbersTimeSpinner;
    private Spinner mLottoWinningNumbersMethodSpinner;
    private Spinner mLottoOddsTimeSpinner;
    private Spinner mLottoOddsMethodSpinner;
    private Spinner mLottoTaxRemainderTimeSpinner;
    private Spinner mLottoTaxRemainderMethodSpinner;
    private Spinner mEurojackpotJackpotAlarmSumSpinner;
    private Spinner mEurojackpotJackpotAlarmMethodSpinner;
    private Spinner mEurojackpotWinningNumbersTimeSpinner;
    private Spinner mEurojackpotWinningNumbersMethodSpinner;
    private Spinner mEurojackpotTaxRemainderTimeSpinner;
    private Spinner mEurojackpotTaxRemainderMethodSpinner;
    private Spinner mGlucksspiraleWinningNumbersTimeSpinner;
    private Spinner mGlucksspiraleWinningNumbersMethodSpinner;
    private Spinner mGlucksspiraleOddsTimeSpinner;
    private Spinner mGlucksspiraleOddsMethodSpinner;
    private Spinner mGlucksspiraleTaxRemainderTimeSpinner;
    private Spinner mGlucksspiraleTaxRemainderMethodSpinner;
    /**
     * Null from onResume until handleMessage loads a reply, and onPause checks this to decide
     * whether to save. updateStatePreferences reassigns it from storage each time, so the value
     * sent is whatever storage held, overwritten with the spinner positions.
     */
    private NotificationPreferencesData mNotificationPreferencesData = null;
    /**
     * Channel codes kept in AppEventSettings.SelectedChannel. Spinner positions list them in
     * another order: position 0 is EMAIL_AND_PUSH (3), 1 is EMAIL (1), 2 is PUSH (2) and 3 is NONE
     * (0), as the two channel mapping methods encode.
     */
    public static final int APP_EVENT_ID_ACCESS_CHANNEL_KEY_NONE = 0;
    public static final int APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL = 1;
    public static final int APP_EVENT_ID_ACCESS_CHANNEL_KEY_PUSH = 2;
    public static final int APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL_AND_PUSH = 3;
    /**
     * Set by any spinner's selection listener and reset in onResume. A Spinner also reports
     * selections made through setSelection, including those from setStatePreferences, so this can
     * become true without a user tap.
     */
    private boolean mChangesInUIDetected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The static instance and handler are set first, and setUpButtons runs
        // before setUpSpinners so mSubmitPreferencesButton is assigned before any spinner listener
        // can use it. The handler is created on the main thread, so the no-argument Handler
        // constructor binds it to the main Looper, and handleMessage may update views.
        mNotificationPreferencesFragment = this;
        mHandler = new TheHandler(mNotificationPreferencesFragment);
        View v = inflater.inflate(R.layout.notification_preferences_fragment_layout, container, false);
        setUpLayouts(v);
        setUpTextView(v);
        setUpButtons(v);
        setUpSpinners(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the instance stored in the static field clears it. If a newer instance's
        // onCreateView has already replaced it, destroying the older view leaves the newer
        // reference in place.
        if (mNotificationPreferencesFragment == this) {
            mNotificationPreferencesFragment = null;
        }
    }

    /**
     * Reads the failure details the service stored under the errors key and picks a dialog. An
     * ErrorId above 50000 gets this fragment's own dialog, built from the error's title and
     * description. Anything else goes to the activity's showAPIErrorDialog. Only the first entry
     * of Errors is examined.
     */
    public void showErrorDialog() {
        ErrorMessage errorMessage = (ErrorMessage) BaseActivity.getBaseActivity().getService()
                .fetchFromStorage("key.lotto.push.notification.preferences.errors");
        if (errorMessage != null) {
            try {
                // Example: ErrorId 50703 passes this test, shows makeErrorDialog and then also
                // disables submit. ErrorId 50000 itself fails the strict comparison and goes to
                // showAPIErrorDialog.
                if (errorMessage.Errors.get(0).ErrorId > 50000) {
                    makeErrorDialog(errorMessage);
                    if (Settings.useLogger) {
                        Log.w("Lotto:" , "NotificationPreferencesFragment showErrorDialog() ---> ErrorId: " + errorMessage.Errors.get(0).ErrorId);
                    }
                    // For this single ID the submit button is left disabled after the dialog. The
                    // next handler message re-enables it, and so do a spinner selection or
                    // onResume while logged in.
                    if (errorMessage.Errors.get(0).ErrorId == 50703) {
                        mSubmitPreferencesButton.setEnabled(false);
                    }
                } else {
                    if (Settings.useLogger) {
                        Log.w("Lotto:" , "NotificationPreferencesFragment showErrorDialog() ---> showAPIErrorDialog() 1");
                    }
                    BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
                }
            } catch (Exception e) {
                if (Settings.useLogger) {
                    Log.w("Lotto:" , "NotificationPreferencesFragment Exception ---> " + e.getMessage());
                }
            }
        } else {
            if (Settings.useLogger) {
                Log.w("Lotto:" , "NotificationPreferencesFragment showErrorDialog() ---> showAPIErrorDialog() 2");
            }
            // With nothing stored, the null ErrorMessage is passed on to the activity's dialog as
            // it is.
            BaseActivity.getBaseActivity().showAPIErrorDialog(errorMessage);
        }
    }

    /**
     * Builds a one-button dialog from the first error entry, so the caller must ensure that Errors
     * has an entry; showErrorDialog has already read it. The dialog is shown through
     * getActivity().getFragmentManager(), the framework manager rather than the support-library
     * one, so getActivity() must be non-null when this runs.
     */
    public void makeErrorDialog(ErrorMessage errorMessage) {
        StandardDialogParams params = new StandardDialogParams();
        // A null or empty title falls back to the generic error title resource. The description is
        // used as given, even when it is null.
        if (errorMessage.Errors.get(0).ErrorTitle == null || errorMessage.Errors.get(0).ErrorTitle.isEmpty()) {
            params.mTitle = getString(R.string.error_dialog_title);
        } else {
            params.mTitle = errorMessage.Errors.get(0).ErrorTitle;
        }
        params.mText = errorMessage.Errors.get(0).ErrorDescription;
        params.mPositiveButtonText = "OK";
        params.mActionOnPositive = 0;
        StandardDialogFragment standardDialogFragment = new StandardDialogFragment(this.getActivity(), params);
        standardDialogFragment.show(this.getActivity().getFragmentManager(), "StandardDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Spinner positions are copied into the stored data before the set request, but only
        // once fetched preferences have been loaded and a spinner selection was reported.
        // startSetPushNotificationPreferencesRequestProcess sends whatever
        // mNotificationPreferencesData holds, and sends nothing while it is null.
        boolean savePreferences = mChangesInUIDetected && mNotificationPreferencesData != null;
        // savePreferences is computed once, before updateStatePreferences runs, because that call
        // reassigns mNotificationPreferencesData from storage. If storage holds nothing, the field
        // becomes null and the later send does nothing.
        if (savePreferences) {
            updateStatePreferences();
        }
        // The login check runs on every pause, between writing the spinner state to storage and
        // sending it. Its return value is not used here.
        BaseActivity.getBaseActivity().checkForLoginState();
        if (savePreferences) {
            startSetPushNotificationPreferencesRequestProcess();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the data first means onPause will not save until handleMessage has delivered
        // fresh preferences after this resume.
        mNotificationPreferencesData = null;
        startGetPushNotificationPreferencesRequestProcess();
        // The layouts are null only before onCreateView has run. Login state picks which layout is
        // visible. When logged out, the submit button is left as it was, and the fetch above still
        // runs with the device registration ID.
        if (mLogoutStateRelativeLayout != null && mAllGamesRelativeLayout != null) {
            if (BaseActivity.getBaseActivity().checkForLoginState() != null) {
                mSubmitPreferencesButton.setEnabled(true);
                mLogoutStateRelativeLayout.setVisibility(View.GONE);
                mAllGamesRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mLogoutStateRelativeLayout.setVisibility(View.VISIBLE);
                mAllGamesRelativeLayout.setVisibility(View.GONE);
            }
            // Reset only inside this branch, so a resume before the layouts exist keeps the
            // previous flag value.
            mChangesInUIDetected = false ;
        }
    }

    /**
     * Sends the fetch request and returns without waiting; the result arrives later as a message
     * on TheHandler. A logged-in player is identified by internal session ID and external player
     * ID. Without one, the device registration ID is sent instead, together with date format,
     * language code and UTC offset.
     */
    public void startGetPushNotificationPreferencesRequestProcess() {
        if (Settings.useLogger) {
            Log.w("Lotto:" , "startGetPushNotificationPreferencesRequestProcess() ---> Called");
        }
        LoginInfoDO LoginInfoObj = BaseActivity.getBaseActivity().checkForLoginState();
        String deviceRegId = BaseActivity.getBaseActivity().getService().getPermanentStorage().getRegistrationId();
        boolean requestOk = false;
        GetPushNotificationPreferencesRequestData data = new GetPushNotificationPreferencesRequestData();
        // Login info with a null Player falls through to the device path, the same as being logged
        // out.
        if (LoginInfoObj != null && LoginInfoObj.Player != null) {
            data.sessionData = new SessionData();
            data.sessionData.internalSessionId = LoginInfoObj.Player.InternalSessionID;
            data.sessionData.playerExternalId = LoginInfoObj.Player.PlayerExternalID;
            requestOk = true;
        } else {
            // With neither a player nor a non-empty registration ID, requestOk stays false and no
            // gateway call is made. mNotificationPreferencesData, cleared in onResume, is then not
            // reloaded by this call, so onPause will not save.
            if (deviceRegId != null && !deviceRegId.isEmpty()) {
                if (Settings.useLogger) {
                    Log.w("Lotto:" , "startGetPushNotificationPreferencesRequestProcess() ---> deviceRegId: " + deviceRegId);
                }
                data.storeIdentificationCode = deviceRegId;
                data.playerData = new PlayerData();
                data.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
                data.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
                data.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
                requestOk = true;
            }
        }
        if (requestOk) {
            // 35 is the value handleMessage matches in msg.arg2 to reload the stored preferences.
            // The fetch and set paths both pass 35 and 20 to the gateway unchanged.
            BaseActivity.getBaseActivity().getService().getGatewayAPI()
                    .startGetPushNotificationPreferences(data, 35, 20);
        }
    }

    /**
     * Sends the held preferences back to the gateway. It does nothing unless
     * mNotificationPreferencesData and its AppEventsSettings list are non-null. Callers run
     * updateStatePreferences first to copy the spinner positions into that list.
     */
    public void startSetPushNotificationPreferencesRequestProcess() {
        if (Settings.useLogger) {
            Log.w("Lotto:" , "startSetPushNotificationPreferencesRequestProcess() ---> Called");
        }
        LoginInfoDO LoginInfoObj = BaseActivity.getBaseActivity().checkForLoginState();
        if (mNotificationPreferencesData != null && mNotificationPreferencesData.AppEventsSettings != null) {
            // The button is disabled before identity is checked. If no request goes out, it stays
            // disabled until handleMessage, a spinner selection or onResume while logged in
            // enables it again.
            mSubmitPreferencesButton.setEnabled(false);
            SetPushNotificationPreferencesData data = new SetPushNotificationPreferencesData();
            // The request gets the same list object the fragment holds, not a copy, so later edits
            // to those entries are also seen through this request object.
            data.appEventsSettings = mNotificationPreferencesData.AppEventsSettings;
            String deviceRegId = BaseActivity.getBaseActivity().getService().getPermanentStorage().getRegistrationId();
            boolean requestOk = false;
            // Identity is chosen as in the fetch path: session data when a Player exists,
            // otherwise the device registration ID with date format, language code and UTC offset.
            if (LoginInfoObj != null && LoginInfoObj.Player != null) {
                data.sessionData = new SessionData();
                data.sessionData.internalSessionId = LoginInfoObj.Player.InternalSessionID;
                data.sessionData.playerExternalId = LoginInfoObj.Player.PlayerExternalID;
                requestOk = true;
            } else {
                if (deviceRegId != null && !deviceRegId.isEmpty()) {
                    if (Settings.useLogger) {
                        Log.w("Lotto:" , "startSetPushNotificationPreferencesRequestProcess() ---> deviceRegId: " + deviceRegId);
                    }
                    data.playerData = new PlayerData();
                    data.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
                    data.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
                    data.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
                    data.storeIdentificationCode = deviceRegId;
                    requestOk = true;
                }
            }
            if (requestOk) {
                BaseActivity.getBaseActivity().getService().getGatewayAPI()
                        .startSetPushNotificationPreferences(data, 35, 20);
            }
        }
    }

    /**
     * Binds each Spinner to a string-array resource and installs a listener that marks the UI as
     * changed and enables submit. The entry order of each array is part of the data format.
     * getCriteriaForSpinnerPosition and getAccessChannelForSpinnerPosition translate positions
     * into values, so reordering an array changes what is saved.
     */
    private void setUpSpinners(View v) {
        mAllGamesTaxRemainderSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesTaxReminderSpinner);
        // The array used by this spinner and by the other channel spinners must list its entries
        // in the order the channel mapping expects. Position 0 is saved as EMAIL_AND_PUSH (3), 1
        // as EMAIL, 2 as PUSH and 3 as NONE.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_email_push_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAllGamesTaxRemainderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAllGamesTaxRemainderSpinner.setAdapter(adapter);
        mAllGamesTaxRemainderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Mapped under event 100, where one spinner is read through the channel mapping only, so
        // its criteria is written back as 0 if it is non-negative.
        mAllGamesWinningNotificationSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesWinningNotificationSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAllGamesWinningNotificationSpinner.setAdapter(adapter);
        mAllGamesWinningNotificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Mapped under event 10000 and read with the same four-position channel mapping, although
        // it is filled from its own array resource.
        mAllGamesPromotionsAndNewslettersSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesPromotionsAndNewsletterSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_no_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAllGamesPromotionsAndNewslettersSpinner.setAdapter(adapter);
        mAllGamesPromotionsAndNewslettersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // For event 130 the positions of this array map to criteria 5, 10, 15 and 20. A fifth
        // entry would be read back as criteria 0.
        mLottoJackpotAlarmSumSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoJackpotAlarmSumSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_5_to_20_million_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoJackpotAlarmSumSpinner.setAdapter(adapter);
        mLottoJackpotAlarmSumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Paired with the sum spinner above under event 130. It holds the channel, while the sum
        // spinner holds the criteria.
        mLottoJackpotAlarmMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoJackpotAlarmMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoJackpotAlarmMethodSpinner.setAdapter(adapter);
        mLottoJackpotAlarmMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // For event 140, position 0 is saved as criteria 1 and position 1 as 0. Any further entry
        // would also be saved as 0.
        mLottoWinningNumbersTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoWinningNumbersTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_participating_always_no_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoWinningNumbersTimeSpinner.setAdapter(adapter);
        mLottoWinningNumbersTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mLottoWinningNumbersMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoWinningNumbersMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoWinningNumbersMethodSpinner.setAdapter(adapter);
        mLottoWinningNumbersMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mLottoOddsTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoOddsTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_participating_always_no_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoOddsTimeSpinner.setAdapter(adapter);
        mLottoOddsTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mLottoOddsMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoOddsMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoOddsMethodSpinner.setAdapter(adapter);
        mLottoOddsMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // For event 190 the positions 0 to 3 are saved as criteria 2, 6, 24 and 0, so the last
        // entry stands for criteria 0.
        mLottoTaxRemainderTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoTaxRemainderTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_cut_off_times_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoTaxRemainderTimeSpinner.setAdapter(adapter);
        mLottoTaxRemainderTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The channel spinners for events 190 to 192 use the push array. updateStatePreferences
        // always saves PUSH from them, whatever position is selected.
        mLottoTaxRemainderMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesLottoTaxRemainderMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLottoTaxRemainderMethodSpinner.setAdapter(adapter);
        mLottoTaxRemainderMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // For event 131 the positions 0 to 3 map to criteria 20, 30, 40 and 50.
        mEurojackpotJackpotAlarmSumSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotJackpotAlarmSumSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_20_to_50_million_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotJackpotAlarmSumSpinner.setAdapter(adapter);
        mEurojackpotJackpotAlarmSumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEurojackpotJackpotAlarmMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotJackpotAlarmMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotJackpotAlarmMethodSpinner.setAdapter(adapter);
        mEurojackpotJackpotAlarmMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEurojackpotWinningNumbersTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotWinningNumbersTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_participating_always_no_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotWinningNumbersTimeSpinner.setAdapter(adapter);
        mEurojackpotWinningNumbersTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEurojackpotWinningNumbersMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotWinningNumbersMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotWinningNumbersMethodSpinner.setAdapter(adapter);
        mEurojackpotWinningNumbersMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEurojackpotTaxRemainderTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotTaxRemainderTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_cut_off_times_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotTaxRemainderTimeSpinner.setAdapter(adapter);
        mEurojackpotTaxRemainderTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEurojackpotTaxRemainderMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesEurojackpotTaxRemainderMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEurojackpotTaxRemainderMethodSpinner.setAdapter(adapter);
        mEurojackpotTaxRemainderMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Mapped under event 142, with the same two-position time mapping as events 140 and 141.
        mGlucksspiraleWinningNumbersTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesGlucksspiraleWinningNumbersTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_participating_always_no_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleWinningNumbersTimeSpinner.setAdapter(adapter);
        mGlucksspiraleWinningNumbersTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGlucksspiraleWinningNumbersMethodSpinner = (Spinner) v
                .findViewById(R.id.notificationPreferencesGlucksspiraleWinningNumbersMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleWinningNumbersMethodSpinner.setAdapter(adapter);
        mGlucksspiraleWinningNumbersMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGlucksspiraleOddsTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesGlucksspiraleOddsTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_participating_always_no_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleOddsTimeSpinner.setAdapter(adapter);
        mGlucksspiraleOddsTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGlucksspiraleOddsMethodSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesGlucksspiraleOddsMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_email_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleOddsMethodSpinner.setAdapter(adapter);
        mGlucksspiraleOddsMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGlucksspiraleTaxRemainderTimeSpinner = (Spinner) v.findViewById(R.id.notificationPreferencesGlucksspiraleTaxRemainderTimeSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.preferences_notifications_cut_off_times_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleTaxRemainderTimeSpinner.setAdapter(adapter);
        mGlucksspiraleTaxRemainderTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Mapped under event 192 and read exactly like the channel spinners of events 190 and 191.
        mGlucksspiraleTaxRemainderMethodSpinner = (Spinner) v
                .findViewById(R.id.notificationPreferencesGlucksspiraleTaxRemainderMethodSpinner);
        adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.preferences_notifications_push_spinner,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGlucksspiraleTaxRemainderMethodSpinner.setAdapter(adapter);
        mGlucksspiraleTaxRemainderMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChangesInUIDetected = true;
                mSubmitPreferencesButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Joins three string resources with the platform line separator from System.getProperty, which
     * on Android is a single newline.
     */
    private void setUpTextView(View v) {
        mLogoutStateTextTextView = (TextView) v.findViewById(R.id.notificationPreferencesLogoutStateTextView);
        mLogoutStateTextTextView
                .setText(getString(R.string.preferences_notifications_logout_state_text_1)
                        + System.getProperty("line.separator")
                        + getString(R.string.preferences_notifications_logout_state_text_2)
                        + System.getProperty("line.separator")
                        + getString(R.string.preferences_notifications_logout_state_text_3));
    }

    /**
     * Both layouts are looked up once here; onResume toggles which of them is visible.
     */
    private void setUpLayouts(View v) {
        mLogoutStateRelativeLayout = (RelativeLayout) v.findViewById(R.id.notificationPreferencesLogoutStateRelativeLayout);
        mAllGamesRelativeLayout = (RelativeLayout) v.findViewById(R.id.notificationPreferencesAllGamesRelativeLayout);
    }

    /**
     * Submit starts enabled only when a login is present at view creation. Otherwise the layout's
     * default state applies until onResume, a spinner selection or handleMessage enables it.
     */
    private void setUpButtons(View v) {
        mSubmitPreferencesButton = (Button) v.findViewById(R.id.notificationPreferencesSubmitButton);
        if (BaseActivity.getBaseActivity().checkForLoginState() != null) {
            mSubmitPreferencesButton.setEnabled(true);
        }
        mSubmitPreferencesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters: the spinner positions are written into storage and into the field
                // before the request is built from that field. The toast is shown at once, whether
                // or not a request was actually sent and before any reply arrives.
                updateStatePreferences();
                startSetPushNotificationPreferencesRequestProcess();
                BaseActivity.getBaseActivity().makeToast(getString(R.string.settings_are_updated));
            }
        });
        mLoginButton = (Button) v.findViewById(R.id.notificationPreferencesLoginButton);
        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.getBaseActivity().startLoginActivity(32);
            }
        });
    }

    /**
     * Moves fetched values into the spinners. It expects mNotificationPreferencesData to be set,
     * as handleMessage does right before calling it. For each entry, the criteria value picks a
     * position on the criteria spinner and the channel picks one on the channel spinner.
     */
    public void setStatePreferences() {
        if (Settings.useLogger) {
            Log.w("Lotto:" , "NotificationPreferencesFragment ---> setStatePreferences() ---> Called");
        }
        if (Settings.useLogger) {
            Log.w("Lotto:" , "NotificationPreferencesFragment ---> setStatePreferences() ---> " + mNotificationPreferencesData.AppEventsSettings.size());
        }
        try {
            // An AppEventID without a mapped spinner makes getSpinnerForAppEventID return null.
            // Such an entry is skipped, and later entries are still applied.
            for (int i = 0; i < mNotificationPreferencesData.AppEventsSettings.size(); i++) {
                AppEventSettings appEventSettings = mNotificationPreferencesData.AppEventsSettings.get(i);
                if (getSpinnerForAppEventID(appEventSettings, false) == null) {
                    continue;
                }
                // Here onlyPush is set only for events 190 to 192 whose criteria is negative. In
                // that case the channel spinner goes to position 0, whatever SelectedChannel
                // holds; for example, event 191 with criteria -1 and channel 2 selects position 0.
                boolean onlyPush = false;
                // tax remainder events without criteria use the push-only spinner
                if (appEventSettings.AppEventID == 190
                        || appEventSettings.AppEventID == 191
                        || appEventSettings.AppEventID == 192 ) {
                    if (appEventSettings.SelectedCriteria < 0) {
                        onlyPush = true;
                    }
                }
                // A non-negative criteria sets two spinners. For events 70, 100 and 10000,
                // getSpinnerForAppEventID returns the same spinner for both flags. The criteria
                // position, always 0 for these IDs, is set first and then replaced by the channel
                // position; for example, event 70 with criteria 0 and channel EMAIL ends at
                // position 1.
                if (appEventSettings.SelectedCriteria >= 0) {
                    Spinner criteriaSpinner = getSpinnerForAppEventID(appEventSettings, true);
                    int pos = getSpinnerPositionForCriteria(appEventSettings);
                    // The bound check skips positions beyond the array, and the mapping methods
                    // never return a negative value. Example: event 190 with criteria 6 and
                    // channel NONE gives criteria position 1 and channel position 3. The channel
                    // selection is skipped if the push array has fewer than four entries.
                    if (pos < criteriaSpinner.getAdapter().getCount()) {
                        criteriaSpinner.setSelection(pos);
                    }
                    Spinner accessChannelSpinner = getSpinnerForAppEventID(appEventSettings, false);
                    pos = getSpinnerPositionForAccessChannel(appEventSettings.SelectedChannel, onlyPush);
                    if (pos < accessChannelSpinner.getAdapter().getCount()) {
                        accessChannelSpinner.setSelection(pos);
                    }
                } else {
                    // A negative criteria leaves the criteria spinner untouched and sets only the
                    // channel spinner.
                    Spinner accessChannelSpinner = getSpinnerForAppEventID(appEventSettings, false);
                    int pos = getSpinnerPositionForAccessChannel(appEventSettings.SelectedChannel, onlyPush);
                    if (pos < accessChannelSpinner.getAdapter().getCount()) {
                        accessChannelSpinner.setSelection(pos);
                    }
                }
            }
        } catch (Exception e) {
            // The whole loop shares one try, so one exception, such as a null entry in the list,
            // ends it. All later entries then keep their previous spinner positions.
            if (Settings.useLogger) {
                Log.w("Lotto:" , "NotificationPreferencesFragment ---> setStatePreferences() ---> Exception: " + e.getMessage());
            }
        }
    }
    
    /**
     * Writes the current spinner positions into the preferences and stores them again. It rereads
     * the object from storage instead of using the held field, changes each mapped entry in place
     * and puts it back under the same key. startSetPushNotificationPreferencesRequestProcess then
     * sends that same field.
     */
    public void updateStatePreferences() {
        if (Settings.useLogger) {
            Log.w("Lotto:" , "NotificationPreferencesFragment ---> updateStatePreferences() ---> Called");
        }
        // If storage holds nothing, the field becomes null and the size() call below throws. The
        // exception is logged, and nothing is stored or later sent.
        mNotificationPreferencesData = (NotificationPreferencesData) BaseActivity.getBaseActivity().getService()
                .fetchFromStorage("key.lotto.push.notification.preferences");
        try {
            for (int i = 0; i < mNotificationPreferencesData.AppEventsSettings.size(); i++) {
                AppEventSettings appEventSettings = mNotificationPreferencesData.AppEventsSettings.get(i);
                if (getSpinnerForAppEventID(appEventSettings, false) == null) {
                    continue;
                }
                boolean onlyPush = false;
                // Unlike setStatePreferences, this treats events 190 to 192 as push-only whatever
                // their criteria, so their SelectedChannel is always saved as PUSH (2).
                if (appEventSettings.AppEventID == 190
                        || appEventSettings.AppEventID == 191
                        || appEventSettings.AppEventID == 192 ) {
                    onlyPush = true;
                }
                // Only entries that already have a non-negative criteria get one written back. A
                // negative criteria stays as fetched.
                if (appEventSettings.SelectedCriteria >= 0) {
                    Spinner criteriaSpinner = getSpinnerForAppEventID(appEventSettings, true);
                    // Example: event 131 with its sum spinner at position 2 saves criteria 40.
                    // Event 70 with criteria 0 reads its single spinner here, and
                    // getCriteriaForSpinnerPosition returns 0 for that ID at any position.
                    appEventSettings.SelectedCriteria = getCriteriaForSpinnerPosition(criteriaSpinner
                            .getSelectedItemPosition(), appEventSettings.AppEventID);
                    Spinner accessChannelSpinner = getSpinnerForAppEventID(appEventSettings, false);
                    // A spinner with nothing selected reports -1 (AdapterView.INVALID_POSITION).
                    // The channel mapping turns that into NONE (0) unless the event is push-only.
                    appEventSettings.SelectedChannel = getAccessChannelForSpinnerPosition(accessChannelSpinner
                            .getSelectedItemPosition(), onlyPush);
                } else {
                    Spinner accessChannelSpinner = getSpinnerForAppEventID(appEventSettings, false);
                    appEventSettings.SelectedChannel = getAccessChannelForSpinnerPosition(accessChannelSpinner
                            .getSelectedItemPosition(), onlyPush);
                }
            }
            // Storing happens only after every entry has been handled. An exception in the middle
            // of the loop skips this put, although entries already changed stay changed in the
            // object held by mNotificationPreferencesData.
            BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.push.notification.preferences",
                    mNotificationPreferencesData);
        } catch (Exception e) {
            if (Settings.useLogger) {
                Log.w("Lotto:" , "NotificationPreferencesFragment ---> updateStatePreferences() ---> Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Turns a stored channel code into a spinner position. Push-only spinners always get 0.
     * Otherwise NONE gives 3, EMAIL 1, PUSH 2 and EMAIL_AND_PUSH 0, and any other code also gives
     * 0. For codes 0 to 3 this is the inverse of getAccessChannelForSpinnerPosition: PUSH (2)
     * gives position 2, which reads back as PUSH.
     */
    public int getSpinnerPositionForAccessChannel(int accessChannel, boolean onlyPush) {
        int result = 0;
        if (!onlyPush) {
            switch (accessChannel) {
            case APP_EVENT_ID_ACCESS_CHANNEL_KEY_NONE:
                result = 3;
                break;
            case APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL:
                result = 1;
                break;
            case APP_EVENT_ID_ACCESS_CHANNEL_KEY_PUSH:
                result = 2;
                break;
            case APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL_AND_PUSH:
                result = 0;
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Turns a stored criteria value into a position on the event's criteria spinner, mirroring
     * getCriteriaForSpinnerPosition. Unlisted events and unlisted values give position 0, which
     * loses the value on the next save. For example, event 131 with criteria 35 selects position 0
     * and is written back as 20.
     */
    public int getSpinnerPositionForCriteria(AppEventSettings appEventSettings) {
        int pos = 0;
        switch (appEventSettings.AppEventID) {
        case 130:
            switch (appEventSettings.SelectedCriteria) {
            case 5:
                pos = 0;
                break;
            case 10:
                pos = 1;
                break;
            case 15:
                pos = 2;
                break;
            case 20:
                pos = 3;
                break;
            default:
                break;
            }
            break;
        case 131:
            switch (appEventSettings.SelectedCriteria) {
            case 20:
                pos = 0;
                break;
            case 30:
                pos = 1;
                break;
            case 40:
                pos = 2;
                break;
            case 50:
                pos = 3;
                break;
            default:
                break;
            }
            break;
        // For events 140 to 142 the order is reversed: criteria 1 is position 0 and criteria 0 is
        // position 1.
        case 140:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 1;
                break;
            case 1:
                pos = 0;
                break;
            default:
                break;
            }
            break;
        case 141:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 1;
                break;
            case 1:
                pos = 0;
                break;
            default:
                break;
            }
            break;
        case 142:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 1;
                break;
            case 1:
                pos = 0;
                break;
            default:
                break;
            }
            break;
        // For events 190 to 192, criteria 0 comes last, at position 3, after 2, 6 and 24.
        case 190:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 3;
                break;
            case 2:
                pos = 0;
                break;
            case 6:
                pos = 1;
                break;
            case 24:
                pos = 2;
                break;
            default:
                break;
            }
            break;
        case 191:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 3;
                break;
            case 2:
                pos = 0;
                break;
            case 6:
                pos = 1;
                break;
            case 24:
                pos = 2;
                break;
            default:
                break;
            }
            break;
        case 192:
            switch (appEventSettings.SelectedCriteria) {
            case 0:
                pos = 3;
                break;
            case 2:
                pos = 0;
                break;
            case 6:
                pos = 1;
                break;
            case 24:
                pos = 2;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return pos;
    }

    /**
     * Finds the spinner for an event: the criteria spinner when criteria is true, otherwise the
     * channel spinner. Events 70, 100 and 10000 have one spinner, returned for either flag. Any
     * unlisted ID returns null, and callers use that with criteria false to skip the entry. The
     * fields are also null before setUpSpinners has run.
     */
    public Spinner getSpinnerForAppEventID(AppEventSettings appEventSettings, boolean criteria) {
        Spinner spinner = null;
        switch (appEventSettings.AppEventID) {
        case 70:
            spinner = mAllGamesTaxRemainderSpinner;
            break;
        case 130:
            if (criteria) {
                spinner = mLottoJackpotAlarmSumSpinner;
            } else {
                spinner = mLottoJackpotAlarmMethodSpinner;
            }
            break;
        case 131:
            if (criteria) {
                spinner = mEurojackpotJackpotAlarmSumSpinner;
            } else {
                spinner = mEurojackpotJackpotAlarmMethodSpinner;
            }
            break;
        case 140:
            if (criteria) {
                spinner = mLottoWinningNumbersTimeSpinner;
            } else {
                spinner = mLottoWinningNumbersMethodSpinner;
            }
            break;
        case 141:
            if (criteria) {
                spinner = mEurojackpotWinningNumbersTimeSpinner;
            } else {
                spinner = mEurojackpotWinningNumbersMethodSpinner;
            }
            break;
        case 142:
            if (criteria) {
                spinner = mGlucksspiraleWinningNumbersTimeSpinner;
            } else {
                spinner = mGlucksspiraleWinningNumbersMethodSpinner;
            }
            break;
        case 190:
            if (criteria) {
                spinner = mLottoTaxRemainderTimeSpinner;
            } else {
                spinner = mLottoTaxRemainderMethodSpinner;
            }
            break;
        case 191:
            if (criteria) {
                spinner = mEurojackpotTaxRemainderTimeSpinner;
            } else {
                spinner = mEurojackpotTaxRemainderMethodSpinner;
            }
            break;
        case 192:
            if (criteria) {
                spinner = mGlucksspiraleTaxRemainderTimeSpinner;
            } else {
                spinner = mGlucksspiraleTaxRemainderMethodSpinner;
            }
            break;
        case 100:
            spinner = mAllGamesWinningNotificationSpinner;
            break;
        case 10000:
            spinner = mAllGamesPromotionsAndNewslettersSpinner;
            break;
        default:
            break;
        }
        return spinner;

    }

    /**
     * Turns a channel spinner position into a channel code. Push-only returns PUSH whatever the
     * position. Otherwise positions 0 to 3 give EMAIL_AND_PUSH, EMAIL, PUSH and NONE. Anything
     * else, including -1 for no selection, gives NONE (0), because the variable starts at 0.
     */
    public int getAccessChannelForSpinnerPosition(int pos, boolean onlyPush) {
        int accessChannel = 0;
        if (onlyPush) {
            accessChannel = APP_EVENT_ID_ACCESS_CHANNEL_KEY_PUSH;
        } else {
            switch (pos) {
            case 0:
                accessChannel = APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL_AND_PUSH;
                break;
            case 1:
                accessChannel = APP_EVENT_ID_ACCESS_CHANNEL_KEY_EMAIL;
                break;
            case 2:
                accessChannel = APP_EVENT_ID_ACCESS_CHANNEL_KEY_PUSH;
                break;
            case 3:
                accessChannel = APP_EVENT_ID_ACCESS_CHANNEL_KEY_NONE;
                break;
            default:
                break;
            }
        }
        return accessChannel;
    }

    /**
     * Turns a criteria spinner position into the value saved for that event, the inverse of
     * getSpinnerPositionForCriteria for listed values. Unknown events and unknown positions give
     * 0. Example: event 130 at position 3 saves 20, while event 190 at position 3 saves 0.
     */
    public int getCriteriaForSpinnerPosition(int pos, int appEventID) {
        int criteria = 0;
        switch (appEventID) {
        case 130:
            switch (pos) {
            case 0:
                criteria = 5;
                break;
            case 1:
                criteria = 10;
                break;
            case 2:
                criteria = 15;
                break;
            case 3:
                criteria = 20;
                break;
            default:
                break;
            }
            break;
        case 131:
            switch (pos) {
            case 0:
                criteria = 20;
                break;
            case 1:
                criteria = 30;
                break;
            case 2:
                criteria = 40;
                break;
            case 3:
                criteria = 50;
                break;
            default:
                break;
            }
            break;
        case 140:
            switch (pos) {
            case 0:
                criteria = 1;
                break;
            case 1:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        case 141:
            switch (pos) {
            case 0:
                criteria = 1;
                break;
            case 1:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        case 142:
            switch (pos) {
            case 0:
                criteria = 1;
                break;
            case 1:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        case 190:
            switch (pos) {
            case 0:
                criteria = 2;
                break;
            case 1:
                criteria = 6;
                break;
            case 2:
                criteria = 24;
                break;
            case 3:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        case 191:
            switch (pos) {
            case 0:
                criteria = 2;
                break;
            case 1:
                criteria = 6;
                break;
            case 2:
                criteria = 24;
                break;
            case 3:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        case 192:
            switch (pos) {
            case 0:
                criteria = 2;
                break;
            case 1:
                criteria = 6;
                break;
            case 2:
                criteria = 24;
                break;
            case 3:
                criteria = 0;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return criteria;
    }

    /**
     * Receives gateway results as Messages. A msg.arg1 of 1 is logged as success and 2 as failure,
     * and on success only an arg2 of 35 reloads the preferences. The fragment is held through a
     * WeakReference, so a message that arrives after that reference is cleared is dropped.
     */
    public static class TheHandler extends Handler {
        private final WeakReference<NotificationPreferencesFragment> mTarget;

        TheHandler(NotificationPreferencesFragment target) {
            mTarget = new WeakReference<NotificationPreferencesFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            NotificationPreferencesFragment target = mTarget.get();
            if (target == null) {
                return;
            }
            // Every message, whatever its codes, re-enables submit, which undoes the disabling
            // done when a set request was started. This touches the button from the target's most
            // recently created view.
            target.mSubmitPreferencesButton.setEnabled(true);
            if (msg != null) {
                switch (msg.arg1) {
                case 1:
                    if (Settings.useLogger) {
                        Log.w("Lotto:" , "NotificationPreferencesFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called" );
                    }
                    // 35 matches the code that both the fetch and set requests pass to the
                    // gateway. On it, the preferences are reread from storage into the target and
                    // applied to the spinners. Any other arg2 value changes nothing but the
                    // button.
                    switch (msg.arg2) {
                    case 35:
                        target.mNotificationPreferencesData = (NotificationPreferencesData) BaseActivity.getBaseActivity()
                                .getService().fetchFromStorage("key.lotto.push.notification.preferences");
                        target.setStatePreferences();
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    if (Settings.useLogger) {
                        Log.w("Lotto:" , "NotificationPreferencesFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called" );
                    }
                    // A failure shows a dialog built from the error the service stored. The button
                    // was already re-enabled above, and showErrorDialog disables it again for
                    // ErrorId 50703.
                    target.showErrorDialog();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
