/*
 * Shows the cutting beds returned for a chosen date range, filters them by text, and opens a
 * detail screen for the row the user tapped. loadBeds sends the request; BedListResponseListener
 * stores the reply in jsonData and calls showBeds, which builds a master list (allBeds) and the
 * list the adapter shows (displayBeds). filterBeds refills displayBeds from allBeds as the search
 * text changes, and selectRow records the tapped row's makeId, styleNo and bedId. openProList and
 * openLotEmpList pass those values on, so a row must be tapped first. The date button opens a
 * range picker whose result in onActivityResult triggers a new load.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.obvebex.baisunticketapp.common.CommonChooseDateFromtoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJinduBedListActivity extends BaseActivity {
	
	/**
	 * Starts as "" in onCreate and is set only by selectRow; the open methods treat a length below
	 * 1 as "no row selected".
	 */
	public String selectedMakeId;
	public String selectedStyleNo;
	public String selectedBedId;
	public String placeholder;
	/**
	 * Raw array from the latest response; showBeds converts it into allBeds and displayBeds.
	 */
	public JSONArray jsonData;
	/**
	 * allBeds is the unfiltered master list and displayBeds is the list the adapter is bound to;
	 * filterBeds clears displayBeds and copies from allBeds, so they must be separate lists.
	 */
	public List allBeds;
	public List displayBeds;
	/**
	 * Sent as the date parameters of the bed request; they stay "" until a range is picked, and
	 * after a pick they also carry a time of day.
	 */
	public String dateFrom, dateTo;
	
	private EditText searchInput;
	private TextView titleView;
	private TextView styleView;
	private View titleBar;
	private Button okButton;
	private Button lotEmpButton;
	private ListView listView;
	private Button findButton;
	private SimpleAdapter adapter;
	
	/**
	 * Request code used for the date-range picker; onActivityResult does not compare it, so any OK
	 * result is read as a date range.
	 */
	final int chooseDateCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set to "" before any tap so the length check in openProList and openLotEmpList reports
		// "not selected" rather than reading null.
		this.selectedMakeId = "";
		this.placeholder = "";
		
		setContentView(R.layout.activity_domain_jindu_bedlist);
		// 获取主要控件
		this.bindViews();
		
		// 找款按钮事件
		
		this.findButton.setOnClickListener(new FindButtonClickListener(this));
		
		this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
		
		// Gives filterBeds a list to clear before the first response arrives; showBeds later
		// replaces it.
		this.displayBeds = new ArrayList();
		
		// 标题栏
		titleView.setText("床次生产进度");

		this.okButton.setOnClickListener(new OkButtonClickListener(this));

		this.lotEmpButton.setOnClickListener(new LotEmpButtonClickListener(this));

		this.listView.setOnItemClickListener(new BedItemClickListener(this));
		
		// The first load on the next line sends these empty strings as the date range.
		this.dateFrom = "";
		this.dateTo = "";

		this.loadBeds();

	}

	private void loadBeds() { // 获取床次供调用
		
		// The wait dialog goes into the shared progressDialog field; the queue is created on the
		// first load and reused by later reloads.
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put("fromDatePara", dateFrom);
		params.put("toDatePara", dateTo);
		
		// On success BedListResponseListener stores the array and calls showBeds, which rebuilds
		// the lists and the adapter.
		StringRequest request = HttpUtil.volley_get(
				this, 
				R.string.url_jinduBedList, 
				params, 
				new BedListResponseListener(this)
			);
		
		mQueue.add(request);
		
	}

	public void selectRow(int line) {

		// The position counts within displayBeds, the filtered list on screen, so after filtering
		// it still picks the row the user tapped.
		selectedMakeId = ((Map) displayBeds.get(line))
				.get("makeId").toString();
		selectedStyleNo = ((Map) displayBeds.get(line))
		.get("styleNo").toString();
		selectedBedId = ((Map) displayBeds.get(line))
		.get("bedId").toString();
	}

	/**
	 * 定义界面顶部按钮(titlebar)取值
	 * key must be as same as android:id="@+id/" in the xml file.
	 */
	public void bindViews() {
		
		this.titleBar = findViewById(R.id.titlebar);
		this.titleView = (TextView) titleBar
				.findViewById(R.id.textview_title_name);
		
		this.okButton = (Button) findViewById(R.id.okBtn);
		this.lotEmpButton = (Button) findViewById(R.id.lotEmpBtn);
		this.listView = (ListView) findViewById(R.id.listView);

		this.styleView = (TextView) findViewById(R.id.styleTxt);
		this.findButton = (Button) findViewById(R.id.findBtn);
		this.searchInput = (EditText) findViewById(R.id.inputTxt);
		
	}

	public void btn_back(View v) {
		
		this.finish();
	}

	public void showBeds() {

		// Each reload rebuilds both lists from jsonData, which drops any earlier filter until the
		// search text changes again.
		this.displayBeds = JsonUtil.jsonArrayToList(this.jsonData);
		this.allBeds = JsonUtil.jsonArrayToList(this.jsonData);

		// Row layout binding: the five keys fill the five text views in the same order, so the
		// "zwl" value is shown in colorTxt.
		this.adapter = new SimpleAdapter(this, this.displayBeds,
				R.layout.adapter_jindu_bedlist, new String[] { "makeId", "bedId",
						"styleNo", "styleName", "zwl" },
				new int[] { R.id.makeIdTxt, R.id.bedIdTxt, R.id.styleCodeTxt,
						R.id.styleNameTxt, R.id.colorTxt });
		
		this.listView.setAdapter(this.adapter);

	}

	public void openProList() {
		
		// Guards against opening a detail screen before any row has been tapped.
		if (this.selectedMakeId.length() < 1) {
			DialogUtil.show(this, "未选择记录!");
			return;
		}
		
		Bundle para = new Bundle();
		para.putString("makeId", this.selectedMakeId);
		para.putString("bedId", this.selectedBedId);
		openWinowWithPara(DomainJinduProListActivity.class, para);
	}
	
	public void openLotEmpList() {
		
		if (this.selectedMakeId.length() < 1) {
			DialogUtil.show(this, "未选择记录!");
			return;
		}
		
		Bundle para = new Bundle();
		para.putString("makeId", this.selectedMakeId);
		para.putString("styleNo", this.selectedStyleNo);
		// A bedId of "0" makes the lot screen list the whole make instead of a single bed.
		para.putString("bedId", this.selectedBedId);
		openWinowWithPara(DomainJinduLotEmpListActivity.class, para);
	}
	
	public void pickDateRange() {
		
		// The result comes back through onActivityResult.
		startActivityForResult(new Intent(ctx, CommonChooseDateFromtoActivity.class), this.chooseDateCode);
		
	}
	
	public void filterBeds() { // 当输入字段时自动根据款号/制单号过滤
		
		String str = this.searchInput.getText()
				.toString();
		
		// Clears the adapter's own list in place and refills it, so the adapter made in showBeds
		// stays valid.
		this.displayBeds.clear();
		
		// Case-sensitive substring match on makeId or styleNo: input "12" keeps makeId "A120"; an
		// empty input copies every bed back.
		if (str.length() > 0) {
			for (int i = 0; i < this.allBeds.size(); i++) {
				
				String makeId = ((Map) this.allBeds.get(i))
						.get("makeId").toString();
				String styleNo = ((Map) this.allBeds.get(i))
						.get("styleNo").toString();
				String styleName = ((Map) this.allBeds.get(i))
						.get("styleName").toString();
				if (makeId.indexOf(str) >= 0 || styleNo.indexOf(str) >= 0) {
					this.displayBeds.add(this.allBeds.get(i));
				}
			}
		} else {
			for (int i = 0; i < this.allBeds.size(); i++) {
				this.displayBeds.add(this.allBeds.get(i));
			}
		}
		// Setting the same adapter again makes the list redraw from the refilled displayBeds.
		this.listView.setAdapter(this.adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the dates and the list unchanged.
		if (resultCode == RESULT_OK) {
			
			Bundle extras = data.getExtras();
			this.dateFrom = extras.getString("dateFrom");
			this.dateTo = extras.getString("dateTo");
			
			// An empty start date skips the reload.
			if (this.dateFrom.length() >= 1) {
				// Ranges longer than 95 days only show a message; the dates already stored above
				// are kept.
				if (DateUtil.daysBetween(this.dateFrom, this.dateTo) > 95) {
					DialogUtil.show(this, "提示：每次查询的日期范围不能超过90天.");
				} else {
					// 查询整天范围
					this.dateFrom = this.dateFrom + " 00:00:00";
					// Widens the range to whole days: a picked day d becomes "d 00:00:00" to "d
					// 23:59:59".
					this.dateTo = this.dateTo + " 23:59:59";
					this.loadBeds();
				}
			}
		}
	}
	
	/**
	 * This listener and the ones below each hold the activity and forward their single event to
	 * one of its methods.
	 */
	class FindButtonClickListener implements OnClickListener {

		DomainJinduBedListActivity activity;

		FindButtonClickListener(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			
			activity.pickDateRange();

		}
	}
	
	class OkButtonClickListener implements OnClickListener {

		DomainJinduBedListActivity activity;

		OkButtonClickListener(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			
			activity.openProList();

		}
	}
	
	class LotEmpButtonClickListener implements OnClickListener {

		DomainJinduBedListActivity activity;

		LotEmpButtonClickListener(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			
			activity.openLotEmpList();

		}
	}
	
	class SearchTextWatcher implements TextWatcher {

		DomainJinduBedListActivity activity;

		SearchTextWatcher(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		public void afterTextChanged(Editable txt) {
			
			activity.filterBeds();

		}
		

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	class BedItemClickListener implements OnItemClickListener {

		DomainJinduBedListActivity activity;

		BedItemClickListener(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			activity.selectRow(position);

		}
	}

	/**
	 * The reply object is cast to a JSONArray before showBeds reads it.
	 */
	class BedListResponseListener implements HttpUtil.SuccessResponse {

		DomainJinduBedListActivity activity;

		BedListResponseListener(DomainJinduBedListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccessResponse(Msg msg) {

			activity.jsonData = (JSONArray) msg.obj();
			activity.showBeds();

		}
	}

}
