/*
 * Lists the user's current interest coupons in a pull-to-refresh list and lets the user activate
 * an unused coupon by tapping it. Page 1 is loaded when the fragment becomes visible with no data
 * yet, and again on each pull. OK replies are stored in bean and passed to setData, which builds
 * the adapter on the first reply and then replaces or appends rows. Load-more requests the page
 * after bean's curPage until maxPage. A tap checks the coupon's use flag and its validity window,
 * sends an activation request, and on an OK reply marks that row as used in place.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.CurrentCouponAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.bean.CurrentCouponBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/*
 *流动券
*/
public class CurrentCouponFragment extends BaseMainFragment {
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Last OK list reply. Its paging fields drive load-more, and while it is null onSupportVisible
     * triggers the first load.
     */
    CurrentCouponBean bean;
    /**
     * Null until the first OK reply reaches setData; the request callbacks check it before
     * touching load-more state.
     */
    private CurrentCouponAdapter adapter;

    public CurrentCouponFragment() {
    }

    public static CurrentCouponFragment newInstance() {

        Bundle args = new Bundle();

        CurrentCouponFragment fragment = new CurrentCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.recyclerview_layout;
    }

    @Override
    protected View setStatusBarView() {
        return null;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // A pull restarts at page 1 with isLoad false, so the rows are replaced rather than
        // appended.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false,1);
            }
        });

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // bean is set only on an OK reply, so each return to visibility retries page 1 until one
        // succeeds. After that, returning does not reload, and only a pull refreshes.
        if(bean==null){
            getData(false,1);
        }

    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    /**
     * Returns false, so this fragment does not consume the back press.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * pageNum is one-based with 20 rows per page, sorted on is_use. isLoad true comes only from
     * load-more and appends; false replaces.
     */
    private void getData(final boolean isLoad,int pageNum) {
        HttpUtils.postRequest(_mActivity, "userCurrentInterestCoupons/listLoggedUserCurrentInterestCoupon?pageSize=20&pageNum=" + pageNum + "&sortField=is_use&sortOrder=1", new LoadHandler() {

            @Override
            public void onSuccess(String data) {
                CurrentCouponBean reply = GsonUtils.json2Bean(data, CurrentCouponBean.class);
                if (reply.code.equals("OK")) {
                    bean = reply;
                    setData(isLoad);
                } else {
                    ToastUtils.showShort(reply.message);
                }
                // The spinner and load-more state are closed on every reply, OK or not.
                refreshLayout.finishRefreshing();
                if (adapter != null) {
                    adapter.loadMoreComplete();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
                refreshLayout.finishRefreshing();
                if (adapter != null) {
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
    }


    /**
     * The refresh layout handles only pull-down; paging is left to the adapter's load-more.
     */
    private void setRefreshStyle() {
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    /**
     * Example: with pages 1 and 2 shown, a load-more of page 3 appends its rows, while a pull
     * replaces all rows with the new page 1. A reply without data or rows leaves the list
     * untouched.
     */
    private void setData(boolean isLoad) {
        if (bean == null || bean.data == null || bean.data.rows == null) {
            return;
        }

        if (isLoad) {
            // The adapter is non-null here because isLoad is true only from the load-more
            // listener, which addListener registers after the adapter is created.
            adapter.addData(bean.data.rows);
        } else if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new CurrentCouponAdapter(R.layout.item_current_coupon_layout, bean.data.rows);
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            adapter.setPreLoadNumber(1);
            recyclerView.setAdapter(adapter);
            addListener();
        } else {
            adapter.setNewData(bean.data.rows);
        }
    }

    private void addListener() {

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page numbers come from the most recent OK response. Paging stops once curPage
                // reaches maxPage.
                int curPage = bean.data.curPage;
                if (curPage < bean.data.maxPage) {
                    getData(true,curPage + 1);
                } else {
                    adapter.loadMoreEnd();
                }

            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // No header view is added to this adapter, so position indexes the data list
                // directly and postUsed can update the same row.
                List<CurrentCouponBean.DataBean.RowsBean> mData = adapter.getData();

                CurrentCouponBean.DataBean.RowsBean rowsBean = mData.get(position);

                CurrentCouponBean.DataBean.RowsBean.IsUseBean isUseBean = rowsBean.isUse;
                // Only a coupon whose isUse name is exactly N and that has both a generation time
                // and an end date can be activated; any other tap is ignored.
                if (isUseBean == null || TextUtils.isEmpty(isUseBean.name) || !isUseBean.name.equals("N") || TextUtils.isEmpty(rowsBean.generateTime) || TextUtils.isEmpty(rowsBean.endDate)) {
                    return;
                }

                long newMills = TimeUtils.getNowMills();
                long startMills = TimeUtils.string2Millis(rowsBean.generateTime);
                long endMills = TimeUtils.string2Millis(rowsBean.endDate);

                // Both bounds are strict: a coupon generated at 10:00 and ending at 18:00 is
                // activated by a tap at 12:00, but not at exactly 10:00 or 18:00.
                if (startMills < newMills && newMills < endMills) {
                    postUsed(mData, rowsBean, position);
                }
            }
        });
    }

    /*启用优惠券*/
    private void postUsed(final List<CurrentCouponBean.DataBean.RowsBean> mData, final CurrentCouponBean.DataBean.RowsBean rowsBean, final int position) {
        // The coupon id is sent as a JSON body; if building it throws JSONException, the request
        // is not sent.
        try {
            JSONObject object = new JSONObject();
            object.put("id", rowsBean.id);
            HttpUtils.postRequest(_mActivity, "userCurrentInterestCoupons/toUseCurrentInterestCoupon", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    // This local bean shadows the field, so the activation reply never replaces
                    // the list data or its paging state.
                    BaseBean bean = GsonUtils.json2Bean(data, BaseBean.class);
                    if (bean.code.equals("OK")) {
                        // Only the tapped row changes, to Y, so a second tap on it fails the N
                        // check and sends nothing.
                        rowsBean.isUse.name = "Y";
                        mData.set(position, rowsBean);
                        adapter.setNewData(mData);
                        adapter.notifyDataSetChanged();
                    }
                    // The server's message is shown for OK and non-OK replies alike.
                    ToastUtils.showShort(bean.message);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }

                @Override
                public void onLogin() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
