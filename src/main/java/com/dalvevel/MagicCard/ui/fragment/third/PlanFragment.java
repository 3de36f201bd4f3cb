/*
 * Shows a paged list of repayment records for one month, with a header holding a month calendar,
 * the paid and unpaid totals, a month picker and three status tabs. On entry, setData(false)
 * builds the adapter and header first, which sets year and month from today. getData, getInfoData
 * and getDateData then fire three independent requests. getData fills the list for year and month,
 * getInfoData fills the totals, and getDateData marks calendar days for the status in type.
 * Swiping the calendar, picking a date or pulling to refresh reloads page 1 and the day marks. The
 * load-more listener pages forward using the curPage and maxPage held in planBean.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.PlanAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.DateBean;
import com.dalvevel.MagicCard.bean.PlanBean;
import com.dalvevel.MagicCard.bean.PlanInfoBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.DateUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.view.CustomDayView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class PlanFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Last OK list response; its data carries both the rows shown and the paging position used by
     * load-more.
     */
    PlanBean planBean;
    /**
     * Totals response, kept so a header built after it arrives can still show the amounts.
     */
    PlanInfoBean infoBean;
    private PlanAdapter adapter;

    private MonthPager monthPager;
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    private CalendarDate currentDate;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private TextView tv_unRepayment;
    private TextView tv_repayment;
    private FrameLayout fl_repayment;
    private FrameLayout fl_nonRepayment;
    private FrameLayout fl_complete;
    /**
     * Month in view; month is 1-based, as set from CalendarDate and from the picker's MONTH + 1,
     * and both fields bound every list and mark request.
     */
    int year;
    int month;
    private TextView tv_date;
    /**
     * Status tab chosen for the calendar marks: 0 means unpaid, 1 means PREPAY, and anything else
     * means COMPLETE; it does not filter the list.
     */
    private int type = 0;

    public static PlanFragment newInstance() {
        Bundle args = new Bundle();
        PlanFragment fragment = new PlanFragment();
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
        return R.layout.titlebar_recyclerview_layout;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("回款明细");
        setRefreshStyle();
        // The refresh layout only refreshes; paging is left to the adapter's load-more (see
        // setRefreshStyle).
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
                getDateData();
            }
        });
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
        // Must run before getData, because building the header calls setDate, which fills year and
        // month; otherwise the first requests would use 0 for both.
        setData(false);
        getData(false, 1);
        getInfoData();
        getDateData();
    }

    /**
     * Takes no date range, so the totals stay the same when the month changes. Either arrival
     * order works: if the header views already exist they are filled here, otherwise addHeaderView
     * fills them from infoBean.
     */
    private void getInfoData() {
        HttpUtils.postRequest(_mActivity, "mkInvestRepays/getMkInvestRepayDetail", new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                infoBean = GsonUtils.json2Bean(data, PlanInfoBean.class);
                if (infoBean.code.equals("OK")) {
                    if (infoBean.data != null) {
                        if (tv_repayment != null)
                            tv_repayment.setText(NumberUtils.round(infoBean.data.paidMoney) + "");
                        if (tv_unRepayment != null)
                            tv_unRepayment.setText(NumberUtils.round(infoBean.data.repayMoney) + "");

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    private void getDateData() {
        // The range spans the month in view, from its first day to its last.
        Date firstDate = DateUtils.getSupportBeginDayofMonth(year, month);
        Date lastDate = DateUtils.getSupportEndDayofMonth(year, month);
        String firstDay = TimeUtils.date2String(firstDate);
        String lastDay = TimeUtils.date2String(lastDate);
        Map<String, String> object = new HashMap<>();
        object.put("startTime", firstDay);
        object.put("endTime", lastDay);
        if (type == 0) {
            object.put("status", "REPAYING,OVERDUE,BAD_DEBT,WAIT_REPAY_VERIFY");
        } else if (type == 1) {
            object.put("status", "PREPAY");
        } else {
            object.put("status", "COMPLETE");
        }
        // Copied so the response is marked with the tab that asked for it, even if type changes
        // before the reply arrives.
        final int markType = type;

        HttpUtils.postRequest(_mActivity, "mkInvestRepays/getRepayDayList", object, new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                DateBean dateBean = GsonUtils.json2Bean(data, DateBean.class);
                if (dateBean.code.equals("OK")) {
                    if (dateBean.data != null) {
                        initMarkData(dateBean.data, markType);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    /**
     * isLoad true appends the fetched page to the list, and false replaces the list; pageNum is
     * 1-based and pages hold 20 rows sorted by status and repay day.
     */
    private void getData(boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();

            Date firstDate = DateUtils.getSupportBeginDayofMonth(year, month);
            Date lastDate = DateUtils.getSupportEndDayofMonth(year, month);
            String firstDay = TimeUtils.date2String(firstDate);
            String lastDay = TimeUtils.date2String(lastDate);

            object.put("startRepayTime", firstDay);
            object.put("endRepayTime", lastDay);
            HttpUtils.postRequest(_mActivity, "investRepays/listLoggedInvestRepay?pageSize=20&pageNum=" + pageNum + "&sortField=status,repay_day&sortOrder=-1", object, new LoadHandler() {

                @Override
                public void onSuccess(String data) {
                    PlanBean reply = GsonUtils.json2Bean(data, PlanBean.class);
                    if (reply.code.equals("OK")) {
                        // Kept only on OK, so a failed page leaves the previous paging state and
                        // rows in place.
                        planBean = reply;

                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // Runs for OK and non-OK replies alike, so the spinner and the load-more
                    // footer always stop.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null)
                        ToastUtils.showShort(t.getMessage());
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        // Failure and login both end load-more instead of completing it, which
                        // stops further automatic page requests until the list is replaced.
                        adapter.loadMoreEnd();
                    }
                }

                @Override
                public void onLogin() {


                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setData(boolean isLoad) {
        // Appending needs an existing adapter and a planBean with rows, which a load-more reply
        // guarantees because load-more is only wired once the adapter exists.
        if (isLoad) {
            adapter.addData(planBean.data.rows);
        } else {
            // The adapter, header and listeners are created once; the first call comes from
            // onEnterAnimationEnd with planBean still null, so the list starts empty.
            if (adapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                if (planBean != null && planBean.data != null && planBean.data.rows != null)
                    adapter = new PlanAdapter(R.layout.item_plan_layout, planBean.data.rows);
                else
                    adapter = new PlanAdapter(R.layout.item_plan_layout, null);


                adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
                // Load-more fires when the list is one item from its end.
                adapter.setPreLoadNumber(1);
                recyclerView.setAdapter(adapter);
                addHeaderView();
                addListener();
            } else {
                // Later page-1 replies swap the rows in place and keep the same header.
                adapter.setNewData(planBean.data.rows);
            }
        }

    }

    private void addHeaderView() {
        View headView = View.inflate(_mActivity, R.layout.header_plan_layout, null);
        monthPager = headView.findViewById(R.id.calendar_view);
        monthPager.setViewheight(Utils.dpi2px(_mActivity, 180));
        tv_unRepayment = headView.findViewById(R.id.tv_unRepayment);
        tv_repayment = headView.findViewById(R.id.tv_repayment);
        fl_complete = headView.findViewById(R.id.fl_complete);
        fl_nonRepayment = headView.findViewById(R.id.fl_nonRepayment);
        fl_repayment = headView.findViewById(R.id.fl_repayment);
        // Covers the case where the totals arrived before the header existed; getInfoData skips
        // its own update then, because the text views were still null.
        if (infoBean!=null&&infoBean.data!=null) {

            tv_repayment.setText(NumberUtils.round(infoBean.data.paidMoney) + "");
            tv_unRepayment.setText(NumberUtils.round(infoBean.data.repayMoney) + "");
        }
        tv_date = headView.findViewById(R.id.tv_date);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerView();
            }
        });
        // Each tab only changes which days get marked; the list below keeps its rows.
        fl_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                getDateData();
            }
        });
        fl_nonRepayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                getDateData();
            }
        });
        fl_repayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                getDateData();
            }
        });
        // Must follow the tv_date lookup above, because setDate writes into tv_date.
        initCurrentDate();
        initCalendarView();
        // addHeaderView is only called from setData after adapter is assigned, so adapter is never
        // null here.
        adapter.addHeaderView(headView);

    }

    private void setRefreshStyle() {
        // Bottom loading is turned off here because BaseQuickAdapter's load-more, wired in
        // addListener, fetches further pages.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);        // 刷新头的高度
        refreshLayout.setMaxHeadHeight(240);       // 最大长度
        refreshLayout.setTargetView(recyclerView);
    }


    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Paging state comes from the last OK response, so a replace to page 1 resets
                // curPage. If that response had no data, this throws.
                int curPage = planBean.data.curPage;
                // With curPage 2 and maxPage 3, page 3 is requested; once curPage equals maxPage
                // the footer shows the end.
                if (curPage < planBean.data.maxPage) {
                    getData(true, curPage + 1);
                } else {
                    adapter.loadMoreEnd();
                }

            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }


    private void initCurrentDate() {
        currentDate = new CalendarDate();
        setDate(currentDate);
    }

    private void initCalendarView() {
        // Has to come first: the adapter receives onSelectDateListener when it is constructed, and
        // that field is null until initListener runs.
        initListener();

        CustomDayView customDayView = new CustomDayView(_mActivity, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(
                _mActivity,
                onSelectDateListener,
                CalendarAttr.CalendayType.MONTH, customDayView);

        calendarAdapter.weekArrayType = 1;
        initMonthPager();
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // Tapping a day only updates year, month and the label; it does not reload the
                // list or the marks.
                refreshClickDate(date);

            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * Input dates come as "yyyy-MM-dd HH:mm:ss" and are keyed as "yyyy-M-d" with no zero padding,
     * for example "2020-03-05 00:00:00" becomes "2020-3-5". Every mark gets the type the days
     * were asked for as its value.
     */
    private void initMarkData(List<String> mData, int markType) {
        HashMap markData = new HashMap<>();
        for (String s : mData) {
            String mDate = DateUtils.StringToDate(s, "yyyy-MM-dd HH:mm:ss", "yyyy-M-d");
            markData.put(mDate, markType + "");
        }
        // Replaces the whole mark map, so switching tabs removes the previous tab's marks rather
        // than merging them.
        calendarAdapter.setMarkData(markData);
        calendarAdapter.invalidateCurrentCalendar();

    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by distance from center: position 0 gives alpha 1, ±0.75 gives
                // sqrt(0.25) = 0.5, and ±1 gives 0.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });

        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The pager's index is open-ended while the adapter keeps a small ring of Calendar
                // pages, so position modulo the ring size picks the page now on screen.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    // The seed date of the selected page gives the new month, which then drives a
                    // fresh page-1 list load and new marks.
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    setDate(date);
                    getData(false, 1);
                    getDateData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setDate(CalendarDate date) {
        year = date.getYear();
        month = date.getMonth();
        // For year 2020 and month 3 the label reads "2020年3月", with no zero padding.
        String sDate = year + "年" + month + "月";
        tv_date.setText(sDate);
    }

    private void refreshMonthPager() {
        CalendarDate today = new CalendarDate();
        calendarAdapter.notifyDataChanged(today);
        setDate(today);
    }

    private void refreshClickDate(CalendarDate date) {
        currentDate = date;
        setDate(date);
    }

    private void gotoDate(int year, int month, int day) {
        CalendarDate date = new CalendarDate(year, month, day);
        // Moves the calendar to the page holding date. The caller reloads the data afterwards,
        // because notifyDataChanged does not do it here.
        calendarAdapter.notifyDataChanged(date);
        setDate(date);
    }


    private void showTimePickerView() {
        TimePickerView pvTime = new TimePickerView.Builder(_mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(date);
                int year = c.get(java.util.Calendar.YEAR);
                // java.util.Calendar months are 0-based, so 1 is added to match the 1-based
                // CalendarDate month; March comes back as 2 and is passed on as 3.
                int month = c.get(java.util.Calendar.MONTH) + 1;
                int day = c.get(java.util.Calendar.DAY_OF_MONTH);
                gotoDate(year, month, day);
                getData(false, 1);
                getDateData();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .build();
        pvTime.show();
    }
}
