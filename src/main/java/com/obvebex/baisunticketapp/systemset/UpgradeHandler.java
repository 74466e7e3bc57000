/*
 * Handler that receives DownloadProgressTask's messages and turns the byte counts into a percent
 * on the progress bar and text. On a success or failure status it cancels the polling timer.
 */
package com.obvebex.baisunticketapp.systemset;

import android.app.DownloadManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the download's progress in percent; the polling stops when the download has ended. */
class UpgradeHandler extends Handler {
	private final UpgradeActivity activity;

	UpgradeHandler(UpgradeActivity activity) {
		// Bound to the main looper, so views can be updated here even though the messages come
		// from the Timer's thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// For example, 512 of 2048 bytes gives 25. The long product keeps arg1 * 100 from
		// overflowing int. A total of 0 or less, when the size is not yet known, shows 0.
		int progress = msg.arg2 > 0 ? (int) (msg.arg1 * 100L / msg.arg2) : 0;
		activity.progressBar.setProgress(progress);
		activity.progressText.setText(progress + "%");
		if (msg.what == DownloadManager.STATUS_SUCCESSFUL || msg.what == DownloadManager.STATUS_FAILED)
			activity.progressTimer.cancel();
	}
}
