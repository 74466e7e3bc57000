/*
 * Dialog button handler that calls the screen's phone state request again, for any button pressed.
 */
package com.obvebex.baisunticketapp.systemset;

import android.content.DialogInterface;

/** After a refusal, confirm asks for the phone state permission again. */
class RequestPhoneStateDialogClickListener implements DialogInterface.OnClickListener {
	private final RequestPhoneStateActivity activity;

	RequestPhoneStateDialogClickListener(RequestPhoneStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.requestPhoneStatePermission();
	}
}
