/*
 * Loads the FAQ entries in the "questions" category, sorted by seq_num in ascending order, and
 * lists their titles. Tapping a row posts a StartBrotherEvent on the activity-scoped event bus
 * carrying a WebFragment built from that row's title and body. The response is held in the bean
 * field, which the item-click listener reads by position. Each successful load installs a new
 * MyAdapter over the same response.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.QuestionBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

public class QuestionFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * Shared with the click listener, which indexes bean.data.rows by the clicked position; rows
     * only exist once a response has been stored and shown.
     */
    QuestionBean bean;

    public static QuestionFragment newInstance() {
        Bundle args = new Bundle();
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.titlebar_listview_layout;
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
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("常见问题");
        // The cast assumes the ListView sits directly in a FrameLayout in this layout; any other
        // parent would throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listview.getLayoutParams();
        // Insets the list by 10dp on the sides and 7dp at the top, leaving the bottom flush.
        layoutParams.setMargins(UIUtils.dip2px(10), UIUtils.dip2px(7), UIUtils.dip2px(10), 0);
        listview.setLayoutParams(layoutParams);
        listview.setBackgroundResource(R.drawable.shape_white_content5);
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to a row index because the list has no header views.
                EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(
                        WebFragment.newInstance(bean.data.rows.get(position).title, bean.data.rows.get(position).body, null)));
            }
        });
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
        getData();

    }

    private void getData() {
        try {
            JSONObject object = new JSONObject();
            object.put("category_term_id", "questions");

            HttpUtils.postRequest(_mActivity, "nodes/list?sortField=seq_num&sortOrder=1",
                    object, new LoadHandler() {
                        @Override
                        public void onSuccess(String data) {
                            // Stored even when code is not OK, though only an OK response reaches
                            // the adapter.
                            bean = GsonUtils.json2Bean(data, QuestionBean.class);
                            if (bean.code.equals("OK")) {
                                setData(bean);
                            } else {
                                ToastUtils.showShort(bean.message);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (t != null)
                                ToastUtils.showShort(t.getMessage());

                        }

                        @Override
                        public void onLogin() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setData(QuestionBean bean) {
        listview.setAdapter(new MyAdapter(bean));
    }


    class ViewHolder {
        TextView title;
        View line;
    }

    /**
     * Reads rows from the bean passed in; getCount returns 0 for a missing bean, data or rows, so
     * an empty response shows an empty list and getItem is not reached.
     */
    class MyAdapter extends BaseAdapter {

        QuestionBean bean;

        public MyAdapter(QuestionBean bean) {
            this.bean = bean;
        }

        @Override
        public int getCount() {
            return bean != null && bean.data != null && bean.data.rows != null ?
                    bean.data.rows.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return bean.data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionBean.DataBean.RowsBean rowsBean = (QuestionBean.DataBean.RowsBean) getItem(position);
            ViewHolder holder;
            // Recycled row views reuse the ViewHolder stored in their tag, which saves repeated
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(_mActivity, R.layout.item_question_layout, null);
                holder.title = convertView.findViewById(R.id.title);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(rowsBean.title);
            // the last row has no divider line
            if(position==bean.data.rows.size()-1){
                // Both branches must be set, because a recycled view keeps the visibility it had
                // in its previous position.
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
