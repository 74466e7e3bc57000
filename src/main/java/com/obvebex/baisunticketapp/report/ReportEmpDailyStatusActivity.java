package com.obvebex.baisunticketapp.report;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ReportEmpDailyStatusActivity extends BaseActivity {
	private View titleBar;			//标题栏区域
	private TextView titleText;		//标题文字
	private ListView listView;		//记录列表

	// paiXuButton
	private Button lotButton;
	private Button qtyButton;
	private Button gapButton;
	private Button firstButton;
	private Button lastButton;
	private RadioButton sortAscRadio;
	private RadioButton sortDescRadio;
	private EditText searchInput;

	EmpDailyAdapter adapter;		//员工扫码时间列表的Adapter

	LinearLayout headLayout;
	
	public JSONArray dataArray;			//二维json记录集
	public List shownList;				//转成list的记录集
	public List allList;
	public String reportType;			//排序类型

	//	日期条件
	public String dateFrom;
	public String dateTo;
	/**
	 * 加载员工扫码时间记录
	 */
	private void loadReport(){
		// The search text is cleared so a fresh result is shown unfiltered.
		searchInput.setText("");
		//	清空列表
		listView.setAdapter(null);
		
		//	打开等待画面
		dialog = DialogUtil.createLoadingDialog(this);
		//	创建一个队列,用于装载网路请求信息.
		requestQueue = com.a.a.a.n.a(this);
		//	准备请求参数
		android.support.v4.d.a ur = new android.support.v4.d.a();
		//	日期
		ur.put("dateFrom", dateFrom);
		ur.put("dateTo", dateTo+" 23:59:59");
		//	排序.
		ur.put("reportType",reportType);
		//	查询对应组长的数据
		if(appConfig.permissionControl.equals("1")){
			ur.put("zhuzhang", appConfig.userId);
		}
		else{
			ur.put("zhuzhang", "");
		}
		
		String flag = "getEmpDailyStatusList";
		HttpUtil.setRequestName(flag);
		//	准备请求连接
		com.a.a.a.m request = HttpUtil.createRequest(this, R.string.url_getEmpDailyStatusList,ur,new EmpDailyCallback(this));
		//	将请求对象放入队列
		requestQueue.a(request);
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
		// allList keeps the full result so filterList can rebuild shownList from it.
		if(allList.size()>0){
			allList.clear();
		}
		if(shownList.size()>0){
			shownList.clear();
		}
		allList = JsonUtil.toList(dataArray);
		shownList = JsonUtil.toList(dataArray);
		// The adapter is bound to this shownList. filterList changes that list in place and
		// re-sets the same adapter.
		adapter = new EmpDailyAdapter(this, this, R.layout.adapter_empdailystatus, shownList);
		listView.setAdapter(adapter);
	}

	/**
	 * 查询按批号排列
	 */
	public void sortByLot(){
		// The sort code is the field name plus "a" when ascending is checked, else "d"; for
		// example, lot descending gives "lotd". Every sort change re-queries the server.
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
		// Matching is a case-sensitive substring test on empId or cname, and empty input shows
		// every row. Each row needs non-null empId and cname, or toString throws.
		shownList.clear();
		if(inputText.length()>0){
			for(int i=0;i<this.allList.size();i++){
				String empId = ((Map)this.allList.get(i)).get("empId").toString();
				String cname = ((Map)this.allList.get(i)).get("cname").toString();
				if(empId.indexOf(inputText)>=0||cname.indexOf(inputText)>=0){
					shownList.add((Map) this.allList.get(i));
				}
			}
		}else{
			for(int i=0;i<this.allList.size();i++){
				shownList.add((Map) this.allList.get(i));
			}
		}
		// The same adapter is set again so the list view redraws from the changed shownList.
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
		dateFrom=DateUtil.getDefaultDate();
		dateTo=DateUtil.getDefaultDate();
		// The default sort is employee id ascending. Unlike the cutting-piece screen, this one
		// loads immediately on creation.
		reportType = "empIda";
		
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		this.loadReport();
	}
}
