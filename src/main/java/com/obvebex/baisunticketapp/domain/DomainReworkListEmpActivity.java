/*
 * Lists the rework records of the logged-in employee and shows the sum of their quantities.
 * loadRework clears the table and total, then sends the request; ReworkResponseListener stores the
 * reply in jsonData, and showRows converts it into rows, binds the rework adapter and adds up each
 * row's "qty".
 */
package com.obvebex.baisunticketapp.domain;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainReworkListEmpActivity extends BaseActivity {
	
	public String empIdHolder;
	private TextView titleView;
	private View titleBar;
	private ListView listView;
	
	private ReworkListAdapter adapter;
	
	public JSONArray jsonData;
	public List rows;
	
	private TextView sumQtyView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set to "" on creation; the request below uses app.loginUserId instead.
		this.empIdHolder = "";

		setContentView(R.layout.activity_domain_rework_list_emp);
		// 获取主要控件
		this.bindViews();
		
		// 标题栏
		titleView.setText("返工记录");

		loadRework();

	}
	
	private void loadRework() { // 获取供调用
		
		// Clears the total and the table first, so old figures are not shown while the request
		// runs.
		this.sumQtyView.setText("0");
		this.listView.setAdapter(null);
			
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		// Records are fetched for the logged-in employee.
		params.put("empId", app.loginUserId);
		
		StringRequest request = HttpUtil.volley_get(
				this, 
				R.string.url_getReworkListEmp, 
				params, 
				new ReworkResponseListener(this)
			);
		
		mQueue.add(request);
		
		
	}

	/**
	 * 定义界面顶部按钮(titlebar)取值
	 * key must be as same as android:id="@+id/" in the xml file.
	 */
	public void bindViews() {
		
		this.titleBar = findViewById(R.id.titlebar);
		this.titleView = (TextView) titleBar
				.findViewById(R.id.textview_title_name);
		
		this.sumQtyView = (TextView) findViewById(R.id.sumQtyTxt);
		
		this.listView = (ListView) findViewById(R.id.listView);
		
		
	}

	public void btn_back(View v) {
		
		this.finish();
	}
	
	public void showRows() {
		
		this.rows = JsonUtil.jsonArrayToList(this.jsonData);
		
		this.adapter = new ReworkListAdapter(this, this, this.rows);
		
		listView.setAdapter(this.adapter);
		
		// Each row's "qty" must parse as an int, or parseInt throws; e.g. rows with qty 3 and 5
		// show 8.
		if (this.rows.size() >= 1) {
			
			int sum = 0;
			
			for (int i = 0; i < this.rows.size(); i++) {
				
				sum += Integer.parseInt(((Map) this.rows.get(i)).get("qty").toString());
			}
			
			this.sumQtyView.setText(String.valueOf(sum));
			
		} else {
			
			// An empty reply shows a total of 0.
			this.sumQtyView.setText("0");
		}
		
	}

}
