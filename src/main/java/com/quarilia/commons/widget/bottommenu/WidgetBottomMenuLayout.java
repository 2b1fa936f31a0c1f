package com.quarilia.commons.widget.bottommenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarilia.commons.R;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.screen.UtilScreen;

import java.util.List;

/**
 * <li>功能描述：底部菜单导航</li><br>
 */

public abstract class WidgetBottomMenuLayout extends LinearLayout {

	/** 上下文环境 */
	protected Context mContext;
	/** 底部按钮列表 */
	protected List<WidgetBottomBtn> bottomButtons;
	/** bottomMenuLayout */
	protected View bottomMenuLayout;
	/** 对话框 */
	protected PopupWindow popupwindow;

	/** 布局容器 */
	protected LinearLayout mlytDialog01;
	protected LinearLayout mLlytDialog02;
	/** 界面加载器 */
	protected LayoutInflater mInflater;

	/** 标识 —— TAG */
	private static final String TAG = Log.makeTag(WidgetBottomMenuLayout.class, true);

	/** Button Height */
	protected static final float bottom_layoutHeight = 76.0f;
	protected static final float bottom_mnuetHeight = 50.0f;

	/**
	 * <li>Description: 构造函数</li> <li>Description: Construction Method</li>
	 * 
	 * @param context
	 */
	public WidgetBottomMenuLayout(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * <li>Description: 构造函数</li> <li>Description: Construction Method</li>
	 * 
	 * @param context
	 * @param attrs
	 */
	public WidgetBottomMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * <li>Description: 初始化按钮</li> <li>Description: init Button to bottomMenuList</li>
	 * 
	 */
	public void processInitButton() {
		// Inflate and attach first, so that bindingButton and resizeLayout find the menu as child
		// 0. Calling this twice adds a second copy, but resizeLayout only resizes child 0.
		initLayout(this.getContext());
		// 实现按钮绑定
		bindingButton();
		// 重新设置layout
		resizeLayout();
	}

	/**
	 * <li>Description: 初始化界面</li>
	 * 
	 * @param context
	 *            上下文环境
	 */
	private void initLayout(Context context) {
		mInflater = LayoutInflater.from(context);
		// With a null parent the XML root's layout params are dropped. addView then gives the view
		// default LinearLayout params, so getLayoutParams in resizeLayout is not null.
		bottomMenuLayout = mInflater.inflate(R.layout.widget_bottom, null);
		this.addView(bottomMenuLayout);
		mContext = context;
	}

	/**
	 * <li>Description: 根据底部菜单的高度重新设定layout</li> <li>Description: resize this layout, discontruction padding height</li>
	 */
	@SuppressWarnings("deprecation")
	private void resizeLayout() {
		// 重新设定LayOut
		View v = this.getChildAt(0); // 获取layout
		ViewGroup.LayoutParams linearParams = v.getLayoutParams(); // 取控件当前的布局参数

		// Any other orientation value leaves the child's size and padding as they are.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			linearParams.height = UtilScreen.getScreenHeight(mContext);// 控件的高强制设成xx
			linearParams.width = UtilScreen.getScreenWidth(mContext);// 控件的宽强制设成xx
			v.setLayoutParams(linearParams);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Subtract the 76dp bar, then add back the status and virtual bar heights. Example:
			// screen 1920, dpToPx 228, status bar 72, virtual bar 144 gives 1920 - 228 + 72 + 144
			// = 1908.
			linearParams.height = (int) (UtilScreen.getScreenHeight(mContext) - UtilScreen
					.dpToPx(mContext, bottom_layoutHeight))
					+ getStatusBarHeight()
					+ UtilScreen.getVirtualBarHeigh(mContext);
			linearParams.width = UtilScreen.getScreenWidth(mContext);// 控件的宽强制设成xx
			// Padding is cleared only in portrait. Landscape keeps whatever padding the layout
			// declares.
			v.setPadding(0, 0, 0, 0);
			v.setLayoutParams(linearParams);

		}

	}
	/**
	 * 获取状态栏的高度
	 * @return
	 */
	public int getStatusBarHeight() {
	    int result = 0;
	    // getIdentifier returns 0 when the system has no such dimen, and the height then stays 0.
	    int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = mContext.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}

	/** 切换到行情界面 */
	public void backToQuotation() {
		startActity("行情", 0);
	}

	/** 切换到交易 */
	public void backToTransaction() {
		startActity("购销", 2);
	}
	
	/** 设置界面顺序 */
	public void setButtonList(List<WidgetBottomBtn> bottomButtons){
		this.bottomButtons = bottomButtons;
	}

	/**
	 * <li>Description: 实现按钮绑定</li> <li>Description: binding normal button, example, quotation,transaction,stock and
	 * so on</li>
	 */
	protected abstract void bindingButton();

	/**
	 * <li>Description: 发送Intent
	 * <li>Description: sent Intent</li>
	 *
	 * @param instruction
	 *            指令
	 * @param commandNumber
	 *            流水号
	 */
	protected abstract void sentIntent(String instruction,int commandNumber);

	/**
	 * <li>Description: 发送Intent
	 * <li>Description: sent Intent</li>
	 *
	 * @param instruction
	 *            指令
	 * @param commandNumber
	 *            流水号
	 */
	protected abstract void sendManyIntent(String instruction,int commandNumber);
	
	/**
	 * <li>Description:启动Activity </li>
	 * <li>Description:Start Activity</li>
	 */
	protected abstract void startActity(String instruction,int number);
	
	/** 启动Activity，已存在时将其移到前台 */
	 protected void startTopActivity(Context context, Class cls) {  
        Intent intent = new Intent();  
        intent.setClass(context, cls);  
        // setFlags replaces all flags, so no NEW_TASK is added and the context must be an
        // Activity. An instance already in the task is brought to the front instead of a new one
        // being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        context.startActivity(intent);  
    }  
	/** 显示弹出菜单 */
	protected abstract void otcMenu(String content,int i);
	
	/** 显示弹出菜单 */
	protected abstract void jqMenu(String content,int i);

}
