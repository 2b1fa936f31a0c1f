package com.quarilia.gxtw.activity.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.AtyGuide;
import com.quarilia.gxtw.AtyWelcome;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.ad.AtyAdShow;
import com.quarilia.gxtw.activity.mine.TWAtyHelpDetails;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.Db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news jobs 8-15: feed, channels, article, comments, favourites, share, VIP area, outside links. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobsTest extends AppTestBase {

	/** The page fragment of the activity's pager at that position. */
	static Fragment page(FragmentActivity a, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.market_fragment_viewpager + ":" + position);
	}

	/** The pull-to-refresh list of the pager's page. */
	static PullToRefreshListView pullList(FragmentActivity a, int position) {
		return (PullToRefreshListView) page(a, position).getView().findViewById(R.id.tw_info_hot_list);
	}

	/** The data rows a list shows (headers and footers left out). */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(ListView lv) {
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add((Map<String, String>) a.getItem(i));
		}
		return rows;
	}

	static List<Map<String, String>> loaded(PullToRefreshListView p, int n) {
		waitFor(n + " rows", () -> rows(p.getRefreshableView()).size() == n && !p.isRefreshing());
		return rows(p.getRefreshableView());
	}

	/** Taps the tab of that title in the activity's tab strip. */
	static void tab(Activity a, String title) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
				advance(1000);
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** A finger drag on the view from (x, y) by (dx, dy), in steps, with a pause before moving when hold is set. */
	static void drag(View v, float x, float y, float dx, float dy, boolean hold) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (hold) {
			advance(1000);
		}
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		advance(500);
	}

	/** Pulls the list down at its top (refresh) or up at its end (more). */
	static void pull(PullToRefreshListView p, boolean up) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		advance(100);
		drag(p, p.getWidth() / 2, p.getHeight() / 2, 0, up ? -400 : 400, false);
	}

	/** Scrolls the list to the row of that article key and taps it. */
	static void tapRow(PullToRefreshListView p, String key, int headers) {
		ListView lv = p.getRefreshableView();
		List<Map<String, String>> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++) {
			if (key.equals(rows.get(i).get("ZX_KEY"))) {
				lv.setSelection(i + headers);
				advance(100);
				lv.performItemClick(lv.getChildAt(i + headers - lv.getFirstVisiblePosition()), i + headers, 0);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Lets the screen draw its frames for a while, which runs its view animations. */
	static void frames(Activity a) {
		Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			a.getWindow().getDecorView().draw(c);
			advance(100);
		}
	}

	/** Opens the article from the latest tab and waits for the GXW1003 header (the row's has no space before 来源). */
	static TWAtyNewsDetail openLatest(TWAtyNews news, String key) {
		PullToRefreshListView p = pullList(news, 0);
		loaded(p, 20);
		tapRow(p, key, 2);
		TWAtyNewsDetail detail = follow(TWAtyNewsDetail.class);
		waitFor("GXW1003", () -> text(detail, R.id.tv_time).contains(" 来源："));
		return detail;
	}

	/** Logs the member in through 我的 and comes back to the news. */
	static TWAtyNews loggedIn(TWAtyNews news, String user, String password) {
		menu(loginMember(news, user, password), 0);
		return follow(TWAtyNews.class);
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// job 8: the tabs are the stored channels; the latest tab shows the banners and the first page of every
	// public article, newest first; another tab only its channel
	@Test
	public void browseFeed() throws Exception {
		TWAtyNews news = startApp();
		assertArrayEquals(new String[] { "最新", "糖市要闻", "产区动态", "国际糖市", "政策法规", "VIP专区" }, news.TW_TRADE_TABS_ARRAY);
		List<Map<String, String>> rows = loaded(pullList(news, 0), 20);
		assertEquals("广西新糖销售进度加快，现货报价坚挺", rows.get(0).get("TITLE"));
		View banner = page(news, 0).getView();
		waitFor("banners", () -> ((TextView) banner.findViewById(R.id.tv_marquee_news)).getText().toString().startsWith("广西新糖销售进度加快"));
		tab(news, "糖市要闻");
		rows = loaded(pullList(news, 1), 6);
		for (Map<String, String> row : rows) {
			assertEquals("糖市要闻", row.get("TYPENAME"));
		}
		assertEquals("[糖市要闻]", ((TextView) pullList(news, 1).getRefreshableView().getChildAt(1).findViewById(R.id.tv_type_name)).getText().toString());
	}

	// job 8: pulling up loads the next page of 20 until the server has no more; pulling down starts again at page 1
	@Test
	public void feedPaging() {
		TWAtyNews news = startApp();
		PullToRefreshListView p = pullList(news, 0);
		loaded(p, 20);
		pull(p, true);
		assertEquals("三月糖市展望：供需偏紧格局延续", loaded(p, 25).get(24).get("TITLE"));
		pull(p, true);
		waitFor("no more", () -> news.getString(R.string.no_more_data).equals(toast()));
		assertEquals(25, rows(p.getRefreshableView()).size());
		pull(p, false);
		loaded(p, 20);
	}

	// job 8: a tap on the banner row (a list header) opens nothing; banners loaded again after a login keep one
	// marquee entry per title
	@Test
	public void latestBanners() {
		TWAtyNews news = startApp();
		PullToRefreshListView p = pullList(news, 0);
		loaded(p, 20);
		ListView lv = p.getRefreshableView();
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertNull(nextIntent());
		ViewFlipper marquee = (ViewFlipper) page(news, 0).getView().findViewById(R.id.simpleMarqueeView);
		waitFor("banners", () -> marquee.getChildCount() > 0);
		View first = marquee.getChildAt(0);
		loginMember(news, "zhangsan", "abc123");
		tab(news, "糖市要闻");
		tab(news, "最新");
		waitFor("banners again", () -> marquee.getChildAt(0) != first);
		assertEquals(2, marquee.getChildCount());
	}

	// job 9: a channel added from the other channels becomes a tab after the editor closes
	@Test
	public void customiseChannels() throws Exception {
		TWAtyNews news = startApp();
		click(news, R.id.ibtn_more);
		View pop = popup().getContentView();
		GridView other = (GridView) pop.findViewById(R.id.otherGridView);
		assertEquals(2, other.getAdapter().getCount());
		other.performItemClick(other.getChildAt(0), 0, 0);
		advance(100);
		frames(news);
		assertEquals(7, ((GridView) pop.findViewById(R.id.userGridView)).getAdapter().getCount());
		assertEquals(1, other.getAdapter().getCount());
		pop.findViewById(R.id.ibtn_close).performClick();
		follow(TWAtyRedirect.class);
		TWAtyNews again = follow(TWAtyNews.class);
		assertEquals("行业研究", again.TW_TRADE_TABS_ARRAY[6]);
		tab(again, "行业研究");
		assertEquals("行业研究", loaded(pullList(again, 6), 4).get(0).get("TYPENAME"));
	}

	// job 9: a dragged channel keeps its new place after a restart; the first channel neither moves nor goes;
	// reset brings the default channels back
	@Test
	public void channelOrderSurvivesRestart() {
		TWAtyNews news = startApp();
		click(news, R.id.ibtn_more);
		View pop = popup().getContentView();
		GridView user = (GridView) pop.findViewById(R.id.userGridView);
		View from = user.getChildAt(4), to = user.getChildAt(1);
		drag(user, from.getLeft() + from.getWidth() / 2, from.getTop() + from.getHeight() / 2,
				to.getLeft() - from.getLeft(), to.getTop() - from.getTop(), true);
		user.performItemClick(user.getChildAt(0), 0, 0);
		advance(1000);
		assertEquals(6, user.getAdapter().getCount());
		pop.findViewById(R.id.ibtn_close).performClick();
		follow(TWAtyRedirect.class);
		follow(TWAtyNews.class);
		Robolectric.buildActivity(AtyGuide.class).setup();
		follow(AtyWelcome.class);
		click(follow(AtyAdShow.class), R.id.tv_redirect_time_left);
		TWAtyNews restarted = follow(TWAtyNews.class);
		assertArrayEquals(new String[] { "最新", "政策法规", "糖市要闻", "产区动态", "国际糖市", "VIP专区" }, restarted.TW_TRADE_TABS_ARRAY);
		click(restarted, R.id.ibtn_more);
		popup().getContentView().findViewById(R.id.tg_btn_reset).performClick();
		follow(TWAtyRedirect.class);
		assertEquals("糖市要闻", follow(TWAtyNews.class).TW_TRADE_TABS_ARRAY[1]);
	}

	// job 10: the article opens with its header from the server, the page served for it, a chosen font size,
	// and a swipe to its comments
	@Test
	public void readArticle() throws Exception {
		TWAtyNewsDetail detail = openLatest(startApp(), "10024");
		assertEquals("ICE原糖期货收涨，巴西压榨开局偏慢", text(detail, R.id.tv_news_title));
		assertEquals("作者：李航 来源：糖业资讯  2025-03-18", text(detail, R.id.tv_time));
		WebView web = (WebView) detail.findViewById(R.id.show_news_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=10024&V=NEW"));
		assertTrue(fetch(url).contains("巴西中南部部分糖厂推迟开榨"));
		click(detail, R.id.ibtn_change_font_size);
		View pop = popup().getContentView();
		pop.findViewById(R.id.rbtn_big_font_size).performClick();
		pop.findViewById(R.id.btn_set_font_size_ok).performClick();
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		drag(web, 300, 200, -250, 0, false);
		assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.viewflipper)).getDisplayedChild());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvReadContent).getVisibility());
	}

	// job 11: the comments of the article are listed; a member's comment is stored and shows in the list
	@Test
	public void postComment() throws Exception {
		TWAtyNewsDetail detail = openLatest(loggedIn(startApp(), "zhangsan", "abc123"), "10025");
		click(detail, R.id.tv_comm_num);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.listView);
		assertEquals("现货确实好卖了，贸易商都在补库。", loaded(list, 2).get(0).get("CONTENT"));
		assertEquals("zhangsan", Db.find("news", "history", "ZX_KEY", "10025").get("CODE"));
		click(detail, R.id.btnComment);
		type(detail, R.id.editComment, "库存偏低，看好后市。");
		click(detail, R.id.btnSubmit);
		waitFor("posted", () -> "评论审核中！".equals(toast()));
		assertEquals("库存偏低，看好后市。", loaded(list, 3).get(2).get("CONTENT"));
		waitFor("count", () -> "3".equals(text(detail, R.id.tv_comm_num)));
	}

	// job 11: an empty comment is refused before anything is sent; without login the comment asks for it
	@Test
	public void commentRules() {
		TWAtyNews news = startApp();
		TWAtyNewsDetail detail = openLatest(news, "10025");
		click(detail, R.id.btnComment);
		assertEquals(TWAtyLogin.class.getName(), nextIntent().getComponent().getClassName());
		detail.finish();
		detail = openLatest(loggedIn(news, "zhangsan", "abc123"), "10025");
		click(detail, R.id.btnComment);
		type(detail, R.id.editComment, "   ");
		click(detail, R.id.btnSubmit);
		assertEquals("评论不能为空", toast());
		assertEquals(2, Db.where("news", "comments", "ZX_KEY", "10025").size());
	}

	// job 12: a member favourites and unfavourites an article; the server keeps it in the member's favourites
	@Test
	public void favourite() throws Exception {
		TWAtyNewsDetail detail = openLatest(loggedIn(startApp(), "lisi", "lisi456"), "10022");
		assertEquals("收藏", text(detail, R.id.tv_favorite_status));
		click(detail, R.id.cb_favorite_status);
		waitFor("favourite", () -> "已收藏".equals(text(detail, R.id.tv_favorite_status)) && "收藏成功！".equals(toast()));
		assertEquals("lisi", Db.find("news", "favourites", "ZX_KEY", "10022").get("CODE"));
		click(detail, R.id.cb_favorite_status);
		waitFor("removed", () -> "取消收藏成功！".equals(toast()));
		assertEquals("收藏", text(detail, R.id.tv_favorite_status));
		assertNull(Db.find("news", "favourites", "ZX_KEY", "10022"));
	}

	// job 12: without login the star asks for it and nothing is stored
	@Test
	public void favouriteNeedsLogin() {
		TWAtyNewsDetail detail = openLatest(startApp(), "10022");
		click(detail, R.id.cb_favorite_status);
		assertEquals(TWAtyLogin.class.getName(), nextIntent().getComponent().getClassName());
		assertNull(Db.find("news", "favourites", "ZX_KEY", "10022"));
	}

	// job 13: sharing hands the title and the article's public page to the share sheet
	@Test
	public void share() throws Exception {
		TWAtyNewsDetail detail = openLatest(startApp(), "10023");
		click(detail, R.id.btn_share);
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("崇左糖厂陆续收榨，甘蔗入榨量同比增长"));
		assertTrue(fetch(text.substring(text.indexOf("http"))).contains("入榨甘蔗总量同比增长约6%"));
	}

	/** The VIP area of a logged-in VIP member, its first category's list open. */
	static TWAtyVipAreaList vipArea() {
		TWAtyNews news = loggedIn(startApp(), "zhangsan", "abc123");
		tab(news, "VIP专区");
		waitFor("vip", () -> text(news, R.id.tv_tw_vip_state).startsWith("尊敬的VIP会员张三")
				&& ((GridView) news.findViewById(R.id.gv_list)).getAdapter().getCount() == 3);
		click(news, R.id.btn_tw_vip);
		return follow(TWAtyVipAreaList.class);
	}

	// job 14: a VIP member enters the VIP area: its categories are tabs, each a list of VIP articles, readable
	@Test
	public void vipArea14() throws Exception {
		TWAtyVipAreaList area = vipArea();
		assertEquals("内参研报", area.TW_TRADE_TABS_ARRAY[0]);
		List<Map<String, String>> rows = loaded(pullList(area, 0), 2);
		assertEquals("内参：新榨季广西甘蔗种植面积调研", rows.get(0).get("TITLE"));
		tapRow(pullList(area, 0), "60005", 1);
		TWAtyNewsDetail detail = follow(TWAtyNewsDetail.class);
		String url = shadowOf((WebView) detail.findViewById(R.id.show_news_webView)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("良种覆盖率进一步提高"));
	}

	// job 13: a VIP article is not shared: a notice shows and no share sheet opens
	@Test
	public void vipArticleNotShared() {
		TWAtyVipAreaList area = vipArea();
		loaded(pullList(area, 0), 2);
		tapRow(pullList(area, 0), "60005", 1);
		TWAtyNewsDetail detail = follow(TWAtyNewsDetail.class);
		waitFor("GXW1003", () -> text(detail, R.id.tv_time).contains(" 来源："));
		click(detail, R.id.btn_share);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("VIP是您的专属文章，禁止分享！", ((TextView) d.findViewById(com.quarilia.commons.R.id.common_dialog_message)).getText().toString());
		assertNull(nextIntent());
	}

	// job 14: the VIP area asks a visitor to log in and tells a member without VIP how to become one;
	// the server shows a VIP article only to a VIP member
	@Test
	public void vipAreaGated() throws Exception {
		TWAtyNews news = startApp();
		tab(news, "VIP专区");
		assertEquals("尊敬的用户,你还未登录系统。", text(news, R.id.tv_tw_vip_state));
		click(news, R.id.btn_tw_vip);
		assertEquals(TWAtyLogin.class.getName(), nextIntent().getComponent().getClassName());
		news = loggedIn(news, "lisi", "lisi456");
		tab(news, "VIP专区");
		TWAtyNews n = news;
		waitFor("not vip", () -> text(n, R.id.tv_tw_vip_state).contains("你还不是我们VIP会员"));
		GridView grid = (GridView) news.findViewById(R.id.gv_list);
		waitFor("categories", () -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(nextIntent());
		click(news, R.id.btn_tw_vip);
		assertEquals("GXW_NOTICE_1001", nextStarted(TWAtyHelpDetails.class).getStringExtra("key"));
		assertTrue(fetch(stubserver.CommonCodes.BASE + "/MIS-Adapter/articleAction?ADAPTER=GXW1003&ZX_KEY=60005&V=NEW").contains("VIP专享内容"));
	}

	// job 15: an outside link in the feed opens in the browser, at a page the server serves
	@Test
	public void outsideLink() throws Exception {
		TWAtyNews news = startApp();
		PullToRefreshListView p = pullList(news, 0);
		loaded(p, 20);
		tapRow(p, "10015", 2);
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(fetch(view.getDataString()).contains("二月全国累计产糖和销糖数据同比均有增长"));
	}
}
