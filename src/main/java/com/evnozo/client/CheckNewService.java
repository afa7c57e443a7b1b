/*
 * When background notification is enabled at creation, schedules a repeating wake-up alarm that
 * delivers CheckAlarmReceiver broadcasts at the configured interval. If widgets are placed, it
 * also schedules a widget update broadcast every ten seconds. Both alarms carry the AppID extra
 * that the receivers check, and onDestroy cancels whichever ones were set. Clients that bind
 * locally get the service instance through LocalBinder.
 */
package com.evnozo.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class CheckNewService extends Service {
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * In milliseconds: 1000*60*5 = 300000, five minutes, the same as the preference default read
     * in onCreate.
     */
    static long interval = 1000*60*5;
    AlarmManager am=null;

    PendingIntent pii = null;
    /**
     * The widget update alarm; cancelled with the check alarm in onDestroy.
     */
    PendingIntent widgetpi = null;

    public class LocalBinder extends Binder {
        CheckNewService getService() {
            return CheckNewService.this;
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
	    Log.d("CheckNewService","service onBind");
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		Log.d("CheckNewService","service create");
		
		SharedPreferences pref = getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
		boolean bgnotification = pref.getBoolean("bgnotification", "1".equals(getString(R.string.BackgroundNotification)));
		if(bgnotification==true){
		    Log.d("CheckNewService","startING");
		    // Stored as a string of milliseconds; e.g. "600000" gives a ten-minute repeat.
		    interval = Long.parseLong(pref.getString("interval", "300000"));
		    Log.d("CheckNewService","interval:"+interval);
    		Intent intent = new Intent(this, CheckAlarmReceiver.class);
    		intent.putExtra("AppID", "com.evnozo.client");
    		am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
    		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras, so
    		// creating the service again replaces the alarm instead of adding a second one.
    		pii = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		     // The first alarm fires at once, and the WAKEUP type wakes the device for each check.
		     am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
		     interval, pii);
		     
		     int ids[] = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this,ZhuiWidget.class));
		     if(ids!=null&&ids.length>0){
		         Log.d("CheckNewService","Has Widget");
		         Intent updateIntent = new Intent();
		         updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		         updateIntent.putExtra("AppID", "com.evnozo.client");
		         PendingIntent pendingIntent =  PendingIntent.getBroadcast(this, 0, updateIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
		         widgetpi = pendingIntent;
		         AlarmManager   alarmManager =  (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		         // Uses non-wakeup elapsed time, so the 10 s updates fire only while the device is
		         // awake; a missed one is delivered when the device next wakes.
		         alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),   10 * 1000, pendingIntent);
		     }
		     
		}else{
		    Log.d("CheckNewService","service:bgnotification false");
		}
	}
	@Override
	public void onDestroy() {
		Log.d("CheckNewService","onDestroy");
		// am and pii stay null when notifications were off at creation; widgetpi also when no
		// widget was placed.
		if(am!=null&&pii!=null)
		    am.cancel(pii);
		if(am!=null&&widgetpi!=null)
		    am.cancel(widgetpi);
		super.onDestroy();
	}


}
