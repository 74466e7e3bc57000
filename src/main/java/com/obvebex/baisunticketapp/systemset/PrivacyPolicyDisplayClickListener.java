/*
 * Click handler that asks the screen to load and show its policy text.
 */
package com.obvebex.baisunticketapp.systemset;

import android.view.View;

/** Shows the privacy policy text. */
class PrivacyPolicyDisplayClickListener implements View.OnClickListener {
	private final PrivacyPolicyActivity activity;

	PrivacyPolicyDisplayClickListener(PrivacyPolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPolicyText();
	}
}
