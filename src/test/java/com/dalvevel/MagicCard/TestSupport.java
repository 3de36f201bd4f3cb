package com.dalvevel.MagicCard;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.bean.UserBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.service.RetrofitHelper;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lender.LenderServer;
import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in (one per JVM, reset before each test), a logged-out
 * app, waiting on the main looper, opening screens as the app does, and reading toasts.
 */
public final class TestSupport {

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc123";

    private TestSupport() {
    }

    /** Fresh server state, no session, no stored login, guide already seen. */
    public static LenderServer reset() {
        // One server per JVM, so its state must be reset here or a test sees data the previous one
        // left.
        LenderServer server = LenderServer.get();
        server.reset();
        SPUtils.getInstance().clear();
        // With this flag stored, WelcomeActivity skips the guide.
        SPUtils.getInstance().put("welcome", true);
        App.logout();
        // Clears toasts so lastToast() cannot return one from an earlier test.
        ShadowToast.reset();
        return server;
    }

    /** Logs in as the app's own login does: stores phone, password and cookie, then App.initCookie. */
    public static void login(String phone, String password) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", phone);
        form.put("password", password);
        // Runs synchronously on the test thread, not through the main looper.
        Response<ResponseBody> response = RetrofitHelper.getInstance().getServer().postRequest("appLogin", form).execute();
        String setCookie = response.headers().get("Set-Cookie");
        // Keeps the name=value part before the first ';', e.g. "SID=x; Path=/" gives "SID=x". A
        // reply without Set-Cookie or without ';' throws here.
        String cookie = setCookie.substring(0, setCookie.indexOf(';'));
        SPUtils.getInstance().put("phone", phone);
        SPUtils.getInstance().put("password", password);
        SPUtils.getInstance().put("Cookie", cookie);
        App.initCookie(cookie, GsonUtils.json2Bean(response.body().string(), UserBean.class));
    }

    /** Runs the main looper until the condition holds (replies land there), failing after 30 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles before checking so replies already posted are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause gives network threads time to post their replies to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // With millis of 0 or less the looper is not run at all.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the server has had no request for a while, so that a reply still
     * in flight lands in this test and not in the next one's set-up.
     */
    public static void settle() {
        LenderServer server = LenderServer.get();
        int seen = server.requestCount();
        int quiet = 0;
        // Needs three 50 ms runs in a row with an unchanged request count, so at least 150 ms of
        // quiet. Any new request starts the count over.
        while (quiet < 3) {
            idleFor(50);
            int now = server.requestCount();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Opens a screen the way the app does: a StartBrotherEvent on the activity's bus. */
    public static <T extends SupportFragment> T open(FragmentActivity activity, T fragment) {
        EventBusActivityScope.getDefault(activity).post(new StartBrotherEvent(fragment));
        // Waits for both resumed and a created view, because callers read the view right away.
        idleUntil("screen shown", () -> fragment.isResumed() && fragment.getView() != null);
        // A further short run lets work posted when the screen shows run before the test reads it.
        idleFor(50);
        return fragment;
    }

    /** The fragment shown on top of the activity's container. */
    public static Fragment top(FragmentActivity activity) {
        Fragment top = null;
        // Returns the last added, not hidden fragment in the manager's list, or null if there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                top = f;
            }
        }
        return top;
    }

    /** Taps the tab of a screen's tab strip (R.id.tab) at position and returns its page once shown. */
    public static <T extends Fragment> T page(Fragment screen, int position, Class<T> type) {
        // The tab view's first child holds one view per tab, in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.tab)).getChildAt(0);
        click(strip.getChildAt(position));
        ViewPager pager = screen.getView().findViewById(R.id.viewPager);
        // Waits for the pager to switch before looking for the page.
        idleUntil("page " + position, () -> pager.getCurrentItem() == position);
        // If several pages share the type, the first one found is returned.
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                idleUntil("page shown", () -> f.isResumed() && f.getView() != null);
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The user goes through the server page the top WebViewFragment was given (requesting it
     * carries the action out), then the page reaches the success URL and the web view leaves.
     */
    public static void visitWebPage(FragmentActivity activity) throws Exception {
        idleUntil("web page", () -> top(activity) instanceof WebViewFragment);
        Fragment page = top(activity);
        WebView webView = page.getView().findViewById(R.id.webview);
        idleUntil("page url", () -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        String base = LenderServer.get().baseUrl();
        assertTrue(url, url.startsWith(base + "pages/"));
        // The path is requested relative to base. The request carries out the action on the
        // server; the web view itself loads nothing.
        RetrofitHelper.getInstance().getServer().getRequest(url.substring(base.length())).execute();
        // Reporting the start of a load of the overview URL tells the app's web client that the
        // flow has ended.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, base + "user/accountOverview.html", null);
        idleUntil("web page left", () -> top(activity) != page);
    }

    /**
     * The user pulls the list down while the server refuses path once (message 系统繁忙), then
     * scrolls to the list's end again: its rows are bound anew, which asks for the next page.
     */
    public static void refusedRefreshThenListEnd(View root, RecyclerView list, String path) {
        // Only the next request to path is refused.
        LenderServer.get().refuseNext(path);
        // Reset so the wait below sees this refusal and not an older toast with the same text.
        ShadowToast.reset();
        ((TwinklingRefreshLayout) root.findViewById(R.id.refreshLayout)).startRefresh();
        idleUntil("refusal shown", () -> "系统繁忙".equals(lastToast()));
        // Rebinding after a fresh layout binds the last row again, which triggers loading of the
        // next page.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Leaves time for that page request to go out and its reply to land before callers check.
        idleFor(200);
    }

    public static void click(View view) {
        // performClick is false when the view has no listener, so a tap that does nothing fails
        // the test.
        assertTrue("clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(TextView field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast shown, also when it was shown with a custom view; null if none. */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast built with a custom view has no plain text, so the first TextView in the view is
        // used instead.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        return toast.getView() == null ? null : textIn(toast.getView());
    }

    private static String textIn(View view) {
        // Depth first, the first TextView wins even when its text is empty or it is hidden.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
