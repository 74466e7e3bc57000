/*
 * Keeps the source boxes exclusive. Unchecking 2 and 3 calls their listeners with false, which do
 * nothing, so the calls do not loop.
 */
package com.obvebex.baisunticketapp.systemset;

import android.widget.CompoundButton;

/** Source 1 is chosen: the other sources are unchecked. */
class UpgradeSource1CheckListener implements CompoundButton.OnCheckedChangeListener {
	private final UpgradeActivity activity;

	UpgradeSource1CheckListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			activity.source2CheckBox.setChecked(false);
			activity.source3CheckBox.setChecked(false);
		}
	}
}
