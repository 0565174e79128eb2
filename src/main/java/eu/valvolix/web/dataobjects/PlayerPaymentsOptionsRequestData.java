/*
 * Request for payment options, giving a context string and the transaction total as a float.
 */
package eu.valvolix.web.dataobjects;

public class PlayerPaymentsOptionsRequestData {
    public SessionData sessionData;
    public String context;
    public float transactionTotal;
}
