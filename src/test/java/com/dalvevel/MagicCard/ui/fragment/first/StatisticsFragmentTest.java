/*
 * Checks the asset statistics screen against server sums: balance, direct invested money, unpaid
 * income and a fourth fixed amount of 47.5. It waits for the shown total of all four, then
 * compares each pie slice value and legend row in order, and checks that the buttons open recharge
 * and withdraw. Back from recharge must return to this same screen instance.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lender.LenderServer;
import lender.MyInvestRoutes;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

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

    /** J13: the pie and legend show the user's assets and their total; the buttons open recharge and withdraw. */
    @Test
    public void showsAssetsAndOpensRechargeAndWithdraw() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatisticsFragment screen = TestSupport.open(activity, StatisticsFragment.newInstance());
        View view = screen.getView();
        TextView total = view.findViewById(R.id.tv_money);
        // the invested and unpaid figures are the server's sums over the user's investments
        Map<String, Object> sums = MyInvestRoutes.sums(server.state(), TestSupport.PHONE);
        double direct = (Double) sums.get("directInvestMoney");
        // Unpaid income is the direct and regular unpaid sums added together.
        double unPaid = (Double) sums.get("directUnPaidIncome") + (Double) sums.get("regularUnPaidIncome");
        // Slice order: balance, direct money, unpaid income, then 47.5 for the fourth label.
        double[] expected = {10000, direct, unPaid, 47.5};
        // The total is the rounded sum of all four, e.g. 10000 + direct + unpaid + 47.5.
        String sum = NumberUtils.round(10000 + direct + unPaid + 47.5);
        idleUntil("total", () -> sum.equals(total.getText().toString()));
        // Nonzero figures are needed for the slice checks to tell these values from missing ones.
        assertTrue(direct > 0 && unPaid > 0);

        // Assumes the chart has one data set whose entries are in slice order.
        PieDataSet slices = (PieDataSet) ((PieChart) view.findViewById(R.id.mPieChart)).getData().getDataSet();
        String[] labels = {"账户余额", "直投金额", "待收收益", "奖励金"};
        ListView legend = view.findViewById(R.id.listview);
        for (int i = 0; i < expected.length; i++) {
            // Slice values are floats, so they are compared within 0.01.
            assertEquals(expected[i], slices.getValues().get(i).getValue(), 0.01f);
            // With a null convertView, each legend row is built fresh from the adapter.
            View row = legend.getAdapter().getView(i, null, legend);
            assertEquals(labels[i] + " " + NumberUtils.round(expected[i]), ((TextView) row.findViewById(R.id.name)).getText().toString());
        }

        click(view.findViewById(R.id.rl_recharge));
        idleUntil("recharge", () -> TestSupport.top(activity) instanceof RechargeFragment);
        // Back pops the recharge screen, and the wait must see the original statistics instance on
        // top.
        activity.onBackPressed();
        idleUntil("statistics again", () -> TestSupport.top(activity) == screen);
        // The same root view is reused because the screen instance is the same.
        click(view.findViewById(R.id.rl_withdrawals));
        idleUntil("withdraw", () -> TestSupport.top(activity) instanceof WithdrawFragment);
    }
}
