/*
 * Shows a web page inside the app. onCreate reads a "webURL" extra from the launching intent. When
 * that value is non-empty, it sets up the layout's WebView with JavaScript and automatic image
 * loading, then loads the page. The nested client keeps every link the page follows inside that
 * same WebView.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvimex.projecttoe.R;

public class ActivityWebViewURL extends ActivityBase{
    WebView browser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = (String) getIntent().getExtras().get("title");
        String webURL = (String) getIntent().getExtras().get("webURL");
        if ((webURL != null) && (!webURL.isEmpty())) {
            browser = (WebView) findViewById(R.id.webview);
            browser.setWebViewClient(new CustomBrowser(this));
            browser.getSettings().setLoadsImagesAutomatically(true);
            browser.getSettings().setJavaScriptEnabled(true);
            browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            browser.loadUrl(webURL);
        }
    }
    protected class CustomBrowser extends WebViewClient {
        ActivityWebViewURL activity;

        public CustomBrowser(ActivityWebViewURL activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true stops the system from handing the link to an
            // outside browser app.
            view.loadUrl(url);
            return true;
        }
    }
}
