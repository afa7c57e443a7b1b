/*
 * When a broadcast arrives, starts the background new-content check service. It does so only if
 * background notification is enabled and a login string was saved earlier. The login string is
 * copied into URLParam so that requests made in this process use it.
 */
package com.evnozo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.evnozo.client.api.URLParam;

public class BootReceiver extends BroadcastReceiver{
    @Override 
    public void onReceive(Context context, Intent intent) { 
        Log.d("CheckNewService","program start");
        SharedPreferences pref = context.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
        SharedPreferences login_pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // A stored preference wins when set; otherwise the default is true only when the
        // BackgroundNotification resource string is "1".
        boolean bgnotification = pref.getBoolean("bgnotification", "1".equals(context.getString(R.string.BackgroundNotification)));
        if(bgnotification==true){
            String loginstr = login_pref.getString("loginstr", "");
            if(!loginstr.equals("")){
                Log.d("CheckNewService","user has login");
                URLParam.LoginStr=loginstr;
                // The service is started by its action string, not by its class.
                context.startService(new Intent("com.evnozo.client.CheckNewService"));
                Toast.makeText(context,context.getString(R.string.app_name)+"已启动新内容通知检测",Toast.LENGTH_LONG).show();
            }else{
                Log.d("CheckNewService","user has no login");
            }
        }else{
            Log.d("CheckNewService","bgnotification is false");
        }
    }
}
