/*
 * Click handler that calls the screen's startDownload.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Starts the download from the chosen source. */
class UpgradeOkClickListener implements View.OnClickListener {
	private final UpgradeActivity activity;

	UpgradeOkClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startDownload();
	}
}
