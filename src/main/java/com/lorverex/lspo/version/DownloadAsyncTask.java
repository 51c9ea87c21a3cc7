/*
 * Copies a URL's body to a file on a worker thread in 4 KB chunks, reporting percent progress and
 * the outcome to a DownloadCallback on the UI thread. onDownloadPreare runs first, then
 * onChangeProgress during the copy, and onCompleted last, with true only when the copy ended
 * without error and without a cancel.
 */
package com.lorverex.lspo.version;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(下载地址, 保存路径)，进度和结果通过 DownloadCallback 通知
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "DownloadAsyncTask";

	private DownloadCallback mCallback;

	public DownloadAsyncTask(DownloadCallback callback, Context context) {
		this.mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		mCallback.onDownloadPreare();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String downloadUrl = params[0];
		String savePath = params[1];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			File file = new File(savePath);
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);

			byte[] buf = new byte[4096];
			int count = 0;
			int numRead;
			// onCancel is asked before every read, so a cancel stops the copy after the current
			// chunk.
			while (!mCallback.onCancel() && (numRead = is.read(buf)) != -1) {
				fos.write(buf, 0, numRead);
				count += numRead;
				if (length > 0) {
					// The multiply is done in long because 30,000,000 bytes times 100 would
					// overflow int. For example, a length of 10,000 after two 4,096-byte reads
					// gives 8192*100/10000 = 81. An unknown length (-1) skips progress.
					publishProgress((int) (count * 100L / length));
				}
			}
			fos.close();
			is.close();
			// Asked again so that a cancel which ended the loop reports failure.
			return !mCallback.onCancel();
		} catch (Exception e) {
			Log.d(TAG, "download fail: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mCallback.onChangeProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			mCallback.onCompleted(true, "下载完成");
		} else {
			mCallback.onCompleted(false, "下载失败");
		}
	}
}
