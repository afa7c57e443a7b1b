package com.evnozo.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Shows the saved user name and password (the password is kept only for automatically
 * registered accounts). Logging out returns result 1, which ManageAccountActivity passes on to
 * main.
 */
public class UserInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuser);
		SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
		((TextView)findViewById(R.id.cusertxt)).setText("用户名：" + sp.getString("username", ""));
		((TextView)findViewById(R.id.cpswtxt)).setText("密码：" + sp.getString("password", ""));
		findViewById(R.id.userlogout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(ManageAccountActivity.REQUEST_LOGOUT);
				finish();
			}
		});
	}
}
