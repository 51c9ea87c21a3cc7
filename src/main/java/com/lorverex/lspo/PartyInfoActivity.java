/*
 * Hosts two tabs, each running its own activity: the personal-info screen under tag personal_info
 * and the member list under member_info, with member_info selected first. The layout's two radio
 * buttons switch tabs by these same tags, so the strings in initTab and init must match.
 */
package com.lorverex.lspo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

public class PartyInfoActivity extends TabActivity {
	
	private Context mContext;
	TabHost tabHost;
	
	private RadioButton party_info_personal;
	private RadioButton party_info_member;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.activity_party_info);
        // initTab must run before init, because the click listeners use the tabHost field that
        // initTab sets.
        initTab();
        init();
        ExitApplication.getInstance().addActivity(this);
    }
	
	public void initTab(){
		tabHost = getTabHost();
		tabHost.addTab(tabHost
                .newTabSpec("personal_info")
                .setIndicator("personal_info")
                .setContent(new Intent(this, PartyInfoPersonalActivity.class)));
		tabHost.addTab(tabHost
                .newTabSpec("member_info")
                .setIndicator("member_info")
                .setContent(new Intent(this, PartyInfoMemberActivity.class)));
		// Selecting by tag works only because the spec above was created with this exact name.
		tabHost.setCurrentTabByTag("member_info");
	}
	
	public void init(){
		party_info_personal  = (RadioButton)this.findViewById(R.id.main_tab_personal);
		party_info_member = (RadioButton)this.findViewById(R.id.main_tab_member);
		
		party_info_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("personal_info");
			}
		});
		
		party_info_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("member_info");
			}
		});
	}

	public void goBack(View v){
		this.finish();
	}
	public void goPersonalSettings(View v){}
	 
}
