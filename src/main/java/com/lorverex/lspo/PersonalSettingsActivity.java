/*
 * Settings menu for a logged-in user: each button opens a settings screen, and the logout button
 * ends the session. Logout blanks the login and confirmation fields held in Macro, writes those
 * blank values into the private "user" preferences, then replaces this screen with
 * UnloginPersonalSettingsActivity. Leaving through goBack or the Back key starts MainActivity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so a running instance is brought forward rather than stacked
 * again, and finishes this screen.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lorverex.lspo.global.Macro;

public class PersonalSettingsActivity extends Activity implements View.OnClickListener {

	private Button party_go_to_confirm;
	private Button go_to_safe;
	private Button go_to_feedback;
	private Button manager_go_to_confirm;
	private Button unlogin;
	private Button about_us;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_settings);
		init();
		
		ExitApplication.getInstance().addActivity(this);
	}

	public void goBack(View view) {
		Intent intent = new Intent(PersonalSettingsActivity.this,
				MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys bring MainActivity forward and finish; the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(PersonalSettingsActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every button listed here must exist in the layout, since each findViewById result is used
	 * without a null check.
	 */
	private void init() {
		party_go_to_confirm = (Button) findViewById(R.id.party_go_to_confirm);
		party_go_to_confirm.setOnClickListener(this);

		go_to_safe = (Button) findViewById(R.id.go_to_safe);
		go_to_safe.setOnClickListener(this);
		go_to_feedback = (Button) findViewById(R.id.go_to_feedback);
		go_to_feedback.setOnClickListener(this);
		manager_go_to_confirm = (Button) findViewById(R.id.manger_go_to_confirm);
		manager_go_to_confirm.setOnClickListener(this);
		unlogin = (Button)findViewById(R.id.unlogin_btn);
		unlogin.setOnClickListener(this);
		about_us = (Button) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.party_go_to_confirm:
			Intent confirmintent = new Intent(PersonalSettingsActivity.this, SettingsPartyConfirmActivity.class);
			startActivity(confirmintent);
			break;
		case R.id.manger_go_to_confirm:
			Intent mcintent = new Intent(PersonalSettingsActivity.this, SettingsManagerConfirmActivity.class);
			startActivity(mcintent);
			break;
		case R.id.go_to_safe:
			Intent safepintent = new Intent(PersonalSettingsActivity.this, SettingsAccountActivity.class);
			startActivity(safepintent);
			break;
		case R.id.go_to_feedback:
			Intent fdintent = new Intent(PersonalSettingsActivity.this, SettingsAdviseActivity.class);
			startActivity(fdintent);
			break;
		case R.id.about_us:
			Intent auintent = new Intent(PersonalSettingsActivity.this, SettingsAboutActivity.class);
			startActivity(auintent);
			break;
		case R.id.unlogin_btn:
			// The Macro fields are cleared first because the preference writes below copy their
			// now-blank values.
			Macro.CurrentUserName ="";
			Macro.Confirm_level = 0;
			Macro.ConfirmRealIdentity ="";
			Macro.ConfirmRealName ="";
			Macro.ConfirmRealOrganization="";
			Macro.During_Confirm = false;	
			// commit writes synchronously, so the stored values are already blank when the log
			// line reads userLevel back.
			SharedPreferences mPerfs = getSharedPreferences("user", Activity.MODE_PRIVATE);
			mPerfs.edit().putString("userName",Macro.CurrentUserName).
			putString("userRealName", Macro.ConfirmRealName).
			putString("userIdCard",Macro.ConfirmRealIdentity).
			putString("userOrg",Macro.ConfirmRealOrganization).
			putInt("userLevel",Macro.Confirm_level).
			putBoolean("userConfirming", Macro.During_Confirm).commit();
			// The default 10 appears only if userLevel is absent; after the commit it reads 0.
			Log.d("==== lspo ====", "user_Level:" + mPerfs.getInt("userLevel", 10));
			
			Intent logout = new Intent(PersonalSettingsActivity.this, UnloginPersonalSettingsActivity.class);
			startActivity(logout);
			// Finishing removes this logged-in menu from the back stack.
			finish();
			
			break;
		}
			
	}

}
