package com.dalvevel.MagicCard.ui.fragment.first;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J13: the pie and legend show the user's assets and their total; the buttons open recharge and withdraw. */
    @Test
    public void showsAssetsAndOpensRechargeAndWithdraw() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatisticsFragment screen = TestSupport.open(activity, StatisticsFragment.newInstance());
        View view = screen.getView();
        TextView total = view.findViewById(R.id.tv_money);
        idleUntil("total", () -> "13168.00".equals(total.getText().toString()));

        PieDataSet slices = (PieDataSet) ((PieChart) view.findViewById(R.id.mPieChart)).getData().getDataSet();
        float[] expected = {10000f, 3000f, 120.5f, 47.5f};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], slices.getValues().get(i).getValue(), 0.001f);
        }
        ListView legend = view.findViewById(R.id.listview);
        String[] names = {"账户余额 10000.00", "直投金额 3000.00", "待收收益 120.50", "奖励金 47.50"};
        for (int i = 0; i < names.length; i++) {
            View row = legend.getAdapter().getView(i, null, legend);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
        }

        click(view.findViewById(R.id.rl_recharge));
        idleUntil("recharge", () -> TestSupport.top(activity) instanceof RechargeFragment);
        activity.onBackPressed();
        idleUntil("statistics again", () -> TestSupport.top(activity) == screen);
        click(view.findViewById(R.id.rl_withdrawals));
        idleUntil("withdraw", () -> TestSupport.top(activity) instanceof WithdrawFragment);
    }
}
