/*
 * Loads the URL passed in the arguments into a WebView with JavaScript and DOM storage on, under a
 * title bar that shows the passed title. Both WebViewClient callbacks route URLs through
 * leaveOnSuccess, which pops the fragment the first time a URL containing SUCCESS_PAGE appears.
 * The done flag is shared by both callbacks. Any other link is loaded in this same WebView. The
 * back icon pops, and onDestroy destroys the WebView.
 */
package com.dalvevel.MagicCard.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;

import org.xutils.view.annotation.ViewInject;

/**
 * Shows a web page by URL: the bank's pages (recharge, withdraw, open account, signing) and info
 * pages. Leaves by itself once the page reaches the success_url the callers send
 * (/user/accountOverview.html).
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseBackFragment implements View.OnClickListener {

    private static final String SUCCESS_PAGE = "/user/accountOverview.html";

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.pb)
    private ProgressBar pb;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    /**
     * Set on the first success URL so pop runs once, even when one navigation reaches both
     * onPageStarted and shouldOverrideUrlLoading.
     */
    private boolean done;

    /**
     * The keys "title" and "url" are read back in initView.
     */
    public static WebViewFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.ji_web;
    }

    @Override
    protected View setStatusBarView() {
        return statusBar;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Nothing in this file makes the bar visible again.
        pb.setVisibility(View.GONE);
        title.setText(getArguments().getString("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so any non-success
                // URL has to be loaded here or the link would do nothing; a success URL is never
                // loaded.
                if (!leaveOnSuccess(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Covers pages that start without passing through shouldOverrideUrlLoading, such
                // as the URL given to loadUrl in initView.
                leaveOnSuccess(url);
            }
        });
        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * Keeps returning true for a success URL after done is set, so later hits are still not
     * loaded, but pop is not called again.
     */
    private boolean leaveOnSuccess(String url) {
        if (url == null || !url.contains(SUCCESS_PAGE)) {
            return false;
        }
        if (!done) {
            done = true;
            pop();
        }
        return true;
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            pop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
