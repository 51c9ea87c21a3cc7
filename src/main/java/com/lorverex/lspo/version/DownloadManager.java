/*
 * Checks a server for a newer build of the app and reacts on the thread that built the manager.
 * checkDownload runs the request on a worker thread, stores the parsed reply in versionEntry, and
 * posts one result code to handler. handler then shows the update dialog, sends a broadcast or
 * shows a toast, depending on needDialog and isAccord. Automatic checks are throttled through a
 * private preferences file that keeps the last check day and the time the user chose to update
 * later. The dialog's buttons either record that time or start the download and install task.
 */
package com.lorverex.lspo.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorverex.lspo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
	private static final String TAG = "DownloadManager";
	static final int CHECK_FAIL = 0;
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;

	private Context mContext;
	/**
	 * When true, checkDownload skips the once-a-day throttle; the failure and up-to-date toasts
	 * appear only when both isAccord and needDialog are true.
	 */
	private boolean isAccord;
	private boolean needDialog;

	private AlertDialog noticeDialog;

	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread in checkDownload and read later on the handler's thread by the
	 * dialog and its download button; it stays null until a reply parses.
	 */
	private VersionInfoEntry versionEntry = null;

	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DownloadManager(Context mContext, boolean isAccord, boolean needDialog) {
		this.mContext = mContext;
		this.isAccord = isAccord;
		this.needDialog = needDialog;
	}

	public void checkDownload() {
		// The network call cannot run on the main thread, so the whole check runs here and reports
		// back only through handler messages.
		new Thread() {
			public void run() {
				boolean primaryConnected = IntentUtil.isConnect(mContext);
				if (!primaryConnected) {
					Log.d(TAG, "net work check fail");
					handler.sendEmptyMessage(CHECK_NETFAIL);
				} else if (checkTodayUpdate() || isAccord == true) {

					// checkTodayUpdate is evaluated first even for manual checks, so it still
					// rewrites the stored check date; when it is false and isAccord is false, no
					// request is made and no message is posted.
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("appKey", Const.APPKey);
					Const.APP_PACKAGE_NAME = getPackageName();
					paramMap.put("packageName", Const.APP_PACKAGE_NAME);
					Const.APP_VERSION_CODE = getVersionCode();
					paramMap.put("currentVersion", Const.APP_VERSION_CODE);
					// A null result, from any HTTP or parse failure, becomes CHECK_FAIL below.
					versionEntry = HttpRequestUtil.getSourceResult(Const.USER_BASE_URL + Const.apkCheckUpdateUrl, 
							paramMap, mContext);
					try {
						if (versionEntry != null) {
							if (checkVersionCode()) {//有新版本
								handler.sendEmptyMessage(CHECK_SUCCESS);
							} else {
								handler.sendEmptyMessage(CHECK_NOUPGRADE);
							}
						} else {
							handler.sendEmptyMessage(CHECK_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(CHECK_FAIL);
					}
				}
			};
		}.start();
	}

	/**
	 * Built by the no-argument Handler constructor while DownloadManager is constructed, so it
	 * binds to that thread's Looper; the manager must be created on a thread that has one,
	 * normally the main thread, where the dialog and toasts then run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_SUCCESS:
				if (needDialog) {
					showNoticeDialog();
				} else {
					Log.d(TAG, "sam add =========== send broadcast");
					// Without a dialog, a newer version is announced only through this broadcast
					// action, with no version details attached.
					Intent intent = new Intent("com.lorverex.lspo.versionUpdate");
					mContext.sendBroadcast(intent);
				}
				break;
			case CHECK_FAIL:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_NOUPGRADE:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_NETFAIL:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showNoticeDialog() {
		noticeDialog = new AlertDialog.Builder(mContext).create();
		// The display width is read so the dialog can be stretched to full screen width once
		// shown.
		int screenWidth = noticeDialog.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		noticeDialog.show();
		// setLayout and setContentView come after show(), so the custom layout replaces the
		// dialog's own content; the findViewById calls below need that layout in place.
		noticeDialog.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
		noticeDialog.getWindow().setContentView(R.layout.pop_update_version);
		TextView versionPrompt = (TextView) noticeDialog.getWindow()
				.findViewById(R.id.versionInfo);
		TextView prompt = (TextView) noticeDialog.getWindow().findViewById(R.id.updateInfo);
		prompt.setText(versionEntry.getVersionDesc().toString());
		versionPrompt.setText("更新提示" + "(V" + versionEntry.getLatestVersionName() + ")");
		TextView updateLater = (TextView) noticeDialog.getWindow()
				.findViewById(R.id.update_later);
		updateLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "go to update later");
				noticeDialog.dismiss();
				// The time stored here as UPDATE_DATE holds back automatic checks until
				// Const.defaultMinUpdateHours have passed.
				laterUpdate();
			}
		});
		TextView updateNow = (TextView) noticeDialog.getWindow()
				.findViewById(R.id.update_now);
		updateNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String savePath = Const.apkSavepath;
				Log.d(TAG, "go to downFile" + savePath);
				DownloadCallback callback = new DownloadInstall(mContext, savePath,
						versionEntry.getLatestVersionName(), versionEntry.getLatestVersion());
				DownloadAsyncTask task = new DownloadAsyncTask(callback, mContext);
				task.execute(versionEntry.getDownloadUrl(), savePath);
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * On first launch (both keys empty) this stores a full timestamp as the check date and allows
	 * the check. Otherwise it stores today's date, then tests the values read earlier. A same-day
	 * check date blocks the check, and so does a later-click time fewer than
	 * Const.defaultMinUpdateHours hours ago.
	 */
	private boolean checkTodayUpdate() {
		boolean checkresult = true; // true 检查更新； false 不检查更新
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		String lastCheckDate = sharedPreference.getString(UpdateShared.CHECK_DATE, "");
		String lastUpdateDate = sharedPreference.getString(UpdateShared.UPDATE_DATE, "");
		Log.d(TAG + "---------------checkDate------------", lastCheckDate);
		Log.d(TAG + "---------------updateDate------------", lastUpdateDate);

		if ("".equals(lastCheckDate) && "".equals(lastUpdateDate)) {// 程序初始安装
			Log.d(TAG, "new install APK");
			String fulldate = secondFormat.format(new Date());
			sharedPreference.edit().putString(UpdateShared.CHECK_DATE, fulldate).commit();
		} else {
			// Runs after the reads, so lastCheckDate still holds the previous value during the
			// tests.
			alreayCheckTodayUpdate();
			try {
				// After first launch CHECK_DATE holds a full timestamp, which never equals a
				// day-only string, so the next run goes on to the hours test.
				if (lastCheckDate.equalsIgnoreCase(dayFormat.format(new Date()))) {
					checkresult = false;
				} else {// 相隔48小时再次提示更新
					// If UPDATE_DATE was never written, parsing the empty string throws, the catch
					// leaves checkresult true, and the check proceeds.
					Date lastTime = secondFormat.parse(lastUpdateDate);
					// Whole hours by integer division: 108,000,000 ms gives 108,000 s, then 30
					// hours; 3,599,999 ms gives 0.
					long time = (new Date().getTime() - lastTime.getTime()) / 1000 / 3600;
					if (time < Const.defaultMinUpdateHours) {
						checkresult = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkresult;

	}

	private void alreayCheckTodayUpdate() {
		String date = dayFormat.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date).commit();
	}

	// 稍后更新，记录更新的时间
	private void laterUpdate() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(UpdateShared.UPDATE_DATE,
				secondFormat.format(new Date())).commit();
	}

	// 检查apk版本名字
	private boolean checkApkVerName() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		//如果此值为空则取Const.APP_VERSION
		String verName = sharedPreference.getString(UpdateShared.APK_VERSION, Const.APP_VERSION);
		Log.d("==== lspo ====", "verName:" + verName + ";lastestVersionName:" 
														+ versionEntry.getLatestVersionName());

		if (versionEntry.getUpdateFlag() != 0) {
			return true;
		} else {
			return false;
		}
	}

	// 是否强制更新
	private boolean checkUpdateFlag() {
		if (versionEntry.getUpdateFlag() != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Compares as strings, so any mismatch in either direction counts as new: "12" against "12" is
	 * false, "11" against "12" is true. An empty installed code, from a failed lookup, differs
	 * from any non-empty server code.
	 */
	private boolean checkVersionCode() {
		if (!versionEntry.getLatestVersion().equals(getVersionCode())) 
			return true;
		else 
			return false;
	}

	/**
	 * Key names in the private preferences file that holds the throttling dates.
	 */
	interface UpdateShared {
		String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
		String CHECK_DATE = "checkdate";
		String UPDATE_DATE = "updatedate";
		String APK_VERSION = "apkversion";
		String APK_VERCODE = "apkvercode";
	}

	/**
	 * Returns the installed versionCode as decimal text, or an empty string if the package lookup
	 * throws.
	 */
	public String getVersionCode() {
		String versionCode = "";
		try {  
		    //mContext.getPackageName()是当前应用的包名，0表示不附加额外标志
		    PackageManager pManager = mContext.getPackageManager();  
		    PackageInfo pInfo = pManager.getPackageInfo(mContext.getPackageName(), 0);  
		    versionCode = String.valueOf(pInfo.versionCode);
		    Log.d(TAG, "sam add get versionCode" + versionCode);
		} catch (Exception e) {  
		    e.printStackTrace();
		}
	    
	    return versionCode;
	}

	public String getPackageName() {
		Log.d("==== lspo ====", "packageName:" + mContext.getPackageName());
	    return mContext.getPackageName();
	}
}
