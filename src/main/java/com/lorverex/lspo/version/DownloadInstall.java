/*
 * Drives the download's UI. onDownloadPreare opens a non-cancelable progress dialog with a range
 * of 0 to 100, and onChangeProgress moves it. onCompleted closes the dialog, then either starts
 * the package installer on the saved file or shows the failure text as a toast. onDownloadPreare
 * must come first, because the other two use the dialog it creates.
 */
package com.lorverex.lspo.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 新版本下载：显示下载进度，下载完成后安装
 */
public class DownloadInstall implements DownloadCallback {

	private Context mContext;
	private String mSavePath;
	private String mVersionName;
	private ProgressDialog mProgressDialog;

	public DownloadInstall(Context context, String savePath, String versionName, String versionCode) {
		this.mContext = context;
		this.mSavePath = savePath;
		this.mVersionName = versionName;
	}

	@Override
	public void onDownloadPreare() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载新版本" + "(V" + mVersionName + ")");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	public void onChangeProgress(int progress) {
		mProgressDialog.setProgress(progress);
	}

	@Override
	public boolean onCancel() {
		// Always false, so a download driven by this callback runs to the end.
		return false;
	}

	@Override
	public void onCompleted(boolean result, String info) {
		mProgressDialog.dismiss();
		if (result) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(mSavePath)),
					"application/vnd.android.package-archive");
			// Needed when mContext is not an Activity, because starting an activity from any other
			// context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
		}
	}
}
