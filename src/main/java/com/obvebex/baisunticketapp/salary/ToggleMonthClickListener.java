/*
 * Click handler that calls the screen's toggleMonth, which switches the month shown.
 */
package com.obvebex.baisunticketapp.salary;

import android.view.View;

/** 看上月/看本月: switches between this month and last month (SalaryEmpDailyActivity). */
public class ToggleMonthClickListener implements View.OnClickListener {
	private final SalaryEmpDailyActivity activity;

	public ToggleMonthClickListener(SalaryEmpDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleMonth();
	}
}
