/*
 * Shows a fixed list of five account actions and dispatches each tapped position. Positions 0 and
 * 1 open the username and password screens, 2 and 3 open login and user info for a result, and 4
 * shows a version dialog built from string resources. Any result returned from positions 2 and 3
 * closes this screen and passes the outcome on to its caller.
 */
package com.evnozo.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ManageAccountActivity extends ListActivity {
	/**
	 * Used both as the request code and as a result code checked in onActivityResult; its value 1
	 * equals RESULT_FIRST_USER.
	 */
	static final int REQUEST_LOGOUT = 1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.getListView().setBackgroundColor(Color.TRANSPARENT); 
		this.getListView().setCacheColorHint(Color.TRANSPARENT); 
		this.getListView().setBackgroundColor(this.getResources().getColor(R.color.contentbg));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,new String[] {"更改用户名","更改密码","切换账户","用户信息","软件信息"}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
		super.onListItemClick(l, v, position, id);	
		Intent intent=new Intent();	
		// Positions follow the order of the labels given to the adapter in onCreate.
		switch (position) {
			case 0:
			{
				intent.setClass(this, ChangeUsernameActivity.class);		
				this.startActivity(intent);
				break;
			}
			case 1:
			{
				intent.setClass(this, ChangePasswordActivity.class);	
				this.startActivity(intent);
				break;
			}
			case 2:
			{
				intent.setClass(this, LoginActivity.class);	
				// Switching account and user info share one request code, so their results are
				// handled the same way.
				this.startActivityForResult(intent,REQUEST_LOGOUT);
				break;
			}			
			case 3:
			{
				intent.setClass(this, UserInfoActivity.class);	
				this.startActivityForResult(intent,REQUEST_LOGOUT);
				break;
			}			
			case 4:
			{
				Dialog dialog=new AlertDialog.Builder(this).setIcon(R.drawable.icon32x32).setTitle("版本信息")
							 .setMessage("当前版本："+getString(R.string.softversionshow)+"\n发布时间："+getString(R.string.softupdatetime)
									 +"\n网站地址："+getString(R.string.WebSite)
									 +"\n软件开发："+getString(R.string.DevelopName)
									 +"\n版权所有："+getString(R.string.CopyRight))
							 .setPositiveButton("确认", new DialogInterface.OnClickListener() {
												// The click listener is empty; the dialog closes by
												// default when its button is pressed.
												public void onClick(DialogInterface dialog,int which)
												{

												}																										
							}).show();
				break;
			}			
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// RESULT_OK and result code 1 are passed on to the caller; any other code leaves this
		// activity's default result, and the screen closes in every case.
		if (requestCode==REQUEST_LOGOUT)
		{			
			if (resultCode==RESULT_OK)
			{
				setResult(RESULT_OK);
			}
			else if (resultCode==REQUEST_LOGOUT) 
			{
				setResult(REQUEST_LOGOUT);
			}			
			finish();
		}
	}	
}
