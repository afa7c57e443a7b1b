package com.evnozo.client;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import android.widget.RemoteViews;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Home-screen widget. It shows the new-content titles that CheckAlarmReceiver caches in
 * ZHUI_WIDGET_CACHE.xml, one at a time, moving to the next on each update. A tap opens the
 * new-content list, as the notification does.
 */
public class ZhuiWidget extends AppWidgetProvider {
	/** Index of the title shown next. */
	static int ShowIndex = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// CheckNewService's 10 s update broadcast carries no widget ids, so every placed widget is
		// updated.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ZhuiWidget.class)));
		}
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ArrayList<String> titles = ReadTitles(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
		if (titles.size() > 0)
			views.setTextViewText(R.id.widgettext, titles.get(ShowIndex++ % titles.size()));
		Intent intent = new Intent(context, CListActivity.class);
		intent.putExtra("ZID", 0);
		intent.putExtra("ActionID", 0);
		intent.putExtra("SourceID", "");
		intent.putExtra("ActionParam", "");
		views.setOnClickPendingIntent(R.id.widgettext, PendingIntent.getActivity(context, 0, intent, 0));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * The TEXT entries of the cache file; empty when there is no cache yet.
	 */
	static ArrayList<String> ReadTitles(Context context) {
		ArrayList<String> titles = new ArrayList<String>();
		try {
			FileInputStream in = context.openFileInput("ZHUI_WIDGET_CACHE.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
				if (type == XmlPullParser.START_TAG && parser.getName().equals("TEXT"))
					titles.add(parser.nextText());
			in.close();
		} catch (Exception e) {
		}
		return titles;
	}
}
