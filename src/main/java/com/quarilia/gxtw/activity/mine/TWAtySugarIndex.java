/*
 * Shows a grid of five sugar index pages and opens the chosen one in TWAtySugarIndexWeb. getData
 * supplies title-and-icon maps in display order, and a SimpleAdapter binds them to grid items. An
 * item click picks a page address by position and passes it under the "URL" extra. The addresses
 * share one portal base and differ only in the final red query parameter, and the case order must
 * match the entry order in getData.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.commons.MyGridView;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 白糖指数
 */
public class TWAtySugarIndex extends TWAtyBase implements View.OnClickListener, ConstantsGxtw
{
	private static final String TAG = Log.makeTag(TWAtyAdvise.class, true);

	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private List<Map<String, Object>> mListData;
	private MyGridView mGvMenuList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		// Reuses the calculator screen layout, since this screen needs the same back button, title
		// and grid view ids.
		setContentView(R.layout.tw_activity_sugar_calculator);
		// Assigns the error-message helper field inherited from TWAtyBase.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 返回按钮
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(TWAtySugarIndex.this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("白糖指数");
		
		//GridView
		mGvMenuList = (MyGridView) findViewById(R.id.gv_menu_list);
        // Pairs "title" with the grid item title view and "img", a drawable resource id, with the
        // image view, matched by array index.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(),
                R.layout.tw_service_menu_grid_list_item, new String[] { "title", "img" }, 
                new int[] { R.id.tw_grid_view_title, R.id.tw_grid_view_img});
        mGvMenuList.setAdapter(simpleAdapter);

        mGvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	Intent intent = new Intent();
            	
            	// Positions 0–4 follow the five entries of getData in order, so position 0 opens
            	// the China sugar index page. Any other position starts the activity without a URL
            	// extra.
            	switch (position)
                {
					case 0:
						intent.putExtra("URL", "http://www.sugar-index.example/eportal/ui?moduleId=cb752557cfe24b55b18c7a7e9abab048&struts.portlet.action=/portlet/redirect!go.action&red=zg_sugar");
					break;
					case 1:
						intent.putExtra("URL", "http://www.sugar-index.example/eportal/ui?moduleId=cb752557cfe24b55b18c7a7e9abab048&struts.portlet.action=/portlet/redirect!go.action&red=ShiChangYunXingJingQiZhiShu");
					break;
					case 2:
						intent.putExtra("URL", "http://www.sugar-index.example/eportal/ui?moduleId=cb752557cfe24b55b18c7a7e9abab048&struts.portlet.action=/portlet/redirect!go.action&red=XianHuoGouMaiLiZhiShu");
					break;
					case 3:
						intent.putExtra("URL", "http://www.sugar-index.example/eportal/ui?moduleId=cb752557cfe24b55b18c7a7e9abab048&struts.portlet.action=/portlet/redirect!go.action&red=JingKongTang");
					break;
					case 4:
						intent.putExtra("URL", "http://www.sugar-index.example/eportal/ui?moduleId=cb752557cfe24b55b18c7a7e9abab048&struts.portlet.action=/portlet/redirect!go.action&red=Jkpewlr");
					break;
					default:
						break;
				}
            	// Unlike the calculator screen, taps here go to TWAtySugarIndexWeb, which receives
            	// the address in the "URL" extra.
            	intent.setClass(TWAtySugarIndex.this, TWAtySugarIndexWeb.class);
            	startActivity(intent);

            }
        });
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 返回
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	 /**
	  * Returns five entries, each with its own map so rows do not share data. Adding an entry here
	  * also needs a matching case in the click switch.
	  */
	 private List<Map<String, Object>> getData() {
	        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	        Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "中国食糖指数");
            map.put("img", R.drawable.china_sugar_index);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "市场运行景气指数");
            map.put("img", R.drawable.market_trend_index);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "现货购买力指数");
            map.put("img", R.drawable.goods_buy_index);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "配额内进口糖估算指数");
            map.put("img", R.drawable.penjk);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "配额外进口糖估算指数");
            map.put("img", R.drawable.pewjk);
            data.add(map);
	        
	        return data;
	    }
	

}
