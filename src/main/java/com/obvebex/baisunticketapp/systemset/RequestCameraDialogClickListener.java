/*
 * Dialog button handler that calls the screen's permission request again, whichever button was
 * pressed.
 */
package com.obvebex.baisunticketapp.systemset;

import android.content.DialogInterface;

/** After a refusal, confirm asks for the camera permission again. */
class RequestCameraDialogClickListener implements DialogInterface.OnClickListener {
	private final RequestCameraActivity activity;

	RequestCameraDialogClickListener(RequestCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.requestCameraPermission();
	}
}
