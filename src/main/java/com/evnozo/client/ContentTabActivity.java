/*
 * Builds a tab screen for one entry of the ZID list, with one tab per action item whose content is
 * the intent from ActionHandle.GetIntent. The entry comes from the shared URLParam.ZIDInfos list
 * at the "index" extra or, when the "ZID" extra is nonzero, from the first entry of a fresh
 * Content.ZIDList lookup for that ZID. The shared list and LoginStr are loaded here if the list is
 * still null. A tab-change listener and CurrentTabIndex restyle the old and new tabs on each
 * change. The options menu offers login while LoginStr is empty.
 */
package com.evnozo.client;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;

public class ContentTabActivity  extends TabActivity {
	/**
	 * Index of the tab the listener last drew as selected; on each change it restores that tab's
	 * normal style before styling the new one, so it must track the tab host's current tab.
	 */
	int CurrentTabIndex=0;
	int ZID=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (URLParam.LoginStr.equals("")) {
        }
        // getInt returns 0 for a missing key, so a missing "ZID" means the entry is taken from the
        // shared list by position.
        int Index = this.getIntent().getExtras().getInt("index");
        int SelectZID = this.getIntent().getExtras().getInt("ZID");
            
        try
        {
        	// Loads the shared list with ZID 0 when it is not loaded yet, together with the login
        	// string from the "login" preferences; a failure leaves the list null, which the next
        	// block reports with a toast.
        	if (URLParam.ZIDInfos == null) {
        		URLParam.ZIDInfos = Content.ZIDList(this,0).ZIDInfos;
        		URLParam.LoginStr = getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
        	}
        } catch (Exception ex){}
        
        try {
	        if (URLParam.ZIDInfos == null) {
	            Toast.makeText(getApplicationContext(), "程序异常，建议重新启动", Toast.LENGTH_LONG).show();
	        } else {
		        // Index must be below the list size when it selects from the list. Otherwise only a
		        // restart hint is shown and no tabs are built.
		        if (SelectZID==0 && URLParam.ZIDInfos.size()<=Index) {
		            Toast.makeText(getApplicationContext(), "程序异常，建议重新启动", Toast.LENGTH_LONG).show();
		        } else {
		        	// This empty entry is kept only when the ZID lookup returns no entries.
		        	Model.ZIDInfo CurrentZID=new Model.ZIDInfo();
		        	if (SelectZID==0) {
		        		CurrentZID = URLParam.ZIDInfos.get(Index);
		        	} else {
		        		Model.ZIDList zl=Content.ZIDList(this,SelectZID);
		        		if (zl.ZIDInfos.size()>0)
		        			CurrentZID = zl.ZIDInfos.get(0);
		        	}
        	        
        	        this.setTitle(CurrentZID.ZName);
        	
        	        // setup() must run before any tab is added to a host obtained this way.
        	        final TabHost host = getTabHost();
					host.setup();
					host.getTabWidget().setBackgroundColor(Color.BLACK);
					host.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
						@Override
						public void onTabChanged(String tabId) {
							host.getTabWidget().getChildAt(CurrentTabIndex).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_init));
	        				((TextView) host.getTabWidget().getChildAt(CurrentTabIndex).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.TabFontColor));
							CurrentTabIndex = host.getCurrentTab();
							host.getTabWidget().getChildAt(CurrentTabIndex).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_current));
	        				((TextView) host.getTabWidget().getChildAt(CurrentTabIndex).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.TabFontColor_Current));
						}			
        	        });
        	        // Ends as the position of the last item flagged DefaultAction, or 0 if none
        	        // is; for flags false, true, true it is 2.
        	        int CurrentTab=0;
        	        for(int zi=0;zi<CurrentZID.ActionItems.size();zi++){
        				Intent intent = ActionHandle.GetIntent(ContentTabActivity.this,CurrentZID.ActionItems.get(zi),"");
        				if (CurrentZID.ActionItems.get(zi).DefaultAction==true)
        					CurrentTab=zi;
        				// Looks up a drawable named from the action id, so ActionID 5 looks for
        				// toolbar_5; getIdentifier returns 0 when no such drawable exists, and
        				// toolbar_0 is used instead.
        				int iconid = getResources().getIdentifier("toolbar_"+CurrentZID.ActionItems.get(zi).ActionID, "drawable", getPackageName());
        				if (iconid==0) {
        					iconid=R.drawable.toolbar_0;
        				}
        				host.addTab(host.newTabSpec("tab"+CurrentZID.ActionItems.get(zi).ActionID)
        						.setIndicator(CurrentZID.ActionItems.get(zi).ActionName,this.getResources().getDrawable(iconid))
        						.setContent(intent));
        				// Every tab is drawn in the normal style here, so the selected style is
        				// applied to the default tab only after the loop.
        				host.getTabWidget().getChildAt(zi).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_init));
        				((TextView) host.getTabWidget().getChildAt(zi).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.TabFontColor));
        			}
        	        host.setCurrentTab(CurrentTab);
        	        // An entry without action items has no tab to style.
        	        if (CurrentZID.ActionItems.size()>0) {
	        	        host.getTabWidget().getChildAt(CurrentTab).setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_current));
	    				((TextView) host.getTabWidget().getChildAt(CurrentTab).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.TabFontColor_Current));
        	        }
		        }
	        }
        } catch (Exception ex){
        	// Any failure while building the tabs, including one from the ZID lookup, is shown as
        	// its message.
        	Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The login entry is added only while LoginStr is empty. It starts LoginActivity with
		// main's REQUEST_LOGIN.
		if (URLParam.LoginStr.equals("")){
			MenuItem mnuItem = menu.add(0, 1, 0, "登录").setIcon(android.R.drawable.ic_menu_upload);
			mnuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item) {
					Intent intent = new Intent();
					intent.setClass(ContentTabActivity.this, LoginActivity.class); 
					ContentTabActivity.this.startActivityForResult(intent,main.REQUEST_LOGIN); 
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
