/*
 * Keeps the three scan type boxes exclusive by setting all three. A second click on box 3
 * re-checks it instead of leaving none checked.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Scan type 3 is chosen: only its box stays checked. */
class ScanType3ClickListener implements View.OnClickListener {
	private final ElseSetActivity activity;

	ScanType3ClickListener(ElseSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scanType3CheckBox.setChecked(true);
		activity.scanType1CheckBox.setChecked(false);
		activity.scanType2CheckBox.setChecked(false);
	}
}
