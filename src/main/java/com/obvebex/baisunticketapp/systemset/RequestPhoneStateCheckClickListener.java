/*
 * Click handler that sends the press to the screen's phone state permission request.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Asks for the phone state permission again. */
class RequestPhoneStateCheckClickListener implements View.OnClickListener {
	private final RequestPhoneStateActivity activity;

	RequestPhoneStateCheckClickListener(RequestPhoneStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestPhoneStatePermission();
	}
}
