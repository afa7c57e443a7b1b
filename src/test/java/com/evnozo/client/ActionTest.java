/*
 * Runs ActionActivity under Robolectric for a form opened with ZID 5 and ActionID 300 by a
 * logged-in account, against the API server that ApiStub starts. setUp waits for the 提交 button, so
 * every test starts with the fields in place. The helpers find buttons by their text and read the
 * text fields by position. They submit by clicking and then running the main looper until a
 * dialog's message starts with the expected text. The media store shadows answer for the gallery
 * and the camera, so picture uploads can be checked without a device.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	ActionActivity activity;

	@Before
	public void setUp() throws Exception {
		ApiStub.start();
		ApiStub.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class).putExtra("ZID", 5)
				.putExtra("ActionID", 300).putExtra("SourceID", "").putExtra("ActionParam", "");
		activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		// Waiting for the 提交 button means the form's fields exist before any test reads them.
		ApiStub.waitFor(() -> button("提交") != null);
	}

	/**
	 * Looks only at the direct children of the actionll layout and returns the first Button whose
	 * text equals the given text, or null when none matches.
	 */
	View button(String text) {
		ViewGroup form = activity.findViewById(R.id.actionll);
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof Button && text.contentEquals(((Button) form.getChildAt(i)).getText()))
				return form.getChildAt(i);
		return null;
	}

	EditText field(int index) {
		return (EditText) activity.items.get(index).view;
	}

	void submit(String text, String expected) throws Exception {
		button(text).performClick();
		// String.valueOf turns a missing message into the text null, so the check fails and keeps
		// waiting instead of throwing.
		ApiStub.waitFor(() -> ApiStub.dialogShowing() && String.valueOf(shadowOf(ApiStub.latest()).getMessage()).startsWith(expected));
	}

	void fill() {
		field(0).setText("t1");
		field(1).setText("a@b.cn");
	}

	/**
	 * Checks the nine items, their view classes, the preselected province and the title. It then
	 * waits until no live thread has a stack frame in ActionActivity or in any class whose name
	 * starts with it, such as its nested classes.
	 */
	@Test
	public void buildsEachFieldTypeAndSkipsAnUnknownOne() throws Exception {
		assertEquals(9, activity.items.size());
		String[] kinds = {"EditText", "EditText", "EditText", "EditText", "Spinner", "Spinner", "Spinner", null, null};
		for (int i = 0; i < kinds.length; i++)
			assertEquals(kinds[i], activity.items.get(i).view == null ? null : activity.items.get(i).view.getClass().getSimpleName());
		// Position 7 holds ItemIndex 8, so from there on the list positions and the server's
		// indexes differ by the unknown field that was skipped.
		assertEquals(8, activity.items.get(7).ItemIndex);
		assertEquals(1, ((Spinner) activity.items.get(4).view).getSelectedItemPosition());
		assertEquals("天气投稿", activity.getTitle().toString());
		// the thread that loaded the form ends
		ApiStub.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(ActionActivity.class.getName()))));
	}

	@Test
	public void emptyLengthAndPatternChecksStopTheSubmit() {
		button("提交").performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// Twenty-one digits, one character over the limit of 20 named in the expected message.
		field(0).setText("123456789012345678901");
		button("提交").performClick();
		assertEquals("标题超过了20限制字数", ShadowToast.getTextOfLatestToast());
		field(0).setText("t1");
		field(1).setText("not an address");
		button("提交").performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProvinceRefillsTheCityList() throws Exception {
		Spinner province = (Spinner) activity.items.get(4).view;
		Spinner city = (Spinner) activity.items.get(5).view;
		province.setSelection(0);
		SpinnerAdapter cities = city.getAdapter();
		// The listener is called directly with position 0, so the city reload starts at a known
		// point in the test.
		province.getOnItemSelectedListener().onItemSelected(province, null, 0, 0);
		// the list is fetched off the UI thread, which goes on at once
		assertSame(cities, city.getAdapter());
		ApiStub.waitFor(() -> city.getAdapter() != cities);
		assertEquals(3, city.getAdapter().getCount());
		assertEquals("杭州", city.getAdapter().getItem(0));
		assertEquals("杭州", activity.items.get(5).list.get(0).SelectValue);
		fill();
		submit("提交", "投稿成功：t1");
	}

	@Test
	public void clearEmptiesTheFieldsOnConfirm() throws Exception {
		fill();
		// The refresh button asks first, and only the dialog's positive button clears the fields.
		activity.findViewById(R.id.refreshbtn).performClick();
		ApiStub.click(ApiStub.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", field(0).getText().toString());
		assertEquals("", field(1).getText().toString());
	}

	@Test
	public void submitAnswersWithTheResultTheNextActionOrTheChooser() throws Exception {
		fill();
		submit("提交", "投稿成功：t1");
		// After a submit, 提交并查看 starts ContentShowActivity and 提交并选择 shows the 选择操作 chooser with
		// three entries.
		button("提交并查看").performClick();
		ApiStub.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ContentShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		button("提交并选择").performClick();
		ApiStub.waitFor(() -> ApiStub.dialogShowing() && "选择操作".equals(String.valueOf(shadowOf(ApiStub.latest()).getTitle())));
		assertEquals(3, shadowOf(ApiStub.latest()).getItems().length);
	}

	static File picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		return file;
	}

	/** Stands in for the phone's media store, which the camera's picture goes through. */
	@Implements(MediaStore.class)
	public static class PhoneMediaStore {
		/**
		 * Returns a file URI for the file as given, so the activity's URI points straight at the
		 * picture on disk.
		 */
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@Implements(MediaStore.Images.Media.class)
	public static class PhoneMediaImages {
		/**
		 * Answers as if the image were stored, returning the source path as a file URI string.
		 */
		@Implementation
		protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
			return Uri.fromFile(new File(path)).toString();
		}
	}

	/** The gallery, the camera and the file picker each answer as the phone would. */
	@Test
	@Config(shadows = {PhoneMediaStore.class, PhoneMediaImages.class})
	public void picturesAndAPickedFileAreUploaded() throws Exception {
		fill();
		activity.picselbtn.performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		File photo = picture(new File(activity.getCacheDir(), "photo.png"));
		// a phone's photo is often larger than the first buffer of 3500000 bytes
		Files.write(photo.toPath(), new byte[4000000], StandardOpenOption.APPEND);
		// The gallery's answer carries the picture's URI as its data, and choosing a picture makes
		// the camera cancel button visible.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, activity.cameracancelbtn.getVisibility());
		// Only the text up to the size is matched. Whatever the source file is called, the upload
		// is expected to arrive as zhuiclientimage.jpg, and its size is not fixed here.
		submit("提交", "投稿成功：t1，已收到文件zhuiclientimage.jpg（");

		// Clearing the gallery picture first leaves the camera's picture as the one sent.
		activity.cameracancelbtn.performClick();
		activity.camerabtn.performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's answer below carries no data, so the picture is placed where the test
		// expects the activity to read it: camera.jpg on external storage.
		picture(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		submit("提交", "投稿成功：t1，已收到文件zhuiclientimage.jpg（");

		activity.fileselbtn.performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileListActivity.class.getName(), picker.getComponent().getClassName());
		File doc = new File(activity.getCacheDir(), "doc.txt");
		Files.writeString(doc.toPath(), "hello");
		// The file picker's result names the chosen path in the intent's action, not in its data.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setAction(doc.getPath()));
		assertEquals("已选:doc.txt,点此取消", activity.filecancelbtn.getText().toString());
		// The server reports the 5 bytes of hello, so a picked file is sent unchanged and under
		// its own name.
		submit("提交", "投稿成功：t1，已收到文件doc.txt（5字节）");
	}

	/**
	 * Answers null for every insert, so the photo cannot be reached through a gallery URI.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class RefusingMediaImages {
		@Implementation
		protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
			return null;
		}
	}

	@Test
	@Config(shadows = {PhoneMediaStore.class, RefusingMediaImages.class})
	public void aPhotoTheGalleryDoesNotTakeIsSentFromItsFile() throws Exception {
		fill();
		activity.camerabtn.performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		picture(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The same upload name is expected when the picture has to be read from camera.jpg itself.
		submit("提交", "投稿成功：t1，已收到文件zhuiclientimage.jpg（");
	}
}
