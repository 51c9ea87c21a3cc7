/*
 * Constants for version-update support. USER_BASE_URL comes from the system property lspo.server
 * when it is set, otherwise from a built-in default, and Macro.URL_BASE is built from it. The APK
 * paths join the external storage directory with a fixed suffix once, at class load.
 */
package com.lorverex.lspo.version;

import android.os.Environment;

/**
 * 版本更新
 */
public final class Const {

	/** 是否是调试模式 */
	public static final boolean debug = false;

	/** 基础地址: 系统属性 lspo.server 可指向别的服务器 */
	public static final String USER_BASE_URL = System.getProperty("lspo.server",
            "http://203.0.113.10:8080");
	/** 检查apk版本 */
	public static final String apkCheckUpdateUrl = "/dangjian/laoshanparty/v1/version/";

	/** APK下载的地址 */
	public static final String downloadUrl = "";

	/** APK文件名 */
	public static final String apkName = "CropHeader.apk";
	/** APK下载到本地的路径 */
	public static final String apkSavepath = Environment
			.getExternalStorageDirectory() + "/LSPO/data/LSPO.apk";

	public static final String debugfile = Environment
			.getExternalStorageDirectory() + "/Header/data/CropHeader.apk";

	/** APP版本号 */
	public static String APP_VERSION = "1.00.1.2.2";
	/**
	 * Unlike the constants above, the version and package fields are non-final and can be
	 * overwritten at runtime.
	 */
	public static String APP_VERSION_CODE = "1";
	public static String APP_PACKAGE_NAME = "";

	/**
	 * 广播ID
	 */
	public static final String broadcast_version_update = "com.lorverex.lspo.versionUpdate";

	/**
	 * 自动更新的时间间隔:hour
	 */
	public static final int defaultMinUpdateHours = 48;
	public static String APPKey = "1";
}
