/*
 * Shows an HTML page in a WebView under a title bar with a back button. The content comes from the
 * "data" argument, or when that is empty it is fetched from "nodes/<id>" once the enter animation
 * ends; in that case the fetched title replaces the argument title. Each body is wrapped by
 * getHtmlData, which adds a viewport meta tag, CSS that scales images and a script that widens
 * iframes. JavaScript is enabled and link clicks load inside the same WebView.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
public class AboutFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webView;

    /**
     * Holds the WebView's settings, obtained in initView.
     */
    private WebSettings settings;

    /**
     * Filled from the arguments in initData; an empty or null value makes onEnterAnimationEnd
     * fetch the page by mId.
     */
    private String mData;
    private String mId;
    private String mTitle;

    /**
     * Stores title, content and id under the keys "title", "data" and "id", which initData reads
     * back.
     */
    public static AboutFragment newInstance(String title, String content, String id) {
        // 可以定义一些参数
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", content);
        args.putString("id",id);

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected int setLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initData() {
        super.initData();
        mData = getArguments().getString("data");
        mId = getArguments().getString("id");
        mTitle = getArguments().getString("title");
    }

    @Override
    protected void initView() {
        super.initView();
        // Shows the argument title at once; a later fetch may replace it with the node's own
        // title.
        title.setText(mTitle);
        settings = webView.getSettings();
        // JavaScript has to be on for the script that getHtmlData appends to run.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated URL is loaded in this same WebView; returning true tells the
                // WebView the load has been handled here.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void setListener() {
        super.setListener();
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
        // The page loads only after the enter animation finishes. TextUtils.isEmpty treats both
        // null and "" as empty, so either one triggers the network fetch.
        if (TextUtils.isEmpty(mData))
            getData();
        else {
            // The fixed base URL resolves relative links and resources in the supplied HTML.
            webView.loadDataWithBaseURL("http://www.demo-site.example/", getHtmlData(mData), "text/html", "utf-8", null);
        }
    }

    private void getData() {
        // GETs "nodes/" plus the id argument, so an id of "7" requests "nodes/7".
        HttpUtils.getRequest(_mActivity, "nodes/" + mId, new LoadHandler() {
            @Override
            public void onSuccess(String data) {
                NodeBean bean = GsonUtils.json2Bean(data, NodeBean.class);
                // An "OK" response with null data leaves the title and page unchanged, and no
                // toast is shown.
                if (bean.code.equals("OK")) {
                    if (bean.data != null) {
                        title.setText(bean.data.title);
                       webView.loadDataWithBaseURL("http://www.demo-site.example/", getHtmlData(bean.data.body), "text/html", "utf-8", null);
                    }
                } else
                    ToastUtils.showShort(bean.message);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            // No action is taken when the login callback fires.
            @Override
            public void onLogin() {

            }
        });
    }
    final String mimeType = "text/html";
    final String encoding = "utf-8";

    /**
     * Builds the full document by inserting the body between a fixed head and the iframe script.
     * For example, "<p>x</p>" becomes
     * "<html><head>…</head><body><p>x</p><script…></script></body></html>". The script comes after
     * the content, so the iframes are already parsed when it runs.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + injectedScript + "</body></html>";
    }

    /**
     * Sets the inline width of every iframe in the page to 100%.
     */
    String injectedScript = "<script type=\"text/javascript\">var tables = document.getElementsByTagName('iframe');for(var i = 0; i<tables.length; i++){tables[i].style.width = '100%';}</script>";

}
