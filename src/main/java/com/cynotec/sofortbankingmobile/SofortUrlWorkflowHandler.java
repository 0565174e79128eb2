package com.cynotec.sofortbankingmobile;

import android.net.Uri;

import com.cynotec.sofortbankingmobile.ui.UrlListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the end of the payment flow once the web view reaches the return URL.
 */
public class SofortUrlWorkflowHandler implements UrlListener {

    /** Path of the return URL the app sends with its deposit. */
    private static final String RETURN_URL_INDEX = "/blank.html";

    private final List<TransactionCompletedListener> transactionCompletedListeners = new ArrayList<TransactionCompletedListener>();
    private boolean completed;

    public SofortUrlWorkflowHandler() {
    }

    public void addTransactionCompletedListener(TransactionCompletedListener listener) {
        transactionCompletedListeners.add(listener);
    }

    @Override
    public void urlChanged(String url) {
        if (completed || url == null) {
            return;
        }
        String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith(RETURN_URL_INDEX)) {
            completed = true;
            for (TransactionCompletedListener listener : transactionCompletedListeners) {
                listener.transactionCompleted();
            }
        }
    }
}
