/*
 * Handles each repeating alarm from CheckNewService. It first checks that background notification
 * is on, that the broadcast carries the expected AppID, that the hour lies in the configured
 * window and that a usable network exists. It then starts a worker thread that asks the server for
 * content newer than the saved lastID. New items raise or update one status bar notification whose
 * count keeps growing across alarms. When home screen widgets are placed, the latest list is also
 * written as XML to a private cache file. The lastID preference is the state carried from one
 * check to the next.
 */
package com.evnozo.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Model;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class CheckAlarmReceiver extends BroadcastReceiver
{
    /**
     * Set at the start of each onReceive so that CheckIsNetworkConnect can reach system services.
     */
    Context _context;
    /**
     * One fixed id, so each new notification replaces the previous one instead of stacking.
     */
    static final int NOTIFY_ID = 1;
    /**
     * Static, so it totals new items across alarms for as long as the process lives; e.g. 3 new
     * items and then 2 show 5.
     */
    public static int ShowCount=0;
    NotificationManager mNotificationManager;
    
	@Override 
	public void onReceive(final Context context, Intent intent) {
	    _context = context;
		Log.d("CheckNewService","CheckAlarmReceiver:onReceive");
		 mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 SharedPreferences pref = context.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
		 boolean bgnotification = pref.getBoolean("bgnotification", "1".equals(context.getString(R.string.BackgroundNotification)));
		 if(bgnotification==true){
		     try{
		         // A broadcast without extras gives a null bundle. The exception that follows is
		         // caught and the alarm ignored, the same as for a missing or foreign AppID.
		         Bundle bundle = intent.getExtras();
		         String AppID = bundle.getString("AppID");
		         if(AppID==null)
		         {
		             Log.d("CheckNewService","CheckAlarmReceiver:Extras:AppID:null");
		             return;
		         }
		         else if(AppID!=null&&!AppID.equals("com.evnozo.client")){
		             Log.d("CheckNewService","CheckAlarmReceiver:Extras:AppID:"+AppID);
		             return;
		         }
		     }catch(Exception e){
		         return;
		     }
		     // Hours are stored as strings in preferences and parsed as whole hours; the defaults
		     // are 7 and 20.
		     int starttime = Integer.parseInt(pref.getString("starttime", "7"));
			 int endtime = Integer.parseInt(pref.getString("endtime", "20"));
			 Log.d("CheckNewService","starttime:"+starttime+",endtime"+endtime);
		        SimpleDateFormat formatterHour = new SimpleDateFormat ("HH");
		        Date curDateHour = new Date(System.currentTimeMillis());//获取当前时间     
		        // The current hour, 0 to 23, in the device's default time zone.
		        int hour = Integer.parseInt(formatterHour.format(curDateHour));
		        if(CheckIsNetworkConnect()==false){
		            Log.d("CheckNewService","Network not connect");
		            return;
		        }
		        // Both ends are inclusive: with 7 and 20, checks run from 07:00 up to 20:59 and
		        // are skipped from 21:00 through 06:59.
		        if(hour<starttime||hour>endtime){
		            Log.d("CheckNewService","Time error");
		            return;
		        }
		        // The network calls run off the receiver's thread; onReceive returns right after
		        // starting it.
		        new Thread() {
		            @Override
		            public void run() {
		                try {
		                    Log.d("CheckNewService","Checking new content...");
		                    SharedPreferences pref = context.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
		                    boolean vibrate = pref.getBoolean("vibrate", false);
		                    // lastID marks the newest item already counted, and "0" is the start
		                    // value.
		                    String LastID = pref.getString("lastID", "0");
		                    Model.NewCheck nc = Content.NewCheck(context,LastID);
		                    if(nc.Status.Status){
		                        // The saved lastID moves forward only when the server sends a real
		                        // id, so an empty or "0" reply keeps the old id for the next
		                        // check.
		                        if(!nc.NewLastID.equals("0")&&(!nc.NewLastID.equals("")))
		                        {
		                            LastID = nc.NewLastID;
		                            SharedPreferences.Editor edit = pref.edit();
		                            edit.putString("lastID", LastID);
		                            edit.commit();
		                        }
		                        int NewsCount = nc.NewCount;
		                        Log.d("CheckNewService","OK,LastID:"+LastID+",newCount:"+NewsCount);
		                        // A zero count leaves any earlier notification untouched.
		                        if(NewsCount!=0){
		                            ShowCount=ShowCount+NewsCount;
		                            CharSequence tickerText = context.getString(R.string.app_name);    //状态条显示的文字
		                            long when = System.currentTimeMillis();//通知产生的时间，会在通知信息里显示
		                            CharSequence contentTitle = "新"+context.getString(R.string.app_name)+"消息";  // 通知栏标题
        		                    CharSequence contentText = "有"+ShowCount+"条新内容";
        		                    // Tapping the notification opens the list screen with zero and
        		                    // empty values under the same extra keys ActionHandle sets for
        		                    // its activities.
        		                    Intent notificationIntent = new Intent(context, CListActivity.class);
        		                    notificationIntent.putExtra("ZID", 0);
        		                    notificationIntent.putExtra("ActionID", 0);
        		                    notificationIntent.putExtra("SourceID", "");
        		                    notificationIntent.putExtra("ActionParam", "");
        		                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        		                    
        		                    Notification notification = new Notification(R.drawable.icon32x32, tickerText, when);
        		                    // Sound is always on, and vibration only when the vibrate
        		                    // preference is set. Auto-cancel removes the notification once
        		                    // it is tapped.
        		                    notification.defaults |= Notification.DEFAULT_SOUND;
          	                        if(vibrate==true)
        		                         notification.defaults |= Notification.DEFAULT_VIBRATE;
          	                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        		                    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        		                    Log.d("CheckNewService","Ready notify:"+NewsCount);
        		                    mNotificationManager.notify(NOTIFY_ID,notification);

    			                    // The widget cache is refreshed only when at least one widget
    			                    // instance is placed.
    			                    int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context,ZhuiWidget.class));
    			                    if(ids!=null&&ids.length>0){
    			                        Log.d("CheckNewService","Widget Exists");
    			                        Model.ListInfo li = Content.List(context, 0, 0, "", "", 1);
    			                        if(li.Status.Status&&li.CItems.size()>0){
    			                            // Builds an Items element with one TEXT element per
    			                            // item, holding its title followed by its date in
    			                            // parentheses, as Title(AddDate).
    			                            XmlSerializer serializer = Xml.newSerializer();
                                            StringWriter writer = new StringWriter();
                                            String tmp="";
                                            try {
                                                serializer.setOutput(writer);
                                                serializer.startDocument("UTF-8", true);
                                                serializer.startTag("", "Items");
                                                for(Model.CItem ci : li.CItems){
                                                    serializer.startTag("", "TEXT");
                                                    serializer.text(ci.Title+"("+ci.AddDate+")");
                                                    serializer.endTag("", "TEXT");
                                                }
                                                serializer.endTag("", "Items");
                                                serializer.endDocument();
    
                                                tmp =writer.toString();
                                            } catch (Exception e) {
                                                Log.d("CheckNewService","Read widget content list error:"+e.getMessage());
                                            }
                                            // An empty string means serialization failed, so the
                                            // cache file is left as it was. Otherwise MODE_PRIVATE
                                            // replaces the file's existing content.
                                            if(!tmp.equals("")){
                                                OutputStream fout=null;
                                                try{
                                                    fout= context.openFileOutput("ZHUI_WIDGET_CACHE.xml",Context.MODE_PRIVATE);
                                                    OutputStreamWriter osw = new OutputStreamWriter(fout);
                                                    osw.write(writer.toString());
                                                    osw.close();
                                                    fout.close();
                                                }catch(Exception e){
                                                    Log.d("CheckNewService","write widget content list error:"+e.getMessage());
                                                }finally{
                                                    // also closed when the write fails
                                                    try{ if(fout!=null) fout.close(); }catch(Exception e){}
                                                }
                                            }
    			                        }
    			                    }
		                         }
		                    }
	                    
		                } catch (Exception e) {
		                    // Any failure in the check, including the server call, is only logged.
		                    Log.d("CheckNewService","error2:"+e.getMessage());
		                    
		                }
		            }
		        }.start();
		    }
	}
	/**
	 * Returns true only when background data is allowed and the active network is either a
	 * connected Wi-Fi network or a connected, non-roaming mobile network of known subtype. Any
	 * other network type, or no active network, gives false.
	 */
	public boolean CheckIsNetworkConnect(){
	    boolean bok=false;
	    NetworkInfo info = null;
        ConnectivityManager connectivity = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        TelephonyManager mTelephonyManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        info = connectivity.getActiveNetworkInfo();
        if (info != null&&connectivity.getBackgroundDataSetting()){
        	int netType = info.getType();
            int netSubtype = info.getSubtype();
            if (netType == ConnectivityManager.TYPE_WIFI){
            	bok = info.isConnected();
            } else if (netType == ConnectivityManager.TYPE_MOBILE && netSubtype > TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                if(!mTelephonyManager.isNetworkRoaming()){	
                	bok = info.isConnected();
                }
            } else {
            	bok = false;
            }
        }
        return bok;
	}
}
