/*
 * Holds app-wide values as public statics: fixed codes and keys, display labels, and mutable
 * fields that any class can read or overwrite to share login, confirmation and screen-size state.
 * URL_BASE joins the server root from Const with a fixed path, and URL appends API_VERSION to it
 * to build every endpoint. The four log-level ints drive the switch in LogUtil.log, and
 * CurrentUserName is spliced into several URL fields.
 */
package com.lorverex.lspo.global;

public class Macro {
    //接口版本
	public static final String API_VERSION="v1";
    public static final String API_LIFE="";
    
    //问询答复
    public static final int QUESTION_ONLY=0;
    public static final int QUESTION_REPLY=1;

    //电话号码
    public static final String COUNTRY_INDEX = "+86";
    
    //是否勾选了
    public static final int IS_CHECKED=1;
    public static final int NOT_CHECKED=0;
    
    // 服务器地址
    public static final String URL_BASE = com.lorverex.lspo.version.Const.USER_BASE_URL + "/dangjian/laoshanparty/";

    // sharedPreferences
    public static final String spRefreshTime = "refresh";
    /**
     * Key names for refresh-related SharedPreferences entries, one per content category; changing
     * a value means entries stored under the old key are no longer found.
     */
    public static final String spRefreshNotice = "notice";
    public static final String spRefreshPolicy = "policy";
    public static final String spRefreshSpirit = "spirit";
    public static final String spRefreshPartyWork = "partyWork";
    public static final String spRefreshLifeTips = "lifeTips";
    public static final String spRefreshPioneer = "pioneer";
    
    public static final String sp_user = "user";
    public static final String spUserName = "userName";
    public static final String spUserRealName = "userRealName";
    public static final String spUserIdCard = "userIdCard";
    public static final String spUserOrg = "userOrg";
    
    public static final String spUserLevel = "userLevel";
    public static final String spUserConfirming = "userConfirming";

    public static final String memberName = "member_name";
    
    // 用户认证级别
    public static final int ConfirmLevelManager = 2;
    /**
     * Confirm_level below starts at 0, which matches neither of these two levels.
     */
    public static final int ConfirmLevelMember = 1;
    
    /**
     * These flags are boxed Booleans, so assigning null would make unboxing them in a condition
     * throw NullPointerException.
     */
    public static Boolean Login_state = false;
	public static Boolean DEBUG_MODE = false;
	public static final String TAG = "==== lspo ====";
	
	/**
	 * These are case labels in LogUtil.log, so they must stay compile-time constants with distinct
	 * values; any other int passed there is ignored.
	 */
	public static final int LogLevelDebug=0;
	public static final int LogLevelInfo=1;
	public static final int LogLevelError=2;
	public static final int LogLevelWarn=3;
	
	public static int Confirm_level=0;
	public static String ConfirmRealName="";
	public static String ConfirmRealIdentity="";
	public static String ConfirmRealOrganization="";
	/**
	 * URL reads this once, when its static fields initialise, so a name set later does not change
	 * URL strings already built.
	 */
	public static String CurrentUserName="";
	
	public static boolean During_Confirm=false;
	
	//每页请求结果的最大条数
	public static final int RESULTS_PAGE_SIZE = 10;

	//两个性别
	public static final String MALE = "男";
	public static final String FEMALE = "女";
	
	//我的——党员信息——个人信息
    public static final String MemberInfosex="性别：";
    public static final String MemberInfoname="党员姓名：";
    public static final String MemberInfonation="民族：";
    public static final String MemberInfobirthday="出生日期：";
    public static final String MemberInfobirthplace="出生地：";
    public static final String MemberInfoworkTime="参加工作时间：";
    public static final String MemberInfoeducation="学历：";
    public static final String MemberInfoJoinTime = "入党时间：";
    public static final String MemberInfotransferTime = "加入现有组织时间：";
    public static final String MemberInfoLivingAddress = "现在居住地址：";
    public static final String MemberInfoFamilyAddress = "家庭住址";
    public static final String MemberInfoQQ = "QQ：";
    public static final String MemberInfoWeixin = "微信：";
    
    //党员信息
    public static final String partyInfo = "党员信息";
    public static final String partyInfoPersonal = "personal_info";
    public static final String partyInfoMember = "member_info";
    //生活小贴士
    public static final String partyLife = "生活小贴士";
    public static final String PartyLifeTitle = "[女人做好十点远离癌症]";
    public static final String PartyLifeContent = "①抛弃洁癖：过度干净会减弱人体对细菌的敏感度，使病菌大肆繁殖②远离碳酸饮料：会影响人体吸收钙，导致骨质疏松③服用叶酸④不要太瘦⑤不要吸烟：吸烟女性易患宫颈癌⑥晒太阳⑦多吃香蕉：获取色氨酸，预防抑郁症⑧早生孩子：降低患乳腺癌几率⑨坚持锻炼⑩保持规律的性生活";
    
    //惠企政策
    public static final String partyPolicy = "惠企政策";
	
	//党务秘书
    public static final String partySecretary = "党务秘书";
    public static final String partySecretaryNotify = "party_secretary_notify";
    public static final String partySecretaryMind = "party_secretary_mind";
    public static final String partySecretaryActive = "party_secretary_active";
    public static final String partySecretarySuggest = "party_secretary_suggest";
    
    //业务办理
    public static final String partyBusiness = "业务办理";
    public static final String partyBusinessBuild = "business_buildup";
    public static final String partyBusinessJoin = "business_join";
    public static final String partyBusinessComment = "business_comment";
    
    //咨询服务
    public static final String partyService = "咨询服务";
    public static final String PartyServiceAnswer = "answersdfljsdlfj";
    public static final String PartyServiceQuestion = "sdflsdfjlsdjflsj";
        
    
	//屏幕尺寸
	public static int winHeight;
	/**
	 * Both stay 0 until code assigns the screen size, so reading them earlier yields 0.
	 */
	public static int winWidth;
	
}
