package com.quarilia.gxtw.activity.mine;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.gxtw.activity.trade.TWAtyTradeSet;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.CommonCodes;
import stubserver.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 49-58: points, favourites, history, recommendations, messages, help, advice, settings, sugar tools. */
public class MineJobsTest extends AppTestBase {

	/** 我的, reached from the start without a login. */
	static TWAtyMine mine() {
		menu(startApp(), 2);
		return follow(TWAtyMine.class);
	}

	/** The data rows the pull-to-refresh list shows. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(PullToRefreshListView p) {
		ListAdapter a = ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add((Map<String, String>) a.getItem(i));
		}
		return rows;
	}

	/** The keys of the rows once n rows are shown and the list is idle. */
	static List<String> loaded(PullToRefreshListView p, int n, String key) {
		waitFor(n + " rows", () -> rows(p).size() == n && !p.isRefreshing());
		List<String> keys = new ArrayList<String>();
		for (Map<String, String> row : rows(p)) {
			keys.add(row.get(key));
		}
		return keys;
	}

	/** Taps the data row i (the list has one header row). */
	static void tap(PullToRefreshListView p, int i) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(i + 1);
		advance(100);
		lv.performItemClick(lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()), i + 1, 0);
	}

	/** Pulls the list up at its end, as a finger asks for the next page. */
	static void pullUp(PullToRefreshListView p) {
		// the last data row (the footer is not selectable out of touch mode)
		p.getRefreshableView().setSelection(p.getRefreshableView().getCount() - 2);
		advance(100);
		float x = p.getWidth() / 2, y = p.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
		advance(500);
	}

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.tw_history_deal_list);
	}

	/** The member logged in from the start, back on the news. */
	static TWAtyNews newsLoggedIn() {
		menu(loginMember(startApp(), "zhangsan", "abc123"), 0);
		return follow(TWAtyNews.class);
	}

	/** The article opened from the latest news tab (which reports the view, GXW1008), favourited if asked, then closed. */
	static void readLatest(TWAtyNews news, String key, boolean favourite) {
		Fragment f = news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.market_fragment_viewpager + ":0");
		PullToRefreshListView p = (PullToRefreshListView) f.getView().findViewById(R.id.tw_info_hot_list);
		int i = loaded(p, 20, "ZX_KEY").indexOf(key);
		ListView lv = p.getRefreshableView();
		lv.setSelection(i + 2);
		advance(100);
		lv.performItemClick(lv.getChildAt(i + 2 - lv.getFirstVisiblePosition()), i + 2, 0);
		TWAtyNewsDetail detail = follow(TWAtyNewsDetail.class);
		waitFor("view reported", () -> Db.find("news", "history", "ZX_KEY", key) != null);
		if (favourite) {
			click(detail, R.id.cb_favorite_status);
			waitFor("favourite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		}
		detail.finish();
	}

	/** The page a WebView screen loads, fetched from the stand-in at the same path (the outside hosts pointed at it). */
	static String page(Activity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.show_news_webView)).getLastLoadedUrl();
		try (InputStream in = new URL(CommonCodes.BASE + url.substring(url.indexOf('/', 7))).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.show_news_webView)).getLastLoadedUrl();
	}

	/** Taps the grid's cell of that position. */
	static void cell(Activity a, int position) {
		GridView g = (GridView) a.findViewById(R.id.gv_menu_list);
		g.performItemClick(g.getChildAt(position), position, position);
	}

	// job 49: the member's reading points (earned, per article read and comment, less exchanged) and the rules page
	@Test
	public void pointsAndRules() throws Exception {
		TWAtyMine mine = loginMember(startApp(), "zhangsan", "abc123");
		click(mine, R.id.ll_my_points);
		TWAtyMyPoint points = follow(TWAtyMyPoint.class);
		waitFor("points", () -> text(points, R.id.tw_tv_total_points).equals("134"));
		assertEquals("84", text(points, R.id.tw_tv_avail_points));
		assertEquals("50", text(points, R.id.tw_tv_exc_points));
		click(points, R.id.tw_btn_point_rule);
		TWAtyHelpDetails rules = follow(TWAtyHelpDetails.class);
		assertEquals("积分规则", text(rules, R.id.tv_tw_title));
		assertTrue(url(rules).endsWith("/MIS-Adapter/articleAction?ADAPTER=GXW3018&ZX_KEY=GXW_NOTICE_1002"));
		assertTrue(page(rules).contains("每阅读一篇资讯得2分"));
	}

	// job 50: the favourite made on an article (job 12) heads the member's favourites, and opens the article
	@Test
	public void favourites() {
		TWAtyNews news = newsLoggedIn();
		readLatest(news, "10022", true);
		menu(news, 2);
		click(follow(TWAtyMine.class), R.id.ll_my_favorites);
		TWAtyMyFavorite favs = follow(TWAtyMyFavorite.class);
		assertEquals("我的收藏", text(favs, R.id.tv_tw_title));
		assertEquals(Arrays.asList("10022", "10019"), loaded(list(favs), 2, "ZX_KEY"));
		assertEquals("食糖进口关税配额管理办法征求意见", rows(list(favs)).get(0).get("TITLE"));
		tap(list(favs), 0);
		TWAtyNewsDetail detail = follow(TWAtyNewsDetail.class);
		assertEquals("食糖进口关税配额管理办法征求意见", text(detail, R.id.tv_news_title));
		waitFor("marked favourite", () -> "已收藏".equals(text(detail, R.id.tv_favorite_status)));
	}

	// job 51: the article read (job 10) heads the member's browsing history
	@Test
	public void history() {
		TWAtyNews news = newsLoggedIn();
		readLatest(news, "10023", false);
		menu(news, 2);
		click(follow(TWAtyMine.class), R.id.ll_my_track);
		TWAtyMyTrack track = follow(TWAtyMyTrack.class);
		assertEquals("我的足迹", text(track, R.id.tv_tw_title));
		assertEquals(Arrays.asList("10023", "10024", "10019"), loaded(list(track), 3, "ZX_KEY"));
		assertEquals("来源：产区通讯", ((TextView) list(track).getRefreshableView().getChildAt(1).findViewById(R.id.tw_tv_source)).getText().toString());
	}

	// job 52: the recommendations are the unread articles of the member's interest channels, newest first
	@Test
	public void recommended() {
		TWAtyMine mine = loginMember(startApp(), "zhangsan", "abc123");
		click(mine, R.id.ll_my_interested);
		TWAtyMyInterested liked = follow(TWAtyMyInterested.class);
		assertEquals("猜你喜欢", text(liked, R.id.tv_tw_title));
		assertEquals(Arrays.asList("10025", "10017", "10015", "10012", "10010", "10007", "10005", "10001"),
				loaded(list(liked), 8, "ZX_KEY"));
		tap(list(liked), 1);
		assertEquals("印度上调本榨季产糖预估", text(follow(TWAtyNewsDetail.class), R.id.tv_news_title));
	}

	// job 53: the member's messages from the push server; opening one shows it and marks it read there
	@Test
	public void messages() {
		TWAtyMine mine = loginMember(startApp(), "zhangsan", "abc123");
		click(mine, R.id.ll_my_message);
		TWAtyMineMsgList msgs = follow(TWAtyMineMsgList.class);
		PullToRefreshListView p = (PullToRefreshListView) msgs.findViewById(R.id.listview_msg_list);
		assertEquals("白糖现货日报：南宁报价6230元/吨", loaded(p, 10, "TITLE").get(0));
		tap(p, 1);
		TWAtyMineMsgDetail detail = follow(TWAtyMineMsgDetail.class);
		assertEquals("您关注的郑糖SR505合约涨幅超过2%", text(detail, R.id.title));
		assertEquals("到达时间：2025-03-18 09:30:00", text(detail, R.id.update_time));
		waitFor("read on the server", () -> "Y".equals(Db.find("msg", "messages", "id", "M3011").get("read")));
	}

	// job 54: the help centre lists its topics; a topic opens its page
	@Test
	public void helpCentre() throws Exception {
		click(mine(), R.id.ll_help_center);
		TWAtyHelpCenter help = follow(TWAtyHelpCenter.class);
		assertEquals("忘记登录密码怎么办", loaded(list(help), 5, "TITLE").get(1));
		tap(list(help), 1);
		TWAtyHelpDetails page = follow(TWAtyHelpDetails.class);
		assertEquals("忘记登录密码怎么办", text(page, R.id.tv_tw_title));
		assertTrue(url(page).endsWith("articleAction?ADAPTER=GXW3018&ZX_KEY=H002"));
		assertTrue(page(page).contains("回答正确后即可设置新密码。"));
	}

	// job 55: a suggestion of a chosen type is stored, thanked for, and the app goes back to 我的
	@Test
	public void advice() {
		click(mine(), R.id.ll_advise);
		TWAtyAdvise advise = follow(TWAtyAdvise.class);
		waitFor("types", () -> {
			click(advise, R.id.tw_tv_advise_type);
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lview_problem_list);
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertEquals("资讯内容", text(advise, R.id.tw_tv_advise_type));
		type(advise, R.id.tw_tv_person, "李女士");
		type(advise, R.id.tw_tv_phone, "13907710002");
		type(advise, R.id.tw_tv_content, "希望资讯增加广东产区的报价。");
		click(advise, R.id.btn_tw_submit);
		waitToast("提交成功，谢谢您的反馈");
		follow(TWAtyMine.class);
		Map<String, Object> stored = Db.table("mine", "advice").get(1);
		assertEquals("002", stored.get("TYPE"));
		assertEquals("希望资讯增加广东产区的报价。", stored.get("CONTENT"));
	}

	// job 56: the update check (up to date), about, and the trade defaults kept for the next visit
	@Test
	public void settings() {
		click(mine(), R.id.ll_settings);
		TWAtySettings settings = follow(TWAtySettings.class);
		click(settings, R.id.layout_check_soft_update);
		waitToast("当前已是最新版本!");
		click(settings, R.id.rlayout_about_us);
		assertEquals("1.0.0(20161201) For Android", text(follow(TWAtyAboutUs.class), R.id.tv_version_name));
		click(settings, R.id.rlayout_trade_set);
		TWAtyTradeSet set = follow(TWAtyTradeSet.class);
		type(set, R.id.edit_default_num, "5");
		type(set, R.id.edit_default_change_num, "2");
		click(set, R.id.btn_right);
		assertTrue(set.isFinishing());
		click(settings, R.id.rlayout_trade_set);
		TWAtyTradeSet again = follow(TWAtyTradeSet.class);
		assertEquals("5", text(again, R.id.edit_default_num));
		assertEquals("2", text(again, R.id.edit_default_change_num));
	}

	// job 57: the chosen calculator's page (at its fixed address; the stand-in serves the same path)
	@Test
	public void sugarCalculator() throws Exception {
		click(mine(), R.id.ll_sugar_calculator);
		TWAtySugarCalculator tools = follow(TWAtySugarCalculator.class);
		cell(tools, 1);
		TWAtySugarWeb web = follow(TWAtySugarWeb.class);
		assertEquals("白糖计算器", text(web, R.id.tv_tw_title));
		assertEquals("http://www.sugar-tools.example/datacenterapply/datacenter/sugartools/mobile/2btjkzsj.html", url(web));
		String html = page(web);
		assertTrue(html.contains("<h3>白糖进口估算价计算</h3>"));
		assertTrue(html.contains("白糖期货价格（美元/吨） <input id=\"p\" value=\"540\">"));
	}

	// job 58: the chosen index's page with its values by date and their changes
	@Test
	public void sugarIndex() throws Exception {
		click(mine(), R.id.ll_sugar_index);
		TWAtySugarIndex indices = follow(TWAtySugarIndex.class);
		cell(indices, 0);
		TWAtySugarIndexWeb web = follow(TWAtySugarIndexWeb.class);
		assertEquals("白糖指数", text(web, R.id.tv_tw_title));
		assertTrue(url(web).startsWith("http://www.sugar-index.example/eportal/ui?") && url(web).endsWith("&red=zg_sugar"));
		assertTrue(page(web).contains("<h3>中国食糖指数</h3><table><tr><th>日期</th><th>指数（点）</th><th>涨跌</th></tr>"
				+ "<tr><td>20250314</td><td>1041.0</td><td>+2.8</td></tr>"));
	}

	// job 55: an empty text is refused by the screen's own check; nothing is sent
	@Test
	public void adviceNeedsAllFields() {
		click(mine(), R.id.ll_advise);
		TWAtyAdvise advise = follow(TWAtyAdvise.class);
		type(advise, R.id.tw_tv_person, "李女士");
		type(advise, R.id.tw_tv_phone, "13907710002");
		type(advise, R.id.tw_tv_content, "  ");
		click(advise, R.id.btn_tw_submit);
		assertEquals("信息填写不完整，请检查后重试!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Db.table("mine", "advice").size());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// jobs 49-52: without a login the member's entries go to the login screen
	@Test
	public void memberEntriesNeedLogin() {
		TWAtyMine mine = mine();
		for (int id : new int[] { R.id.ll_my_points, R.id.ll_my_favorites, R.id.ll_my_track, R.id.ll_my_interested }) {
			click(mine, id);
			nextStarted(TWAtyLogin.class);
		}
	}

	// job 53: the next page is asked for by pulling up; past the end "no more data"
	@Test
	public void pagesAndNoMoreData() {
		TWAtyMine mine = loginMember(startApp(), "zhangsan", "abc123");
		click(mine, R.id.ll_my_message);
		PullToRefreshListView p = (PullToRefreshListView) follow(TWAtyMineMsgList.class).findViewById(R.id.listview_msg_list);
		loaded(p, 10, "TITLE");
		pullUp(p);
		assertEquals("欢迎使用手机客户端，登录后可同步消息", loaded(p, 12, "TITLE").get(11));
		pullUp(p);
		waitToast("没有更多数据了");
		assertEquals(12, rows(p).size());
	}

	// job 53: logged out, the list shows the messages pushed to this device (local store); opening one marks it read
	@Test
	public void messagesFromTheDeviceWhenLoggedOut() {
		TWAtyMine mine = mine();
		XGPushManager.showNotification(RuntimeEnvironment.getApplication(), 3201, "交收通知", "本周五办理白糖仓单交收，请提前备足货款",
				"{\"id\":\"M3201\"}");
		advance(0);
		click(mine, R.id.ll_my_message);
		PullToRefreshListView p = (PullToRefreshListView) follow(TWAtyMineMsgList.class).findViewById(R.id.listview_msg_list);
		assertEquals("交收通知", loaded(p, 1, "TITLE").get(0));
		tap(p, 0);
		TWAtyMineMsgDetail detail = follow(TWAtyMineMsgDetail.class);
		assertEquals("本周五办理白糖仓单交收，请提前备足货款", text(detail, R.id.content));
		waitFor("read on the server", () -> "Y".equals(Db.find("msg", "messages", "id", "M3201").get("read")));
	}

	// a message pushed without custom content opens too
	@Test
	public void messageWithoutCustomContentWhenLoggedOut() {
		TWAtyMine mine = mine();
		XGPushManager.showNotification(RuntimeEnvironment.getApplication(), 3202, "交收通知", "请于周五前确认交收数量", null);
		advance(0);
		click(mine, R.id.ll_my_message);
		PullToRefreshListView p = (PullToRefreshListView) follow(TWAtyMineMsgList.class).findViewById(R.id.listview_msg_list);
		loaded(p, 1, "TITLE");
		tap(p, 0);
		assertEquals("请于周五前确认交收数量", text(follow(TWAtyMineMsgDetail.class), R.id.content));
	}
}
