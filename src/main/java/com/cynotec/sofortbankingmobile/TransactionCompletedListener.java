/*
 * SofortUrlWorkflowHandler calls this once, when the return page is reached.
 */
package com.cynotec.sofortbankingmobile;

public interface TransactionCompletedListener {
    void transactionCompleted();
}
