/*
 * Shows each rework row map as one adapter_rework_list_emp item, joining several map fields into
 * display strings. Rows are read by position from the caller's list on every bind.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;

import java.util.List;
import java.util.Map;

/**
 * A worker's rework records, bound as DomainReworkListActivity binds them, without its buttons.
 */
public class ReworkListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List rows;

	public ReworkListAdapter(Context context, DomainReworkListEmpActivity activity, List rows) {
		this.inflater = LayoutInflater.from(context);
		// The caller's list is held, not copied. Changes to it show after notifyDataSetChanged.
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as it is. Every text view is set below, so no text from an
		// earlier row is left.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_rework_list_emp, null);
		}
		// empName and id are read with toString, so they must be present. The joined fields print
		// "null" for a missing key instead.
		Map<?, ?> r = (Map<?, ?>) rows.get(position);
		((TextView) view.findViewById(R.id.empNameTxt)).setText(r.get("empName").toString());
		((TextView) view.findViewById(R.id.proNameTxt)).setText(r.get("proId") + "-" + r.get("proName"));
		((TextView) view.findViewById(R.id.styleCodeTxt)).setText("款号:" + r.get("style"));
		((TextView) view.findViewById(R.id.idTxt)).setText(r.get("id").toString());
		((TextView) view.findViewById(R.id.dataTxt)).setText(r.get("makeId") + "-" + r.get("bedId") + "-"
				+ r.get("lotId") + "-" + r.get("color") + "-" + r.get("size"));
		((TextView) view.findViewById(R.id.data2Txt)).setText(r.get("sdate") + "-" + r.get("reason") + "-" + r.get("qty"));
		return view;
	}
}
