/*
 * Request that names a player transaction by id, sent with the session data.
 */
package eu.valvolix.web.dataobjects;

public class PlayerPaymentMethodUpdateByProcessorData {
    public SessionData sessionData;
    public int playerTransactionId;
}
