package com.quarilia.gxtw;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.commons.socket.service.BackService;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.gxtw.activity.market.AtyTimesharingKLine;
import com.quarilia.gxtw.activity.market.TWAtyQuotation;
import com.quarilia.gxtw.activity.market.TWFragmentLiuMarket;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.mine.TWAtyMine;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.activity.service.TWAtyVerifyPswd;
import com.quarilia.gxtw.activity.trade.TWAtyTrade;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.gxtw.activity.trade.TWAtyTradeVerifyPswd;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server runs (data reset before each test), and the app is driven as a
 * user drives it, from its launcher on, each started screen built from the Intent the app sent.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/**
	 * Robolectric, but with the stand-in server's classes outside its sandboxes: test classes with other
	 * configurations get other sandboxes, and all of them must reach the one server holding the ports. Every
	 * Robolectric test runs with it, since a sandbox is reused whichever runner made it.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubserver").build();
		}
	}

	/** The screens the helpers built, destroyed after each test so that their timers stop. */
	private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Fresh server data, and the same external storage in every test (AtyWelcome and AtyAdShow keep the picture
	 * folder they saw when first loaded, which may have been in another test).
	 */
	@Before
	public void resetServer() throws Exception {
		StubServer.reset();
		// the app keeps its error dialog in a static: one an earlier test left showing would hold the next back
		Field dialog = UtilHandleErrorMsg.class.getDeclaredField("mDialog");
		dialog.setAccessible(true);
		dialog.set(null, null);
		File dir = new File(StartAppTest.buildDir(), "sdcard");
		File[] old = new File(dir, "download_quarilia").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
	}

	@After
	public void destroyScreens() {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			try {
				sScreens.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed by the app
			}
		}
		sScreens.clear();
	}

	/** Builds the screen from the Intent and takes it to resumed; it is destroyed after the test. */
	public static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		sScreens.add(c);
		return c.setup();
	}

	/** Runs the main looper and waits (real time, for the app's background threads) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			} catch (Exception e) {
				throw new AssertionError(what, e);
			}
		}
	}

	/** Advances the main looper's clock (postDelayed timers) by the given milliseconds. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The next activity the app starts, waited for; it must be of the given class. Null intent: none yet. */
	public static Intent nextStarted(Class<? extends Activity> expected) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + expected.getSimpleName(), () -> {
			found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return found[0] != null;
		});
		assertEquals(expected.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Builds, creates, starts and resumes the next activity the app starts, which must be of that class. */
	public static <T extends Activity> T follow(Class<T> expected) {
		return build(expected, nextStarted(expected)).get();
	}

	/** Starts the screen from an Intent, as the app's manifest lets the host do. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return build(cls, intent).get();
	}

	/** Starts a screen nothing in the app starts, from its plain Intent. */
	public static <T extends Activity> T open(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The text the screen's TextView of the id shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text the TextView of the id inside the view shows. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text the TextView of the id in the fragment's view shows. */
	public static String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	/** Every text the visible views of the screen show, one per line. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** Adds the texts the view and its visible children show, one per line. */
	public static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The text of the latest toast (null when none showed). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast shows the text. */
	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** The number of data rows the screen's pull list holds (shown or not). */
	public static int count(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			fail("nothing handles the click on " + a.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The start as a new user makes it: the guide to its last page and "enter", AtyWelcome against the
	 * server, the column choice skipped; returns the news home it ends on.
	 */
	public static TWAtyNews startApp() {
		AtyGuide guide = build(AtyGuide.class, null).get();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(guide, R.id.enter_system);
		follow(AtyWelcome.class);
		AtyChooseColumn choose = follow(AtyChooseColumn.class);
		click(choose, R.id.tv_jump);
		return follow(TWAtyNews.class);
	}

	/** Taps the bottom menu's entry (0 news, 1 quotes, 2 mine) on a screen that has it. */
	public static void menu(Activity a, int index) {
		ViewGroup group = (ViewGroup) a.findViewById(R.id.bottom_menu_button_group_id);
		group.getChildAt(index).performClick();
	}

	/** Logs the member in from a screen with the bottom menu, through 我的 and the login screen; returns 我的. */
	public static TWAtyMine loginMember(Activity from, String user, String password) {
		menu(from, 2);
		TWAtyMine mine = follow(TWAtyMine.class);
		click(mine, R.id.tv_login_user_name);
		TWAtyLogin login = follow(TWAtyLogin.class);
		type(login, R.id.edit_user_name, user);
		type(login, R.id.edit_pswd, password);
		click(login, R.id.btn_tw_login);
		return follow(TWAtyMine.class);
	}

	/**
	 * Member zhangsan enters the services as after a fresh start: their Intent, the password check, whose result
	 * goes back to them; returns them once the summary of trade account T1001 shows the settlement day 2016-12-30,
	 * which the query screens start from.
	 */
	public static TWAtyServices enterServices() {
		loginMember(startApp(), "zhangsan", "abc123");
		ATradeApp.isActive = false;
		TWAtyServices s = open(TWAtyServices.class);
		Intent check = nextStarted(TWAtyVerifyPswd.class);
		TWAtyVerifyPswd verify = Robolectric.buildActivity(TWAtyVerifyPswd.class, check).setup().get();
		type(verify, R.id.edit_pswd, "abc123");
		click(verify, R.id.btn_tw_login);
		assertTrue(verify.isFinishing());
		shadowOf(s).receiveResult(check, shadowOf(verify).getResultCode(), null);
		waitFor("the settlement day", () -> screen(s).contains("2016-12-30"));
		return s;
	}

	/** Taps the first row of the quotes screen's live list (its tab 0), as the list view reports a tap, once it has rows. */
	private static void openLiveRow(TWAtyQuotation quotes) {
		final View list = quotes.findViewById(R.id.pricelistview);
		for (final Fragment f : quotes.getSupportFragmentManager().getFragments()) {
			if (f instanceof TWFragmentLiuMarket) {
				waitFor("the live quotes", () -> {
					((TWFragmentLiuMarket) f).onItemClick(list, 0);
					return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
				});
			}
		}
	}

	/**
	 * Logs the trader in the app's way from a screen with the bottom menu (the member logged in before): 行情, a row of
	 * the live list, 下单 on its chart, the trade login with the captcha shown on its button, and the password check
	 * that TWAtyTrade asks for when the trader logged in before; returns the trade screen with its pages.
	 */
	public static TWAtyTrade tradeLogin(Activity from, String trader, String password) {
		// the quote service the chart and the order screen bind, as the system would bind it
		Application app = RuntimeEnvironment.getApplication();
		// a new process starts with the gesture switch off (the static outlives an earlier test's app)
		ATradeApp.isTradeOpenGesture = false;
		Intent service = new Intent(app, BackService.class).putExtra("HOST", ATradeApp.PUSH_SERVER);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
				Robolectric.buildService(BackService.class, service).create().get().onBind(service));
		menu(from, 1);
		openLiveRow(follow(TWAtyQuotation.class));
		click(follow(AtyTimesharingKLine.class), R.id.tv_place_order);
		final TWAtyTradeLogin login = follow(TWAtyTradeLogin.class);
		final TextView captcha = (TextView) login.findViewById(R.id.trade_btn_check_code);
		waitFor("the captcha", () -> captcha.getText().length() > 0);
		type(login, R.id.edit_user_name, trader);
		type(login, R.id.edit_pswd, password);
		type(login, R.id.edit_verification_code, captcha.getText().toString());
		click(login, R.id.btn_tw_login);
		ActivityController<TWAtyTrade> trade = build(TWAtyTrade.class, nextStarted(TWAtyTrade.class));
		Intent verify = shadowOf(app).peekNextStartedActivity();
		if (verify != null && TWAtyTradeVerifyPswd.class.getName().equals(verify.getComponent().getClassName())) {
			TWAtyTradeVerifyPswd check = follow(TWAtyTradeVerifyPswd.class);
			type(check, R.id.edit_pswd, password);
			click(check, R.id.btn_tw_login);
			shadowOf(trade.get()).receiveResult(verify, Activity.RESULT_OK, null);
		}
		return trade.get();
	}
}
