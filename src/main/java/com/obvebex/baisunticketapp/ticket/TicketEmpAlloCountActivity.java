/*
 * Shows employees' goods-pickup records in two lists and lets the user switch between them: a
 * summary list, and a detail list that has a header row. The find button opens
 * TicketEmpAlloCountFindActivity for a result. onActivityResult reads the chosen dates, finish
 * flag and employee, make and process filters, then queryReport sends them in a GET request.
 * QueryResponseListener stores the returned JSONArray in rows and calls refreshLists, which
 * rebuilds both lists and their adapters. viewMode records which list is visible and must stay in
 * step with the two views for toggleListView to flip them correctly.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 生产 - 领货统计
 * 汇总显示员工领货信息
 *
 */
public class TicketEmpAlloCountActivity extends BaseActivity {

	private View titleBar;
	private TextView titleText;
	private ListView summaryList;  // 汇总列表视图组件
	private ListView detailListView; // 明细列表视图组件
	private Button findButton, changeButton;
	
	public List empList, detailList;   // ArrayList对象
	public JSONArray rows;  // Json对象
	private SummaryAdapter summaryAdapter; // 汇总明细数据源适配数据源
	private DetailAdapter detailAdapter; // 明细列表数据源
	/**
	 * viewMode is "1" while the summary list is shown and "2" while the detail list is shown.
	 * finishFlag is the option string from the find page and is empty when no option was ticked.
	 */
	public String fromDate, toDate, finishFlag, viewMode;
	/**
	 * An empty string means no filter. These are set only in onActivityResult, which is the only
	 * caller of queryReport, so they are assigned before any query reads them.
	 */
	public String empId, makeId, proId;
	

	// 绑定视图组件
	public void initViews(){
		titleBar = (View) findViewById(R.id.titlebar);
		titleText = (TextView)titleBar.findViewById(R.id.textview_title_name);
		changeButton = (Button)findViewById(R.id.changeBtn);
		findButton = (Button)findViewById(R.id.findBtn);
		summaryList = (ListView)findViewById(R.id.listView);
		detailListView = (ListView)findViewById(R.id.listView2);
	}
	
	

	/**
	 * 返回上一页面按钮点击事件
	 * @param button
	 */
    public void btn_back(View button) {
        finish();
    }

    /**
     * 执行查询
     */
    private void queryReport() {
    	// 获取查询功能输入参数, 如果无输入，则设置默认值
    	String empIdFrom  = empId.length()>0 ? empId : "0";
    	// An empty field becomes an open range; for example, empId "" gives "0" to "ZZZ". A filled
    	// field gives a one-value range, so "A12" gives "A12" to "A12". Process ids fall back to
    	// "0" to "999" instead.
    	String empIdTo    = empId.length()>0 ? empId : "ZZZ";
    	String makeIdFrom = makeId.length()>0 ? makeId : "0";
    	String makeIdTo   = makeId.length()>0 ? makeId : "ZZZ";
    	String proIdFrom  = proId.length()>0 ? proId : "0";
    	String proIdTo    = proId.length()>0 ? proId : "999";
    	
    	// Detaching the adapter empties the summary list while the new request is pending, so old
    	// rows are not shown against new criteria.
    	summaryList.setAdapter(null);  // 设置列表为空值
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The time suffixes widen the day strings to whole days, so a single day D is sent as D
		// 00:00:00 to D 23:59:59 and every record on that day is included.
		params.put("fromDate", fromDate+" 00:00:00");
		params.put("toDate", toDate+" 23:59:59");
		params.put("empIdFrom", empIdFrom);
		params.put("empIdTo", empIdTo);
		params.put("makeIdFrom", makeIdFrom);
		params.put("makeIdTo", makeIdTo);
		params.put("proIdFrom", proIdFrom); 
		params.put("proIdTo", proIdTo);
		params.put("finishFlagPara", finishFlag);
		
        // 调用查询
        StringRequest request = HttpUtil.volley_get(this, R.string.url_ticketEmpAlloQueryReport,
				params, new QueryResponseListener(this));
        mQueue.add(request);
    }

    
    /**
     * 初始化操作
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_empallo_count);
		// 绑定视图txtView组件
		initViews();
		
		// 设置按钮事件
		findButton.setOnClickListener(new FindClickListener(this));
		// 设置按钮事件
		changeButton.setOnClickListener(new ChangeClickListener(this));
		// empList starts empty so the size check in refreshLists works on the first reply.
		// detailList stays null until then, and refreshLists clears it only once empList holds
		// rows, which happens only after both lists were assigned.
		empList = new ArrayList();
		titleText.setText("领货查询");
		// 默认起始日期
		fromDate = "2200-01-01";
		toDate = "2200-01-01";
		// 隐藏汇总列表
		summaryList.setVisibility(View.GONE);
		// This must agree with the summary list being hidden above, since toggleListView decides
		// what to show from viewMode alone.
		viewMode = "2"; // 显示明细列表
	}
	
	/**
	 * 打开查询页
	 */
	public void openFindPage(){
		Intent i = new Intent(this, TicketEmpAlloCountFindActivity.class);
		// onActivityResult does not check this request code and acts on any RESULT_OK reply.
		startActivityForResult(i, 0);
	}
	
	/**
	 * 显示汇总明细刷新列表
	 */
	public void refreshLists(){
	    if (empList.size() > 0) {
	    	empList.clear();
	    	detailList.clear();
	    }
        // Each call builds a separate list from the same rows, one per adapter, so the header
        // added below goes only into detailList.
        empList = JsonUtil.jsonArrayToList(rows);
        detailList = JsonUtil.jsonArrayToList(rows);
        // 标题列
        Map titleRow = new HashMap();
        titleRow.put("makeId", "制单号");
        titleRow.put("style", "款号");
        titleRow.put("lotId", "扎号");
        titleRow.put("color", "颜色");
        titleRow.put("size", "尺码");
        titleRow.put("qty", "数量");
        titleRow.put("proId", "工序");
        titleRow.put("empName", "领货人");
        titleRow.put("rDate", "");
        titleRow.put("bedId", "");
        titleRow.put("proName", "");
        titleRow.put("empId", "");
        titleRow.put("finishFlag", "完成");
        
        // The header reuses the data keys, so DetailAdapter renders it like any other row. rDate,
        // bedId, proName and empId are not bound by DetailAdapter, so their empty labels never
        // appear.
        detailList.add(0,titleRow);
        
        summaryAdapter = new SummaryAdapter(this, this, empList); // 汇总明细数据源适配数据源
        summaryList.setAdapter(summaryAdapter); // 汇总列表
        detailAdapter = new DetailAdapter(this, this, detailList);
	    detailListView.setAdapter(detailAdapter); // 详细列表
	}
	
	/**
	 * 切换列表
	 */
	public void toggleListView(){
		if(viewMode.equals("1")){
			// 显示明细列表, 隐藏汇总列表
			summaryList.setVisibility(View.GONE);
			detailListView.setVisibility(View.VISIBLE);
			viewMode = "2";
		}else {
			// 显示汇总列表
			summaryList.setVisibility(View.VISIBLE);
			detailListView.setVisibility(View.GONE); // 隐藏明细列表
			viewMode = "1";
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
    		Bundle bundle = intent.getExtras();
    		fromDate = bundle.getString("dateFrom");
    		toDate = bundle.getString("dateTo");
    		// The find page's cancel path returns RESULT_OK with empty dates. An empty dateFrom
    		// therefore stops here without a query, and the current lists stay as they are.
    		if (fromDate.length() < 1) {
    			return;
    		}
    		
    		// 获取查询条件
    		finishFlag = bundle.getString("flag");
    		empId = bundle.getString("empId");
    		makeId = bundle.getString("makeId");
    		proId = bundle.getString("proId");
    		queryReport();
		}
	}

	// Listeners that each hand their event on to the screen.
	static class FindClickListener implements View.OnClickListener {
		final TicketEmpAlloCountActivity a;
		FindClickListener(TicketEmpAlloCountActivity a) { this.a = a; }
		public void onClick(View v) { a.openFindPage(); }
	}
	static class ChangeClickListener implements View.OnClickListener {
		final TicketEmpAlloCountActivity a;
		ChangeClickListener(TicketEmpAlloCountActivity a) { this.a = a; }
		public void onClick(View v) { a.toggleListView(); }
	}
	static class QueryResponseListener implements HttpUtil.SuccessResponse {
		final TicketEmpAlloCountActivity a;
		QueryResponseListener(TicketEmpAlloCountActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The cast expects the reply object to be a JSONArray; any other type throws
			// ClassCastException before the lists change.
			a.rows = (JSONArray) msg.obj();
			a.refreshLists();
		}
	}
	/**
	 * Binds twelve keys to the view ids at the same array positions; the summary list gets no
	 * header row.
	 */
	static class SummaryAdapter extends SimpleAdapter {
		SummaryAdapter(Context context, TicketEmpAlloCountActivity a, List list) {
			super(context, list, R.layout.adapter_empallo_detail,
					new String[] { "rDate", "style", "makeId", "lotId", "color", "size", "bedId", "proId", "proName", "qty", "empId", "empName" },
					new int[] { R.id.rDateTxt, R.id.styleTxt, R.id.makeIdTxt, R.id.lotIdTxt, R.id.colorTxt, R.id.sizeTxt, R.id.bedIdTxt,
							R.id.proIdTxt, R.id.proNameTxt, R.id.qtyTxt, R.id.empidTxt, R.id.empnameTxt });
		}
	}
	/**
	 * Binds nine keys, including finishFlag, for the detail list, whose first row is the header
	 * map from refreshLists.
	 */
	static class DetailAdapter extends SimpleAdapter {
		DetailAdapter(Context context, TicketEmpAlloCountActivity a, List list) {
			super(context, list, R.layout.adapter_empallo_count_detail,
					new String[] { "makeId", "style", "lotId", "color", "size", "qty", "proId", "empName", "finishFlag" },
					new int[] { R.id.makeIdTxt, R.id.styleTxt, R.id.lotIdTxt, R.id.colorTxt, R.id.sizeTxt, R.id.qtyTxt,
							R.id.proIdTxt, R.id.empNameTxt, R.id.finishTxt });
		}
	}
}
