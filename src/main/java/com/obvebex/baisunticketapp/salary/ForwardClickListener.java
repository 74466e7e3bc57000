/*
 * Click handler that passes the press on to the screen's nextWeek, which holds the date
 * arithmetic.
 */
package com.obvebex.baisunticketapp.salary;

import android.view.View;

/** Moves the week window one week on (SalaryEmpDailyActivity). */
public class ForwardClickListener implements View.OnClickListener {
	private final SalaryEmpDailyActivity activity;

	public ForwardClickListener(SalaryEmpDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nextWeek();
	}
}
