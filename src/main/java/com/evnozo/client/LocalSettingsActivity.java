/*
 * Builds a five-item settings screen in code, seeds each item from stored values and keeps
 * summaries and stored values in step through change listeners. createPreferenceHierarchy reads
 * the current values, builds two check boxes and three lists, attaches the listeners and returns
 * the root screen, which onCreate installs before styling the list view. The interval and
 * background-notification listeners also stop or start CheckNewService, so changes reach the
 * service right away. The time-window and interval lists also store their values under their own
 * keys in the shared preferences file.
 */
package com.evnozo.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Settings screen built in code rather than from XML. Each listener writes its value into the
 * "com.evnozo.client_preferences" file itself.
 */
public class LocalSettingsActivity extends PreferenceActivity {
	/**
	 * Parallel to entrieValues by index: entries[i] is the label shown for entrieValues[i].
	 */
	final String[] entries = { "每5分钟", "每30分钟", "每小时"};    
	/**
	 * Interval values in milliseconds, stored as strings; 300000 is five minutes and 3600000 is
	 * one hour.
	 */
	final String[] entrieValues = {"300000","1800000","3600000"}; 
	/**
	 * Start hours 0 to 12 and end hours 13 to 24 serve as both labels and values, so the stored
	 * string is the hour itself.
	 */
	final String[] starttime = { "0", "1", "2", "3","4","5","6","7","8","9","10","11","12"};    
	final String[] endtime = { "13", "14", "15", "16","17","18","19","20","21","22","23","24"};    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        // The screen must be installed before getListView is used, since the list view comes from
        // the installed hierarchy.
        setPreferenceScreen(createPreferenceHierarchy());
	    this.getListView().setBackgroundColor(Color.TRANSPARENT); 
	    // A transparent cache hint keeps the list from drawing a solid colour behind rows while
	    // scrolling over the custom background.
	    this.getListView().setCacheColorHint(Color.TRANSPARENT);
	    this.getListView().setBackgroundColor(this.getResources().getColor(R.color.contentbg));
	}

	private PreferenceScreen createPreferenceHierarchy() {
	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

	    SharedPreferences sp =this.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE);
	    boolean vibrate = sp.getBoolean("vibrate",false);
	    String lastID = sp.getString("lastID", "0");
	    // With nothing stored, the interval defaults to the first value, "300000".
	    String interval=sp.getString("interval", entrieValues[0]);
	    String sttime=sp.getString("starttime", "7");
	    String edtime=sp.getString("endtime", "20");

	    // The initial default for background notifications comes from a string resource: only the
	    // exact text "1" turns it on.
	    Boolean enablebgnotification= "1".equals(this.getString(R.string.BackgroundNotification));
	    final CheckBoxPreference backgroundCheckBox=new CheckBoxPreference(this);
	    backgroundCheckBox.setTitle("启用后台通知");
	    backgroundCheckBox.setKey("bgnotification");
	    backgroundCheckBox.setDefaultValue(enablebgnotification);
	    // The preference manager's stored "bgnotification" value overrides the resource default
	    // once one has been saved.
	    enablebgnotification=this.getPreferenceManager().getSharedPreferences().getBoolean("bgnotification", enablebgnotification);
	    backgroundCheckBox.setSummary(enablebgnotification?"已开启":"已关闭");
	    backgroundCheckBox.setChecked(enablebgnotification);

	    final CheckBoxPreference VibrateCK=new CheckBoxPreference(this);
	    VibrateCK.setTitle("通知时振动");
	    VibrateCK.setKey("vibrate");
	    VibrateCK.setDefaultValue(true);
	    vibrate=this.getPreferenceManager().getSharedPreferences().getBoolean("vibrate", true);
	    VibrateCK.setSummary(vibrate?"已开启":"已关闭");
	    VibrateCK.setChecked(vibrate);

	    final ListPreference intervalPref= new ListPreference(this);
	    intervalPref.setTitle("检查新内容");
	    intervalPref.setKey("checknewcontent");
	    intervalPref.setEntries(entries);
	    intervalPref.setEntryValues(entrieValues);
	    // setValue must come before getEntry, which looks up the label for the current value; a
	    // stored "1800000" gives entries[1].
	    intervalPref.setValue(interval);
	    intervalPref.setSummary(intervalPref.getEntry());
	    intervalPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {				
				public boolean onPreferenceChange(Preference arg0, Object arg1) {
					// find the label matching the chosen interval value
					int x=0;
					// Walks entrieValues to find the index of the chosen value; for "3600000" x
					// steps 0, 1, 2 and stops at 2.
					while (!entrieValues[x].equals(arg1))
					{
						if (++x>2) break;
					}
					intervalPref.setSummary(entries[x]);
					SharedPreferences.Editor se=getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE).edit();
					se.putString("interval", (String) arg1);
					// commit writes synchronously, so the new interval is stored before the
					// service is stopped and started below.
					se.commit();
					
					// restart the service so it picks up the new interval
					Intent service=new Intent(LocalSettingsActivity.this,CheckNewService.class);
					LocalSettingsActivity.this.stopService(service);
					LocalSettingsActivity.this.startService(service);
					// Returning true lets the list accept the new value; returning false would
					// reject the change.
					return true;
				}
			});
	    
	    final ListPreference startTimePref= new ListPreference(this);
	    startTimePref.setTitle("检测开始时间");
	    startTimePref.setKey("starttime");
	    startTimePref.setEntries(starttime);
	    startTimePref.setEntryValues(starttime);
	    startTimePref.setValue(sttime);
	    startTimePref.setSummary(sttime+"点");
	    startTimePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {				
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// The summary is the chosen hour plus the hour suffix, so "7" shows as "7点".
				startTimePref.setSummary(arg1+"点");
				SharedPreferences.Editor se=getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE).edit();
				se.putString("starttime", (String) arg1);
				se.commit();
				return true;
			}
		});
	    final ListPreference endTimePref= new ListPreference(this);
	    endTimePref.setTitle("检测结束时间");
	    endTimePref.setKey("endtime");
	    endTimePref.setEntries(endtime);
	    endTimePref.setEntryValues(endtime);
	    endTimePref.setValue(edtime);
	    endTimePref.setSummary(edtime+"点");
	    endTimePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {				
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				endTimePref.setSummary(arg1+"点");
				SharedPreferences.Editor se=getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE).edit();
				se.putString("endtime", (String) arg1);
				se.commit();
				return true;
			}
		});
	   
	    // Checking starts CheckNewService and unchecking stops it; returning true lets the check
	    // box keep and save its new state under "bgnotification".
	    backgroundCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {			
			public boolean onPreferenceChange(Preference arg0, Object chk) {
				if ((Boolean)chk)
				{
					Intent intent=new Intent(LocalSettingsActivity.this,CheckNewService.class);
					LocalSettingsActivity.this.startService(intent);
					backgroundCheckBox.setSummary("已启用");
				}
				else {
					Intent intent=new Intent(LocalSettingsActivity.this,CheckNewService.class);
					LocalSettingsActivity.this.stopService(intent);
					backgroundCheckBox.setSummary("已关闭");
				}
				return true;
			}
		});
	    
	    VibrateCK.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {			
			public boolean onPreferenceChange(Preference arg0, Object chk) {				
				// The summary follows the new checked state passed in chk, not the check box's
				// previous state.
				VibrateCK.setSummary((Boolean)chk?"已开启":"已关闭");				
				SharedPreferences.Editor se=LocalSettingsActivity.this.getSharedPreferences("com.evnozo.client_preferences", Context.MODE_PRIVATE).edit();
				se.putBoolean("vibrate", (Boolean) chk);				
				return true;
			}
		});
	    
	    // The order of these calls sets the order in which the items appear on the screen.
	    root.addPreference(backgroundCheckBox);
	    root.addPreference(VibrateCK);
	    root.addPreference(intervalPref);
	    root.addPreference(startTimePref);
	    root.addPreference(endTimePref);
	  
	    return root;
	}
}
