/*
 * Click listener for the countdown box whose onClick adds nothing to the box's own toggle.
 * ElseSetSaveClickListener reads the box's state later.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** The countdown box toggles itself when clicked; the save button stores it. */
class DjsClickListener implements View.OnClickListener {

	DjsClickListener(ElseSetActivity activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
