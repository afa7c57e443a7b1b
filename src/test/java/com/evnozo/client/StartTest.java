/*
 * Robolectric tests of main, the start screen, against the local API server. They cover the
 * channel grid and its splash, icons cached in files, the retry-or-close dialog after a failed
 * load, and the notice shown to a logged-in user. They also cover reloading after recreation, the
 * menu switching once a saved login is read, and the back-key exit question. startMain calls
 * ApiStub.start again, so a second call in one test acts like a fresh launch that keeps the files
 * and preferences written so far.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnozo.client.api.Func;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		ApiStub.start();
	}

	static GridView startMain() throws Exception {
		ApiStub.start();
		main activity = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void gridShowsTheServersChannels() throws Exception {
		GridView grid = startMain();
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("图片", ((TextView) cell.findViewById(R.id.ItemText)).getText().toString());
		assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.splash).getVisibility());
	}

	/**
	 * The cache file name joins a fixed prefix with the MD5 hex of the icon address. Overwriting
	 * the file with a 5-pixel bitmap and starting again shows width 5, which proves the second
	 * start read the file rather than downloading again.
	 */
	@Test
	public void iconsAreDownloadedOnceThenReadFromTheirCacheFile() throws Exception {
		main activity = (main) startMain().getContext();
		String cache = "ZHUI_ICONCACHE_1_" + Func.EncodeMD5Hex("http://api.service.example/icons/1_64x64.png") + ".png";
		assertTrue(activity.getFileStreamPath(cache).exists());
		try (FileOutputStream out = activity.openFileOutput(cache, 0)) {
			Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		Map<?, ?> row = (Map<?, ?>) startMain().getAdapter().getItem(0);
		assertEquals(5, ((Bitmap) row.get("ItemImage")).getWidth());
	}

	/**
	 * While offline, setup fails into the dialog that offers retry or closing the app. Once the
	 * network is back, pressing retry loads the four channels.
	 */
	@Test
	public void failedLoadOffersRetryAndClose() throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class);
		AlertDialog dialog = ApiStub.offline(controller::setup);
		main activity = controller.get();
		assertEquals("关闭程序", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ApiStub.click(dialog, DialogInterface.BUTTON_POSITIVE);
		GridView grid = activity.findViewById(R.id.gridview);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
	}

	/**
	 * A logged-in start shows a notice dialog. A second start in the same test shows no new one,
	 * so the count of notice dialogs ever shown stays at 1.
	 */
	@Test
	public void noticeIsShownOnceADay() throws Exception {
		ApiStub.logIn();
		startMain();
		AlertDialog notice = ApiStub.dialog();
		assertEquals("通知", org.robolectric.Shadows.shadowOf(notice).getTitle().toString());
		ApiStub.click(notice, DialogInterface.BUTTON_POSITIVE);
		startMain();
		long notices = ShadowDialog.getShownDialogs().stream()
				.filter(d -> "通知".equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle()))).count();
		assertEquals(1, notices);
	}

	/**
	 * The first start succeeds, then ApiStub.start clears main's loaded flag, and an offline start
	 * fails. The recreated activity must load again now that the network is back, and a second
	 * recreate still shows the four cells.
	 */
	@Test
	public void aRecreatedStartScreenLoadsAgainAfterAFailedLoad() throws Exception {
		startMain();
		ApiStub.start();
		ActivityController<main> controller = Robolectric.buildActivity(main.class);
		ApiStub.offline(controller::setup);
		// recreated, as on rotation, with the failure dialog up and the network back
		controller.recreate();
		GridView grid = controller.get().findViewById(R.id.gridview);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		controller.recreate();
		assertEquals(4, ((GridView) controller.get().findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/**
	 * Only create has run, so the menu is built before the load ends and still offers login. The
	 * same menu object switches to account management once the load has read the saved login.
	 */
	@Test
	public void aSavedLoginSwitchesAMenuMadeBeforeTheLoadEnds() throws Exception {
		ApiStub.logIn();
		main activity = Robolectric.buildActivity(main.class).create().get();
		RoboMenu menu = AccountTest.menu(activity);
		assertNotNull(menu.findMenuItem("登录"));
		ApiStub.waitFor(() -> ((GridView) activity.findViewById(R.id.gridview)).getAdapter() != null);
		assertNotNull(menu.findMenuItem("账户管理"));
	}

	/**
	 * Back asks for confirmation: the negative button keeps the activity open and the positive one
	 * finishes it.
	 */
	@Test
	public void backKeyAsksBeforeExiting() throws Exception {
		main activity = (main) startMain().getContext();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ApiStub.dialog();
		assertEquals("您确认要退出程序？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		ApiStub.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ApiStub.click(ApiStub.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
