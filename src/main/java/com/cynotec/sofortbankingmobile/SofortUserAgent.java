/*
 * Returns one constant name/version token meant for the user-agent string.
 */
package com.cynotec.sofortbankingmobile;

public class SofortUserAgent {

    private static final String USER_AGENT_EXTENSION = "SofortBankingMobile/1.0";

    public SofortUserAgent() {
    }

    public String GetUserAgentExtension() {
        return USER_AGENT_EXTENSION;
    }
}
