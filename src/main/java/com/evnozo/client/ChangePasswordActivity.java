/*
 * Shows a form for the old and new password and sends both to the server when confirm is tapped.
 * The server's ReturnCode is toasted on success and on failure. Only on success is the saved
 * password cleared and the screen closed. A thrown error is toasted and the form stays open.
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
import com.evnozo.client.api.User;

public class ChangePasswordActivity  extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cpwd);
        final EditText oldpwd = (EditText) findViewById(R.id.oldpwd);
        final EditText newpwd = (EditText) findViewById(R.id.newpwd);
        
        Button mpwdconfirm = (Button) findViewById(R.id.mpwdconfirm);
        
        mpwdconfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
	                String OldPassword = oldpwd.getText().toString();
	                String NewPassword = newpwd.getText().toString();
	                Model.APIStatus apistatus = User.UserPswEdit(ChangePasswordActivity.this, OldPassword, NewPassword);
	                String account_return = apistatus.Status.ReturnCode;
	        		Toast.makeText(ChangePasswordActivity.this, account_return, Toast.LENGTH_LONG).show();
	        		if(apistatus.Status.Status){
	                    SharedPreferences login_pref = ChangePasswordActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
	                    SharedPreferences.Editor edit = login_pref.edit();
			            // Only the stored password is blanked; the stored loginstr is left as it
			            // is.
			            edit.putString("password", "");
			            edit.commit();
	        		   finish();
	        		}
                }catch(Exception e){
                    Toast.makeText(ChangePasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
       });
    }
}
