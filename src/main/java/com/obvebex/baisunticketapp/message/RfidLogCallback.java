/*
 * Success callback for the change log request. It puts the reply on the screen, then has it
 * redraw.
 */
package com.obvebex.baisunticketapp.message;

import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

import org.json.JSONArray;

/** Hands the rfidAppUserLogList rows to the change log screen. */
public class RfidLogCallback implements HttpUtil.SuccessResponse {
	private final RfidAppUserLogActivity activity;

	public RfidLogCallback(RfidAppUserLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccessResponse(Msg msg) {
		// The reply must be a JSONArray. It is stored before showList, which reads it.
		activity.logs = (JSONArray) msg.obj();
		activity.showList();
	}
}
