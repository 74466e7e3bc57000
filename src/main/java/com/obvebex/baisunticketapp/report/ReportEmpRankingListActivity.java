/*
 * Shows workers ranked by quantity and money over a chosen date range, with the two totals above
 * the list. onCreate loads today's range ranked by quantity, highest first. The find button opens
 * a date-range chooser whose result comes back in onActivityResult. The four sort buttons only
 * change sortType and reload the same range. Every load goes through loadReport, and summarize
 * turns the stored records into list rows and totals. dateFrom, dateTo and sortType are shared
 * state that each later load reuses.
 */
package com.obvebex.baisunticketapp.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.NumberHelper;
import com.obvebex.baisunticketapp.common.CommonChooseDateFromtoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportEmpRankingListActivity extends BaseActivity {

	private View titleBar;
    private TextView titleText;
    private TextView sumQtyLabel;
	private TextView sumQtyText;
	private TextView sumMoneyText;
	private ListView listView;
	private Button findButton;
	private Button sortQtyAscButton;
	private Button sortQtyDescButton;
	private Button sortMoneyAscButton;
	private Button sortMoneyDescButton;
	private TextView sumMoneyLabel;
	
	/**
	 * Date strings of the current range. loadReport appends " 00:00:00" and " 23:59:59" to them,
	 * so both end days are covered in full.
	 */
	public String dateFrom;
	public String dateTo;
	/**
	 * Totals from summarize, reset to zero before each reply is summed.
	 */
	public int totalQty;
	public double totalMoney;
	/**
	 * Rows handed to the adapter: the reply's records with a header map at index 0.
	 */
	public List items;
	
	/**
	 * Latest reply, set by ReportEmpRankingLoadCallback just before summarize reads it.
	 */
	public JSONArray records;
	
	private ReportEmpRankingAdapter adapter;
	
	/**
	 * One of "qtya", "qtyd", "moneya" or "moneyd", sent as reportType. Rows keep the order of the
	 * reply, since summarize does not sort.
	 */
	public String sortType;
	
	private void loadReport() {
		// Drops the old adapter so the previous list is not shown while the new request runs.
		listView.setAdapter(null);

        progressDialog = DialogUtil.wait(this);
        // The queue is created on the first load and reused by every later one.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
        ArrayMap<String, String> params = new ArrayMap<String, String>();
    	params.put("fromDate", dateFrom+" 00:00:00");
    	params.put("toDate", dateTo+" 23:59:59");
    	params.put("reportType", sortType);
    	// A team leader (userType "2") gets the request narrowed to their own id. Otherwise an
    	// empty string is put, which volley_get leaves out.
    	if(app.userType.equals("2")){
    		params.put("zhuzhang", app.loginUserId);
    	}else{
    		params.put("zhuzhang", "");
    	}
    	StringRequest request = HttpUtil.volley_get(this, R.string.url_empRankingList, params, new ReportEmpRankingLoadCallback(this));
    	// Volley's cancelAll can use this tag to cancel these requests as a group.
    	request.setTag("empRankingList");
    	mQueue.add(request);
	}
	
	public void bindViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		sumQtyLabel = (TextView) findViewById(R.id.sumQtyLbl);
		sumQtyText = (TextView) findViewById(R.id.sumQtyTxt);		
		sumMoneyText = (TextView) findViewById(R.id.sumMoneyTxt);
		sumMoneyLabel = (TextView) findViewById(R.id.sumMoneyLbl);
		findButton = (Button) findViewById(R.id.findBtn);
		listView = (ListView) findViewById(R.id.listView);
		sortQtyAscButton = (Button) findViewById(R.id.sortaBtn);
		sortQtyDescButton = (Button) findViewById(R.id.sortdBtn);
		sortMoneyAscButton = (Button) findViewById(R.id.moneySortaBtn);
		sortMoneyDescButton = (Button) findViewById(R.id.moneySortdBtn);
    }
	
	public void btn_back(View view) {
        finish();
    }

    /**
     * The chosen range comes back in onActivityResult, which reads dateFrom and dateTo from the
     * extras and does not look at request code 0.
     */
    public void chooseDateRange() {
		Intent intent = new Intent(ctx, CommonChooseDateFromtoActivity.class);
		startActivityForResult(intent, 0);
	}
    
    /**
     * Totals are summed over the reply rows before the header row goes in at index 0, so the
     * header is never parsed or counted. Each qty and money is parsed from its string form, so a
     * missing key or a non-number throws. Example: rows with qty 3 and 5 and money 1.5 and 2 give
     * totalQty 8 and a totalMoney of 3.5, which is passed to NumberHelper.retainTwoDecimal.
     */
    public void summarize() {
		totalQty=0;
		totalMoney=0;
		if(items.size()>0){
			items.clear();
		}
		items = JsonUtil.jsonArrayToList(records);
		
		for(int i=0;i<items.size();i++) {
			int qty = Integer.valueOf(((Map<?, ?>) items.get(i)).get("qty").toString());
			double money = Double.valueOf(((Map<?, ?>) items.get(i)).get("money").toString());
			
			totalQty += qty;
			totalMoney += money;
		}
		
		// header row shown at the top of the list
		Map<String, String> headItem = new HashMap<String, String> ();
		headItem.put("empId", "员工编号");
		headItem.put("empName", "姓名");
		headItem.put("deptName", "部门");
		headItem.put("qty", "数量");
		headItem.put("money", "金额");
		items.add(0, headItem);
		
		// A fresh adapter is built for each reply, bound to the new items list.
		adapter = new ReportEmpRankingAdapter(this, this, items);
		listView.setAdapter(adapter);
		sumQtyText.setText(String.valueOf(totalQty));
		sumMoneyText.setText(NumberHelper.retainTwoDecimal(totalMoney));
	}
    
    /**
     * Each sort method keeps the current date range and changes only the reportType of the reload.
     */
    public void sortQtyAsc() {
    	sortType = "qtya";
    	loadReport();
	}
    
    public void sortQtyDesc() {
    	sortType = "qtyd";
    	loadReport();
	}
    
    public void sortMoneyAsc() {
    	sortType = "moneya";
    	loadReport();
	}
    
    public void sortMoneyDesc() {
    	sortType = "moneyd";
    	loadReport();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();    		
			// An empty start date stops here without loading. The fields keep the range last
			// loaded, which the sort buttons reload.
			if(bundle.getString("dateFrom").length()<1){
				return;
			}
			int dayCount = DateUtil.daysBetween(bundle.getString("dateFrom"), bundle.getString("dateTo"));			
			// Ranges longer than 7 days by DateUtil.daysBetween are refused with a message and
			// nothing loads or is kept.
			if(dayCount>7){
				DialogUtil.show(this, "提示："+"每次查询的日期范围不能超过7天.超过7天的请到电脑上查看.");
				return;
			}
			dateFrom = bundle.getString("dateFrom");
			dateTo = bundle.getString("dateTo");
			loadReport();
		}		
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_emprankinglist);
		bindViews();
		findButton.setOnClickListener(new FindClickListener(this));
		sortQtyAscButton.setOnClickListener(new SortQtyAscClickListener(this));
		sortQtyDescButton.setOnClickListener(new SortQtyDescClickListener(this));
		sortMoneyAscButton.setOnClickListener(new SortMoneyAscClickListener(this));
		sortMoneyDescButton.setOnClickListener(new SortMoneyDescClickListener(this));
		
		// Created before the first loadReport, because summarize calls items.size() on it.
		items = new ArrayList<Map<String, String>> ();
		titleText.setText("员工产量排名");
		
		// The first range is just today.
		dateFrom = DateUtil.nowDateString();
		dateTo = DateUtil.nowDateString();
		
		if(app.appPara3.equals("1")){
			sumMoneyLabel.setVisibility(View.INVISIBLE);
			sumMoneyText.setVisibility(View.INVISIBLE);
		}
		
		sortType = "qtyd";
		loadReport();
		
		// money hidden by appPara3 also hides the money sorting, for either kind of user
		if(!app.userType.equals("2")){
			if(app.appPara3.equals("1")){
				sumMoneyLabel.setVisibility(View.INVISIBLE);
				sumMoneyText.setVisibility(View.INVISIBLE);
				sortMoneyAscButton.setVisibility(View.INVISIBLE);
				sortMoneyDescButton.setVisibility(View.INVISIBLE);
			}			
		}else{
			if(app.appPara3.equals("1")){
				sumMoneyLabel.setVisibility(View.INVISIBLE);
				sumMoneyText.setVisibility(View.INVISIBLE);
				sortMoneyAscButton.setVisibility(View.INVISIBLE);
				sortMoneyDescButton.setVisibility(View.INVISIBLE);
			}	
		}
	}
	

	/**
	 * Opens the date-range chooser. Each listener below forwards its click to one sort method of
	 * the activity it was built with.
	 */
	class FindClickListener implements View.OnClickListener {
		ReportEmpRankingListActivity activity;

		FindClickListener(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.chooseDateRange();
		}
	}

	class SortQtyAscClickListener implements View.OnClickListener {
		ReportEmpRankingListActivity activity;

		SortQtyAscClickListener(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortQtyAsc();
		}
	}

	class SortQtyDescClickListener implements View.OnClickListener {
		ReportEmpRankingListActivity activity;

		SortQtyDescClickListener(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortQtyDesc();
		}
	}

	class SortMoneyAscClickListener implements View.OnClickListener {
		ReportEmpRankingListActivity activity;

		SortMoneyAscClickListener(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortMoneyAsc();
		}
	}

	class SortMoneyDescClickListener implements View.OnClickListener {
		ReportEmpRankingListActivity activity;

		SortMoneyDescClickListener(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortMoneyDesc();
		}
	}

	/**
	 * Runs on a successful reply. msg.obj() must be a JSONArray, or the cast throws. records is
	 * set first because summarize reads it.
	 */
	class ReportEmpRankingLoadCallback implements HttpUtil.SuccessResponse {
		ReportEmpRankingListActivity activity;

		ReportEmpRankingLoadCallback(ReportEmpRankingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccessResponse(Msg msg) {
			activity.records = (JSONArray) msg.obj();
			activity.summarize();
		}
	}

	/** One line a worker, the header first; money hidden as in the totals when appPara3 is "1". */
	class ReportEmpRankingAdapter extends SimpleAdapter {
		/**
		 * Maps the five keys of each row map, in order, to the five TextViews of one list line.
		 * SimpleAdapter shows an empty string for any key missing from a map.
		 */
		ReportEmpRankingAdapter(Context context, ReportEmpRankingListActivity activity, List rows) {
			super(context, rows, R.layout.adapter_emprankinglist,
					new String[] { "empId", "empName", "deptName", "qty", "money" },
					new int[] { R.id.empIdTxt, R.id.empNameTxt, R.id.deptNameTxt, R.id.qtyTxt, R.id.moneyTxt });
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The money view is hidden again on every call, including calls for recycled views and
			// the header row. With any other appPara3 value, the view keeps the visibility set by
			// the layout.
			if (app.appPara3.equals("1")) {
				view.findViewById(R.id.moneyTxt).setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
