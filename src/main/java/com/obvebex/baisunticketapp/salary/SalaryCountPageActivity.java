/*
 * Shows the logged-in employee's quantity and money totals for today, this month and last month.
 * onCreate binds the views and creates the request queue. It then hides the money views when
 * appPara3 is "1", zeroes every total and sends a single request through loadSummary. showSummary
 * writes the stored fields into the text views, using either the whole-piece fields or the dozen
 * (Lot) fields according to countByDozen.
 */
package com.obvebex.baisunticketapp.salary;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.NumberHelper;
import com.obvebex.baisunticketapp.message.RfidAppUserLogActivity;

public class SalaryCountPageActivity extends BaseActivity {
	
	private View titleBar;
    private Button queryButton;
    private TextView titleText;
    
    private TextView todayQtyLabel;    
    private TextView todayQtyText;
    private TextView todayMoneyText;
    private TextView todayMoneyLabel;
    private TextView monthQtyLabel;
	private TextView monthQtyText;
	private TextView monthMoneyText;
	private TextView monthMoneyLabel;
    private TextView lastMonthQtyLabel;
	private TextView lastMonthQtyText;
	private TextView lastMonthMoneyText;
	private TextView lastMonthMoneyLabel;

	// The totals of the salaryCountPage reply (SalaryCountLoadCallback stores them here).
	public int todayQty, monthQty, lastMonthQty;
	/**
	 * The Lot fields hold the dozen counterparts and are shown only when countByDozen is "1".
	 */
	public double todayLotQty, todayMoney, todayLotMoney, monthLotQty, monthMoney, monthLotMoney;
	public double lastMonthLotQty, lastMonthMoney, lastMonthLotMoney;
	// Nothing sets this to "1" (counting by the dozen), so quantities are pieces.
	public String countByDozen = "0";
	
	/**
	 * Only the logged-in user's id is sent. The method does not create mQueue, so onCreate must
	 * create it first.
	 */
	private void loadSummary() {
    	ArrayMap<String, String> params = new ArrayMap<String, String>();
    	params.put("empId", app.loginUserId);
    	StringRequest request = HttpUtil.volley_get(this, R.string.url_salaryCountPage, params, new SalaryCountLoadCallback(this));
    	mQueue.add(request);
	}

	public void bindViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		
		todayQtyLabel = (TextView) findViewById(R.id.todayQtyLbl);
		todayQtyText = (TextView) findViewById(R.id.todayQtyTxt);		
		todayMoneyText = (TextView) findViewById(R.id.todayMoneyTxt);
		todayMoneyLabel = (TextView) findViewById(R.id.todayMoneyLbl);
		monthQtyLabel = (TextView) findViewById(R.id.thisMonthQtyLbl);
		monthQtyText = (TextView) findViewById(R.id.thisMonthQtyTxt);		
		monthMoneyText = (TextView) findViewById(R.id.thisMonthMoneyTxt);
		monthMoneyLabel = (TextView) findViewById(R.id.thisMonthMoneyLbl);
		lastMonthQtyLabel = (TextView) findViewById(R.id.lastMonthQtyLbl);
		lastMonthQtyText = (TextView) findViewById(R.id.lastMonthQtyTxt);		
		lastMonthMoneyText = (TextView) findViewById(R.id.lastMonthMoneyTxt);
		lastMonthMoneyLabel = (TextView) findViewById(R.id.lastMonthMoneyLbl);
		queryButton = (Button) findViewById(R.id.queryBtn);
    }
	
	public void btn_back(View view) {
        finish();
    }

	/**
	 * Reads only the fields, so it shows whatever totals were stored last, or zeros before any
	 * reply.
	 */
	public void showSummary() {
		
		// In dozen mode the quantities are doubles, so they go through NumberHelper. The money
		// values here are printed raw with String.valueOf.
		if(countByDozen.equals("1")){
			todayQtyText.setText(NumberHelper.retainTwoDecimal(todayLotQty));
			monthQtyText.setText(NumberHelper.retainTwoDecimal(monthLotQty));
			lastMonthQtyText.setText(NumberHelper.retainTwoDecimal(lastMonthLotQty));
			
			todayMoneyText.setText(String.valueOf(todayLotMoney));
			monthMoneyText.setText(String.valueOf(monthLotMoney));
			lastMonthMoneyText.setText(String.valueOf(lastMonthLotMoney));
		}else{
			todayQtyText.setText(String.valueOf(todayQty));
			monthQtyText.setText(String.valueOf(monthQty));
			lastMonthQtyText.setText(String.valueOf(lastMonthQty));
			
			todayMoneyText.setText(String.valueOf(todayMoney));
			monthMoneyText.setText(String.valueOf(monthMoney));
			lastMonthMoneyText.setText(String.valueOf(lastMonthMoney));			
		}
		
	}
	
	public void openUserLog(){
    	openWinow(RfidAppUserLogActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_count_page);
		bindViews();
		queryButton.setOnClickListener(new SalaryQueryClickListener(this));
		
		// Created here before loadSummary runs, because loadSummary does not create a queue.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		titleText.setText("我的");
		
		if(app.appPara3.equals("1")){
			todayMoneyLabel.setVisibility(View.INVISIBLE);
			todayMoneyText.setVisibility(View.INVISIBLE);			
			monthMoneyLabel.setVisibility(View.INVISIBLE);
			monthMoneyText.setVisibility(View.INVISIBLE);
			lastMonthMoneyLabel.setVisibility(View.INVISIBLE);
			lastMonthMoneyText.setVisibility(View.INVISIBLE);
		}
		
		// With countByDozen at "0" the three quantity labels keep the text from the layout.
		if(countByDozen.equals("1")){
			todayQtyLabel.setText("今日总数量(打):");
			monthQtyLabel.setText("本月总数量(打):");
			lastMonthQtyLabel.setText("上月总数量(打):");
		}

		// clear the previous summary before reloading it
		todayQty = 0;
		// showSummary reads only these fields, so they show zero until the reply is stored.
		todayLotQty = 0.0;
		todayMoney = 0.0;
		todayLotMoney = 0.0;
		monthQty = 0;
		monthLotQty = 0.0;
		monthMoney = 0.0;
		monthLotMoney = 0.0;
		lastMonthQty = 0;
		lastMonthLotQty = 0.0;
		lastMonthMoney = 0.0;
		lastMonthLotMoney = 0.0;
		
    	loadSummary();
	}
	
}
