/*
 * Robolectric tests of ContentShowActivity and WebActivity against the local API server. Each test
 * reads the HTML the activity passed to loadDataWithBaseURL, as recorded by ShadowWebView. Links
 * are followed by calling the installed WebViewClient with the app's nav:, link:, img:, down: and
 * video: addresses, just as a tapped link would. Each wait pairs the expected text with the
 * loading flag being clear, so a step never begins while a fetch is still running. The tests cover
 * rendering, history, refresh, the options menu, failure dialogs and the web-page action reached
 * from main's grid.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnozo.client.api.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContentShowTest {
	@Before
	public void setUp() throws Exception {
		ApiStub.start();
	}

	/**
	 * Builds the extras the activity reads: channel 1, action 100, the content id as SourceID and
	 * an empty ActionParam.
	 */
	static Intent intent(String sourceID) {
		return new Intent(RuntimeEnvironment.getApplication(), ContentShowActivity.class).putExtra("ZID", 1)
				.putExtra("ActionID", 100).putExtra("SourceID", sourceID).putExtra("ActionParam", "");
	}

	/**
	 * Before the first page has loaded there is no record, so this returns an empty string and the
	 * contains checks stay false instead of throwing.
	 */
	static String html(ContentShowActivity activity) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	/**
	 * Matching the text alone is not enough, because a refresh or mode switch can still be
	 * loading. Requiring loading to be false as well holds the test until that fetch has ended.
	 */
	static void waitForPage(ContentShowActivity activity, String text) throws Exception {
		ApiStub.waitFor(() -> html(activity).contains(text) && !activity.loading);
	}

	static void follow(ContentShowActivity activity, String link) {
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link);
	}

	static ContentShowActivity show(String sourceID, String text) throws Exception {
		ContentShowActivity activity = Robolectric.buildActivity(ContentShowActivity.class, intent(sourceID)).setup().get();
		waitForPage(activity, text);
		return activity;
	}

	/**
	 * Content 5 holds one item of each type. The checks cover the source header, nav, link, image,
	 * embedded-page, download and video markup, and the image address URL-encoded into the U
	 * parameter. They also check the title bar and the single action button.
	 */
	@Test
	public void rendersEveryItemTypeWithTheHeader() throws Exception {
		ContentShowActivity activity = show("5", "新闻第5条");
		String page = html(activity);
		for (String part : new String[] {"来源:新闻", "href=\"nav:2\"", "href=\"link:6\"", "href=\"img:http://files.service.example/5.png\"",
				"<img src=", "U=http%3A%2F%2Ffiles.service.example%2F5.png&", "【内嵌页】", "href=\"down:http://files.service.example/5.mp3\"", "href=\"video:", "下载文件"})
			assertTrue(part, page.contains(part));
		assertEquals("新闻第5条", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.actionitemsout)).getChildCount());
	}

	@Test
	public void linksAndHistoryBack() throws Exception {
		ContentShowActivity activity = show("5", "新闻第5条");
		// A link: address loads another item and shows the back button. A nav: address loads a
		// part of the current item, and back returns to content 5 with the button hidden again.
		follow(activity, "link:6");
		waitForPage(activity, "新闻第6条");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.browserback).getVisibility());
		follow(activity, "nav:2");
		waitForPage(activity, "第2部分");
		activity.findViewById(R.id.browserback).performClick();
		waitForPage(activity, "新闻第5条");
		assertEquals(View.GONE, activity.findViewById(R.id.browserback).getVisibility());
		// An img: address asks first; confirming the dialog opens ImageViewerActivity with the
		// image address as SourceID.
		follow(activity, "img:http://files.service.example/5.png");
		ApiStub.click(ApiStub.dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://files.service.example/5.png", viewer.getStringExtra("SourceID"));
		// the page shown stays the one that refresh and later links load
		activity.findViewById(R.id.refreshbtn).performClick();
		waitForPage(activity, "已刷新");
		// A confirmed down: address starts an activity whose data is the file address.
		follow(activity, "down:http://files.service.example/5.zip");
		ApiStub.click(ApiStub.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://files.service.example/5.zip", shadowOf(activity).getNextStartedActivity().getDataString());
		follow(activity, "nav:3");
		waitForPage(activity, "第3部分");
		// A video: address starts an ACTION_VIEW intent without asking first.
		follow(activity, "video:http://files.service.example/5.mp4");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// back twice while the loads are skipped, as when another load still runs
		follow(activity, "link:6");
		waitForPage(activity, "新闻第6条");
		follow(activity, "link:7");
		waitForPage(activity, "新闻第7条");
		// With loading forced to true, two back presses are still expected to leave the back
		// button hidden.
		activity.loading = true;
		activity.findViewById(R.id.browserback).performClick();
		activity.findViewById(R.id.browserback).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.browserback).getVisibility());
	}

	/**
	 * Each menu item re-renders the current item. Item 2 of the text-size dialog gives x-large
	 * text, night mode gives a black background, and hiding images puts a text marker in their
	 * place. The non-optimized mode shows the page's own h1. The original-page entry opens the
	 * address of whichever item is shown, so it changes after link 8 is followed.
	 */
	@Test
	public void refreshAndTheMenu() throws Exception {
		ContentShowActivity activity = show("7", "新闻第7条");
		activity.findViewById(R.id.refreshbtn).performClick();
		waitForPage(activity, "<strong>已刷新");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		menu.findMenuItem("原始网页").click();
		assertEquals("http://www.service.example/content/7", shadowOf(activity).getNextStartedActivity().getDataString());
		menu.findMenuItem("文字大小").click();
		shadowOf(ApiStub.dialog()).clickOnItem(2);
		assertTrue(html(activity).contains("font-size:x-large"));
		menu.findMenuItem("夜间模式").click();
		waitForPage(activity, "background-color:#000000");
		menu.findMenuItem("不显示图片").click();
		waitForPage(activity, "【图片】");
		menu.findMenuItem("网页非优化模式").click();
		waitForPage(activity, "<h1>新闻第7条</h1>");
		follow(activity, "link:8");
		waitForPage(activity, "<h1>新闻第8条</h1>");
		menu.findMenuItem("原始网页").click();
		assertEquals("http://www.service.example/content/8", shadowOf(activity).getNextStartedActivity().getDataString());
		menu.findMenuItem("网页优化模式").click();
		waitForPage(activity, "来源:新闻");
	}

	/**
	 * Content 9999 does not exist, so the server's message becomes the title of a three-item
	 * dialog. While offline, item 1 starts another fetch that ends in the retry dialog, and that
	 * dialog's negative button finishes the activity.
	 */
	@Test
	public void serverAndNetworkFailuresShowTheirDialogs() throws Exception {
		ContentShowActivity activity = Robolectric.buildActivity(ContentShowActivity.class, intent("9999")).setup().get();
		AlertDialog dialog = ApiStub.dialog();
		assertEquals("提示:内容不存在：9999", shadowOf(dialog).getTitle().toString());
		assertEquals(3, shadowOf(dialog).getItems().length);
		ApiStub.click(ApiStub.offline(() -> shadowOf(dialog).clickOnItem(1)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Grid cell 2 opens WebActivity on the logged-in user's own page, with the user name inside
	 * SourceID. The page greets that user, a link: address with a full URL loads another page, and
	 * back returns to the first page.
	 */
	@Test
	public void webPageActionOpensTheUsersPageAndFollowsLinks() throws Exception {
		Model.AutoRegStatusInfo account = ApiStub.logIn();
		main home = AccountTest.startMain(main.class);
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("http://pages.example/home/" + account.UserName, intent.getStringExtra("SourceID"));
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		waitForPage(activity, "欢迎，" + account.UserName);
		follow(activity, "link:http://pages.example/about");
		waitForPage(activity, "关于本站：");
		activity.findViewById(R.id.browserback).performClick();
		waitForPage(activity, "欢迎，" + account.UserName);
	}
}
