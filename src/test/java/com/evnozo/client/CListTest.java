/*
 * Opens CListActivity under Robolectric with ZID and ActionID extras. It checks paging, category
 * drill-down, row actions, the footer and the error dialogs against the API server ApiStub starts.
 * open builds the activity and waits until the wanted title shows with a content or category
 * adapter, so later reads of the rows see finished data. row asks the adapter for a fresh view at
 * a position, and the title and action button checks search inside it. Tests log in only where a
 * list or action needs an account.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evnozo.client.api.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CListTest {
	@Before
	public void setUp() throws Exception {
		ApiStub.start();
	}

	static CListActivity open(Intent intent, String title) throws Exception {
		CListActivity activity = Robolectric.buildActivity(CListActivity.class, intent).setup().get();
		waitFor(activity, title);
		return activity;
	}

	static CListActivity open(int zid, int actionID, String title) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), CListActivity.class).putExtra("ZID", zid)
				.putExtra("ActionID", actionID).putExtra("SourceID", "").putExtra("ActionParam", ""), title);
	}

	/** Waits until a page with this title is shown in a list of content or category rows. */
	static void waitFor(CListActivity activity, String title) throws Exception {
		// SimpleAdapter is itself a BaseAdapter, so it is ruled out on its own. loading must also
		// be false, so a page still being fetched does not count.
		ApiStub.waitFor(() -> !activity.loading && activity.titleText.getText().toString().equals(title)
				&& activity.listView.getAdapter() instanceof BaseAdapter && !(activity.listView.getAdapter() instanceof android.widget.SimpleAdapter));
	}

	static View row(CListActivity activity, int position) {
		return activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	static String title(CListActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.title)).getText().toString();
	}

	static int count(CListActivity activity) {
		return activity.listView.getAdapter().getCount();
	}

	@Test
	public void pagesLoadByTheMoreRowAndByScrollingToTheEnd() throws Exception {
		CListActivity activity = open(1, 100, "新闻");
		// Ten items and the 查看更多 row make 11. Items run down from 25, so the second page starts at
		// 15 and the third holds 5 to 1, which leaves 25 rows and no more row.
		assertEquals(11, count(activity));
		assertEquals("查看更多", title(activity, 10));
		// Reusing an item row's view for the more row must leave its action button hidden.
		View recycled = activity.listView.getAdapter().getView(10, row(activity, 1), activity.listView);
		assertEquals(View.GONE, recycled.findViewById(R.id.actionbtn).getVisibility());
		row(activity, 10).performClick();
		ApiStub.waitFor(() -> !activity.loading && count(activity) == 21);
		assertEquals("新闻第15条", title(activity, 10));
		// A 480 by 300 layout fixes how many rows are on screen, so the scroll below ends exactly
		// on the last of the 21 rows.
		activity.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		activity.listView.layout(0, 0, 480, 300);
		int visible = activity.listView.getChildCount();
		// The activity's scroll listener is read from the list view's private field and called by
		// hand, with the first visible row at 21 minus the visible count.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(activity.listView, "mOnScrollListener");
		scroll.onScroll(activity.listView, 21 - visible, visible, 21);
		ApiStub.waitFor(() -> !activity.loading && count(activity) == 25);
		assertEquals("新闻第1条", title(activity, 24));
	}

	@Test
	public void categoriesDrillDownAndGoBack() throws Exception {
		CListActivity activity = open(1, 250, "新闻分类");
		// The root category page hides the back button. Row 0 has a single action shown as its own
		// button, and row 1 has several, opened as a list of three.
		assertEquals(View.GONE, activity.backButton.getVisibility());
		Button single = row(activity, 0).findViewById(R.id.actionbtn);
		assertEquals(View.VISIBLE, single.getVisibility());
		assertEquals("关注", single.getText().toString());
		((Button) row(activity, 1).findViewById(R.id.actionbtn)).performClick();
		assertEquals(3, shadowOf(ApiStub.dialog()).getItems().length);
		View recycled = activity.listView.getAdapter().getView(0, row(activity, 10), activity.listView);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.actionitems).getVisibility());
		row(activity, 0).performClick();
		waitFor(activity, "新闻分类1");
		assertEquals(View.VISIBLE, activity.backButton.getVisibility());
		row(activity, 0).performClick();
		waitFor(activity, "新闻分类101");
		// The back key and the back button each go up one level, from 新闻分类101 to 新闻分类1 and then to
		// the root, where the button is hidden again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(activity, "新闻分类1");
		activity.backButton.performClick();
		waitFor(activity, "新闻分类");
		assertEquals(View.GONE, activity.backButton.getVisibility());
	}

	@Test
	public void refreshHomeRowActionsAndFooter() throws Exception {
		ApiStub.logIn();
		CListActivity activity = open(1, 100, "新闻");
		row(activity, 10).performClick();
		ApiStub.waitFor(() -> !activity.loading && count(activity) == 21);
		ListAdapter first = activity.listView.getAdapter();
		// Refresh drops the second page and reloads the first, so a new adapter with 11 rows
		// appears.
		activity.findViewById(R.id.refreshbtn).performClick();
		ApiStub.waitFor(() -> activity.listView.getAdapter() != first && count(activity) == 11);
		activity.findViewById(R.id.backhome).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(main.class.getName(), home.getComponent().getClassName());
		// Comparing the whole flags value means FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		row(activity, 0).performClick();
		assertEquals("25", shadowOf(activity).getNextStartedActivity().getStringExtra("SourceID"));
		Button favourite = row(activity, 0).findViewById(R.id.actionbtn);
		assertEquals("收藏", favourite.getText().toString());
		favourite.performClick();
		ApiStub.waitFor(() -> ApiStub.dialogShowing() && "已收藏25".equals(String.valueOf(shadowOf(ApiStub.latest()).getMessage())));
		row(activity, 1).findViewById(R.id.actionbtn).performClick();
		assertEquals("选择操作", shadowOf(ApiStub.dialog()).getTitle().toString());
		Button two = row(activity, 3).findViewById(R.id.actionbtn);
		assertEquals(View.VISIBLE, two.getVisibility());
		two.performClick();
		assertEquals(4, shadowOf(ApiStub.dialog()).getItems().length);
		LinearLayout footer = activity.findViewById(R.id.actionitemsout);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footerList).getVisibility());
		// The footer holds two action entries, and the first one opens ActionActivity.
		assertEquals(2, footer.getChildCount());
		footer.getChildAt(0).performClick();
		assertEquals(ActionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void action402RemovesTheRow() throws Exception {
		ApiStub.logIn();
		CListActivity activity = open(0, 400, "订阅管理");
		assertEquals(4, count(activity));
		Button remove = row(activity, 0).findViewById(R.id.actionbtn);
		assertEquals("取消订阅", remove.getText().toString());
		// The row leaves the adapter at once, before the server's confirmation dialog appears;
		// afterwards the server's list of ZIDs has three entries.
		remove.performClick();
		assertEquals(3, count(activity));
		assertEquals("图片", title(activity, 0));
		ApiStub.waitFor(() -> ApiStub.dialogShowing() && "已取消订阅：1".equals(String.valueOf(shadowOf(ApiStub.latest()).getMessage())));
		assertEquals(3, Content.ZIDList(activity, 0).ZIDInfos.size());
	}

	@Test
	public void serverErrorsOfferActionsRetryAndClose() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CListActivity.class).putExtra("ZID", 0)
				.putExtra("ActionID", 0).putExtra("SourceID", "").putExtra("ActionParam", "");
		CListActivity activity = Robolectric.buildActivity(CListActivity.class, intent).setup().get();
		// Without a login, the first load shows a dialog offering help, retry and close, and the
		// list shows the message as a plain text row.
		CharSequence[] items = shadowOf(ApiStub.dialog()).getItems();
		assertEquals("提示:请先登录", shadowOf(ApiStub.latest()).getTitle().toString());
		assertEquals("帮助,重试,关闭", String.join(",", items));
		assertEquals("请先登录", ((TextView) row(activity, 0)).getText().toString());
		AlertDialog first = ApiStub.latest();
		activity.findViewById(R.id.refreshbtn).performClick();
		// The refresh fails again and brings a new dialog.
		ApiStub.waitFor(() -> ApiStub.latest() != first && ApiStub.dialogShowing());
		ApiStub.logIn();
		// Item 1 of the dialog is retry; with the account now logged in it loads the 最新内容 page.
		shadowOf(ApiStub.latest()).clickOnItem(1);
		waitFor(activity, "最新内容");
		// With the network down, refresh brings the retry dialog, and its negative button finishes
		// the activity.
		ApiStub.click(ApiStub.offline(activity.findViewById(R.id.refreshbtn)::performClick), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainsMenuOpensTheListsWithEmptyExtras() throws Exception {
		ApiStub.logIn();
		// Each menu entry of main starts CListActivity with an intent that open must be able to
		// load to the matching title.
		main home = AccountTest.startMain(main.class);
		AccountTest.menu(home).findMenuItem("最新内容").click();
		open(shadowOf(home).getNextStartedActivity(), "最新内容");
		AccountTest.menu(home).findMenuItem("订阅管理").click();
		open(shadowOf(home).getNextStartedActivity(), "订阅管理");
		AccountTest.menu(home).findMenuItem("设置").click();
		open(shadowOf(home).getNextStartedActivity(), "设置");
	}
}
