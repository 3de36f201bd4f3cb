/*
 * Displays an HTML fragment in a WebView under a title bar. The HTML comes from the arguments or,
 * when none was passed, from the body of the "nodes/{id}" response. initData reads the title, HTML
 * and id that newInstance writes, initView sets up the WebView, and loading starts after the enter
 * animation. In both cases getHtmlData wraps the fragment into a full page and loads it against a
 * fixed base URL, so relative links resolve against that host. On destroy, cookies and the cache
 * are cleared and the WebView is torn down.
 */
package com.dalvevel.MagicCard.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.NodeBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.pb)
    private ProgressBar pb;
    private WebSettings settings;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    private String mData;
    private String mId;
    private String mTitle;

    @ViewInject(R.id.statusBar)
    private View statusBar;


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

    // 编码格式
    final String mimeType = "text/html";
    final String encoding = "utf-8";

    /**
     * Sets every iframe to full width. It is appended after the body content, so the iframes
     * already exist when it runs.
     */
    String iframeWidthScript = "<script type=\"text/javascript\">var tables = document.getElementsByTagName('iframe');for(var i = 0; i<tables.length; i++){tables[i].style.width = '100%';}</script>";

    /**
     * content may be empty, in which case the page is fetched by id instead.
     */
    public static WebFragment newInstance(String title, String content, String id) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", content);
        args.putString("id", id);

        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.ji_web;
    }

    @Override
    public void initData() {
        pb.setVisibility(View.GONE);
        mData = getArguments().getString("data");
        mId = getArguments().getString("id");
        mTitle = getArguments().getString("title");
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText(mTitle);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with overview mode, a wide viewport scales the page out to fit the screen
        // width.
        settings.setUseWideViewPort(true);//一比一显示
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);  //加载图片
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning true after loading the URL in this view keeps every clicked link inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any load whose certificate check fails.
                handler.cancel();
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        // Renders the WebView on the software layer instead of with hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Null or empty content falls back to fetching the node by id.
        if (TextUtils.isEmpty(mData)) {
            getData();
        } else {
            webView.loadDataWithBaseURL("http://www.lender.example/", getHtmlData(mData), "text/html", "utf-8", null);
        }
    }


    private void getData() {
        HttpUtils.getRequest(_mActivity, "nodes/" + mId, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                NodeBean bean = GsonUtils.json2Bean(data, NodeBean.class);
                // On success the server's title replaces the title from the arguments before the
                // body is loaded.
                if (bean.code.equals("OK")) {
                    if (bean.data != null) {
                        title.setText(bean.data.title);
                        webView.loadDataWithBaseURL("http://www.lender.example/", getHtmlData(bean.data.body), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtils.showShort(bean.message);
                }
            }

            // Failure and login callbacks do nothing, so the view stays blank with no message.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });

    }

    /**
     * For example, "<p>x</p>" becomes an html page whose head holds the viewport meta and image
     * style, and whose body holds "<p>x</p>" followed by the iframe script.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + iframeWidthScript + "</body></html>";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // createInstance must run before CookieSyncManager.getInstance. CookieManager is
        // process-wide, so every WebView in the app loses its cookies here.
        CookieSyncManager.createInstance(_mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Clients are detached and JavaScript is turned off before destroy, so no callbacks reach
        // this fragment after teardown.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }
}
