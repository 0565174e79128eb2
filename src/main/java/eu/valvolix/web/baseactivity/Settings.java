/*
 * Holds the app's fixed configuration as static members: server operation names, request parameter
 * prefixes, status and type codes, date and number patterns, limits and ids, plus a few mutable
 * switches. The three URL getters check the lotto.server system property first. When it is absent,
 * they pick a fixed address by the current value of mServerToUse. Both inputs are read on every
 * call, so setting the property or assigning mServerToUse changes what every later call returns.
 * No setup call is needed before use.
 */
package eu.valvolix.web.baseactivity;

public class Settings {

	/**
	 * What counts where these are used is the string value, not the constant name, and several
	 * differ from their names: BET_SERVER_METHOD holds "ShoppingCartBet", and
	 * SET_PUSH_NOTIFICATION_DEVICE_REGISTRATION_ID_SERVER_METHOD holds "AccessChannelSet".
	 */
	public static final String DRAW_RESULTS_SERVER_METHOD = "DrawResults";
	public static final String PIN_CODE_REQUEST_SERVER_METHOD = "PinCodeRequest";
	public static final String POST_IDENT_REQUEST_SERVER_METHOD = "PostIdentRequest";
	public static final String VERIFY_PIN_CODE_SERVER_METHOD = "VerifyPinCode";
	public static final String PLAYER_TICKETS_LIST_SERVER_METHOD = "PlayerTicketsList";
	public static final String PLAYER_TICKET_DETAILS_SERVER_METHOD = "PlayerTicketDetails";
	public static final String BONUS_ELIGIBILITY_SERVER_METHOD = "BonusEligibility";
	public static final String VERIFICATION_STATUS_SERVER_METHOD = "VerificationStatus";
	public static final String SUBSCRIBE_TICKET_SERVER_METHOD = "TicketSubscribe";
	public static final String UNSUBSCRIBE_TICKET_SERVER_METHOD = "TicketUnsubscribe";
	public static final String DEPOSIT_A_SUM_SERVER_METHOD = "Deposit";
	public static final String BET_SERVER_METHOD = "ShoppingCartBet";
	public static final String LOGOUT_SERVER_METHOD = "Logout";
	public static final String LOGIN_SERVER_METHOD = "Login";
	public static final String REGISTER_SERVER_METHOD = "Register";
	public static final String GET_PLAYER_DETAILS_SERVER_METHOD = "PlayerDetailsGet";
	public static final String GET_PLAYER_TRANSACTIONS_SERVER_METHOD = "PlayersTransactions";
	public static final String CHANGE_PASSWORD_SERVER_METHOD = "PasswordChange";
	public static final String REQUEST_NEW_PASSWORD_SERVER_METHOD = "PasswordRequest";
	public static final String BRAND_INFO_SERVER_METHOD = "BrandInfo";
	public static final String GET_NEWSFEED_LIST_SERVER_METHOD = "NewsFeedGetList";
	public static final String LOG_CLIENT_EVENT_DUMP_SERVER_METHOD = "LogClientEventDump";
	public static final String SET_PUSH_NOTIFICATION_DEVICE_REGISTRATION_ID_SERVER_METHOD = "AccessChannelSet";
	public static final String SET_PUSH_NOTIFICATIONS_PREFERENCES_SERVER_METHOD = "AppEventsSettingsSet";
	public static final String PLAYER_PAYMENT_METHODS_OPTIONS_SERVER_METHOD = "PlayerPaymentMethodsOptions";
	public static final String PLAYER_PAYMENT_METHOD_ADD_SERVER_METHOD = "PlayerPaymentMethodAdd";
	public static final String PLAYER_PAYMENT_METHOD_UPDATE_SERVER_METHOD = "PlayerPaymentMethodUpdate";
	public static final String PLAYER_PAYMENT_METHOD_UPDATE_BY_PROCESSOR_SERVER_METHOD = "PlayerPaymentMethodSaveApproved";
	public static final String SOCIAL_NETWORK_CONNECT_SERVER_METHOD = "SocialNetworkConnect";
	public static final String SOCIAL_NETWORK_ABANDON_SERVER_METHOD = "SocialNetworkAbandon";
	public static final String GET_PUSH_NOTIFICATIONS_PREFERENCES_SERVER_METHOD = "AppEventsSettingsGet";
	/**
	 * Unlike its neighbours, this name lacks the _SERVER_METHOD suffix, so a search on that suffix
	 * will not find it.
	 */
	public static final String GET_PLAYER_LIMITS_METHOD = "PlayerLimits";
	public static final String CASHOUT_SERVER_METHOD = "Cashout";
	public static final String PLAYER_DETAILS_UPDATE_SERVER_METHOD = "PlayerDetailsUpdate";
	public static final String CALCULATE_IBAN_SERVER_METHOD = "IbanCalculate";

    /**
     * Social login states are three-letter codes compared by string value, so the exact letters
     * must match on both sides of a comparison.
     */
    public final static String SOCIAL_LOGIN_REGISTER = "SLR";
    public final static String SOCIAL_LOGIN_VALIDATION = "SLV";
    public final static String SOCIAL_LOGIN_CONNECTED = "SLC";
    public final static String SOCIAL_LOGIN_APPROVED = "SLA";
    /**
     * Selector values 0 to 3 are the cases the URL getters switch on. Any other value reaches each
     * getter's default branch, with a different result per getter.
     */
    public final static int STAGING_SERVER = 0;
    public final static int QA_SERVER = 1;
    public final static int DEV_SERVER = 2;
    public final static int PRODUCTION_SERVER = 3;
    
    public static final String CURRENCY_CODE_EUR = "EUR";
    // =========================================================
    //      USE THIS SECTION TO MANAGE SERVER DECISION HERE
    // =========================================================
    public static boolean isInProductionMode = true;

    public static boolean useServerChanger = false;
    public static boolean useServerChangerStealthMode = false;
    public static boolean useLogger = false;
    public static boolean useErrorLog = true;
    public static boolean sendErrorToServer = true;

    /**
     * The getters read this on every call instead of caching it, so assigning a new selector at
     * run time redirects all later lookups. It starts as PRODUCTION_SERVER, which is 3.
     */
    public static int mServerToUse = PRODUCTION_SERVER;

    /**
     * A base URL such as "http://127.0.0.1:8080/" in this system property points the gateway and
     * web URLs at that machine; unset, the URLs below stand.
     */
    public static final String LOCAL_SERVER_PROPERTY = "lotto.server";
    


    /**
     * When the property is set, its value is returned unchanged and must already be the full web
     * base. Otherwise mServerToUse picks one of the four web bases. A selector outside 0 to 3
     * leaves the initial value, SERVER_API_SERVICES_URL, which is an API services address rather
     * than a web base.
     */
    public static String getServerWebUrl() {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (local != null) {
            return local;
        }
    	String url = SERVER_API_SERVICES_URL;  // by default
        switch (mServerToUse) {
            case STAGING_SERVER:
            	url = SERVER_BASE_WEB_STAGING_URL; 
                break;
            case QA_SERVER:
            	url = SERVER_BASE_WEB_QA_URL; 
                break;
            case DEV_SERVER:
            	url = SERVER_BASE_WEB_DEV_URL; 
                break;
            case PRODUCTION_SERVER:
            	url = SERVER_BASE_WEB_PRODUCTION_URL; 
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * With the property set to a base such as B/, this returns B/Services/V1/LottoApi.svc/. No
     * separator is inserted, so the property needs its trailing slash: without it the result is B
     * followed directly by Services. Otherwise production is both the initial value and the target
     * of the default branch, so an unknown selector yields the production API address.
     */
    public static String getServerServicesAPIUrl() {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (local != null) {
            return local + "Services/V1/LottoApi.svc/";
        }
    	String url = SERVER_API_SERVICES_PRODUCTION_URL;  // by default
        switch (mServerToUse) {
            case STAGING_SERVER:
            	url = SERVER_API_SERVICES_STAGING_URL; 
                break;
            case QA_SERVER:
            	url = SERVER_API_SERVICES_QA_URL;
                break; 
            case DEV_SERVER:
            	url = SERVER_API_SERVICES_DEV_URL; 
                break;
            case PRODUCTION_SERVER:
            default:
            	url = SERVER_API_SERVICES_PRODUCTION_URL; 
                break;
        }
        return url;
   }

    /**
     * Same selection as getServerServicesAPIUrl, but over the *_SSL constants. The local override
     * builds exactly the same string as the non-SSL getter, so while the property is set both
     * getters agree and the scheme comes from the property itself.
     */
    public static String getServerServicesAPIUrlSSL() {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (local != null) {
            return local + "Services/V1/LottoApi.svc/";
        }
    	String url = SERVER_API_SERVICES_PRODUCTION_URL_SSL;  // by default
        switch (mServerToUse) {
            case STAGING_SERVER:
            	url = SERVER_API_SERVICES_STAGING_URL_SSL; 
                break;
            case QA_SERVER:
            	url = SERVER_API_SERVICES_QA_URL_SSL;
                break;
            case DEV_SERVER:
            	url = SERVER_API_SERVICES_DEV_URL_SSL; 
                break;
            case PRODUCTION_SERVER:
            default:
            	url = SERVER_API_SERVICES_PRODUCTION_URL_SSL; 
                break;
        }
        return url;
    }
    
    /**
     * These are the private targets of the getters, and each ends in a slash. The API addresses
     * already include the Services/V1/LottoApi.svc/ path, which the local override has to append
     * by hand.
     */
    private final static String SERVER_BASE_WEB_STAGING_URL = "http://staging.ticketshop.example/";
    private final static String SERVER_BASE_WEB_QA_URL = "http://qa.ticketshop.example/";
    private final static String SERVER_BASE_WEB_DEV_URL = "http://dev.ticketshop.example/";
    private final static String SERVER_BASE_WEB_PRODUCTION_URL = "https://ticketshop.example/";

    private final static String SERVER_API_SERVICES_STAGING_URL = "https://203.0.113.10/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_STAGING_URL_SSL = "https://203.0.113.10/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_QA_URL = "http://api.qa.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_QA_URL_SSL = "https://api.qa.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_DEV_URL = "http://api.dev.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_DEV_URL_SSL = "https://api.dev.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_PRODUCTION_URL = "https://api.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_PRODUCTION_URL_SSL = "https://api.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_URL = "https://api.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_API_SERVICES_URL_SSL = "https://api.gamesplatform.example/Services/V1/LottoApi.svc/";
    private final static String SERVER_BASE_URL = "https://api.gamesplatform.example/";
    private final static String SERVER_BASE_URL_SSL = "https://api.gamesplatform.example/";

    public static final int FORMAT_DATE_TIME_ONE = 1;

    /**
     * Each prefix already ends in '=', so one query pair is the prefix plus a value, and pairs are
     * joined with AMPERSAND. For example, EMAIL_PARAM + v + AMPERSAND + PASSWORD_PARAM + w gives
     * Email=v&Password=w. Nothing here encodes the values.
     */
    public static final String COUNTRY_CODE_PARAM="CountryCode=";
    public static final String LANGUAGE_CODE_PARAM="LanguageCode=";
    public static final String CURRENCY_CODE_PARAM="CurrencyCode=";
    public static final String FIRST_NAME_PARAM="FirstName=";
    public static final String LAST_NAME_PARAM="LastName=";
    public static final String EMAIL_PARAM="Email=";
    public static final String CELL_PHONE_PARAM="CellPhone=";
    public static final String HOME_PHONE_PARAM="HomePhone=";
    public static final String DEVICE_PARAM="Device=";
    public static final String PLATFORM_PARAM="Platform=";
    public static final String ALLOW_MARKET_EMAIL_PARAM="AllowMarketingEmail=";
    public static final String BIRTH_DATE_PARAM="DisplayBirthDate=";
    public static final String GENDER_PARAM="Gender=";
    public static final String IMAGE_LIB_PARAM="ImageLibTypeID=";
    public static final String PASSWORD_PARAM="Password=";
    public static final String CONFIRM_PASSWORD_PARAM="ConfirmPassword=";
    public static final String AMPERSAND ="&";
    public static final String ADDRESS_PARAM="Address=";
    public static final String CITY_PARAM="City=";
    public static final String ZIP_CODE_PARAM="ZipCode=";
    public static final String BRAND_ID_PARAM = "BrandID=";
    public static final String PUSH_NOTIFICATIONS_SENDER_ID = "YOUR_GCM_SENDER_ID";


    /**
     * The value is the standard Java cryptography name of PBKDF2 key derivation with HMAC-SHA1,
     * which is an algorithm name, not key material.
     */
    public static final String CRYPTIC_KEY="PBKDF2WithHmacSHA1";

    public final static String CLIENT_API_VERSION = "1";
    public final static String CLIENT_VERSION = "A1.3.5.9";
    /**
     * Permission levels and verification statuses share the strings FUL and PAR. A code alone
     * therefore does not say which set it belongs to; compare it only against the set that matches
     * the field it was read from.
     */
    public final static String PLAYER_PERMISSION_LEVEL_FULLY_VERIFIED = "FUL";
    public final static String PLAYER_PERMISSION_LEVEL_PARTIAL = "PAR";
    public final static String PLAYER_PERMISSION_LEVEL_SOFORT_LIMITED = "INT";
    public final static String PLAYER_VERIFICATION_STATUS_UNVERIFIED = "UNV";
    public final static String PLAYER_VERIFICATION_STATUS_PARTIAL = "PAR";
    public final static String PLAYER_VERIFICATION_STATUS_ID_VERIFIED = "IDV";
    public final static String PLAYER_VERIFICATION_STATUS_BANK_VERIFIED = "BNK";
    public final static String PLAYER_VERIFICATION_STATUS_FULLY_VERIFIED = "FUL";
	public static final String PLATFORM_SMARTPHONE = "A";
	public static final int BRAND_ID = 1;

    /**
     * Returns BRAND_ID, which is 1. getPlatform below likewise returns PLATFORM_SMARTPHONE, which
     * is "A".
     */
    public static int getBrandId() {
		return BRAND_ID;
	}

	public static String getPlatform() {
        return PLATFORM_SMARTPHONE;
    }

    public final static String FORMAT_DATE_SYSTEM = "dd/MM/yyy";
    public final static String FORMAT_DATE_TIME_SYSTEM = "dd/MM/yyy HH:mm";

    public final static String GAME_NAME_GLUCKSSPIRALE = "Glucksspirale";
	public final static String GAME_NAME_SPIEL77 = "Spiel 77";
	public final static String GAME_NAME_SUPER6 = "Super 6";

	/**
	 * Ticket type ids and game ids are separate numberings that overlap. The value 1 is both
	 * TICKET_TYPE_ID_LOTTO_6_OF_49 and GAME_ID_LOTTO_6_OF_49, but Glucksspirale is 2 as a ticket
	 * type and 4 as a game, so never use one kind of id where the other is expected.
	 */
	public static final int TICKET_TYPE_ID_LOTTO_6_OF_49 = 1;
	public static final int TICKET_TYPE_ID_GLUCKSSPIRALE = 2;
	public static final int TICKET_TYPE_ID_EURO_JACKPOT = 3;
	public static final int GAME_ID_LOTTO_6_OF_49= 1;
	public static final int GAME_ID_SPIEL_77 = 2;
	public static final int GAME_ID_SUPER_6= 3;
	public static final int GAME_ID_GLUCKSSPIRALE = 4;
	public static final int GAME_ID_EURO_JACKPOT = 5;
	public static final int GAME_ID_KENO= 6;
	public static final int GAME_ID_PLUS_5= 7;
	/**
	 * In java.text.SimpleDateFormat letters this is two-digit day, two-digit month and four-digit
	 * year separated by dots, so day 5 of month 3 prints as 05.03. followed by the year. The time
	 * variant adds a space and 24-hour HH:mm.
	 */
	public static final String FORMAT_DATE_STRING_ONE = "dd.MM.yyyy";
	public static final String FORMAT_DATE_TIME_STRING_ONE = "dd.MM.yyyy HH:mm";

	public static final String SOFORT_RETURN_URL_INDEX = "/blank.html";

	//------------------------------------------------------------------------------------
	//--------------        CURRENCY FORMAT
	//-------------------------------------------------------------------------------------
	public final static int FORMAT_CURRENCY_ONE = 1;
	/**
	 * Read as a java.text.DecimalFormat pattern, this groups integer digits in threes and keeps up
	 * to three fraction digits without padding. With comma and dot symbols, 1234.5 would print as
	 * 1,234.5.
	 */
	public final static String FORMAT_CURRENCY_STRING_ONE = "###,###.###";
	public final static int FORMAT_DATE_ZERO = 0;
	public static final int FORMAT_DATE_ONE = 1;
	public final static int FORMAT_DATE_TIME_ZERO = 0;

	/**
	 * Update decisions are single-letter codes: R for recommended and F for forced.
	 */
	public final static String UPDATE_RECOMMENDED       = "R";
	public final static String UPDATE_FORCE             = "F";

	public static final String PLAYER_PAYMENT_METHOD_TYPE_ELECTRONIC_WIRE_TRANSFER="EW";
	public static final String PLAYER_PAYMENT_METHOD_TYPE_DIRECT_DEBIT="DD";
	public static final String PLAYER_PAYMENT_METHOD_TYPE_CREDIT_CARD="CC";
	public static final String PLAYER_PAYMENT_METHOD_TYPE_WALLET="PW";

	public static final String LOG_EVENT_NAVIGATE = "Navigate";

	/**
	 * PAY_WITH_* values 0 to 5 are one local numbering of payment routes, separate from the
	 * PAYMENT_METHOD_ID_* numbering below. DEPOSIT_OPTIONS_UNAVAILABLE is -1, so it cannot collide
	 * with any of them.
	 */
	public static final int PAY_WITH_NOT_SET = 0;
	public static final int PAY_WITH_DEPOSIT = 1;
	public static final int PAY_WITH_CREDIT_CARD = 2;
	public static final int PAY_WITH_BANK_ACCOUNT = 3;
	public static final int PAY_WITH_SOFORT = 4;
	public static final int PAY_WITH_PAYPAL = 5;
	public static final int DEPOSIT_OPTIONS_UNAVAILABLE = -1;

	//Payment methods:
	public static final int PAYMENT_METHOD_ID_WALLET = 1;
	public static final int PAYMENT_METHOD_ID_VISA = 10;
	public static final int PAYMENT_METHOD_ID_MASTERCARD = 11;
	public static final int PAYMENT_METHOD_ID_DIRECT_DEBIT = 81;
	public static final int PAYMENT_METHOD_ID_SOFORT = 36;
	public static final int PAYMENT_METHOD_ID_PAYPAL = 37;

	public static final int SHOPPING_CART_ITEMS_MAX = 25;

	public static final int DEFAULT_PAGE_SIZE = 10;

	public static final int BANK_CODE_LENGTH = 8;
	public static final int IBAN_LENGTH = 22;
	public static final int CREDIT_CARD_NUMBER_LENGTH = 16;

	/**
	 * 12 * 60 * 60 is 43200 seconds, and the line below gives 60 * 60, which is 3600.
	 */
	public static final int SECONDS_IN_TWELVE_HOURS = 12 * 60 * 60; // 12 hours
	public static final int SECONDS_IN_ONE_HOUR = 60 * 60; // 1 hours

	/**
	 * HIGH is 30 and LOW is 40, so a larger number means lower severity here. Compare these for
	 * equality rather than assuming a higher value is worse.
	 */
	public static final int LOG_EVENT_SEVERITY_HIGH = 30;
	public final static int LOG_EVENT_SEVERITY_LOW = 40;

	public static final String PIN_CODE_STATUS_VERIFIED = "VER";
	public static final String PIN_CODE_STATUS_REQUESTED = "REQ";
	public static final String PIN_CODE_STATUS_SENT = "SNT";

	/**
	 * Message types share one int range: 0 means none, 1 and 2 pick a message, and
	 * SOFORT_MESSAGE_TYPE_ERROR is -1. Any new type needs a value distinct from all four.
	 */
	public static final int MESSAGE_NEED_BANK_ACCOUNT = 1;
	public static final int MESSAGE_HAS_SUBSCRIPTION = 2;
	public static final int MESSAGE_TYPE_NONE = 0;
	public static final int SOFORT_MESSAGE_TYPE_ERROR = -1;

	public static final long SOFORT_SPAN_BETWEEN_TRIES = 3000L;
	public static final int SOFORT_WAIT_COUNT_MAX = 7;

	public static final int REQUIRED_ZIP_LENGTH = 5;
	public static final int MINIMUM_USER_AGE = 18;
	public static final int MINIMUM_PASSWORD_LENGTH = 6;
	public static final int MAX_PASSWORD_LENGTH = 25;
	public static final int MINIMUM_TEXT_LENGTH = 2;
	public static final int MAXIMUM_TEXT_LENGTH = 50;

	public static final int STORE_GOOGLE_PLAY = 6;
	public static final int STORE_GO_LOTTO_WEB_SITE = 1;

	public static final int SOCIAL_AUTO_LOGIN_TIMEOUT = 30000;
	public static final int EW_TRANSACTION_TIMEOUT = 30000;
}
