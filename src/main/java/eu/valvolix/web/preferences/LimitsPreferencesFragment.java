/*
 * Shows the signed-in player's limits, choosing one of four panels by login state and by the
 * permission level stored in the service's limits response. onCreateView binds every view, then
 * creates the static handler. Each onResume either sends a limits request through the gateway or,
 * when logged out, redraws at once. When the handler gets a success message for request 38, it
 * calls setPlayerLimits, which sets mUIState and fills the panel. All four action buttons then
 * switch on that same mUIState when clicked.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.PlayersLimitsResponse;
import eu.valvolix.web.dataobjects.RequestWithSessionData;
import eu.valvolix.web.dataobjects.SessionData;

import java.lang.ref.WeakReference;

public class LimitsPreferencesFragment extends Fragment {

    /**
     * Public and static so the handler can be reached without a fragment reference; onCreateView
     * replaces it, so messages go to the most recently created instance.
     */
    public static TheHandler mHandler;
    /**
     * These four values pick which layout setPlayerLimits shows and which screen any action button
     * opens.
     */
    public static final int UI_STATE_LOGGED_OUT = 0;
    public static final int UI_STATE_FULLY_VERIFIED = 1;
    public static final int UI_STATE_SOFORT_LIMITED = 2;
    public static final int UI_STATUS_PARTIALLY_REGISTERED = 3;
    /**
     * The click listeners read this when clicked, not when attached, so they act on the last state
     * setPlayerLimits chose; it starts as logged out.
     */
    public int mUIState = UI_STATE_LOGGED_OUT;
    /**
     * Static pointer to the live instance, set in onCreateView and cleared in onDestroyView.
     */
    private static LimitsPreferencesFragment mLimitsPreferencesFragment;
    private Button mLimitsFullyVerifiedActionButton;
    private Button mLimitsActionUnverifiedButton;
    private Button mLimitsActionLoggedOutButton;
    private Button mLimitsBankVerifiedActionButton;
    private TextView mLimitsDailySumsTextView;
    private TextView mLimitsWeeklySumsTextView;
    private TextView mLimitsMonthlySumsTextView;
    private TextView mLimitsAvailableSumsTextView;
    private TextView mSubTitleTextView;
    private TextView mLimitsAvailableDaysTextView;
    private TextView mLimitsMonthlySumsSecondTextView;
    private RelativeLayout mFullyVerifiedUserRelativeLayout;
    private RelativeLayout mLoggedOutUserRelativeLayout;
    private RelativeLayout mUnverifiedUserRelativeLayout;
    private RelativeLayout mBankVerifiedUserRelativeLayout;
    /**
     * Kept so setPlayerLimits can look up the buttons again without a view argument.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.limits_preferences_fragment_layout, container, false);

        mView = view;

        // Every field setPlayerLimits touches is bound here, before the handler exists, so a
        // redraw triggered through mHandler never finds these views null.
        setUpLayouts(view);
        setUpTextViews(view);
        setUpButtons(view);

        mLimitsPreferencesFragment = this;

        mHandler = new TheHandler(mLimitsPreferencesFragment);

        return view;
    }

    /**
     * Hides every panel and clears the subtitle, then shows exactly one panel for a recognised
     * state, so no panel from an earlier state stays on screen.
     */
    private void setPlayerLimits() {

        mSubTitleTextView.setText("");

        mFullyVerifiedUserRelativeLayout.setVisibility(View.GONE);
        mBankVerifiedUserRelativeLayout.setVisibility(View.GONE);
        mUnverifiedUserRelativeLayout.setVisibility(View.GONE);
        mLoggedOutUserRelativeLayout.setVisibility(View.GONE);


        // A null login info is the only test for logged out; that path needs no stored response.
        if (BaseActivity.getBaseActivity().checkForLoginState() == null) {

            mUIState = UI_STATE_LOGGED_OUT;
            mLoggedOutUserRelativeLayout.setVisibility(View.VISIBLE);
            mSubTitleTextView.setText(getString(R.string.limits_screen_logged_out_sub_title));

        } else {

            // Reads the response from the service's storage rather than from the handler message,
            // so it shows whatever was last stored under this key.
            PlayersLimitsResponse responseData = (PlayersLimitsResponse) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.deposit.limits.list");

            // If the response, its statuses or the level is null, or the level is none of PAR, INT
            // or FUL, all panels stay hidden, the subtitle stays empty and mUIState keeps its old
            // value.
            if (responseData != null) {

                if (responseData.PlayerStatuses != null) {

                    if (responseData.PlayerStatuses.PlayerPermissionLevel != null) {

                        // The match ignores case, so "par" selects this branch as well.
                        if (responseData.PlayerStatuses.PlayerPermissionLevel.equalsIgnoreCase("PAR")) {

                            mUIState = UI_STATUS_PARTIALLY_REGISTERED;
                            mSubTitleTextView.setText(getString(R.string.limits_screen_sub_title));
                            mUnverifiedUserRelativeLayout.setVisibility(View.VISIBLE);

                        } else if (responseData.PlayerStatuses.PlayerPermissionLevel.equalsIgnoreCase("INT")) {

                            mUIState = UI_STATE_SOFORT_LIMITED;
                            mSubTitleTextView.setText(getString(R.string.limits_screen_sub_title));
                            mBankVerifiedUserRelativeLayout.setVisibility(View.VISIBLE);

                            // Each amount goes through formatCurrency with the activity's format
                            // id. For AmountLimit 100 and MaxEligibleAmountLimit 40, this gives
                            // formatted 100, a space, then "(", the available label, a space,
                            // formatted 40 and ")".
                            String sumStr = BaseActivity.formatCurrency(responseData.IntermediatePlayerLimits.AmountLimit, BaseActivity.getBaseActivity().getCurrencyFormatId()) + " (" + getString(R.string.limits_available) + " " + BaseActivity.formatCurrency(responseData.IntermediatePlayerLimits.MaxEligibleAmountLimit, BaseActivity.getBaseActivity().getCurrencyFormatId()) + ")";
                            mLimitsAvailableSumsTextView.setText(sumStr);

                            // The day counts are joined as they are, with no formatting. For
                            // DaysLimit 7 and MaxDaysLimit 3, this gives "7", the days label, then
                            // "(", the days-available label, " 3" and ")".
                            String daysStr = responseData.IntermediatePlayerLimits.DaysLimit + " " + getString(R.string.limits_days) + " (" + getString(R.string.limits_days_available) + " " + responseData.IntermediatePlayerLimits.MaxDaysLimit + ")";
                            mLimitsAvailableDaysTextView.setText(daysStr);

                        } else if (responseData.PlayerStatuses.PlayerPermissionLevel.equalsIgnoreCase("FUL")) {

                            // Fills four rows, each with a set limit followed by the amount still
                            // available in parentheses: daily, weekly and monthly deposits, then
                            // the monthly bet limit.
                            mUIState = UI_STATE_FULLY_VERIFIED;

                            mSubTitleTextView.setText(getString(R.string.limits_screen_fully_verified_sub_title));

                            mFullyVerifiedUserRelativeLayout.setVisibility(View.VISIBLE);

                            String dailySumStr = BaseActivity.formatCurrency(responseData.FullyPlayerLimits.DepositLimitDaily, BaseActivity.getBaseActivity().getCurrencyFormatId()) + " (" + getString(R.string.limits_available) + " " + BaseActivity.formatCurrency(responseData.FullyPlayerLimits.EligibleDepositDaily, BaseActivity.getBaseActivity().getCurrencyFormatId()) + ")";
                            mLimitsDailySumsTextView.setText(dailySumStr);

                            String weeklySumStr = BaseActivity.formatCurrency(responseData.FullyPlayerLimits.DepositLimitWeekly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + " (" + getString(R.string.limits_available) + " " + BaseActivity.formatCurrency(responseData.FullyPlayerLimits.EligibleDepositWeekly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + ")";
                            mLimitsWeeklySumsTextView.setText(weeklySumStr);


                            String monthlySumStr = BaseActivity.formatCurrency(responseData.FullyPlayerLimits.DepositLimitMonthly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + " (" + getString(R.string.limits_available) + " " + BaseActivity.formatCurrency(responseData.FullyPlayerLimits.EligibleDepositMonthly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + ")";
                            mLimitsMonthlySumsTextView.setText(monthlySumStr);

                            // The second monthly row uses the bet limit and eligible bet amount,
                            // not the deposit fields.
                            String monthlySecondSumStr = BaseActivity.formatCurrency(responseData.FullyPlayerLimits.BetLimitMonthly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + " (" + getString(R.string.limits_available) + " " + BaseActivity.formatCurrency(responseData.FullyPlayerLimits.EligibleBetMonthly, BaseActivity.getBaseActivity().getCurrencyFormatId()) + ")";
                            mLimitsMonthlySumsSecondTextView.setText(monthlySecondSumStr);

                        }
                    }
                }
            }
        }

        // Looks the buttons up again and attaches fresh listeners. These read mUIState when
        // clicked, so the new state needs no other wiring.
        setUpButtons(mView);
    }

    private void setUpLayouts(View view) {

        // The subtitle is bound here with the layouts, not in setUpTextViews, so both methods must
        // run before any redraw.
        mFullyVerifiedUserRelativeLayout = (RelativeLayout) view.findViewById(R.id.limitsFullyVerifiedUserRelativeLayout);
        mLoggedOutUserRelativeLayout = (RelativeLayout) view.findViewById(R.id.limitsLoggedOutUserRelativeLayout);
        mBankVerifiedUserRelativeLayout = (RelativeLayout) view.findViewById(R.id.limitsBankVerifiedUserRelativeLayout);
        mUnverifiedUserRelativeLayout = (RelativeLayout) view.findViewById(R.id.limitsUnverifiedUserRelativeLayout);
        mSubTitleTextView = (TextView) view.findViewById(R.id.limitsSubTitleTextView);
    }

    private void setUpTextViews(View view) {

        mLimitsDailySumsTextView = (TextView) view.findViewById(R.id.limitsDailySumsTextView);
        mLimitsWeeklySumsTextView = (TextView) view.findViewById(R.id.limitsWeeklySumsTextView);
        mLimitsMonthlySumsTextView = (TextView) view.findViewById(R.id.limitsMonthlySumsTextView);
        mLimitsAvailableSumsTextView = (TextView) view.findViewById(R.id.limitsAvailableSumsTextView);
        mLimitsAvailableDaysTextView = (TextView) view.findViewById(R.id.limitsAvailableDaysTextView);
        mLimitsMonthlySumsSecondTextView = (TextView) view.findViewById(R.id.limitsMonthlySumsSecondTextView);
    }

    /**
     * The four buttons, one per panel, get identical listeners, so the button pressed does not
     * matter; only mUIState decides the target.
     */
    private void setUpButtons(View view) {

        mLimitsFullyVerifiedActionButton = (Button) view.findViewById(R.id.limitsFullyVerifiedActionButton);
        mLimitsFullyVerifiedActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Settings.useLogger) Log.w("Lotto:", "mLimitsActionButton ---> Pressed");

                // Logged out opens login, partially registered opens registration step two, INT
                // opens the player profile and fully verified sends an email. The numbers passed
                // are kept as they are.
                switch (mUIState) {

                    case UI_STATE_LOGGED_OUT:
                        BaseActivity.getBaseActivity().startLoginActivity(45);
                        break;

                    case UI_STATUS_PARTIALLY_REGISTERED:
                        BaseActivity.getBaseActivity().startRegisterStepTwoActivity(45);
                        break;

                    case UI_STATE_SOFORT_LIMITED:
                        BaseActivity.getBaseActivity().startPlayerProfileActivity(2);
                        break;

                    case UI_STATE_FULLY_VERIFIED:
                        BaseActivity.getBaseActivity().doSendEmail();
                        break;
                }
            }
        });

        // Same state switch as the first button.
        mLimitsBankVerifiedActionButton = (Button) view.findViewById(R.id.limitsBankVerifiedActionButton);
        mLimitsBankVerifiedActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Settings.useLogger) Log.w("Lotto:", "mLimitsActionButton ---> Pressed");

                switch (mUIState) {

                    case UI_STATE_LOGGED_OUT:
                        BaseActivity.getBaseActivity().startLoginActivity(45);
                        break;

                    case UI_STATUS_PARTIALLY_REGISTERED:
                        BaseActivity.getBaseActivity().startRegisterStepTwoActivity(45);
                        break;

                    case UI_STATE_SOFORT_LIMITED:
                        BaseActivity.getBaseActivity().startPlayerProfileActivity(2);
                        break;

                    case UI_STATE_FULLY_VERIFIED:
                        BaseActivity.getBaseActivity().doSendEmail();
                        break;
                }
            }
        });

        // Same state switch as the first button.
        mLimitsActionUnverifiedButton = (Button) view.findViewById(R.id.limitsActionUnverifiedButton);
        mLimitsActionUnverifiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Settings.useLogger) Log.w("Lotto:", "mLimitsActionButton ---> Pressed");

                switch (mUIState) {

                    case UI_STATE_LOGGED_OUT:
                        BaseActivity.getBaseActivity().startLoginActivity(45);
                        break;

                    case UI_STATUS_PARTIALLY_REGISTERED:
                        BaseActivity.getBaseActivity().startRegisterStepTwoActivity(45);
                        break;

                    case UI_STATE_SOFORT_LIMITED:
                        BaseActivity.getBaseActivity().startPlayerProfileActivity(2);
                        break;

                    case UI_STATE_FULLY_VERIFIED:
                        BaseActivity.getBaseActivity().doSendEmail();
                        break;
                }
            }
        });

        // Same state switch as the first button.
        mLimitsActionLoggedOutButton = (Button) view.findViewById(R.id.limitsActionLoggedOutButton);
        mLimitsActionLoggedOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Settings.useLogger) Log.w("Lotto:", "mLimitsActionButton ---> Pressed");

                switch (mUIState) {

                    case UI_STATE_LOGGED_OUT:
                        BaseActivity.getBaseActivity().startLoginActivity(45);
                        break;

                    case UI_STATUS_PARTIALLY_REGISTERED:
                        BaseActivity.getBaseActivity().startRegisterStepTwoActivity(45);
                        break;

                    case UI_STATE_SOFORT_LIMITED:
                        BaseActivity.getBaseActivity().startPlayerProfileActivity(2);
                        break;

                    case UI_STATE_FULLY_VERIFIED:
                        BaseActivity.getBaseActivity().doSendEmail();
                        break;
                }
            }
        });
    }

    /**
     * Decides between a network request and an immediate redraw, depending on whether login info
     * is present.
     */
    private void startGetPlayerLimits() {

        RequestWithSessionData requestData = new RequestWithSessionData();
        LoginInfoDO loginInfo = BaseActivity.getBaseActivity().checkForLoginState();

        if (loginInfo != null) {

            // The request carries only the player's external id and internal session id from the
            // current login info.
            requestData.sessionData = new SessionData();
            requestData.sessionData.playerExternalId = loginInfo.Player.PlayerExternalID;
            requestData.sessionData.internalSessionId = loginInfo.Player.InternalSessionID;

            // The 38 passed here is the same value the handler matches in arg2 before it calls
            // setPlayerLimits.
            BaseActivity.getBaseActivity().getService().getGatewayAPI().startGetPlayerLimit(requestData, 38, 22);
        } else {

            // With no login info there is nothing to fetch, so the logged-out panel is drawn at
            // once.
            setPlayerLimits();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so the limits are fetched again each time the page becomes
        // visible.
        startGetPlayerLimits();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Clears the static pointer only if it still names this instance, so an older fragment's
        // teardown does not wipe a newer one's registration.
        if (mLimitsPreferencesFragment == this) {
            mLimitsPreferencesFragment = null;
        }
    }

    public static class TheHandler extends Handler {

        /**
         * A weak reference, so the static handler does not keep a destroyed fragment in memory;
         * once it is collected, messages are dropped.
         */
        private final WeakReference<LimitsPreferencesFragment> mTarget;

        TheHandler(LimitsPreferencesFragment target) {

            mTarget = new WeakReference<LimitsPreferencesFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {

                LimitsPreferencesFragment target = mTarget.get();
                if (target == null)
                    return;

                // arg1 1 is logged as success and 2 as failure; any other value is ignored.
                switch (msg.arg1) {

                    case 1:

                        if (Settings.useLogger)
                            Log.w("Lotto:", "LimitsPreferencesFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> Called");

                        // Only request 38 causes a redraw; other success codes do nothing here.
                        switch (msg.arg2) {

                            case 38:

                                if (Settings.useLogger)
                                    Log.w("Lotto:", "LimitsPreferencesFragment handleMessage(Message msg) ---> GatewayAPI.API_SUCCESS ---> ACTION_ON_POST_EXECUTE_SET_PLAYER_LIMITS");

                                // setPlayerLimits calls getString and changes views, so it runs
                                // only while the fragment is attached and its view still exists.
                                if (target != null && target.isAdded() && target.getView() != null) {
                                    target.setPlayerLimits();
                                }
                                break;
                        }

                        break;

                    // A failure is only logged; the panels keep whatever they showed before.
                    case 2:

                        if (Settings.useLogger)
                            Log.w("Lotto:", "LimitsPreferencesFragment handleMessage(Message msg) ---> GatewayAPI.API_FAILURE ---> Called");

                        break;
                }
            }
        }
    }
}
