/*
 * Shows the launch screen and a grid of channels. A worker thread fetches the channel list through
 * Content.ZIDList, builds one grid row per channel (a bundled, cached or downloaded icon plus its
 * name) and may fetch a daily notice. It then posts to the UI thread to attach the grid, settle
 * the login state and start CheckNewService. The static fields loaded, loggedin, lstImageItem and
 * zidlist outlive a single activity instance, so a recreated activity can rebuild the grid without
 * loading again. The options menu is swapped between a logged-in set and a logged-out set whenever
 * the login state changes.
 */
package com.evnozo.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Func;
import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;
import com.evnozo.client.api.Utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class main extends Activity {
	/**
	 * One request code covers login, registration and account management, so all three results
	 * arrive in the same branch of onActivityResult.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_ZIDMANAGE = 2;
	/**
	 * Static, so a recreated activity can hand the last built rows to its new grid; it is only
	 * replaced as a whole on the UI thread.
	 */
	static ArrayList<HashMap<String, Object>> lstImageItem =new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the loader thread before any grid is attached; the click listener reads it by
	 * grid position.
	 */
	static Model.ZIDList zidlist;
	public static boolean loggedin = false;
	/**
	 * Set true only at the end of a successful load, on the UI thread; it chooses between reusing
	 * the static rows and starting a new load.
	 */
	static private boolean loaded = false;
	private Menu mMenu;
	/**
	 * Like loadHandler, it is created while the activity is constructed on the main thread, so its
	 * posts run on the UI thread.
	 */
	private Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		// The grid is rebuilt from the static rows with the same adapter setup as the end of
		// loadContent; a change to the row keys must be made in both places.
		if (loaded) {
			findViewById(R.id.splash).setVisibility(View.GONE);
			GridView gridView = (GridView)this.findViewById(R.id.gridview);
            SimpleAdapter saImageItems = new SimpleAdapter(main.this, lstImageItem,
                    R.layout.griditem,
                    new String[] {"ItemImage","ItemText"},
                    new int[] {R.id.ItemImage,R.id.ItemText}
                    );
            gridView.setAdapter(saImageItems);  
            gridView.setOnItemClickListener(new ItemClickListener());          	  
		}
		else {
			loaded = false;
			// Also when recreated while the last load ran or after it failed: that load shows its
			// grid on the old activity, so this one loads again.
			(new Thread(loadContent)).start();
		}
	
    }
    
    /**
     * Maps a grid position to the channel at the same index of zidlist.ZIDInfos, which holds
     * because the rows were built in that order.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                View view,//The view within the AdapterView that was clicked
                int position,//The position of the view in the adapter
                long id//the row id of the item that was clicked
                ) {
        	// A position past the end of the list is ignored, and a channel with zero action items
        	// does nothing.
        	if (main.zidlist.ZIDInfos.size() > position) { 			
            	// Two or more actions open the tab screen with the channel index, while exactly
            	// one action is opened directly. For example, a channel with 3 items opens
            	// ContentTabActivity with index = position.
            	if (main.zidlist.ZIDInfos.get(position).ActionItems.size() > 1) {
        		Intent intent = new Intent(main.this, ContentTabActivity.class);
        		intent.putExtra("index", position);
    		    main.this.startActivity(intent);
            	}
            	else if (main.zidlist.ZIDInfos.get(position).ActionItems.size() == 1){
                	ActionHandle.GetOpenIntent(main.this, main.zidlist.ZIDInfos.get(position).ActionItems.get(0));
            	}
        	}
        }     
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    // Kept so that a later login or logout can rebuild the items; until this runs, mMenu is
	    // null and the set methods do nothing.
	    mMenu = menu;
		if (loggedin) {
			setLoggedMenu();
		}
		else {
			setUnLoggedMenu();
		}
	    return true;
	}  
	
	/**
	 * Fills group 0 with the items for a logged-in user, reached from onCreateOptionsMenu, the end
	 * of loading, a login result or autoReg.
	 */
	void setLoggedMenu() {
		if (mMenu != null) {
		    // Clearing group 0 first keeps repeated calls from stacking duplicate items.
		    mMenu.removeGroup(0);

		    // This item and the next two open CListActivity with the same extras except ActionID
		    // (0, 400, 700).
		    mMenu.add(0, Menu.FIRST, 0, getString(R.string.dznewlistname)).setIcon(android.R.drawable.ic_menu_more) //列表
		    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		    		@Override 
		    		public boolean onMenuItemClick(MenuItem item) {
		    			Intent intent = new Intent(main.this, CListActivity.class);
		    			intent.putExtra("ZID", 0);				
		    			intent.putExtra("ActionID", 0);				
		    			intent.putExtra("SourceID", "");
		    			intent.putExtra("ActionParam", "");
		    			main.this.startActivity(intent);
		    			return true;
		    		}
		    	});
		    mMenu.add(0, Menu.FIRST + 1, 0, getString(R.string.dzmanagename))
	    	.setIcon(android.R.drawable.ic_menu_manage)
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {  			
			        Intent intent = new Intent(main.this, CListActivity.class);
			        intent.putExtra("ZID", 0);				
			        intent.putExtra("ActionID", 400);				
			        intent.putExtra("SourceID", "");
			        intent.putExtra("ActionParam", "");
			        main.this.startActivity(intent);
		    	    return false;
	    		}
	    	});
		    mMenu.add(0, Menu.FIRST + 2, 0, "设置")
	    	.setIcon(android.R.drawable.ic_menu_preferences) //设置
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {  			
			        Intent intent = new Intent(main.this, CListActivity.class);
			        intent.putExtra("ZID", 0);				
			        intent.putExtra("ActionID", 700);				
			        intent.putExtra("SourceID", "");
			        intent.putExtra("ActionParam", "");
			        main.this.startActivity(intent);
		    	    return false;
	    		}
	    	});	    
		    mMenu.add(0, Menu.FIRST + 3, 0, "软件管理")
	    	.setIcon(android.R.drawable.ic_menu_agenda)
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {
	    			Intent intent = new Intent(main.this, LocalSettingsActivity.class);
	    			main.this.startActivity(intent);
	    			return false;
	    		}
	    	});
		    mMenu.add(0, Menu.FIRST + 4, 0, "账户管理")
	    	.setIcon(android.R.drawable.ic_menu_info_details) //账户管理
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {   
	    			Intent intent = new Intent(main.this, ManageAccountActivity.class);
	    			// The result comes back as REQUEST_LOGIN, where ManageAccountActivity's
	    			// REQUEST_LOGOUT code triggers logout.
	    			startActivityForResult(intent, REQUEST_LOGIN);
		    	    return true;
	    		}
	    	});
		    mMenu.add(0, Menu.FIRST + 5, 0, "更多频道")
	    	.setIcon(android.R.drawable.ic_menu_add)
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {   
	    			Intent intent = new Intent(main.this, ZIDManage.class);
	    			// A RESULT_OK from ZIDManage makes onActivityResult reload the whole channel
	    			// list.
	    			startActivityForResult(intent, REQUEST_ZIDMANAGE);
		    	    return true;
	    		}
	    	});
		}
	}
	/**
	 * Replaces group 0 with the login, register and auto-register items. Because both sets use the
	 * same ids, this swap and the other one fully replace each other.
	 */
	void setUnLoggedMenu() {
		if (mMenu != null) {
		    mMenu.removeGroup(0);
		    mMenu.add(0, Menu.FIRST, 0, "登录")
	    	.setIcon(android.R.drawable.ic_menu_upload) //登录
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {   
	    			Intent intent = new Intent();
	    			intent.setClass(main.this, LoginActivity.class);
	    			startActivityForResult(intent, REQUEST_LOGIN);
		    	    return true;
	    		}
	    	});
		    
		    mMenu.add(0, Menu.FIRST + 1, 0, "注册")
	    	.setIcon(android.R.drawable.ic_menu_edit) //注册
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {   
	    			Intent intent = new Intent();
	    			intent.setClass(main.this, RegActivity.class);
	    			startActivityForResult(intent, REQUEST_LOGIN);
		    	    return true;
	    		}
	    	});
		    mMenu.add(0, Menu.FIRST + 2, 0, "自动注册")
	    	.setIcon(android.R.drawable.ic_menu_agenda)
	    	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    		@Override 
	    		public boolean onMenuItemClick(MenuItem item) {
	    			autoReg();
	    			return true;
	    		}
	    	});		    
			
		}
	}

/**
 * Runs on a worker thread started from onCreate, the retry button or a ZIDManage result. Every
 * view change is posted through loadHandler or mHandler because views may only be touched on the
 * UI thread.
 */
private Runnable loadContent = new Runnable() {  public void run() {
	try {
		loadHandler.post(new Runnable() {
			@Override 
		  public void run() { 			 
			  ((TextView)(findViewById(R.id.launchtxt))).setText("正在连接服务器..."); 
		  } 
		}); 	

		SharedPreferences Saves = getSharedPreferences("login", MODE_PRIVATE);		
		// The stored login string is set before Content.ZIDList runs, so it is in place during the
		// list request.
		URLParam.LoginStr = Saves.getString("loginstr", "");
		
        try {
        	// On failure the dialog offers a retry, which starts a fresh thread running this same
        	// runnable, or closing the activity. loaded stays false and the splash stays up.
        	zidlist = Content.ZIDList(main.this, 0);
        }
        catch (final Exception ex) {
    		loadHandler.post(new Runnable() {
    			@Override 
    			public void run() { 
    				new AlertDialog.Builder(main.this) 
    				.setIcon(R.drawable.icon32x32) //icon 
    				.setTitle("提示") //title 
    				.setMessage(ex.getMessage()) //message 
    				.setPositiveButton("重试", new DialogInterface.OnClickListener() { 
    					public void onClick(DialogInterface dialog, int whichButton) { 
    						(new Thread(loadContent)).start(); 
    					} 
    				}) 
    				.setNegativeButton("关闭程序", new DialogInterface.OnClickListener() { 
    					public void onClick(DialogInterface dialog, int whichButton) { 
    						finish(); 
    					} 
    				}) 
    				.show(); 					
    			} 
    		} 
	        ); 		 
        	return;
        }
        
		// Published for code outside this class that reads the current channel list.
		URLParam.ZIDInfos = zidlist.ZIDInfos;
		
		int ziditemscount = zidlist.ZIDInfos.size();
		 
		// The rows are built in a new list and handed to the grid on the UI thread, so the list
		// that the current adapter reads is never changed from this thread.
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		for(int index=0;index<ziditemscount;index++)
		{
		    HashMap<String, Object> map = new HashMap<String, Object>();
		    rows.add(map);

		    final String title = zidlist.ZIDInfos.get(index).ZName; 
		    // A bundled drawable named after the channel id is used first. For example, ZID 12
		    // looks up "icon12_64x64", and getIdentifier returns 0 when no such drawable exists.
		    int iconid = main.this.getResources().getIdentifier("icon" + zidlist.ZIDInfos.get(index).ZID + "_64x64", 
		    		"drawable", main.this.getPackageName());
		    if (iconid == 0) {
		    	// The icon URL template carries a "{0}" placeholder that is filled with the size
		    	// 64x64.
		    	final String imgurl = zidlist.ZIDInfos.get(index).ZIMG.replace("{0}", "64x64");
		    	// The cache name joins the image version with a hash of the URL from
		    	// Func.EncodeMD5Hex, so a new ImgVer or URL makes a new file and forces a
		    	// download. For example, version 3 gives "ZHUI_ICONCACHE_3_<hash>.png".
		    	final String savename = "ZHUI_ICONCACHE_"+ zidlist.ZIDInfos.get(index).ImgVer +
		    	"_" + Func.EncodeMD5Hex(imgurl) + ".png";
		    	if (getFileStreamPath(savename).exists()) {
		            FileInputStream fistream = openFileInput(savename);		    		
		    		Bitmap cachebmp = BitmapFactory.decodeFile(getFileStreamPath(savename).getAbsolutePath());
		    		fistream.close();
		    		map.put("ItemImage", cachebmp);
		    	    map.put("ItemText", title);
		    	}
		    	else {
			        // Any network or decode exception here skips to the outer catch, which ends
			        // the whole load and shows the message on the splash text.
			        HttpURLConnection conn = (HttpURLConnection)(new URL(imgurl)).openConnection();
			        conn.setDoInput(true);
			        loadHandler.post(new Runnable() {
			            @Override 
			            public void run() {   
			                ((TextView)(findViewById(R.id.launchtxt))).setText("加载图标\"" + title + "\"..."); 
			            } 
		            }); 
			        // The stream is decoded fully before disconnect, which would otherwise cut it
			        // off.
			        Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			        conn.disconnect();
			        map.put("ItemImage", bitmap);
			        map.put("ItemText", title);
			        // Data that is no picture gives no bitmap: nothing is cached, so the next load
			        // asks again.
			        if (bitmap != null) {
			            FileOutputStream fostream =  openFileOutput(savename, MODE_PRIVATE);
			            // PNG is lossless, so the quality value 90 is ignored by Bitmap.compress.
			            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fostream);
			            fostream.close();	        	
			        }
		    	}
		    }
		    else {
		    	 map.put("ItemImage", BitmapFactory.decodeResource(main.this.getResources(), iconid));
		    	 map.put("ItemText", title);
		    }
		}		
		
		// The notice check runs at most once per calendar day, comparing a yyyy-MM-dd string with
		// the stored NotifyLastCheckDate.
		final String currdate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
		if (!Saves.getString("NotifyLastCheckDate", "").equals(currdate)) {
			String lastid = Saves.getString("NotifyLastID", "");
			// The last acknowledged notice id is passed on, and only the first item returned is
			// shown.
			Model.NotifyInfo notifyinfo = Utility.Notify(main.this, lastid);
			if (notifyinfo.NotifyItems.size() > 0) {
			    final String msg = notifyinfo.NotifyItems.get(0).NotifyTxt;
			    final String DownURL = notifyinfo.NotifyItems.get(0).DownURL;
			    final String LastID = String.valueOf(notifyinfo.NotifyItems.get(0).NotifyID);
			    mHandler.post(new Runnable() { 
			        
			            @Override
			            public void run() {
			                String posbuttxt, negbuttxt;
			                // An empty DownURL means a plain message, while a non-empty one makes
			                // the positive button open that link in a browser.
			                posbuttxt = DownURL.equals("") ? "不再提醒" : "更新软件";
			                negbuttxt = DownURL.equals("") ? "下次提醒" : "下次通知";
			                new AlertDialog.Builder(main.this) 
			                .setIcon(R.drawable.icon32x32) //icon 
			                .setTitle("通知") //title 
			                .setMessage(msg) //message 
			                .setPositiveButton(posbuttxt, new DialogInterface.OnClickListener() { 
			                    public void onClick(DialogInterface dialog, int whichButton) { 
			                    	
			            			// Only the positive button stores the id and date, so choosing
			            			// the negative button shows the notice again at the next load.
			            			SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
			            			editor.putString("NotifyLastID", LastID);
			            			editor.putString("NotifyLastCheckDate", currdate);			            		
			            			editor.commit();
			            			
			            			if (!DownURL.equals("")) {
			            	  			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DownURL));
			            				startActivity(intent);
			            			}
			                    } 
			                }) 
			                .setNegativeButton(negbuttxt, new DialogInterface.OnClickListener() { 
			                    public void onClick(DialogInterface dialog, int whichButton) { 
			                    	
			                    } 
			                }) 
			                .show(); 		         
			            
			            }});			    
			}
		}
		
		loadHandler.post(new Runnable() {
			@Override 
		  public void run() { 
			  
			  // The rows are swapped in here on the UI thread, after all icons are ready, so the
			  // grid never sees a half-built list.
			  lstImageItem = rows;
			  GridView gridView = (GridView)main.this.findViewById(R.id.gridview);
			  SimpleAdapter saImageItems = new SimpleAdapter(main.this, lstImageItem,
					  R.layout.griditem,
					  new String[] {"ItemImage","ItemText"},
					  new int[] {R.id.ItemImage,R.id.ItemText}
					  );
			  gridView.setAdapter(saImageItems);  
			  gridView.setOnItemClickListener(new ItemClickListener());			  
	    	  
	    	  // Four cases follow. With a stored login and no login yet, it logs in from the
	    	  // stored string. With no stored login and an empty AutoReg string, it asks the user
	    	  // to log in, register or auto-register. With no stored login and a non-empty AutoReg
	    	  // string, it auto-registers at once. Otherwise it only refreshes LoginStr.
	    	  String loginstr = getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
	    	  if (!loginstr.equals("") && !loggedin) {
	    		  loggedin = true;
	    		  setLoggedMenu();
	    		  URLParam.LoginStr = loginstr;
	    	  }
	    	  else if (loginstr.equals("") && getString(R.string.AutoReg).equals("")) {
					new AlertDialog.Builder(main.this) 
					.setIcon(R.drawable.icon32x32) //icon 
					.setTitle("提示") //title 
					.setMessage(getString(R.string.FirstStr)) //message 
					.setPositiveButton("登录", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
			    			Intent intent = new Intent();
			    			intent.setClass(main.this, LoginActivity.class);
			    			startActivityForResult(intent, REQUEST_LOGIN);								
						} 
					})
					.setNeutralButton("手动注册", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			    			Intent intent = new Intent();
			    			intent.setClass(main.this, RegActivity.class);
			    			startActivityForResult(intent, REQUEST_LOGIN);								
						}
					})
					.setNegativeButton("自动注册", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
			    			autoReg();			                   
						} 
					}) 
					.show(); 					  			  
	    	  }
	    	  else if (loginstr.equals("") && !getString(R.string.AutoReg).equals("")) {
	    		  autoReg();
	    	  }
	    	  else {
	    		  URLParam.LoginStr = loginstr;
	    	  }
			  
			  SharedPreferences preferences = getSharedPreferences("com.evnozo.client_preferences", MODE_PRIVATE);
			  // The background checker starts only for a logged-in user with the bgnotification
			  // preference on (true when unset) and no running instance.
			  if (loggedin && preferences.getBoolean("bgnotification", true) && !isServiceRunning(main.this)) {
					startService(new Intent(main.this, CheckNewService.class));
			  }
			  
			  findViewById(R.id.splash).setVisibility(View.GONE);
			  
			  // Set last, after the grid is attached, so a recreation never reuses rows from a
			  // load that did not finish.
			  loaded = true;
		  } 
		});	    	
	
	  } catch(final Exception e) { 
		  loadHandler.post(new Runnable() {
			  @Override 
			 public void run() { 
				 ((TextView)(findViewById(R.id.launchtxt))).setText(e.getMessage()); 
			 } 
		 }); 
	  } 
	 } 
	}; 
	
	/**
	 * Created on the main thread with the activity, so the runnables that loadContent posts run on
	 * the UI thread.
	 */
	private Handler loadHandler = new Handler();	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		  case REQUEST_LOGIN:
			 // A successful login, registration or account change marks the user logged in,
			 // switches the menu and starts the checker if the preference allows it.
			 if (resultCode == RESULT_OK) {
				 loggedin = true;
				 setLoggedMenu();
				 if (getSharedPreferences("com.evnozo.client_preferences", MODE_PRIVATE).getBoolean("bgnotification", true)) {
					 if (!isServiceRunning(main.this)) {
						 startService(new Intent(main.this, CheckNewService.class));
					 }
				 }					 
			 }
			 else if (resultCode == ManageAccountActivity.REQUEST_LOGOUT) {
				 logout();
				 if (getSharedPreferences("com.evnozo.client_preferences", MODE_PRIVATE).getBoolean("bgnotification", true)) {
					 if (isServiceRunning(main.this)) {
						 stopService(new Intent(main.this, CheckNewService.class));
					 }
				 }			        	  
			 }
			 break;
		  case REQUEST_ZIDMANAGE:
			 if (resultCode == RESULT_OK) {
				 // The channels changed, so the splash returns and a full reload replaces the rows
				 // once it finishes.
				 loaded = false;
				 findViewById(R.id.splash).setVisibility(View.VISIBLE);	
				 (new Thread(loadContent)).start(); 
			 }
			 break;
		}
	}
	
    /**
     * Reports true if any entry in the running-services list matches CheckNewService by class
     * name. The list is capped at 15 entries, so an instance beyond that cap counts as not
     * running.
     */
    public static boolean isServiceRunning(Context context){
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services =
             manager.getRunningServices(15);
        // An empty list gives false straight away.
        if (services.size() <= 0) {
            return isServiceRunning;
        }
        for(int i=0; i<services.size(); i++) {
            if(services.get(i).service.getClassName().equals("com.evnozo.client.CheckNewService")) {                
                isServiceRunning = true;
            }
        }
        return isServiceRunning;
    }
	
	/**
	 * Runs on the UI thread, called from a menu item, the first-run dialog or the end of loading.
	 * A success stores the new credentials in the "login" preferences and switches to the
	 * logged-in menu, while a failure shows the return code or exception message as a toast.
	 */
	private void autoReg() {
		try {
			Model.AutoRegStatusInfo data = User.UserAutoReg(main.this);
			String code = data.Status.ReturnCode;
			if (data.Status.Status) {
				URLParam.LoginStr = data.LoginStr;
				String password = data.PassWord;
				// The generated user name and password are only shown when the AutoReg resource is
				// empty, so with automatic registration configured the account is created
				// silently.
				if (getString(R.string.AutoReg).equals("")) {
					new AlertDialog.Builder(main.this) 
					.setIcon(R.drawable.icon32x32) //icon 
					.setTitle(code) //title 
					.setMessage("自动注册：\n\n" + "用户名：" + data.UserName + 
							" 密码：" + password + "\n\n您可在菜单-账户管理中修改或切换")
					.show();
				}
				SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
				editor.putString("loginstr", data.LoginStr);
				editor.putString("username", data.UserName);
				editor.putString("password", password);
				editor.commit();
				
				loggedin = true;
				setLoggedMenu();
			}
			else { 
				Toast.makeText(main.this, code, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			Toast.makeText(main.this, e.getMessage(), Toast.LENGTH_LONG).show(); 
		}
	}

	
	/**
	 * Clears the login string in memory and in preferences, while the stored username and password
	 * keys are left as they are.
	 */
	public void logout() {
		loggedin = false;
		URLParam.LoginStr = "";
		setUnLoggedMenu();
		SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
		editor.putString("loginstr", "");
		editor.commit();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	    // Back shows a confirmation instead of leaving at once. Confirming finishes the activity,
	    // and onDestroy then ends the process.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        new AlertDialog.Builder(main.this) 
			.setIcon(R.drawable.icon32x32) //icon 
			.setTitle("提示") //title 
			.setMessage("您确认要退出程序？") //message 
			.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					setResult(RESULT_OK);
					finish(); 
				} 
			}) 
			.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					setResult(RESULT_CANCELED); 
				} 
			}) 
			.show();     
			// Returning false after the dialog is shown keeps the back key from also finishing the
			// activity.
			return false;
	    } 
	    else { 
	        return super.onKeyDown(keyCode, event); 
	    } 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Leaving the app ends the process, which also discards the static state (loaded, loggedin,
		// lstImageItem), so the next launch starts from the splash. A recreation (for example after
		// rotation) keeps the process, and the grid is rebuilt from that state.
		if (isFinishing())
			System.exit(0);
	}	
    
}
