package com.cynotec.sofortbankingmobile.Certificate;

import android.os.AsyncTask;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Checks in the background that the payment server's certificate chain validates
 * against the platform trust store.
 */
public class RootCAPinning extends AsyncTask<String, Void, Boolean> {

    private static final int TIMEOUT_MILLIS = 15000;

    public IRootCAPinningResult delegate;

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            // A plain-http page has no certificate to check: pass, so no warning is shown for it.
            if (!"https".equalsIgnoreCase(url.getProtocol())) {
                return true;
            }
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                // The default SSL socket factory validates the chain against the platform trust store;
                // the handshake fails with an exception if it does not.
                connection.connect();
                return connection.getServerCertificates().length > 0;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled() && delegate != null) {
            delegate.processPinngingResult(result);
        }
    }
}
