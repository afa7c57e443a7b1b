/*
 * Handles the registration form: on a tap of the register button it reads four fields, requires a
 * non-empty username and password, and calls User.register. On success the login string goes into
 * URLParam.LoginStr and the "login" preferences with the username, and the screen returns
 * RESULT_OK to its caller. A refusal or an exception shows a toast and keeps the screen open.
 */
package com.evnozo.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnozo.client.api.Model.LoginStatusInfo;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;

public class RegActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userreg);
		final EditText username=(EditText)findViewById(R.id.regname);
		final EditText password=(EditText)findViewById(R.id.regpassword);
		final EditText phone=(EditText)findViewById(R.id.regphone);
		final EditText email=(EditText)findViewById(R.id.regmail);
		Button reg=(Button)findViewById(R.id.reg);
		reg.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Input is trimmed, so a name or password made only of spaces counts as empty.
				String uname=username.getText().toString().trim();
				String pwd=password.getText().toString().trim();
				String pn=phone.getText().toString().trim();
				String em=email.getText().toString().trim();
				// Phone and email may be empty; an empty username or password makes the tap do
				// nothing and show no message.
				if ((uname!=null)&&(pwd!=null)&&(!uname.equals("")) && (!pwd.equals("")))
				{
					try
					{
						LoginStatusInfo lsi=User.register(RegActivity.this, uname, pwd, pn, em);
						// When registration is refused, the server's message is shown and the
						// screen stays open.
						if (lsi.Status.Status)
						{
							URLParam.LoginStr=lsi.LoginStr;
							SharedPreferences loginsp=RegActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
							Editor logineditor=loginsp.edit();
							logineditor.putString("loginstr", lsi.LoginStr);
							logineditor.putString("username", uname);
							// The password is stored as an empty string, so only the login string
							// and the username are kept.
							logineditor.putString("password","");
							logineditor.commit();
							// Tells the caller that registration succeeded and the user is now
							// logged in.
							setResult(RESULT_OK);
							finish();
						}
						else
							Toast.makeText(RegActivity.this, lsi.Status.ReturnCode, Toast.LENGTH_LONG).show();
					}
					catch (Exception e)
					{
						// The error is shown, and the screen stays open with the input unchanged.
						e.printStackTrace();
						Toast.makeText(RegActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
								
				}
			}
		});
	}
}
