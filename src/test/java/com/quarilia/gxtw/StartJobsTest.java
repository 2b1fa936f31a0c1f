package com.quarilia.gxtw;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.activity.ad.AtyAdDetails;
import com.quarilia.gxtw.activity.ad.AtyAdShow;
import com.quarilia.gxtw.activity.mine.TWAtyMine;
import com.quarilia.gxtw.activity.mine.TWAtyMineMsgList;
import com.quarilia.gxtw.activity.mine.TWAtySettings;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.xg.common.NotificationService;
import com.quarilia.xg.po.XGNotification;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.CommonCodes;
import stubserver.Db;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-7: the first-run guide, the start against the server, the splash ad, the column choice, the update check, exit, push messages.
 */
public class StartJobsTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text of a view in the dialog. */
	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for a shown dialog that has the view (other screens' progress dialogs may show too). */
	private static Dialog shown(final int id) {
		final Dialog[] found = new Dialog[1];
		waitFor("dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A first start as far as the column choice: the guide's last page, "enter", AtyWelcome against the server. */
	private static AtyChooseColumn firstStart() {
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(guide, R.id.enter_system);
		follow(AtyWelcome.class);
		return follow(AtyChooseColumn.class);
	}

	/** The first start up to AtyWelcome's routing, run as a new user; then the app is started again from its launcher. */
	private static void firstRunThenRestart() {
		startApp();
		Robolectric.buildActivity(AtyGuide.class).setup();
		follow(AtyWelcome.class);
	}

	// job 1: the guide's three pages, "enter" only on the last one
	@Test
	public void guideOnFirstRun() {
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
		assertTrue(ATradeApp.isFirstInstall);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.enter_system).getVisibility());
		click(guide, R.id.enter_system);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.enter_system).getVisibility());
		click(guide, R.id.enter_system);
		assertTrue(guide.isFinishing());
		follow(AtyWelcome.class);
	}

	// job 1, later runs: the guide is skipped once the device is registered
	@Test
	public void laterRunSkipsGuide() {
		startApp();
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
		assertFalse(ATradeApp.isFirstInstall);
		assertTrue(guide.isFinishing());
		nextStarted(AtyWelcome.class);
	}

	// job 2: probe, device registration, categories, sections, news columns, push token, then the column choice
	@Test
	public void startAgainstServer() {
		firstStart();
		assertEquals("http://127.0.0.1:" + StubServer.HTTP_PORT, ATradeApp.SERVER);
		assertEquals("127.0.0.1:" + StubServer.QUOTE_PORT, ATradeApp.PUSH_SERVER);
		assertNotNull(CommonCodes.device(ATradeApp.SIGNATURE));
		assertEquals(ATradeApp.SIGNATURE, UtilPreferences.getString(app(), "SIGNATURE"));
		assertEquals(5, ATradeApp.mListMarketCate.size());
		assertEquals(Db.table("market", "categories").get(4), ATradeApp.mListMarketCate.get(1));
		assertEquals(Db.table("common", "sections").size(), ((List<?>) ATradeApp.mMAapWareTradeTimes.get("GT-")).size());
		assertEquals(Db.table("news", "channels").size(), ATradeApp.mListCategories.size());
		assertEquals(Integer.parseInt(Db.value("news", "DEFAULT_MENU_NUM")), ATradeApp.mIntDefaultMenuNum);
		List<Map<String, Object>> bindings = Db.table("msg", "bindings");
		assertEquals(1, bindings.size());
		assertEquals("", bindings.get(0).get("account"));
		assertEquals("android", bindings.get(0).get("type"));
	}

	// job 2, error path: no server answers the probe, the failure dialog closes the app
	@Test
	public void noServerShowsFailure() {
		CommonCodes.sUnreachable = true;
		try {
			AtyWelcome welcome = Robolectric.buildActivity(AtyWelcome.class).setup().get();
			Dialog d = shown(com.quarilia.commons.R.id.common_dialog_message);
			assertEquals("服务器连接失败，请检查网络后重试", dialogText(d, com.quarilia.commons.R.id.common_dialog_message));
			d.findViewById(com.quarilia.commons.R.id.common_dialog_positiveButton).performClick();
			assertTrue(welcome.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			CommonCodes.sUnreachable = false;
		}
	}

	// job 3: on a later run the ad is shown; a tap opens its page, served by the server
	@Test
	public void splashAdOpensPage() throws Exception {
		firstRunThenRestart();
		AtyAdShow ad = follow(AtyAdShow.class);
		assertNotNull(((ImageView) ad.findViewById(R.id.img_pic)).getDrawable());
		click(ad, R.id.tv_click_to_enter);
		Intent i = nextStarted(AtyAdDetails.class);
		String title = (String) Db.table("common", "ads").get(0).get("TITLE");
		assertEquals(title, i.getStringExtra("ad_title"));
		AtyAdDetails page = Robolectric.buildActivity(AtyAdDetails.class, i).setup().get();
		assertEquals(title, text(page, R.id.trade_tv_title));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains((String) Db.table("common", "ads").get(0).get("TEXT")));
		}
		page.onBackPressed();
		nextStarted(TWAtyNews.class);
	}

	// job 3: skip goes on to the news; with no ad for the device the start goes straight on
	@Test
	public void adSkippedOrAbsent() {
		firstRunThenRestart();
		AtyAdShow ad = follow(AtyAdShow.class);
		click(ad, R.id.tv_redirect_time_left);
		assertTrue(ad.isFinishing());
		nextStarted(TWAtyNews.class);
		Db.table("common", "ads").clear();
		Robolectric.buildActivity(AtyGuide.class).setup();
		follow(AtyWelcome.class);
		nextStarted(TWAtyNews.class);
	}

	// job 4: the chosen column is stored after the defaults and becomes a tab of the news home
	@Test
	public void chooseColumns() {
		AtyChooseColumn choose = firstStart();
		GridView grid = (GridView) choose.findViewById(R.id.gv_column);
		List<Map<String, Object>> channels = Db.table("news", "channels");
		Map<String, Object> picked = channels.get(channels.size() - 1);
		int defaults = Integer.parseInt(Db.value("news", "DEFAULT_MENU_NUM"));
		assertEquals(channels.size() - defaults, grid.getAdapter().getCount());
		click(choose, R.id.btn_confirm);
		assertEquals("还没有选择栏目", ShadowToast.getTextOfLatestToast());
		View last = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
		assertEquals(picked.get("NAME"), ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
		last.findViewById(R.id.id_click).performClick();
		advance(0);
		click(choose, R.id.btn_confirm);
		assertTrue(UtilPreferences.getString(app(), "userChannelList").endsWith(";" + picked.get("DL_KEY") + "," + picked.get("NAME")));
		TWAtyNews news = follow(TWAtyNews.class);
		ViewPager pager = (ViewPager) news.findViewById(R.id.market_fragment_viewpager);
		assertEquals(defaults + 1, pager.getAdapter().getCount());
		assertEquals(picked.get("NAME"), pager.getAdapter().getPageTitle(defaults).toString());
	}

	/** The update dialog that TWAtyNews shows on its first show in the process. */
	private static Dialog updateDialog() {
		ATradeApp.HAS_UPDATE_TIP = false;
		startApp();
		return shown(R.id.txtNewVersionVal);
	}

	// job 5: a newer version is offered from the news home; "upgrade now" downloads the server's file and installs it
	@Test
	public void updateOfferedAndDownloaded() throws Exception {
		Map<String, Object> rel = Db.record("common", "release");
		rel.put("CURVER", "1.1.0");
		Dialog d = updateDialog();
		assertEquals("1.0.0", dialogText(d, R.id.txtCurrentVersionVal));
		assertEquals("1.1.0", dialogText(d, R.id.txtNewVersionVal));
		assertEquals(rel.get("RELEASEDATE"), dialogText(d, R.id.txtReleaseDateVal));
		assertEquals(View.VISIBLE, d.findViewById(com.quarilia.commons.R.id.common_dialog_negativeButton).getVisibility());
		d.findViewById(com.quarilia.commons.R.id.common_dialog_positiveButton).performClick();
		final Intent[] install = new Intent[1];
		waitFor("install", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] served;
		try (InputStream in = new URL(CommonCodes.BASE + "/files/" + rel.get("FILE")).openStream()) {
			served = bytes(in);
		}
		assertArrayEquals(served, Files.readAllBytes(new File(app().getCacheDir(), "update.apk").toPath()));
	}

	// job 5: below the oldest supported version the update is forced: no "later"
	@Test
	public void forcedUpdate() {
		Db.record("common", "release").put("CURVER", "1.1.0");
		Db.record("common", "release").put("MINVER", "1.1.0");
		Dialog d = updateDialog();
		assertEquals(View.GONE, d.findViewById(com.quarilia.commons.R.id.common_dialog_negativeButton).getVisibility());
	}

	// job 5: the manual check in 系统设置 (我的 -> 系统设置): up to date, then a newer version
	@Test
	public void manualUpdateCheck() {
		ATradeApp.HAS_UPDATE_TIP = true;
		TWAtyNews news = startApp();
		menu(news, 2);
		TWAtyMine mine = follow(TWAtyMine.class);
		click(mine, R.id.ll_settings);
		TWAtySettings settings = follow(TWAtySettings.class);
		click(settings, R.id.layout_check_soft_update);
		waitFor("up to date", () -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		Db.record("common", "release").put("CURVER", "2.0.0");
		click(settings, R.id.layout_check_soft_update);
		assertEquals("2.0.0", dialogText(shown(R.id.txtNewVersionVal), R.id.txtNewVersionVal));
	}

	// job 6: Back on a menu screen asks before leaving; cancel stays, confirm logs out and exits
	@Test
	public void exitDialog() {
		TWAtyNews news = startApp();
		news.onBackPressed();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.exit_bt_cancle).performClick();
		assertFalse(popup.isShowing());
		assertFalse(news.isFinishing());
		news.onBackPressed();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ATradeApp.USER_INFO.setUserName("lily");
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			popup.getContentView().findViewById(R.id.exit_bt_sure).performClick();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertNull(ATradeApp.USER_INFO.getUserName());
	}

	/** The stored push messages, newest first. */
	private static List<XGNotification> stored() {
		return NotificationService.getInstance(app()).getScrollData(1, 10, null, null);
	}

	/** Clicks the shown notification as the user does in the status bar. */
	private static void clickNotification(int id) throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		n.contentIntent.send();
		advance(0);
	}

	// job 7: a pushed news notification is stored, and its click opens the article and marks it read
	@Test
	public void pushOpensNews() throws Exception {
		startApp();
		Map<String, Object> article = Db.table("news", "articles").get(0);
		XGPushManager.showNotification(app(), 501, (String) article.get("TITLE"), (String) article.get("CONTENT"),
				"{\"app_news_id\":\"ZX_" + article.get("ZX_KEY") + "\"}");
		advance(0);
		assertEquals("1", stored().get(0).getStatus());
		assertEquals(article.get("TITLE"), stored().get(0).getTitle());
		clickNotification(501);
		Intent i = nextStarted(TWAtyNewsDetail.class);
		TWAtyNewsDetail detail = Robolectric.buildActivity(TWAtyNewsDetail.class, i).setup().get();
		assertEquals(article.get("TITLE"), text(detail, R.id.tv_news_title));
		assertEquals("2", stored().get(0).getStatus());
	}

	// job 7: a notification without a news id opens the message list, which shows it from the local store
	@Test
	public void pushOpensMessageList() throws Exception {
		startApp();
		XGPushManager.showNotification(app(), 502, "交收通知", "本周五办理白糖仓单交收，请提前备足货款。", "");
		advance(0);
		clickNotification(502);
		Intent i = nextStarted(TWAtyMineMsgList.class);
		TWAtyMineMsgList list = Robolectric.buildActivity(TWAtyMineMsgList.class, i).setup().get();
		assertEquals("2", stored().get(0).getStatus());
		assertEquals(1, stored().size());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview_msg_list)).getRefreshableView();
		assertEquals("交收通知", ((Map<?, ?>) lv.getAdapter().getItem(1)).get("TITLE"));
	}
}
