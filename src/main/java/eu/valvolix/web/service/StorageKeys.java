/*
 * Defines only public static final String constants, each a fixed key name, so code elsewhere can
 * share one spelling instead of repeating a literal. The constants fall into groups: cart and
 * purchase-result values, per-game lotto state, then service request data, responses and matching
 * errors keys. No two constants share a value, and a new key must keep that so it does not collide
 * with another entry. Each one is a compile-time constant, so Java copies its value into every
 * class that uses it, and changing a value means recompiling those classes too.
 */
package eu.valvolix.web.service;

/**
 * Every member is static, so callers read keys through the class name rather than an instance.
 */
public class StorageKeys {
    /**
     * Shopping cart
     */
    public final static String KEY_SHOPPING_CART = "key.shopping.cart";

    /**
     * Shopping cart local data
     */
    public final static String KEY_SHOPPING_CART_LOCAL_DATA = "key.shopping.cart.local.data";

    /**
     * Result dialog - whether the previous dialog was shown from a purchase
     */
    public final static String KEY_RESULT_DIALOG_FROM_PURCHASE = "key.result.dialog.from.purchase";

    /**
     * Info string for the normal ticket popup
     */
    public final static String KEY_TICKET_NORMAL_POPUP_INFO_STRING = "key.ticket.normal.popup.info.string";

    /**
     * Stores the payment processor message for the subscription case
     */
    public final static String KEY_RESULT_PAYMENT_PROCESSOR_MESSAGE_SUBSCRIPTION = "key.result.payment.processor.message.subscription";

    /**
     * Stores the payment processor message for the bank account case
     */
    public final static String KEY_RESULT_PAYMENT_PROCESSOR_MESSAGE_BANK = "key.result.payment.processor.message.bank";

    /**
     * Stores the payment processor message telling what the order was payed with
     */
    public final static String KEY_RESULT_PAYMENT_PROCESSOR_PAYED_WITH = "key.result.payment.processor.payed.with";

    /**
     * Lotto settings state
     */
    public final static String KEY_LOTTO_SETTINGS_STATE = "key.lotto.settings.state";

    /**
     * EuroJackpot maps array
     */
    public final static String KEY_EUROJACKPOT_MAPS_ARRAY = "key.lotto.ejp.maps.array";
    /**
     * EuroJackpot filled line numbers
     */
    public final static String KEY_EUROJACKPOT_FILLED_LINE_NUMBERS = "key.lotto.ejp.filled.lines.numbers";
    /**
     * Ten Euro Jackpot filled line numbers
     */
    public final static String KEY_EUROJACKPOT_TEN_FILLED_LINE_NUMBERS = "key.lotto.ejp.ten.filled.lines.numbers";
    /**
     * Ten Euro Jackpot maps array
     */
    public final static String KEY_EUROJACKPOT_TEN_MAPS_ARRAY = "key.lotto.ejp.ten.maps.array";
    /**
     * Euro Jackpot settings state
     */
    public final static String KEY_EUROJACKPOT_SETTINGS_STATE = "key.lotto.ejp.settings.state";

    /**
     * Lotto 6aus49 maps array
     */
    public final static String KEY_LOTTO_49_MAPS_ARRAY = "key.lotto.49.maps.array";
    /**
     * Lotto 6aus49 filled line numbers
     */
    public final static String KEY_LOTTO_49_FILLED_LINE_NUMBERS = "key.lotto.49.filled.lines.numbers";

    /**
     * SYSTEM - map of numbers introduced by user
     */
    public final static String KEY_SYSTEM_MAP = "key.lotto.system.map";
    /**
     * SYSTEM - system line combination id
     */
    public final static String KEY_SYSTEM_LINE_COMBINATION_ID = "key.lotto.system.line.combination.id";
    /**
     * SYSTEM - number of lines
     */
    public final static String KEY_SYSTEM_NUMBER_OF_LINES = "key.lotto.system.number.of.lines";
    /**
     * SYSTEM - filled line numbers
     */
    public final static String KEY_SYSTEM_FILLED_LINE_NUMBERS = "key.lotto.system.filled.lines.numbers";

    /**
     * Glucksspirale settings state
     */
    public final static String KEY_GLUCKSSPIRALE_SETTINGS_STATE = "key.gsp.settings.state";

    /**
     * Whether a game was purchased
     */
    public final static String KEY_GAME_PURCHASED = "key.lotto.game.purchased";

    /**
     * Last calculated iban
     */
    public final static String KEY_CALCULATED_IBAN = "key.calculated.iban";

    /**
     * Pin code verification status
     */
    public final static String KEY_VERIFICATION_STATUS = "key.verification.status";


    /// keys for storing service data and errors
    public final static String KEY_LOGIN_INFO = "key.lotto.login.info";

    /**
     * Registration data is split across two keys, step one and step two, and each has its own
     * errors key further down.
     */
    public final static String KEY_REGISTER_DATA_STEP_ONE = "key.lotto.register.data.step.one";
    public final static String KEY_REGISTER_DATA_STEP_TWO = "key.lotto.register.data.step.two";

    /**
     * Change-password and new-password request data use separate keys, and the update-password
     * request data below is a third, distinct key.
     */
    public final static String KEY_CHANGE_PASSWORD_REQUEST_DATA = "key.lotto.change.password.request.data";
    public final static String KEY_NEW_PASSWORD_REQUEST_DATA = "key.lotto.new.password.request.data";

    public final static String KEY_CLIENT_DATA_TIME_CURRENCY_FORMAT_IDS = "key.lotto.client.data.time.currency.format.ids";

    /**
     * Most errors keys end in ".errors", but the pin code and verification status ones end in
     * ".error", so no key should be built by appending a suffix to another.
     */
    public final static String KEY_BRANDING_INFO_ERRORS = "key.lotto.branding.info.errors";
    public final static String KEY_LOGIN_ERRORS = "key.lotto.login.errors";
    public final static String KEY_REGISTER_STEP_ONE_ERRORS = "key.lotto.register.step.one.errors";
    public final static String KEY_REGISTER_STEP_TWO_ERRORS = "key.lotto.register.step.two.errors";
    /**
     * This value starts with "key." rather than "key.lotto.", like the IBAN key above, so the
     * prefix does not show which keys belong to the lotto services.
     */
    public final static String KEY_CALCULATE_IBAN_ERRORS = "key.calculate.iban.errors";
    public final static String KEY_BET_RESPONSE = "key.lotto.bet.response";
    public final static String KEY_BET_RESPONSE_ERRORS = "key.lotto.bet.response.errors";
    public final static String KEY_CASHOUT_RESPONSE = "key.lotto.cashout.response";
    /**
     * The name says add cashout, but the value is the cashout response value plus ".errors", so
     * search by value when tracing where this key is used.
     */
    public final static String KEY_ADD_CASHOUT_RESPONSE_ERRORS = "key.lotto.cashout.response.errors";
    public final static String KEY_DEPOSIT_RESPONSE = "key.lotto.deposit.response";
    /**
     * The value names only the add payment method errors, not the bet part that appears in the
     * constant name.
     */
    public final static String KEY_BET_AND_ADD_PAYMENT_METHOD_ERRORS = "key.lotto.add.payment.method.errors";
    public final static String KEY_DRAW_RESULTS_RESPONSE_ERRORS = "key.lotto.draw.results.errors";

    public final static String KEY_FACEBOOK_INFO = "key.facebook.info";

    public final static String KEY_BET_DATA = "key.lotto.bet.data";

    /**
     * Singular "error" suffix, unlike most errors keys in this class.
     */
    public final static String KEY_PIN_CODE_ERRORS = "key.pin.code.error";
    public final static String KEY_VERIFICATION_STATUS_ERRORS = "key.verification.status.error";
    public final static String KEY_NEWSFEED_LIST = "key.newsfeed.list";
    public final static String KEY_NEWSFEED_LIST_ERRORS = "key.newsfeed.list.errors";

    /**
     * Distinct from both the pin code errors key and the verification status keys, although all
     * three concern pin checks.
     */
    public final static String KEY_VERIFY_PIN_CODE = "key.verify.pin.code";

    /**
     * The prizes key is the game draws value plus ".prizes", so a prefix match on the draws value
     * would also catch the prizes key.
     */
    public final static String KEY_DRAW_RESULTS_GAME_DRAWS = "key.lotto.draw.results.game.draws";
    public final static String KEY_DRAW_RESULTS_GAME_DRAWS_PRIZES = "key.lotto.draw.results.game.draws.prizes";


    public final static String KEY_BONUS_ELIGIBILITY = "key.bonus.eligibility";

    /**
     * Player deposit limits list
     */
    public final static String KEY_PLAYER_LIMITS_LIST = "key.deposit.limits.list";
    /**
     * Pairs with the limits list key above, whose value is "key.deposit.limits.list" even though
     * its name says player limits.
     */
    public final static String KEY_DEPOSIT_LIMITS_ERRORS = "key.deposit.limits.errors";

    /**
     * These three keys share the "key.player.payment.methods.options" start: the plain options,
     * the withdrawal variant and the errors.
     */
    public final static String KEY_PLAYER_PAYMENT_METHODS_OPTIONS = "key.player.payment.methods.options";
    public final static String KEY_PLAYER_PAYMENT_METHODS_OPTIONS_WITHDRAWAL = "key.player.payment.methods.options.withdrawal";
    public final static String KEY_PLAYER_PAYMENT_METHODS_OPTIONS_ERRORS = "key.player.payment.methods.options.errors";

    /**
     * Connect and abandon each have their own errors key, and no data key exists for either.
     */
    public final static String KEY_SOCIAL_NETWORK_CONNECT_ERRORS = "key.social.network.connect.errors";
    public final static String KEY_SOCIAL_NETWORK_ABANDON_ERRORS = "key.social.network.abandon.errors";

    /**
     * The errors key comes before its data key here, and its value is the data value plus
     * ".errors".
     */
    public final static String KEY_PLAYER_PAYMENT_METHODS_UPDATE_BY_PROCESSOR_ERRORS = "key.player.payment.methods.update.by.processor.errors";
    public final static String KEY_PLAYER_PAYMENT_METHODS_UPDATE_BY_PROCESSOR = "key.player.payment.methods.update.by.processor";

    /**
     * Differs from the options keys by its "key.lotto." prefix and by having no ".options" part.
     */
    public final static String KEY_PLAYER_PAYMENT_METHODS = "key.lotto.player.payment.methods";

    public final static String KEY_PLAYER_UPDATE_ERRORS = "key.player.update.errors";

    /**
     * The value ends in ".do", which keeps it distinct from the branding info errors key even
     * though both start with "key.lotto.branding.info".
     */
    public final static String KEY_LOTTO_BRANDING_INFO = "key.lotto.branding.info.do";

    public final static String KEY_PLAYER_TICKETS_LIST_RESPONSE = "key.lotto.player.tickets.list";

    /**
     * Errors key for ticket details; its value adds ".errors" to the details value on the next
     * line.
     */
    public final static String KEY_PLAYER_TICKET_RESPONSE_ERRORS = "key.lotto.player.ticket.details.errors";
    public final static String KEY_PLAYER_TICKET_DETAILS_RESPONSE = "key.lotto.player.ticket.details";

    /**
     * The value uses the singular "transaction" while the constant name uses the plural.
     */
    public final static String KEY_PLAYER_TRANSACTIONS_HISTORY = "key.lotto.player.transaction.history";
    public final static String KEY_PLAYER_TRANSACTIONS_HISTORY_ERRORS = "key.lotto.player.transaction.history.errors";

    /**
     * Its value "key.lotto.update.password.errors" drops the "request.data" part of the name,
     * while the update password data key below keeps it.
     */
    public final static String KEY_UPDATE_PASSWORD_REQUEST_DATA_ERRORS = "key.lotto.update.password.errors";

    public final static String KEY_CURRENT_PLAYER_MESSAGES = "key.lotto.player.messages";

    public final static String KEY_UPDATE_PASSWORD_REQUEST_DATA = "key.lotto.update.password.request.data";
    /**
     * The value leaves "update" out of the name: "key.lotto.player.details.request.data".
     */
    public final static String KEY_UPDATE_PLAYER_DETAILS_REQUEST_DATA = "key.lotto.player.details.request.data";
    public final static String KEY_UPDATE_PLAYER_DETAILS_ERRORS = "key.lotto.player.details.errors";

    /**
     * Push notification preferences and their errors follow the same value-plus-".errors" pattern.
     */
    public final static String KEY_PUSH_NOTIFICATION_PREFERENCES = "key.lotto.push.notification.preferences";
    public final static String KEY_PUSH_NOTIFICATION_PREFERENCES_ERRORS = "key.lotto.push.notification.preferences.errors";

    /**
     * These two values are upper case with underscores rather than dotted keys, and they begin
     * with RECEIVED even though the constant names do not.
     */
    public final static String KEY_PUSH_NOTIFICATION_APP_EVENT_VALUE = "RECEIVED_PUSH_NOTIFICATION_APP_EVENT_VALUE";
    public final static String KEY_PUSH_NOTIFICATION_APP_EVENT_ID = "RECEIVED_PUSH_NOTIFICATION_APP_EVENT_ID";
}
