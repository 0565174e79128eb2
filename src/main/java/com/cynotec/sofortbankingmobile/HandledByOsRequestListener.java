/*
 * SofortWebViewClient calls this with each link whose scheme isn't http or https.
 */
package com.cynotec.sofortbankingmobile;

public interface HandledByOsRequestListener {
    void handleByOsRequest(String url);
}
