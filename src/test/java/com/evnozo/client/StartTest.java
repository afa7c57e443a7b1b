package com.evnozo.client;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		ApiStub.start();
	}

	@Test
	public void gridShowsTheServersChannels() throws Exception {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		ApiStub.waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		assertEquals("新闻", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ItemText)).getText().toString());
	}
}
