/*
 * Holds one parsed version-check reply as plain fields with getters and setters; only
 * setVersionDesc does any work, URL-decoding the text before storing it.
 */
package com.lorverex.lspo.version;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VersionInfoEntry {
	/**
	 * DownloadManager.checkVersionCode compares this as text, not as a number, with the installed
	 * versionCode.
	 */
	private String latestVersion;//新版本号
	private String latestVersionName;//新版本名
	private int updateFlag;//是否强制更新
	private String versionDesc;//更新内容描述
	
	private String downloadUrl;//下载地址
	
	private long fileSize;//文件大小
	
	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	private long appId;
	
	private String areaId;
	private String areaName;
	private String checkSum;

	public String getLatestVersionName() {
		return latestVersionName;
	}

	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	/**
	 * Decodes with URLDecoder using the charset name "unicode". If that name is unsupported, the
	 * exception is caught and the previous value is kept, which is null for a new entry. The text
	 * is decoded twice, once for the log and once to store it.
	 */
	public void setVersionDesc(String versionDesc) {
		try {
			Log.d("==== lspo ====", "description:" + URLDecoder.decode(versionDesc, "unicode"));
			this.versionDesc = URLDecoder.decode(versionDesc, "unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
