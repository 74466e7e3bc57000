/*
 * Cancel handler that finishes the share screen and returns to the one below it.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Closes the share screen. */
class ShareDownloadCancelClickListener implements View.OnClickListener {
	private final ShareDownloadActivity activity;

	ShareDownloadCancelClickListener(ShareDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
