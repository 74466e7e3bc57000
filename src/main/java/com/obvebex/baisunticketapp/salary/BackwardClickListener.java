/*
 * Click handler that passes the press on to the screen's previousWeek, where all the date
 * arithmetic is done.
 */
package com.obvebex.baisunticketapp.salary;

import android.view.View;

/** Moves the week window one week back (SalaryEmpDailyActivity). */
public class BackwardClickListener implements View.OnClickListener {
	private final SalaryEmpDailyActivity activity;

	public BackwardClickListener(SalaryEmpDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.previousWeek();
	}
}
