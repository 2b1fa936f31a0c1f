/*
 * Robolectric tests that drive the member screens end to end against the stubserver classes:
 * login, register, forgotten and changed passwords, nickname, avatar upload, trade account
 * profile, logout and the gesture pattern lock. Each test reaches the login screen or logs in,
 * then walks from screen to screen: an action starts an activity, and follow picks it up as the
 * next one to check. Server replies arrive later, so results are polled with waitFor or waitToast,
 * while checks made by a screen itself show their toast at once. Tests share the static
 * ATradeApp.USER_INFO, the app preferences and the pattern kept by PatternLockUtils. The helpers
 * setPattern and confirm pick up the screen the previous step started, so they must be called
 * right after that step.
 */
package com.quarilia.gxtw.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarilia.commons.util.file.FileHelper;
import com.quarilia.commons.util.http.HttpUtils;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.TWConfirmPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.TWFragmentPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.TWSetPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.third.patternlock.PatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberCodes;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40-48: member login, register, passwords, nickname, avatar, profile, logout and the pattern lock. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobsTest extends AppTestBase {

	/** 我的 after the login, with the nickname from GXW3006 shown. */
	static TWAtyMine login(String user, String pwd, String nick) {
		// loginMember logs in and returns 我的; the nickname only appears once the GXW3006 profile
		// reply has been handled, hence the wait.
		TWAtyMine mine = loginMember(startApp(), user, pwd);
		// The label holds the nickname followed by two spaces, so "张三" is shown as "张三  " and the
		// comparison must include them.
		waitFor("nickname", () -> text(mine, R.id.tv_login_user_name).equals(nick + "  "));
		return mine;
	}

	/** The login screen, reached from the start through 我的 before any login. */
	static TWAtyLogin loginScreen() {
		TWAtyNews news = startApp();
		// Tab 2 is 我的; before any login its name label reads 登录, and tapping it opens the login
		// screen.
		menu(news, 2);
		TWAtyMine mine = follow(TWAtyMine.class);
		assertEquals("登录", text(mine, R.id.tv_login_user_name));
		click(mine, R.id.tv_login_user_name);
		return follow(TWAtyLogin.class);
	}

	/** 我的账户 (TWAtyMineInfo) of the logged-in member. */
	static TWAtyMineInfo mineInfo(TWAtyMine mine) {
		click(mine, R.id.tv_login_user_name);
		return follow(TWAtyMineInfo.class);
	}

	/** Logs in on the login screen and returns the 我的 it leads to. */
	static TWAtyMine submitLogin(TWAtyLogin login, String user, String pwd) {
		type(login, R.id.edit_user_name, user);
		type(login, R.id.edit_pswd, pwd);
		click(login, R.id.btn_tw_login);
		return follow(TWAtyMine.class);
	}

	static PopupWindow popup() {
		// Only the most recent popup is returned, so callers read it right after the action that
		// showed it. It serves the question list, the register tip and the avatar source menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks the button of the latest dialog (common_dialog). */
	static void dialogButton(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		// Running the main looper lets the click's posted work, such as dismissing the dialog or
		// starting a screen, finish before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The member password typed into the pattern screen's password dialog, then 确定. */
	static void enterPassword(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The title check makes sure the latest dialog is the password dialog and not another
		// common_dialog.
		assertEquals("请输入网站会员密码", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		((TextView) d.findViewById(R.id.edit_input)).setText(pwd);
		dialogButton(com.quarilia.commons.R.id.common_dialog_positiveButton);
	}

	/** Draws through the cells (row * 3 + column, each next to the one before) on the screen's pattern view. */
	static void draw(Activity a, int... cells) {
		PatternView v = (PatternView) a.findViewById(R.id.pl_pattern);
		// The view is split into a 3 by 3 grid, and each cell is touched at its centre. With a 300
		// by 300 view, cell 5 is row 1, column 2, so the touch lands at (250, 150).
		float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		// There is one more step than there are cells. The first event is DOWN and the extra last
		// one is UP on the final cell, because Math.min clamps the index. Cells 0, 3, 6 give
		// DOWN@0, MOVE@3, MOVE@6, UP@6. At least one cell is needed, or cells[-1] is read.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, action, (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// The looper runs so the view's listener can update the message text or finish the screen
		// before anyone checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets a pattern on the set screen the app started: drawn twice alike. */
	static void setPattern(int... cells) {
		// The first drawing asks for a repeat. The second, matching drawing stores the pattern and
		// closes the set screen.
		TWSetPatternActivity set = follow(TWSetPatternActivity.class);
		assertEquals("请绘制新的手势密码", text(set, R.id.pl_message_text));
		draw(set, cells);
		assertEquals("请再次绘制手势密码", text(set, R.id.pl_message_text));
		draw(set, cells);
		assertTrue(set.isFinishing());
	}

	/**
	 * The confirm screen the activity started for a result: the pattern drawn on it (none: 忘记手势 tapped),
	 * its result handed back when it closes.
	 */
	static TWConfirmPatternActivity confirm(Activity from, int... cells) {
		// The very intent that started the confirm screen is used both to launch it and as the
		// request when its result is returned.
		Intent i = nextStarted(TWConfirmPatternActivity.class);
		TWConfirmPatternActivity c = launch(TWConfirmPatternActivity.class, i);
		// Without cells, the right button (忘记手势) is tapped instead of drawing.
		if (cells.length > 0) {
			draw(c, cells);
		} else {
			click(c, R.id.pl_right_button);
		}
		// Results are not delivered on their own here. They are handed to the starting activity
		// only when the confirm screen closed; a wrong drawing leaves it open, so nothing is
		// delivered.
		if (c.isFinishing()) {
			shadowOf(from).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		return c;
	}

	// 40
	@Test
	public void loginShowsTheMemberAndTheTokenWorks() {
		TWAtyMine mine = login("zhangsan", "abc123", "张三");
		waitToast("登录成功");
		// USER_INFO is filled from the login reply: name, trade id and member number.
		assertEquals("zhangsan", ATradeApp.USER_INFO.getUserName());
		assertEquals("T1001", ATradeApp.USER_INFO.getTradeId());
		assertEquals("M0001", ATradeApp.USER_INFO.getUserNum());
		// the password is kept only as a digest
		assertFalse(UtilPreferences.getString(mine, "pwdoriginal").contains("abc123"));
		// later calls carry the token: 我的 again refreshes the profile (GXW3006) the server holds now
		MemberCodes.member("zhangsan").put("NAME", "张老三");
		// Reopening 我的 after the server's NAME changed shows the new nickname, which only happens
		// if the stored token is accepted.
		menu(mine, 2);
		TWAtyMine again = follow(TWAtyMine.class);
		waitFor("refreshed nickname", () -> text(again, R.id.tv_login_user_name).equals("张老三  "));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		TWAtyLogin login = loginScreen();
		type(login, R.id.edit_user_name, "zhangsan");
		click(login, R.id.btn_tw_login);
		// With only the name filled in, the screen refuses at once, before any request, so the
		// toast is read without waiting.
		assertEquals("用户名或者密码输入不完整，请检查后重试！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pswd, "abc124");
		click(login, R.id.btn_tw_login);
		// A wrong password is rejected by the server, so its toast has to be awaited.
		waitToast("用户名或密码不正确，请检查后重试！");
		assertEquals(null, ATradeApp.USER_INFO.getUserName());
	}

	@Test
	public void aLoginElsewhereSendsTheMemberBackToLogin() {
		TWAtyMine mine = login("zhangsan", "abc123", "张三");
		Map<String, String> other = new HashMap<String, String>();
		other.put("CODE", "zhangsan");
		other.put("PASS", "abc123");
		// A second login of the same member, made straight through UserAdapter, is checked for
		// STATE "0". The app's next profile refresh then meets the 其他终端 dialog.
		assertEquals("0", new UserAdapter().loginSystem(other).get("STATE"));
		menu(mine, 2);
		follow(TWAtyMine.class);
		// The dialog comes only after the refresh reply, so it is polled for.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("当前用户在其他终端登录", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(com.quarilia.commons.R.id.common_dialog_message)).getText().toString());
		dialogButton(com.quarilia.commons.R.id.common_dialog_positiveButton);
		follow(TWAtyLogin.class);
		assertEquals(null, ATradeApp.USER_INFO.getUserName());
	}

	// 41
	@Test
	public void registerWithTheTermsThenLogIn() {
		click(loginScreen(), R.id.btn_tw_register);
		TWAtyRegister reg = follow(TWAtyRegister.class);
		click(reg, R.id.tw_tv_register_statement);
		TWAtyRegistPermit terms = follow(TWAtyRegistPermit.class);
		assertEquals("服务条款详情", text(terms, R.id.tv_tw_title));
		String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.show_news_webView)).getLastLoadedUrl();
		// The terms page address loaded by the WebView is fetched directly to check its content.
		assertTrue(HttpUtils.httpPostString(url, new HashMap<String, String>()).contains("会员注册服务条款"));

		type(reg, R.id.edit_user_name, "wangwu");
		type(reg, R.id.edit_nick_name, "王五");
		type(reg, R.id.edit_password, "ww2024");
		type(reg, R.id.edit_confirm_password, "ww2024");
		click(reg, R.id.tv_password_question);
		ListView problems = (ListView) popup().getContentView().findViewById(R.id.lview_problem_list);
		// Row 3 of the question list is "您的出生地是？", which then replaces the label text.
		problems.performItemClick(null, 3, 3);
		assertEquals("您的出生地是？", text(reg, R.id.tv_password_question));
		type(reg, R.id.edit_question_answer, "柳州");
		type(reg, R.id.edit_email, "wangwu@example.com");
		click(reg, R.id.btn_tw_submit_register);
		// The success tip is a new popup that replaces the question list as the latest one, so the
		// wait is for a popup that holds tv_tip.
		waitFor("tip", () -> popup().getContentView().findViewById(R.id.tv_tip) != null);
		View tip = popup().getContentView();
		assertEquals("恭喜您已注册成功，您的登录账号为：wangwu，请您牢记账号", ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
		tip.findViewById(R.id.btn_tw_ok).performClick();
		TWAtyLogin login = follow(TWAtyLogin.class);
		// The login screen opens with the new account name already filled in.
		assertEquals("wangwu", text(login, R.id.edit_user_name));
		TWAtyMine mine = submitLogin(login, "wangwu", "ww2024");
		waitFor("nickname", () -> text(mine, R.id.tv_login_user_name).equals("王五  "));
		// A newly registered member has no trade id, so it reads "".
		assertEquals("", ATradeApp.USER_INFO.getTradeId());
	}

	@Test
	public void registerRefusesEmptyFieldsAndATakenName() {
		click(loginScreen(), R.id.btn_tw_register);
		TWAtyRegister reg = follow(TWAtyRegister.class);
		type(reg, R.id.edit_user_name, "zhangsan");
		click(reg, R.id.btn_tw_submit_register);
		// Most fields are empty here, so the screen's own check refuses without a request.
		assertEquals("信息填写不完整，请检查后重试!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_nick_name, "张三丰");
		type(reg, R.id.edit_password, "zs1234");
		type(reg, R.id.edit_confirm_password, "zs1234");
		type(reg, R.id.edit_email, "zsf@example.com");
		click(reg, R.id.tv_password_question);
		((ListView) popup().getContentView().findViewById(R.id.lview_problem_list)).performItemClick(null, 0, 0);
		type(reg, R.id.edit_question_answer, "武当");
		click(reg, R.id.btn_tw_submit_register);
		// Every field is now filled in, so the server's reply about the taken name is what refuses
		// it.
		waitToast("该用户名已被注册");
	}

	// 42
	@Test
	public void forgottenPasswordIsResetByTheSecurityAnswer() {
		click(loginScreen(), R.id.ll_lost_pswd);
		TWAtyForgetPswd f = follow(TWAtyForgetPswd.class);
		type(f, R.id.edit_user_name, "lisi");
		click(f, R.id.btn_tw_submit);
		// Step 1 sends the name and the member's security question comes back; step 2 sends the
		// answer; step 3 shows the new password fields.
		waitFor("question", () -> text(f, R.id.tv_question_name).equals("您父亲的姓名是？"));
		type(f, R.id.edit_question_answer, "黄");
		click(f, R.id.btn_tw_submit);
		waitFor("step 3", () -> f.findViewById(R.id.layout_step_third).getVisibility() == View.VISIBLE);
		assertEquals("提交", text(f, R.id.btn_tw_submit));
		type(f, R.id.edit_password, "ls7890");
		type(f, R.id.edit_confirm_password, "ls7890");
		click(f, R.id.btn_tw_submit);
		// Submitting the new password leads to the login screen, where the new password must then
		// work.
		TWAtyMine mine = submitLogin(follow(TWAtyLogin.class), "lisi", "ls7890");
		waitFor("nickname", () -> text(mine, R.id.tv_login_user_name).equals("李四  "));
	}

	@Test
	public void forgottenPasswordRefusesAnEmptyNameAndAWrongAnswer() {
		click(loginScreen(), R.id.ll_lost_pswd);
		TWAtyForgetPswd f = follow(TWAtyForgetPswd.class);
		click(f, R.id.btn_tw_submit);
		// An empty name is refused locally, an unknown name by the server, and a wrong answer by
		// the server.
		assertEquals("请输入当前使用的用户名", ShadowToast.getTextOfLatestToast());
		type(f, R.id.edit_user_name, "zhaoliu");
		click(f, R.id.btn_tw_submit);
		waitToast("该用户不存在");
		type(f, R.id.edit_user_name, "zhangsan");
		click(f, R.id.btn_tw_submit);
		waitFor("question", () -> text(f, R.id.tv_question_name).equals("您母亲的姓名是？"));
		type(f, R.id.edit_question_answer, "北京");
		click(f, R.id.btn_tw_submit);
		waitToast("答案不正确，请检查后重试！");
		// A wrong answer keeps step 3 hidden.
		assertEquals(View.GONE, f.findViewById(R.id.layout_step_third).getVisibility());
	}

	// 43
	@Test
	public void changedPasswordWorksAndTheOldOneNoLonger() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		click(info, R.id.layout_change_pswd);
		TWAtyChangePswd c = follow(TWAtyChangePswd.class);
		type(c, R.id.edit_old_password, "abc123");
		type(c, R.id.edit_password, "zs2025");
		type(c, R.id.edit_confirm_password, "zs2025");
		click(c, R.id.btn_tw_submit);
		// A successful change sends the member to the login screen. The old password is refused
		// there, and the new one logs in.
		TWAtyLogin login = follow(TWAtyLogin.class);
		type(login, R.id.edit_user_name, "zhangsan");
		type(login, R.id.edit_pswd, "abc123");
		click(login, R.id.btn_tw_login);
		waitToast("用户名或密码不正确，请检查后重试！");
		TWAtyMine mine = submitLogin(login, "zhangsan", "zs2025");
		waitFor("nickname", () -> text(mine, R.id.tv_login_user_name).equals("张三  "));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAndUnequalNewOnes() {
		TWAtyMineInfo info = mineInfo(login("lisi", "lisi456", "李四"));
		click(info, R.id.layout_change_pswd);
		TWAtyChangePswd c = follow(TWAtyChangePswd.class);
		type(c, R.id.edit_old_password, "lisi456");
		type(c, R.id.edit_password, "ls0001");
		type(c, R.id.edit_confirm_password, "ls0002");
		click(c, R.id.btn_tw_submit);
		// Unequal new passwords are caught locally before the old password ever reaches the
		// server.
		assertEquals("两次密码输入不一致？请检查后重试", ShadowToast.getTextOfLatestToast());
		type(c, R.id.edit_old_password, "lisi457");
		// The confirmation is made to match, so only the wrong old password is left to be refused,
		// this time by the server.
		type(c, R.id.edit_confirm_password, "ls0001");
		click(c, R.id.btn_tw_submit);
		waitToast("原密码不正确");
		// A refused change leaves the screen open.
		assertFalse(c.isFinishing());
	}

	// 44
	@Test
	public void changedNicknameShowsOnMine() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		assertEquals("张三", text(info, R.id.tv_nick_name));
		click(info, R.id.layout_modify_nick_name);
		TWAtyChangeNickName n = follow(TWAtyChangeNickName.class);
		assertEquals("张三", text(n, R.id.edit_nick_name));
		// The clear button empties the field, and an empty nickname is refused on save.
		click(n, R.id.btn_empty_nick_name_input);
		click(n, R.id.btn_right);
		assertEquals("输入不完整，请检查后重试", ShadowToast.getTextOfLatestToast());
		type(n, R.id.edit_nick_name, "老张");
		click(n, R.id.btn_right);
		// A saved nickname returns to 我的, which shows it once the refreshed profile arrives.
		TWAtyMine mine = follow(TWAtyMine.class);
		waitToast("昵称修改成功");
		waitFor("nickname", () -> text(mine, R.id.tv_login_user_name).equals("老张  "));
	}

	// 45
	@Test
	public void avatarFromTheGalleryIsUploadedAndShown() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		click(info, R.id.image_edit_portrait);
		popup().getContentView().findViewById(R.id.btn_from_album).performClick();
		// The album button starts an ACTION_PICK intent. Its result is fed back by hand with a
		// content URI, which leads to a crop request for a 150 pixel wide output.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.rgb(0x20, 0xA0, 0x60));
		// The crop result carries a 150 by 150 bitmap filled with one colour, standing for the
		// cropped head.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// After the upload, the member's avatar URL points to the server.
		waitFor("avatar url", () -> ATradeApp.USER_INFO.getTxUrl().startsWith("http://"));
		ImageView img = (ImageView) info.findViewById(R.id.image_edit_portrait);
		waitFor("avatar from the server", () -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 150);
		// The image shown is downloaded back from the server. A centre pixel of the uploaded
		// colour shows the picture survived the round trip.
		assertEquals(Color.rgb(0x20, 0xA0, 0x60), ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(75, 75));
		// a copy that can't be written (the path is a folder) is reported to the caller
		assertThrows(IOException.class, () -> FileHelper.string2File("AAAA", Environment.getExternalStorageDirectory().getPath()));
	}

	// 46
	@Test
	public void profileShowsTheBoundTradeAccounts() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		// zhangsan has trade id T1001, so the profile reads 已设置 and the settings screen lists that
		// id.
		assertEquals("已设置", text(info, R.id.tv_trade_id_info));
		click(info, R.id.layout_trade_id_info);
		TWAtyTradeIdSettings t = follow(TWAtyTradeIdSettings.class);
		assertEquals("T1001", text(t, R.id.tv_trade_id_list));
		assertEquals(View.VISIBLE, t.findViewById(R.id.layout_trade_id_info_details).getVisibility());
	}

	@Test
	public void profileWithoutTradeAccountOffersTheHotline() {
		TWAtyMineInfo info = mineInfo(login("lisi", "lisi456", "李四"));
		// lisi has no trade id, so the details are hidden and the hotline text is shown instead.
		assertEquals("未设置", text(info, R.id.tv_trade_id_info));
		click(info, R.id.layout_trade_id_info);
		TWAtyTradeIdSettings t = follow(TWAtyTradeIdSettings.class);
		assertEquals(View.GONE, t.findViewById(R.id.layout_trade_id_info_details).getVisibility());
		assertEquals("拨打我们的客服热线，设置你的交易账号\n客服热线：4000000000", text(t, R.id.tv_consult_us));
	}

	// 47
	@Test
	public void logoutClearsTheLoginAndThePattern() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		// A pattern of the top row (cells 0, 1, 2) is stored directly, so the test can show that
		// logging out removes it.
		PatternLockUtils.setPattern(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2)), info);
		click(info, R.id.btn_tw_exit_login);
		TWAtyMine mine = follow(TWAtyMine.class);
		assertEquals("登录", text(mine, R.id.tv_login_user_name));
		assertEquals(null, ATradeApp.USER_INFO.getUserName());
		assertFalse(PatternLockUtils.hasPattern(mine));
		// After logout, a member-only entry such as favourites leads to the login screen again.
		click(mine, R.id.ll_my_favorites);
		follow(TWAtyLogin.class);
	}

	// 48
	@Test
	public void patternIsSetConfirmedChangedAndCleared() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		click(info, R.id.layout_pattern_lock);
		TWAtyPatternLock lock = follow(TWAtyPatternLock.class);
		assertEquals("手势(服务)", text(lock, R.id.tv_tw_title));
		// no pattern yet: the member password first, then the new pattern drawn twice
		enterPassword("abc123");
		// Cells 0, 3, 6 run down column 0, and 7, 8 continue along the bottom row.
		setPattern(0, 3, 6, 7, 8);
		assertTrue(PatternLockUtils.hasPattern(lock));

		// change: a wrong pattern then Back is not confirmed and starts nothing; the old pattern, then a new one
		click(lock, R.id.layout_change_pattern_lock);
		// The top row is not the stored pattern, so the confirm screen stays open and confirm
		// delivers nothing.
		TWConfirmPatternActivity wrong = confirm(lock, 0, 1, 2);
		wrong.onBackPressed();
		// Back sets RESULT_CANCELED, which is delivered by hand with no data.
		shadowOf(lock).receiveResult(wrong.getIntent(), shadowOf(wrong).getResultCode(), null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(lock, R.id.layout_change_pattern_lock);
		// The stored pattern closes the confirm screen with a result that makes the lock screen
		// start the set screen picked up by setPattern.
		confirm(lock, 0, 3, 6, 7, 8);
		setPattern(2, 1, 0, 4, 8);

		// change after the password: "forgot" on the confirm screen, the password, a new pattern
		click(lock, R.id.layout_change_pattern_lock);
		// With no cells, confirm taps 忘记手势, which falls back to the member password dialog.
		confirm(lock);
		enterPassword("abc123");
		setPattern(6, 7, 8, 5, 2);
		assertTrue(PatternLockUtils.hasPattern(lock));

		// clear: switch it off and confirm with the pattern
		((ToggleButton) lock.findViewById(R.id.switch_pattern_lock)).setChecked(false);
		confirm(lock, 6, 7, 8, 5, 2);
		assertFalse(PatternLockUtils.hasPattern(lock));
		follow(TWAtyNews.class);
	}

	@Test
	public void patternRefusesTwoDifferentDrawingsAndAWrongPassword() {
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		click(info, R.id.layout_pattern_lock);
		TWAtyPatternLock lock = follow(TWAtyPatternLock.class);
		enterPassword("abc124");
		// A wrong password is refused with a toast, and the dialog is shown again.
		assertEquals("密码输入不正确，请重试！", ShadowToast.getTextOfLatestToast());
		// the screen asks again
		enterPassword("abc123");
		TWSetPatternActivity set = follow(TWSetPatternActivity.class);
		draw(set, 0, 1, 2, 5);
		// The second drawing adds cell 8, so it differs from the first. The set screen asks again,
		// stays open and stores nothing.
		draw(set, 0, 1, 2, 5, 8);
		assertEquals("与第一次绘制的不一致，请再次绘制", text(set, R.id.pl_message_text));
		assertFalse(set.isFinishing());
		assertFalse(PatternLockUtils.hasPattern(lock));
	}

	@Test
	public void patternSettingsFragmentHidesThePathOnThePatternScreen() {
		// The login is done first so the lock screen can later be opened from 我的账户.
		TWAtyMineInfo info = mineInfo(login("zhangsan", "abc123", "张三"));
		// nothing in the app hosts the settings fragment: a plain activity does
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment at once, so its list exists when the next lines look it
		// up.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new TWFragmentPatternLock()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		ListView prefs = (ListView) host.findViewById(android.R.id.list);
		// The test expects that tapping the first preference row leaves the lock screen's
		// show-path toggle off, since both use the same stored setting.
		prefs.performItemClick(prefs.getChildAt(0), 0, 0);
		click(info, R.id.layout_pattern_lock);
		TWAtyPatternLock lock = follow(TWAtyPatternLock.class);
		assertFalse(((ToggleButton) lock.findViewById(R.id.show_pattern_lock_path)).isChecked());
	}
}
