/*
 * Exercises HomeBonusFragment for the logged-in default account. Invite figures come from the
 * server. The share button opens a bottom sheet whose entry hands the invite link to a system
 * chooser. The two links open BonusFragment and the invite log.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.third.BonusFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lender.LenderServer;

import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeBonusFragmentTest {

    /**
     * Kept for its baseUrl, which the shared invite link must end with.
     */
    private LenderServer server;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J22: invite figures; share hands the invite link to the share sheet; the links open the bonus bills and the invite log. */
    @Test
    public void showsFiguresSharesLinkAndOpensDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeBonusFragment home = TestSupport.open(activity, HomeBonusFragment.newInstance());
        View root = home.getView();
        // Waits only on the invitee count; the other figures are read at once, so the test expects
        // them to be set in the same pass.
        idleUntil("figures", () -> "3人".equals(text(root, R.id.tv_number)));
        assertEquals("47.50", text(root, R.id.tv_money));
        assertEquals("20.00", text(root, R.id.tv_inviteMoney));
        assertEquals("50.00", text(root, R.id.tv_allInviteMoney));
        assertEquals("2人", text(root, R.id.tv_investNumber));
        assertEquals("1人", text(root, R.id.tv_investNumber2));

        click(root.findViewById(R.id.tv_ok));
        // Both checks are needed: the latest dialog could be an earlier one, or not yet showing.
        idleUntil("share sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's views are looked up through its window's decor view.
        assertEquals("我的邀请码：MK8A3F2", text(sheet.getWindow().getDecorView(), R.id.tv_code));
        click(sheet.findViewById(R.id.tv_wxq));
        // Sharing starts the system chooser, with the real send intent nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // endsWith leaves room for any text before the link; the link is the register page with
        // the code shown in the sheet.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "pages/register.html?inviteCode=MK8A3F2"));

        click(root.findViewById(R.id.tv_info));
        idleUntil("bonus bills", () -> TestSupport.top(activity) instanceof BonusFragment);
        // Back pops the bonus bills, and home's root view is reused for the next click.
        activity.onBackPressed();
        idleUntil("back", () -> TestSupport.top(activity) == home);
        click(root.findViewById(R.id.tv_inviteInfo));
        idleUntil("invite log", () -> TestSupport.top(activity) instanceof InviteLogFragment);
    }
}
