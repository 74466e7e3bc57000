/*
 * Shows the lots of one makeId passed in through app.tempPara1, and returns the rows whose
 * chooseFlag is true as one string. onCreate reads tempPara1 and then clears it, and the request
 * runs only if it held a non-empty value, so the list otherwise stays empty. showLots adds a false
 * chooseFlag to each returned row, puts a header row of column titles at position 0, and gives the
 * list to LotCheckAdapter. confirmLots joins the flagged rows as "makeId,style,lotId,color,qty;"
 * under "datas".
 */
package com.obvebex.baisunticketapp.common;

import android.app.Activity;
import android.content.Intent;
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
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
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
	 * Taken from app.tempPara1 in onCreate and sent as the makeId request parameter.
	 */
	public String makeId;
	
	// 列表
	public List lotList = new ArrayList();
	private LotCheckAdapter lotAdapter;

	// 底部按钮
	private Button okButton;
	private Button cancelButton;
	
	// 数据列表
	private ListView lotListView;
	

	private void loadLots() {
		progressDialog = DialogUtil.wait(this);	
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// makeId was copied from app.tempPara1 in onCreate before this runs.
		params.put("makeId", this.makeId);
		
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getLotList, params, new LotListCallback(this));
		mQueue.add(request);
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
		onHttpRequestOver();
		
		this.lotList = JsonUtil.jsonArrayToList(this.lotJson);
		// Every row starts unticked; confirmLots casts this value to Boolean, so each row must
		// have it.
		for (int i=0; i<this.lotList.size(); i++) {
			((Map)this.lotList.get(i)).put("chooseFlag", false);
		}
		
		// The header uses the same keys as the data rows with titles as values, so the adapter
		// draws it like a row; confirmLots also scans it and only skips it while its flag stays
		// false.
		Map lotTitle = new HashMap();
		lotTitle.put("makeId", "制单号");
		lotTitle.put("style", "款号");
		lotTitle.put("lotId", "扎号");
		lotTitle.put("qty", "数量");
		lotTitle.put("color", "颜色");
		lotTitle.put("size", "尺码");
		lotTitle.put("chooseFlag", false);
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
		
		// After showLots the list holds at least the header; before any load it is empty, and OK
		// then does nothing.
		if (this.lotList.size() >= 1) {
			for (int i=0; i<this.lotList.size(); i++) {
				if ((Boolean)((Map)this.lotList.get(i)).get("chooseFlag") == true) {
					String makeId = ((Map)this.lotList.get(i)).get("makeId").toString();
					
					String style = ((Map)this.lotList.get(i)).get("style").toString();
					
					String lotId = ((Map)this.lotList.get(i)).get("lotId").toString();
					
					String color = ((Map)this.lotList.get(i)).get("color").toString();
					
					String size = ((Map)this.lotList.get(i)).get("size").toString();
					
					String qty = ((Map)this.lotList.get(i)).get("qty").toString();
					
					// For example, a flagged row with makeId A01, style S1, lotId 5, color Red and
					// qty 20 adds "A01,S1,5,Red,20;".
					datas += (makeId + "," + style + "," + lotId + "," + color + "," + qty + ";");
				}
			}
			
			// Any flagged row adds at least four commas and a semicolon, so a shorter string means
			// nothing was chosen.
			if (datas.length() < 2) {
				DialogUtil.show(act, "未选择数据.");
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
		if (app.tempPara1 != null && app.tempPara1.length() > 0) {
			this.makeId = app.tempPara1;
			// Cleared once read, so a later screen does not pick up the same makeId.
			app.tempPara1 = "";
			loadLots();
		}
	}
	

	// Listeners that each hand their event on to the screen.
	static class ConfirmLotListener implements View.OnClickListener {
		final CommonChooseLotIdActivity a;
		ConfirmLotListener(CommonChooseLotIdActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmLots(); }
	}
	static class CancelLotListener implements View.OnClickListener {
		final CommonChooseLotIdActivity a;
		CancelLotListener(CommonChooseLotIdActivity a) { this.a = a; }
		public void onClick(View v) { a.exitActivity(); }
	}
	static class LotListCallback implements HttpUtil.SuccessResponse {
		final CommonChooseLotIdActivity a;
		LotListCallback(CommonChooseLotIdActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.lotJson = (JSONArray) msg.obj();
			a.showLots();
		}
	}
}
