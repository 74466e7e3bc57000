/*
 * Keeps the source boxes exclusive. Their listeners get false from these calls and return, so the
 * change does not bounce back.
 */
package com.obvebex.baisunticketapp.systemset;

import android.widget.CompoundButton;

/** Source 2 is chosen: the other sources are unchecked. */
class UpgradeSource2CheckListener implements CompoundButton.OnCheckedChangeListener {
	private final UpgradeActivity activity;

	UpgradeSource2CheckListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			activity.source1CheckBox.setChecked(false);
			activity.source3CheckBox.setChecked(false);
		}
	}
}
