/*
 * Shows a one-time swipeable guide of three images with a row of dots, or forwards straight to the
 * welcome screen. onCreate checks a preference keyed by the release date string; when it is
 * missing, ATradeApp.isFirstInstall is set true and the guide is built. Swiping calls
 * onPageSelected and tapping a dot calls onClick. Both go through setCurDot, which moves the
 * selected dot and shows the enter layout only on the last page. The enter layout opens the
 * welcome screen, but only while the last page is current.
 */
package com.quarilia.gxtw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.quarilia.commons.util.preferences.UtilPreferences;

import java.util.ArrayList;

/**
 * 功能描述：引导页
 */
public class AtyGuide extends Activity implements OnClickListener,
		OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;

	/**
	 * Index of the page whose dot is shown as selected; it starts at 0 and changes only in
	 * setCurDot.
	 */
	private int currentIndex;

	// 引导图片资源
	private static final int[] pics = { R.drawable.guide_01,
			R.drawable.guide_02, R.drawable.guide_03, };

	// 底部小点图片
	private ImageView[] points;

	private LinearLayout mLayoutEnterSystem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		// The key includes R.string.releaseDate, so a build with a different release date finds no
		// value and shows the guide again.
		String isHomeGuide = UtilPreferences.getString(this, "GUIDE_PAGE_" + getResources().getString(R.string.releaseDate));
		if (isHomeGuide == null) {// 首次安装执行
			ATradeApp.isFirstInstall = true;
			initData();

		} else {

			ATradeApp.isFirstInstall = false;

			Intent intent = new Intent();
			intent.setClass(AtyGuide.this, AtyWelcome.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 初始化组件
	 *
	 *
	 */
	private void initView() {

		// 实例化ArrayList对象
		views = new ArrayList<View>();

		// 实例化ViewPager
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// 实例化ViewPager适配器
		vpAdapter = new ViewPagerAdapter(views);

		mLayoutEnterSystem = (LinearLayout) findViewById(R.id.enter_system);
		mLayoutEnterSystem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks while an earlier page is current are ignored.
				if (currentIndex == pics.length - 1) {
					Intent intent = new Intent();
					intent.setClass(AtyGuide.this, AtyWelcome.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {

		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 初始化引导图片列表
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		// The adapter was given this same views list in initView, so the list is filled before
		// setAdapter and the pager reads three pages.
		viewPager.setAdapter(vpAdapter);

		// 监听
		viewPager.setOnPageChangeListener(this);

		// 初始化底部小点
		initPoint();
	}

	/**
	 * 初始化底部小点
	 *
	 *
	 */
	private void initPoint() {

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);

		// The ll layout must hold at least pics.length ImageView children; child i becomes the dot
		// for page i. A dot with enabled false marks the current page, and the others stay
		// enabled.
		points = new ImageView[pics.length];

		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {

			// 得到一个LinearLayout下面的每一个子元素
			points[i] = (ImageView) linearLayout.getChildAt(i);

			// 默认都设为未选中状态
			points[i].setEnabled(true);

			// 给每个小点设置监听
			points[i].setOnClickListener(this);

			// 设置位置tag，方便取出与当前位置对应
			points[i].setTag(i);

		}

		// 设置当面默认的位置
		currentIndex = 0;

		// 设置为选中状态
		points[currentIndex].setEnabled(false);
	}

	public void onPageSelected(int arg0) {
		// 设置底部小点选中状态
		setCurDot(arg0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 *
	 *
	 */
	@Override
	public void onClick(View v) {
		// The tag set in initPoint gives the page index of the tapped dot. setCurDot returns early
		// when that dot is already current, so calling it after moving the pager does nothing
		// extra if the page listener already moved the dot.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 设置当前页面的位置
	 *
	 *
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}

		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 *
	 *
	 */
	private void setCurDot(int positon) {
		// Out-of-range and unchanged positions return early. Example: moving from 0 to 2 disables
		// dot 2, re-enables dot 0 and shows the enter layout, because 2 equals pics.length - 1.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;

		if (currentIndex == pics.length - 1) {
			mLayoutEnterSystem.setVisibility(View.VISIBLE);
		} else {
			mLayoutEnterSystem.setVisibility(View.GONE);
		}
	}

	/**
	 * 功能描述：ViewPager适配器
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private ArrayList<View> views;

		public ViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 *
		 *
		 */
		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
		 * java.lang.Object)
		 *
		 *
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so the object returned from instantiateItem is
			// compared by identity.
			return arg0 == arg1;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.View,
		 * int, java.lang.Object)
		 *
		 *
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View
		 * , int)
		 *
		 *
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Each position maps to the same pre-built ImageView; destroyItem removes that view
			// from the container, and this method adds it back when the page is needed again.
			return views.get(position);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
	 * onPageScrollStateChanged(int)
	 *
	 *
	 */
	public void onPageScrollStateChanged(int arg0) {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 * float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
}
