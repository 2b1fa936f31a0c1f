package com.quarilia.gxtw;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarilia.commons.socket.service.BackService;
import com.quarilia.gxtw.activity.market.AtyTimesharingKLine;
import com.quarilia.gxtw.activity.market.TWAtyQuotation;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.mine.TWAtyMine;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.activity.trade.TWAtyTrade;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.gxtw.activity.trade.TWAtyTradeVerifyPswd;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server runs (data reset before each test), and the app is driven as a
 * user drives it, from its launcher on, each started screen built from the Intent the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void resetServer() {
		StubServer.reset();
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
		return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
	}

	/** Starts the screen from an Intent, as the app's manifest lets the host do. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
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
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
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
		final View list = follow(TWAtyQuotation.class).findViewById(R.id.pricelistview);
		waitFor("the live quotes", () -> {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 120, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 120, 0));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		click(follow(AtyTimesharingKLine.class), R.id.tv_place_order);
		final TWAtyTradeLogin login = follow(TWAtyTradeLogin.class);
		final TextView captcha = (TextView) login.findViewById(R.id.trade_btn_check_code);
		waitFor("the captcha", () -> captcha.getText().length() > 0);
		type(login, R.id.edit_user_name, trader);
		type(login, R.id.edit_pswd, password);
		type(login, R.id.edit_verification_code, captcha.getText().toString());
		click(login, R.id.btn_tw_login);
		ActivityController<TWAtyTrade> trade = Robolectric.buildActivity(TWAtyTrade.class, nextStarted(TWAtyTrade.class)).setup();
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
