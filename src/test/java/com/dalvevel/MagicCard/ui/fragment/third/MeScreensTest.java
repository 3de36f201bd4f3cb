/*
 * Drives the me tab's screens inside a MainActivity built under Robolectric, against a
 * LenderServer that is reset and logged into before each test, and checks what each screen shows
 * and what it changes on the server or in App.user. Each test opens a fragment with
 * TestSupport.open, acts through click, type or made-up touch events, and uses idleUntil to wait
 * for asynchronous loads before it asserts. The test object itself is registered on the default
 * EventBus, so its two subscribers count the head-refresh events that the profile screen posts.
 * tearDown settles pending work before it unregisters.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.event.OtherRefreshHeadEvent;
import com.dalvevel.MagicCard.event.RefreshHeadEvent;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.view.Lock9View;
import com.qiyukf.unicorn.api.Unicorn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import lender.Account;
import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.lastToast;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's own screens: profile, gesture lock, FAQ, about, customer service. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * The server that reset returns; its state() is read directly to compare against what the
     * screens send and show.
     */
    private LenderServer server;
    private MainActivity activity;
    /**
     * Counted by the two subscribers below. JUnit makes a new test object for each test method, so
     * each test starts at zero.
     */
    private int refreshHead, otherRefreshHead;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so the login and the activity both start from the fresh server state.
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any fragment is opened on it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The subscription comes after the activity is built, so events posted during startup are
        // not counted. That is what lets the avatar check expect exactly one RefreshHeadEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Pending work is settled while this object is still subscribed, so late events are
        // delivered to this object and not to a later test.
        TestSupport.settle();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshHead(RefreshHeadEvent event) {
        refreshHead++;
    }

    @Subscribe
    public void onOtherRefreshHead(OtherRefreshHeadEvent event) {
        otherRefreshHead++;
    }

    /**
     * Throws NullPointerException if the fragment has no view yet. The generic findViewById return
     * type needs no cast.
     */
    private static TextView text(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** J42: the profile shows the user masked; the nickname and a picked avatar are saved. */
    @Test
    public void editProfile() throws Exception {
        UserInfoFragment screen = open(activity, UserInfoFragment.newInstance());
        // The profile loads asynchronously, so the test waits for the name to appear before it
        // checks the masked phone, ID and birth date.
        idleUntil("profile", () -> "张三".equals(text(screen, R.id.tv_name).getText().toString()));
        assertEquals("138****0001", text(screen, R.id.tv_phone).getText().toString());
        assertEquals("1101*****1234", text(screen, R.id.tv_id).getText().toString());
        assertEquals("1990-01-01", text(screen, R.id.tv_date).getText().toString());

        // The test polls this account object's fields below, so the server's saves have to show up
        // on this same object.
        Account account = server.state().account(TestSupport.PHONE);
        type(text(screen, R.id.et_nickname), "小张");
        click(text(screen, R.id.tv_ok));
        // Waits on the server's record, not on the screen, so the test proves the nickname was
        // actually sent.
        idleUntil("nickname saved", () -> "小张".equals(account.nickname));

        // the avatar: gallery from the bottom sheet, the picker answers with an image file
        click(screen.getView().findViewById(R.id.rl_head));
        // The latest dialog is the bottom sheet that the tap on rl_head just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.textOption1));
        // The picker is started for a result; its intent is kept so the test can answer it with
        // receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Writes a real 300 by 200 PNG, so the screen has a decodable image behind the file URI.
        File image = new File(activity.getCacheDir(), "chosen.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Captured so the test can show that the upload replaced the photo path.
        String before = App.user.data.photo;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Exactly one RefreshHeadEvent is expected, because events posted during activity setup
        // were not counted.
        idleUntil("uploaded", () -> refreshHead == 1);
        String photo = App.user.data.photo;
        assertNotEquals(before, photo);
        // Uploads are keyed by the photo path the app now holds, so these bytes are the ones this
        // upload sent.
        byte[] stored = server.state().uploads.get(photo);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // A 300 by 200 source cut to a square on its shorter side gives 200 by 200.
        assertEquals(200, uploaded.getWidth()); // cropped 1:1
        assertEquals(200, uploaded.getHeight());

        click(text(screen, R.id.tv_ok));
        // Asks for at least two OtherRefreshHeadEvents rather than an exact count, together with
        // the photo being saved on the account.
        idleUntil("photo saved and heads told", () -> photo.equals(account.photo) && otherRefreshHead >= 2);
        assertEquals("小张", account.nickname);
    }

    /**
     * Touches the centre of each numbered node on the 3 by 3 grid. Node n sits in column (n-1)%3
     * and row (n-1)/3. For example, node 6 is column 2, row 1, so it is touched at x = 2.5 cells
     * and y = 1.5 cells. The height is also taken from the width, so the view is treated as
     * square. The down and move events are 20 ms apart, and the up event follows 10 ms after the
     * last node.
     */
    private static void draw(Lock9View lock, int... nodes) {
        float cell = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = ((nodes[i] - 1) % 3 + 0.5f) * cell, y = ((nodes[i] - 1) / 3 + 0.5f) * cell;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            if (i == nodes.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** J10: under four dots, a mismatch, then the same gesture twice. */
    @Test
    public void gestureLock() {
        GestureLockFragment screen = open(activity, GestureLockFragment.newInstance());
        Lock9View lock = screen.getView().findViewById(R.id.lock_9_view);
        TextView depict = text(screen, R.id.tv_depict);
        // draw works its coordinates out from the width; at width zero, every touch would land at
        // 0,0.
        assertTrue(lock.getWidth() > 0);
        // Three nodes are below the four-node minimum, so the too-short message is expected.
        draw(lock, 1, 2, 3);
        assertEquals("至少需连接4个点，请重试。", depict.getText().toString());
        // Top row, then the right column: five nodes, accepted as the first pattern.
        draw(lock, 1, 2, 3, 6, 9);
        assertEquals("请再次绘制图案进行确认", depict.getText().toString());
        // A different valid pattern, so the confirmation fails.
        draw(lock, 1, 4, 7, 8, 9);
        assertEquals("绘制图案不一致，请重试。", depict.getText().toString());
        // Drawing the first pattern again succeeds, so the screen must still hold the first
        // pattern after a mismatch.
        draw(lock, 1, 2, 3, 6, 9);
        assertEquals("手势密码设置成功", depict.getText().toString());
    }

    /** J44: the FAQ list from the server in its order; a tap opens the answer. */
    @Test
    public void faqListAndAnswer() {
        // The FAQ list is reached through the service screen's question row, not opened directly.
        RootServiceFragment service = open(activity, RootServiceFragment.newInstance());
        click(service.getView().findViewById(R.id.rl_question));
        idleUntil("faq", () -> top(activity) instanceof QuestionFragment);
        ListView list = top(activity).getView().findViewById(R.id.listview);
        // The adapter may be set before the data arrives, so the test waits for both the adapter
        // and exactly three items.
        idleUntil("questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // getView with a null convert view builds a fresh row, so the check does not depend on the
        // list's layout.
        assertEquals("如何注册？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        // Taps the second question; the answer screen's title must be that question.
        shadowOf(list).performItemClick(1);
        idleUntil("answer", () -> top(activity) instanceof WebFragment);
        Fragment answer = top(activity);
        assertEquals("如何充值？", text(answer, R.id.title).getText().toString());
        WebView web = answer.getView().findViewById(R.id.webview);
        // The answer page is loaded asynchronously through loadDataWithBaseURL, so the test waits
        // for the shadow to record it.
        idleUntil("answer page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("存管银行页面完成充值"));
    }

    /** J45: the about page shows the server's node. */
    @Test
    public void about() {
        AboutFragment screen = open(activity, AboutFragment.newInstance(null, null, "about"));
        idleUntil("about", () -> "关于我们".equals(text(screen, R.id.title).getText().toString()));
        WebView web = screen.getView().findViewById(R.id.webview);
        // Read without waiting, relying on the title wait above: the page data must be loaded by
        // then.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("专注于个人理财"));
    }

    /** J46: the hotline dialog dials the server's number; the chat carries the user's details. */
    @Test
    public void customerService() throws Exception {
        RootServiceFragment screen = open(activity, RootServiceFragment.newInstance());
        // The service phone loads asynchronously, so the test waits on the private phoneBean field
        // through reflection until it is filled. Only then does it open the hotline dialog.
        java.lang.reflect.Field phoneBean = RootServiceFragment.class.getDeclaredField("phoneBean");
        phoneBean.setAccessible(true);
        idleUntil("service phone", () -> {
            try {
                return phoneBean.get(screen) != null;
            } catch (IllegalAccessException e) {
                // After setAccessible this is not expected, but the lambda cannot throw a checked
                // exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        click(screen.getView().findViewById(R.id.rl_online_service));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("400-800-1234", ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
        click(dialog.findViewById(R.id.tv_ok));
        // A plain start, not a start for result, so it is read with getNextStartedActivity.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        // Confirming the dial also closes the dialog.
        assertTrue(!dialog.isShowing());

        click(screen.getView().findViewById(R.id.rl_service));
        assertEquals("在线客服", lastToast());
        assertNotNull(Unicorn.getUserInfo());
        assertEquals("1", Unicorn.getUserInfo().userId);
        // The chat user data carries the full phone number, unlike the masked one shown on the
        // profile.
        assertTrue(Unicorn.getUserInfo().data.contains("\"value\":\"张三\""));
        assertTrue(Unicorn.getUserInfo().data.contains("\"value\":\"13800000001\""));
    }
}
