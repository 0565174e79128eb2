/*
 * Supplies the URL that UrlTextFieldTextWatcher forces the field to show.
 */
package com.cynotec.sofortbankingmobile;

public interface UrlWatcher {
    String GetCurrentUrl();
}
