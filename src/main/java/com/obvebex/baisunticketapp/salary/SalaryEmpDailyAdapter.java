/*
 * Binds one map per day to an adapter_salary_emp_daily row. The screen's countByDozen picks which
 * quantity and money keys are shown, and App's appPara3 decides whether money is visible. Both are
 * read again on every bind.
 */
package com.obvebex.baisunticketapp.salary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;

import java.util.List;
import java.util.Map;

/**
 * One line a day: date, record count, quantity and money (the dozen figures in dozen mode). The
 * first item is the header row. Money is hidden when appPara3 is "1", as in SalaryCountActivity.
 */
public class SalaryEmpDailyAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final SalaryEmpDailyActivity activity;
	private final List items;

	public SalaryEmpDailyAdapter(Context context, SalaryEmpDailyActivity activity, List items) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		// The caller's list is held, not copied. The screen refills it and refreshes the adapter.
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_salary_emp_daily, null);
		}
		// The header row is bound like the data rows, so its map must hold the same keys, with the
		// header text as values.
		Map<?, ?> item = (Map<?, ?>) items.get(position);
		// Read on every bind, so switching countByDozen and refreshing swaps the columns. It must
		// not be null.
		boolean dozen = activity.countByDozen.equals("1");
		((TextView) view.findViewById(R.id.rDateTxt)).setText(item.get("rDate").toString());
		((TextView) view.findViewById(R.id.recordQtyTxt)).setText(item.get("recordQty").toString());
		((TextView) view.findViewById(R.id.qtyTxt)).setText(item.get(dozen ? "lotQty" : "qty").toString());
		TextView moneyTxt = (TextView) view.findViewById(R.id.moneyTxt);
		moneyTxt.setText(item.get(dozen ? "lotMoney" : "money").toString());
		if (((App) activity.getApplication()).appPara3.equals("1")) {
			// INVISIBLE keeps the column's space, so the other columns stay where they are.
			moneyTxt.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
