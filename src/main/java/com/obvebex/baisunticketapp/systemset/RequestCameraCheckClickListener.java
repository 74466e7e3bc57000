/*
 * Click handler that sends the press to the screen's permission request.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Asks for the camera permission again. */
class RequestCameraCheckClickListener implements View.OnClickListener {
	private final RequestCameraActivity activity;

	RequestCameraCheckClickListener(RequestCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestCameraPermission();
	}
}
