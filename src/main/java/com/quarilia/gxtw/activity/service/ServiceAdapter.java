/*
 * Groups the remote queries for the user business-delegation screens into one adapter, bound to
 * the shared request address and the "/gxwAdapter?" path. Every public method has the same shape.
 * It hands the caller's parameter map, unchanged, to the inherited gxtwAtradePost with one fixed
 * request code and two false flags, then returns the resulting map directly. Building the request
 * and reading the reply happen in the superclass, so this class only chooses the code. The methods
 * hold nothing between calls and need no particular call order.
 */
package com.quarilia.gxtw.activity.service;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.commons.constants.ConstantsAdapter;
import com.quarilia.gxtw.data.GxtwDataJSONHttpAdapterAPI;

import java.util.Map;

/**
 * 用户业务委托相关接口
 */
public class ServiceAdapter extends GxtwDataJSONHttpAdapterAPI implements ConstantsAdapter {

    /**
     * Passed to the superclass with the base address. JsdAdapter uses a different path, so one
     * code sent through each class travels with a different path.
     */
    private final static String SERVICE_ADAPTER = "/gxwAdapter?";

    /**
     * Every instance is built with the same address and path, and nothing here varies per
     * instance.
     */
    public ServiceAdapter() {
        super(GlobalConfig.REQUEST_ADDRESS, SERVICE_ADAPTER);
    }

    /**
     * 获取服务总金额信息
     */
    public Map<String, Object> getServiceTotalInfo(Map<String, String> params) {
        // GXW500101 and the GXW5001 of getHistoryDeals are separate strings, so the extra digits
        // select a different request and must be kept when editing.
        return gxtwAtradePost(params, "GXW500101", false, false);
    }

    /**
     * 获取历史交易数据
     */
    public Map<String, Object> getHistoryDeals(Map<String, String> params) {
        // Any field the request needs must already be in params, because this method adds none and
        // copies nothing out.
        return gxtwAtradePost(params, "GXW5001", false, false);
    }

    /**
     * 获取单据详情
     */
    public Map<String, Object> getHistoryDealsDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5002", false, false);
    }

    /**
     * 委托订单汇总列表
     */
    public Map<String, Object> getOrderSummary(Map<String, String> params) {
        // The order summary and getOrderDetails below sit on consecutive codes GXW5003 and
        // GXW5004. Each call is independent, and nothing from one reply is carried into the next
        // by this class.
        return gxtwAtradePost(params, "GXW5003", false, false);
    }

    /**
     * 订单详情查询
     */
    public Map<String, Object> getOrderDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5004", false, false);
    }

    /**
     * 查询诚意金
     */
    public Map<String, Object> getGoodFaith(Map<String, String> params) {
        // Nothing here checks the reply. Error handling belongs to gxtwAtradePost, and the map
        // reaches the caller exactly as that method returns it.
        return gxtwAtradePost(params, "GXW4001", false, false);
    }

    /**
     * 查询汇总诚意金
     */
    public Map<String, Object> getSummaryGoodFaith(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4002", false, false);
    }

    /**
     * 查询平仓支付
     */
    public Map<String, Object> getFlatPayment(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4003", false, false);
    }

    /**
     * 查询平仓支付详情
     */
    public Map<String, Object> getSubFlatPayment(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4004", false, false);
    }

    /**
     * Uses code GXW400501, not the GXW4005 of getFlatPaymentSummary, so the two flat-payment
     * summary methods send different requests.
     */
    public  Map<String, Object> getFrontFlatPaymentSummary(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW400501", false, false);

    }

    /**
     * 查询汇总平仓支付
     */
    public Map<String, Object> getFlatPaymentSummary(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4005", false, false);
    }

    /**
     * 查询公司资金
     */
    public Map<String, Object> getCompanyFunds(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4006", false, false);
    }

    /**
     * 查询公司资金明细
     */
    public Map<String, Object> getCompanyDetailFunds(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4007", false, false);
    }

    /**
     * Same pattern as the flat-payment pair: GXW400801 here against GXW4008 in
     * getCompanySummaryFunds, two distinct request codes.
     */
    public Map<String, Object> getFrontCompanySummaryFunds(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW400801", false, false);
    }

    /**
     * 查询汇总公司资金
     */
    public Map<String, Object> getCompanySummaryFunds(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4008", false, false);
    }

    /**
     * 账单类型
     */
    public Map<String, Object> getSubType(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW4009", false, false);
    }

    /**
     * 取交割货款数据
     */
    public Map<String, Object> getSettleListData(Map<String, String> params) {
        // The settlement list, extra-fee details, invoice list and invoice details that follow use
        // GXW5005 to GXW5008 in method order.
        return gxtwAtradePost(params, "GXW5005", false, false);
    }

    /**
     * 取货款详情
     */
    public Map<String, Object> getExtraFeeDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5006", false, false);
    }

    /**
     * 获取备货单据数据
     */
    public Map<String, Object> getInvoiceListData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5007", false, false);
    }

    /**
     * 取备货详情
     */
    public Map<String, Object> getInvoiceDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5008", false, false);
    }

    /**
     * 获取仓单质押数据
     */
    public Map<String, Object> getQueryWareHouse(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5009", false, false);
    }

    /**
     * 取仓单质押详情
     */
    public Map<String, Object> getWareHouseDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5010", false, false);
    }

    /**
     * 获取车发入库信息
     */
    public Map<String, Object> getInHouseListData(Map<String, String> params) {
        // The in-house group uses three consecutive codes, GXW5011 to GXW5013, for the list, the
        // method and place data, and the details.
        return gxtwAtradePost(params, "GXW5011", false, false);
    }

    /**
     * 取车发入库方式与地点数据
     */
    public Map<String, Object> getInHouseInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5012", false, false);
    }

    /**
     * 取车发入库详情数据
     */
    public Map<String, Object> getInHouseDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5013", false, false);
    }


    /**
     * 获取车发出库信息
     */
    public Map<String, Object> getOutHouseListData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5014", false, false);
    }

    /**
     * 取车发出库仓库/车次与地点数据、提货日期
     */
    public Map<String, Object> getOutHouseInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5015", false, false);
    }

    /**
     * 取车发出库详情数据
     */
    public Map<String, Object> getOutHouseDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5016", false, false);
    }

    /**
     * 获取站发(出库)列表数据
     */
    public Map<String, Object> getRailwayTrackListData(Map<String, String> params) {
        // Code order does not follow method order here. This list uses GXW5018, while the station
        // lookup below uses GXW5017, so the code string alone picks the request.
        return gxtwAtradePost(params, "GXW5018", false, false);
    }

    /**
     * 查询铁路站点
     */
    public Map<String, Object> getStationSelectList(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5017", false, false);
    }

    /**
     * 取应收运费信息
     */
    public Map<String, Object> getYSYFInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5019", false, false);
    }

    /**
     * 取应付预约信息
     */
    public Map<String, Object> getYSPayableInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5020", false, false);
    }

    /**
     * 取应付运费信息
     */
    public Map<String, Object> getYFPayableInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5021", false, false);
    }

    /**
     * 取实收预约信息
     */
    public Map<String, Object> getSSSFInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5022", false, false);
    }

    /**
     * 应付预约明细
     */
    public Map<String, Object> getSFPayableDetails(Map<String, String> params) {
        // GXW5024 here and GXW5023 in getSSPayableDetails run opposite to method order. When
        // matching a method to a request, read the code and not the position.
        return gxtwAtradePost(params, "GXW5024", false, false);
    }

    /**
     * 实收预约明细
     */
    public Map<String, Object> getSSPayableDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5023", false, false);
    }

    /**
     * 获取租费数据
     */
    public Map<String, Object> getRentFeeListData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5025", false, false);
    }

    /**
     * 获取过户费数据
     */
    public Map<String, Object> getTransferFeeListData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5026", false, false);
    }

    /**
     * 取购销单数据
     */
    public Map<String, Object> getBuySaleListData(Map<String, String> params) {
        // This is the same code as JsdAdapter.downloadBuySaleSheet, but it is sent with this
        // class's "/gxwAdapter?" path instead of "/jsdAction?".
        return gxtwAtradePost(params, "GXW5031", false, false);
    }

    /**
     * 积分用户积分总览查询
     */
    public Map<String, Object> getPointsSummaryInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5027", false, false);
    }

    /**
     * 积分用户积分详情查询
     */
    public Map<String, Object> getPointDetails(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5028", false, false);
    }

    /**
     * 积分用户积分变化查询
     */
    public Map<String, Object> getPointChangeListData(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5029", false, false);
    }

    /**
     * 根据交易积分ID查询积分变化情况
     */
    public Map<String, Object> getTradeIdPointInfo(Map<String, String> params) {
        return gxtwAtradePost(params, "GXW5030", false, false);
    }

    /**
     * 预约提货列表查询
     */
    public  Map<String, Object> getAdvanceBooks(Map<String, String> params){
        // From here on the Javadoc repeats each code, so the comment and the string passed must
        // change together.
        return gxtwAtradePost(params, "GXW5035", false, false);
    }

    /**
     *  取指定子出入库记录详情 GXW5036
     */
    public  Map<String, Object> getOutInfoDetails(Map<String, String> params){
        return gxtwAtradePost(params, "GXW5036", false, false);
    }

    /**
     * 取质押预约列表  GXW5037
     */
    public  Map<String, Object> getPledgeLists(Map<String, String> params){
        return gxtwAtradePost(params, "GXW5037", false, false);
    }

    /**
     * 取预约详情 GXW5038
     */
    public  Map<String, Object> getPledgeListDetails(Map<String, String> params){
        return gxtwAtradePost(params, "GXW5038", false, false);
    }

    /**
     * 取预约列表费用 GXW5039
     */
    public  Map<String, Object> getPledgeFeeInfo(Map<String, String> params){
        return gxtwAtradePost(params, "GXW5039", false, false);
    }

    /**
     * 诚意金列表 GXW5040
     */
    public  Map<String, Object> getGoodFaithLists(Map<String, String> params){
        // GXW5040 lists good-faith records, while getGoodFaith and getSummaryGoodFaith above use
        // GXW4001 and GXW4002. They are separate requests despite the shared subject.
        return gxtwAtradePost(params, "GXW5040", false, false);
    }

    /**
     * 诚意金详情 GXW5041
     */
    public  Map<String, Object> getAllotDetails(Map<String, String> params){
        return gxtwAtradePost(params, "GXW5041", false, false);
    }

    /**
     * 联系客服 GXW5050
     */
    public  Map<String, Object> getCusService(Map<String, String> params){
        // Like every method here it only forwards params with its code, so a new query is one more
        // method of this shape with its own code.
        return gxtwAtradePost(params, "GXW5050", false, false);
    }
}
