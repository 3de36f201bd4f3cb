/*
 * Checks, under Robolectric against a freshly reset lending server with the test user logged in,
 * that the invite screen shows the user's name and invite code and draws a QR image. The image is
 * read back pixel by pixel and decoded with ZXing, and it must equal the server's register link
 * carrying that code. The share button must start a chooser whose wrapped send intent carries text
 * ending in the same link. setUp resets before logging in, and settle runs after each test.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.LenderServer;

import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    /**
     * The server returned by reset; the test builds the expected link from its base URL.
     */
    private LenderServer server;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Reset comes before login so the login and the screen both read the fresh server state.
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J20: the user's name, invite code and a QR code of the invite link; sharing hands the link on. */
    @Test
    public void showsCodeAndQrAndShares() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InviteFragment invite = TestSupport.open(activity, InviteFragment.newInstance());
        View root = invite.getView();
        // Expected link: the server's base URL plus the register page, with the invite code as a
        // query parameter.
        String link = server.baseUrl() + "pages/register.html?inviteCode=MK8A3F2";
        assertEquals("张三", text(root, R.id.tv_name));
        // The code reaches the view only after the server's reply, so the test idles until it
        // shows instead of asserting at once.
        idleUntil("invite code", () -> "MK8A3F2".equals(text(root, R.id.tv_code)));

        // This cast assumes the image holds a BitmapDrawable; any other drawable fails the test
        // with a ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the whole bitmap as ARGB ints, with the stride equal to the width so each row
        // lands right after the one before it.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Luminance source, hybrid binarizer and QR reader; decode throws if no QR code is found,
        // which fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(link, decoded);

        click(root.findViewById(R.id.tv_qq));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // endsWith leaves room for share text placed before the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }
}
