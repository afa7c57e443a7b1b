/*
 * Turns a server-described action item into what the app does next. GetIntent maps the item's
 * ActionType to an Intent for one of the app's activities, another installed app, the dialer or a
 * URI viewer, and GetOpenIntent starts that Intent. For type 4, GetOpenIntent instead submits the
 * action to the server on a worker thread. The reply's follow-up actions are then opened directly,
 * offered in GetActionDialog's chooser, or replaced by an alert. All UI work from the worker is
 * posted through the shared static handler, so dialogs and activity starts run on that handler's
 * thread.
 */
package com.evnozo.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.evnozo.client.api.Action;
import com.evnozo.client.api.FormFile;
import com.evnozo.client.api.Model;

import java.util.ArrayList;
import java.util.List;

public class ActionHandle {
    /**
     * Created when the class loads, so it is bound to the Looper of the thread that first touches
     * ActionHandle; that thread must be the main thread for the posted dialogs to work.
     */
    static Handler updateHandler = new Handler();
    
    static class ActionResultType{
        public static final int NONE=0;
        public static final int RELOAD=1;
        public static final int DELCURRENT=2;
        public static final int BACK=3;
    }
    
    /**
     * Returns null for any ActionType not handled below. Extras are added only for the app's own
     * activities, including the type 14 fallback, and PlusParams is appended to ActionParam.
     */
    public static Intent GetIntent(Context context,Model.ActionItem ai,String PlusParams){
        Intent intent=null;
        boolean NeedSetExtra = false;
        if(ai.ActionType==1){
            intent = new Intent(context,CListActivity.class);
            NeedSetExtra=true;
        }else if(ai.ActionType==2){
            intent = new Intent(context,ContentShowActivity.class);
            NeedSetExtra=true;
        }else if(ai.ActionType==3){
            intent = new Intent(context,ActionActivity.class);
            NeedSetExtra=true;
        }else if(ai.ActionType==10){
            intent = new Intent(context,WebActivity.class);
            // Replaces every {0} in the URL with the username stored under the login preferences.
            // The result is written back into ai.SourceID, so the item keeps the substituted value
            // afterwards.
            if(ai.SourceID.indexOf("{0}")>=0)
            {
                SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                String username = pref.getString("username", "");
                ai.SourceID=ai.SourceID.replace("{0}", username);
            }
            NeedSetExtra=true;
        }else if(ai.ActionType==14){
            // The target package is ActionParam with the prefix removed, e.g. "&PackageID=a.b"
            // gives "a.b".
            String PackageID = ai.ActionParam.replace("&PackageID=","");
            Intent MainIntent = new Intent(Intent.ACTION_MAIN, null);
            MainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Log.d("CheckNewService",PackageID);
            // Scans every launcher activity on the device and keeps the first one whose package
            // matches.
            List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(MainIntent, 0);
            String ClassName = "";
            for(int i=0;i<pkgAppsList.size();i++){
                Log.d("CheckNewService",pkgAppsList.get(i).activityInfo.packageName);
                if(pkgAppsList.get(i).activityInfo.packageName.equals(PackageID)){
                    ClassName = pkgAppsList.get(i).activityInfo.name;
                    break;
                }
            }
            // If no launcher activity of that package is found, the item is shown in
            // ContentShowActivity instead, with the usual extras.
            if(ClassName.equals("")){
                intent = new Intent(context,ContentShowActivity.class);
                NeedSetExtra=true;
            }else{
                intent = new Intent();
                intent.setClassName(PackageID, ClassName);
            }
        }else if(ai.ActionType==11){
            intent = new Intent(context,ImageViewerActivity.class);
            NeedSetExtra=true;
        }else if(ai.ActionType==100){
            // Opens the dialer with the number filled in; the user still has to place the call.
            Uri phoneUri = Uri.parse("tel:"+ai.SourceID);
            intent = new Intent(Intent.ACTION_DIAL,phoneUri);
        }else if(ai.ActionType==101||ai.ActionType==102){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ai.SourceID));
        }
        if(intent!=null&&NeedSetExtra==true)
        {
            intent.putExtra("ZID", ai.ZID);
            intent.putExtra("ActionID", ai.ActionID);
            intent.putExtra("SourceID", ai.SourceID);
            intent.putExtra("ActionParam", ai.ActionParam+PlusParams);
        }
        return intent;
    }
    
    /**
     * Short form with no extra parameters and no files, so a type 4 item goes through the plain
     * Action.Result call.
     */
    public static int GetOpenIntent(final Context context,Model.ActionItem ai){
        return GetOpenIntent(context,ai,"",null);
    }
    /**
     * Always returns 0. Types other than 4 are resolved by GetIntent and started at the end. Type
     * 4 leaves intent null, so nothing is started here and the outcome is handled by the
     * background thread.
     */
    public static int GetOpenIntent(final Context context,final Model.ActionItem ai,final String PlusParams,final FormFile[] files){
        Intent intent = null;
        if(ai.ActionType!=4){
            intent = ActionHandle.GetIntent(context, ai,PlusParams);
        }
        else{
            if(ai.ActionType==4){
                // Indeterminate dialog shown on the caller's thread before the network call; the
                // worker dismisses it whether the call succeeds or throws.
                final ProgressDialog dialog = ProgressDialog.show(context, "",
                        "正在提交服务器，请稍后……", true);
                
		        new Thread() {
		            @Override
		            public void run() {
		                try {
		                	final Model.ActionResult ar; 
		                    // The file-upload overload is used only when files are given.
		                    if(files==null)
		                    	ar = Action.Result(context, ai.ZID,ai.ActionID,ai.SourceID,ai.ActionParam+PlusParams);
		                    else
		                    	ar= Action.Result(context, ai.ZID,ai.ActionID,ai.SourceID,ai.ActionParam+PlusParams,files);
	                        dialog.dismiss();
	    		            // Several follow-up actions open a chooser. Exactly one is opened at
	    		            // once by calling GetOpenIntent again, which starts another submit if
	    		            // it is also type 4. None shows the server's ReturnCode in an alert.
	    		            if(ar.ActionItems.size()>1){
	    		            	updateHandler.post(new Runnable() {
	    							public void run() {
	    								ActionHandle.GetActionDialog(context, ar.ActionItems);
	    							}
	                        	});
	    		            }else if(ar.ActionItems.size()==1){
	    		            	final Model.ActionItem DefaultAction = ar.ActionItems.get(0);
	    		            	updateHandler.post(new Runnable() {
	    							public void run() {
	    								ActionHandle.GetOpenIntent(context, DefaultAction);
	    							}
	                        	});
	    		            }else{
    		            		updateHandler.post(new Runnable() {
	    							public void run() {
	    							    new AlertDialog.Builder(context)  
    							      .setIcon(R.drawable.icon32x32)  
    							      .setTitle("提示")  
    							      .setMessage(ar.Status.ReturnCode)  
    							      .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which) {
    									}
    									}).show();
	    							}
	                        	});
	    		            }
		                    
		                } catch (final Exception e) {
		                	// The exception message is shown in the same alert style as an empty
		                	// server reply.
		                	dialog.dismiss();
		                	updateHandler.post(new Runnable() {
								public void run() {
								    new AlertDialog.Builder(context)  
							      .setIcon(R.drawable.icon32x32)  
							      .setTitle("提示")  
							      .setMessage(e.getMessage())  
							      .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
									}).show();
								}
	                    	});
		                }
		                dialog.dismiss();
		            }
		        }.start();
            }
        }
        if(intent!=null)
        	context.startActivity(intent);
        return 0;
    }
    
    /**
     * Lists each action's name plus one extra last entry. Picking an action opens it through
     * GetOpenIntent; picking the extra entry only closes the dialog. For example, two actions give
     * three entries: indexes 0 and 1 open an action, index 2 does nothing.
     */
    static public void GetActionDialog(final Context context,final ArrayList<Model.ActionItem> ais){
        final CharSequence[] items = new CharSequence[ais.size()+1];
        for(int i=0;i<ais.size();i++){
            items[i]=ais.get(i).ActionName;
        }
        items[items.length-1]="取消";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择操作");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    if(which<items.length-1)
                    ActionHandle.GetOpenIntent(context, ais.get(which));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
