/*
 * Shows one member's profile. onCreate inflates the detail layout and calls initView. initView
 * reads a MemberInfoEntry parcelable from the launching Intent under the "object" key, copies each
 * of its string fields into the matching TextView, and picks the header drawable from the sex
 * field. The activity then registers itself with the shared ExitApplication instance, and goBack
 * closes the screen.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverex.lspo.entry.MemberInfoEntry;
import com.lorverex.lspo.global.LogUtil;
import com.lorverex.lspo.global.Macro;

/**
 * 党员详细信息
 */
public class MemberInfoDetailActivity extends Activity {

	private ImageView headerImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info_detail);
		
		initView();
		
		// Registration comes after the views are filled, so this line is reached only if initView
		// finished without throwing.
		ExitApplication.getInstance().addActivity(this);
	}
	
	private void initView(){
		ImageView headerImg = (ImageView)findViewById(R.id.member_info_detail_header);
		TextView memeberName = (TextView)findViewById(R.id.member_info_name);
		TextView memeberSex = (TextView)findViewById(R.id.member_info_sex);
		TextView memeberNation = (TextView)findViewById(R.id.member_info_nation);
		TextView memeberEducation = (TextView)findViewById(R.id.member_info_education);
		TextView memeberBirthday = (TextView)findViewById(R.id.member_info_birthday);
		TextView memeberWorktime = (TextView)findViewById(R.id.member_info_worktime);
		TextView memeberJointime = (TextView)findViewById(R.id.member_info_jointime);
		TextView memeberTransfertime = (TextView)findViewById(R.id.member_info_transfertime);
		TextView memeberBirthplace = (TextView)findViewById(R.id.member_info_birthplace);
		TextView memeberFamilyAddress = (TextView)findViewById(R.id.member_info_family_address);
		TextView memeberLivingAddress = (TextView)findViewById(R.id.member_info_living_address);
		TextView memeberQQ = (TextView)findViewById(R.id.member_info_qqnumber);
		TextView memeberWeixin = (TextView)findViewById(R.id.member_info_weixin);
		TextView memeberPhone = (TextView)findViewById(R.id.member_info_phone);
		TextView memberCompany = (TextView)findViewById(R.id.member_info_company);
		
		Intent intent = getIntent();
		// The caller must put a MemberInfoEntry under "object"; if it is missing, entry is null
		// and the first getter below throws, so the screen never appears.
		MemberInfoEntry entry = intent.getParcelableExtra("object");
		
		String memeberNamestr = entry.getMemberName();
		String memeberSexstr = entry.getMemberSex();
		String memeberNationstr = entry.getMemberNation();
		String memeberEducationstr = entry.getMemberEducation();
		String memeberBirthdaystr = entry.getMemberBirthday();
		String memeberWorktimestr = entry.getMemberWorktime();
		String memeberJointimestr = entry.getMemberJoinPartyTime();
		String memeberTransferstr = entry.getMemberTransferCurrentOrg();
		String memeberBirthplacestr = entry.getMemberBirthplace();
		String memeberLivingAddressstr = entry.getMemberNowLivingAddress();
		String  memeberFamilyAddressstr = entry.getMemberFamilyAddress();
		String memberQQstr = entry.getMemberQQNumber();
		String memeberWeixinstr = entry.getMemberWeiXin();
		String memeberPhonestr = entry.getMemberPhone();
		String memberCompanystr = entry.getMemberCompany();
		
		LogUtil.log("Member", "sdf", Macro.LogLevelDebug);
		
		// Only the exact string "男" selects the male header; any other value, including an empty
		// string, falls to the female one, while a null sex throws here because equals is called
		// on it.
		if(memeberSexstr.equals("男")){
			headerImg.setImageResource(R.drawable.male_header);
		}else{
			headerImg.setImageResource(R.drawable.female_header);
		}
		// Each TextView receives its entry value unchanged, with no formatting; the birthday and
		// the work, join and transfer times are shown as whatever strings the entry holds.
		memeberName.setText(memeberNamestr);
		memeberSex.setText(memeberSexstr);
		memeberNation.setText(memeberNationstr);
		memeberEducation.setText(memeberEducationstr);
		memeberBirthday.setText(memeberBirthdaystr);
		memeberWorktime.setText(memeberWorktimestr);
		memeberJointime.setText(memeberJointimestr);
		memeberTransfertime.setText(memeberTransferstr);
		memeberBirthplace.setText(memeberBirthplacestr);
		memeberLivingAddress.setText(memeberLivingAddressstr);
		memeberFamilyAddress.setText(memeberFamilyAddressstr);
		memeberQQ.setText(memberQQstr);
		memeberWeixin.setText(memeberWeixinstr);
		memeberPhone.setText(memeberPhonestr);
		memberCompany.setText(memberCompanystr);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; finishing pops this screen and returns to
	 * whatever activity launched it.
	 */
	public void goBack(View view){
		finish();
	}
	
	public void goPersonalSettings(View view){
		
	}
	

}
