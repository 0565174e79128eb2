/*
 * Checks that a payment URL string is an absolute http or https address with a host.
 */
package com.cynotec.sofortbankingmobile;

import java.net.MalformedURLException;
import java.net.URL;

public class PaymentUrlValidator {

    public PaymentUrlValidator() {
    }

    /**
     * True for an absolute http or https URL with a host.
     */
    public boolean isValid(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        String protocol = parsed.getProtocol();
        String host = parsed.getHost();
        return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                && host != null && !host.isEmpty();
    }
}
