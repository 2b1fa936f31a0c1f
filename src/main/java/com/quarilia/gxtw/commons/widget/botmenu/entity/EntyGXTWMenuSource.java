/*
 * Supplies the bottom menu's content as parallel arrays, one entry per item in the order news,
 * quotation, mine. The arrays hold labels from string resources, default and active icon
 * drawables, background colour resource ids, resolved font colours and the activity classes to
 * open. Entries at the same index belong together, so every array must keep the same length and
 * order.
 */
package com.quarilia.gxtw.commons.widget.botmenu.entity;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.widget.bottommenu.entity.EntyMenuSourceBase;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.market.TWAtyQuotation;
import com.quarilia.gxtw.activity.mine.TWAtyMine;
import com.quarilia.gxtw.activity.news.TWAtyNews;

public class EntyGXTWMenuSource extends EntyMenuSourceBase {

	
	private static final String TAG 
	= Log.makeTag(EntyGXTWMenuSource.class, true);
	
	@Override
	protected String[] returnMenuName() {
		return new String[] {
				ATradeApp.getInstance().getResources().getString(R.string.information),
	            ATradeApp.getInstance().getResources().getString(R.string.twquotation),
	            ATradeApp.getInstance().getResources().getString(R.string.mine)
	    };
	}

	@Override
	protected int[] returnMenuid() {
		return new int[]{
				R.drawable.tw_info_default,
				R.drawable.tw_market_default,
				R.drawable.tw_mine_default
		};
	}
	
	/**
	 * Active icons. getSelectedBgdrawable(int) indexes this array, so position must lie in 0 to 2.
	 */
	protected int[] returnMenuActiveid() {
		return new int[]{
				R.drawable.tw_info_active,
				R.drawable.tw_market_active,
				R.drawable.tw_mine_active
		};
	}

	@Override
	protected int[] returnBgRes() {
		return new int[] { 
				R.color.tw_menu_bg, 
				R.color.tw_menu_bg, 
				R.color.tw_menu_bg
		};
	}

	@Override
	protected int[] returnFontColor() {
		// These are resolved colour values, unlike returnBgRes, which returns colour resource ids.
		return new int[] {
				ATradeApp.getInstance().getResources().getColor(R.color.tw_bottom_menu_color),
                ATradeApp.getInstance().getResources().getColor(R.color.tw_bottom_menu_color),
                ATradeApp.getInstance().getResources().getColor(R.color.tw_bottom_menu_color)
		};
	}

	@Override
	public int getSelectedBgdrawable(int position) {
		return returnMenuActiveid()[position];
	}

	@Override
	public int getSelectedFontdrawable() {
		return ATradeApp.getInstance().getResources().getColor(R.color.tw_sub_bg);
	}
	
	/**
	 * Builds a new array on each call. WidgetTwBottomMenuLayout indexes it by the tapped button's
	 * position.
	 */
	public Class<?>[] getActivities() {
		
		return new Class[] {
				TWAtyNews.class, 
				TWAtyQuotation.class, 
				TWAtyMine.class
		};
	}

	@Override
	public int getSelectedBgdrawable() {
		return R.color.tw_menu_bg;

	}
}
