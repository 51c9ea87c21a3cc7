/*
 * Callbacks for a download's preparation, progress, completion and cancellation.
 */
package com.lorverex.lspo.version;

public interface DownloadCallback {
	void onChangeProgress(int progress);

	void onCompleted(boolean result, String info);

	void onDownloadPreare();

	boolean onCancel();
}
