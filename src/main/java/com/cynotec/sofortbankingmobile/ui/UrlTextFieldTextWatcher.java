/*
 * Overwrites each edit to the URL field with the watcher's current URL, so typed text never stays
 * in the field.
 */
package com.cynotec.sofortbankingmobile.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.cynotec.sofortbankingmobile.UrlWatcher;

/**
 * Keeps the URL field showing the URL the web view really has loaded.
 */
public class UrlTextFieldTextWatcher implements TextWatcher {

    private final UrlWatcher watcher;
    /**
     * Guards against recursion, because replace() fires afterTextChanged again on the same
     * Editable.
     */
    private boolean updating;

    public UrlTextFieldTextWatcher(UrlWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        String currentUrl = watcher.GetCurrentUrl();
        // A null URL leaves the user's text alone. Equal text needs no replace, which also ends
        // the loop.
        if (currentUrl != null && !currentUrl.equals(s.toString())) {
            updating = true;
            try {
                s.replace(0, s.length(), currentUrl);
            } finally {
                // Resetting in finally keeps later edits corrected even if replace throws.
                updating = false;
            }
        }
    }
}
