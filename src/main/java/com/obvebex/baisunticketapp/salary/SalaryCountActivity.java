/*
 * Shows the logged-in employee's production totals over a date range picked on a separate screen.
 * The find button opens SalaryFindActivity for a result. onActivityResult stores the returned
 * dateFrom and dateTo and, when dateFrom is non-empty, issues a GET to the salary count report for
 * the current user only. The success callback turns the JSON array into maps, sums qty and money
 * for the footer, and binds the rows through MyAdapter. MyAdapter hides the price and money
 * columns under the same app.appPara3 setting that hides the money total. Nothing is fetched in
 * onCreate, so the list stays empty until a range is chosen.
 */
package com.obvebex.baisunticketapp.salary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.NumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SalaryCountActivity extends BaseActivity {
	private View titleBarView;
	private TextView titleNameTxt;
	private TextView sumQtyTxt;
	private TextView sumMoneyTxt;
	private TextView sumMoneyLbl;
	private Button findBtn;
	private MyAdapter myAdapter;
	public int proId;
	public String proName;
	public String styleNo;
	public String makeId;
	public int qty;
	public double money;
	/**
	 * Footer totals, reset to zero before each response is summed so a second search does not add
	 * to the first.
	 */
	public int sumQty;
	public double sumMoney;

	public JSONArray serverData;

	/**
	 * Date strings as returned by the search screen, without a time; getServerData appends the
	 * start and end of day.
	 */
	public String dateFromPara;
	public String dateToPara;

	private ListView listView;

	public List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_count);
		initViews();
		this.findBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				find();
			}
		});
		// Starts as an empty list so getServerDataSuccess can call size() on it before the first
		// response replaces it.
		this.list = new ArrayList<Map<String, Object>>();
		this.titleNameTxt.setText("历史产量汇总");
		this.dateFromPara = "2200-01-01";
		this.dateToPara = "2200-01-01";
		// appPara3为1时隐藏金额
		if (this.app.appPara3.equals("1")) {
			this.sumMoneyLbl.setVisibility(View.INVISIBLE);
			this.sumMoneyTxt.setVisibility(View.INVISIBLE);
		}
	}

	public void initViews() {
		this.titleBarView = this.findViewById(R.id.titlebar);
		this.titleNameTxt = (TextView) this.titleBarView
				.findViewById(R.id.textview_title_name);
		this.sumQtyTxt = (TextView) this.findViewById(R.id.sumQtyTxt);
		this.sumMoneyTxt = (TextView) this.findViewById(R.id.sumMoneyTxt);
		this.sumMoneyLbl = (TextView) this.findViewById(R.id.sumMoneyLbl);
		this.findBtn = (Button) this.findViewById(R.id.findBtn);
		this.listView = (ListView) this.findViewById(R.id.listView);
	}

	public void find() {
		Intent intent = new Intent(act, SalaryFindActivity.class);
		this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed search triggers a fetch; requestCode is not checked, since this screen
		// starts one kind of request.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			this.dateFromPara = bundle.getString("dateFrom");
			this.dateToPara = bundle.getString("dateTo");
			// An empty dateFrom means no range was given, so the current list stays as it is.
			if (this.dateFromPara.length() >= 1) {
				getServerData();
			}
		}
	}

	private void getServerData() {
		// Detaching the adapter clears the previous results while the new request is in flight.
		this.listView.setAdapter(null);
		// 创建一个进度加载框
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The appended times widen the dates to whole days; for example, dateFrom and dateTo on
		// the same day give a window from its first to its last second.
		params.put("fromDate", this.dateFromPara + " 00:00:00");
		params.put("toDate", this.dateToPara + " 23:59:59");
		// Setting both ends of the employee range to the logged-in user limits the report to that
		// one employee.
		params.put("empIdFrom", this.app.loginUserId);
		params.put("empIdTo", this.app.loginUserId);

		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_salaryCountReport, params,
				new HttpUtil.SuccessResponse() {

					@Override
					public void onSuccessResponse(Msg msg) {
						serverData = (JSONArray) msg.obj();
						getServerDataSuccess();
					}
				});
		mQueue.add(request);
	}

	public void getServerDataSuccess() {
		this.sumQty = 0;
		this.sumMoney = 0;
		if (list.size() > 0) {
			list.clear();
		}
		this.list = JsonUtil.jsonArrayToList(this.serverData);
		// Each row's qty must parse as an int and its money as a double, or valueOf throws
		// NumberFormatException. For example, rows with qty 3 and 5 and money 12.5 and 7.5 give
		// sumQty 8 and sumMoney 20.0.
		for (int i = 0; i < list.size(); i++) {
			int qty = Integer.valueOf(list.get(i).get("qty").toString());
			double money = Double
					.valueOf(list.get(i).get("money").toString());
			this.sumQty += qty;
			this.sumMoney += money;

		}
		SimpleAdapter listAdapter = new SimpleAdapter(this, list,
				R.layout.adapter_salary_count, new String[]{"style",
						"makeId", "proId", "proName", "qty", "price",
						"money"}, new int[]{R.id.styleNoTxt,
						R.id.makeIdTxt, R.id.proIdTxt, R.id.proNameTxt,
						R.id.qtyTxt, R.id.priceTxt, R.id.moneyTxt});

		// MyAdapter keeps the same list instance that was just summed, so the rows shown match the
		// footer totals.
		myAdapter = new MyAdapter(this, list);
		listView.setAdapter(myAdapter);

		this.sumQtyTxt.setText(String.valueOf(this.sumQty));
		// The money total goes through NumberHelper.retainTwoDecimal, while the quantity is shown
		// as a plain integer.
		this.sumMoneyTxt.setText(NumberHelper.retainTwoDecimal(this.sumMoney));
	}

	public void btn_back(View view) {
		finish();
	}

	/**
	 * Adapter over the report rows that reuses recycled row views through ViewHolder and applies
	 * the money-hiding setting to each row.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> dataList;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<Map<String, Object>> dataList) {
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; its looked-up views are
			// cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_salary_count,
						null);
				viewHolder.styleNoTxt = (TextView) convertView
						.findViewById(R.id.styleNoTxt);
				viewHolder.makeIdTxt = (TextView) convertView
						.findViewById(R.id.makeIdTxt);
				viewHolder.proIdTxt = (TextView) convertView
						.findViewById(R.id.proIdTxt);
				viewHolder.proNameTxt = (TextView) convertView
						.findViewById(R.id.proNameTxt);
				viewHolder.qtyTxt = (TextView) convertView
						.findViewById(R.id.qtyTxt);
				viewHolder.priceTxt = (TextView) convertView
						.findViewById(R.id.priceTxt);
				viewHolder.moneyTxt = (TextView) convertView
						.findViewById(R.id.moneyTxt);

				viewHolder.priceLbl = (TextView) convertView
						.findViewById(R.id.priceLbl);
				viewHolder.moneyLbl = (TextView) convertView
						.findViewById(R.id.moneyLbl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every key is read with toString(), so each row needs style, makeId, proId, proName,
			// qty, price and money present.
			viewHolder
					.styleNoTxt
					.setText(dataList.get(position)
							.get("style").toString());
			viewHolder.makeIdTxt
					.setText(dataList.get(position)
							.get("makeId").toString());
			viewHolder.proIdTxt
					.setText(dataList.get(position)
							.get("proId").toString());
			viewHolder.proNameTxt
					.setText(dataList.get(position)
							.get("proName").toString());
			viewHolder.qtyTxt
					.setText(dataList.get(position)
							.get("qty").toString());
			viewHolder.priceTxt
					.setText(dataList.get(position)
							.get("price").toString());
			viewHolder.moneyTxt
					.setText(dataList.get(position)
							.get("money").toString());

			// The setting is checked on every bind, so recycled rows and newly inflated rows are
			// treated alike.
			if (SalaryCountActivity.this.app.appPara3.equals("1")) {
				viewHolder.priceLbl.setVisibility(View.INVISIBLE);
				viewHolder.priceTxt.setVisibility(View.INVISIBLE);

				viewHolder.moneyLbl.setVisibility(View.INVISIBLE);
				viewHolder.moneyTxt.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's text views; it is stored as the row's tag so a recycled row can be rebound
	 * without looking them up again.
	 */
	static class ViewHolder {
		public TextView styleNoTxt;
		public TextView makeIdTxt;
		public TextView proIdTxt;
		public TextView proNameTxt;
		public TextView qtyTxt;
		public TextView priceTxt;
		public TextView moneyTxt;

		public TextView priceLbl;
		public TextView moneyLbl;
	}

}
