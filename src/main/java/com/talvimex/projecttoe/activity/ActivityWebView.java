package com.talvimex.projecttoe.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvimex.projecttoe.R;

public class ActivityWebView extends ActivityBase {

    WebView browser;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        loadingDialog = new ProgressDialog(this);

        String title = (String) getIntent().getExtras().get("title");
        String webURL = (String) getIntent().getExtras().get("webURL");

        if (webURL != null && !webURL.isEmpty()) {

            startLoading();

            browser = (WebView) findViewById(R.id.webview);

            browser.setWebViewClient(new CustomBrowser(this));
            browser.getSettings().setLoadsImagesAutomatically(true);
            browser.getSettings().setJavaScriptEnabled(true);
            browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            browser.loadUrl(webURL);

        }
    }

    public void startLoading() {
        loadingDialog.setMessage("Loading ...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void stopLoading() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // browser stays null when no URL was given
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser != null && browser.canGoBack()) {
            browser.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected class CustomBrowser extends WebViewClient {

        ActivityWebView activity;

        public CustomBrowser(ActivityWebView activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.stopLoading();
        }

    }
}
