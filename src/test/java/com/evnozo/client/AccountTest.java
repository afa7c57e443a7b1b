/*
 * Robolectric tests that drive the account screens by typing into fields and clicking, then check
 * toasts, result codes, the "login" preferences and URLParam.LoginStr. ApiStub is started before
 * each test, and names carry a System.nanoTime suffix so a registration never meets a name used
 * earlier. Where main or ManageAccountActivity start another screen for a result, the test starts
 * that screen itself. It then hands the result code back with receiveResult, one screen at a time.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Same preference file that LoginActivity, RegActivity and UserInfoActivity use, so assertions
	 * read exactly what the screens stored.
	 */
	SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of any screen or User call made by the test.
		ApiStub.start();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; intent may be null for
		// screens started without extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Builds a fresh menu on each call, so the items reflect the login state at the time of the
	 * call.
	 */
	static RoboMenu menu(main activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Waits until the grid has an adapter, so the test continues only after main has loaded its
	 * grid.
	 */
	static main startMain(Class<? extends main> type) throws Exception {
		main activity = Robolectric.buildActivity(type).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		return activity;
	}

	@Test
	public void loginWithGoodAndWrongPassword() throws Exception {
		String name = "login" + System.nanoTime();
		assertTrue(User.register(context, name, "pw1", "", "").Status.Status);
		// Clears the login string so the login below starts from a logged-out state.
		URLParam.LoginStr = "";
		LoginActivity activity = start(LoginActivity.class, null);
		type(activity, R.id.username, name);
		// The password field is still empty, so LoginActivity returns before calling the server
		// and no toast appears.
		activity.findViewById(R.id.login).performClick();
		assertNull(ShadowToast.getLatestToast());
		type(activity, R.id.password, "bad");
		activity.findViewById(R.id.login).performClick();
		// The refusal toast shows the server's ReturnCode, and the screen stays open.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		type(activity, R.id.password, "pw1");
		activity.findViewById(R.id.login).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotEquals("", URLParam.LoginStr);
		// A successful login stores the same string it made current.
		assertEquals(URLParam.LoginStr, login.getString("loginstr", ""));
		assertEquals(name, login.getString("username", ""));
	}

	@Test
	public void registerSavesTheNewAccountAndRefusesATakenName() throws Exception {
		String name = "reg" + System.nanoTime();
		RegActivity activity = start(RegActivity.class, null);
		type(activity, R.id.regname, name);
		type(activity, R.id.regpassword, "pw");
		activity.findViewById(R.id.reg).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(name, login.getString("username", ""));
		assertEquals(URLParam.LoginStr, login.getString("loginstr", ""));
		// A second screen with the same name is refused, so it does not finish.
		RegActivity again = start(RegActivity.class, null);
		type(again, R.id.regname, name);
		type(again, R.id.regpassword, "pw");
		again.findViewById(R.id.reg).performClick();
		assertFalse(again.isFinishing());
	}

	@Test
	public void autoRegisterFromTheMenu() throws Exception {
		main activity = startMain(main.class);
		// While logged out, main shows a dialog whose negative button offers automatic
		// registration.
		assertEquals("自动注册", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		menu(activity).findMenuItem("自动注册").click();
		String saved = login.getString("username", "");
		// The dialog after automatic registration names the account that was saved to the
		// preferences.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("用户名：" + saved));
		assertNotEquals("", login.getString("loginstr", ""));
		assertTrue(main.loggedin);
		// Once logged in, the menu offers account management.
		assertTrue(menu(activity).findMenuItem("账户管理") != null);
	}

	/** main with the AutoReg string set, which makes it register without asking. */
	public static class AutoRegMain extends main {
		/**
		 * Built lazily on the first getResources call, then reused.
		 */
		Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources r = super.getResources();
				resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only R.string.AutoReg is overridden; every other id reads the real
						// resources.
						return id == R.string.AutoReg ? "1" : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void autoRegistersWhenTheAutoRegStringIsSet() throws Exception {
		startMain(AutoRegMain.class);
		assertNotEquals("", login.getString("loginstr", ""));
		assertEquals(URLParam.LoginStr, login.getString("loginstr", ""));
		assertTrue(main.loggedin);
		// No dialog whose message starts with 自动注册 may appear, since registration happens without
		// asking.
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("自动注册")));
	}

	@Test
	public void changeUserNameIsRefusedThenDone() throws Exception {
		// Logs in an automatically registered account, whose password is known from the reply.
		Model.AutoRegStatusInfo account = ApiStub.logIn();
		ChangeUsernameActivity activity = start(ChangeUsernameActivity.class, null);
		String name = "renamed" + System.nanoTime();
		type(activity, R.id.cpwd, "wrong");
		type(activity, R.id.newname, name);
		activity.findViewById(R.id.mnameconfirm).performClick();
		// A wrong password is refused with a toast, and the screen stays open.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		type(activity, R.id.cpwd, account.PassWord);
		activity.findViewById(R.id.mnameconfirm).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(name, login.getString("username", ""));
		// A rename issues a new login string, which must differ from the old one and be stored.
		assertNotEquals(account.LoginStr, URLParam.LoginStr);
		assertEquals(URLParam.LoginStr, login.getString("loginstr", ""));
		// The new name must work for logging in with the unchanged password.
		assertTrue(User.login(context, name, account.PassWord).Status.Status);
	}

	@Test
	public void changePasswordIsRefusedThenDone() throws Exception {
		Model.AutoRegStatusInfo account = ApiStub.logIn();
		ChangePasswordActivity activity = start(ChangePasswordActivity.class, null);
		type(activity, R.id.oldpwd, "wrong");
		type(activity, R.id.newpwd, "new1");
		activity.findViewById(R.id.mpwdconfirm).performClick();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		type(activity, R.id.oldpwd, account.PassWord);
		activity.findViewById(R.id.mpwdconfirm).performClick();
		assertTrue(activity.isFinishing());
		// The default "x" tells a stored empty password apart from a missing key.
		assertEquals("", login.getString("password", "x"));
		assertTrue(User.login(context, account.UserName, "new1").Status.Status);
	}

	/** Opens 账户管理 from a logged-in main and picks an entry; returns the screen it starts. */
	static Intent manage(main activity, ManageAccountActivity[] manage, int position) {
		menu(activity).findMenuItem("账户管理").click();
		manage[0] = start(ManageAccountActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
		// The row id passed is the position itself.
		manage[0].getListView().performItemClick(null, position, position);
		return shadowOf(manage[0]).getNextStartedActivityForResult().intent;
	}

	@Test
	public void switchAccountLogsInAnotherUser() throws Exception {
		ApiStub.logIn();
		main activity = startMain(main.class);
		String other = "other" + System.nanoTime();
		User.register(context, other, "pw2", "", "");
		ManageAccountActivity[] manage = new ManageAccountActivity[1];
		Intent intent = manage(activity, manage, 2);
		LoginActivity loginActivity = start(LoginActivity.class, intent);
		type(loginActivity, R.id.username, other);
		type(loginActivity, R.id.password, "pw2");
		loginActivity.findViewById(R.id.login).performClick();
		// The login result goes to the management screen by hand; a successful switch makes it
		// finish.
		shadowOf(manage[0]).receiveResult(intent, shadowOf(loginActivity).getResultCode(), null);
		assertTrue(manage[0].isFinishing());
		// The management screen's result is then passed to main, which takes up the new account.
		shadowOf(activity).receiveResult(new Intent(activity, ManageAccountActivity.class), shadowOf(manage[0]).getResultCode(), null);
		assertEquals(other, login.getString("username", ""));
		assertTrue(main.loggedin);
	}

	@Test
	public void userInfoThenLogout() throws Exception {
		Model.AutoRegStatusInfo account = ApiStub.logIn();
		main activity = startMain(main.class);
		ManageAccountActivity[] manage = new ManageAccountActivity[1];
		Intent intent = manage(activity, manage, 3);
		UserInfoActivity info = start(UserInfoActivity.class, intent);
		assertEquals("用户名：" + account.UserName, ((TextView) info.findViewById(R.id.cusertxt)).getText().toString());
		assertEquals("密码：" + account.PassWord, ((TextView) info.findViewById(R.id.cpswtxt)).getText().toString());
		info.findViewById(R.id.userlogout).performClick();
		// The logout result travels the same two steps, so main receives
		// ManageAccountActivity.REQUEST_LOGOUT.
		shadowOf(manage[0]).receiveResult(intent, shadowOf(info).getResultCode(), null);
		shadowOf(activity).receiveResult(new Intent(activity, ManageAccountActivity.class), shadowOf(manage[0]).getResultCode(), null);
		// After logout the stored and current login strings are both "", and the menu offers login
		// again.
		assertEquals("", login.getString("loginstr", "x"));
		assertEquals("", URLParam.LoginStr);
		assertFalse(main.loggedin);
		assertTrue(menu(activity).findMenuItem("登录") != null);
	}

	@Test
	public void softwareInfoShowsTheAboutStrings() throws Exception {
		// Opened directly with no intent; software information needs no login.
		ManageAccountActivity manage = start(ManageAccountActivity.class, null);
		manage.getListView().performItemClick(null, 4, 4);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message.contains("当前版本：1.0") && message.contains("网站地址：http://www.service.example"));
	}
}
