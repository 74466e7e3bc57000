/*
 * Success callback that copies the twelve summary figures from the reply object onto
 * SalaryCountPageActivity's fields, then asks it to redraw. Reading the fields is left to
 * showSummary.
 */
package com.obvebex.baisunticketapp.salary;

import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

import org.json.JSONObject;

/**
 * Stores the salaryCountPage reply (one object of today/month/lastMonth quantities and money, by
 * piece and by the dozen) on the screen and shows it.
 */
public class SalaryCountLoadCallback implements HttpUtil.SuccessResponse {
	private final SalaryCountPageActivity activity;

	public SalaryCountLoadCallback(SalaryCountPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccessResponse(Msg msg) {
		JSONObject jo = (JSONObject) msg.obj();
		// optInt and optDouble(…, 0) give 0 for a missing or non-numeric key. A partial reply
		// shows zeros rather than failing. Piece counts are ints, and the lot and money figures
		// are doubles.
		activity.todayQty = jo.optInt("todayQty");
		activity.todayLotQty = jo.optDouble("todayLotQty", 0);
		activity.todayMoney = jo.optDouble("todayMoney", 0);
		activity.todayLotMoney = jo.optDouble("todayLotMoney", 0);
		activity.monthQty = jo.optInt("monthQty");
		activity.monthLotQty = jo.optDouble("monthLotQty", 0);
		activity.monthMoney = jo.optDouble("monthMoney", 0);
		activity.monthLotMoney = jo.optDouble("monthLotMoney", 0);
		activity.lastMonthQty = jo.optInt("lastMonthQty");
		activity.lastMonthLotQty = jo.optDouble("lastMonthLotQty", 0);
		activity.lastMonthMoney = jo.optDouble("lastMonthMoney", 0);
		activity.lastMonthLotMoney = jo.optDouble("lastMonthLotMoney", 0);
		// Called only after all twelve fields are set, so showSummary never sees a mix of old and
		// new values.
		activity.showSummary();
	}
}
