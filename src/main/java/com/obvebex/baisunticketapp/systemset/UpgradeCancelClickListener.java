/*
 * Cancel handler. The timer is null when no download was started, hence the check before
 * cancelling it and finishing.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Stops the progress polling and closes the upgrade screen. */
class UpgradeCancelClickListener implements View.OnClickListener {
	private final UpgradeActivity activity;

	UpgradeCancelClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.progressTimer != null)
			activity.progressTimer.cancel();
		activity.finish();
	}
}
