/*
 * Click handler that passes the screen's primaryUrl to its static openInBrowser helper.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Opens the download address in the browser. */
class ShareDownloadClickListener implements View.OnClickListener {
	private final ShareDownloadActivity activity;

	ShareDownloadClickListener(ShareDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ShareDownloadActivity.openInBrowser(activity, ShareDownloadActivity.primaryUrl);
	}
}
