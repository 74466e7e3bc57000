/*
 * Click handler that turns the screen's check boxes into the stored settings. It writes both
 * values through Preferences, then tells the screen the save is done.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

import com.obvebex.baisunticketapp.util.Preferences;

/** Stores the checked scan type ("1", "2" or "3") and the countdown flag under the keys ElseSetActivity reads. */
class ElseSetSaveClickListener implements View.OnClickListener {
	private final ElseSetActivity activity;

	ElseSetSaveClickListener(ElseSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String scanType = "1";
		// Checked in order, so "3" wins when boxes 2 and 3 are both checked. With neither checked,
		// the value stays "1".
		if (activity.scanType2CheckBox.isChecked())
			scanType = "2";
		if (activity.scanType3CheckBox.isChecked())
			scanType = "3";
		Preferences.putString("1", scanType);
		Preferences.putString("0", activity.djsCheckBox.isChecked() ? "1" : "0");
		activity.showSaveSuccess();
	}
}
