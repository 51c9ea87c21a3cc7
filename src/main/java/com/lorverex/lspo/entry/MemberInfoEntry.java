/*
 * Holds a member's profile as nineteen strings, filled from JSON by parse and passed between
 * components as a Parcelable. parse reads each field with getString, so the first missing key
 * stops the call: fields read before it are set and later ones keep their old values.
 * writeToParcel and createFromParcel move the same nineteen fields in one fixed order, which
 * differs from the declaration order, so the two lists must be changed together.
 */
package com.lorverex.lspo.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 会员信息
 */
public class MemberInfoEntry extends BaseEntry implements Parcelable {

	private String memberName;  //姓名
	private String memberSex;   //性别
	private String memberNation;  //民族
	private String memberEducation; //学历
	private String memberBirthday;  //生日
	private String memberWorktime;  //工作时间
	private String memberJoinPartyTime;  //入党时间
	private String memberTransferCurrentOrg;  //转本党组时间
	private String membeFormalTime;     //转正时间
	private String memberBirthplace;  //出生地址
	private String memberFamilyAddress;  // 家庭地址
	private String memberNowLivingAddress;   //居住地址
	private String memberQQNumber; //QQ
	private String memberWeiXin;  //微信
	private String memberPhone;   //电话
	private String memberCompany; //公司
	private String membermail;  //会员信箱
	private String memberSchool; //毕业学校
	private String memberid_card; //身份证
	
	@Override
	public void parse(JSONObject data) throws Exception {
		// Every key is required, and the catch only rethrows, so a missing key reaches the caller
		// as the same exception.
		try {
			memberName = data.getString("member_name");
			memberSex  = data.getString("member_gender");
			memberNation = data.getString("member_nation");
			memberEducation = data.getString("member_education");
			memberBirthday = data.getString("member_birth");
			memberWorktime = data.getString("member_worktime");
			memberJoinPartyTime = data.getString("join_party_time");
			// Keys do not follow field names here: now_party_time fills memberTransferCurrentOrg,
			// and below, formal_member_time fills membeFormalTime and member_enter fills
			// memberCompany.
			memberTransferCurrentOrg = data.getString("now_party_time");
			setMembeFormalTime(data.getString("formal_member_time"));
			memberBirthplace = data.getString("birth_address");
			memberFamilyAddress = data.getString("home_address");
			memberNowLivingAddress = data.getString("living_address");
			memberQQNumber = data.getString("qq");
			memberWeiXin = data.getString("weixin");
			memberPhone = data.getString("member_phone");
			memberCompany = data.getString("member_enter");
			// These setters, like setMembeFormalTime above, only assign the field, so the result
			// matches the direct assignments.
			setMembermail(data.getString("member_email"));
			setMemberSchool(data.getString("school"));
			setMemberid_card(data.getString("id_card"));
		} catch (Exception e) {
			throw e;
		}
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberSex() {
		return memberSex;
	}

	public void setMemberSex(String memberSex) {
		this.memberSex = memberSex;
	}

	public String getMemberNation() {
		return memberNation;
	}

	public void setMemberNation(String memberNation) {
		this.memberNation = memberNation;
	}

	public String getMemberEducation() {
		return memberEducation;
	}

	public void setMemberEducation(String memberEducation) {
		this.memberEducation = memberEducation;
	}

	public String getMemberBirthday() {
		return memberBirthday;
	}

	public void setMemberBirthday(String memberBirthday) {
		this.memberBirthday = memberBirthday;
	}

	public String getMemberWorktime() {
		return memberWorktime;
	}

	public void setMemberWorktime(String memberWorktime) {
		this.memberWorktime = memberWorktime;
	}

	public String getMemberJoinPartyTime() {
		return memberJoinPartyTime;
	}

	public void setMemberJoinPartyTime(String memberJoinPartyTime) {
		this.memberJoinPartyTime = memberJoinPartyTime;
	}

	public String getMemberTransferCurrentOrg() {
		return memberTransferCurrentOrg;
	}

	public void setMemberTransferCurrentOrg(String memberTransferCurrentOrg) {
		this.memberTransferCurrentOrg = memberTransferCurrentOrg;
	}

	public String getMemberBirthplace() {
		return memberBirthplace;
	}

	public void setMemberBirthplace(String memberBirthplace) {
		this.memberBirthplace = memberBirthplace;
	}

	public String getMemberFamilyAddress() {
		return memberFamilyAddress;
	}

	public void setMemberFamilyAddress(String memberFamilyAddress) {
		this.memberFamilyAddress = memberFamilyAddress;
	}

	public String getMemberQQNumber() {
		return memberQQNumber;
	}

	public void setMemberQQNumber(String memberQQNumber) {
		this.memberQQNumber = memberQQNumber;
	}

	public String getMemberWeiXin() {
		return memberWeiXin;
	}

	public void setMemberWeiXin(String memberWeiXin) {
		this.memberWeiXin = memberWeiXin;
	}

	public String getMemberNowLivingAddress() {
		return memberNowLivingAddress;
	}

	public void setMemberNowLivingAddress(String memberNowLivingAddress) {
		this.memberNowLivingAddress = memberNowLivingAddress;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public String getMemberCompany() {
		return memberCompany;
	}

	public void setMemberCompany(String memberCompany) {
		this.memberCompany = memberCompany;
	}

	/**
	 * No file descriptors or other special objects are written, so the flags are 0.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that createFromParcel must read back exactly;
	 * membeFormalTime, membermail, memberSchool and memberid_card come last, after memberCompany,
	 * not in declaration order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so fields never set by parse still parcel and come back as
		// null.
		dest.writeString(this.memberName);
		dest.writeString(this.memberSex);
		dest.writeString(this.memberNation);
		dest.writeString(this.memberEducation);
		dest.writeString(this.memberBirthday);
		dest.writeString(this.memberWorktime);
		dest.writeString(this.memberJoinPartyTime);
		dest.writeString(this.memberTransferCurrentOrg);
		dest.writeString(this.memberBirthplace);
		dest.writeString(this.memberFamilyAddress);
		dest.writeString(this.memberNowLivingAddress);
		dest.writeString(this.memberQQNumber);
		dest.writeString(this.memberWeiXin);
		dest.writeString(this.memberPhone);
		dest.writeString(this.memberCompany);
		dest.writeString(this.membeFormalTime);
		dest.writeString(this.membermail);
		dest.writeString(this.memberSchool);
		dest.writeString(this.memberid_card);
	}

	/**
	 * Android finds this field by the name CREATOR when rebuilding a MemberInfoEntry from a
	 * Parcel.
	 */
	public static final Creator<MemberInfoEntry> CREATOR = new Creator<MemberInfoEntry>() {
		public MemberInfoEntry createFromParcel(Parcel source) {
			// Fields are assigned straight from the parcel, bypassing parse, so no key checks
			// apply on this path.
			MemberInfoEntry mMember = new MemberInfoEntry();
			mMember.memberName = source.readString();
			mMember.memberSex = source.readString();
			mMember.memberNation = source.readString();
			mMember.memberEducation = source.readString();
			mMember.memberBirthday = source.readString();
			mMember.memberWorktime = source.readString();
			mMember.memberJoinPartyTime = source.readString();
			mMember.memberTransferCurrentOrg = source.readString();
			mMember.memberBirthplace = source.readString();
			mMember.memberFamilyAddress = source.readString();
			mMember.memberNowLivingAddress = source.readString();
			mMember.memberQQNumber = source.readString();
			mMember.memberWeiXin = source.readString();
			mMember.memberPhone = source.readString();
			mMember.memberCompany = source.readString();
			// Read after memberCompany to match the write order; moving any read shifts every
			// later field.
			mMember.membeFormalTime = source.readString();
			mMember.membermail = source.readString();
			mMember.memberSchool = source.readString();
			mMember.memberid_card = source.readString();
			return mMember;
		}

		// Builds an empty array for Parcel to fill with entries.
		public MemberInfoEntry[] newArray(int size) {
			return new MemberInfoEntry[size];
		}
	};

	public String getMembeFormalTime() {
		return membeFormalTime;
	}

	/**
	 * Also called by parse with the formal_member_time value.
	 */
	public void setMembeFormalTime(String membeFormalTime) {
		this.membeFormalTime = membeFormalTime;
	}

	public String getMembermail() {
		return membermail;
	}

	/**
	 * Also called by parse with the member_email value.
	 */
	public void setMembermail(String membermail) {
		this.membermail = membermail;
	}

	public String getMemberSchool() {
		return memberSchool;
	}

	/**
	 * Also called by parse with the school value.
	 */
	public void setMemberSchool(String memberSchool) {
		this.memberSchool = memberSchool;
	}

	public String getMemberid_card() {
		return memberid_card;
	}

	/**
	 * Also called by parse with the id_card value.
	 */
	public void setMemberid_card(String memberid_card) {
		this.memberid_card = memberid_card;
	}
}
