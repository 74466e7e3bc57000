package com.obvebex.baisunticketapp.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/*
 *
 **
 * 通用查询：选择扎号
 *
 **
 *
 */
public class CommonChooseLotIdActivity extends BaseActivity {
	// 标题区域
	private View titleBar;
	private TextView titleTextView;
	
	public JSONArray lotJson;
	/**
	 * Taken from appConfig.lotMakeId in onCreate and sent as the makeId request parameter.
	 */
	public String makeId;
	
	// 列表
	public List lotList;
	private LotCheckAdapter lotAdapter;

	// 底部按钮
	private Button okButton;
	private Button cancelButton;
	
	// 数据列表
	private ListView lotListView;
	

	private void loadLots() {
		dialog = DialogUtil.showLoadingDialog(this);	
		requestQueue = com.a.a.a.n.a(this);
		
		android.support.v4.d.a params = new android.support.v4.d.a();
		params.put("makeId", this.makeId);
		
		com.a.a.a.m request;
		request = HttpUtil.createRequest(this, R.string.url_getLotList, params, new LotListCallback(this));
		requestQueue.a(request);
	}

	public void initViews() {
		this.titleBar = findViewById(R.id.titlebar);
		this.titleTextView = (TextView) this.titleBar.findViewById(R.id.textview_title_name);
		
		this.okButton = (Button) findViewById(R.id.okBtn);
		this.cancelButton = (Button) findViewById(R.id.cancelBtn);
		
		this.lotListView = (ListView) findViewById(R.id.listView);
	}
	
	public void btn_back(View view){
		finish();
	}
	
	public void showLots() {
		dismissDialog();
		
		this.lotList = JsonUtil.toList(this.lotJson);
		// Every data row gets chooseFlag false before the header row is inserted.
		for (int i=0; i<this.lotList.size(); i++) {
			((Map)this.lotList.get(i)).put("chooseFlag", false);
		}
		
		Map lotTitle = new HashMap();
		lotTitle.put("makeId", "制单号");
		lotTitle.put("style", "款号");
		lotTitle.put("lotId", "扎号");
		lotTitle.put("qty", "数量");
		lotTitle.put("color", "颜色");
		lotTitle.put("size", "尺码");
		lotTitle.put("chooseFlag", false);
		// The caption row is inserted at index 0. Its chooseFlag is false, so confirmLots skips it
		// unless something sets it.
		this.lotList.add(0, lotTitle);

		this.lotAdapter = new LotCheckAdapter(this, this, this.lotList);
		
		// 更新列表
		lotListView.setAdapter(this.lotAdapter);
	}
	
	// 退出模块
	public void exitActivity() {
		finish();
	}
	
	/**
	 * 返回已选中的扎号
	 */
	public void confirmLots() {
		// 制单号,款号,扎号,颜色,数量
		String datas = "";
		
		if (this.lotList.size() >= 1) {
			for (int i=0; i<this.lotList.size(); i++) {
				if ((Boolean)((Map)this.lotList.get(i)).get("chooseFlag") == true) {
					String makeId = ((Map)this.lotList.get(i)).get("makeId").toString();
					
					String style = ((Map)this.lotList.get(i)).get("style").toString();
					
					String lotId = ((Map)this.lotList.get(i)).get("lotId").toString();
					
					String color = ((Map)this.lotList.get(i)).get("color").toString();
					
					String size = ((Map)this.lotList.get(i)).get("size").toString();
					
					String qty = ((Map)this.lotList.get(i)).get("qty").toString();
					
					// Each chosen row adds makeId,style,lotId,color,qty followed by ";". For
					// example: "M1,S1,L1,C1,10;".
					datas += (makeId + "," + style + "," + lotId + "," + color + "," + qty + ";");
				}
			}
			
			// A single entry is at least ",,,,;" (5 characters), so a length below 2 means nothing
			// was chosen.
			if (datas.length() < 2) {
				DialogUtil.showMessage(context, "未选择数据.");
				return;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("datas", datas); 
			intent.putExtras(bundle);
			
			setResult(Activity.RESULT_OK, intent);
			finish();
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_lotid);
		
		// 初始化视图
		initViews();
		
		this.titleTextView.setText("选择扎号");
		
		// 事件绑定
		this.okButton.setOnClickListener(new ConfirmLotListener(this));
		this.cancelButton.setOnClickListener(new CancelLotListener(this));

		// 加载
		if (appConfig.lotMakeId != null && appConfig.lotMakeId.length() > 0) {
			this.makeId = appConfig.lotMakeId;
			appConfig.lotMakeId = "";
			loadLots();
		}
	}
	
}
