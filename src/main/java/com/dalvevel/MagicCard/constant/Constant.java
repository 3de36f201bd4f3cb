/*
 * Central table of fixed values: two base URLs, relative endpoint paths, key names, numeric codes,
 * a page size and a password pattern. Every member is static final and assigned a literal, so the
 * class holds no state. Each is a compile-time constant that gets inlined into the classes that
 * use it, which means changing a value requires recompiling those classes, not just this one.
 */
package com.dalvevel.MagicCard.constant;

public class Constant {



    /**
     * This base ends with a slash and the endpoint paths below have none at the start, so BASE_URL
     * + HOME_URL gives the base followed by indexControl/index with exactly one separator. A
     * leading slash added to any path would double it.
     */
    public static final String BASE_URL = "https://www.finance-app.example/";
    /**
     * Unlike BASE_URL, this base has no trailing slash. A path appended to it must bring its own
     * leading slash, or the host and the path run together.
     */
    public static final String IMAGE_BASE_URL = "https://www.finance-app.example";

    /**
     * Cookie
     */
    public static final String COOKIE = "Cookie";
    /**
     * These are key names, not values. CLIENT_TYPE and VERSION below are key names as well, and
     * the hyphen in client-type is part of the key.
     */
    public static final String TITLE = "title";
    public static final String DATA = "data";
    public static final String URL = "url";
    public static final String ID = "id";
    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String CLIENT_TYPE = "client-type";
    public static final String VERSION = "version";
    /**
     * The numeric codes are ints, while every bean in this package keeps code as a String.
     * Comparing the two needs a conversion such as String.valueOf.
     */
    public static final int CODE_404 = 404;
    public static final int CODE_200 = 200;
    public static final int CODE_500 = 500;
    public static final int CODE_701 = 701;
    public static final int CODE_403 = 403;
    /**
     * VALIDATE_FAIL and OK are Strings, so they can be compared with a bean's String code using
     * equals.
     */
    public static final String VALIDATE_FAIL = "VALIDATE_FAIL";
    public static final String OK = "OK";

    /**
     * 全局
     */
    public static final int PAGE_SIZE = 20;
    public static final String APPLOGIN = "appLogin";
    public static final String USERLEVEL_LIST = "userLevel/appUserLevelList";
    public static final String USERLEVEL_URL = "users/getLoginUser";
    public static final String USERS_MODIFYPASSWORD = "users/modifyPassword";
    public static final String INVESTREPAYS_LISTLOGGEDINVESTREPAY = "investRepays/listLoggedInvestRepay";
    public static final String INVESTS_USERINVESTSUCCESSMONEY = "invests/userInvestSuccessMoney";
    /**
     * This path already ends with a question mark, so query parameters follow it directly as
     * name=value pairs joined by &, with no second question mark.
     */
    public static final String INVESTS_LISTLOGGEDREFERRERINVESTUSER = "invests/listLoggedReferrerInvestUser?";
    public static final String CONFIGS_MAX_CURRENT_FEE = "configs/max_current_fee";
    public static final String DIRECT_MIN_INVEST_MONEY = "configs/direct_min_invest_money";
    public static final String RECHARGE_MIN_MONEY = "configs/recharge_min_money";
    public static final String SERVICE_PHONE_URL = "configs/customer_service_phone";
    /**
     * 公共接口
     */
    public static final String FILE_UPLOAD = "file/upload";

    /**
     * 首页Api
     */
    public static final String HOME_URL = "indexControl/index";
    public static final String HOME_BONUS_BALANCE_URL = "bonusBills/getLoggedBalance";

    /**
     * 散标
     */
    //直投项目列表
    public static final String DIRECT_INVESTMENT_URL = "loanInfo/listAppLoanByTypeAndStatus";
    //直投成功标列表
    public static final String DIRECT_INVESTMENT_LOG_URL = "invests/listInvestAndHidePhone?sortField=time&sortOrder=-1";
    //直投项目详情
    public static final String DIRECT_INVESTMENT_INFO_URL = "loanInfo/";



    //立即投资
    public static final String INVESTS_URL = "invests/createInvest";

    /**
     * 散标-匹配优惠券
     */
    public static final String ROOT_INVESTS_MATCHINGLOANINFO = "invests/matchingLoanInfo";

    /**
     * 基础数据
     */
    //banner list
    public static final String PICTURES_LIST = "pictures/list";
    /**
     * The trailing slash means whatever is appended becomes the next path segment.
     * CACULATOR_PROFIT_DAY shares the same prefix but is complete as written.
     */
    public static final String CACULATOR_PROFIT = "currentIncomeCaculator/";
    public static final String CACULATOR_PROFIT_DAY = "currentIncomeCaculator/caculator";
    public static final String CURRENTINCOMECACULATOR_INCOMEDETAIL = "currentIncomeCaculator/incomeDetail";
    //节点数据 通用接口
    public static final String NODE_LIST = "nodes/list?sortField=seq_num&sortOrder=1";
    /**
     * NODES_INFO and BANKCODES end in a slash, so an id is appended as the next segment; for
     * example, NODES_INFO + "5" gives nodes/5. NODE_LIST above already carries sortField and
     * sortOrder, so any extra parameter for it must start with &.
     */
    public static final String NODES_INFO = "nodes/";
    public static final String BANKCODES_GETLIST = "bankCodes/getList";
    public static final String BANKCODES = "bankCodes/";


    /**
     * 随心投
     */
    //活期项目余额 我的资金信息接口地址
    public static final String MY_INVEST_MONEY = "mkInvestRepays/getSumInvestRepay";
    //活期钱包电子化余额 总资产-资金信息的接口地址
    public static final String DIRECT_BALANCE = "mkUserAccounts/getByUserId";
    //随心投余额 随心投余额 -项目余额的接口地址
    public static final String REDEEM_BALANCE = "currentRedeem/getCurrentOrderAmount";
    //活期项目债券收回接口的地址
    public static final String REDEEM_URL = "currentRedeem/apply";
    //   获取收益信息接口地址
    public static final String MKINVESTREPAYS_GETDIRECTDETAIL = "mkInvestRepays/getDirectDetail";

    /**
     * 定期投资接口
     */
    //定期项目排期 -利率, 实标利率和期数
    public static final String REGULAR_INVESTS_URL = "mkPlans/listEnablePlan";
    //定期项目详情
    public static final String REGULAR_INVESTS_INFO_URL = "mkPlans/";

    /**
     * 字典
     */
    public static final String APPSUMACCOUNT = "mkUserAccounts/appSumAccount";
    /**
     * 钱包
     */
    public static final String WALLET_MONEY_URL = "userCoupons/sumLoggedValue";
    public static final String WALLET_LSIT_URL = "userCoupons/listLoggedUserCoupon";
    public static final String CURRENT_COUPON_LIST_URL = "userCurrentInterestCoupons/listLoggedUserCurrentInterestCoupon";
    public static final String REGULAR_COUPON_LIST_URL = "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon";
    /**
     * 直投余额
     */
    public static final String BONUS_LIST_URL = "bonusBills/listLoggedBonusBill";
    public static final String BONUS_MONEY_URL = "bonusBills/sumLoggedBonusMoney";
    public static final String BONUSBILLS_STATISTICSLOGGEDBONUS = "bonusBills/statisticsLoggedBonus";
    /**
     * 充值余额
     */
    public static final String BALANCE_LIST_URL = "userBills/listLoggedUserBill";
    public static final String BALANCE_MONEY_URL = "userBills/getLoggedBalance";
    /**
     * 银行卡
     */
    public static final String BANK_CARD_URL = "bankCards/getMyBankCard";
    public static final String BINDING_CARD_URL = "bankCards/addMyBankCard";
    public static final String UNBINDING_CARD_URL = "bankCards/unBindBankCard";
    /**
     * 登录注册
     */
    public static final String REGISTER_URL = "users/register";
    public static final String SAVE_USER_INFO = "users/selective";
    public static final String RESET_PASSWORD_URL = "users/findPwdByMobile";
    /**
     * The pattern is anchored at both ends: one leading letter, then 6 to 16 letters or digits, so
     * only total lengths from 7 to 17 pass. For example, a123456 (7 characters) matches, while
     * abc12 (too short) and 1abcdefg (starts with a digit) do not. Any other character, such as an
     * underscore, fails.
     */
    public static final String REGEX_PASSWORD = "^[a-zA-Z][a-zA-Z0-9]{6,16}$";
    /**
     * 账户相关
     */
    public static final String RECHARGE_URL = "recharges/recharge?smsCode=";
    public static final String MARKETCHANNELS_GETLOGGEDMARKETURL = "marketChannels/getLoggedMarketUrl";
    //判断用户是否完成风险评估

    public static final String EVALUATIONS_URL = "evaluations/computeSave";
    /**
     * 发送短信
     */
    public static final String SMS_SEND_URL1 = "sms/send/01";
    /**
     * The SMS paths differ only in their two-digit suffix, from 01 for SMS_SEND_URL1 to 07 for
     * SMS_SEND_URL7. SMSSERVICE_SEND uses a separate root.
     */
    public static final String SMS_SEND_URL2 = "sms/send/02";
    public static final String SMS_SEND_URL3 = "sms/send/03";
    public static final String SMS_SEND_URL4 = "sms/send/04";
    public static final String SMS_SEND_URL5 = "sms/send/05";
    public static final String SMS_SEND_URL6 = "sms/send/06";
    public static final String SMS_SEND_URL7 = "sms/send/07";
    public static final String SMSSERVICE_SEND = "smsService/send";

    /**
     * 随心投接口
     */
    //创建订单 --申购金额的接口地址
    public static final String CURRENT_INVESTS_URL = "joinPlan/createOrder";
    public static final String MKINVESTREPAYS_APPMYREGULARLIST = "mkInvestRepays/appMyRegularList";
    public static final String MKINVESTREPAYS_APPMYDIRECTLIST = "mkInvestRepays/appMyDirectList";
    public static final String USERCURRENTINTERESTCOUPONS = "userCurrentInterestCoupons/toUseCurrentInterestCoupon";
    //我的定期投资的接口
    public static final String MKINVESTREPAYS_GETREPAYDAYLIST = "mkInvestRepays/getRepayDayList";
    //   获取收益信息,点击定期投资回款日详情接口
    public static final String MKINVESTREPAYS_GETMKINVESTREPAYDETAIL = "mkInvestRepays/getMkInvestRepayDetail";

    //自动债权转让
    public static final String AUTODEBT_SIGN_URL = "juShiSignCreditTransfes/sign";
    /**
     * Each sign path has its revoke counterpart under a different root, so the two constants of a
     * pair must be changed independently.
     */
    public static final String NO_AUTODEBT_SIGN_URL = "juShiRevokeCreditTransfers/revokeSign";
    //自动投标
    public static final String AUTOBIDS_SIGN_URL = "juShiSignAutoBids/sign";
    public static final String NO_AUTOBIDS_SIGN_URL = "juShiRevokeAutoBids/revokeSign";
    public static final String WITHDRAWTICKETS_GETTICKETBYUSERID = "withdrawTickets/getTicketByUserId";
    //提现
    public static final String WITHDRAW_INFO_URL = "withDrawCashs/feeCompute";
    /**
     * Like RECHARGE_URL, this path ends in ?smsCode=, so the SMS code is appended as the parameter
     * value and any further parameter needs a leading &.
     */
    public static final String WITHDRAW_URL = "withDrawCashs/creatWithDrawCash?smsCode=";

}
