/*
 * Hosts four tab pages under a TabActivity, each an Intent launching its own activity, and
 * switches among them from four radio buttons in the layout by tab tag. initTab adds the tabs and
 * picks the starting one, then init binds the buttons; both depend on setContentView having run
 * first. When Macro.Confirm_level is below Macro.ConfirmLevelMember, the suggest tab still exists
 * but does not start selected, its button is disabled and hidden, and the notify button is
 * checked.
 */
package com.lorverex.lspo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lorverex.lspo.global.Macro;

//党建书记
public class PartySecretaryActivity extends TabActivity{
	private RadioButton s_party_suggest;
	private RadioButton s_party_notify;
	private RadioButton s_party_active_info;
	private RadioButton s_party_mind;
	
	private Context mContext;
	TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply the TabHost that getTabHost returns and the four secretary_tab_*
		// radio buttons.
		setContentView(R.layout.activity_party_secretary);
		mContext = this;
		
		initTab();
		init();
		ExitApplication.getInstance().addActivity(this);
	}
	
	//初始化Tab标签
	public void initTab(){
		// The tags given to newTabSpec are the same strings the button listeners pass to
		// setCurrentTabByTag, so renaming one requires renaming the other.
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("party_secretary_suggest")
				.setIndicator("party_secretary_suggest")
				.setContent(new Intent(this, PartySecretarySuggestActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("party_secretary_notify")
				.setIndicator("party_secretary_notify")
				.setContent(new Intent(this, PartySecretaryNotifyActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("party_secretary_active")
				.setIndicator("party_secretary_active")
				.setContent(new Intent(this, PartySecretaryActiveActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("party_secretary_mind")
				.setIndicator("party_secretary_mind")
				.setContent(new Intent(this, PartySecretaryMindActivity.class)));
		// Members and above start on suggest; lower levels start on notify, matching the hidden
		// suggest button in init.
		if(Macro.Confirm_level >= Macro.ConfirmLevelMember)
			tabHost.setCurrentTabByTag("party_secretary_suggest");
		else
			tabHost.setCurrentTabByTag("party_secretary_notify");
	}
	
	//初始化
	public void init(){
		s_party_suggest = (RadioButton)findViewById(R.id.secretary_tab_suggest);
		s_party_notify = (RadioButton)findViewById(R.id.secretary_tab_notify);
		s_party_active_info = (RadioButton)findViewById(R.id.secretary_tab_active);
		s_party_mind = (RadioButton)findViewById(R.id.secretary_tab_mind);
		
		// The suggest tab stays in the host; only its button is turned off.
		if(Macro.Confirm_level < Macro.ConfirmLevelMember){
			s_party_suggest.setEnabled(false);
			s_party_notify.setChecked(true);
			s_party_suggest.setVisibility(View.GONE);
		}
		//Tab跳转选项
		s_party_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("party_secretary_suggest");
			}
		});
		
		s_party_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("party_secretary_notify");
			}
		});
		
		s_party_active_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("party_secretary_active");
			}
		});
		
		s_party_mind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("party_secretary_mind");
			}
		});
	}
	
	public void goBack(View v){
		finish();
	}
	
	public void goPersonalSettings(View v){
		
	}
}
