/*
 * Hosts three activities as tabs of one TabHost and lets the layout's radio buttons switch between
 * them. onCreate builds the tabs in initTab, then wires the buttons in init. Each button click
 * selects a tab by its tag string.
 */
package com.lorverex.lspo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

public class PartyBusinessActivity extends TabActivity{

	TabHost tabHost;
	private RadioButton join_party;
	private RadioButton build_party;
	private RadioButton party_comment;
	
	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_business);
		
		initTab();
		init();
		ExitApplication.getInstance().addActivity(this);
	}
	
	public void initTab(){
		tabHost = getTabHost();
		
		// Each tab's tag is also its indicator text, and these tags must match the strings the
		// radio listeners pass to setCurrentTabByTag.
		tabHost.addTab(tabHost.newTabSpec("business_join")
				.setIndicator("business_join")
				.setContent(new Intent(this, PartyBusinessJoinActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("business_buildup")
				.setIndicator("business_buildup")
				.setContent(new Intent(this, PartyBusinessBuildActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("business_comment")
				.setIndicator("business_comment")
				.setContent(new Intent(this, PartyBusinessCommentActivity.class)));
		tabHost.setCurrentTabByTag("business_join");
	}
	
	public void init(){
		join_party = (RadioButton)findViewById(R.id.business_tab_join);
		build_party = (RadioButton)findViewById(R.id.business_tab_build);
		party_comment = (RadioButton)findViewById(R.id.business_tab_comment);
		
		// The listeners read the tabHost field, which is already set because onCreate calls
		// initTab before init.
		join_party.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("business_join");
	
			}
		});
		
		build_party.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("business_buildup");
			}
		});
		
		party_comment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("business_comment");
			}	
		});
	}
	
	
	public void goBack(View view){
		finish();
	}
	
	public void goPersonalSettings(View view){
		
	}
}
