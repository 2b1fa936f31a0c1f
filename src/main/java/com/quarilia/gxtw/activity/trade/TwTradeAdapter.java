package com.quarilia.gxtw.activity.trade;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.data.DataJSONHttpAdapterAPI;
import com.quarilia.data.constants.ConstantsCommon;
import com.quarilia.gxtw.ATradeApp;

import java.util.Map;

/**
 * 交易请求适配器
 *
 */
public class TwTradeAdapter extends DataJSONHttpAdapterAPI implements ConstantsCommon {

	/**
	 * This path is appended to GlobalConfig.REQUEST_ADDRESS by the superclass.
	 */
	private static final String ADAPTER = "/jqAdapter.action?";

	public TwTradeAdapter() {
		super(GlobalConfig.REQUEST_ADDRESS, TwTradeAdapter.ADAPTER);
	}

	/**
	 * Lets a caller target another adapter path on the same server address.
	 */
	public TwTradeAdapter(String adapter) {
		super(GlobalConfig.REQUEST_ADDRESS, adapter);
	}

	/**
	 * 逻辑请求数据方法
	 *
	 * @param params
	 * @return
	 */
	private Map<String, Object> post(Map<String, String> params, String gatewayProtocolNo) {
		//修改最后访问时间
		if (!"MTJQ1012".equals(gatewayProtocolNo) && !"MTJQ1006".equals(gatewayProtocolNo)){
			ATradeApp.mAppMode.setLastVisit(System.currentTimeMillis());
		}
		return atradePost(params, gatewayProtocolNo, false,
				false);
	}

	/**
	 * 获取全部产品
	 *
	 * @param params
	 * @return
	 */
	public Map<String, Object> getAllProducts(Map<String, String> params) {
		// Each public method only picks the gateway protocol number; the params map is passed
		// through as the caller built it.
		return post(params, "MTJQ1004");
	}

	/**
	 * 获取专场产品
	 *
	 * @param params
	 * @return
	 */
	public Map<String, Object> getSpecialProduct(Map<String, String> params) {
		return post(params, "MTJQ1005");
	}

	/**
	 * 获取专场产品额度
	 * @param params
	 * @return
	 */
	public Map<String, Object> getquota(Map<String, String> params) {
		return post(params, "MTJQ1041");
	}

	/**
	 * 获取专场产品额度增量
	 * @param params
	 * @return
	 */
	public Map<String, Object> twoQuotaModification(Map<String, String> params) {
		return post(params, "MTJQ1042");
	}

	/**
	 * 下单
	 *
	 * @param params
	 * @return
	 */
	public Map<String, Object> placeAnOrder(Map<String, String> params) {
		return post(params, "MTJQ1001");
	}

	public Map<String, Object> getOrderListInfo(Map<String, String> params) {
		return post(params, "MTJQ1006");
	}

	public Map<String, Object> getRevokeList(Map<String, String> params) {
		return post(params, "MTJQ1008");
	}

	public Map<String, Object> getDealBuy(Map<String, String> params) {
		return post(params, "MTJQ1009");
	}


	/**
	 * 公共交易  成交合计
	 * @param params
	 * @return
	 */
	public Map<String, Object> getDealSum(Map<String, String> params) {
		return post(params, "MTJQ1013");
	}
	/**
	 * 自营买入
	 * @param params
	 * @return
	 */
	public Map<String, Object> getOwnBuy(Map<String, String> params) {
		// This uses MTJQ1010, the same number as getOwnSale, so only the params can make the two
		// requests differ.
		return post(params, "MTJQ1010");
	}
	/**
	 * 自营卖出
	 * @param params
	 * @return
	 */
	public Map<String, Object> getOwnSale(Map<String, String> params) {
		return post(params, "MTJQ1010");
	}
	/**
	 * 自营合计
	 * @param params
	 * @return
	 */
	public Map<String, Object> getOwnSummary(Map<String, String> params) {
		// TWFragOwnSummary calls this with empty SUBNO and WAREID and filters the returned DATAS
		// itself.
		return post(params, "MTJQ1014");
	}

	/**
	 * 撤单结果查询
	 * @param params
	 * @return
	 */
	public Map<String, Object> getRevokeResult(Map<String, String> params){
		return post(params, "MTJQ1003");
	}

	/**
	 * 资金明细
	 *
	 * @param params
	 * @return
	 */
	public Map<String, Object> getFundsDetails (Map<String, String> params) {
		return post(params, "MTJQ1012");
	}

	/**
	 * 二期资金明细
	 *
	 * @param params
	 * @return
	 */
	public Map<String, Object> getTwoFundsDetails (Map<String, String> params) {
		return post(params, "MTJQ1040");
	}

	/**
	 * 到期合约
	 * @param params
	 * @return
	 */
	public Map<String, Object> getExpireContract(Map<String, String> params){
		return post(params, "MTJQ1029");
	}

	/**
	 * 签约到期合约
	 * @param params
	 * @return
	 */
	public Map<String, Object> signExpireContract(Map<String, String> params){
		return post(params, "MTJQ1027");
	}

	/**
	 * 可展期合约
	 * @param params
	 * @return
	 */
	public Map<String, Object> getValidContract(Map<String, String> params){
		return post(params, "MTJQ1028");
	}

	/**
	 * 签约可展期合约
	 * @param params
	 * @return
	 */
	public Map<String, Object> signValidContract(Map<String, String> params){
		return post(params, "MTJQ1026");
	}
	/**
	 * 平台品种查询
	 * @param params
	 * @return
	 */
	public Map<String, Object> getWareInfoContract(Map<String, String> params){
		return post(params, "MTJQ1030");
	}
}
