/*
 * Shows the logged-in employee's daily quantity, money and record counts over a date range, with
 * totals above the list. It starts on the seven days ending today. The forward and backward
 * buttons move that window by a week, and the toggle button switches between the whole of this
 * month and the whole of last month. Each change sets dateFrom and dateTo, then calls loadReport,
 * which sends the request with SalaryEmpDailyLoadCallback. showReport builds the rows and totals
 * from records and sets canLoad back to "1" so week steps are allowed again.
 */
package com.obvebex.baisunticketapp.salary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.NumberHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SalaryEmpDailyActivity extends BaseActivity {

	private View titleBar;
    private TextView titleText;
    private TextView empNameText;
    private TextView sumQtyLabel;
    private TextView sumQtyText;
    private TextView recordText;
	private TextView sumMoneyText;
	private ListView listView;
	private Button toggleButton;
	private Button forwardButton;
	private Button backwardButton;
	private TextView sumMoneyLabel;
	private TextView monthText;
	
	/**
	 * After any week step, weekStart is 6 days before weekEnd. today is fixed when the screen is
	 * created and caps nextWeek.
	 */
	private Date weekEnd;
	private Date weekStart;
	private Date today;
	/**
	 * Either "this" or "last": the month that toggleMonth switches away from.
	 */
	private String mode;
	
	public String dateFrom;
	public String dateTo;
	public int totalQty;
	public int recordCount;
	public double totalMoney;
	/**
	 * Summed only in dozen mode; otherwise they stay zero.
	 */
	public double lotQty;
	public double lotMoney;
	public List items;
	/**
	 * "1" lets a week step run. Each step sets it to "0", and only showReport sets it back.
	 */
	public String canLoad;
	// Nothing sets this to "1" (counting by the dozen), so quantities are pieces.
	public String countByDozen = "0";
	
	public JSONArray records;
	
	private SalaryEmpDailyAdapter adapter;
	
	/**
	 * This flips mode between "this" and "last", updates the button text and color, sets the
	 * dates to that whole month, then reloads.
	 */
	final void toggleMonth() {
		// This method neither checks nor sets canLoad, and it leaves weekStart and weekEnd as they
		// were. A later week step therefore moves from the last week shown, not from the month.
		if(mode.equals("this")){
			mode = "last";
			toggleButton.setText("看本月");
			toggleButton.setTextColor(Color.YELLOW);
			dateFrom = DateUtil.getLastMonthFirstDayYYYY_MM_DD();
			dateTo = DateUtil.getLastMonthLastDayYYYY_MM_DD();
		}else{
			mode = "this";
			toggleButton.setText("看上月");
			toggleButton.setTextColor(Color.WHITE);
			dateFrom = DateUtil.getThisMonthFirstDayYYYY_MM_DD();
			dateTo = DateUtil.getThisMonthLastDayYYYY_MM_DD();
		}
		loadReport();
	}
	
	/**
	 * The end moves back 7 days and the start is set 6 days before the new end, so 15th–21st
	 * becomes 8th–14th. There is no lower limit. Taps made while a step is loading are ignored
	 * until showReport resets canLoad.
	 */
	final void previousWeek() {
		if(canLoad.equals("1")){
			canLoad = "0";
			
			weekEnd = DateUtil.relativeDate(weekEnd, -7);
			weekStart = DateUtil.relativeDate(weekEnd, -6);
			dateTo = DateUtil.dateToString(weekEnd);
			dateFrom = DateUtil.dateToString(weekStart);
			loadReport();
		}
	}
	
	/**
	 * Moving forward is refused once weekEnd reaches today, so no week lies in the future. The end
	 * is derived from the new start, e.g. 9th–15th becomes 16th–22nd.
	 */
	final void nextWeek() {
		if(!weekEnd.before(today)){
			return;
		}
		if(canLoad.equals("1")){
			canLoad = "0";
			
			weekStart = DateUtil.relativeDate(weekStart, 7);
			weekEnd = DateUtil.relativeDate(weekStart, 6);
			dateTo = DateUtil.dateToString(weekEnd);
			dateFrom = DateUtil.dateToString(weekStart);
			loadReport();
		}	
	}
	
	/**
	 * Both dates get times appended so the full days are included. empIdFrom and empIdTo are the
	 * same id, which limits the report to the logged-in employee.
	 */
	private void loadReport() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
        ArrayMap<String, String> params = new ArrayMap<String, String>();
    	params.put("fromDate", dateFrom+" 00:00:00");
    	params.put("toDate", dateTo+" 23:59:59");
    	params.put("empIdFrom", app.loginUserId);
		params.put("empIdTo", app.loginUserId);
    	StringRequest request = HttpUtil.volley_get(this, R.string.url_salaryEmpDailyReport, params, new SalaryEmpDailyLoadCallback(this));
    	request.setTag("salaryEmpDaily");
    	mQueue.add(request);
	}
	
	public void bindViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		sumQtyLabel = (TextView) findViewById(R.id.sumQtyLbl);
		sumQtyText = (TextView) findViewById(R.id.sumQtyTxt);		
		sumMoneyText = (TextView) findViewById(R.id.sumMoneyTxt);
		recordText = (TextView) findViewById(R.id.recordTxt);
		sumMoneyLabel = (TextView) findViewById(R.id.sumMoneyLbl);
		listView = (ListView) findViewById(R.id.listView);
		toggleButton = (Button) findViewById(R.id.changeBtn);
		toggleButton.setText("看上月");
		empNameText = (TextView) findViewById(R.id.empNameTxt);
		monthText = (TextView) findViewById(R.id.monthTxt);
		forwardButton = (Button) findViewById(R.id.forwardBtn);
		backwardButton = (Button) findViewById(R.id.backwardBtn);
    }
	
	public void btn_back(View view) {
        finish();
    }
    
    /**
     * qty, money and recordQty are summed over the reply rows, and in dozen mode the lot fields
     * too, before the header goes in at index 0, so the header is never parsed. Each value is
     * parsed from its string form, so a missing key or a non-number throws, and canLoad then stays
     * "0". Example: days with recordQty 2 and 4 and qty 10 and 6 show 6 records and a quantity
     * total of 16.
     */
    public void showReport() {
		totalQty=0;
		totalMoney=0;
		lotQty=0;
		lotMoney=0;
		recordCount=0;
		if(items.size()>0){
			items.clear();
		}
		
		items = JsonUtil.jsonArrayToList(records);
		
		for(int i=0;i<items.size();i++) {
			int qty = Integer.valueOf(((Map<?, ?>) items.get(i)).get("qty").toString());
			double money = Double.valueOf(((Map<?, ?>) items.get(i)).get("money").toString());
			int record = Integer.valueOf(((Map<?, ?>) items.get(i)).get("recordQty").toString());
			
			totalQty += qty;
			totalMoney += money;
			recordCount += record;
			
			if(countByDozen.equals("1")){
				double dayLotQty = Double.valueOf(((Map<?, ?>) items.get(i)).get("lotQty").toString());
				double dayLotMoney = Double.valueOf(((Map<?, ?>) items.get(i)).get("lotMoney").toString());
				lotQty += dayLotQty;
				lotMoney += dayLotMoney;
			}
		}
		
		// header row shown at the top of the list
		Map<String, String> headItem = new HashMap<String, String> ();
		headItem.put("rDate", "日期");
		headItem.put("recordQty", "记录条数");
		headItem.put("qty", "数量");
		headItem.put("money", "金额");
		headItem.put("lotQty", "数量");
		headItem.put("lotMoney", "金额");
		items.add(0, headItem);
		
		adapter = new SalaryEmpDailyAdapter(this, this, items);
		listView.setAdapter(adapter);
		
		if(countByDozen.equals("1")){
			sumQtyText.setText(NumberHelper.retainTwoDecimal(lotQty));
			sumMoneyText.setText(NumberHelper.retainTwoDecimal(lotMoney));
		}else{
			sumQtyText.setText(String.valueOf(totalQty));
			sumMoneyText.setText(NumberHelper.retainTwoDecimal(totalMoney));
		}
		
		recordText.setText(String.valueOf(recordCount));
		
		// Set last, after the list and totals are shown, so week steps are allowed again.
		canLoad = "1";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_emp_daily);
		bindViews();
		// Created before the first load, because showReport calls items.size() on it.
		items = new ArrayList<Map<String, String>> ();
		titleText.setText("我的每日产量");
		
		if(app.appPara3.equals("1")){
			sumMoneyLabel.setVisibility(View.INVISIBLE);
			sumMoneyText.setVisibility(View.INVISIBLE);
		}
		
		if(countByDozen.equals("1")){
			sumQtyLabel.setText("总数量(打):");
		}
		
		// "this" matches the button text "看上月" set in bindViews, so the first toggle loads last
		// month.
		mode = "this";
		toggleButton.setOnClickListener(new ToggleMonthClickListener(this));
		
		empNameText.setText(app.loginUserName);
		// today keeps the moment of creation. weekEnd starts as that same moment, so nextWeek
		// refuses to move until a backward step has been taken.
		today = new Date();
		weekEnd = today;
		// The start is 6 days before the end, which gives seven days counted inclusively.
		weekStart = DateUtil.relativeDate(weekEnd, -6);
		dateTo = DateUtil.dateToString(weekEnd);
		dateFrom = DateUtil.dateToString(weekStart);
		
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		backwardButton.setOnClickListener(new BackwardClickListener(this));
		
		canLoad = "1";
		loadReport();
	}
	
}
