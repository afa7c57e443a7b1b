/*
 * Reads the trimmed name and password when the button is tapped and calls User.login with them on
 * the click's own thread. On Status true, the returned LoginStr becomes URLParam.LoginStr and is
 * written to the "login" preferences together with the name and an empty password. Any other
 * reply, or an exception, leaves the screen open and shows a toast.
 */
package com.evnozo.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnozo.client.api.Model.LoginStatusInfo;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;

/**
 * Login screen. A successful login makes the login string current, saves it as RegActivity saves
 * a new account, and returns RESULT_OK. A refusal shows the server's ReturnCode.
 */
public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText username=(EditText)findViewById(R.id.username);
		final EditText password=(EditText)findViewById(R.id.password);
		Button login=(Button)findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// trim() makes a field that holds only spaces count as empty, so it is not sent.
				String uname=username.getText().toString().trim();
				String pwd=password.getText().toString().trim();
				// 用户名或密码为空时不提交
				if (uname.equals("") || pwd.equals(""))
					return;
				try {
					// The reply's Status decides the outcome; a reply without a "Status" object
					// parses as Status false and is treated as a refusal.
					LoginStatusInfo lsi=User.login(LoginActivity.this, uname, pwd);
					if (lsi.Status.Status) {
						URLParam.LoginStr=lsi.LoginStr;
						SharedPreferences.Editor editor=getSharedPreferences("login", Context.MODE_PRIVATE).edit();
						editor.putString("loginstr", lsi.LoginStr);
						editor.putString("username", uname);
						// A manual login clears any password kept from automatic registration, so
						// UserInfoActivity shows an empty password afterwards.
						editor.putString("password", "");
						// commit() writes synchronously, so the three values are stored before
						// setResult and finish run.
						editor.commit();
						setResult(RESULT_OK);
						finish();
					}
					else {
						Toast.makeText(LoginActivity.this, lsi.Status.ReturnCode, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// When the call throws, nothing is saved and the screen stays open; the toast
					// shows the exception's message.
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
