/*
 * Holds fixed string tokens, one per tracked event: logins, registration steps, deposits, saved
 * payment details, game screen loads, checkout, home and menu clicks, and social sharing. These
 * are public static final String constants, so they are copied into calling classes at compile
 * time. A changed value only takes effect in callers that are recompiled.
 */
package eu.valvolix.web.baseactivity;

public class AdjustTrackerKeys
{
    public static final String ADJUST_TRACKER_KEYS_LOGIN_SUCCESSFUL = "sanjpc";
    /**
     * The registration tokens cover step one and three separate outcomes of step two, so each
     * outcome can be told apart.
     */
    public static final String ADJUST_TRACKER_KEYS_REGISTRATION_STEP_ONE = "411dhj";
    public static final String ADJUST_TRACKER_KEYS_REGISTRATION_STEP_TWO_UNVERIFIED= "5glc9i";
    public static final String ADJUST_TRACKER_KEYS_REGISTRATION_STEP_TWO_COMPLETED = "14bzn2";
    public static final String ADJUST_TRACKER_KEYS_REGISTRATION_STEP_TWO_ID_VERIFIED = "n8ljoc";
    public static final String ADJUST_TRACKER_KEYS_FTD = "trgnne";
    public static final String ADJUST_TRACKER_KEYS_DEPOSIT_SUCCESSFUL = "1k17bb";
    public static final String ADJUST_TRACKER_KEYS_BANK_DETAILS_ADDED = "i9x3mf";
    public static final String ADJUST_TRACKER_KEYS_CREDIT_CARD_ADDED = "vcsjoz";
    /**
     * Screen-load tokens, one for each game options screen and each ticket screen.
     */
    public static final String ADJUST_TRACKER_KEYS_GAME_OPTIONS_LOTTO_SCREEN_LOAD = "1lt8x6";
    public static final String ADJUST_TRACKER_KEYS_GAME_OPTIONS_EUROJACKPOT_SCREEN_LOAD = "i2szz1";
    public static final String ADJUST_TRACKER_KEYS_LOTTO_NORMAL_TICKET_SCREEN_LOAD = "aucdyd";
    public static final String ADJUST_TRACKER_KEYS_EUROJACKPOT_TICKET_SCREEN_LOAD = "5dei5t";
    public static final String ADJUST_TRACKER_KEYS_GLUCKSPIRALLE_TICKET_SCREEN_LOAD = "k80u9r";
    public static final String ADJUST_TRACKER_KEYS_CHECKOUT_PAYMENT_SUCCESSFUL = "k28go4";
    /**
     * The homescreen load event, then click events from the menu and from the homescreen for each
     * of the three games.
     */
    public static final String ADJUST_TRACKER_KEYS_HOMESCREEN_LOAD = "70f3nd";
    public static final String ADJUST_TRACKER_KEYS_MENU_LOTTO_CLICK = "f74cuf";
    public static final String ADJUST_TRACKER_KEYS_MENU_EJP_CLICK = "4q52de";
    public static final String ADJUST_TRACKER_KEYS_MENU_GSP_CLICK = "8lclve";
    public static final String ADJUST_TRACKER_KEYS_HOMESCREEN_LOTTO_CLICK = "7vlqhe";
    public static final String ADJUST_TRACKER_KEYS_HOMESCREEN_EJP_CLICK = "rrjeht";
    public static final String ADJUST_TRACKER_KEYS_HOMESCREEN_GSP_CLICK = "ga2v3j";
    public static final String ADJUST_TRACKER_KEYS_SOCIAL_SHARE = "4dghk9";
    public static final String ADJUST_TRACKER_KEYS_FB_LOGIN_SUCCESSFUL = "c8c4vx";
    public static final String ADJUST_TRACKER_KEYS_FB_REGISTRATION_STEP_ONE = "l6r9p4";
}
