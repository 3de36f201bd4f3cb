package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.service.RetrofitHelper;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

import lender.LenderServer;
import me.yokeyword.fragmentation.SupportFragment;

import org.robolectric.Robolectric;

import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The money screens' tests: the bank page the user visits, and texts shown in a list. */
final class MoneyTestSupport {

    private MoneyTestSupport() {
    }

    /**
     * The app's main screen. Until it loads its tab roots (the home area's part) it shows no
     * fragment for a StartBrotherEvent to start from, so an empty root stands in for them.
     */
    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (TestSupport.top(activity) == null) {
            activity.loadRootFragment(R.id.fl_container, new SupportFragment());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * The user goes through the bank page the top WebViewFragment was given (the server carries the
     * order out), then the page reaches the success URL and the web view leaves.
     */
    static void visitBankPage(MainActivity activity) throws Exception {
        idleUntil("bank page", () -> TestSupport.top(activity) instanceof WebViewFragment);
        WebViewFragment page = (WebViewFragment) TestSupport.top(activity);
        WebView webView = page.getView().findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        String base = LenderServer.get().baseUrl();
        assertTrue(url, url.startsWith(base + "pages/"));
        RetrofitHelper.getInstance().getServer().getRequest(url.substring(base.length())).execute();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, base + "user/accountOverview.html", null);
        idleUntil("bank page left", () -> !(TestSupport.top(activity) instanceof WebViewFragment));
    }

    /** The texts of the views with this id in the list's shown rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
