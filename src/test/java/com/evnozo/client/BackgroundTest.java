/*
 * Drives the app's background parts under Robolectric: CheckNewService's repeating alarm,
 * CheckAlarmReceiver's check for new content with its notification and widget cache, BootReceiver,
 * and the LocalSettingsActivity preferences. setUp starts the API server, reports a connected
 * Wi-Fi network with background data on, and saves a 0 to 24 hour window. Each test then changes
 * only the condition it checks. The ContextImpl shadow lets the app's implicit service intents
 * through. Alarms are either fired through ShadowAlarmManager or delivered by calling onReceive
 * with an intent built by alarm.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import com.evnozo.client.api.Action;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.OldTargetContext.class)
public class BackgroundTest {
	/** As on a phone at the app's target SDK 8, an implicit service intent is allowed; Robolectric refuses it at any target. */
	@Implements(className = "android.app.ContextImpl")
	public static class OldTargetContext extends ShadowContextImpl {
		/**
		 * Left empty so that any service intent passes, which BootReceiver's start of the service
		 * by action name needs.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default shared preferences file for the app's package, where the interval, the hours and
	 * lastID are read and written.
	 */
	SharedPreferences settings = app.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void setUp() throws Exception {
		ApiStub.start();
		shadowOf(connectivity).setBackgroundDataSetting(true);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Hours 0 to 24 cover the whole day, so the time of the run does not stop a check.
		settings.edit().putString("starttime", "0").putString("endtime", "24").commit();
	}

	/**
	 * Builds the broadcast the alarm sends; a null appID leaves the AppID extra off, and the
	 * receiver is expected to ignore that intent.
	 */
	static Intent alarm(String appID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckAlarmReceiver.class);
		return appID == null ? intent : intent.putExtra("AppID", appID);
	}

	String contentText() {
		return shadowOf(shadowOf(notifications).getNotification(CheckAlarmReceiver.NOTIFY_ID)).getContentText().toString();
	}

	@Test
	public void serviceSchedulesTheAlarmAtTheSavedIntervalAndCancelsIt() {
		// 1800000 ms is 30 minutes; the alarm must repeat at exactly the saved value and wake the
		// device on elapsed time.
		settings.edit().putString("interval", "1800000").commit();
		ServiceController<CheckNewService> service = Robolectric.buildService(CheckNewService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1800000, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The alarm's pending intent carries the package name as AppID, the value the receiver
		// checks.
		assertEquals("com.evnozo.client", shadowOf(alarm.operation).getSavedIntent().getStringExtra("AppID"));
		service.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmChecksForNewContentNotifiesAndFillsTheWidget() throws Exception {
		ApiStub.logIn();
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ZhuiWidget.class, R.layout.widgetlayout);
		Robolectric.buildService(CheckNewService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The test takes the widget cache file as the sign that the worker's check has ended.
		ApiStub.waitFor(() -> app.getFileStreamPath("ZHUI_WIDGET_CACHE.xml").exists());
		String lastID = settings.getString("lastID", "0");
		assertNotEquals("0", lastID);
		// The first check reports 100 new items and moves lastID off its default of 0.
		assertEquals("有100条新内容", contentText());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("AppID", "com.evnozo.client"));
		// An always-true condition runs the main looper once, so the broadcast's widget update is
		// done.
		ApiStub.waitFor(() -> true);
		TextView text = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widgettext);
		// Each update shows the next older cached item: item 25 first, then item 24.
		assertTrue(text.getText().toString().startsWith("留言第25条("));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("AppID", "com.evnozo.client"));
		ApiStub.waitFor(() -> true);
		text = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widgettext);
		assertTrue(text.getText().toString().startsWith("留言第24条("));
		text.performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(CListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(0, list.getIntExtra("ActionID", -1));
		// Posting one item through action 301 on ZID 4 makes the next check count 101 and store a
		// new lastID.
		assertTrue(Action.Result(app, 4, 301, "", "&Title=new").Status.Status);
		new CheckAlarmReceiver().onReceive(app, alarm("com.evnozo.client"));
		ApiStub.waitFor(() -> contentText().equals("有101条新内容"));
		assertNotEquals(lastID, settings.getString("lastID", "0"));
	}

	@Test
	public void wrongAppIdHoursOrNetworkAskNothing() throws Exception {
		ApiStub.logIn();
		CheckAlarmReceiver receiver = new CheckAlarmReceiver();
		receiver.onReceive(app, alarm(null));
		receiver.onReceive(app, alarm("other.app"));
		// This is the next hour, wrapped at 24: at 23:40 it gives 0. A window from that hour to
		// the same hour is expected to leave the current hour outside.
		String hour = String.valueOf((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
		settings.edit().putString("starttime", hour).putString("endtime", hour).commit();
		receiver.onReceive(app, alarm("com.evnozo.client"));
		// Calling setUp again restores the full-day window and the network, so only the background
		// data switch below can stop the last call.
		setUp();
		shadowOf(connectivity).setBackgroundDataSetting(false);
		receiver.onReceive(app, alarm("com.evnozo.client"));
		// Gives any worker thread started by these calls time to run, so the checks below would
		// see its notification or its lastID.
		Thread.sleep(1000);
		ApiStub.waitFor(() -> true);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("0", settings.getString("lastID", "0"));
	}

	@Test
	public void bootStartsTheServiceOnlyWhenLoggedInWithNotificationsOn() throws Exception {
		ShadowApplication shadow = shadowOf(app);
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadow.getNextStartedService());
		ApiStub.logIn();
		settings.edit().putBoolean("bgnotification", false).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadow.getNextStartedService());
		settings.edit().putBoolean("bgnotification", true).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The service is started by an implicit intent carrying its action name, which the package
		// manager must resolve to CheckNewService.
		Intent started = shadow.getNextStartedService();
		assertEquals("com.evnozo.client.CheckNewService", started.getAction());
		assertEquals(new ComponentName(app, CheckNewService.class).getClassName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}

	@Test
	public void localSettingsSaveAndRestartTheService() {
		LocalSettingsActivity activity = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		ShadowApplication shadow = shadowOf(app);
		CheckBoxPreference notify = (CheckBoxPreference) activity.findPreference("bgnotification");
		// onClick is called by reflection as a tap would call it. The first tap turns
		// notifications off and stops the service, and the second turns them on and starts it.
		ReflectionHelpers.callInstanceMethod(notify, "onClick");
		assertEquals(CheckNewService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertEquals(false, settings.getBoolean("bgnotification", true));
		ReflectionHelpers.callInstanceMethod(notify, "onClick");
		assertEquals(CheckNewService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		// A new interval updates the summary and restarts the service, which shows as a stop
		// followed by a start.
		choose(activity, "checknewcontent", "3600000");
		assertEquals("3600000", settings.getString("interval", ""));
		assertEquals("每小时", activity.findPreference("checknewcontent").getSummary().toString());
		assertEquals(CheckNewService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertEquals(CheckNewService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		choose(activity, "starttime", "9");
		choose(activity, "endtime", "22");
		// The hour lists show the hour with 点 in the summary and save the bare number.
		assertEquals("9点", activity.findPreference("starttime").getSummary().toString());
		assertEquals("22", settings.getString("endtime", ""));
		CheckBoxPreference vibrate = (CheckBoxPreference) activity.findPreference("vibrate");
		boolean checked = vibrate.isChecked();
		ReflectionHelpers.callInstanceMethod(vibrate, "onClick");
		// The vibrate box is flipped from whatever it holds, so the test does not depend on its
		// default.
		assertEquals(!checked, settings.getBoolean("vibrate", checked));
	}

	/** As a list preference's dialog does: the change listener first, then the value. */
	static void choose(LocalSettingsActivity activity, String key, String value) {
		// The value is stored only when the listener returns true; a refused choice leaves the
		// preference as it was.
		ListPreference preference = (ListPreference) activity.findPreference(key);
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		if (listener.onPreferenceChange(preference, value))
			preference.setValue(value);
	}
}
