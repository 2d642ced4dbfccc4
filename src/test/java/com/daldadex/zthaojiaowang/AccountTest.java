/*
 * Drives the account screens end to end under Robolectric: two-step registration, password
 * recovery, login, the personal center, editing details and logout. Each test types into real
 * views and clicks them through helpers from AppTestBase, then checks toasts, started screens and
 * the "userInfo" preferences. The image code is read from the CheckAction view, and the SMS code
 * from a line printed to System.out.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.daldadex.zthaojiaowang.checkcode.CheckAction;
import com.daldadex.zthaojiaowang.ui.ExitActivity;
import com.daldadex.zthaojiaowang.ui.FindPwdActivity;
import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.InfoActivity;
import com.daldadex.zthaojiaowang.ui.LoginActivity;
import com.daldadex.zthaojiaowang.ui.MercyActivity;
import com.daldadex.zthaojiaowang.ui.OderActivity;
import com.daldadex.zthaojiaowang.ui.PersonalActivity;
import com.daldadex.zthaojiaowang.ui.QuotationActivity;
import com.daldadex.zthaojiaowang.ui.RegisterActivity;
import com.daldadex.zthaojiaowang.ui.ReviseActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;
import com.daldadex.zthaojiaowang.ui.findPwdSureActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, find password, login, personal center, revise info and logout. */
public class AccountTest extends AppTestBase {
	/**
	 * A number the tests treat as unregistered; PHONE is the existing account.
	 */
	private static final String NEW_PHONE = "13900000002";

	/**
	 * Same preferences file and mode that LoginActivity.findViewById opens, so the tests read what
	 * login stored.
	 */
	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** The four digits the check image shows. */
	private static String imageDigits(Activity activity) {
		StringBuilder digits = new StringBuilder();
		// Joins the digits the way CheckGetUtil.checkNum does, so {0,4,7,1} becomes "0471".
		for (int digit : ((CheckAction) activity.findViewById(R.id.checkView)).getCheckNum()) {
			digits.append(digit);
		}
		return digits.toString();
	}

	/** Asks for the SMS code with the given button and reads it from the stand-in's SMS line. */
	private static String smsCode(Activity activity, int button, String phone) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures everything printed while the button is clicked. The finally restores the real
		// stream even if the wait fails, so later tests still print normally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			click(activity, button);
			// the countdown starts once the app has the code
			waitFor(() -> text(activity, button).startsWith("获取中"));
		} finally {
			System.setOut(out);
		}
		// Expects six digits after the phone number; if no line matches, the test fails here.
		Matcher sms = Pattern.compile("SMS to " + phone + ": 验证码 (\\d{6})").matcher(printed.toString("UTF-8"));
		assertTrue(sms.find());
		return sms.group(1);
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.edit_mobile, NEW_PHONE);
		// The SMS code is requested only after the phone and image code are typed, the same order
		// a user follows.
		type(register, R.id.edit_vercode, imageDigits(register));
		type(register, R.id.edit_vcode, smsCode(register, R.id.access_password, NEW_PHONE));
		click(register, R.id.register_mobile);

		InfoActivity info = follow(register, InfoActivity.class);
		// The mobile number carries over from the first step and is shown read-only.
		assertEquals(NEW_PHONE, text(info, R.id.fill_edit_mobile));
		type(info, R.id.fill_edit_company, "太原焦化");
		type(info, R.id.fill_edit_realname, "李明");
		type(info, R.id.fill_edit_password, "abc123");
		click(info, R.id.register_complete);
		// Registration answers on a worker thread, so the test waits for InfoActivity to finish,
		// which happens only on the success code.
		waitFor(info::isFinishing);
		follow(info, LoginActivity.class);

		logIn(NEW_PHONE, "abc123");
		// custName and userName come back in the login reply, showing that the server kept the
		// company and real name given at registration.
		assertEquals("太原焦化", userInfo().getString("custName", ""));
		assertEquals("李明", userInfo().getString("userName", ""));
	}

	@Test
	public void registerRefusesAWrongImageCodeAndAKnownPhone() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.edit_mobile, NEW_PHONE);
		// Picks a code certain to differ: 1111 if the image shows 0000, otherwise 0000.
		type(register, R.id.edit_vercode, imageDigits(register).equals("0000") ? "1111" : "0000");
		click(register, R.id.access_password);
		// This toast is read at once, without waiting, while the known-phone case below must wait
		// for its toast.
		assertEquals("图片验证码输入不正确！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.edit_mobile, PHONE);
		type(register, R.id.edit_vercode, imageDigits(register));
		click(register, R.id.access_password);
		waitForToast("该手机号已经注册，请直接登录！");
	}

	/** Threads now running the check image's refresh loop of the given screen. */
	private static long refreshLoops(Class<?> screen) {
		// Counts live threads that have any stack frame from the screen's inner myThread class.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(screen.getName() + "$myThread"))).count();
	}

	@Test
	public void checkImageRefreshStopsWhileTheScreenIsAway() throws Exception {
		for (Class<? extends Activity> screen : List.of(RegisterActivity.class, FindPwdActivity.class)) {
			long before = refreshLoops(screen);
			// Runs the full lifecycle, including a pause and resume, then waits 1.5 s for loop
			// threads to end before comparing counts. The screen name labels a failure.
			Robolectric.buildActivity(screen).setup().pause().resume().pause().stop().destroy();
			Thread.sleep(1500);
			assertEquals(screen.getSimpleName(), before, refreshLoops(screen));
		}
	}

	@Test
	public void findPasswordSetsANewPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.find_password);
		FindPwdActivity find = follow(login, FindPwdActivity.class);
		type(find, R.id.edit_findpwd_mobile, PHONE);
		type(find, R.id.edit_findpwd_vercode, imageDigits(find));
		type(find, R.id.edit_findpwd_vcode, smsCode(find, R.id.access_findpwd, PHONE));
		click(find, R.id.findpwd);

		findPwdSureActivity sure = follow(find, findPwdSureActivity.class);
		type(sure, R.id.find_new_eidt, "newpwd");
		type(sure, R.id.find_sure_edit, "newpwd");
		click(sure, R.id.find_sure);
		waitForToast("修改密码成功！");
		follow(sure, LoginActivity.class);

		// A fresh login screen using the old password must now be refused.
		LoginActivity old = open(LoginActivity.class);
		type(old, R.id.loginaccount, PHONE);
		type(old, R.id.loginpassword, PASSWORD);
		click(old, R.id.login);
		waitForToast("用户不存在或密码错误！");
		logIn(PHONE, "newpwd");
	}

	@Test
	public void findPasswordRefusesAnUnknownPhoneAndDifferingPasswords() throws Exception {
		FindPwdActivity find = open(FindPwdActivity.class);
		type(find, R.id.edit_findpwd_mobile, NEW_PHONE);
		type(find, R.id.edit_findpwd_vercode, imageDigits(find));
		click(find, R.id.access_findpwd);
		waitForToast("该手机号尚未注册，请先注册！");
		// Gives a late reply time to arrive and runs pending main-thread messages, so a countdown
		// started in error would show before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// no code was sent, so no countdown
		assertFalse(text(find, R.id.access_findpwd).startsWith("获取中"));

		// Opened directly with a "mobile" extra holding the known phone.
		findPwdSureActivity sure = open(findPwdSureActivity.class, "mobile", PHONE);
		type(sure, R.id.find_new_eidt, "one");
		type(sure, R.id.find_sure_edit, "two");
		click(sure, R.id.find_sure);
		// Checked without waiting, so this toast must appear during the click itself.
		assertEquals("您两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginStoresTheAccountAndRefusesAWrongPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.loginaccount, PHONE);
		type(login, R.id.loginpassword, "wrong");
		click(login, R.id.login);
		waitForToast("用户不存在或密码错误！");
		// A refused login must store nothing; "" is the default an absent key returns.
		assertEquals("", userInfo().getString("userId", ""));

		logIn(PHONE, PASSWORD);
		// Each of the six keys LoginActivity writes holds the field of the same name from the
		// login reply.
		assertEquals("100", userInfo().getString("userId", ""));
		assertEquals(PHONE, userInfo().getString("cellphone", ""));
		assertEquals("王经理", userInfo().getString("contactName", ""));
		assertEquals("山西焦炭贸易有限公司", userInfo().getString("custName", ""));
		assertEquals("王经理", userInfo().getString("userName", ""));
		assertEquals("1", userInfo().getString("custId", ""));
	}

	@Test
	public void personalCenterShowsThePointsAndOpensItsRows() throws Exception {
		// Without a stored user, the personal center finishes at once and opens the login screen.
		PersonalActivity nobody = open(PersonalActivity.class);
		assertTrue(nobody.isFinishing());
		follow(nobody, LoginActivity.class);

		IndexActivity index = logIn(PHONE, PASSWORD);
		click(index, R.id.main_searcher);
		SearchActivity search = follow(index, SearchActivity.class);
		click(search, R.id.search_personal_button);
		PersonalActivity personal = follow(search, PersonalActivity.class);
		// The points arrive later, so the test waits until the text reads 120分.
		waitFor(() -> text(personal, R.id.personal_text2).equals("120分"));
		assertEquals(PHONE, text(personal, R.id.personal_text1));
		int[] rows = { R.id.personal_activity_layout1, R.id.personal_activity_layout2,
				R.id.personal_activity_layout3, R.id.personal_activity_layout4 };
		Class<?>[] screens = { OderActivity.class, MercyActivity.class, QuotationActivity.class, ReviseActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(personal, rows[i]);
			// Each row click must start its matching screen, in the order of the two arrays.
			assertEquals(screens[i].getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void reviseStoresTheNewCompanyAndName() throws Exception {
		logIn(PHONE, PASSWORD);
		ReviseActivity revise = open(ReviseActivity.class);
		// The company box starts with the custName stored at login.
		assertEquals("山西焦炭贸易有限公司", text(revise, R.id.revise_informayion_edit));
		type(revise, R.id.revise_informayion_edit, "山西新焦贸易");
		type(revise, R.id.revise_information_edit1, "王总");
		click(revise, R.id.revise_register_complete);
		waitForToast("修改个人资料成功！");
		assertEquals("山西新焦贸易", userInfo().getString("custName", ""));
		assertEquals("王总", userInfo().getString("userName", ""));
		// A fresh login request confirms that the server, not just the local preferences, holds
		// the new company name.
		assertEquals("山西新焦贸易", post("member/login", "cellphone", PHONE, "password", PASSWORD).getString("custName"));
	}

	@Test
	public void logoutClearsTheUserAndCancelGoesBack() throws Exception {
		IndexActivity index = logIn(PHONE, PASSWORD);
		ExitActivity exit = open(ExitActivity.class);
		click(exit, R.id.btn_cancel);
		// Cancel returns to the personal center.
		follow(exit, PersonalActivity.class);

		exit = open(ExitActivity.class);
		click(exit, R.id.btn_exit);
		follow(exit, LoginActivity.class);
		// Logout empties userId and also finishes the home screen opened before it.
		assertEquals("", userInfo().getString("userId", ""));
		assertTrue(index.isFinishing());
	}
}
