/*
 * Shows the change log maps as adapter_rfid_app_userlog rows, read by position from the caller's
 * list on each bind. Pairs of fields are joined with "-" into one text.
 */
package com.obvebex.baisunticketapp.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;

import java.util.List;
import java.util.Map;

/** One change a line: when, who made it, whose record it was, and what was changed. */
public class RfidLogAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List logList;

	public RfidLogAdapter(Context context, RfidAppUserLogActivity activity, List logList) {
		this.inflater = LayoutInflater.from(context);
		// The list is held, not copied. The owning screen changes it and then refreshes the
		// adapter.
		this.logList = logList;
	}

	public int getCount() {
		return logList.size();
	}

	public Object getItem(int position) {
		return logList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Every text view is set below, so a recycled view keeps nothing from the row it
			// showed before.
			view = inflater.inflate(R.layout.adapter_rfid_app_userlog, null);
		}
		Map<?, ?> log = (Map<?, ?>) logList.get(position);
		((TextView) view.findViewById(R.id.makeDateTxt)).setText(log.get("makeDate").toString());
		((TextView) view.findViewById(R.id.makeUserTxt)).setText(log.get("makeUser") + "-" + log.get("makeUsername"));
		((TextView) view.findViewById(R.id.refEmpTxt)).setText(log.get("refEmpId") + "-" + log.get("refEmpName"));
		((TextView) view.findViewById(R.id.memoTxt)).setText(log.get("memo").toString());
		return view;
	}
}
