/*
 * Pairs one transaction history record with a list item type, either
 * TRANSACTION_HISTORY_LIST_ITEM_MORE (1) or TRANSACTION_HISTORY_LIST_ITEM_REGULAR (2), and a
 * selection flag.
 */
package eu.valvolix.web.cashmanagement;

import eu.valvolix.web.dataobjects.TransactionHistoryData;

public class TransactionHistoryListItem {
    public static final int TRANSACTION_HISTORY_LIST_ITEM_MORE = 1;
    public static final int TRANSACTION_HISTORY_LIST_ITEM_REGULAR = 2;

    public TransactionHistoryData mTransactionHistoryData;
    /**
     * Defaults to 0, but the constructor always replaces it with the given type.
     */
    public int mTransactionHistoryItemType = 0;
    public boolean isSelected = false;

    public TransactionHistoryListItem(int type, TransactionHistoryData transactionHistoryData) {
        mTransactionHistoryItemType = type;
        mTransactionHistoryData = transactionHistoryData;
    }
}
