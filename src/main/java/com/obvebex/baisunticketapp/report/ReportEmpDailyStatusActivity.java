/*
 * Lists each employee's scan figures for a day range, in the order named by reportType and sent to
 * the server, and filters the rows on the device. onCreate presets today's dates and the "empIda"
 * order and loads at once. Each sort button sets reportType from its field and the ascending
 * radio, then reloads through loadReport, whose reply EmpDailyCallback passes to showList. allList
 * keeps every row of the reply, and shownList, which the adapter displays, is refilled from
 * allList by filterList whenever the search text changes. Header and rows scroll sideways
 * together: touches go to the header's scroll view, and each new row follows the header's offsets.
 */
package com.obvebex.baisunticketapp.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.MyHScrollView;
import com.obvebex.baisunticketapp.common.ScrollListener;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportEmpDailyStatusActivity extends BaseActivity {
	private View titleBar;			//标题栏区域
	private TextView titleText;		//标题文字
	private ListView listView;		//记录列表

	// sort buttons
	private Button lotButton;
	private Button qtyButton;
	private Button gapButton;
	private Button firstButton;
	private Button lastButton;
	private RadioButton sortAscRadio;
	private RadioButton sortDescRadio;
	private EditText searchInput;

	EmpDailyAdapter adapter;		//员工扫码时间列表的Adapter

	/**
	 * The column header; its hScrollView is the one that touches drive and that the rows follow.
	 */
	LinearLayout headLayout;
	
	public JSONArray dataArray;			//二维json记录集
	public List shownList;				//转成list的记录集
	/**
	 * Every row of the last reply; filterList copies matching rows from here into shownList, so
	 * filtering never loses a row.
	 */
	public List allList;
	/**
	 * A sort-field prefix plus "a" for ascending or "d" for descending, for example "qtyd", sent
	 * to the server unchanged.
	 */
	public String reportType;			//排序类型

	//	日期条件
	public String dateFrom;
	public String dateTo;
	/**
	 * 加载员工扫码时间记录
	 */
	private void loadReport(){
		// Clearing the box fires SearchTextWatcher, so filterList first runs on the old lists; on
		// the very first load adapter is still null, so the list gets no adapter.
		searchInput.setText("");
		//	清空列表
		listView.setAdapter(null);
		
		//	打开等待画面
		progressDialog = DialogUtil.wait(this);
		//	创建一个队列,用于装载网路请求信息.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		//	准备请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		//	日期
		params.put("dateFrom", dateFrom);
		// dateFrom is sent as the bare date, while dateTo gets " 23:59:59", so the span ends at
		// the last second of dateTo.
		params.put("dateTo", dateTo+" 23:59:59");
		//	排序.
		params.put("reportType",reportType);
		//	查询对应组长的数据 (userType "2" is the team leader, as in the ranking screen)
		if(app.userType.equals("2")){
			// A team leader asks only for data tied to their own id; every other user sends an
			// empty zhuzhang.
			params.put("zhuzhang", app.loginUserId);
		}
		else{
			params.put("zhuzhang", "");
		}
		
		//	准备请求连接
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getEmpDailyStatusList,params,new EmpDailyCallback(this));
		// The tag names the request in the Volley queue, so it can be cancelled through cancelAll
		// with that tag.
		request.setTag("getEmpDailyStatusList");
		//	将请求对象放入队列
		mQueue.add(request);
	}

	/**
	 * 初始化本处理区
	 */
	public void initViews(){
		//	得到标题栏对象
		titleBar=this.findViewById(R.id.titlebar);
		//	取得子项目对象
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		//	得到列表对象

		listView = (ListView)this.findViewById(R.id.listView);
		lotButton = (Button)this.findViewById(R.id.lotBtn);
		qtyButton = (Button)this.findViewById(R.id.qtyBtn);
		gapButton = (Button)this.findViewById(R.id.gapBtn);
		firstButton = (Button)this.findViewById(R.id.firstBtn);
		lastButton = (Button)this.findViewById(R.id.lastBtn);
		searchInput = (EditText) this.findViewById(R.id.inputTxt);
		sortAscRadio = (RadioButton) this.findViewById(R.id.sortaRadioButton);
		sortDescRadio = (RadioButton) this.findViewById(R.id.sortdRadioButton);

		headLayout = (LinearLayout)this.findViewById(R.id.head);
		headLayout.setFocusable(true);
		headLayout.setClickable(true);
		// The same listener class serves both the header and the list, so a swipe on either one
		// moves the header's scroll view.
		headLayout.setOnTouchListener(new HeadTouchListener(this));
		listView.setOnTouchListener(new HeadTouchListener(this));
	}
	
	/**
	 * 返回事件
	 * @param v
	 */
	public void btn_back(View v) {
		this.finish();
	}
	
	/**
	 * 用查询结果填充列表
	 */
	public void showList(){
		// The old lists are emptied, which also empties the lists the previous adapter holds,
		// before both fields get new lists.
		if(allList.size()>0){
			allList.clear();
		}
		if(shownList.size()>0){
			shownList.clear();
		}
		// The array is parsed twice so that allList and shownList are separate list objects;
		// filterList can then clear shownList without touching allList.
		allList = JsonUtil.jsonArrayToList(dataArray);
		shownList = JsonUtil.jsonArrayToList(dataArray);
		adapter = new EmpDailyAdapter(this, this, R.layout.adapter_empdailystatus, shownList);
		listView.setAdapter(adapter);
	}

	/**
	 * 查询按批号排列
	 */
	public void sortByLot(){
		// The descending code is used whenever the ascending radio is not checked. Each sort
		// method queries again, which also clears the search text.
		if(sortAscRadio.isChecked()){
			reportType = "lota";
		}
		else{
			reportType = "lotd";
		}
		this.loadReport();
	}

	/**
	 * 查询按数量排列
	 */
	public void sortByQty(){
		if(sortAscRadio.isChecked()){
			reportType = "qtya";
		}else{
			reportType = "qtyd";
		}
		this.loadReport();
	}

	/**
	 * 查询按时间间隔排列
	 */
	public void sortByGap(){
		if(sortAscRadio.isChecked()){
			reportType = "gapa";
		}else{
			reportType = "gapd";
		}
		this.loadReport();
	}

	/**
	 * 查询按最早扫码时间排列
	 */
	public void sortByFirst(){
		if(sortAscRadio.isChecked()){
			reportType = "firsta";
		}else{
			reportType = "firstd";
		}
		this.loadReport();
	}

	/**
	 * 查询按最新扫码时间排列
	 */
	public void sortByLast(){
		if(sortAscRadio.isChecked()){
			reportType = "lasta";
		}else{
			reportType = "lastd";
		}
		this.loadReport();
	}

	/**
	 * 根据搜索文字过滤列表
	 */
	public void filterList(){
		String inputText = searchInput.getText().toString();
		shownList.clear();
		if(inputText.length()>0){
			for(int i=0;i<this.allList.size();i++){
				// Every row map must have non-null empId and cname values, because toString is
				// called on both.
				String empId = ((Map)this.allList.get(i)).get("empId").toString();
				String cname = ((Map)this.allList.get(i)).get("cname").toString();
				// Matching is a case-sensitive substring test on either field; for example, the
				// input "12" keeps empId "A123" and drops "A132".
				if(empId.indexOf(inputText)>=0||cname.indexOf(inputText)>=0){
					shownList.add(this.allList.get(i));
				}
			}
		}else{
			// Empty search text restores every row, in allList order.
			for(int i=0;i<this.allList.size();i++){
				shownList.add(this.allList.get(i));
			}
		}
		// shownList is changed in place underneath the adapter; setting the adapter again makes
		// the list redraw from it.
		listView.setAdapter(adapter);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//	加载布局文件
		setContentView(R.layout.activity_report_empdailystatus);
		
		//	加载相应的视图和处理器
		initViews();
		

		lotButton.setOnClickListener(new LotSortClickListener(this));
		qtyButton.setOnClickListener(new QtySortClickListener(this));
		gapButton.setOnClickListener(new GapSortClickListener(this));
		firstButton.setOnClickListener(new FirstSortClickListener(this));
		lastButton.setOnClickListener(new LastSortClickListener(this));
		
		//	初始化
		shownList = new ArrayList(); 
		allList = new ArrayList();
		//	设置标题文字
		titleText.setText("员工扫码时间一览表");
		
		//	预置日期
		dateFrom=DateUtil.nowDateString();
		dateTo=DateUtil.nowDateString();
		// The default order code; because loadReport is called straight away, this screen shows
		// today's data as soon as it opens.
		reportType = "empIda";
		
		// The watcher is added only after both lists exist, since filterList clears and fills
		// them.
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		this.loadReport();
	}

	class LotSortClickListener implements View.OnClickListener {
		ReportEmpDailyStatusActivity activity;

		LotSortClickListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortByLot();
		}
	}

	class QtySortClickListener implements View.OnClickListener {
		ReportEmpDailyStatusActivity activity;

		QtySortClickListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortByQty();
		}
	}

	class GapSortClickListener implements View.OnClickListener {
		ReportEmpDailyStatusActivity activity;

		GapSortClickListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortByGap();
		}
	}

	class FirstSortClickListener implements View.OnClickListener {
		ReportEmpDailyStatusActivity activity;

		FirstSortClickListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortByFirst();
		}
	}

	class LastSortClickListener implements View.OnClickListener {
		ReportEmpDailyStatusActivity activity;

		LastSortClickListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortByLast();
		}
	}

	class SearchTextWatcher implements TextWatcher {
		ReportEmpDailyStatusActivity activity;

		SearchTextWatcher(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		/**
		 * Runs after every edit, so the filter is reapplied over allList on each keystroke.
		 */
		public void afterTextChanged(Editable txt) {
			activity.filterList();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	class EmpDailyCallback implements HttpUtil.SuccessResponse {
		ReportEmpDailyStatusActivity activity;

		EmpDailyCallback(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccessResponse(Msg msg) {
			// msg.obj() must be a JSONArray of row objects; the cast fails on any other type.
			activity.dataArray = (JSONArray) msg.obj();
			activity.showList();
		}
	}

	/** A touch on the header or the list is handed to the header's scroll view. */
	class HeadTouchListener implements View.OnTouchListener {
		ReportEmpDailyStatusActivity activity;

		HeadTouchListener(ReportEmpDailyStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The event is given to the header's scroll view, and returning false leaves the
			// touched view to handle it as well, so the list still scrolls vertically.
			activity.headLayout.findViewById(R.id.hScrollView).onTouchEvent(event);
			return false;
		}
	}

	/** Each new row's scroll view follows the header's. */
	class EmpDailyAdapter extends SimpleAdapter {
		ReportEmpDailyStatusActivity activity;

		EmpDailyAdapter(Context context, ReportEmpDailyStatusActivity activity, int resource, List rows) {
			super(context, rows, resource,
					new String[] { "empId", "cname", "lotQty", "qty", "gap", "firstTime", "lastTime" },
					new int[] { R.id.empIdTxt, R.id.cnameTxt, R.id.lotQtyTxt, R.id.qtyTxt, R.id.gapTxt,
							R.id.firstTimeTxt, R.id.lastTimeTxt });
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Only newly inflated rows are hooked up; a recycled convertView keeps the hookup made
			// when it was first created.
			if (convertView == null) {
				// final lets the listener below reach this row's scroll view; the listener is
				// registered on the header's scroll view.
				final MyHScrollView row = (MyHScrollView) view.findViewById(R.id.hScrollView);
				((MyHScrollView) activity.headLayout.findViewById(R.id.hScrollView)).setScrollListener(new ScrollListener() {
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// As the header scrolls, this row jumps to the same x and y offsets,
						// keeping its columns under the header's.
						row.scrollTo(l, t);
					}
				});
			}
			return view;
		}
	}
}
