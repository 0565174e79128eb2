package eu.valvolix.web.dataobjects;

import java.util.List;

/**
 * History rows with errors and a success flag that starts false; both lists stay null until set.
 */
public class TransactionsHistoryResponse {
    public List<TransactionHistoryData> PlayersTransactions;
    public List<ErrorMessage> Errors;
    public boolean IsSucceeded;

    public TransactionsHistoryResponse() {
        IsSucceeded = false;
    }
}
