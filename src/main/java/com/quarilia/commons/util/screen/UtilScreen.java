/*
 * Converts between dp and px using the display density, reports screen size, and looks up
 * framework resources for a navigation bar and its height.
 */
package com.quarilia.commons.util.screen;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Description：屏幕尺寸与单位换算工具类（像素px）。
 */
public class UtilScreen {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float dpToPx(Context context, float dp) {
		// For example, 10 dp at density 2.75 gives 27.5 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPxInt(Context context, int dp) {
		// Adding 0.5 before truncating rounds non-negative values to the nearest pixel, so 10 dp
		// at 2.75 gives 28.
		return (int) (dpToPx(context, dp) + 0.5f);
	}

	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 是否有虚拟导航栏
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when the framework has no such resource, so a missing resource
		// counts as no navigation bar.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	/**
	 * 虚拟导航栏高度
	 */
	public static int getVirtualBarHeigh(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		// Returns the framework dimension without checking whether a bar is shown, and 0 only when
		// the resource is missing.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
