/*
 * Keeps the three scan type boxes exclusive by setting all three. A click on an already checked
 * box, which would uncheck it, leaves it checked.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Scan type 1 is chosen: only its box stays checked. */
class ScanType1ClickListener implements View.OnClickListener {
	private final ElseSetActivity activity;

	ScanType1ClickListener(ElseSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scanType1CheckBox.setChecked(true);
		activity.scanType2CheckBox.setChecked(false);
		activity.scanType3CheckBox.setChecked(false);
	}
}
