/*
 * Shows a tutorial page from the app's assets in a WebView inside an untitled dialog with a
 * transparent window, and dismisses the dialog from a close button. The WebView has JavaScript and
 * file access enabled and gets client subclasses that add no overrides.
 */
package eu.valvolix.web.tutorial;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import eu.valvolix.web.R;

public class TutorialWebViewFragment extends DialogFragment {

    private WebView mTutorialWebView;

    public TutorialWebViewFragment() {

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.web_view_fragment_layout, container, false);

        // getDialog() is non-null only when the fragment is shown as a dialog, so it must be shown
        // with show() rather than embedded.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mTutorialWebView = (WebView) view.findViewById(R.id.fragmentWebView);
        mTutorialWebView.getSettings().setJavaScriptEnabled(true);
        mTutorialWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mTutorialWebView.getSettings().setAllowFileAccess(true);
        mTutorialWebView.setEnabled(true);

        // Neither client overrides anything. Setting a WebViewClient keeps link navigation inside
        // this WebView instead of passing URLs to another app.
        mTutorialWebView.setWebChromeClient(new LottoChromeClient());
        mTutorialWebView.setWebViewClient(new LottoWebViewClient());

        mTutorialWebView.loadUrl("file:///android_asset/tutorial.html");

        Button closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        return view;
    }

    private class LottoWebViewClient extends WebViewClient {
    }

    private class LottoChromeClient extends WebChromeClient {
    }
}
