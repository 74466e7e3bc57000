/*
 * Success callback for the daily report request. It stores the reply array on the screen, then
 * calls showReport, which reads it.
 */
package com.obvebex.baisunticketapp.salary;

import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

import org.json.JSONArray;

/** Hands the salaryEmpDailyReport rows (one per day) to the screen. */
public class SalaryEmpDailyLoadCallback implements HttpUtil.SuccessResponse {
	private final SalaryEmpDailyActivity activity;

	public SalaryEmpDailyLoadCallback(SalaryEmpDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccessResponse(Msg msg) {
		activity.records = (JSONArray) msg.obj();
		activity.showReport();
	}
}
