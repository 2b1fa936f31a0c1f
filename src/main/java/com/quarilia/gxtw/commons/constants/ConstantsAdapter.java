/*
 * Holds the request codes for the app's back-end interfaces as string constants, each written as
 * "GXW" followed by digits. The first digit of the number sets the group: 1xxx news, banners,
 * comments and traffic; 2xxx market quotes; 3xxx the user account; 4xxx funds and closing
 * positions; 5xxx trade records, warehouse and settlement. Six-digit codes reuse a four-digit code
 * and append two digits. No two constants share a value, so keep codes unique when adding entries.
 */
package com.quarilia.gxtw.commons.constants;

/**
 * 接口地址常量
 */
public interface ConstantsAdapter {
    /**
     * The news codes are not declared in numeric order (GXW1009 comes before GXW1002), so check
     * the values, not the position, before choosing a number for a new entry.
     */
    public static final String GET_NEW_NEWS_CATEGORIES_URL = "GXW1009";//获取资讯滚动条栏目列表地址
    public static final String GET_NEWS_LISTS_URL = "GXW1002";//获取资讯列表地址
    public static final String GET_NEWS_CATEGORIES_URL = "GXW1001";//获取资讯栏目列表地址
    public static final String GET_NEWS_COMM_LISTS_URL = "GXW1004";//获取资讯评论列表地址
    public static final String GET_NEWS_TRACE_URL = "GXW1008";//流量统计地址
    public static final String GET_AD_BANNERS_URL = "GXW1007";//获取banner地址
    public static final String SUBMIT_COMM_DATA_URL = "GXW1005";//提交评论内容地址
    public static final String GET_NEWS_DETAIL_URL = "GXW1003";//获取资讯详细内容地址
    public static final String SUBMIT_FAVORITE_URL = "GXW1006";//提交资讯流量监控地址
    /**
     * The 2xxx series covers market data: the category list, the domestic quote lists and the
     * international futures data.
     */
    public static final String GET_MARKETS_CATEGORIES_URL = "GXW2001";//获取内地行情类别地址
    public static final String GET_INTERNAL_MARKETS_LISTS_URL = "GXW2002";//获取内地行情列表内容地址
    public static final String GET_WORLD_MARKETS_LISTS_URL = "GXW2003";//获取国际期货数据地址
    /**
     * The 3xxx series covers the user account: login, VIP check, registration, profile, avatar and
     * nickname, passwords and security questions, points, favorites, tracks, feedback and the help
     * center.
     */
    public static final String VERIFY_IS_VIP_URL = "GXW3002";//验证是否是vip地址
    public static final String REGISTER_SYSTEM_URL = "GXW3005";//注册新用户地址
    public static final String GET_USER_INFO_URL = "GXW3006";//获取用户信息地址
    public static final String GET_PSWD_QUESTION_URL = "GXW3003";//获取安保问题地址
    public static final String LOGIN_SYSTEM_URL = "GXW3001";//登录地址
    public static final String MODIFY_AVATAR_URL = "GXW3007";//修改用户头像地址
    public static final String CHANGE_NICK_NAME_URL = "GXW3008";//修改用户昵称地址
    public static final String CHANGE_PSWD_URL = "GXW3009";//修改用户登录密码和交易密码地址
    public static final String MY_POINT_INFO_URL = "GXW3010";//获取我的积分信息地址 GXW3010
    public static final String MY_FAVORITE_DETAILS_URL = "GXW3011";//获取我的收藏信息地址
    public static final String MY_TRACK_DETAILS_URL = "GXW3012";//获取我的足迹信息地址
    public static final String MY_INTERESTED_DETAILS_URL = "GXW3013";//获取我的可能感兴趣信息地址
    public static final String ADVISE_TYPE_QUERY_URL = "GXW3014";//获取意见反馈类型列表地址
    public static final String SUBMIT_ADVISE_URL = "GXW3015";//提交意见反馈内容地址
    /**
     * GXW3020 is declared between GXW3015 and GXW3017, so this group is also not in numeric order.
     */
    public static final String CONFIRM_PSWD_QUESTION_URL = "GXW3020";//确认安保问题地址
    public static final String HELP_CENTER_QUERY_URL = "GXW3017";//获取帮助中心内容地址

    /**
     * The 5xxx series covers trade and settlement records: deals, orders, settlement dates and
     * fees, invoices, holdings, inbound and outbound warehouse slips, stations and tracks,
     * receivables and payables, rent and transfer fees, points, pledges and allocations.
     */
    public static final String HISTORY_DEALS_QUERY_URL = "GXW5001";//历史成交地址
    public static final String HISTORY_DEALS_DETAILS_QUERY_URL = "GXW5002";//历史成交详细查询地址
    public static final String ORDER_SUMMARY_QUERY_URL = "GXW5003";//订单摘要地址
    public static final String ORDER_SUMMARY_DETAIL_QUERY_URL = "GXW5004";//订单摘要详细地址
    public static final String SETTLE_LIST_DATE_QUERY_URL = "GXW5005";//结算日期列表地址
    public static final String SETTLE_EXTRA_FEE_DETAILS_QUERY_URL = "GXW5006";//结算额外费用详细地址
    public static final String INVOICE_LIST_QUERY_URL = "GXW5007";//发票列表地址
    public static final String INVOICE_DETAILS_QUERY_URL = "GXW5008";//发票详细地址
    public static final String WARE_HOUSE_QUERY_URL = "GXW5009";//持仓货物地址
    public static final String WARE_HOUSE_DETAILS_QUERY_URL = "GXW5010";//持仓货物详细地址
    public static final String IN_HOUSE_LIST_QUERY_URL = "GXW5011";//入库单列表地址
    public static final String IN_HOUSE_DETAILS_INFO_QUERY_URL = "GXW5012";//入库单信息地址
    public static final String IN_HOUSE_DETAILS_QUERY_URL = "GXW5013";//入库单详细地址
    public static final String OUT_HOUSE_LIST_QUERY_URL = "GXW5014";//出库单列表地址
    public static final String OUT_HOUSE_INFO_QUERY_URL = "GXW5015";//出库单信息地址
    public static final String OUT_HOUSE_DETAILS_QUERY_URL = "GXW5016";//出库单详细数据地址
    public static final String RAILWAY_STATION_LIST_QUERY_URL = "GXW5017";//车站列表数据地址
    public static final String RAILWAY_TRACK_LIST_QUERY_URL = "GXW5018";//股道列表数据地址
    public static final String YS_YF_INFO_QUERY_URL = "GXW5019";//应收应付地址
    public static final String YS_INFO_QUERY_URL = "GXW5020";//应收地址
    public static final String YF_INFO_QUERY_URL = "GXW5021";//应付地址
    public static final String SS_SF_DETAILS_QUERY_URL = "GXW5022";//实收实付地址
    public static final String SS_DETAILS_QUERY_URL = "GXW5023";//实收地址
    public static final String SF_DETAILS_QUERY_URL = "GXW5024";//实付地址
    public static final String RENT_FEE_LIST_QUERY_URL = "GXW5025";//租金费用列表地址
    public static final String TRANSFER_FEE_LIST_QUERY_URL = "GXW5026";//过户费用列表地址
    public static final String POINT_SUMMARY_INFO_QUERY_URL = "GXW5027";//积分信息摘要地址
    public static final String POINT_DETAILS_QUERY_URL = "GXW5028";//积分详细信息地址
    public static final String POINT_CHANGE_QUERY_URL = "GXW5029";//积分兑换地址
    public static final String TRADE_ID_POINT_INFO_QUERY_URL = "GXW5030";//根据交易id获取点数详细
    public static final String BUY_SALE_LIST_QUERY_URL = "GXW5031";//买卖信息列表
    public static final String ADVANCE_BOOK_QUERY_URL = "GXW5035";//预订信息
    public static final String OUT_INFO_QUERY_URL = "GXW5036";// 提货信息
    public static final String PLEDGE_LISTS_QUERY_URL = "GXW5037";//质押清单列表
    public static final String PLEDGE_LIST_DETAILS_QUERY_URL = "GXW5038";//质押清单详情
    public static final String PLEDGE_FEE_INFO_QUERY_URL = "GXW5039";//质押费用详情
    public static final String GOODFAITH_LIST_QUERY_URL = "GXW5040";//诚信列表
    public static final String ALLOT_DETAILS_QUERY_URL = "GXW5041";//调配信息

    /**
     * The 4xxx series covers funds: margin, closing profit and loss, company funds and the
     * subsystem type list.
     */
    public static final String FLAT_PAYMENT_QUERY_URL = "GXW4003";//平仓详情
    public static final String SUB_FLAT_DETAIL_QUERY_URL = "GXW4004";//平仓详细
    public static final String FLAT_PAYMENT_SUMMARY_QUERY_URL = "GXW4005";//平仓盈亏汇总
    public static final String GOOD_FAITH_QUERY_URL = "GXW4001";//保证金列表详情
    public static final String GOOD_FAITH_SUMMARY_QUERY_URL = "GXW4002";//保证金列表汇总
    public static final String COMPANY_FUNDS_QUERY_URL = "GXW4006";//公司资金详情
    public static final String COMPANY_FUNDS_DETAIL_QUERY_URL = "GXW4007";//公司资金详细
    public static final String COMPANY_FUNDS_SUMMARY_QUERY_URL = "GXW4008";//公司资金汇总
    public static final String SUB_TYPE_QUERY_URL = "GXW4009";//子系统类别
    /**
     * GXW400801 is GXW4008 with "01" appended, the front-end variant of the company funds summary;
     * GXW400501 extends GXW4005 the same way for the closing profit and loss summary.
     */
    public static final String FRONT_COMPANY_FUNDS_SUMMARY_QUERY_URL = "GXW400801";//汇总公司资金列表
    public static final String FRONT_FLAT_PAYMENT_SUMMARY_QUERY_URL = "GXW400501";//前台汇总平仓盈亏汇总
    /**
     * GXW500101 extends GXW5001, the history-deals code of the 5xxx group, even though it is
     * declared with the 4xxx entries.
     */
    public static final String SERVICE_TOTAL_INFO_QUERY_URL = "GXW500101";//各服务手续费汇总

}
