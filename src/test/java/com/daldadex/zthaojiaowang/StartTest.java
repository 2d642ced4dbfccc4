/*
 * Checks that each of IndexActivity's three entry buttons opens its screen with that screen's
 * list. It also checks that LoginActivity's register and find-password buttons start their
 * activities, and that a login with an empty password only shows a toast.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.daldadex.zthaojiaowang.ui.BuyingActivity;
import com.daldadex.zthaojiaowang.ui.FindPwdActivity;
import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.LoginActivity;
import com.daldadex.zthaojiaowang.ui.RegisterActivity;
import com.daldadex.zthaojiaowang.ui.ResourcesActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start screen and the login screen's ways on. */
public class StartTest extends AppTestBase {

	@Test
	public void indexOpensTheThreeTopScreensWithTheirLists() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		// This passes only if IndexActivity stores the created activity in its static instance
		// field.
		assertEquals(index, IndexActivity.instance);
		// The three arrays are matched by index: button i opens screen i, which must show list i.
		int[] buttons = { R.id.main_searcher, R.id.main_resources, R.id.main_quatation };
		int[] lists = { R.id.search_listview1, R.id.resource_listview1, R.id.mercy_listview1 };
		Class<?>[] screens = { SearchActivity.class, ResourcesActivity.class, BuyingActivity.class };
		for (int i = 0; i < 3; i++) {
			// asSubclass fails with ClassCastException if an entry in screens is not an Activity.
			openList(index, buttons[i], screens[i].asSubclass(Activity.class), lists[i]);
		}
	}

	@Test
	public void loginOpensRegisterAndFindPasswordAndSendsNothingForAnEmptyField() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register);
		// getNextStartedActivity removes the intent it returns, so the check after the next click
		// sees only the find-password intent.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.find_password);
		assertEquals(FindPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		type(login, R.id.loginaccount, PHONE);
		click(login, R.id.login);
		// The sleep gives any background work time to post back, and idling the main looper then
		// runs those posts before the toast is read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Null here means the login click started no activity, since the two earlier intents were
		// already taken off the queue.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
