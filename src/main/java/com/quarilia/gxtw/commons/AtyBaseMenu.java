/*
 * Base activity that wraps each screen in a vertical bottom-menu layout. onCreate sets that layout
 * as the window content and inflates the subclass layout from getContentViewLayoutResId into it.
 * It then runs the subclass hook onCreatOverride, fills the menu from getButtonList and calls
 * initView. initTask runs on every resume to reload data, and the layout-id overload of
 * setContentView is disabled, so a screen's content comes only from that inflated layout.
 */
package com.quarilia.gxtw.commons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.widget.bottommenu.WidgetBottomBtn;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.commons.widget.botmenu.WidgetTwBottomMenuLayout;
import com.quarilia.gxtw.commons.widget.botmenu.entity.EntyGXTWMenuSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类(包含初始化底部菜单的方法)
 *
 */
public abstract class AtyBaseMenu extends TWAtyBase implements View.OnClickListener, ConstantsResult {
	private static final String TAG = Log.makeTag(AtyBaseMenu.class, true);

	private LayoutInflater mInflater;
	/**
	 * Root view of the subclass layout, inflated once in onCreate and cleared in onDestroy.
	 */
	protected View contentView;
	/**
	 * Outer layout that holds contentView and the menu buttons; it is the activity's content view.
	 */
	protected WidgetTwBottomMenuLayout bottomMenuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);

		bottomMenuLayout = new WidgetTwBottomMenuLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMenuLayout.setOrientation(LinearLayout.VERTICAL);
		bottomMenuLayout.setLayoutParams(params);
		setContentView(bottomMenuLayout);

		mInflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the layout_ attributes on the root of the subclass
		// layout are ignored and the bottom layout gives it LinearLayout defaults.
		contentView = mInflater.inflate(getContentViewLayoutResId(), null);
		bottomMenuLayout.addView(contentView);
		// Runs after contentView is attached but before setButtonList and processInitButton, so
		// the hook can reach views in contentView but not the menu buttons.
		onCreatOverride(savedInstanceState);

		bottomMenuLayout.setButtonList(getButtonList());
		bottomMenuLayout.processInitButton();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "===>onResume");
		initTask();

	}

	/**
	 * Builds one button per menu name. The entry at index getButtonType() gets the selected
	 * background and font colour, and the others keep their normal icon from getMenuid and the
	 * default colour. For example, type 2 with five names marks the third button, and a type of
	 * five or more marks none.
	 */
	public List<WidgetBottomBtn> getButtonList() {
		List<WidgetBottomBtn> list = null;
		list = new ArrayList<WidgetBottomBtn>();
		WidgetBottomBtn btn;
		int type = getButtonType();
		EntyGXTWMenuSource menuSource = new EntyGXTWMenuSource();
		String[] menuName = menuSource.getMenuName();
		int[] menuid = menuSource.getMenuid();
		int[] bgRes = menuSource.getBgRes();
		int[] textColor = menuSource.getFontColor();
		if(type < menuName.length) {
			bgRes[type] = menuSource.getSelectedBgdrawable(type);
			textColor[type] = menuSource.getSelectedFontdrawable();
		}
		for (int i = 0; i < menuName.length; i++) {
			btn = new WidgetBottomBtn();
			btn.setText(menuName[i]);
			btn.setFontColor(textColor[i]);
			if (i == type) {
				btn.setImageResource(bgRes[i]);
			} else {
				btn.setImageResource(menuid[i]);
			}
			list.add(btn);
		}

		return list;
	}

	public abstract int getContentViewLayoutResId();

	protected abstract void onCreatOverride(Bundle savedInstanceState);

	public abstract int getButtonType();

	protected abstract void initView();

	/**
	 * <p>Description: 在onResume方法中initTask  进行数据的动态加载
	 */
	protected abstract void initTask();
	
	/**
	 * Left empty so a call with a layout id has no effect; the View overload used in onCreate
	 * still installs the bottom layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}
	
	@Override
	protected void onDestroy() {
		// References are dropped before super.onDestroy so this activity no longer holds its
		// inflater or views.
		if (mInflater != null) {
			mInflater = null;
		}
		if (bottomMenuLayout != null) {
			bottomMenuLayout = null;
		}
		if (contentView != null) {
			contentView = null;
		}
		super.onDestroy();
	}
}
