package com.quarilia.gxtw.commons.constants;

/**
 * 交易使用参数常量
 */
public interface ConstantsJqTrade {
    /**
     * 所有品种信息获取 URL
     */
    public static final int SEARCH_ALL_KINDS = 10001;
    /**
     * 单个品种信息获取 URL
     */
    public static final int SEARCH_SINGLE_WARE_INFO = 10002;

    /**
     * 单个品种信息获取 URL
     */
    public static final int SEARCH_SINGLE_TRADE_WARE_INFO = 100022;
    /**
     * WS 订单下达 URL
     */
    public static final int PLACE_AN_ORDER = 10003;

    /**
     * 订单查询 URL
     */
    public static final int SEARCH_ORDERS_LIST = 10004;
    /**
     * 订单待撤查询列表 URL
     */
    public static final int TO_BE_REVOKED = 10007;
    /**
     * 订单撤单 URL
     */
    public static final int HANDLE_REVOKE = 10008;
    /**
     * 订单明细 URL
     */
    public static final int GET_ORDER_DETAIL = 10009;
    /**
     * 成交明细 URL
     */
    public static final int GET_DEAL_DETAIL = 10010;
    /**
     * 5 档行情查询 URL
     */
    public static final int SEARCH_5Speed_LIST = 10005;
    /**
     * 今日成交汇总查询 URL
     */
    public static final int SEARCH_DEAL_SUMMARY_LIST = 10011;
    /**
     * 查询暂无委托订单 URL
     */
    public static final int GET_NOT_YET_ORDERS = 10006;

    /**
     * 成功
     */
    public static final int SUCCESSFUL = 20002;
    /**
     * 失败
     */
    public static final int FAILED = 20003;
    /**
     * 一次取得数据量
     */
    public static final int TRADE_PAGE_COUNT = 3000;
    /**
     * 一次取得数据数据已取完
     */
    public static final int ALL_DATA_LOADED_OVER = 20001;
    /**
     * 货物ID
     */
    public static final String WAREID = "WAREID";
    /**
     * 名称地址
     */
    public static final String WARENAME = "WARENAME";
    /**
     * 买卖 地址
     */
    public static final String BUYORSAL = "BUYORSAL";
    /**
     * 每手数量 地址
     */
    public static final String NUM = "NUM";
    /**
     * 最新价 地址
     */
    public static final String NEWPRICE = "NEWPRICE";
    /**
     * 最小变动 地址
     */
    public static final String MINCHGPRICE = "MINCHGPRICE";
    /**
     * 最大买 地址
     */
    public static final String MAXBQTY = "MAXBQTY";
    /**
     * 最大卖 地址
     */
    public static final String MAXSQTY = "MAXSQTY";
    /**
     * 涨跌幅 地址
     */
    public static final String ZDF = "ZDF";
    /**
     * 持仓量 地址
     */
    public static final String HOLDLOSE = "HOLDLOSE";
    /**
     * 开盘价 地址
     */
    public static final String OPENPRICE = "OPENPRICE";
    /**
     * 开盘套利 地址
     */
    public static final String OPENFLAT = "OPENFLAT";
    /**
     * 开盘平仓 地址
     */
    public static final String OPEANFLAT = "OPEANFLAT";
    /**
     * 最高价 地址
     */
    public static final String HIGHPRICE = "HIGHPRICE";
    /**
     * 最低价 地址
     */
    public static final String LOWPRICE = "LOWPRICE";
    /**
     * 持仓盈亏 地址
     */
    public static final String HOLDLOSS = "HOLDLOSS";
    /**
     * 结算价 地址
     */
    public static final String SETPRICE = "SETPRICE";
    /**
     * 最大卖 地址
     */
    public static final String SMAXNUM = "SMAXNUM";
    /**
     * 涨停板 地址
     */
    public static final String LIMITUP = "LIMITUP";
    /**
     * 最小变动 地址
     */
    public static final String MINUNIT = "MINUNIT";
    /**
     * 委托价 地址
     */
    public static final String TRUSTPRICE = "TRUSTPRICE";
    /**
     * 涨跌 地址
     */
    public static final String RAISELOSE = "RAISELOSE";
    /**
     * 跌停板 地址
     */
    public static final String LIMITDOWN = "LIMITDOWN";
    /**
     * 委托量 地址
     */
    public static final String TRUSTNUM = "TRUSTNUM";
    /**
     * 时间 地址
     */
    public static final String TIME = "TIME";
    /**
     * 订单号 地址
     */
    public static final String ORDERNO = "ORDERNO";
    /**
     * 合同号 地址
     */
    public static final String CONTNO = "CONTNO";
    /**
     * 买量 地址
     */
    public static final String BUYNUM = "BUYNUM";
    /**
     * 现手 地址
     */
    public static final String NOWNUM = "NOWNUM";
    /**
     * 净领 地址
     */
    public static final String NETNUM = "NETNUM";
    /**
     * 持仓 地址
     */
    public static final String HODENUM = "HODENUM";
    /**
     * 手数 地址
     */
    public static final String CONTNUM = "CONTNUM";
    /**
     * 合同日期 地址
     */
    public static final String CONTDATE = "CONTDATE";
    /**
     * 买均价 地址
     */
    public static final String BAVGPRICE = "BAVGPRICE";
    /**
     * 买手续费 地址
     */
    public static final String COMMMONEY = "COMMMONEY";
    /**
     * 保证金 地址
     */
    public static final String BAILMONEY = "BAILMONEY";
    /**
     * 买持 地址
     */
    public static final String BHOLDNUM = "BHOLDNUM";
    /**
     * 净买 地址
     */
    public static final String BFLATNUM = "BFLATNUM";
    /**
     * 买合同 地址
     */
    public static final String BCONTNUM = "BCONTNUM";
    /**
     * 买保证 地址
     */
    public static final String BBAILMONEY = "BBAILMONEY";
    /**
     * 卖均价 地址
     */
    public static final String SAVGPRICE = "SAVGPRICE";
    /**
     * 卖持 地址
     */
    public static final String SHOLDNUM = "SHOLDNUM";
    /**
     * 净卖 地址
     */
    public static final String SFLATNUM = "SFLATNUM";
    /**
     * 卖合同 地址
     */
    public static final String SCONTNUM = "SCONTNUM";
    /**
     * 卖保证 地址
     */
    public static final String SBAILMONEY = "SBAILMONEY";
    /**
     * 价格变动 地址
     */
    public static final String PRICE = "PRICE";
    /**
     * 买均价 地址
     */
    public static final String ZBAVGPRICE = "ZBAVGPRICE";
    /**
     * 卖均价 地址
     */
    public static final String ZSAVGPRICE = "ZSAVGPRICE";
    /**
     * Every string key in this interface, this one included, has a value identical to its constant
     * name. A map keyed by these constants therefore uses the same upper-case field names.
     * CustomKeyboard, for example, reads LIMITUP and LIMITDOWN from its parameter map this way.
     */
    public static final String YKBAIL = "YKBAIL";

    // ============================================================================================

    /**
     * 分时走势图返回数据 Msg 数字
     */
    public static final int TIMETREND_MSG = 11003;
    /**
     * 交易日返回数据 Msg 数字
     */
    public static final int TRADINGDAY_MSG = 11005;
    /**
     * K 线图返回数据 Msg 数字
     */
    public static final int KLINE_MSG = 11006;
    /**
     * 行情详情信息(委托量, 委托价, 成交量)返回数据 Msg 数字
     */
    public static final int QUOTATION_MXDETAIL = 11002;
}
