/*
 * Checks which Intent ActionHandle.GetOpenIntent starts for several action types, by reading the
 * activity it started from a login screen. It also checks that the image viewer loads its page
 * through the ImageShow call with the common parameters appended.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.evnozo.client.api.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionHandleTest {
	Application app = RuntimeEnvironment.getApplication();
	/** Actions are always opened from a screen. */
	Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

	/**
	 * ZID and ActionID are fixed; only the type, SourceID and ActionParam vary between cases.
	 */
	static Model.ActionItem action(int type, String sourceID, String param) throws Exception {
		return new Model.ActionItem(new JSONObject().put("ZID", 1).put("ActionID", 9).put("ActionType", type)
				.put("SourceID", sourceID).put("ActionParam", param));
	}

	Intent open(Model.ActionItem action) {
		// The returned value is not used; the test reads the activity that the call started from
		// the screen.
		ActionHandle.GetOpenIntent(screen, action);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void dialerViewAndInstalledAppOrContentInstead() throws Exception {
		// Type 100 opens the dialer with SourceID as a tel: number.
		Intent dial = open(action(100, "12345", ""));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345", dial.getDataString());
		// Type 102 views SourceID as an address.
		assertEquals("http://www.service.example/", open(action(102, "http://www.service.example/", "")).getDataString());
		ComponentName other = new ComponentName("com.example.reader", "com.example.reader.Start");
		// Registers an installed app with a launcher entry, so type 14 can resolve its PackageID.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		// Type 14 with a PackageID parameter launches that app's launcher activity.
		assertEquals(other, open(action(14, "", "&PackageID=com.example.reader")).getComponent());
		// When the package is not installed, type 14 opens ContentShowActivity instead, passing
		// SourceID through.
		Intent instead = open(action(14, "5", "&PackageID=com.example.missing"));
		assertEquals(ContentShowActivity.class.getName(), instead.getComponent().getClassName());
		assertEquals("5", instead.getStringExtra("SourceID"));
	}

	@Test
	public void imageViewerShowsTheImagePage() throws Exception {
		// Type 11 opens ImageViewerActivity for the image address in SourceID.
		Intent intent = open(action(11, "http://files.service.example/5.png", ""));
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		WebView page = viewer.findViewById(R.id.webimagecontent);
		// The page embeds the image through ImageShow with ShowOrg=1 and the address unencoded,
		// followed by the SoftID parameter from URLParam.Param.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(
				"<img src=\"http://api.service.example/utility/ImageShow.ashx?ShowOrg=1&U=http://files.service.example/5.png&SoftID=1"));
	}
}
