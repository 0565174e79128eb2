/*
 * Sends the app's requests to the lottery server and turns each reply into stored state plus a
 * message for the screen that asked. Each public start method builds a URL from
 * Settings.getServerServicesAPIUrl() and a Gson-serialized JSON body, then hands both to a new
 * DoInBackgroundThread together with an ACTION_ON_BACKGROUND code. That thread runs the matching
 * do method. The do method posts through the parent LottoService's network object, checks the
 * reply with isSucceeded, and writes parsed results or ErrorMessage objects into the service
 * storage under string keys that screens read back. sendMessage then puts the result code and the
 * caller's post-execute action into an android.os.Message and routes it to the static handler of
 * the screen named by a SENDER code. The login info stored under "key.lotto.login.info" is shared
 * state that many do methods read, patch and store again.
 */
package eu.valvolix.web.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Message;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.cashmanagement.CashDepositWithPaymentOptionsFragment;
import eu.valvolix.web.cashmanagement.CashManagementActivity;
import eu.valvolix.web.cashmanagement.CashWithdrawalWithPaymentOptionsFragment;
import eu.valvolix.web.cashmanagement.TransactionsHistoryFragment;
import eu.valvolix.web.checkoutpaymentapproval.EnterBankAccountIBANDataFragment;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsFragment;
import eu.valvolix.web.checkoutpaymentapproval.PaymentMethodsOptionsFragment;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseApprovalWithPaymentOptionActivity;
import eu.valvolix.web.checkoutpaymentapproval.PurchaseMethodsOptionsActivity;
import eu.valvolix.web.dataobjects.BankAccountPlayerPaymentMethodData;
import eu.valvolix.web.dataobjects.BankAccountPlayerPaymentMethodUpdateData;
import eu.valvolix.web.dataobjects.BonusEligibilityRequestData;
import eu.valvolix.web.dataobjects.BonusEligibilityResponse;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.BrandInfoData;
import eu.valvolix.web.dataobjects.CashoutData;
import eu.valvolix.web.dataobjects.CashoutResponse;
import eu.valvolix.web.dataobjects.ChangePasswordRequestData;
import eu.valvolix.web.dataobjects.ChangeSubscriptionTicketRequest;
import eu.valvolix.web.dataobjects.ClientShoppingCartFailedTicketsReasons;
import eu.valvolix.web.dataobjects.CreditCardPlayerPaymentMethodData;
import eu.valvolix.web.dataobjects.CreditCardPlayerPaymentMethodUpdateData;
import eu.valvolix.web.dataobjects.DepositData;
import eu.valvolix.web.dataobjects.DepositResponse;
import eu.valvolix.web.dataobjects.DrawResultsRequestData;
import eu.valvolix.web.dataobjects.DrawResultsResponse;
import eu.valvolix.web.dataobjects.ErrorMessage;
import eu.valvolix.web.dataobjects.GameDrawsPrize;
import eu.valvolix.web.dataobjects.GetNewsFeedListRequestData;
import eu.valvolix.web.dataobjects.GetPushNotificationPreferencesRequestData;
import eu.valvolix.web.dataobjects.IbanCalculateData;
import eu.valvolix.web.dataobjects.IbanInfoResponse;
import eu.valvolix.web.dataobjects.LogClientEventDump;
import eu.valvolix.web.dataobjects.LogEvent;
import eu.valvolix.web.dataobjects.LoginData;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.LogoutData;
import eu.valvolix.web.dataobjects.NewPasswordRequestData;
import eu.valvolix.web.dataobjects.NewsFeedListData;
import eu.valvolix.web.dataobjects.NotificationPreferencesData;
import eu.valvolix.web.dataobjects.PlayerDO;
import eu.valvolix.web.dataobjects.PlayerData;
import eu.valvolix.web.dataobjects.PlayerDetailsData;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodUpdateByProcessorData;
import eu.valvolix.web.dataobjects.PlayerPaymentMethodUpdateByProcessorResponse;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsRequestData;
import eu.valvolix.web.dataobjects.PlayerPaymentsOptionsResponseDO;
import eu.valvolix.web.dataobjects.PlayerTicketDetailsRequestData;
import eu.valvolix.web.dataobjects.PlayerTicketDetailsResponse;
import eu.valvolix.web.dataobjects.PlayerTicketsListRequestData;
import eu.valvolix.web.dataobjects.PlayerUpdateResponse;
import eu.valvolix.web.dataobjects.PlayersLimitsResponse;
import eu.valvolix.web.dataobjects.PlayersPaymentsMethods;
import eu.valvolix.web.dataobjects.RegisterData;
import eu.valvolix.web.dataobjects.RequestWithSessionData;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.SetPushNotificationPreferencesData;
import eu.valvolix.web.dataobjects.SetPushNotificationsDeviceRegistrationIdRequestData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.ShoppingCartBetResponse;
import eu.valvolix.web.dataobjects.SocialNetworkAbandonData;
import eu.valvolix.web.dataobjects.SocialNetworkConnectData;
import eu.valvolix.web.dataobjects.TicketListResponse;
import eu.valvolix.web.dataobjects.TransactionsHistoryRequestData;
import eu.valvolix.web.dataobjects.TransactionsHistoryResponse;
import eu.valvolix.web.dataobjects.UpdatePasswordRequestData;
import eu.valvolix.web.dataobjects.VerificationStatusResponse;
import eu.valvolix.web.dataobjects.VerifyPinCodeRequest;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.drawresults.EurojackpotDrawResultsTabFragment;
import eu.valvolix.web.drawresults.GlucksspiraleDrawResultsTabFragment;
import eu.valvolix.web.drawresults.LottoDrawResultsTabFragment;
import eu.valvolix.web.home.EurojackpotHomeScreenGameFragment;
import eu.valvolix.web.home.GlucksspiraleHomeScreenGameFragment;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.home.LottoNormalHomeScreenGameFragment;
import eu.valvolix.web.home.ViewPagerListItem;
import eu.valvolix.web.login.LoginActivity;
import eu.valvolix.web.player.PlayerProfileDataFragment;
import eu.valvolix.web.player.PlayerStatusFragment;
import eu.valvolix.web.player.RegisterStepOneActivity;
import eu.valvolix.web.player.RegisterStepTwoActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.preferences.LimitsPreferencesFragment;
import eu.valvolix.web.preferences.NotificationPreferencesFragment;
import eu.valvolix.web.splash.SplashActivity;
import eu.valvolix.web.ticketshistory.MyTicketPopupFragment;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no per-request state, only the parent service. Every start call creates its own thread, so
 * several requests can be in flight at once. Their storage writes and handler messages then arrive
 * in whatever order the server replies, not in the order the calls were made.
 */
public class GatewayAPI {

	/**
	 * Service that created this gateway. Every do method posts through its getNetworkComm(), and
	 * doLogin and doRegisterStepOne reset its mStartSeconds session clock.
	 */
	private LottoService mParent;

	/**
	 * Result codes returned by each do method and placed in Message.arg1 by the worker thread.
	 * Each do method starts from API_FAILURE, so an early exit, an unparsable reply or a caught
	 * exception all report failure unless the success path ran to its end.
	 */
	public static final int API_SUCCESS = 1;
	public static final int API_FAILURE = 2;
	public static final int NOT_API_MESSAGE = 3;
	
	/**
	 * Compared by isSucceeded with the first error id of every failed reply, whatever the
	 * endpoint. A match clears local user data and alerts several screens. The same value is also
	 * sent to the cash management handler as arg1, with arg2 set to -1.
	 */
	public static final int API_SESSION_HAS_EXPIRED = 4;
	
	// Lottery cutoff time has passed
	public static final int API_LOTTERY_TIMEOUT_CUTOFF = 100179; 
	
	// Server Communication Errors Codes:
	public static final int JSON_ERROR_CODE_OK = 0; // First Errors Elements - The corresponding response was OK
	public static final int JSON_ERROR_CODE_INVALID_JSON = -1; // First Errors Elements - The JSON-string is invalid or empty
	
	// GatewayAPI Thread Type Instructions:
	public static final int ACTION_ON_BACKGROUND_GET_BRAND_INFO = 1;
	/**
	 * Each code from brand info (1) up to social network abandon (38) selects one do method in
	 * DoInBackgroundThread.doInBackground. A start method passes its own code as the background
	 * action, and the screen's post-execute code travels separately.
	 */
	public static final int ACTION_ON_BACKGROUND_DO_LOGIN = 2;
	public static final int ACTION_ON_BACKGROUND_DO_REGISTER_STEP_ONE = 3;
	public static final int ACTION_ON_BACKGROUND_DO_REGISTER_STEP_TWO = 4;
	public static final int ACTION_ON_BACKGROUND_DO_CHANGE_PASSWORD = 5;
	public static final int ACTION_ON_BACKGROUND_DO_REQUEST_NEW_PASSWORD = 6;
	public static final int ACTION_ON_BACKGROUND_DO_LOG_EVENT = 7;
	/**
	 * The add and update codes both run doPlayerPaymentMethodAddOrUpdate. They differ only in the
	 * URL and body that startPlayerPaymentMethodAddOrUpdate builds. That start method also expects
	 * one of these two values in its activityAction parameter.
	 */
	public static final int ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_ADD = 8;
	public static final int ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_UPDATE = 9;
	public static final int ACTION_ON_BACKGROUND_DO_DEPOSIT = 10;
	public static final int ACTION_ON_BACKGROUND_GET_TRANSACTION_HISTORY = 11;
	public static final int ACTION_ON_BACKGROUND_DO_UPDATE_PLAYER_DETAILS = 12;
	public static final int ACTION_ON_BACKGROUND_DO_UPDATE_PASSWORD = 13;
	public static final int ACTION_ON_BACKGROUND_DO_LOGOUT = 14;
	public static final int ACTION_ON_BACKGROUND_DO_BET = 15;
	public static final int ACTION_ON_BACKGROUND_DO_CASHOUT = 16;
	public static final int ACTION_ON_BACKGROUND_DO_DRAW_RESULTS = 17;
	public static final int ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_LIST = 18;
	public static final int ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_DETAILS = 19;
	public static final int ACTION_ON_BACKGROUND_DO_UNSUBSCRIBE_TICKET = 20;
	public static final int ACTION_ON_BACKGROUND_DO_GET_PUSH_NOTIFICATION_PREFERENCES = 21;
	public static final int ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_PREFERENCES = 22;
	public static final int ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_DEVICE_REGISTRATION_ID = 23;
	public static final int ACTION_ON_BACKGROUND_DO_GET_NEWSFEED_LIST = 24;
	public static final int ACTION_ON_BACKGROUND_DO_GET_PLAYER_LIMITS = 25;
	public static final int ACTION_ON_BACKGROUND_DO_GET_PLAYER_DETAILS = 26;
	public static final int ACTION_ON_BACKGROUND_DO_CALCULATE_IBAN = 27;
	public static final int ACTION_ON_BACKGROUND_DO_SUBSCRIBE_TICKET = 28;
	public static final int ACTION_ON_BACKGROUND_DO_GET_VERIFICATION_STATUS = 29;
	public static final int ACTION_ON_BACKGROUND_DO_VERIFY_PIN_CODE = 30;
	public static final int ACTION_ON_BACKGROUND_DO_REQUEST_PIN_CODE = 31;
	public static final int ACTION_ON_BACKGROUND_DO_REQUEST_POST_IDENT = 32;
	/**
	 * The only action that posts no JSON. On API_SUCCESS the worker calls System.exit(0), so no
	 * result message follows. startUpdateApk also passes -1 as the post-execute action, which
	 * keeps sendMessage silent on failure too.
	 */
	public static final int ACTION_ON_BACKGROUND_DO_UPDATE_APK = 33;
	public static final int ACTION_ON_BACKGROUND_DO_GET_BONUS_ELIGIBILILTY = 34;
	public static final int ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENT_METHOD_UPDATE_BY_PROCESSOR = 35;
	public static final int ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENTS_METHODS_OPTIONS = 36;
	public static final int ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_CONNECT = 37;
	public static final int ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_ABANDON = 38;

	public static final int API_SHOW_TO_USER_ERRORS_MASK = 50000;
	
	public static final int API_BRAND_ID_DOES_NOT_EXISTS = 50001;
	public static final int API_EMAIL_HAS_WRONG_PASSWORD = 50002;
	public static final int API_REGISTER_WITH_EMAIL_ALREADY_TAKEN = 50003;
	public static final int API_PASSWORD_MISMATCH_CONFIRM_PASSWORD = 50004;
	public static final int API_INCORRECT_PASSWORD_LENGTH = 50005;
	public static final int API_FIRST_NAME_IS_TOO_SHORT = 50006;
	public static final int API_LAST_NAME_IS_TOO_SHORT = 50007;
	public static final int API_ADDRESS_IS_INCORRECT = 50008;
	public static final int API_CITY_IS_INCORRECT = 50009;
	public static final int API_ZIP_CODE_DOES_NOT_EXIST = 50010;
	public static final int API_COUNTRY_CODE_DOES_NOT_EXISTS = 50011;
	public static final int API_WRONG_GENDER = 50012;
	public static final int API_PLAYER_IS_TOO_YOUNG = 50013;
	public static final int API_LANGUAGE_CODE_DOES_NOT_EXIST = 50014;
	public static final int API_CURRENCY_CODE_DOES_NOT_EXIST = 50015;
	public static final int API_INVALID_HOME_PHONE_NUMBER = 50016;
	public static final int API_INVALID_PHONE_NUMBER = 50017;

	
	
	public static final int API_DEPOSIT_LIMIT_IS_OVER_FOR_INTERMEDIATE_USER = 50313;
	
	
	public static final int API_ACCOUNT_NUMBER_ALREADY_EXIST_FOR_BRAND_ID = 50054;
	public static final int API_INVALID_PAYMENT_METHOD_ID = 50051;
	public static final int API_INVALID_PAYMENT_METHOD_ACCOUNT_NUMBER = 50052;
	public static final int API_INVALID_CREDIT_CARD_EXPIRATION_DATE = 50053;
	public static final int API_CREDIT_CARD_DETAILS_INCORRECT = 100051;
	public static final int API_CREDIT_CARD_IS_EXPIRED = 100052;
	public static final int API_CREDIT_CARD_CVV_INVALID = 100053;
	
	public static final int API_ACCOUNT_INVALID_BANK_CODE = 50209;
	public static final int API_ACCOUNT_INVALID_CREDIT_CARD_OWNER_NAME = 50207;
	
	
	public static final int API_STORE_ID_ALREADY_BELONG_TO_SOME_PLAYER_NEED_LOGIN = 50703;
	
	
	
	
	/**
	 * doPlayerPaymentMethodAddOrUpdate checks the first error id of a failed add or update against
	 * these six values. On any of them it reads the same failure body as a payment method list and
	 * saves it, while still returning API_FAILURE.
	 */
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_ONE = 100251;
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_TWO = 100252;
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_THREE = 100253;
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_ONE_DISMISS = 100254;
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_TWO_DISMISS = 100255;
	public static final int API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_THREE_DISMISS = 100256;
	
	
	// Logged In Responses:
	public static final int API_ACCOUNT_IS_DISABLED = 50253;
	public static final int API_PLAYER_REACHED_TRIALS_LIMITATION = 50252;
	public static final int API_WRONG_CREDENTIALS = 50251;
	public static final int API_PLAYER_IS_SELF_EXCLUDED = 50254;
	
	/**
	 * The only value in this group that the shown code acts on. When it is the first error of a
	 * failed reply, doRegisterStepTwo and doPlayerDetailsUpdate copy the player and deposit
	 * options from the failure body into the stored login info.
	 */
	public static final int API_SHUFA_ERROR_GENERAL = 100110;
	public static final int API_SHUFA_ERROR_LAST_TRY = 100111;
	public static final int API_SHUFA_ERROR_FIRST_NAME_NOT_MATCHED = 100112;
	public static final int API_SHUFA_ERROR_LAST_NAME_NOT_MATCHED = 100113;
	public static final int API_SHUFA_ERROR_BIRTH_DATE_NAME_NOT_MATCHED = 100114;
	public static final int API_SHUFA_ERROR_ADDRESS_NOT_MATCHED = 100115;
	public static final int API_SHUFA_ERROR_CITY_NOT_MATCHED = 100116;
	public static final int API_SHUFA_ERROR_ZIP_NOT_MATCHED = 100117;
	public static final int API_SOCIAL_VALIDATION_REQUIRED = 100118;

	public static final int API_APPLICATION_VERSION_EXPIRED = 100002; 

	
	// Following Constants Will Be Used As the Service Consumers Are As Listed Below:
	public static final int SENDER_SPLASH_ACTIVITY = 1;
	/**
	 * Sender codes choose the static handler that sendMessage posts to. Each start method simply
	 * forwards the code it was given. The value 13 is not assigned.
	 */
	public static final int SENDER_HOME_ACTIVITY = 2;
	public static final int SENDER_LOGIN_ACTIVITY = 3;
	public static final int SENDER_REGISTER_STEP_ONE_ACTIVITY = 4;
	public static final int SENDER_REGISTER_STEP_TWO_ACTIVITY = 5;
	/**
	 * This sender is delivered to PaymentMethodsOptionsFragment's handler. PaymentMethodsFragment
	 * is reached through code 30 instead.
	 */
	public static final int SENDER_PAYMENT_METHODS_FRAGMENT = 6;
	/**
	 * sendMessage has no case for this value, so a result addressed to this sender falls into the
	 * default branch and is never posted.
	 */
	public static final int SENDER_PURCHASE_APPROVAL_FRAGMENT = 7;
	public static final int SENDER_CASH_MANAGEMENT_ACTIVITY = 8;
	public static final int SENDER_CASH_MANAGEMENT_TRANSACTION_HISTORY_FRAGMENT = 9;
	public static final int SENDER_CASH_DEPOSIT_FRAGMENT = 10;
	/**
	 * Besides choosing the handler, doPlayerPaymentsMethodsOptions reads this value. For this
	 * sender the options are stored under the withdrawal key instead of the general one.
	 */
	public static final int SENDER_CASH_WITHDRAWAL_FRAGMENT = 11;
	public static final int SENDER_EDIT_PLAYER_DATA_FRAGMENT = 12;
	public static final int SENDER_DRAW_RESULTS_LOTTO_FRAGMENT = 14;
	public static final int SENDER_DRAW_RESULTS_EUROJACKPOT_FRAGMENT = 15;
	public static final int SENDER_DRAW_RESULTS_GLUCKSSPIRALE_FRAGMENT = 16;
	public static final int SENDER_MY_TICKETS_ACTIVITY = 17;
	public static final int SENDER_MY_TICKET_FRAGMENT = 18;
	/**
	 * Like code 7, this value has no case in sendMessage, so results for it are dropped silently.
	 */
	public static final int SENDER_PREFERENCES_ACTIVITY = 19;
	public static final int SENDER_NOTIFICATION_PREFERENCES_FRAGMENT = 20;
	public static final int SENDER_PLAYER_NEWSFEED_ACTIVITY = 21;
	public static final int SENDER_PLAYER_LIMITS_FRAGMENT = 22;
	public static final int SENDER_HOME_LOTTO_NORMAl_FRAGMENT = 23;
	public static final int SENDER_HOME_EUROJACKPOT_FRAGMENT = 24;
	public static final int SENDER_HOME_GLUCKSSPIRALE_FRAGMENT = 25;
	public static final int SENDER_ENTER_BANK_ACCOUNT_IBAN_FRAGMENT = 26;
	public static final int SENDER_PLAYER_STATUS_FRAGMENT = 27;
	public static final int SENDER_PURCHASE_METHODS_OPTIONS_ACTIVITY = 28;
	public static final int SENDER_PURCHASE_APPROVAL_WITH_OPTIONS_ACTIVITY = 29;
	public static final int SENDER_PAYMENT_METHODS_LIST_FRAGMENT = 30;
	
	
	// Actions On Post Execute
	public static final int ACTION_ON_POST_EXECUTE_DO_NOTHING = -1;
	/**
	 * Post-execute codes are opaque here. sendMessage copies the chosen one into Message.arg2, and
	 * the receiving handler decides what it means. Only ACTION_ON_POST_EXECUTE_DO_NOTHING (-1) is
	 * interpreted in this class: it stops the message from being built at all.
	 */
	public static final int ACTION_ON_POST_EXECUTE_START_HOME_ACTIVITY = 1;
	public static final int ACTION_ON_POST_EXECUTE_DO_LOGIN = 2;
	public static final int ACTION_ON_POST_EXECUTE_HOME_ACTIVITY_SET_LOGGED_IN_STATE = 3;
	public static final int ACTION_ON_POST_EXECUTE_PLAYER_NEWSFEED = 4;
	public static final int ACTION_ON_POST_EXECUTE_MY_ACCOUNT = 5;
	public static final int ACTION_ON_POST_EXECUTE_MY_DATA = 6;
	public static final int ACTION_ON_POST_EXECUTE_REGISTER_STEP_ONE = 7;
	public static final int ACTION_ON_POST_EXECUTE_NEW_PASSWORD_IS_SENT = 8;
	public static final int ACTION_ON_POST_EXECUTE_PASSWORD_CHANGED_OK = 9;
	public static final int ACTION_ON_POST_EXECUTE_PLAYER_PAYMENT_METHOD_ADD = 10;
	public static final int ACTION_ON_POST_EXECUTE_START_CHECKOUT_PAYMENT_ACTIVITY = 11;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_TRANSACTION_HISTORY_DEPOSIT = 12;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_TRANSACTION_HISTORY_WITHDRAWAL= 13;
	public static final int ACTION_ON_POST_EXECUTE_POPULATE_TRANSACTION_HISTORY_LIST = 14;
	public static final int ACTION_ON_POST_EXECUTE_ADD_PAGE_TRANSACTION_HISTORY_LIST = 15;
	public static final int ACTION_ON_POST_EXECUTE_START_CASH_MANAGEMENT_ACTIVITY_WITH_DEPOSIT_TAB = 16;
	public static final int ACTION_ON_POST_EXECUTE_START_CASH_MANAGEMENT_ACTIVITY_WITH_CASH_WITHDRAWAL_TAB = 17;
	public static final int ACTION_ON_POST_EXECUTE_PRESENT_UPDATE_SUCCESSFUL_TOAST = 18;
	public static final int ACTION_ON_POST_EXECUTE_DO_BET = 19;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_GAME_OPTIONS_LOTTO = 20;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_GAME_OPTIONS_EUROJACKPOT = 21;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_GAME_OPTIONS_GLUCKSSPIRALE = 22;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_LOTTO_SET_CONTENT = 23;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_LOTTO_UPDATE_CONTENT = 24;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_EUROJACKPOT_SET_CONTENT = 25;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_EUROJACKPOT_UPDATE_CONTENT = 26;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_GLUCKSSPIRALE_SET_CONTENT = 27;
	public static final int ACTION_ON_POST_EXECUTE_DRAW_RESULTS_GLUCKSSPIRALE_UPDATE_CONTENT = 28;
	public static final int ACTION_ON_POST_EXECUTE_MY_TICKET_LIST_SET_CONTENT = 29;
	public static final int ACTION_ON_POST_EXECUTE_MY_TICKET_LIST_UPDATE_CONTENT = 30;
	public static final int ACTION_ON_POST_EXECUTE_SHOW_MY_TICKET_DETAILS = 31;
	public static final int ACTION_ON_POST_EXECUTE_CLOSE_ME = 32;
	public static final int ACTION_ON_POST_EXECUTE_NOTIFICATION_PREFERENCES_SET_LOGIN_STATE= 33;
	public static final int ACTION_ON_POST_EXECUTE_TICKET_HISTORY = 34;
	public static final int ACTION_ON_POST_EXECUTE_UPDATE_UI_NOTIFICATION_PREFERENCES = 35;
	public static final int ACTION_ON_POST_EXECUTE_SET_NEWSFEED_LIST = 36;
	public static final int ACTION_ON_POST_EXECUTE_UPDATE_NEWSFEED_LIST = 37;
	public static final int ACTION_ON_POST_EXECUTE_SET_PLAYER_LIMITS = 38;
	public static final int ACTION_ON_POST_EXECUTE_SET_UPDATED_BALANCE = 39;
	public static final int ACTION_ON_POST_EXECUTE_REFRESH_TIMER_ACTIVITY = 40;
	public static final int ACTION_ON_POST_EXECUTE_CLOSE_REGISTER_STEP_ONE_ACTIVITY = 41;
	public static final int ACTION_ON_POST_EXECUTE_GOT_IBAN = 42;
	public static final int ACTION_ON_POST_EXECUTE_NOTIFY_PLAYER_STATUS = 43;
	public static final int ACTION_ON_POST_EXECUTE_NOTIFY_PLAYER_STATUS_MAY_CHANGE = 44;
	public static final int ACTION_ON_POST_EXECUTE_START_PREFERENCES_ACTIVITY = 45;
	public static final int ACTION_ON_POST_EXECUTE_SET_EDIT_PERSONAL_DATA_USER_REGISTRATION_STATUS = 46;
	public static final int ACTION_ON_POST_EXECUTE_GOT_VERIFICATION_STATUS = 47;
	public static final int ACTION_ON_POST_EXECUTE_PIN_CODE_ACCEPTED = 48;
	public static final int ACTION_ON_POST_EXECUTE_DO_FACEBOOK_LOGIN = 53;
	public static final int ACTION_ON_POST_EXECUTE_DO_FACEBOOK_LOGOUT = 58;
	public static final int ACTION_ON_POST_EXECUTE_DO_CHECK_SOCIAL_CONNECT_OK = 60;



	public static final int ACTION_ON_POST_EXECUTE_PAY_WITH_SOFORT = 52;
	
	public static final int ACTION_ON_POST_EXECUTE_BONUS_ELIGIBILITY_FIRST_CALL = 49;
	public static final int ACTION_ON_POST_EXECUTE_BONUS_ELIGIBILITY_SECOND_CALL = 50;

	public static final int ACTION_ON_POST_EXECUTE_SET_PAYMENT_METHODS_OPTIONS = 52;
	public static final int ACTION_ON_POST_EXECUTE_PLAYER_PAYMENT_METHOD_UPDATE_BY_PROCESSOR = 51;


	
	
	
	public static final int RETRY_GET_BRAND_INFO = 3;

	/**
	 * Only keeps the parent. Nothing is sent at construction, and all network work starts later on
	 * worker threads that reach the network object through this reference.
	 */
	public GatewayAPI(LottoService parent) {
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "New GatewayAPI is born!");
		}
		mParent = parent;
	}
	
	/**
	 * Reads the boolean IsSucceeded field of a reply and, when it is false, checks whether the
	 * session expired. A null reply, text that is not a JSON object, or a missing field makes the
	 * result false. Any exception raised during the session handling is caught, and the value
	 * already read is kept. Example: {"IsSucceeded":false,"Errors":[{"ErrorId":4}]} returns false
	 * after clearing local user data and notifying the drawer, cash and view pager handlers.
	 */
	private boolean isSucceeded (String jsonStr) {
		
		boolean result = false;
		
		if ((jsonStr != null) && (jsonStr != "")) {
			
			try {
				
				// Inspect the JSON String for proper results
				result = new JSONObject( jsonStr ).getBoolean("IsSucceeded");
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "2 isSucceeded(String jsonStr): " + result);
				}
				
                // A true value returns at once. Only a failed reply is parsed again for its
                // errors.
                if (result == false)
                {
                	Gson gson = new Gson();												    			
					// If Errors is empty or absent, the get(0) below throws and the catch keeps
					// result false. In that case no session handling happens.
					ErrorMessage errorsObj = gson.fromJson(jsonStr, ErrorMessage.class);

					// If SESSION_HAS_EXPIRED
                	if ((errorsObj != null) && errorsObj.Errors.get(0).ErrorId == API_SESSION_HAS_EXPIRED){

                		// Local data is cleared before any message is sent. A handler that reacts
                		// by reading storage therefore already finds the cleared state.
                		BaseActivity.getBaseActivity().clearOldUserData(false);
                		
                		// Sent without a null check. If the adapter's handler is null, the
                		// exception is caught below, and the cash screen message and Facebook
                		// logout that follow are skipped.
                		DrawerMenuListAdapter.mHandler.sendEmptyMessage(0);
                		
                		// The cash management notice, the view pager message and the Facebook
                		// logout all run only while CashManagementActivity holds a handler.
                		// Without it, the session is cleared locally but none of those three
                		// happen.
                		if (CashManagementActivity.mHandler != null) {
                		
                			Message msg = Message.obtain();
                			msg.arg1 = API_SESSION_HAS_EXPIRED;
                			// The value -1 equals ACTION_ON_POST_EXECUTE_DO_NOTHING. The cash
                			// screen receives the expiry code in arg1 and no follow-up action.
                			msg.arg2 = -1;
                			CashManagementActivity.mHandler.sendMessage(msg);
                		
                			// Logout item type and action
                			msg = Message.obtain();
                			// A second Message is obtained just before this. One that has already
                			// been sent belongs to the target's queue and must not be changed or
                			// sent again.
                			msg.arg1 = 3;
                			msg.arg2 = 2;
                			ViewPagerListItem.mHandler.sendMessage(msg);
                		
                			// Facebook logout
                			LoginManager.getInstance().logOut();
                		
                		}
                	}
                }
			}
			catch (Exception ex) {
				if (Settings.useLogger) {
					Log.w("Lotto:", "3 isSucceeded(String jsonStr): " + ex.toString());
				}
				// Only refreshes the stack trace recorded in the exception object and prints
				// nothing. With the logger off, this failure leaves no output.
				ex.fillInStackTrace();
			}
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "4 isSucceeded(String jsonStr): " + result);
			}
		}
		else {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "1 isSucceeded(String jsonStr): " + result);
			}
		}
			
		return result;
	}
	
	/**
	 * Builds the login body on the calling thread, so BaseActivity's date format, language, time
	 * zone offset and device metadata are read there. Then a worker posts it. All five credential
	 * values are copied as given. Gson leaves null fields out by default, so an email login
	 * without social values, or a social login without a password, sends only the fields that were
	 * set.
	 */
	public void startLogin(String username, String password, String socialNetworkKey, String socialNetworkType, String socialNetworkToken, int activityAction, int activitySender) {

		String url = getLoginUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeLoginJSON(username, password, socialNetworkKey, socialNetworkType, socialNetworkToken), ACTION_ON_BACKGROUND_DO_LOGIN, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Posts the login body. On success, it replaces stored user data with the new LoginInfoDO,
	 * client locales and payment methods, restarts the session clock, and starts a client event
	 * dump when the player record asks for one. On failure, the ErrorMessage goes under the login
	 * errors key. API_SUCCESS is returned only if every step up to the dump start finishes without
	 * an exception. An exception part way leaves whatever was already written in storage.
	 */
	private int doLogin(String url, String payload) {
		
		// The payment flag reset that follows runs before the network call, so it happens whether
		// or not the login succeeds.
		int result = API_FAILURE; 

		// For Save Payment Methods
		EnterBankAccountIBANDataFragment.mUpdateAccount = false;
		
		try {

			// postJSON blocks this worker thread until the server answers or the call fails. Any
			// exception it throws ends in the catch at the bottom, with the result still failure.
			String jsonString = mParent.getNetworkComm().postJSON(url, payload);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();												    			
				LoginInfoDO infoObj = gson.fromJson(jsonString, LoginInfoDO.class);

				// Runs before the new login info is written, so whatever clearOldUserData(false)
				// removes cannot include the values stored in the next steps.
				BaseActivity.getBaseActivity().clearOldUserData(false);

				BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", infoObj);
				// The one-hour count of checkRunningTime starts at the login.
				mParent.mStartSeconds = System.currentTimeMillis() / 1000;

				// Locales are optional in the reply. When absent, this key is not written during
				// this login.
				if (infoObj.ClientLocales != null) {

					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.client.data.time.currency.format.ids", infoObj.ClientLocales);
				}

				// Payment Methods
				BaseActivity.getBaseActivity().savePaymentMethods(infoObj, null);

				// A second, hand-made parse of the same text, used only to log Player.Balance next
				// to the Gson value. getJSONObject throws when Player is missing, which turns the
				// call into a failure although storage has already been written.
				JSONObject infoJSON = new JSONObject(jsonString);
				JSONObject infoJSONPlayer = infoJSON.getJSONObject("Player");

				
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "hand parse infoObj.Player.Balance: " + infoJSONPlayer.getDouble("Balance"));
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "infoObj.Player.Balance: " + infoObj.Player.Balance);
				}

				 // The flag comes from the server's player record. The dump runs on its own thread
				 // and does not delay or change this result.
				 if (infoObj.Player.ClientEventDumpRequested) {
				 	startLogClientEvent(infoObj.Player);
				 }

				result = API_SUCCESS;
				
			}
			else {

				// Gson returns null for a null or empty reply. In that case nothing is stored, and
				// any errors stored under the login key by an earlier call remain.
				Gson gson = new Gson();
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					// doLogout and doRequestNewPassword write the same key, so the value there is
					// whichever of them failed last.
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.errors", errorsObj);
				}
			}
		}
		catch (Exception ex) {

			if (Settings.useLogger) {
				Log.w("Lotto:", "doLogin() ---> Exception: " + ex.toString());
			}
		}
			
		return result;		
	}

	/**
	 * Serializes the caller's LogoutData unchanged and posts it in the background. Nothing is
	 * cleared locally until the server confirms.
	 */
	public void startLogout(LogoutData logoutData, int activityAction, int activitySender) {

		String url = getLogoutUrl();

		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeLogoutJSON(logoutData), ACTION_ON_BACKGROUND_DO_LOGOUT, activityAction, activitySender);
		backgroundThread.start();
	}

	/**
	 * Clears local data only after a successful reply, and uses clearOldUserData(true), where
	 * login and session expiry pass false. A failed or unreachable logout keeps local data and
	 * stores the ErrorMessage under the shared login errors key. The payment flag is reset before
	 * the call either way.
	 */
	private int doLogout(String url, String payload) {

		int result = API_FAILURE; 

		// For Save Payment Methods
		EnterBankAccountIBANDataFragment.mUpdateAccount = false;

		try {

			String jsonString = mParent.getNetworkComm().postJSON(url, payload);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {

				BaseActivity.getBaseActivity().clearOldUserData(true);

				result = API_SUCCESS;

			}
			else {

				Gson gson = new Gson();
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}

					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.errors", errorsObj);
				}
			}
		}
		catch (Exception ex) {

			if (Settings.useLogger) {
				Log.w("Lotto:", "doLogout() ---> Exception: " + ex.toString());
			}
			ex.printStackTrace();
		}

		return result;		
	}
	
	/**
	 * Reads its request from storage instead of a parameter. The caller must put a
	 * ChangePasswordRequestData under "key.lotto.change.password.request.data" before calling. If
	 * nothing is stored, Gson serializes the null as the text null, and that is what gets posted.
	 */
	public void startChangePassword(int activityAction, int activitySender){

		ChangePasswordRequestData infoObj = (ChangePasswordRequestData) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.change.password.request.data");

		String url = getChangePasswordUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeChangePassword(infoObj), ACTION_ON_BACKGROUND_DO_CHANGE_PASSWORD, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Reports only the result code. Failed replies are logged but not stored, unlike
	 * doPasswordUpdate, which posts to the same PasswordChange URL and stores its errors for the
	 * screen.
	 */
	private int doChangePassword(String url, String payload) {
		
		int result = API_FAILURE; 
		
		try {

			String jsonString = mParent.getNetworkComm().postJSON(url, payload);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
				}
				
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doChangePassword() ---> Exception: " + ex.toString());
			}
			
			ex.printStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Same pattern as startChangePassword. The request must already sit under
	 * "key.lotto.new.password.request.data", and it is read on the calling thread before the
	 * worker starts.
	 */
	public void startRequestNewPassword(int activityAction, int activitySender){

		NewPasswordRequestData infoObj = (NewPasswordRequestData) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.new.password.request.data");
		
		String url = getRequestNewPasswordUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeRequestNewPassword(infoObj), ACTION_ON_BACKGROUND_DO_REQUEST_NEW_PASSWORD, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * On failure, details go to the login errors key shared with doLogin and doLogout. A screen
	 * reading that key sees them the same way as a failed login's errors.
	 */
	private int doRequestNewPassword(String url, String payload) {
		
		int result = API_FAILURE;
		
		try {

			String jsonString = mParent.getNetworkComm().postJSON(url, payload);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.errors", errorsObj);
				}
				
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doLogin() ---> Exception: " + ex.toString());
			}
			
			ex.printStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * The reply to this Register call is handled like a login reply, because doRegisterStepOne
	 * stores it as the new login info.
	 */
	public void startRegisterStepOne(RegisterData registerData, int activityAction, int activitySender) {

		String url = getRegisterUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeRegisterJSON(registerData), ACTION_ON_BACKGROUND_DO_REGISTER_STEP_ONE, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Sends player details to the same PlayerDetailsUpdate endpoint as startPlayerDetailsUpdate,
	 * but under the step-two action. The reply therefore goes through doRegisterStepTwo, which
	 * swaps the whole stored Player object instead of merging fields.
	 */
	public void startRegisterStepTwo(PlayerDetailsData registerData, int activityAction, int activitySender) {

		String url = getPlayerDetailsUpdateUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeRegisterStepTwoJSON(registerData), ACTION_ON_BACKGROUND_DO_REGISTER_STEP_TWO, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Follows doLogin's success path: reset the payment flag, clear old data, store the
	 * LoginInfoDO, restart the session clock, save locales and payment methods. It skips the
	 * client event dump and the balance logging. Errors go under the step-one errors key.
	 */
	private int doRegisterStepOne(String url, String payload) {
		
		int result = API_FAILURE; 
		
		// For Save Payment Methods
		EnterBankAccountIBANDataFragment.mUpdateAccount = false;

		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, payload);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();			
				LoginInfoDO infoObj = gson.fromJson(jsonString, LoginInfoDO.class);
				
				BaseActivity.getBaseActivity().clearOldUserData(false);
				
				BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", infoObj);
				// Integer division drops the milliseconds, so 12345678 ms becomes 12345 seconds.
				mParent.mStartSeconds = System.currentTimeMillis() / 1000;
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "doRegisterStepOne() ---> LoginInfoDO.externalPlayerID: " + infoObj.Player.PlayerExternalID);
				}
				
				if (infoObj.ClientLocales != null) {
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.client.data.time.currency.format.ids", infoObj.ClientLocales);
				}

				// Payment Methods
				BaseActivity.getBaseActivity().savePaymentMethods(infoObj, null);
				
				result = API_SUCCESS;
			}
			else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.register.step.one.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doRegisterStepOne() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Step two answers with a wrapper holding the player. That Player replaces the one inside the
	 * existing login info; everything else there is kept.
	 */
	private int doRegisterStepTwo(String url, String payload) {
		
		int result = API_FAILURE; 
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, payload);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();						
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "doRegisterStepTwo ---> Http Read File: " + jsonString);
				}

				// The body is parsed as received, so null fields stay null.
				PlayerDO playerDO = gson.fromJson(jsonString, PlayerUpdateResponse.class).Player;
				
				// If no login info is stored, the assignment below throws. The catch keeps the
				// result at failure, and nothing is written.
				LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
				
				infoObj.Player = playerDO;
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "doRegisterStepTwo ---> infoObj: " + infoObj.toString());
				}
				
				BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", infoObj);
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.register.step.two.errors", errorsObj);
					
					// INCREDIBLE HACK For Shufa Errors:
					if (errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_GENERAL){
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "Json Errors Shufa Error General");
						}
						
						// As on success, the failure body is read as received, as a
						// PlayerUpdateResponse.
						PlayerUpdateResponse player = gson.fromJson(jsonString, PlayerUpdateResponse.class);
						// Writes the player and deposit options taken from the failure body into
						// the stored login info, yet the result stays API_FAILURE. The screen is
						// told the step failed while storage already holds the updated player.
						LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
						infoObj.Player = player.Player;
						infoObj.DepositOptions = player.DepositOptions;
						infoObj.DepositOptionsDefaultIndex = player.DepositOptionsDefaultIndex;
						infoObj.DepositOptionsDisabledFromIndex = player.DepositOptionsDisabledFromIndex;
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "Json Errors Shufa Error General ---> infoObj.Player.Email: " + infoObj.Player.Email);
						}
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "Json Errors Shufa Error General ---> playerDO.Email: " + player.Player.Email);
						}
						
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", infoObj);
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "Json Errors Shufa Error General ---> infoObj: " + jsonString);
						}
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "Json Errors Shufa Error General ---> Login Info Saved!");
						}
					}
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doRegisterStepTwo() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * The body is built on the calling thread from Settings.getBrandId(), Settings.getPlatform()
	 * and BaseActivity's locale, device and image library values. The worker then posts it to the
	 * BrandInfo endpoint.
	 */
	public void startGetBrandInfo(Context context, int brandID, int activityAction, int activitySender) {

		String url = getBrandInfoUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeBrandInfoJSON(), ACTION_ON_BACKGROUND_GET_BRAND_INFO, activityAction, activitySender);
		backgroundThread.start();
	}

	/**
	 * Loads brand info from the bundled brandingInfo.txt asset instead of the server. It stores
	 * the result under the same key as doGetBrandInfo and reports to the sender's handler directly
	 * from the calling thread. A missing asset or an unparsable file sends API_FAILURE instead.
	 * The text is read with UTF-8.
	 */
	private void getBrandInfoFromAssets(Context context, int activityAction, int activitySender) {
		
		try {	
			
			String line = ""; 
			
			AssetManager am = context.getAssets();
			InputStreamReader reader = new InputStreamReader(am.open("brandingInfo.txt"), "UTF-8");
			BufferedReader br = new BufferedReader(reader);
			
			// ready() only says whether a read would not block, so the loop reads lines while
			// buffered data is at hand. The lines are joined with no separator between them.
			while (br.ready()) {
				
				line += br.readLine();
			}
			
			Gson gson = new Gson();												    			
			BrandInfoDO obj = gson.fromJson(line, BrandInfoDO.class);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "Read File: " + obj.BrandsTicketsDO.size());
			}
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "Read File: " + obj.GamesDO.size());
			}
			
			BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.branding.info.do", obj);
			
			// This method does not run through DoInBackgroundThread, so it reports the result
			// itself here.
			sendMessage(API_SUCCESS, activityAction, activitySender);
			
		} catch (Exception ex) {
			
			sendMessage(API_FAILURE, activityAction, activitySender);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "getBrandInfoFromAssets(Context context) ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		}
	}
	
	/**
	 * On success, stores the whole BrandInfoDO and, when present, its ClientLocales under the same
	 * key that login writes. The locale formats are therefore filled even before anyone logs in.
	 * Failures are stored under the branding info errors key.
	 */
	private int doGetBrandInfo(String url, String json) {
		
		int result = API_FAILURE;

		Gson gson = new Gson();												    			
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
														
			if (isSucceeded(jsonString)) {
				
				BrandInfoDO obj = gson.fromJson(jsonString, BrandInfoDO.class);
			
				BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.branding.info.do", obj);
				
				if (obj.ClientLocales != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.client.data.time.currency.format.ids", obj.ClientLocales);
					
					if (Settings.useLogger) {
					
						Log.w("Lotto:", "doGetBrandInfo(String url, String json) ---> obj.ClientLocales: " + obj.ClientLocales.FormatCurrencyId);
					}
				}
				
				result = API_SUCCESS;
			}
			else {
				
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
					
					if (Settings.useLogger) {
						
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
						
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.branding.info.errors", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				
				Log.w("Lotto:", "doGetBrandInfo() ---> Exception: " + ex.toString());
			}
			
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * activityAction is expected to be ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_ADD or _UPDATE.
	 * It picks the endpoint and is passed to the worker as both the background action and the
	 * post-execute action, so the sender's handler gets 8 or 9 in arg2. Bank account data wins
	 * when both objects are given.
	 */
	public void startPlayerPaymentMethodAddOrUpdate(BankAccountPlayerPaymentMethodData bankAccountData, CreditCardPlayerPaymentMethodData creditCardData, int activityAction, int activitySender) {


		// With both data objects null, url and json stay empty strings and are handed to the
		// worker that way.
		String url = "";
		String json = "";

		// For an update, the object passed must really be the matching Update subclass. Otherwise
		// the cast below throws ClassCastException on the calling thread, before any thread
		// starts.
		if (activityAction == ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_UPDATE) {
			
			if (bankAccountData != null) {

				// Update Purpose URL and JSON
				url = getPlayerPaymentMethodUpdateUrl();
				json = makePlayerPaymentMethodUpdateJSON((BankAccountPlayerPaymentMethodUpdateData)bankAccountData, null);

			} else if (creditCardData != null) {

				// Update Purpose URL and JSON
				url = getPlayerPaymentMethodUpdateUrl();
				json = makePlayerPaymentMethodUpdateJSON(null, (CreditCardPlayerPaymentMethodUpdateData)creditCardData);

			}

		} else {
			
			if (bankAccountData != null) {

				// Add Purpose URL and JSON
				url = getPlayerPaymentMethodAddUrl();
				json = makePlayerPaymentMethodAddJSON(bankAccountData, null);
				
			} else if (creditCardData != null) {
	
				// Add Purpose URL and JSON
				url = getPlayerPaymentMethodAddUrl();
				json = makePlayerPaymentMethodAddJSON(null, creditCardData);
			}
			
		}

    	// activityAction appears twice on purpose: as the background code that selects
    	// doPlayerPaymentMethodAddOrUpdate, and as the post-execute code reported back.
    	DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, json, activityAction, activityAction, activitySender);
		backgroundThread.start();
			
	}
	
	/**
	 * On success, reads the reply as PlayersPaymentsMethods and passes it to savePaymentMethods as
	 * the second argument. Login calls pass the whole LoginInfoDO as the first argument instead.
	 * Errors go to the add payment method errors key, which deposit, bet and cashout failures also
	 * overwrite.
	 */
	private int doPlayerPaymentMethodAddOrUpdate(String url, String json) {
		
		int result = API_FAILURE; 
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			Gson gson = new Gson();	
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				result = API_SUCCESS;
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "doPlayerPaymentMethodAddOrUpdate ---> success: " + jsonString);
				}
				
				// Gson is created before the success check so both branches can share it.
				PlayersPaymentsMethods playerPaymentMethodsObj = gson.fromJson(jsonString, PlayersPaymentsMethods.class);
				
				// Payment Methods
				BaseActivity.getBaseActivity().savePaymentMethods(null, playerPaymentMethodsObj);
					
			}
			else {
				
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.add.payment.method.errors", errorsObj);
					
					// Shufa Bank Error Handling
					if (errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_ONE
					    || errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_TWO
					    || errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_THREE
					    || errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_ONE_DISMISS
					    || errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_TWO_DISMISS
					    || errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_BANK_ACCOUNT_NOT_VERIFIED_THREE_DISMISS) {
						
							// For the six Shufa bank ids, the failure body is also read as a
							// payment method list and saved. The method still returns API_FAILURE,
							// so storage and the reported result disagree on purpose here.
							PlayersPaymentsMethods playerPaymentMethodsObj = gson.fromJson(jsonString, PlayersPaymentsMethods.class);
							
							// Payment Methods
							BaseActivity.getBaseActivity().savePaymentMethods(null, playerPaymentMethodsObj);

					}
					
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerPaymentMethodAddOrUpdate() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}

	/**
	 * Builds the dump on the thread that calls it, which is the login worker when doLogin triggers
	 * it. The dump contains the player's session ids and every event in the local database. A
	 * second worker then posts it.
	 */
	public void startLogClientEvent(PlayerDO player) {

		String url = getLogClientEventUrl();
		String json = makeLogClientEventJSON(player);

		// Both codes are zero. That is not -1, so sendMessage builds a Message, but no sender case
		// matches 0, so no screen is ever notified.
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, json, ACTION_ON_BACKGROUND_DO_LOG_EVENT, 0, 0);
		backgroundThread.start();
	}

	/**
	 * Logs the URL and body before posting. Reports only the result code, and failed replies are
	 * logged but never stored.
	 */
	private int doLogClientEvent(String url, String json) {

		int result = API_FAILURE; 

		try {

			if (Settings.useLogger) {
				Log.w("Lotto:", "GatewayAPI ---> doLogClientEvent ---> URL: " + url);
			}

			if (Settings.useLogger) {
				Log.w("Lotto:", "GatewayAPI ---> doLogClientEvent ---> JSON: " + json);
			}

			String jsonString = mParent.getNetworkComm().postJSON(url, json);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){

				result = API_SUCCESS;

			} else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}

				}
			}

		} catch (Exception ex) {

			if (Settings.useLogger) {
				Log.w("Lotto:", "doLogClientEvent() ---> Exception: " + ex.toString());
			}
		} 

		return result;
	}

	/**
	 * The DepositData is serialized on the calling thread. The stored balance only changes later,
	 * in doDeposit, after the server answers.
	 */
	public void startDoDeposit(DepositData depositData, int activityAction, int activitySender) {
		
		String url = getDepositUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeDepositJSON(depositData), ACTION_ON_BACKGROUND_DO_DEPOSIT, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * On success, stores the DepositResponse and patches the stored login info with the new
	 * balance and deposit options. Screens reading the login info see them without another
	 * request. Adjust gets a first-time-deposit event only when IsFTD is set and login info
	 * exists. Every successful reply sends a deposit event, even when the body could not be
	 * parsed.
	 */
	private int doDeposit(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				DepositResponse obj = gson.fromJson(jsonString, DepositResponse.class);
				
				// A successful flag with an unparsable body still counts as success here, unlike
				// doBet, which needs a parsed object.
				if (obj != null) {
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.deposit.response", obj);
					
					LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
					
					if (info != null) {
						
						info.Player.Balance = obj.Balance;
						// The option list and its two index fields are replaced together, so the
						// default and disabled-from positions always refer to the list stored with
						// them.
						info.DepositOptions = obj.DepositOptions;
						info.DepositOptionsDefaultIndex = obj.DepositOptionsDefaultIndex;
						info.DepositOptionsDisabledFromIndex = obj.DepositOptionsDisabledFromIndex;
						
						// Only reached when login info exists, so a first deposit with no stored
						// login info sends no first-time event.
						if(obj.IsFTD) {

							// First time deposit
							Adjust.trackEvent(new AdjustEvent("ADJUST_FTD_EVENT_TOKEN"));
						}
						
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", info);
					}
				}

				// Runs outside the null checks above, so every successful deposit reply is tracked
				// once, whatever its body held.
				Adjust.trackEvent(new AdjustEvent("ADJUST_DEPOSIT_EVENT_TOKEN"));

				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}

					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.add.payment.method.errors", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doDeposit() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Sends the details to the PlayerDetailsUpdate endpoint. The reply is merged field by field in
	 * doPlayerDetailsUpdate rather than replacing the player.
	 */
	public void startPlayerDetailsUpdate(PlayerDetailsData playerDetailsUpdate, int activityAction, int activitySender) {
		
		String url = getPlayerDetailsUpdateUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePlayerDetailsUpdateJSON(playerDetailsUpdate), ACTION_ON_BACKGROUND_DO_UPDATE_PLAYER_DETAILS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Merges the returned player into the stored one instead of replacing it. Balance,
	 * TotalCashable and other unlisted fields keep their stored values. Names are taken over only
	 * when non-null, while the other listed fields are copied even when null. A general Shufa
	 * error applies almost the same merge from the failure body.
	 */
	private int doPlayerDetailsUpdate(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				// When no login info is stored, the reply is parsed, nothing is written, and the
				// method still returns success.
				LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
				
				Gson gson = new Gson();
				PlayerUpdateResponse player = gson.fromJson(jsonString, PlayerUpdateResponse.class);
				
				if (info != null) {

					// Manual Player Data Required Population
					info.Player.Email = player.Player.Email; 
					info.Player.Address = player.Player.Address;
					info.Player.City = player.Player.City;
					info.Player.ZipCode = player.Player.ZipCode;
					info.Player.CountryCode = player.Player.CountryCode;
					info.Player.CellPhone = player.Player.CellPhone;
					
					info.Player.PlayerExternalID = player.Player.PlayerExternalID;
					info.Player.InternalSessionID = player.Player.InternalSessionID;
					
					info.Player.IsPartial = player.Player.IsPartial;
					info.Player.Gender = player.Player.Gender;
					info.Player.IsPlayerPaymentMethodImportEnabled = player.Player.IsPlayerPaymentMethodImportEnabled;
					
					// Names are only taken over when the response contains them
					if (player.Player.FirstName != null) {
						info.Player.FirstName = player.Player.FirstName;
					}
					
					if (player.Player.LastName != null) {
						info.Player.LastName = player.Player.LastName;
					}
					
					// Deposit options are replaced together with their two index fields, as in
					// doDeposit.
					info.DepositOptions = player.DepositOptions;
					info.DepositOptionsDefaultIndex = player.DepositOptionsDefaultIndex;
					info.DepositOptionsDisabledFromIndex = player.DepositOptionsDisabledFromIndex;
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "doRegisterStepOne() ---> info.DepositOptionsDefaultIndex: " + info.DepositOptionsDefaultIndex);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", info);
				}
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.details.errors", errorsObj);
					
					// INCREDIBLE HACK For Shufa Errors:
					if (errorsObj.Errors.get(0).ErrorId == API_SHUFA_ERROR_GENERAL){
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "doPlayerDetailsUpdate Json Errors Shufa Error General");
						}
						
						// Same merge as the success path, minus
						// IsPlayerPaymentMethodImportEnabled, taken from the failure body. The
						// method still returns API_FAILURE after storing it.
						LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
						PlayerUpdateResponse shufaPlayerUpdate = gson.fromJson(jsonString, PlayerUpdateResponse.class);
						
						if (info != null) {

							// Manual Player Data Required Population
							info.Player.Email = shufaPlayerUpdate.Player.Email; 
							info.Player.Address = shufaPlayerUpdate.Player.Address;
							info.Player.City = shufaPlayerUpdate.Player.City;
							info.Player.ZipCode = shufaPlayerUpdate.Player.ZipCode;
							info.Player.CountryCode = shufaPlayerUpdate.Player.CountryCode;
							info.Player.CellPhone = shufaPlayerUpdate.Player.CellPhone;
							info.Player.Gender = shufaPlayerUpdate.Player.Gender;
							
							// Names are only taken over when the response contains them
							if (shufaPlayerUpdate.Player.FirstName != null) {
								info.Player.FirstName = shufaPlayerUpdate.Player.FirstName;
							}
							
							if (shufaPlayerUpdate.Player.LastName != null) {
								info.Player.LastName = shufaPlayerUpdate.Player.LastName;
							}
							
							info.Player.IsPartial = shufaPlayerUpdate.Player.IsPartial;
							info.Player.PlayerExternalID = shufaPlayerUpdate.Player.PlayerExternalID;
							info.Player.InternalSessionID = shufaPlayerUpdate.Player.InternalSessionID;
							
							info.DepositOptions = shufaPlayerUpdate.DepositOptions;
							info.DepositOptionsDefaultIndex = shufaPlayerUpdate.DepositOptionsDefaultIndex;
							info.DepositOptionsDisabledFromIndex = shufaPlayerUpdate.DepositOptionsDisabledFromIndex;
							
							BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", info);
						}
						
						if (Settings.useLogger) {
							Log.w("Lotto:", "doPlayerDetailsUpdate Json Errors Shufa Error General ---> Login Info Saved!");
						}
					}
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerDetailsUpdate() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Posts to the PasswordChange URL, like startChangePassword, but takes the request as a
	 * parameter. The reply goes to doPasswordUpdate, which stores errors under its own key.
	 */
	public void startPasswordUpdate(UpdatePasswordRequestData updatePasswordRequestObj, int activityAction, int activitySender) {
		
		String url = getChangePasswordUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePasswordUpdateJSON(updatePasswordRequestObj), ACTION_ON_BACKGROUND_DO_UPDATE_PASSWORD, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Returns only the result code. Failed replies are stored under the update password errors key
	 * for the sender to read.
	 */
	private int doPasswordUpdate(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.update.password.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPasswordUpdate() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Paging and filters come from the caller's TransactionsHistoryRequestData, serialized
	 * unchanged. The reply replaces the stored list instead of extending it.
	 */
	public void startGetTransactionHistory(TransactionsHistoryRequestData transactionsData, int activityAction, int activitySender) {
		
		String url = getTransactionHistoryUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeTransactionHistoryJSON(transactionsData), ACTION_ON_BACKGROUND_GET_TRANSACTION_HISTORY, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores only the PlayersTransactions list, not the whole response. Each call overwrites the
	 * list from the previous call.
	 */
	private int doGetTransactionHistory(String url, String json) {
		
		int result = API_FAILURE;
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "doGetTransactionHistory() ---> Called");
		}
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				TransactionsHistoryResponse obj = gson.fromJson(jsonString, TransactionsHistoryResponse.class);
				
				if (obj != null) {
					
					// The value is stored as parsed, even when the reply had no transactions
					// field.
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.transaction.history", obj.PlayersTransactions);
				}
				
				result = API_SUCCESS;
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.transaction.history.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetTransactionHistory() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * The cart is serialized on the calling thread. Balance and ticket errors are updated later,
	 * on the worker.
	 */
	public void startBet(ShoppingCartBetData betData, int activityAction, int activitySender) {
		
		String url = getBetUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeBetJSON(betData), ACTION_ON_BACKGROUND_DO_BET, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * On success, stores the bet response and the new balance. If tickets failed, it picks one
	 * error per failed ticket for the result dialog. A cutoff error is preferred over the first
	 * listed one. Its wording becomes partial-purchase text when some tickets succeeded, or
	 * full-failure text when none did. Each chosen error overwrites the dialog key, so the last
	 * failed ticket with errors decides what is shown.
	 */
	public int doBet(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doBet: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				ShoppingCartBetResponse obj = gson.fromJson(jsonString, ShoppingCartBetResponse.class);
				
				if (obj != null) {
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.bet.response", obj);
					
					// Any Successful Response from the Server Containing Balance is Considered to Return a Player With Updated Balance 
					LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
					
					// The ticket error handling sits inside this check. Without stored login info
					// no dialog text is stored, yet the result is still success.
					if (loginInfoDO != null) {
						
						loginInfoDO.Player.Balance = obj.Balance;
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", loginInfoDO);
						
						// SHOPPING CART ERRORS HANDLING
						if (obj.FailedTicketsCount > 0) {
						    
							// Declared once for all tickets. After one ticket yields a cutoff
							// error, later tickets skip the first-error fallback, so only a cutoff
							// error of theirs can still replace the stored dialog.
							boolean isCutoffError = false;
						    // Walks FailedTicketsReasons by FailedTicketsCount. A list shorter
						    // than the count throws, the catch runs, and the result stays failure
						    // even though the balance was already stored.
						    for (int i = 0; i < obj.FailedTicketsCount; i++) {
						    							    	
						    	ClientShoppingCartFailedTicketsReasons reasons = obj.FailedTicketsReasons.get(i);
																		
								// Tickets with no reasons entry or an empty error list are skipped
								// and leave the stored dialog as it was.
								if ((reasons != null) && (reasons.BetErrors != null) && (reasons.BetErrors.size() > 0)) {
									
									// First Search for the Special Timeout Error:
									for (int j = 0; j < reasons.BetErrors.size(); j++) {
										
										eu.valvolix.web.dataobjects.Error error =  reasons.BetErrors.get(j);
										
										if (error.ErrorId == API_LOTTERY_TIMEOUT_CUTOFF) {
											
											isCutoffError = true;
											
											// Example: 2 failed and 1 succeeded picks the partial
											// purchase cutoff text. 2 failed and 0 succeeded picks
											// the general cutoff error text. The
											// FailedTicketsCount test is already guaranteed by the
											// enclosing if.
											if ((obj.FailedTicketsCount > 0) && (obj.SuccessTicketsCount > 0)) {
												
												error.ErrorTitle = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_partial_purchase_title);
												error.ErrorDescription = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_partial_purchase_cut_of_time);
											}
											else if ((obj.FailedTicketsCount > 0) && (obj.SuccessTicketsCount == 0)) {
												
												error.ErrorTitle = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_error_title);
												error.ErrorDescription = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_error_cut_of_time);
											}
											
											// OK, here it is! Store it then!
											BaseActivity.getBaseActivity().getService().putToStorage("key.result.dialog.from.purchase", error);
											// Stops at this ticket's first cutoff error. Further
											// errors of the same ticket are not examined.
											break;
										}
									}	
								
									
									// If No Special Error Was Found - Take the First Available: 
									if (isCutoffError == false) {
										
										// The first error stands in. Its title and description are
										// swapped for the technical-error wording, so the server's
										// own description is not shown to the player.
										eu.valvolix.web.dataobjects.Error error =  reasons.BetErrors.get(0);
									
										if ((obj.FailedTicketsCount > 0) && (obj.SuccessTicketsCount > 0)) {
												
											error.ErrorTitle = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_partial_purchase_title);
											error.ErrorDescription = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_partial_purchase_tech_error);
										}
										else if ((obj.FailedTicketsCount > 0) && (obj.SuccessTicketsCount == 0)) {
												
											error.ErrorTitle = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_error_title);
											error.ErrorDescription = BaseActivity.getBaseActivity().getString(R.string.shopping_cart_tech_error);
										}
										
										// OK, here it is! Store it then!
										BaseActivity.getBaseActivity().getService().putToStorage("key.result.dialog.from.purchase", error);

									}
								}
						    	
						    }
						}
					}
					
					// Set only when the body parsed. A successful flag with an unparsable body
					// leaves the result at failure.
					result = API_SUCCESS;
				}
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.add.payment.method.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doBet() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * Serializes the CashoutData on the calling thread. Balance and cashable totals change only
	 * when doCashout stores the reply.
	 */
	public void startCashout(CashoutData cashoutData, int activityAction, int activitySender) {
		
		String url = getCashoutUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeCashoutJSON(cashoutData), ACTION_ON_BACKGROUND_DO_CASHOUT, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Like doBet, but patches both Balance and TotalCashable into the stored login info. The whole
	 * response is kept under the cashout response key. Failures share the add payment method
	 * errors key with deposit and bet.
	 */
	public int doCashout(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doCashout: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				CashoutResponse obj = gson.fromJson(jsonString, CashoutResponse.class);
				
				if (obj != null) {
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.cashout.response", obj);
					
					// Any Successful Response from the Server Containing Balance (and Total Cashable) is Considered to Return a Player With Updated Balance and Total Cashable 
					LoginInfoDO info = BaseActivity.getBaseActivity().checkForLoginState();
					
					if (info != null) {
						
						// The cast to float can lose digits beyond float precision. For example,
						// 16777217.0 is stored as 16777216.0.
						info.Player.Balance = (float) obj.Balance;
						info.Player.TotalCashable = (float) obj.TotalCashable;
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", info);
					}
					
					result = API_SUCCESS;
				}
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.add.payment.method.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doCashout() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}
	
	/**
	 * The request data is serialized unchanged. Both the draw list and the prize table are
	 * refreshed by doDrawResults.
	 */
	public void startDrawResults(DrawResultsRequestData requestData, int activityAction, int activitySender) {
		
		String url = getDrawResultsUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeDrawResultsJSON(requestData), ACTION_ON_BACKGROUND_DO_DRAW_RESULTS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Replaces the stored draw list, but merges prizes into the list kept from earlier calls.
	 * Prizes for many draws build up across requests, while the draws themselves reflect only the
	 * latest reply. A missing or empty list in the reply leaves the stored one untouched.
	 */
	public int doDrawResults(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doDrawResults: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				DrawResultsResponse obj = gson.fromJson(jsonString, DrawResultsResponse.class);
				
				if (obj != null) {
					
					// Store Draw Results List
					if ((obj.GameDraws != null) && (obj.GameDraws.size() > 0)) {
						
						// Overwritten as a whole, not merged like the prizes below.
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.draw.results.game.draws", obj.GameDraws);
					}
					
					// Store/Refresh Draw Results Prizes Table
					if ((obj.GameDrawsPrizes != null) && (obj.GameDrawsPrizes.size() > 0)) {
						
						// Prizes are added to the stored list; a prize already stored for the same
						// draw and rank is not added again. With 5 prizes stored and 3 new ones
						// received, 8 are stored afterwards.
						synchronized (GatewayAPI.class) {
						// The stored list is changed in place and written back. The lock on
						// GatewayAPI.class keeps two draw-result workers from merging at the same
						// time. The cast assumes only GameDrawsPrize lists are stored under this
						// key.
						List<GameDrawsPrize> gameDrawsPrizes = (List<GameDrawsPrize>) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws.prizes");
						
						if (gameDrawsPrizes == null) {
							
							BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.draw.results.game.draws.prizes", obj.GameDrawsPrizes);
						}
						else {
							
							for (int i = 0; i < obj.GameDrawsPrizes.size(); i++) {
								
								GameDrawsPrize prize = obj.GameDrawsPrizes.get(i);
								boolean stored = false;
								for (int j = 0; j < gameDrawsPrizes.size(); j++) {
									// The OR collects a match over every stored entry. It also
									// sees prizes added earlier in this loop, so a draw-and-rank
									// pair repeated inside one reply is added once. When nothing
									// was stored yet, the reply list is stored as it is, repeats
									// included.
									stored |= gameDrawsPrizes.get(j).GameDrawID == prize.GameDrawID && gameDrawsPrizes.get(j).RankLevelID == prize.RankLevelID;
								}
								if (!stored) {
									gameDrawsPrizes.add(prize);
								}
							}
							
							BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.draw.results.game.draws.prizes", gameDrawsPrizes);
						}
						}
					}
					
					// Needs only a parsed body. Empty draw and prize lists still count as success.
					result = API_SUCCESS;
				}
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.draw.results.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doDrawResults() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	/**
	 * The request is serialized with the overload for PlayerTicketsListRequestData, chosen from
	 * the argument's static type.
	 */
	public void startPlayerTicketsList(PlayerTicketsListRequestData requestData, int activityAction, int activitySender) {
		
		String url = getPlayerTicketsListUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePlayerTicketsListJSON(requestData), ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_LIST, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the whole TicketListResponse. Failures share the ticket details errors key with the
	 * details, subscribe and unsubscribe calls, so that key holds whichever of them failed last.
	 */
	public int doPlayerTicketsList(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerTicketsList: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				TicketListResponse obj = gson.fromJson(jsonString, TicketListResponse.class);
				
				if (obj != null) {
										
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.tickets.list", obj);
					
					result = API_SUCCESS;
				}
			}
			else {
				
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.ticket.details.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerTicketsList() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	/**
	 * Calls the makePlayerTicketsListJSON overload that takes PlayerTicketDetailsRequestData. Java
	 * chooses it from the argument type, so the details request is serialized with its own fields.
	 */
	public void startPlayerTicketDetails(PlayerTicketDetailsRequestData requestData, int activityAction, int activitySender) {
		
		String url = getPlayerTicketDetailsUrl();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePlayerTicketsListJSON(requestData), ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_DETAILS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the parsed details after rewriting the raw reply text. Failures go to the shared
	 * ticket details errors key.
	 */
	public int doPlayerTicketDetails(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "startPlayerTicketDetails: " + jsonString);
			}

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();

				// Replace "null" values in the JSON with -1
				String str = jsonString.replace("null", "-1");
				// The replacement just before this is plain text substitution over the whole
				// reply. Those four letters inside a string value, such as a name containing them,
				// also turn into -1. Numeric fields that were null therefore parse as -1 rather
				// than a default.
				PlayerTicketDetailsResponse obj = gson.fromJson(str, PlayerTicketDetailsResponse.class);

				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.ticket.details", obj);
					
					result = API_SUCCESS;
				}
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.ticket.details.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "startPlayerTicketDetails() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startSubscribeTicket(ChangeSubscriptionTicketRequest requestData, int activityAction, int activitySender) {
		
		String url = getSubscribeTicketURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeChangeSubscriptionTicketJSON(requestData), ACTION_ON_BACKGROUND_DO_SUBSCRIBE_TICKET, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * The reply body is not needed. Only the result code reaches the sender, and errors go to the
	 * shared ticket details errors key.
	 */
	public int doSubscribeTicket(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSubscribeTicket: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
					
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.ticket.details.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSubscribeTicket() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startUnsubscribeTicket(ChangeSubscriptionTicketRequest requestData, int activityAction, int activitySender) {
		
		String url = getUnsubscribeTicketURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeChangeSubscriptionTicketJSON(requestData), ACTION_ON_BACKGROUND_DO_UNSUBSCRIBE_TICKET, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Mirrors doSubscribeTicket with the unsubscribe URL. It uses the same errors key, so a screen
	 * cannot tell from that key which of the two failed.
	 */
	public int doUnsubscribeTicket(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doUnsubscribeTicket: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
					
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.player.ticket.details.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doUnsubscribeTicket() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	/**
	 * The request is serialized on the calling thread. The preferences are stored later, by
	 * doGetPushNotificationPreferences.
	 */
	public void startGetPushNotificationPreferences(GetPushNotificationPreferencesRequestData requestData, int activityAction, int activitySender) {
		
		String url = getGetPushNotificationPreferencesURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetPushNotificationPreferencesJSON(requestData), ACTION_ON_BACKGROUND_DO_GET_PUSH_NOTIFICATION_PREFERENCES, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the parsed preferences under the push notification key. The set and device
	 * registration calls write their errors under the same preferences errors key as this one.
	 */
	public int doGetPushNotificationPreferences(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPushNotificationPreferences: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				NotificationPreferencesData obj = gson.fromJson(jsonString, NotificationPreferencesData.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.push.notification.preferences", obj);
					
					result = API_SUCCESS;
				}
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.push.notification.preferences.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPushNotificationPreferences() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startSetPushNotificationPreferences(SetPushNotificationPreferencesData requestData, int activityAction, int activitySender) {
		
		String url = getSetPushNotificationPreferencesURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeSetPushNotificationPreferencesJSON(requestData), ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_PREFERENCES, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * The reply is parsed but not stored. The preferences held under the push notification key
	 * change only on the next get call.
	 */
	public int doSetPushNotificationPreferences(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSetPushNotificationPreferences: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)){
				
				Gson gson = new Gson();
				NotificationPreferencesData obj = gson.fromJson(jsonString, NotificationPreferencesData.class);
					
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.push.notification.preferences.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSetPushNotificationPreferences() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	/**
	 * Logging reads requestData.deviceIdentificationCode. With Settings.useLogger on, a null
	 * request throws on the calling thread before any worker starts.
	 */
	public void startSetPushNotificationDeviceRegistrationId(SetPushNotificationsDeviceRegistrationIdRequestData requestData, int activityAction, int activitySender) {
		
		String url = getSetPushNotificationsDeviceRegistrationIdURL();	
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "AccessChannelSet deviceIdentificationCode: " + requestData.deviceIdentificationCode);
		}
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeSetPushNotificationsDeviceRegistrationIdJSON(requestData), ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_DEVICE_REGISTRATION_ID, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * On success, records the current registration id as the previous one in permanent storage and
	 * sets HomeActivity.mIsAccessChannelSet. Failures are stored under the push notification
	 * preferences errors key.
	 */
	public int doSetPushNotificationDeviceRegistrationId(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSetPushNotificationDeviceRegistrationId: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				// Written only after the server accepted the id, so a failed call leaves the
				// earlier stored value unchanged.
				BaseActivity.getBaseActivity().getService().getPermanentStorage().storePreviousRegistrationId();
				// Static flag on HomeActivity, written from this worker thread.
				HomeActivity.mIsAccessChannelSet = true;
					
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.push.notification.preferences.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSetPushNotificationDeviceRegistrationId() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startGetNewsfeedList(GetNewsFeedListRequestData requestData, int activityAction, int activitySender) {
		
		String url = getGetNewsfeedListURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetNewsfeedListJSON(requestData), ACTION_ON_BACKGROUND_DO_GET_NEWSFEED_LIST, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * On success, replaces the stored list and deletes any errors saved by an earlier failure. A
	 * failure stores errors but keeps the last good list.
	 */
	public int doGetNewsfeedList(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetNewsfeedList: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				NewsFeedListData obj = gson.fromJson(jsonString, NewsFeedListData.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.newsfeed.list", obj);
					// Without this delete, a screen that checks the errors key would still see an
					// old failure next to fresh data.
					BaseActivity.getBaseActivity().getService().deleteFromStorage("key.newsfeed.list.errors");

				}
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.newsfeed.list.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetNewsfeedList() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startGetPlayerLimit(RequestWithSessionData requestData, int activityAction, int activitySender) {
		
		String url = getGetPlayerLimitURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetPlayerLimitJSON(requestData), ACTION_ON_BACKGROUND_DO_GET_PLAYER_LIMITS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the PlayersLimitsResponse under the deposit limits key, replacing the previous one.
	 * Failures go to the matching errors key.
	 */
	public int doGetPlayerLimit(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPlayerLimit: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				PlayersLimitsResponse obj = gson.fromJson(jsonString, PlayersLimitsResponse.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.deposit.limits.list", obj);
				}
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.deposit.limits.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPlayerLimit() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	

	public void startGetPlayerDetails(RequestWithSessionData requestData, int activityAction, int activitySender) {
		
		String url = getGetPlayerDetailsURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetPlayerDetailsJSON(requestData), ACTION_ON_BACKGROUND_DO_GET_PLAYER_DETAILS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * The reply carries a full player, but only Balance and TotalCashable are copied into the
	 * stored login info. Every other stored field stays as it was.
	 */
	public int doGetPlayerDetails(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPlayerDetails: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				PlayerUpdateResponse obj = gson.fromJson(jsonString, PlayerUpdateResponse.class);
				
				if (obj != null) {
				
					// Refresh Balance and Cashable
					LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
					
					if (loginInfoDO != null) {
	
						// Both values are taken as sent. For example, a stored balance of 10 and a
						// reply of 12 leave 12, with no local arithmetic.
						loginInfoDO.Player.Balance = obj.Player.Balance;
						loginInfoDO.Player.TotalCashable = obj.Player.TotalCashable;
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", loginInfoDO);
					}
				}
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.player.update.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetPlayerDetails() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startCalculateIban(IbanCalculateData requestData, int activityAction, int activitySender) {
		
		String url = getIBANCalculateURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeIBANCalculateJSON(requestData), ACTION_ON_BACKGROUND_DO_CALCULATE_IBAN, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the IbanInfoResponse under the calculated IBAN key. A failure stores errors and
	 * leaves any earlier result in place.
	 */
	public int doCalculateIban(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doCalculateIban: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				IbanInfoResponse obj = gson.fromJson(jsonString, IbanInfoResponse.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.calculated.iban", obj);
				}
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.calculate.iban.errors", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doCalculateIban() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startGetVerificationStatus(RequestWithSessionData requestData, int activityAction, int activitySender){
		
		String url = getVerificationStatusURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetVerificationStatusJSON(requestData), ACTION_ON_BACKGROUND_DO_GET_VERIFICATION_STATUS, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the VerificationStatusResponse under the verification status key. Errors use a
	 * separate key from the pin code calls.
	 */
	public int doGetVerificationStatus(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetVerificationStatus: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				VerificationStatusResponse obj = gson.fromJson(jsonString, VerificationStatusResponse.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.verification.status", obj);
				}
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.verification.status.error", errorsObj);
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doCalculateIban() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startVerifyPinCode(VerifyPinCodeRequest requestData, int activityAction, int activitySender){
		
		String url = getVerifyPinCodeURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeVerifyPinCodeJSON(requestData), ACTION_ON_BACKGROUND_DO_VERIFY_PIN_CODE, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Reads the reply with the same VerificationStatusResponse type as the status call, but stores
	 * it under its own key. Errors share the pin code error key with doRequestPinCode and
	 * doRequestPostIdent.
	 */
	public int doVerifyPinCode(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doVerifyPinCode: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				VerificationStatusResponse obj = gson.fromJson(jsonString, VerificationStatusResponse.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.verify.pin.code", obj);
				}
				
				result = API_SUCCESS;
			}
			else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.pin.code.error", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doVerifyPinCode ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startRequestPinCode(RequestWithSessionData requestData , int activityAction, int activitySender){
		
		String url = getRequestPinCodeURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeRequestPinCodeJSON(requestData), ACTION_ON_BACKGROUND_DO_REQUEST_PIN_CODE, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Returns only the result code. Failures go to the pin code error key shared with verify pin
	 * code and post ident.
	 */
	public int doRequestPinCode(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doRequestPinCode: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				result = API_SUCCESS;
			}
			else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.pin.code.error", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doRequestPinCode ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startGetBonusEligibility(BonusEligibilityRequestData requestData, int activityAction, int activitySender) {

		String url = getGetBonusEligibilityUrl();

		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeGetBonusEligibility(requestData), ACTION_ON_BACKGROUND_DO_GET_BONUS_ELIGIBILILTY, activityAction, activitySender);
		backgroundThread.start();
	}

	/**
	 * Stores the eligibility response on success. On failure, errors are only logged, and nothing
	 * is stored for the screen.
	 */
	public int doGetBonusEligibility(String url, String json) {

		int result = API_FAILURE;

		try {

			String jsonString = mParent.getNetworkComm().postJSON(url, json);

			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetBonusEligibility: " + jsonString);
			}

			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {

				Gson gson = new Gson();
				BonusEligibilityResponse obj = gson.fromJson(jsonString, BonusEligibilityResponse.class);

				if (obj != null) {

					BaseActivity.getBaseActivity().getService().putToStorage("key.bonus.eligibility", obj);
				}

				result = API_SUCCESS;
			}
			else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);

				if (errorsObj != null) {

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}

					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
				}
			}

		}
		catch (Exception ex) {

			if (Settings.useLogger) {
				Log.w("Lotto:", "doGetBonusEligibility ---> Exception: " + ex.toString());
			}

			ex.fillInStackTrace();
		} 

		return result;
	}	
	
	public void startRequestPostIdent(RequestWithSessionData requestData, int activityAction, int activitySender) {
		
		String url = getRequestPostIdentURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeRequestPostIdentJSON(requestData), ACTION_ON_BACKGROUND_DO_REQUEST_POST_IDENT, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Returns only the result code. Errors are stored under the pin code error key, the same one
	 * the pin code calls write.
	 */
	public int doRequestPostIdent(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doVerifyPinCode: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				result = API_SUCCESS;
			}
			else {

				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.pin.code.error", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doVerifyPinCode ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startPlayerPaymentMethodUpdateByProcessor(PlayerPaymentMethodUpdateByProcessorData requestData, int activityAction, int activitySender) {
		
		String url = getPlayerPaymentMethodUpdateByProcessorURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePlayerPaymentMethodUpdateByProcessorJSON(requestData), ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENT_METHOD_UPDATE_BY_PROCESSOR, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Stores the whole response. Then, when it lists at least one payment method, it puts that
	 * list into the login info, marks payment method import as enabled and saves the methods. The
	 * login info is written back even when nothing in it changed.
	 */
	public int doPlayerPaymentMethodUpdateByProcessor(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerPaymentMethodUpdateByProcessor: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				PlayerPaymentMethodUpdateByProcessorResponse obj = gson.fromJson(jsonString, PlayerPaymentMethodUpdateByProcessorResponse.class);
				
				if (obj != null) {
				
					BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.update.by.processor", obj);
					
					LoginInfoDO infoObj = BaseActivity.getBaseActivity().checkForLoginState();
					
					if (infoObj != null){
						
						// Only when payment methods came back, set and save them:
						if (obj.PlayersPaymentsMethodsDO != null && obj.PlayersPaymentsMethodsDO.size() > 0) {

							// Replaces the stored list as a whole. An empty or missing list in the
							// reply keeps the old one.
							infoObj.PlayersPaymentsMethodsDO = obj.PlayersPaymentsMethodsDO;
							
							// Import is marked enabled only here, when methods actually came back.
							infoObj.Player.IsPlayerPaymentMethodImportEnabled = true;
							
							// Payment Methods
							BaseActivity.getBaseActivity().savePaymentMethods(infoObj, null);
						}
						
						// Written back even if the block above was skipped.
						BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.login.info", infoObj);
					}
					
					result = API_SUCCESS;
				}
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.update.by.processor.errors", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerPaymentMethodUpdateByProcessor ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startSocialNetworkConnect(SocialNetworkConnectData socialNetworkConnectData, int activityAction, int activitySender) {
		
		String url = getSocialNetworkConnectURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeSocialNetworkConnectJSON(socialNetworkConnectData), ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_CONNECT, activityAction, activitySender);
		backgroundThread.start();
	}
	
	/**
	 * Returns only the result code. Failures are stored under the social network connect errors
	 * key.
	 */
	public int doSocialNetworkConnect(String url, String json) {
		
		int result = API_FAILURE;
		
		try {
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSocialNetworkConnect: " + jsonString);
			}
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				result = API_SUCCESS;
			}
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.social.network.connect.errors", errorsObj);
				}
			}
			
		}
		catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doSocialNetworkConnect ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	
	
	public void startSocialNetworkAbandon(SocialNetworkAbandonData socialNetworkAbandonData, int activityAction, int activitySender) {
	
	String url = getSocialNetworkAbandonURL();
	
	DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makeSocialNetworkAbandonJSON(socialNetworkAbandonData), ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_ABANDON, activityAction, activitySender);
	backgroundThread.start();
}

/**
 * Same shape as doSocialNetworkConnect, with its own abandon errors key.
 */
public int doSocialNetworkAbandon(String url, String json) {

	int result = API_FAILURE;
	
	try {
		
		String jsonString = mParent.getNetworkComm().postJSON(url, json);
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "doSocialNetworkAbandon: " + jsonString);
		}
		
		// Inspect the JSON String for proper results
		if (isSucceeded(jsonString)) {
			
			result = API_SUCCESS;
		}
		else {
		
			Gson gson = new Gson();												    			
			ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
			
			if (errorsObj != null) {
			
				if (Settings.useLogger) {
					Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
				}
				
				BaseActivity.getBaseActivity().getService().putToStorage("key.social.network.abandon.errors", errorsObj);
			}
		}
		
	}
	catch (Exception ex) {
		
		if (Settings.useLogger) {
			Log.w("Lotto:", "doSocialNetworkAbandon ---> Exception: " + ex.toString());
		}
		
		ex.fillInStackTrace();
	} 
		
	return result;
}	
	
	public void startPlayerPaymentsMethodsOptions(PlayerPaymentsOptionsRequestData requestData, int activityAction, int activitySender) {
		
		String url = getPlayerPaymentsMethodsOptionsURL();
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, makePlayerPaymentsMethodsOptionsJSON(requestData), ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENTS_METHODS_OPTIONS, activityAction, activitySender);
		backgroundThread.start();
	}
	
    /**
     * The only do method that receives the sender. Options requested for the cash withdrawal
     * fragment go to a separate withdrawal key. Any other sender writes the general key, so the
     * two sets never overwrite each other.
     */
    private int doPlayerPaymentsMethodsOptions(String url, String json, int activitySender) {
    	
	    int result = API_FAILURE; 
		
		try{ 
			
			String jsonString = mParent.getNetworkComm().postJSON(url, json);
			
			// Inspect the JSON String for proper results
			if (isSucceeded(jsonString)) {
				
				Gson gson = new Gson();
				PlayerPaymentsOptionsResponseDO playerPaymentsOptions = gson.fromJson(jsonString, PlayerPaymentsOptionsResponseDO.class);
				
				// Example: sender 11 stores under the withdrawal key, and sender 10 or 29 stores
				// under the general key.
				if (activitySender == SENDER_CASH_WITHDRAWAL_FRAGMENT) {
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.options.withdrawal", playerPaymentsOptions);
					
				} else {

					BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.options", playerPaymentsOptions);
				}
				
				result = API_SUCCESS;
			} 
			else {
			
				Gson gson = new Gson();												    			
				ErrorMessage errorsObj = gson.fromJson(jsonString, ErrorMessage.class);
				
				if (errorsObj != null) {
				
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Errors Number: " + errorsObj.Errors.size());
					}
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "Json Error Description: " + errorsObj.Errors.get(0).ErrorDescription);
					}
					
					BaseActivity.getBaseActivity().getService().putToStorage("key.player.payment.methods.options.errors", errorsObj);
					
					if (Settings.useLogger) {
						Log.w("Lotto:", "doPlayerPaymentsMethodsOptions Json Errors Shufa Error General ---> Login Info Saved!");
					}
				}
			}
			
		} catch (Exception ex) {
			
			if (Settings.useLogger) {
				Log.w("Lotto:", "doPlayerPaymentsMethodsOptions() ---> Exception: " + ex.toString());
			}
			
			ex.fillInStackTrace();
		} 
			
		return result;
	}	

	/**
	 * Sends no body and uses -1 for both action and sender. sendMessage therefore never posts, and
	 * on success the worker ends the process.
	 */
	public void startUpdateApk() {

		// A fixed download address, not built from Settings like the API endpoints.
		String url = "https://updates.example/android/App.apk";
		
		DoInBackgroundThread backgroundThread = new DoInBackgroundThread(url, null, ACTION_ON_BACKGROUND_DO_UPDATE_APK, -1, -1);
		backgroundThread.start();
	}

	/**
	 * Returns the network object's result unchanged. The worker compares it with API_SUCCESS to
	 * decide whether to exit.
	 */
	public int doUpdateApk(String url) {

		return mParent.getNetworkComm().updateAPK(url);
	}

    /**
     * The make methods from here on serialize their argument with a fresh Gson, and the get
     * methods append an endpoint name to Settings.getServerServicesAPIUrl(). Both kinds run on the
     * calling thread of the start method.
     */
    private String makeSocialNetworkAbandonJSON(SocialNetworkAbandonData requestData) {

		Gson gson = new Gson();
		return gson.toJson(requestData);
	}

    private String getSocialNetworkAbandonURL() {

		return Settings.getServerServicesAPIUrl() + "SocialNetworkAbandon";
	}

    private String makeSocialNetworkConnectJSON(SocialNetworkConnectData requestData) {

		Gson gson = new Gson();
		return gson.toJson(requestData);
	}

    private String getSocialNetworkConnectURL() {

		return Settings.getServerServicesAPIUrl() + "SocialNetworkConnect";
	}

    private String makePlayerPaymentsMethodsOptionsJSON(PlayerPaymentsOptionsRequestData requestData) {

		Gson gson = new Gson();
		return gson.toJson(requestData);
	}

    private String getPlayerPaymentsMethodsOptionsURL() {

		return Settings.getServerServicesAPIUrl() + "PlayerPaymentMethodsOptions";
	}
	
    private String makePlayerPaymentMethodUpdateByProcessorJSON(PlayerPaymentMethodUpdateByProcessorData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getPlayerPaymentMethodUpdateByProcessorURL() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerPaymentMethodSaveApproved";
	}
	
	private String makeRequestPostIdentJSON(RequestWithSessionData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getRequestPostIdentURL() {
		
		return Settings.getServerServicesAPIUrl() + "PostIdentRequest";
	}
	
	private String makeRequestPinCodeJSON(RequestWithSessionData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getRequestPinCodeURL() {
		
		return Settings.getServerServicesAPIUrl() + "PinCodeRequest";
	}
	
	private String makeVerifyPinCodeJSON(VerifyPinCodeRequest requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getVerifyPinCodeURL() {
		
		return Settings.getServerServicesAPIUrl() + "VerifyPinCode";
	}
	
	private String makeGetVerificationStatusJSON(RequestWithSessionData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getVerificationStatusURL() {
		
		return Settings.getServerServicesAPIUrl() + "VerificationStatus";
	}
	
	private String makeIBANCalculateJSON(IbanCalculateData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getIBANCalculateURL() {
		
		return Settings.getServerServicesAPIUrl() + "IbanCalculate";
	}
	
	private String makeGetPlayerDetailsJSON(RequestWithSessionData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getGetPlayerDetailsURL() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerDetailsGet";
	}
	
	private String makeGetPlayerLimitJSON(RequestWithSessionData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getGetPlayerLimitURL() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerLimits";
	}
	
	private String makeGetNewsfeedListJSON(GetNewsFeedListRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getGetNewsfeedListURL() {
		
		return Settings.getServerServicesAPIUrl() + "NewsFeedGetList";
	}
	
	private String makeSetPushNotificationsDeviceRegistrationIdJSON(SetPushNotificationsDeviceRegistrationIdRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getSetPushNotificationsDeviceRegistrationIdURL() {
		
		return Settings.getServerServicesAPIUrl() + "AccessChannelSet";
	}
	
	private String makeSetPushNotificationPreferencesJSON(SetPushNotificationPreferencesData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getSetPushNotificationPreferencesURL() {
		
		return Settings.getServerServicesAPIUrl() + "AppEventsSettingsSet";
	}
	
	private String makeGetPushNotificationPreferencesJSON(GetPushNotificationPreferencesRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getGetPushNotificationPreferencesURL() {
		
		return Settings.getServerServicesAPIUrl() + "AppEventsSettingsGet";
	}
	
	private String makeChangeSubscriptionTicketJSON(ChangeSubscriptionTicketRequest requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}

	private String getSubscribeTicketURL() {
		
		return Settings.getServerServicesAPIUrl() + "TicketSubscribe";
	}

	private String getUnsubscribeTicketURL() {
		
		return Settings.getServerServicesAPIUrl() + "TicketUnsubscribe";
	}

	private String makePlayerTicketsListJSON(PlayerTicketDetailsRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getPlayerTicketDetailsUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerTicketDetails";		
	}
	
	private String makePlayerTicketsListJSON(PlayerTicketsListRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}
	
	private String getPlayerTicketsListUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerTicketsList";		
	}
	
	private String makeDrawResultsJSON(DrawResultsRequestData requestData) {
		
		Gson gson = new Gson();
		return gson.toJson(requestData);
	}

	private String getDrawResultsUrl() {
		
		return Settings.getServerServicesAPIUrl() + "DrawResults";		
	}
	
	private String makeCashoutJSON(CashoutData cashoutData) {
		
		Gson gson = new Gson();
		return gson.toJson(cashoutData);
	}

	private String getCashoutUrl() {
		
		return Settings.getServerServicesAPIUrl() + "Cashout";		
	}
	
	private String makeBetJSON(ShoppingCartBetData betData) {
		
		Gson gson = new Gson();
		return gson.toJson(betData);
	}

	private String getBetUrl() {
		
		return Settings.getServerServicesAPIUrl() + "ShoppingCartBet";		
	}
	
	private String getTransactionHistoryUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayersTransactions";		
	}
	
	private String makeTransactionHistoryJSON(TransactionsHistoryRequestData transactionsData) {
		
		Gson gson = new Gson();
		return gson.toJson(transactionsData);
	}
	
	private String getPlayerDetailsUpdateUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerDetailsUpdate";		
	}
	
	private String makePlayerDetailsUpdateJSON(PlayerDetailsData playerDetailsData) {
		
		Gson gson = new Gson();
		return gson.toJson(playerDetailsData);
	}
	
	private String makePasswordUpdateJSON(UpdatePasswordRequestData updatePasswordRequestObj) {
		
		Gson gson = new Gson();
		return gson.toJson(updatePasswordRequestObj);
	}
	
	private String getDepositUrl() {
		
		return Settings.getServerServicesAPIUrl() + "Deposit";		
	}
	
	private String makeDepositJSON(DepositData depositData) {
		
		Gson gson = new Gson();
		return gson.toJson(depositData);
	}

	private String getLogClientEventUrl() {

		return Settings.getServerServicesAPIUrl() + "LogClientEventDump";		
	}

	/**
	 * Serializes the event list to a JSON string first and stores that string in logEvents. The
	 * outer body then carries the events as one escaped string value rather than a nested array.
	 * The platform is the fixed letter A.
	 */
	private String makeLogClientEventJSON(PlayerDO player) {

		LogClientEventDump logClientEventDump = new LogClientEventDump();

		logClientEventDump.sessionData = new SessionData();
		logClientEventDump.sessionData.internalSessionId = player.InternalSessionID;
		logClientEventDump.sessionData.playerExternalId = player.PlayerExternalID;
		logClientEventDump.platform = "A";
		logClientEventDump.device = BaseActivity.getBaseActivity().getDeviceMetadata();

        // Reads every stored event from the local database. Nothing here removes them after
        // sending.
        List<LogEvent> logEvents = BaseActivity.getBaseActivity().getService().databaseTools.selectAllFromDB();

		Gson gson = new Gson();
		// The same Gson instance produces both the inner event string and the outer body.
		logClientEventDump.logEvents = gson.toJson(logEvents);

		return gson.toJson(logClientEventDump);
	}

	private String getBrandInfoUrl() {
		
		return Settings.getServerServicesAPIUrl() + "BrandInfo";		
	}
	
	/**
	 * Fills the player's date format, language and UTC offset, plus brand, platform, device and
	 * image library type. Every value is read on the calling thread.
	 */
	private String makeBrandInfoJSON() {

		BrandInfoData brandInfoData = new BrandInfoData();
		
		brandInfoData.playerData = new PlayerData();
		brandInfoData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
		brandInfoData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
		brandInfoData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
		
		// Narrowed to byte, so brand ids above 127 wrap: 200 becomes -56.
		brandInfoData.brandId = (byte) Settings.getBrandId();
		brandInfoData.platform = Settings.getPlatform();
		brandInfoData.device = BaseActivity.getBaseActivity().getDeviceMetadata();
		
		brandInfoData.imageLibTypeId = BaseActivity.getBaseActivity().getImageLibType();
		
		Gson gson = new Gson();
		return gson.toJson(brandInfoData);
	}
	
	private String getLoginUrl() {
		
		return Settings.getServerServicesAPIUrl() + "Login";		
	}
	
	private String makeLogoutJSON(LogoutData logoutData) {

		Gson gson = new Gson();
		return gson.toJson(logoutData);
	}

	private String getLogoutUrl() {

		return Settings.getServerServicesAPIUrl() + "Logout";
	}
	
	/**
	 * Combines the locale and device values that the brand request also sends with the credentials
	 * given. All three social network fields are copied even for a plain email login.
	 */
	private String makeLoginJSON(String email, String password, String socialNetworkKey, String socialNetworkType, String socialNetworkToken) {

		LoginData loginData = new LoginData();
		
		loginData.playerData = new PlayerData();
		loginData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
		
		loginData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
		loginData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
		
		// Same byte narrowing as in makeBrandInfoJSON.
		loginData.brandId = (byte) Settings.getBrandId();
		
		loginData.email = email;
		loginData.password = password;
		
		loginData.platform = Settings.getPlatform();
		loginData.device = BaseActivity.getBaseActivity().getDeviceMetadata();
		
		loginData.socialNetworkKey = socialNetworkKey;
		loginData.socialNetworkType = socialNetworkType;
		loginData.socialNetworkToken = socialNetworkToken;
		
		Gson gson = new Gson();
		return gson.toJson(loginData);
	}

	private String getRegisterUrl() {
		
		return Settings.getServerServicesAPIUrl() + "Register";		
	}
	
	private String getPlayerPaymentMethodAddUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerPaymentMethodAdd";		
	}
	
	private String getPlayerPaymentMethodUpdateUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PlayerPaymentMethodUpdate";		
	}
	
	/**
	 * Bank account data is serialized when both objects are given. With neither, the placeholder
	 * text is returned as it is.
	 */
	private String makePlayerPaymentMethodAddJSON(BankAccountPlayerPaymentMethodData bankAccountData, CreditCardPlayerPaymentMethodData creditCardData) {
		
		String jsonResult = "clientError: error"; 
		
		Gson gson = new Gson();
		
		if (bankAccountData != null) {
			jsonResult = gson.toJson(bankAccountData);
		} else if (creditCardData != null) {
			jsonResult = gson.toJson(creditCardData);
		}
		
		return jsonResult;
	}
	
	/**
	 * Same choice as the add variant, but over the Update subclasses.
	 */
	private String makePlayerPaymentMethodUpdateJSON(BankAccountPlayerPaymentMethodUpdateData bankAccountData, CreditCardPlayerPaymentMethodUpdateData creditCardData) {
		
		String jsonResult = "clientError: error"; 
		
		Gson gson = new Gson();
		
		if (bankAccountData != null) {
			jsonResult = gson.toJson(bankAccountData);
		} else if (creditCardData != null) {
			jsonResult = gson.toJson(creditCardData);
		}
		
		return jsonResult;
	}
	
	private String makeRegisterJSON(RegisterData registerData) {
		
		Gson gson = new Gson();
		return gson.toJson(registerData);
	}
	
	private String makeRegisterStepTwoJSON(PlayerDetailsData registerData) {
		
		Gson gson = new Gson();
		return gson.toJson(registerData);
	}
	
	private String getChangePasswordUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PasswordChange";
	}
	
	private String makeChangePassword(ChangePasswordRequestData changePasswordData) {
		
		Gson gson = new Gson();
		return gson.toJson(changePasswordData);
	}
	
	private String getRequestNewPasswordUrl() {
		
		return Settings.getServerServicesAPIUrl() + "PasswordRequest";
	}
	
	private String makeRequestNewPassword(NewPasswordRequestData newPasswordRequestData) {
		
		Gson gson = new Gson();
		return gson.toJson(newPasswordRequestData);
	}

	private String getGetBonusEligibilityUrl() {

		return Settings.getServerServicesAPIUrl() + "BonusEligibility";
	}

	private String makeGetBonusEligibility(BonusEligibilityRequestData bonusEligibilityRequestData) {

		Gson gson = new Gson();
		return gson.toJson(bonusEligibilityRequestData);
	}
	
	/**
	 * Message.obtain takes a pooled message. arg1 carries the result and arg2 the post-execute
	 * action. Each case posts to a static handler field of the sender's class, read at send time,
	 * so the message goes to whichever handler the class holds then. A null field throws on this
	 * worker thread.
	 */
	private void sendMessage(int success, int activityAction, int activitySender) {	

		// The value -1 suppresses the message entirely. startUpdateApk relies on this to stay
		// silent.
		if (activityAction != ACTION_ON_POST_EXECUTE_DO_NOTHING) {
		
			Message msg = Message.obtain();
			msg.arg1 = success;
			msg.arg2 = activityAction;
				
			// Senders with no case, such as 0, 7 and 19, fall to default, and the message is
			// dropped.
			switch (activitySender) {
				
				case SENDER_SPLASH_ACTIVITY : 
					
					SplashActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_HOME_ACTIVITY : 
					
					HomeActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_LOGIN_ACTIVITY : 
					
					LoginActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_REGISTER_STEP_ONE_ACTIVITY : 
					
					RegisterStepOneActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_REGISTER_STEP_TWO_ACTIVITY : 
					
					RegisterStepTwoActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_PAYMENT_METHODS_FRAGMENT : 
				
					PaymentMethodsOptionsFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_CASH_MANAGEMENT_ACTIVITY : 
					
					CashManagementActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_CASH_MANAGEMENT_TRANSACTION_HISTORY_FRAGMENT : 
					
					TransactionsHistoryFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_CASH_DEPOSIT_FRAGMENT : 
					
					CashDepositWithPaymentOptionsFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_CASH_WITHDRAWAL_FRAGMENT : 
					
					CashWithdrawalWithPaymentOptionsFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_EDIT_PLAYER_DATA_FRAGMENT : 
					
					PlayerProfileDataFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_DRAW_RESULTS_LOTTO_FRAGMENT : 
					
					LottoDrawResultsTabFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_DRAW_RESULTS_EUROJACKPOT_FRAGMENT : 
					
					EurojackpotDrawResultsTabFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_DRAW_RESULTS_GLUCKSSPIRALE_FRAGMENT : 
					
					GlucksspiraleDrawResultsTabFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_MY_TICKETS_ACTIVITY : 
					
					MyTicketsActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_MY_TICKET_FRAGMENT : 
					
					MyTicketPopupFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_NOTIFICATION_PREFERENCES_FRAGMENT : 
					
					NotificationPreferencesFragment.mHandler.sendMessage(msg);
					break;	
				case SENDER_PLAYER_NEWSFEED_ACTIVITY : 
					
					PlayerNewsfeedActivity.mHandler.sendMessage(msg);
					break;	
				case SENDER_PLAYER_LIMITS_FRAGMENT : 
					
					LimitsPreferencesFragment.mHandler.sendMessage(msg);
					break;									
				case SENDER_HOME_LOTTO_NORMAl_FRAGMENT : 
					
					LottoNormalHomeScreenGameFragment.mHandler.sendMessage(msg);
					break;	
				case SENDER_HOME_EUROJACKPOT_FRAGMENT : 
					
					EurojackpotHomeScreenGameFragment.mHandler.sendMessage(msg);
					break;	
				case SENDER_HOME_GLUCKSSPIRALE_FRAGMENT : 
					
					GlucksspiraleHomeScreenGameFragment.mHandler.sendMessage(msg);
					break;	
				case SENDER_ENTER_BANK_ACCOUNT_IBAN_FRAGMENT : 
					
					EnterBankAccountIBANDataFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_PLAYER_STATUS_FRAGMENT : 
					
					PlayerStatusFragment.mHandler.sendMessage(msg);
					break;
				case SENDER_PURCHASE_METHODS_OPTIONS_ACTIVITY : 
					
					PurchaseMethodsOptionsActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_PURCHASE_APPROVAL_WITH_OPTIONS_ACTIVITY : 
					
					PurchaseApprovalWithPaymentOptionActivity.mHandler.sendMessage(msg);
					break;
				case SENDER_PAYMENT_METHODS_LIST_FRAGMENT : 
					
					PaymentMethodsFragment.mHandler.sendMessage(msg);
					break;
				default:
					break;
			}
		}
	}
		
		/**
		 * One thread per request, carrying the URL, body and codes from its start method. It runs
		 * the chosen do method and then reports through sendMessage. As an inner class it keeps
		 * its GatewayAPI alive until it finishes, and separate threads run in no fixed order.
		 */
		public class DoInBackgroundThread extends Thread {

			
			/**
			 * Starts as failure, so an action code with no case still sends API_FAILURE to the
			 * sender.
			 */
			int success = API_FAILURE;
			int actionOnBackground = 0;
			
			int activityAction = 0;
			int activitySender = 0;
			
			/**
			 * Filled once by the constructor and only read afterwards on this thread.
			 */
			String connectUrl = "";
			String payloadJson = "";
			
	        // Constructor sets arguments for thread:
	        public DoInBackgroundThread (String url, String json, int actiononbackground , int activityaction, int activitysender) {
    	
	        	connectUrl = url;
	        	payloadJson = json;
	        	actionOnBackground = actiononbackground;
	        	
	        	activityAction = activityaction;
	        	activitySender = activitysender;

	        }

	        // Start thread:
	        @Override
	        public void run() {
	        	
	        	// Logged at debug level whatever Settings.useLogger says.
	        	Log.d("Lotto:", "DoInBackgroundThread run...");
	        	
	        	if (Settings.useLogger) {
					Log.w("Lotto:", "DoInBackgroundThread ---> url ---> " + connectUrl);
				}

	        	doInBackground();
	       }

			private void doInBackground() {
				
				// Every case stores its do method's return value in success. Nothing here retries
				// a failed request.
				switch (actionOnBackground) {

					case ACTION_ON_BACKGROUND_GET_BRAND_INFO:
					
						success = doGetBrandInfo(connectUrl, payloadJson);
						break;
						
					case ACTION_ON_BACKGROUND_DO_LOGIN:
						
						success = doLogin(connectUrl, payloadJson);
						break;

					case ACTION_ON_BACKGROUND_DO_REGISTER_STEP_ONE:
				
						success = doRegisterStepOne(connectUrl, payloadJson);
						break;
						
					case ACTION_ON_BACKGROUND_DO_REGISTER_STEP_TWO:
					
						success = doRegisterStepTwo(connectUrl, payloadJson);
						break;
					
					case ACTION_ON_BACKGROUND_DO_CHANGE_PASSWORD:
				
						success = doChangePassword(connectUrl, payloadJson);
						break;
					
					case ACTION_ON_BACKGROUND_DO_REQUEST_NEW_PASSWORD:
						
						success = doRequestNewPassword(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_LOG_EVENT:

						success = doLogClientEvent(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_ADD:
						
						// Add and update share one handler method. The endpoint chosen earlier in
						// startPlayerPaymentMethodAddOrUpdate is what differs.
						success = doPlayerPaymentMethodAddOrUpdate(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_PLAYER_PAYMENT_METHOD_UPDATE:
						
						success = doPlayerPaymentMethodAddOrUpdate(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_DEPOSIT:
						
						success = doDeposit(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_GET_TRANSACTION_HISTORY:
					
						success = doGetTransactionHistory(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_UPDATE_PLAYER_DETAILS:
						
						success = doPlayerDetailsUpdate(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_UPDATE_PASSWORD:
						
						success = doPasswordUpdate(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_LOGOUT:

						success =doLogout(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_BET:
						
						success = doBet(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_CASHOUT:
						
						success = doCashout(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_DRAW_RESULTS:
						
						success = doDrawResults(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_LIST:
						
						success = doPlayerTicketsList(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_PLAYER_TICKETS_DETAILS:
						
						success = doPlayerTicketDetails(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_UNSUBSCRIBE_TICKET:
						
						success = doUnsubscribeTicket(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_GET_PUSH_NOTIFICATION_PREFERENCES:
						
						success = doGetPushNotificationPreferences(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_PREFERENCES:
						
						success = doSetPushNotificationPreferences(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_SET_PUSH_NOTIFICATION_DEVICE_REGISTRATION_ID:
						
						success = doSetPushNotificationDeviceRegistrationId(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_GET_NEWSFEED_LIST:
						
						success = doGetNewsfeedList(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_GET_PLAYER_LIMITS:
						
						success = doGetPlayerLimit(connectUrl, payloadJson);
						break;		
					case ACTION_ON_BACKGROUND_DO_GET_PLAYER_DETAILS:
						
						success = doGetPlayerDetails(connectUrl, payloadJson);
						break;		
					case ACTION_ON_BACKGROUND_DO_CALCULATE_IBAN:
						
						success = doCalculateIban(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_SUBSCRIBE_TICKET:
						
						success = doSubscribeTicket(connectUrl, payloadJson);
						
						break;	
					case ACTION_ON_BACKGROUND_DO_GET_VERIFICATION_STATUS:
						
						success = doGetVerificationStatus(connectUrl, payloadJson);
						break;		
					case ACTION_ON_BACKGROUND_DO_VERIFY_PIN_CODE:
						
						success = doVerifyPinCode(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_REQUEST_PIN_CODE:
						
						success = doRequestPinCode(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_REQUEST_POST_IDENT:
						
						success = doRequestPostIdent(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_UPDATE_APK:

						success = doUpdateApk(connectUrl);

						if (Settings.useLogger) {
							Log.w("Lotto:", "ACTION_ON_BACKGROUND_DO_UPDATE_APK DoInBackgroundTask ---> success: " + success);
						}


						if (success == API_SUCCESS) {
							// Ends the process right after a successful update download, so
							// sendMessage below is never reached. On failure the normal report
							// runs, and its -1 action suppresses it.
							System.exit(0);
						}
						break;
					case ACTION_ON_BACKGROUND_DO_GET_BONUS_ELIGIBILILTY:

						success = doGetBonusEligibility(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENT_METHOD_UPDATE_BY_PROCESSOR:

						success = doPlayerPaymentMethodUpdateByProcessor(connectUrl, payloadJson);
						break;	
					case ACTION_ON_BACKGROUND_DO_PLAYER_PAYMENTS_METHODS_OPTIONS :
						
						// Only this case passes activitySender into its do method, which uses it
						// to pick the storage key.
						success = doPlayerPaymentsMethodsOptions(connectUrl, payloadJson, activitySender);
						break;
					case ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_CONNECT:
						
						success = doSocialNetworkConnect(connectUrl, payloadJson);
						break;
					case ACTION_ON_BACKGROUND_DO_SOCIAL_NETWORK_ABANDON :
						
						success = doSocialNetworkAbandon(connectUrl, payloadJson);
						break;
					default:
						break;
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "DoInBackgroundTask ---> success: " + success);
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "DoInBackgroundTask ---> actionOnBackground: " + actionOnBackground);
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "DoInBackgroundTask ---> actionOnPostExecute: " + activityAction);
				}
				
				if (Settings.useLogger) {
					Log.w("Lotto:", "DoInBackgroundTask ---> activitySender: " + activitySender);
				}
				
				// Runs on this worker thread. Each handler delivers the message on its own
				// looper's thread, so the receiving screen reacts on its own thread.
				sendMessage(success, activityAction, activitySender);
		}
	    }
}
