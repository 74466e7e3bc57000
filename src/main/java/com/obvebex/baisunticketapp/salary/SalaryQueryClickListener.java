/*
 * Click handler for the query button that calls the screen's openUserLog, which opens the change
 * log.
 */
package com.obvebex.baisunticketapp.salary;

import android.view.View;

/** The query button of 我的: opens the team leaders' change log. */
public class SalaryQueryClickListener implements View.OnClickListener {
	private final SalaryCountPageActivity activity;

	public SalaryQueryClickListener(SalaryCountPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openUserLog();
	}
}
