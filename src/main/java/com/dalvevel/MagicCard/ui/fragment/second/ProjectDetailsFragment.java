/*
 * Shows one direct-invest loan passed in as a list row and lets a logged-in user start investing
 * in it. Each time the fragment becomes visible it fires three independent requests: loan info
 * (stored in infoBean, then drawn by setData), loan detail (raised share for the progress bar) and
 * the user's successful-invest total (stored in bonusMoneyBean). The invest check and the five
 * detail links read infoBean and bonusMoneyBean, so they only act once those responses have
 * arrived. Navigation is done by posting a StartBrotherEvent on the activity-scoped event bus
 * rather than starting fragments directly.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseMainFragment;
import com.dalvevel.MagicCard.bean.BonusMoneyBean;
import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.bean.DirectInvestInfoBean;
import com.dalvevel.MagicCard.bean.ProjectInfoBean;
import com.dalvevel.MagicCard.event.StartBrotherEvent;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import okhttp3.ResponseBody;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * 项目详情
 */
public class ProjectDetailsFragment extends BaseMainFragment implements View.OnClickListener {

    @ViewInject(R.id.tv_add_ratio)
    private TextView tv_add_ratio;//额外加息
    @ViewInject(R.id.tv_allMoney)
    private TextView tv_allMoney;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;
    @ViewInject(R.id.tv_depictRatio)
    private TextView tv_depictRatio;
    @ViewInject(R.id.tv_id)
    private TextView tv_id;
    @ViewInject(R.id.pb)
    private ProgressBar pb;
    @ViewInject(R.id.tv_ratio)
    private TextView tv_ratio;
    @ViewInject(R.id.tv_repayment)
    private TextView tv_repayment;
    @ViewInject(R.id.tv_moneyRate)
    private TextView tv_moneyRate;
    @ViewInject(R.id.tv_unit)
    private TextView tv_unit;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_projectDescription)
    private TextView tv_projectDescription;
    @ViewInject(R.id.tv_riskInfo)
    private TextView tv_riskInfo;
    @ViewInject(R.id.tv_loanInfo)
    private TextView tv_loanInfo;
    @ViewInject(R.id.tv_mortgageInfo)
    private TextView tv_mortgageInfo;
    @ViewInject(R.id.tv_opinion)
    private TextView tv_opinion;
    @ViewInject(R.id.image)
    private ImageView image;
    /**
     * Row handed over by newInstance; its id keys both loan requests, and its loan name, rate,
     * deadline and status feed setData and gotoInvest.
     */
    private DirectInvestBean.DataBean.RowsBean rowsBean;
    private ProjectInfoBean projectInfoBean;
    /**
     * Filled by the loanInfo response; stays null until then, so the detail links and the new-user
     * checks do nothing before it arrives.
     */
    private DirectInvestInfoBean infoBean;
    /**
     * User's successful-invest total, set by getInvestSuccessMoney and read only by the new-user
     * check in gotoInvest.
     */
    private BonusMoneyBean bonusMoneyBean;

    public ProjectDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The row is stored under the key "data", which initData reads back, so the fragment must be
     * created through this method.
     */
    public static ProjectDetailsFragment newInstance(DirectInvestBean.DataBean.RowsBean bean) {
        Bundle args = new Bundle();
        args.putParcelable("data", bean);
        ProjectDetailsFragment fragment = new ProjectDetailsFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected int setLayoutId() {
        return R.layout.fragment_project_details;
    }

    @Override
    protected void initData() {
        super.initData();

        // The arguments bundle is read without a null check, so a fragment built with the empty
        // constructor alone fails here.
        rowsBean = (DirectInvestBean.DataBean.RowsBean) getArguments().get("data");
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void setListener() {
        super.setListener();

        tv_ok.setOnClickListener(this);
        tv_projectDescription.setOnClickListener(this);
        tv_riskInfo.setOnClickListener(this);
        tv_loanInfo.setOnClickListener(this);
        tv_mortgageInfo.setOnClickListener(this);
        tv_opinion.setOnClickListener(this);

        // Tapping the rate reveals the extra-rate labels that setData fills in.
        tv_ratio.setOnClickListener(this);
    }

    /**
     * Opens the invest page only when the loan is open for raising and the user passes the
     * new-user rule; every other case returns without feedback except the new-user rejection.
     */
    private void gotoInvest() {
        // A missing loan, interest formula or interest type stops here silently.
        if (rowsBean.loan == null || rowsBean.loan.interestFormula == null || rowsBean.loan.interestFormula.interestType == null) {
            return;
        }

        // The new-user rule applies only when the loan is flagged isNew "Y" and the bonus response
        // is OK; its message carries the limit as a numeric string and data is the user's invested
        // total. For example, with message "1000" a total of 1000 is rejected and 999.99 passes.
        if (infoBean != null && infoBean.data != null && infoBean.data.isNew != null && "Y".equals(infoBean.data.isNew.name) && bonusMoneyBean != null && bonusMoneyBean.code.equals("OK")) {
            if (!TextUtils.isEmpty(bonusMoneyBean.message)) {
                if (bonusMoneyBean.data >= Double.valueOf(bonusMoneyBean.message)) {
                    ToastUtils.showShort("该项目为新手标，您不符合条件！");
                    return;
                }
            }
        }

        // With no status the loan's state is unknown, so nothing opens.
        if (rowsBean.loan.status == null) {
            return;
        }

        //标状态，如果是WAITING_RAISE与RAISING则可以点击
        if (rowsBean.loan.status.name.equals("RAISING") || rowsBean.loan.status.name.equals("WAITING_RAISE")) {
            // The repay time unit name is passed as null when the formula lacks one, along with
            // the loan id and deadline.
            EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(StartInvestFragment.newInstance("魔卡直投", rowsBean.id, rowsBean.loan.interestFormula.repayTimeUnit == null ? null : rowsBean.loan.interestFormula.repayTimeUnit.name, null, rowsBean.loan.deadline)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Users who are not logged in are sent to login instead; the invest checks run
                // only after login.
                if (App.getIsLogin()) {
                    gotoInvest();
                } else {
                    gotoLogin(false);
                }
                break;
            case R.id.tv_projectDescription://项目介绍
                if (infoBean != null && infoBean.data != null && infoBean.data.loan != null) {
                    // Each detail link opens a web page with one text field of the fetched loan:
                    // description, guarantee, company, pledge or opinion.
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("项目介绍", infoBean.data.loan.description, null)));
                }
                break;

            case R.id.tv_riskInfo://风控信息
                if (infoBean != null && infoBean.data != null && infoBean.data.loan != null) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("风控信息", infoBean.data.loan.guaranteeDescription, null)));
                }
                break;

            case R.id.tv_loanInfo://借款信息
                if (infoBean != null && infoBean.data != null && infoBean.data.loan != null) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("借款信息", infoBean.data.loan.companyDescription, null)));
                }
                break;

            case R.id.tv_mortgageInfo://质押信息
                if (infoBean != null && infoBean.data != null && infoBean.data.loan != null) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("质押信息", infoBean.data.loan.pledge, null)));
                }
                break;

            case R.id.tv_opinion://相关意见
                if (infoBean != null && infoBean.data != null && infoBean.data.loan != null) {
                    EventBusActivityScope.getDefault(_mActivity).post(new StartBrotherEvent(WebFragment.newInstance("相关意见", infoBean.data.loan.opinion ,null)));
                }
                break;

            case R.id.tv_ratio:
                // Nothing here hides these labels again once shown.
                tv_add_ratio.setVisibility(View.VISIBLE);
                tv_depictRatio.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * All three requests are repeated on every return to this screen, so figures refresh after
     * leaving the invest page; their responses may arrive in any order.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        getData();

        getInfoData();

        getInvestSuccessMoney();
    }

    private void getData() {
        HttpUtils.getRequest(_mActivity, "loanInfo/" + rowsBean.id, new LoadHandler() {
            @Override
            public void onSuccess(String msg) {
                // infoBean is replaced even when the code is not OK, so the new-user check sees
                // the latest response either way.
                infoBean = GsonUtils.json2Bean(msg, DirectInvestInfoBean.class);
                if (infoBean.code.equals("OK")) {
                    setData();
                } else {
                    ToastUtils.showShort(infoBean.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t != null) {
                    ToastUtils.showShort(t.getMessage());
                }
            }

            @Override
            public void onLogin() {

            }
        });
    }

    //查询标 金钱总额，已投资额
    private void getInfoData() {
        // The detail request is skipped entirely when no row was passed in.
        if (rowsBean != null) {
            Map<String, String> object = new HashMap<>();
            object.put("loanId", rowsBean.id);

            HttpUtils.postRequest(_mActivity, "loanInfo/appGetLoanDetail", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    projectInfoBean = GsonUtils.json2Bean(data, ProjectInfoBean.class);

                    if (projectInfoBean.code.equals("OK")) {
                        if (projectInfoBean.data != null) {
                            double ratio;
                            int progress;
                            // A zero total or zero raised amount shows 0% and an empty bar, which
                            // also keeps the division away from a zero total.
                            if (projectInfoBean.data.sumMoney == 0) {
                                ratio = 0;
                                progress = 0;
                            } else {
                                if (projectInfoBean.data.raisedMoney == 0) {
                                    ratio = 0;
                                    progress = 0;
                                } else {
                                    progress = (int) (projectInfoBean.data.raisedMoney / projectInfoBean.data.sumMoney * 100);
                                    // A raised share that truncates to 0 is bumped to 1 so any
                                    // nonzero amount still shows on the bar, while the text keeps
                                    // the untruncated ratio.
                                    if (progress == 0) {
                                        progress = 1;
                                    }

                                    ratio = projectInfoBean.data.raisedMoney / projectInfoBean.data.sumMoney * 100;
                                }
                            }

                            tv_moneyRate.setText(NumberUtils.round(ratio) + "%");
                            // Max 100 makes the progress value a plain percentage.
                            pb.setMax(100);
                            pb.setProgress(progress);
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
    }

    /**
     * Only stores the parsed response; the OK code is checked later, in gotoInvest.
     */
    private void getInvestSuccessMoney() {
        HttpUtils.postRequest(_mActivity, "invests/userInvestSuccessMoney", new LoadHandler() {
            @Override
            public void onSuccess(String msg) {
                bonusMoneyBean = GsonUtils.json2Bean(msg, BonusMoneyBean.class);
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
     * Runs after a successful loanInfo response; the first block draws from the list row, and only
     * the part after the null check uses the response.
     */
    private void setData() {
        if (rowsBean.loan != null) {
            tv_name.setText(rowsBean.loan.name);
            // Appending an empty string turns the deadline into text before it is shown.
            tv_day.setText(rowsBean.loan.deadline + "");
            tv_date.setText("还款期限 " + rowsBean.endDate);

            // The rate is a fraction scaled to a percentage, e.g. 0.085 shows as 8.5%.
            tv_ratio.setText(NumberUtils.round(rowsBean.loan.rate * 100) + "%");

            if (rowsBean.loan.interestFormula != null && rowsBean.loan.interestFormula.repayTimeUnit != null) {
                tv_unit.setText(rowsBean.loan.interestFormula.repayTimeUnit.value);
            }

            if (rowsBean.loan.status != null) {
                //标状态，如果是WAITING_RAISE与RAISING则可以点击
                if (rowsBean.loan.status.name.equals("RAISING") || rowsBean.loan.status.name.equals("WAITING_RAISE")) {
                    // Blue marks an open loan and gray any other; the button stays clickable, and
                    // gotoInvest rechecks the status.
                    tv_ok.setBackgroundResource(R.drawable.shape_blue_content22);
                    tv_ok.setTextColor(UIUtils.getColor(R.color.white));
                } else {
                    tv_ok.setBackgroundResource(R.drawable.shape_gray_content22);
                    tv_ok.setTextColor(UIUtils.getColor(R.color.white));
                }
            }
        }

        // Everything below needs the loanInfo response body.
        if (infoBean == null || infoBean.data == null) {
            return;
        }

        if (infoBean.data.loan != null) {
            // Extra rate is scaled the same way as the base rate, e.g. 0.01 shows as +1%.
            tv_add_ratio.setText("+" + NumberUtils.round(infoBean.data.loan.extraRate * 100) + "%");
            tv_depictRatio.setText("平台加息" + NumberUtils.round(infoBean.data.loan.extraRate * 100) + "%");

            if (infoBean.data.loan.interestFormula != null) {
                tv_repayment.setText("还款方式 " + infoBean.data.loan.interestFormula.name);
            }
        }

        // The new-user badge shows only when isNew.name is exactly "Y"; a null flag, an empty name
        // or any other value hides it.
        if (infoBean.data.isNew == null) {
            image.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(infoBean.data.isNew.name)) {
                image.setVisibility(View.GONE);
            } else {
                if (infoBean.data.isNew.name.equals("Y")) {
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press unconsumed, so the default back handling runs.
        return false;
    }
}
