/*
 * Keeps the source boxes exclusive. The boxes it unchecks report false to their own listeners,
 * which return at once, so the calls end there.
 */
package com.obvebex.baisunticketapp.systemset;

import android.widget.CompoundButton;

/** Source 3 is chosen: the other sources are unchecked. */
class UpgradeSource3CheckListener implements CompoundButton.OnCheckedChangeListener {
	private final UpgradeActivity activity;

	UpgradeSource3CheckListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			activity.source1CheckBox.setChecked(false);
			activity.source2CheckBox.setChecked(false);
		}
	}
}
