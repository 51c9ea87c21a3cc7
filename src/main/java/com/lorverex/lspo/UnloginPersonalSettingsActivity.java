/*
 * Shows the settings screen for a user who is not logged in, with buttons that open the feedback,
 * about and login screens. The activity is its own click listener: init binds the three buttons to
 * it, and onClick picks the target screen by view id. The back or home key, or the goBack view
 * callback, brings MainActivity forward and then finishes this screen. onCreate also registers the
 * activity with the shared ExitApplication instance.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class UnloginPersonalSettingsActivity extends Activity implements View.OnClickListener {
    private Button login;
    private Button about_us;
    private Button go_to_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView, because findViewById only finds the buttons once
        // this layout is inflated.
        setContentView(R.layout.activity_un_regisiter_personal);
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Takes a View so that it can be bound as a click handler, for example from the layout; the
     * argument itself is ignored.
     */
    public void goBack(View v){
        Intent intent = new Intent(UnloginPersonalSettingsActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing MainActivity in the task to the front
        // instead of stacking a new copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        UnloginPersonalSettingsActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(UnloginPersonalSettingsActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // After the redirect, the key still goes to super.onKeyDown, so the default handling
            // also runs.
            UnloginPersonalSettingsActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init(){
        go_to_feedback = (Button)findViewById(R.id.unlogin_go_to_feedback);
        go_to_feedback.setOnClickListener(this);
        about_us = (Button)findViewById(R.id.unlogin_about_us);
        about_us.setOnClickListener(this);
        login = (Button)findViewById(R.id.go_to_login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids outside these three cases fall through the switch and do nothing.
        switch(v.getId()){
            case R.id.unlogin_go_to_feedback:
                Intent fdintent = new Intent(UnloginPersonalSettingsActivity.this,
                        SettingsAdviseActivity.class);
                startActivity(fdintent);
                break;
            case R.id.unlogin_about_us:
                Intent UsIntent = new Intent(UnloginPersonalSettingsActivity.this, SettingsAboutActivity.class);
                startActivity(UsIntent);
                break;
            case R.id.go_to_login:
                Intent LoginIntent = new Intent(UnloginPersonalSettingsActivity.this, LoginActivity.class);
                startActivity(LoginIntent);
                break;
        }
    }
}
