/*
 * Click handler that has the screen load and show its agreement text.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Shows the service agreement text. */
class PrivacyUserDisplayClickListener implements View.OnClickListener {
	private final PrivacyUserActivity activity;

	PrivacyUserDisplayClickListener(PrivacyUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadUserAgreementText();
	}
}
