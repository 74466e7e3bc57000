/*
 * TimerTask that polls DownloadManager for one download on the Timer's thread. It posts status and
 * byte counts to the screen's updateHandler, and UpgradeHandler shows them on the main thread.
 */
package com.obvebex.baisunticketapp.systemset;

import android.app.DownloadManager;
import android.database.Cursor;

import java.util.TimerTask;

/** Reads the download's status and byte counts and hands them to the screen's handler (what, arg1 = bytes so far, arg2 = total). */
class DownloadProgressTask extends TimerTask {
	private final UpgradeActivity activity;
	private final DownloadManager.Query query;

	DownloadProgressTask(UpgradeActivity activity, DownloadManager.Query query) {
		this.activity = activity;
		this.query = query;
	}

	@Override
	public void run() {
		// The id is read on every run, so the activity must set downloadId before the task is
		// scheduled.
		query.setFilterById(activity.downloadId);
		Cursor cursor = activity.downloadManager.query(query);
		// A null cursor only skips this tick. The timer keeps running.
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			// The status goes in what, so the handler can tell when the download has ended and
			// stop the timer.
			activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(status, (int) soFar, (int) total));
		}
		// Closed on every run, including when the cursor has no row.
		cursor.close();
	}
}
