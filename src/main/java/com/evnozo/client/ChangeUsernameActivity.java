/*
 * Changes the user's nickname after the password is confirmed. On success the server returns a new
 * login string, which replaces URLParam.LoginStr in memory and the saved loginstr. The new
 * nickname is saved as username, the value ActionHandle substitutes for {0} in web action URLs. On
 * failure the form stays open, with the server's ReturnCode or the exception message toasted.
 */
package com.evnozo.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;

public class ChangeUsernameActivity  extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cname);
        final EditText cpwd = (EditText) findViewById(R.id.cpwd);
        final EditText newname = (EditText) findViewById(R.id.newname);
        
        Button mnameconfirm = (Button) findViewById(R.id.mnameconfirm);
        
        mnameconfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
	                String Password = cpwd.getText().toString();
	                String NickName = newname.getText().toString();
	                Model.LoginStatusInfo apistatus = User.UserNameEdit(ChangeUsernameActivity.this, Password, NickName);
	                String account_return = apistatus.Status.ReturnCode;
	        		Toast.makeText(ChangeUsernameActivity.this, account_return, Toast.LENGTH_LONG).show();
	        		if(apistatus.Status.Status){
	        		    // Both the in-memory copy and the saved copy are updated, so requests made
	        		    // now and after BootReceiver reloads loginstr use the new string.
	        		    URLParam.LoginStr=apistatus.LoginStr;
	        		    SharedPreferences login_pref = ChangeUsernameActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
	                    SharedPreferences.Editor edit = login_pref.edit();
	                    edit.putString("loginstr", apistatus.LoginStr);
	                    edit.putString("username", NickName);
	                    edit.commit();
						finish();
	        		}
                }catch(Exception e){
                    Toast.makeText(ChangeUsernameActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
       });
    }
}
