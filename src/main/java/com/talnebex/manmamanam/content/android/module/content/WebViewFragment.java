/*
 * Shows a web page whose address comes from the "URLAddress" fragment argument, with JavaScript
 * turned off and a spinner shown until loading reaches 100. Navigation is checked in
 * shouldOverrideUrlLoading. An http or https link whose host matches one of four string resources
 * stays inside the WebView, and any other host or scheme is handed to the system as an ACTION_VIEW
 * intent.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.logger.Log;

public class WebViewFragment extends StandardFragment {
    private RotateLoading rotateloading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must supply arguments containing this key; the value is loaded only after
        // both clients are set up.
        String URLAddress = getArguments().getString("URLAddress");
        View rootView = inflater.inflate(R.layout.common_questions, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webViewCommonQuestion);
        rotateloading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // The spinner starts before the load begins and is stopped only by the chrome client
        // below.
        rotateloading.start();


        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, so the spinner is hidden once the page
                // reports it is complete.
                if (progress >= 100) {
                    rotateloading.setVisibility(View.GONE);
                    rotateloading.stop();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // handleUri calls getString and startActivity, which need the fragment to be
                // attached; when it is not, returning false lets the WebView load the URL itself.
                if (isAdded())
                    return handleUri(uri);
                return false;
            }

            private boolean handleUri(Uri uri) {
                Log.i("WebView", "Uri =" + uri);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                boolean openAsApplication = false;

                // For example, https with a host equal to one of the site resources returns false
                // and loads inline, while a mailto: link goes to the external branch.
                if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                    // Only the host is compared, ignoring case, so the path, query and port never
                    // affect the choice.
                    if (host.equalsIgnoreCase(getString(R.string.site_url_raw_www)) ||
                            (host.equalsIgnoreCase(getString(R.string.site_url_raw))) ||
                            (host.equalsIgnoreCase(getString(R.string.url_shortner_raw_www))) ||
                            (host.equalsIgnoreCase(getString(R.string.url_shortner_raw)))
                    )
                        return false;
                    else
                        openAsApplication = true;
                } else {
                    openAsApplication = true;
                }

                if (openAsApplication) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i("WebView", "No activity for Uri =" + uri);
                    }
                    return true;
                }
                return false;
            }

        });
        webView.loadUrl(URLAddress);
        return rootView;
    }
}
