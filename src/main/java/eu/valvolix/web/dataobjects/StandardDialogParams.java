/*
 * Describes a standard dialog through its title, text, button labels and cancellable flag, plus
 * int action codes for the positive button, the negative button and after login; it implements
 * Serializable.
 */
package eu.valvolix.web.dataobjects;

public class StandardDialogParams implements java.io.Serializable {

    /**
     * These codes are meant to be stored in mActionOnPositive or mActionOnNegative, and they run
     * from 1 to 14, so the constructor's default of 0 matches none of them.
     */
    public static final int ACTION_ON_POSITIVE_GO_TO_LOGIN = 1;
    public static final int ACTION_ON_POSITIVE_DISMISS_ME = 2;

    public static final int ACTION_ON_NEGATIVE_DISMISS_ME = 3;
    public static final int ACTION_ON_NEGATIVE_GO_TO_LOGIN = 4;

    public static final int ACTION_ON_POSITIVE_CALL_ON_FAILURE = 5;
    public static final int ACTION_ON_POSITIVE_EXIT_APP = 6;
    public static final int ACTION_ON_POSITIVE_GO_TO_PLAYER_STATUS = 7;
    public static final int ACTION_ON_POSITIVE_GO_TO_PAYMENT_METHODS = 8;
    public static final int ACTION_ON_NEGATIVE_GO_TO_PAYMENT_METHODS_AFTER_PURCHASE = 6;
    public static final int ACTION_ON_POSITIVE_SHOW_ADD_BANK_DIALOG_IN_TICKETS_ACTIVITY = 11;
    public static final int ACTION_ON_NEGATIVE_SHOW_NO_SUBSCRIPTION_WARNING = 10;
    public static final int ACTION_ON_NEGATIVE_SEND_APP_TO_BACKGROUND = 11;
    public static final int ACTION_ON_POSITIVE_SHOW_ADD_BANK_DIALOG_IN_TRANSACTIONS_ACTIVITY = 12;

    public static final int ACTION_ON_POSITIVE_GO_TO_PAYMENT_METHODS_OPTIONS_ACTIVITY = 13;
    public static final int ACTION_ON_POSITIVE_OPEN_PAYMENT_METHODS_OPTIONS_ACTIVITY = 14;


    /**
     * Every text field starts as an empty string rather than null.
     */
    public String mTitle;
    public String mText;
    public String mPositiveButtonText;
    public String mNegativeButtonText;

    /**
     * Dialogs are not cancellable unless this flag is set.
     */
    public boolean isCancellable;

    public int mActionOnPositive;
    public int mActionOnNegative;
    /**
     * mActionAfterLogin also starts at 0, which matches none of the constants above.
     */
    public int mActionAfterLogin;

    public StandardDialogParams() {
        mTitle = "";
        mText = "";
        mPositiveButtonText = "";
        mNegativeButtonText = "";

        isCancellable = false;

        mActionOnPositive = 0;
        mActionOnNegative = 0;

        mActionAfterLogin = 0;

    }
}
