/*
 * Success callback for the worker's rework list request. It stores the reply on the screen, then
 * asks the screen to redraw.
 */
package com.obvebex.baisunticketapp.domain;

import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

import org.json.JSONArray;

/** Hands the getReworkListEmp rows to the worker's rework list. */
public class ReworkResponseListener implements HttpUtil.SuccessResponse {
	private final DomainReworkListEmpActivity activity;

	public ReworkResponseListener(DomainReworkListEmpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccessResponse(Msg msg) {
		// The reply must be a JSONArray. The field is set before showRows, which reads it.
		activity.jsonData = (JSONArray) msg.obj();
		activity.showRows();
	}
}
