/*
 * Pairs numeric client error ids with description strings and holds a separator line for joining
 * error texts.
 */
package eu.valvolix.web.baseactivity;

public class ClientErrorDescriptor
{
    /**
     * The ids and descriptions are non-final statics, so any code can reassign them at run time;
     * only the separator is a constant.
     */
    public static int ERROR_GENERAL_NETWORK_COMMUNICATION_ID = 1;
    public static String ERROR_GENERAL_NETWORK_COMMUNICATION_DESCRIPTION = "";

    public static int ERROR_WRONG_BRAND_INFO_ID = 2;
    public static String ERROR_WRONG_BRAND_INFO_DESCRIPTION = "getBrandInfo Json is invalid";

    public static int ERROR_ON_ADD_OR_UPDATE_PAYMENT_METHOD = 3;
    public static String ERROR_ADD_OR_UPDATE_PAYMENT_METHOD_DESCRIPTION = "doPlayerPaymentMethodAddOrUpdate method got exception";

    public static final String ERRORS_SEPARATOR = "\n\r<----------------------------------------------------------------->\n\r";
}
