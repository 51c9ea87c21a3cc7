package com.lorverex.lspo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorverex.lspo.global.Macro;

/**
 * Account settings screen: shows the current account and opens the password or email change
 * screens from one shared click handler.
 */
public class SettingsAccountActivity extends Activity implements View.OnClickListener{
	private Button change_pass_word;
	private Button change_email_address;
	private TextView userName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_account);
		change_pass_word = (Button)findViewById(R.id.change_password);
		change_email_address = (Button)findViewById(R.id.change_mail);
		userName = (TextView)findViewById(R.id.account_name);
		// Same Macro.CurrentUserName that the password screen locks into its name field.
		userName.setText("当前账号：" + Macro.CurrentUserName);
		change_pass_word.setOnClickListener(this);
		change_email_address.setOnClickListener(this);
        
 		//将此activity添加到ActivityList中
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch on the clicked view's id. Ids without a case are ignored.
		switch (v.getId()) {
		case R.id.change_password:
			Intent intent = new Intent(SettingsAccountActivity.this, SettingChangePassword.class);
			startActivity(intent);
			break;
		case R.id.change_mail:
			Intent mail_intent = new Intent(SettingsAccountActivity.this, SettingChangeEmail.class);
			startActivity(mail_intent);
			break;
		default:
			break;
		}
	}

	public void goBack(View v)
	{
		finish();
	}
}
