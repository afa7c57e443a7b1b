/*
 * Robolectric test of FileListActivity's directory browser. It builds a small real directory tree
 * under the app's cache directory and clicks the row views that the list adapter produces.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	/**
	 * Each row is built fresh with getView and a null convertView, and matched by its title text.
	 * When no row matches, the result is null and the caller's performClick throws.
	 */
	static View row(FileListActivity activity, String name) {
		ListAdapter rows = activity.listView.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, activity.listView);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(name))
				return row;
		}
		return null;
	}

	/**
	 * The browser starts at the root, and fill is called reflectively to point it at the temporary
	 * tree. A directory row descends, the parent row goes back up, and a file row asks for
	 * confirmation. Confirming returns RESULT_OK with the file path as the result intent's action.
	 */
	@Test
	public void browsesDirectoriesGoesUpAndReturnsTheConfirmedFile() throws Exception {
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
		assertEquals("/", activity.commentText.getText().toString());
		File top = new File(activity.getCacheDir(), "top");
		File doc = new File(new File(top, "sub"), "doc.txt");
		doc.getParentFile().mkdirs();
		Files.writeString(doc.toPath(), "hello");
		ReflectionHelpers.callInstanceMethod(activity, "fill", ClassParameter.from(String.class, top.getPath()),
				ClassParameter.from(File[].class, top.listFiles()));
		row(activity, "sub").performClick();
		assertEquals(doc.getParent(), activity.commentText.getText().toString());
		row(activity, "返回上级").performClick();
		assertEquals(top.getPath(), activity.commentText.getText().toString());
		row(activity, "sub").performClick();
		row(activity, "doc.txt").performClick();
		ApiStub.click(ApiStub.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(doc.getPath(), shadowOf(activity).getResultIntent().getAction());
	}
}
