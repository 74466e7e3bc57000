/*
 * Keeps the three scan type boxes exclusive by setting all three. Clicking box 2 when it is
 * already checked leaves it checked, not cleared.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Scan type 2 is chosen: only its box stays checked. */
class ScanType2ClickListener implements View.OnClickListener {
	private final ElseSetActivity activity;

	ScanType2ClickListener(ElseSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scanType2CheckBox.setChecked(true);
		activity.scanType1CheckBox.setChecked(false);
		activity.scanType3CheckBox.setChecked(false);
	}
}
