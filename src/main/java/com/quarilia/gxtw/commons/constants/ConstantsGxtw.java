package com.quarilia.gxtw.commons.constants;

/**
 * 常量
 */
public interface ConstantsGxtw {

    /**
     * 用户密码
     */
    public static final String PWD_ORIGINAL = "pwdoriginal";

    /**
     * 交易密码
     */
    public static final String TRADE_PWD_ORIGINAL = "tradepwdoriginal";

    /**
     * 用户名称
     */
    public static final String USER_NAME = "username";

    /**
     * 交易用用户名称
     */
    public static final String TRADE_USER_NAME = "tradeusername";

    /**
     * 头像url
     */
    public static final String TX_URL = "txurl";

    /**
     * 用户编号
     */
    public static final String USER_NUM = "usernum";

    /**
     * 用户昵称
     */
    public static final String NICK_NAME = "nickname";

    /**
     * 安保问题索引值
     */
    public static final String PWDINDEX = "pwdindex";

    /**
     * 交易密码安保问题索引值
     */
    public static final String TRADE_PWDINDEX = "tradepwdindex";

    /**
     * 交易id
     */
    public static final String TRADE_ID = "tradeId";


    /**
     * 是否关联交易价格
     */
    public static final String IS_TRADE_PRICE_LINK = "isTradePriceLink";

    /**
     * 每次进入默认变动条数
     */
    public static final String DEFAULT_CHANGE_NUM = "DEFAULT_CHANGE_NUM";

    /**
     * 每次订单显示条目
     */
    public static final String DEFAULT_ORDER_NUM = "DEFAULT_ORDER_NUM";


    /**
     * 数据列表页面加载条目
     */
    public static final int PAGE_COUNT = 20;
}
