/*
 * Shows a grid of six sugar calculation tools and opens the chosen one as a web page. getData
 * builds one title-and-icon map per tool, and a SimpleAdapter binds those maps to the grid item
 * layout. A tap uses the item's position to pick a page address, passes it as the "URL" extra, and
 * starts TWAtySugarWeb. Grid position is the only link between an entry and its address, so the
 * order in getData and the cases in the click switch must stay in step.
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
 * @Description: 白糖计算器
 */
public class TWAtySugarCalculator extends TWAtyBase implements View.OnClickListener, ConstantsGxtw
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
		setContentView(R.layout.tw_activity_sugar_calculator);
		// Assigns the error-message helper field inherited from TWAtyBase.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 返回按钮
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(TWAtySugarCalculator.this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("白糖计算器");
		
		//GridView
		mGvMenuList = (MyGridView) findViewById(R.id.gv_menu_list);
        // The two arrays pair up by index: the "title" value goes to the title TextView and the
        // "img" value goes to the ImageView. "img" holds a drawable resource id, which
        // SimpleAdapter sets as the image.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(),
                R.layout.tw_service_menu_grid_list_item, new String[] { "title", "img" }, 
                new int[] { R.id.tw_grid_view_title, R.id.tw_grid_view_img});
        mGvMenuList.setAdapter(simpleAdapter);

        mGvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	Intent intent = new Intent();
            	
            	// position is the index in the list from getData. Cases 0–5 cover its six entries
            	// in the same order, for example position 2 is the ethanol-based raw sugar price
            	// tool. Any other position adds no URL extra but still starts the web activity.
            	switch (position)
                {
					case 0:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/1ytjkzsj.html");
					break;
					case 1:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/2btjkzsj.html");
					break;
					case 2:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/4hsyczsytjg.html");
					break;
					case 3:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/5gzzzcb.html");
					break;
					case 4:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/6stsccb.html");
					break;
					case 5:
						intent.putExtra("URL", "http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/7tljs.html");
					break;
					default:
						break;
				}
            	// The web activity is started for every tap and receives the page address under
            	// the extra key "URL".
            	intent.setClass(TWAtySugarCalculator.this, TWAtySugarWeb.class);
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
	  * Builds the grid entries in display order. A new map is made for each entry, because reusing
	  * one map would make every row show the last title and icon added.
	  */
	 private List<Map<String, Object>> getData() {
	        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	        Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "原糖进口估算价计算");
            map.put("img", R.drawable.raw_sugar_import_price_calculation);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "白糖进口估算价计算");
            map.put("img", R.drawable.estimated_price_of_sugar_imports);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "含水乙醇折算原糖价格计算");
            map.put("img", R.drawable.calculation_of_raw_sugar_price_in_ethanol);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "甘蔗种植成本计算");
            map.put("img", R.drawable.calculation_of_sugarcane_planting_cost);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "食糖生产成本计算");
            map.put("img", R.drawable.calculation_of_sugar_production_costs);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("title", "套利计算");
            map.put("img", R.drawable.arbitrage_tools);
            data.add(map);
	        
	        return data;
	    }
	

}
