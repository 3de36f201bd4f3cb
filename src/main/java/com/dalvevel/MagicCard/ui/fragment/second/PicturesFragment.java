/*
 * Shows a two-column, paged, pull-to-refresh grid of loan_info_pic pictures belonging to the item
 * whose id comes from newInstance. Page 1 is requested each time the fragment becomes visible and
 * on each pull-down, and it replaces the grid. The adapter's load-more callback requests the
 * following page and appends it. The last successful reply is kept in bean, and it decides both
 * the rows shown and the next page number.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.PictureAdapter;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.PictureBean;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.dalvevel.MagicCard.view.GridSpacingItemDecoration;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 功能：项目图片
 */

public class PicturesFragment extends BaseMainFragment {

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    private String id;
    private PictureBean bean;
    private PictureAdapter adapter;

    /**
     * The id is stored under the "data" key, read back by initData, and sent as outId in each
     * request.
     */
    public static PicturesFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("data", id);
        PicturesFragment fragment = new PicturesFragment();
        fragment.setArguments(bundle);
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
        id = getArguments().getString("data");
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setBackgroundColor(UIUtils.getColor(R.color.white));
        //recyclerView设置左右间距
        int padding = UIUtils.dip2px(10);
        // The cast requires the RecyclerView's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException. The same params object is set back unchanged after the padding is
        // applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Sets 10dp padding on the left, top and right, and none at the bottom.
        recyclerView.setPadding(padding, padding, padding, 0);
        recyclerView.setLayoutParams(params);
        setRefreshStyle();
    }

    @Override
    protected void setListener() {
        super.setListener();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getData(false, 1);
            }
        });
    }

    /**
     * Returning false leaves the back press unhandled by this fragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Reloads page 1 every time the fragment becomes visible, so coming back to it replaces any
     * appended pages with the first 20 rows.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        getData(false,1);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * isLoad chooses append or replace in setData. The page size is fixed at 20 in the query
     * string.
     */
    private void getData(final boolean isLoad, int pageNum) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "loan_info_pic");
            object.put("outId", id);
            HttpUtils.postRequest(_mActivity, "pictures/list?pageSize=20&pageNum=" + pageNum, object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    PictureBean reply = GsonUtils.json2Bean(data, PictureBean.class);
                    // A non-OK code keeps the previous bean and rows and only shows the server
                    // message.
                    if (reply.code.equals("OK")) {
                        bean = reply;
                        setData(isLoad);
                    } else {
                        ToastUtils.showShort(reply.message);
                    }
                    // The refresh header and the load-more footer are reset on every outcome. The
                    // null check covers replies that arrive before the grid exists.
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    if (e != null)
                        ToastUtils.showShort(e.getMessage());
                    refreshLayout.finishRefreshing();
                    if (adapter != null) {
                        // A failed page marks load-more as failed instead of ended, while a login
                        // callback ends it.
                        adapter.loadMoreFail();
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
            // If the JSON body cannot be built, no request is sent and the refresh header is not
            // finished.
            e.printStackTrace();
        }
    }

    private void setData(boolean isLoad) {
        if (bean != null && bean.data != null && bean.data.rows != null) {
            if (isLoad) {
                // Append is only reached from the load-more listener, which exists only after the
                // adapter has been built below.
                adapter.addData(bean.data.rows);
            } else {
                if (adapter == null) {

                    // The spacing decoration is added only when the adapter is first built. Adding
                    // it on every refresh would stack the spacing each time.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.dip2px(7), false));
                    GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 2);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new PictureAdapter(R.layout.item_picture_layout, bean.data.rows);
                    adapter.setPreLoadNumber(1);
                    recyclerView.setAdapter(adapter);
                    addListener();
                } else {
                    adapter.setNewData(bean.data.rows);
                }
            }
        }
    }

    private void setRefreshStyle() {
        // The layout's own load-more is off, because paging runs through the adapter's listener.
        refreshLayout.setEnableLoadmore(false);
        ProgressLayout header = new ProgressLayout(_mActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setTargetView(recyclerView);
    }

    private void addListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with curPage 1 and maxPage 4, the next call fetches page 2 and appends
                // it. Once curPage reaches 4, the footer shows its end state.
                int curPage = bean.data.curPage;
                int maxPage = bean.data.maxPage;
                if (curPage < maxPage) {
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
}
