/*
 * Robolectric tests of channel handling against the local API server that ApiStub runs. One test
 * edits the user's channels in ZIDManage and checks that main's grid reloads; the others tap grid
 * cells that open either a tab screen or a single content list. The custom shadows replace
 * Robolectric's tab shadows so TabActivity and TabHost run their real code. The
 * LocalActivityManager shadow builds each embedded tab activity through Robolectric instead. Each
 * test begins with ApiStub.start, which resets the app's static login and channel state.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnozo.client.api.URLParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The shadows listed here override Robolectric's defaults for these framework classes only while
 * this test class runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChannelTest.RealTabActivity.class, ChannelTest.RealTabHost.class, ChannelTest.RealTabSpec.class,
		ChannelTest.EmbeddedActivities.class})
public class ChannelTest {
	/**
	 * Robolectric's own tab shadows build no tab views; these empty ones let the real classes run,
	 * and the host's embedding of a tab's activity is stood in for by Robolectric's controller.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * Loads the class named by the intent's component, drives it through the full lifecycle
		 * with setup, and returns its window, which is what the host shows as the tab's content.
		 * Class.forName fails on an unknown name, and asSubclass fails on a class that is not an
		 * Activity.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get().getWindow();
		}
	}

	// The first call in the JVM starts the server and sets the proxy; later calls only reset the
	// static state.
	@Before
	public void setUp() throws Exception {
		ApiStub.start();
	}

	// Assumes each adapter item is a map holding ItemText, as the grid's SimpleAdapter rows are;
	// any other item type fails the cast.
	static List<String> labels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
		return labels;
	}

	// The server lists six channels, and the user's list includes the first one but not the fifth.
	// Row 4 is added and row 0 is removed, and then main receives the RESULT_OK result.
	@Test
	public void zidManageAddsAndRemovesChannelsAndTheGridReloads() throws Exception {
		ApiStub.logIn();
		main activity = AccountTest.startMain(main.class);
		AccountTest.menu(activity).findMenuItem("更多频道").click();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// ZIDManage is built from the same intent that main started for result, so that intent can
		// be fed back through receiveResult later on.
		ZIDManage manage = Robolectric.buildActivity(ZIDManage.class, intent).setup().get();
		ApiStub.waitFor(() -> manage.getListAdapter() != null);
		ListAdapter rows = manage.getListAdapter();
		assertEquals(6, rows.getCount());
		assertEquals(R.drawable.icon_selected, ((Map<?, ?>) rows.getItem(0)).get("ItemImage"));
		assertEquals(R.drawable.transparent, ((Map<?, ?>) rows.getItem(4)).get("ItemImage"));
		// After a change, ZIDManage reloads and posts a new adapter, so a different adapter
		// instance shows that the reload has finished.
		manage.getListView().performItemClick(null, 4, 4);
		ApiStub.waitFor(() -> manage.getListAdapter() != rows);
		// The toast shows the ReturnCode the server gave for the add.
		assertEquals("已添加频道：天气", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ListAdapter added = manage.getListAdapter();
		manage.getListView().performItemClick(null, 0, 0);
		ApiStub.waitFor(() -> manage.getListAdapter() != added);
		assertEquals(R.drawable.transparent, ((Map<?, ?>) manage.getListAdapter().getItem(0)).get("ItemImage"));
		// setResult runs only when the server reports success, so this proves that at least one
		// change succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		GridView grid = activity.findViewById(R.id.gridview);
		ListAdapter shown = grid.getAdapter();
		// Clearing the adapter lets the wait below detect the grid that main rebuilds.
		grid.setAdapter(null);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		// The removed first channel is gone, and the added one comes last because ZIDAdd was given
		// the user's last channel as the one to follow.
		assertEquals(List.of("图片", "个人主页", "留言", "天气"), labels(grid));
		// the reload did not change the rows under the grid's former adapter
		assertEquals("新闻", ((Map<?, ?>) shown.getItem(0)).get("ItemText"));
	}

	// Grid cell 0 is a channel with three actions. It opens ContentTabActivity with one tab per
	// action, selects the first tab, and uses the channel name as the title.
	@Test
	public void aChannelWithSeveralActionsOpensTabs() throws Exception {
		main activity = AccountTest.startMain(main.class);
		GridView grid = activity.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentTabActivity.class.getName(), intent.getComponent().getClassName());
		ContentTabActivity tabs = Robolectric.buildActivity(ContentTabActivity.class, intent).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		assertEquals(0, host.getCurrentTab());
		assertEquals("新闻", tabs.getTitle().toString());
		int[] icons = {R.drawable.toolbar_100, R.drawable.toolbar_0, R.drawable.toolbar_300};
		for (int i = 0; i < 3; i++) {
			ImageView icon = host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		TextView title = host.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
		assertEquals("投稿", title.getText().toString());
	}

	// Grid cell 1 has a single action, so main starts CListActivity directly. The size check shows
	// that main's load filled URLParam.ZIDInfos with the four channels of the grid.
	@Test
	public void aChannelWithOneActionOpensIt() throws Exception {
		main activity = AccountTest.startMain(main.class);
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("ZID", 0));
		assertEquals(100, intent.getIntExtra("ActionID", 0));
		assertEquals(4, URLParam.ZIDInfos.size());
	}
}
