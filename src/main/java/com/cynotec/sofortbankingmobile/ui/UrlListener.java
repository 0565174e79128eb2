/*
 * SofortWebViewClient calls this with the URL of every finished page.
 */
package com.cynotec.sofortbankingmobile.ui;

public interface UrlListener {
    void urlChanged(String url);
}
