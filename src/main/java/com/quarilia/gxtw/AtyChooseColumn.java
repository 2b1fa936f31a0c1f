/*
 * Lets the user pick extra news columns beyond the fixed default ones, then saves the combined
 * list as a preference before opening the news screen. initData splits the shared category list
 * from ATradeApp into default and selectable entries, marks each selectable entry unchecked, and
 * binds them to the grid adapter together with a Handler. The Handler takes messages with what 1
 * and an entry in obj; arg1 1 adds it to the chosen list and anything else removes it. Confirm
 * appends the chosen entries to the defaults and writes them as one string, while the jump link
 * opens the news screen without saving.
 */
package com.quarilia.gxtw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.adapter.AdapterColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AtyChooseColumn extends Activity implements OnClickListener {
	private GridView gv_column;
	private Button btn_confirm;
	private TextView tv_jump;
	private List<Map<String, String>> mListData;
	private List<Map<String, String>> mChooseListData;
	private List<Map<String, String>> mDefaultListData;
	private AdapterColumn adapter;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_column);
		// 修改系统状体栏颜色
		initState();
		// initView must run before initData, because initData passes mHandler to the adapter and
		// binds it to gv_column.
		initView();
		initData();
	}

	/**
	 * 初始化布局View
	 *
	 *
	 */
	private void initView() {

		tv_jump = (TextView) findViewById(R.id.tv_jump);
		gv_column = (GridView) findViewById(R.id.gv_column);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_jump.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		mHandler = new Handler() {// 点击添加操作，须更新list

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					Map<String, String> ws = (Map<String, String>) msg.obj;
					// Entries are matched by DL_KEY, so the flag lands on the grid's own map even
					// when obj is a different map with the same key.
					if (msg.arg1 == 1) {// 添加
						Log.e("AtyChooseColumn1", ws.toString());
						for (int i = 0; i < mListData.size(); i++) {
							if (mListData.get(i).get("DL_KEY")
									.equals(ws.get("DL_KEY")))
								mListData.get(i).put("checked", "true");
						}
						mChooseListData.add(ws);
					} else {// 删除
						Log.e("AtyChooseColumn2", ws.toString());
						for (int i = 0; i < mListData.size(); i++) {
							if (mListData.get(i).get("DL_KEY")
									.equals(ws.get("DL_KEY")))
								mListData.get(i).put("checked", "false");
						}
						// remove uses Map equality, so it drops the first chosen entry whose keys
						// and values equal ws.
						mChooseListData.remove(ws);
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	private void initData() {
		mChooseListData = new ArrayList<Map<String, String>>();
		mDefaultListData = new ArrayList<Map<String, String>>();
		// These maps are shared with ATradeApp, so the checked flags written below also show up in
		// ATradeApp.mListCategories.
		List<Map<String, String>> mAllListData = ATradeApp.mListCategories;
		mListData = new ArrayList<Map<String, String>>();
		Log.e("AtyChooseColumn", mListData.size() + "**1");
		// Example with mIntDefaultMenuNum 15 and 20 categories: indices 0 to 14 become defaults
		// and 15 to 19 are offered. With 10 categories all become defaults and the grid is empty.
		// An empty category list skips straight to the news screen.
		if (mAllListData.size() > 0) {
			// 前mIntDefaultMenuNum个为默认栏目，其余供用户选择
			for (int i = 0; i < ATradeApp.mIntDefaultMenuNum && i < mAllListData.size(); i++) {
				Map<String, String> ws = mAllListData.get(i);
				mDefaultListData.add(ws);
			}
			for (int i = ATradeApp.mIntDefaultMenuNum; i < mAllListData.size(); i++) {
				Map<String, String> ws = mAllListData.get(i);
				mListData.add(ws);
			}
			Log.e("AtyChooseColumn", mListData.size() + "**2");
			for (int i = 0; i < mListData.size(); i++) {
				mListData.get(i).put("checked", "false");
			}
			adapter = new AdapterColumn(AtyChooseColumn.this, mListData,
					mHandler);
			gv_column.setAdapter(adapter);
			UtilPreferences.putInt(this, "chooseColumn", 1);
		} else {
			startActivity(new Intent(this, TWAtyNews.class));
			finish();
		}

	}

	/**
	 * 初始化状态栏颜色
	 */
	private void initState() {
		// On KitKat the status bar is made translucent. From Lollipop that flag is cleared again
		// and the window draws a transparent bar instead, with content laid out behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //透明状态栏
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//SYSTEM_UI_FLAG_LAYOUT_STABLE：标记需要系统布局框架不改变
			//SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ：标记需要全屏布局
			window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//设置系统状态栏背景透明
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 按钮单击事件
	 *
	 *
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(this, TWAtyNews.class);
		switch (v.getId()) {
		case R.id.tv_jump:// 点击跳转新闻页面
			startActivity(mIntent);
			finish();
			break;
		case R.id.btn_confirm:// 更新列表数据
			if (mChooseListData.size() > 0) {
				for (int i = 0; i < mChooseListData.size(); i++) {
					mDefaultListData.add(mChooseListData.get(i));
				}
				// Example: defaults A and B plus chosen C give
				// "A_KEY,A_NAME;B_KEY,B_NAME;C_KEY,C_NAME;". The substring drops the final
				// semicolon, and at least one entry was appended because this branch needs a
				// non-empty choice.
				StringBuilder mStrChannelListId = new StringBuilder("");
				for (int i = 0; i < mDefaultListData.size(); i++) {
					mStrChannelListId.append(mDefaultListData.get(i).get(
							"DL_KEY")
							+ "," + mDefaultListData.get(i).get("NAME") + ";");
				}
				UtilPreferences.putString(this, "userChannelList",
						mStrChannelListId.substring(0,
								mStrChannelListId.length() - 1));
				startActivity(mIntent);
				finish();
			} else {
				Toast.makeText(AtyChooseColumn.this, "还没有选择栏目", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		default:
			break;
		}
	}

}
