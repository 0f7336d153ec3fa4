/*
 * Fetches a page address from the server and shows that page in an embedded `WebView`. A progress
 * bar is visible until the reply arrives. A failed request shows the error panel with a retry
 * button, while an empty address shows a no-data message with no retry button. The back key walks
 * the web view's history before the activity sees it, links open in the same view, and downloads
 * are handed to another app through a VIEW intent.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

public class ActivityFragment extends BaseFragment {

    private static final int ROWS = 10;
    private View view;
    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_activity, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, after `onCreateView` has run `initWidget`, so the callbacks
        // always find their widgets assigned.
        getData();
    }

    @Override
    public void onDestroyView() {
        // Only the root view reference is dropped; the widget fields still point at the old views.
        view = null;
        super.onDestroyView();
    }

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean result = false;

            // BACK's key down is consumed only while the web view has history, so one press goes
            // back one page. Otherwise false lets the host activity handle it as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (webView.canGoBack()) {
                    result = true;
                    webView.goBack();
                }
            }

            return result;
        }
    };

    /**
     * Loads every clicked link in this same web view and returns true, so navigation never leaves
     * the fragment for an external browser.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    };

    /**
     * Both callbacks are left empty, so page progress and page titles are not shown anywhere.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
        }
    };

    /**
     * Bound only to the error panel's retry button: it restores the loading state and repeats the
     * same request.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            pbLoad.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            getData();
        }
    };

    private void initWidget() {

        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);

        webView = (WebView) view.findViewById(R.id.web_car_life);
        // The key listener receives keys only while the web view has focus, which is why
        // `requestFocus` is called below.
        webView.setOnKeyListener(mKeyListener);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        // Without a download listener the web view would ignore download links; this one forwards
        // them.
        webView.setDownloadListener(new MyWebViewDownLoadListener());

    }

    /**
     * Turns each download into an `ACTION_VIEW` intent for the URL, so the file is fetched by
     * whatever app the system picks, not by the web view.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Posts the command built by `CommandUtil.getCarLife` and keeps the returned handle in
     * `httpCancel`, which the base fragment holds. A reply is expected to be a JSON object with a
     * string member `url`.
     */
    private void getData() {

        String command = CommandUtil.getCarLife();

        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                //{"url":"https://www.baidu.com/"}
                JsonParser jsonParser = new JsonParser();
                String strUrl = jsonParser.parse(json).getAsJsonObject().get("url").getAsString();

                // An empty address shows the none_data text with the retry button hidden;
                // otherwise the error panel is hidden and the page starts loading.
                if (CheckUtil.isEmpty(strUrl)) {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    btnError.setVisibility(View.GONE);
                    tvError.setText(R.string.none_data);
                } else {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    webView.loadUrl(strUrl);
                }
            }

            @Override
            public void onFail(String error) {
                // Failure shows the server's or network's error text, with the retry button
                // visible so `mClickListener` can repeat the request.
                pbLoad.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
                btnError.setVisibility(View.VISIBLE);
                tvError.setText(error);
            }
        });

    }

}
