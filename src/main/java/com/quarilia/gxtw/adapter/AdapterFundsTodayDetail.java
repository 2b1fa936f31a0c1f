/*
 * Lists today's fund movements from string maps, in reverse order of the backing list, using
 * normal convertView recycling with a ViewHolder kept in the view tag. For each position, getView
 * picks a map and fills six columns. The trade time is set through UtilCommon.setListViewText. The
 * transfer type comes from getTradetype, and the review status comes from getState, which turns
 * CHECKSTATE and WATERSTATE codes into display text.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 资金流水-当日 Adapter
 *
 */
public class AdapterFundsTodayDetail extends BaseArrayListAdapter<Map<String, String>> {
	
	/**
	 * Typed as Activity so getLayoutInflater can be called without a cast; the constructor accepts
	 * only an Activity.
	 */
	private Activity mContext;
	
	private class ViewHolder {
		TextView compwaterid, tradetime, tradeName, tradetype, changemoney, state;
	}

	public AdapterFundsTodayDetail(Activity mContext, ArrayList<Map<String, String>> mList) {
		super(mContext, mList);
		this.mContext = mContext;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.trade_funds_today_detail_item, null);
			holder.compwaterid = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_compwaterid));
			holder.tradetime = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_tradetime));
			holder.tradeName = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_tradename));
			holder.tradetype = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_tradetype));
			holder.changemoney = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_changemoney));
			holder.state = ((TextView) convertView.findViewById(R.id.trade_funds_today_tv_state));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are read back to front: with five maps, position 0 shows index 4 and position 4
		// shows index 0. A null or empty list leaves the recycled view unbound.
		if (mList != null && mList.size() > 0) {
			Map<String, String> map = mList.get(mList.size() - 1 - position);
			if (map.containsKey("COMPWATERID")) {
				holder.compwaterid.setText(map.get("COMPWATERID"));
			}
			if (map.containsKey("TRADETIME")) {
				setTime(holder.tradetime, map, UtilCommon.ColorOther2);
			}
			if (map.containsKey("MONEYSTY")) {
				// BANKID "512" takes precedence over every MONEYSTY value. A MONEYSTY other than
				// "0", "1" or "2" leaves the name text unchanged.
				if (map.containsKey("BANKID") && "512".equals(map.get("BANKID"))) {
					holder.tradeName.setText("贸易公司");
				} else if("0".equals(map.get("MONEYSTY"))){
					holder.tradeName.setText("诚意金");
				} else if("1".equals(map.get("MONEYSTY"))){
					holder.tradeName.setText("货款");
				} else if("2".equals(map.get("MONEYSTY"))){
					holder.tradeName.setText("贸易公司");
				}
			}
			if (map.containsKey("TRADETYPE")) {
				holder.tradetype.setText(getTradetype(map));
			}
			if (map.containsKey("CHANGEMONEY")) {
				holder.changemoney.setText(map.get("CHANGEMONEY"));
			}
			if (map.containsKey("CHECKSTATE")) {
				holder.state.setText(getState(map));
			}
		}
		return convertView;
	}

	private void setTime(TextView tv, Map<String, String> map, int color) {
		UtilCommon.setListViewText(mContext, tv, color, map.get("TRADETIME"), UtilCommon.TextTime);
	}
	
	private CharSequence getTradetype(Map<String, String> map) {
		// If a BANKWATERID key is present, the row is 提现. Otherwise TRADETYPE "0" gives 转出 and any
		// other value gives 转入. TRADETYPE must be non-null, because equals is called on it.
		return map.containsKey("BANKWATERID") ? "提现" : (map.get("TRADETYPE").equals("0") ? "转出" : "转入");
	}

	private CharSequence getState(Map<String, String> params) {
		String state = "";
		// Single-character codes and longer text labels are decoded separately. For example,
		// CHECKSTATE "1" with WATERSTATE "2" gives 失败, CHECKSTATE "3" gives 已否决, and an empty
		// CHECKSTATE falls into the text branch and gives 审核中. A missing or null CHECKSTATE
		// returns an empty string.
		if (params.containsKey("CHECKSTATE") && params.get("CHECKSTATE") != null) {
			if (params.get("CHECKSTATE").length() == 1) {
				if ("1".equals(params.get("CHECKSTATE"))) {
					//#0 成功，#1 存疑，#2 失败，#3 已冲正，#4 流水不存在
					if ("0".equals(params.get("WATERSTATE"))) {
						state = "成功";
					} else if ("1".equals(params.get("WATERSTATE"))) {
						state = "存疑";
					} else if ("2".equals(params.get("WATERSTATE"))) {
						state = "失败";
					} else if ("3".equals(params.get("WATERSTATE"))) {
						state = "已冲正";
					} else if ("4".equals(params.get("WATERSTATE"))) {
						state = "流水不存在";
					}
				} else {
					if ("3".equals(params.get("CHECKSTATE")) || "4".equals(params.get("CHECKSTATE"))) {
						state = "已否决";
					} else {
						state = "审核中";
					}
				}
			} else {
				if ("终审核".equals(params.get("CHECKSTATE"))) {
					if (params.containsKey("WATERSTATE") && params.get("WATERSTATE") != null) {
						// For this label, the WATERSTATE text is shown as it is, not decoded.
						state = params.get("WATERSTATE");
					}
				} else {
					if ("初始否决".equals(params.get("CHECKSTATE")) || "终审否决".equals(params.get("CHECKSTATE"))) {
						state = "已否决";
					} else {
						state = "审核中";
					}
				}
			}
		}
		return state;
	}
}
