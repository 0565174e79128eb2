/*
 * Routes a WebView's navigation events. The URL of each finished page goes to the registered
 * UrlListeners, starting with the workflow handler given to the constructor. Links whose scheme
 * isn't http or https go to the HandledByOsRequestListeners instead of loading in the view.
 */
package com.cynotec.sofortbankingmobile;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynotec.sofortbankingmobile.ui.UrlListener;

import java.util.ArrayList;
import java.util.List;

public class SofortWebViewClient extends WebViewClient {

    private final List<UrlListener> urlListeners = new ArrayList<UrlListener>();
    private final List<HandledByOsRequestListener> osRequestListeners = new ArrayList<HandledByOsRequestListener>();

    /**
     * The workflow handler is notified of every finished page, like any other URL listener.
     */
    public SofortWebViewClient(SofortUrlWorkflowHandler workflowHandler) {
        addUrlListener(workflowHandler);
    }

    public void addUrlListener(UrlListener listener) {
        // Duplicates are skipped, so adding the workflow handler again doesn't make it see a page
        // twice.
        if (!urlListeners.contains(listener)) {
            urlListeners.add(listener);
        }
    }

    public void addExecuteThroughNativeAppListener(HandledByOsRequestListener listener) {
        // No duplicate check here: a listener added twice gets each link twice.
        osRequestListeners.add(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (UrlListener listener : urlListeners) {
            listener.urlChanged(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // For example, "tel:0301234" has the scheme "tel" and goes to the listeners. A URL with no
        // scheme gives null and takes the same path.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // false lets the WebView load http and https pages itself.
            return false;
        }
        for (HandledByOsRequestListener listener : osRequestListeners) {
            listener.handleByOsRequest(url);
        }
        // true keeps the WebView from loading the link, even if no listener is registered to act
        // on it.
        return true;
    }
}
