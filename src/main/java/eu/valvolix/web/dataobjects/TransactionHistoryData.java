package eu.valvolix.web.dataobjects;

/**
 * One row of transaction history; the value and the date are held as strings.
 */
public class TransactionHistoryData {
    public int PlayerTransactionID;
    public String TransactionDescription;
    public String TransactionValue;
    public String TransactionDate;
    /**
     * __type is an ordinary field and starts empty, like the other strings.
     */
    public String __type;

    public TransactionHistoryData() {
        TransactionDescription = "";
        TransactionValue = "";
        TransactionDate = "";
        __type = "";
    }
}
