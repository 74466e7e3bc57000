/*
 * Shows counts of cutting pieces by state for a chosen date range, as numbers, proportional bars
 * and a record list. Nothing loads when the screen opens: the find button starts
 * CommonChooseMonthFromtoActivity. onActivityResult takes the returned dateFrom and dateTo and, if
 * the range is within 180 days, calls loadStatus to send a Volley GET. CaipianStatusCallback
 * stores the reply object in result and calls showResult, which fills the counts, sizes each bar
 * against barMaxWidth and puts a header row before the records.
 */
package com.obvebex.baisunticketapp.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.obvebex.baisunticketapp.common.CommonChooseMonthFromtoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裁片状况一览表
 */
public class ReportCaipianStatusCountActivity extends BaseActivity {
	private View titleBar;			//标题栏区域
	private TextView titleText;		//标题文字

	//	裁片状态统计信息
	private TextView undoText;		//裁片未完成数
	private TextView doText;		//裁片正在进行数
	private TextView overtimeText;		//裁片超时数
	private TextView finishText;	//裁片已经完成数
	private TextView sumText;		//总数
	private TextView undoBar;		//未完成柱状体
	private TextView doBar;		//正在进行柱状体
	private TextView overtimeBar;		//超时柱状体
	private TextView finishBar;		//已经完成柱状体
	private TextView sumBar;		//总数柱状体
	/**
	 * Read once from sumBar's layout width in initViews; each state bar's width is this value
	 * times that state's share of the total.
	 */
	int barMaxWidth;			//柱,像素为单位的最大宽度
	int barHeight;				//柱,像素为单位的高度
	/**
	 * A shared scratch field: initViews reads the sizes through it, and showResult points it at
	 * each bar's params in turn.
	 */
	LinearLayout.LayoutParams  barParams;
	
	private Button findButton;			//查询按钮
	private ListView listView;			//记录列表
	private CaipianStatusAdapter adapter;		//裁片状况列表的Adapter
	
	public JSONObject result;			//返回的结果集(含记录集,统计数量)
	public JSONArray cList;				//二维json记录集
	/**
	 * Starts as an empty ArrayList in onCreate; showResult clears it, replaces it with the parsed
	 * records and inserts a header row at the front.
	 */
	public List rowList;				//转成list的记录集

	//	日期条件
	public String dateFrom;
	/**
	 * Both start as today in onCreate, but onActivityResult overwrites them before any query, so
	 * the defaults are never sent.
	 */
	public String dateTo;
	/**
	 * 按日期范围加载裁片状况
	 */
	private void loadStatus(){
		//	清空列表
		listView.setAdapter(null);
		
		//	打开等待画面
		progressDialog = DialogUtil.wait(this);
		//	创建一个队列,用于装载网路请求信息.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		//	准备请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		//	日期
		params.put("dateFrom", dateFrom+" 00:00:00");
		// The range is widened to whole days, from 00:00:00 on dateFrom through 23:59:59 on
		// dateTo, so equal dates still give a full-day span.
		params.put("dateTo", dateTo+" 23:59:59");
		
		//	准备请求连接
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getCaipianStatusList,params,new CaipianStatusCallback(this));
		//	将请求对象放入队列
		mQueue.add(request);
	}

	/**
	 * 初始化本处理区
	 * 同时隐藏柱状体
	 */
	public void initViews(){
		//	得到标题栏对象
		titleBar=this.findViewById(R.id.titlebar);
		//	取得子项目对象
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		//	未完成,进行中,超时,完成,总数.还有相应的柱状体
		undoText=(TextView)this.findViewById(R.id.undoTxt);
		doText=(TextView)this.findViewById(R.id.doTxt);
		overtimeText=(TextView)this.findViewById(R.id.chaoshiTxt);
		finishText=(TextView)this.findViewById(R.id.finishTxt);
		sumText=(TextView)this.findViewById(R.id.sumTxt);
		undoBar=(TextView)this.findViewById(R.id.undoBarTxt);
		doBar=(TextView)this.findViewById(R.id.doBarTxt);
		overtimeBar=(TextView)this.findViewById(R.id.chaoshiBarTxt);
		finishBar=(TextView)this.findViewById(R.id.finishBarTxt);
		sumBar=(TextView)this.findViewById(R.id.sumBarTxt);
		
		//	柱状体先隐藏
		hideBars();
		
		//	查询按钮
		findButton=(Button)this.findViewById(R.id.findBtn);
		//	得到列表对象
		listView = (ListView)this.findViewById(R.id.listView);
		//	得到柱状体的最大长度
		barParams = (LinearLayout.LayoutParams) sumBar.getLayoutParams();
		// This is the sum bar's width before any resizing; it stays valid because showResult
		// always sets the sum bar back to this same width.
		barMaxWidth = barParams.width;
		barHeight = barParams.height;
	}
	
	/**
	 * 隐藏全部柱状体
	 */
	private void hideBars(){
		// Called both at start and before each result, so a bar from an earlier query does not
		// stay shown when its state's count drops to zero.
		undoBar.setVisibility(View.INVISIBLE);
		doBar.setVisibility(View.INVISIBLE);
		overtimeBar.setVisibility(View.INVISIBLE);
		finishBar.setVisibility(View.INVISIBLE);
		sumBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 返回事件
	 * @param v
	 */
	public void btn_back(View v) {
		this.finish();
	}
	
	/**
	 * 点击查询之后弹出日期选择画面
	 */
	public void chooseDate(){
		//	打开相应的画面
		Intent intent = new Intent(ctx,CommonChooseMonthFromtoActivity.class);
		// Request code 0 is not checked in onActivityResult, which acts on any RESULT_OK reply.
		this.startActivityForResult(intent,0);
	}
	
	/**
	 * 显示查询结果:统计数量,柱状体和记录列表
	 */
	public void showResult(){
		String undoSum="0";
		String doSum="0";
		String chaoshiSum="0";
		String finishSum="0";
		String qtySum="0";
		// The list is cleared before parsing. If a key is missing, getString throws, the values
		// not yet read keep their "0" defaults, and the list stays empty, so the header row is the
		// only line shown.
		rowList.clear();
		try {
			undoSum = result.getString("undoSum");
			doSum = result.getString("doSum");
			chaoshiSum=result.getString("chaoshiSum");
			finishSum = result.getString("finishSum");
			qtySum = result.getString("qtySum");
			cList = (JSONArray) result.get("cList");
			rowList = JsonUtil.jsonArrayToList(cList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		undoText.setText(undoSum);
		doText.setText(doSum);
		overtimeText.setText(chaoshiSum);
		finishText.setText(finishSum);
		sumText.setText(qtySum);
		
		// Each count must parse as a decimal long; Long.valueOf throws NumberFormatException on
		// anything else, including an empty string.
		long totalCount = Long.valueOf(qtySum);
		long undoCount = Long.valueOf(undoSum);
		long doCount = Long.valueOf(doSum);
		long overtimeCount = Long.valueOf(chaoshiSum);
		long finishCount = Long.valueOf(finishSum);
		
		//	柱状体先隐藏,只显示本次查询数量大于0的
		hideBars();
		// Bars are sized only when the total is above zero, which avoids dividing by zero.
		// Otherwise all bars stay hidden.
		if(totalCount>0){

			// Example: undoCount 2, totalCount 3 and barMaxWidth 200 give a ratio of 0.666…, the
			// text "66%" and a width of 133, since intValue truncates both. Because of this
			// truncation the shown percentages can add up to less than 100.
			if(undoCount>0){
				Double ratio = (double)undoCount / totalCount;
				Double num = ratio*100;
				Double barWidth = barMaxWidth*ratio;
				undoBar.setText(String.valueOf(num.intValue())+"%");
				// Each bar's own params object is changed and handed back through setLayoutParams,
				// which makes the view take its new width.
				barParams=(LinearLayout.LayoutParams )undoBar.getLayoutParams();
				barParams.width=barWidth.intValue();
				undoBar.setLayoutParams(barParams);
				undoBar.setVisibility(View.VISIBLE);
			}
			
			if(doCount>0){
				Double ratio = (double)doCount / totalCount;
				Double num = ratio*100;
				Double barWidth = barMaxWidth*ratio;
				doBar.setText(String.valueOf(num.intValue())+"%");
				barParams=(LinearLayout.LayoutParams )doBar.getLayoutParams();
				barParams.width=barWidth.intValue();
				doBar.setLayoutParams(barParams);
				doBar.setVisibility(View.VISIBLE);
			}
			
			if(overtimeCount>0){
				Double ratio = (double)overtimeCount / totalCount;
				Double num = ratio*100;
				Double barWidth = barMaxWidth*ratio;
				overtimeBar.setText(String.valueOf(num.intValue())+"%");
				barParams=(LinearLayout.LayoutParams )overtimeBar.getLayoutParams();
				barParams.width=barWidth.intValue();
				overtimeBar.setLayoutParams(barParams);
				overtimeBar.setVisibility(View.VISIBLE);
			}
			
			if(finishCount>0){
				Double ratio = (double)finishCount / totalCount;
				Double num = ratio*100;
				Double barWidth = barMaxWidth*ratio;
				finishBar.setText(String.valueOf(num.intValue())+"%");
				barParams=(LinearLayout.LayoutParams )finishBar.getLayoutParams();
				barParams.width=barWidth.intValue();
				finishBar.setLayoutParams(barParams);
				finishBar.setVisibility(View.VISIBLE);
			}
			
			//	总数条
			barParams=(LinearLayout.LayoutParams )sumBar.getLayoutParams();
			// The sum bar becomes a 3-pixel line at the full barMaxWidth, the scale the state bars
			// are drawn against.
			barParams.height=3;
			barParams.width=barMaxWidth;
			sumBar.setLayoutParams(barParams);
			sumBar.setVisibility(View.VISIBLE);
		}
		
		
		//	表头行
		Map map;
		// The header row uses the same keys that CaipianStatusAdapter binds, so each title lands
		// in the same column as its data.
		map = new HashMap();
		map.put("makeId", "制单");
		map.put("bedId", "床次");
		map.put("style", "款号");
		map.put("lotId", "扎号");
		map.put("color", "颜色");
		map.put("size", "尺码");
		map.put("qty", "数量");
		map.put("lastdatetimeStr", "最后扫码时间");
		rowList.add(0,map);
		
		adapter = new CaipianStatusAdapter(this, this,rowList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 安卓活动返回事件
	 * 接收日期选择画面返回的日期.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//	成功返回才会处理
		if(resultCode == RESULT_OK){
			// The extras are read only on RESULT_OK, and the chooser must return both strings
			// there.
			dateFrom = data.getExtras().getString("dateFrom");
			dateTo=data.getExtras().getString("dateTo");
			//	判断日期范围是否过大
			if(dateFrom.length()>=1){
				// Ranges longer than 180 days, as counted by DateUtil.daysBetween, are refused
				// with a dialog, and no request is sent.
				if(DateUtil.daysBetween(dateFrom,dateTo)>180){
					DialogUtil.show(this,"提示：每次查询的日期范围不能超过180天.超过180天的请到电脑上查看.");
				}
				else{
					//	得到相应数据
					this.loadStatus();
				}
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike the scan-time report, no data is loaded here; the first query waits until the
		// date chooser returns.
		super.onCreate(savedInstanceState);
		//	加载布局文件
		setContentView(R.layout.activity_report_caipianstatuscount);
		
		//	加载相应的视图和处理器
		initViews();
		//	查询按钮的点击事件
		findButton.setOnClickListener(new FindClickListener(this));
		
		//	初始化
		rowList = new ArrayList(); 
		
		//	设置标题文字
		titleText.setText("裁片状况一览表");
		
		//	预置日期
		dateFrom=DateUtil.nowDateString();
		dateTo=DateUtil.nowDateString();
	}

	class FindClickListener implements View.OnClickListener {
		ReportCaipianStatusCountActivity activity;

		FindClickListener(ReportCaipianStatusCountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.chooseDate();
		}
	}

	/** The reply is one object: the counts and the cList records. */
	class CaipianStatusCallback implements HttpUtil.SuccessResponse {
		ReportCaipianStatusCountActivity activity;

		CaipianStatusCallback(ReportCaipianStatusCountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccessResponse(Msg msg) {
			// msg.obj() must be a JSONObject holding the keys showResult reads (undoSum, doSum,
			// chaoshiSum, finishSum, qtySum and cList); the cast fails on any other type.
			activity.result = (JSONObject) msg.obj();
			activity.showResult();
		}
	}

	/** One line a record; the first is the header row showResult puts in. */
	class CaipianStatusAdapter extends SimpleAdapter {
		CaipianStatusAdapter(Context context, ReportCaipianStatusCountActivity activity, List rows) {
			// Keys and view ids pair by position: makeId goes to makeIdTxt, and so on through
			// lastdatetimeStr to lastTimeTxt.
			super(context, rows, R.layout.adapter_caipianstatus,
					new String[] { "makeId", "bedId", "style", "lotId", "color", "size", "qty", "lastdatetimeStr" },
					new int[] { R.id.makeIdTxt, R.id.bedIdTxt, R.id.styleTxt, R.id.lotIdTxt, R.id.colorTxt,
							R.id.sizeTxt, R.id.qtyTxt, R.id.lastTimeTxt });
		}
	}
}
