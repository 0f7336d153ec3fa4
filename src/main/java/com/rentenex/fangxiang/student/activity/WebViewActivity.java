/*
 * Loads the page named by the "url" extra into a JavaScript-enabled web view, copies each page
 * title the web view reports into the title bar, and sends Back through the web view's history
 * first. initWidget must run before loadUrl, because it finds both views and installs the two
 * clients that the first load depends on.
 */
package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;

/**
 * Shows the page of the "url" extra, titled with the page's own title. Back walks the page history
 * before leaving.
 */
public class WebViewActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initWidget();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is switched on before any page loads, so it applies to the first page as
        // well.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this web view instead of another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded again in the same view, and true is returned, so the web view
                // does not also handle that navigation itself.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This runs for each title the page reports, so the bar follows every navigation
                // inside the view.
                tvTitle.setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once no history is left, the normal Back closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
