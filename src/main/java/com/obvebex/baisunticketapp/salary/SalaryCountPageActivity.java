package com.obvebex.baisunticketapp.salary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a.m;
import com.a.a.a.n;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.MoneyUtil;
import com.obvebex.baisunticketapp.message.RfidAppUserLogActivity;

/**
 * Shows the logged-in employee's quantity and money for today, this month and last month.
 */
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
	
	private void loadSummary() {
    	android.support.v4.d.a params = new android.support.v4.d.a();
    	params.put("empId", appConfig.empId);
    	m request = HttpUtil.buildRequest(this, R.string.url_salaryCountPage, params, new SalaryCountLoadCallback(this));
    	requestQueue.a(request);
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

	public void showSummary() {
		
		// In dozen mode the quantities are doubles, so they go through MoneyUtil.format. The money
		// values here are printed raw with String.valueOf.
		if(appConfig.countByDozen.equals("1")){
			todayQtyText.setText(MoneyUtil.format(Double.valueOf(appConfig.todayLotQty)));
			monthQtyText.setText(MoneyUtil.format(Double.valueOf(appConfig.monthLotQty)));
			lastMonthQtyText.setText(MoneyUtil.format(Double.valueOf(appConfig.lastMonthLotQty)));
			
			todayMoneyText.setText(String.valueOf(appConfig.todayLotMoney));
			monthMoneyText.setText(String.valueOf(appConfig.monthLotMoney));
			lastMonthMoneyText.setText(String.valueOf(appConfig.lastMonthLotMoney));
		}else{
			todayQtyText.setText(String.valueOf(appConfig.todayQty));
			monthQtyText.setText(String.valueOf(appConfig.monthQty));
			lastMonthQtyText.setText(String.valueOf(appConfig.lastMonthQty));
			
			todayMoneyText.setText(String.valueOf(appConfig.todayMoney));
			monthMoneyText.setText(String.valueOf(appConfig.monthMoney));
			lastMonthMoneyText.setText(String.valueOf(appConfig.lastMonthMoney));			
		}
		
	}
	
	public void openUserLog(){
    	openActivity(RfidAppUserLogActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_count_page);
		bindViews();
		queryButton.setOnClickListener(new SalaryQueryClickListener(this));
		
		// loadSummary never creates a queue, so this must run before the call at the end of
		// onCreate.
		requestQueue = n.a(this);
		titleText.setText("我的");
		
		if(appConfig.hideMoney.equals("1")){
			todayMoneyLabel.setVisibility(View.INVISIBLE);
			todayMoneyText.setVisibility(View.INVISIBLE);			
			monthMoneyLabel.setVisibility(View.INVISIBLE);
			monthMoneyText.setVisibility(View.INVISIBLE);
			lastMonthMoneyLabel.setVisibility(View.INVISIBLE);
			lastMonthMoneyText.setVisibility(View.INVISIBLE);
		}
		
		// Dozen mode relabels the quantity rows only. The money labels stay as laid out.
		if(appConfig.countByDozen.equals("1")){
			todayQtyLabel.setText("今日总数量(打):");
			monthQtyLabel.setText("本月总数量(打):");
			lastMonthQtyLabel.setText("上月总数量(打):");
		}

		// clear the previous summary before reloading it
		appConfig.todayQty = 0;
		// These figures live on appConfig, not on this activity. showSummary reads only them, so
		// they show zero until new values are stored.
		appConfig.todayLotQty = 0.0;
		appConfig.todayMoney = 0.0;
		appConfig.todayLotMoney = 0.0;
		appConfig.monthQty = 0;
		appConfig.monthLotQty = 0.0;
		appConfig.monthMoney = 0.0;
		appConfig.monthLotMoney = 0.0;
		appConfig.lastMonthQty = 0;
		appConfig.lastMonthLotQty = 0.0;
		appConfig.lastMonthMoney = 0.0;
		appConfig.lastMonthLotMoney = 0.0;
		
    	// This is last, so the request starts only after the counters are reset and the labels are
    	// set.
    	loadSummary();
	}
	
}
