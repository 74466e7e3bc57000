/*
 * Fetches the processes for a style, makeId and bedId, lets the user narrow them by a text search
 * and pick one, and returns the picked proId and proName. The success listener stores the JSON
 * array, and setupList turns it into two lists: allProList keeps every row and proList is the one
 * the adapter shows. filterList refills proList from allProList on each text change. selectItem
 * records the id and name of the tapped row of proList, and confirmSelection returns them.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommonChooseMakeProActivity extends BaseActivity  {
	private View titleBar;
	private TextView titleTextView;
	private EditText searchInput;
	private Button okButton, cancelButton;
	private ListView listView;
	public SimpleAdapter adapter;
	
	public JSONArray jsonDatas;
	
	/**
	 * proList is what the adapter renders and is cleared and refilled by filterList; allProList is
	 * the unfiltered source and must be a different list object, or clearing proList would empty
	 * it too.
	 */
	public List proList = new ArrayList(), allProList = new ArrayList();

	public String styleNo, makeId, bedId;
	
	/**
	 * selectedProId is set to empty in onCreate so confirmSelection can test its length;
	 * selectedProName stays null until a row is tapped.
	 */
	public String selectedProId, selectedProName; // 选中的工序id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.selectedProId = "";
		this.setContentView(R.layout.activity_choose_makepro);
		
		initViews();
		
		// 显示标题
		titleTextView.setText("选择工序");
		okButton.setOnClickListener(new ProConfirmListener(this));
		cancelButton.setOnClickListener(new ProCancelListener(this));
		listView.setOnItemClickListener(new ProItemClickListener(this));
		
		searchInput.addTextChangedListener(new ProSearchWatcher(this));
		
		// Loading is keyed on tempStyleNoPara; makeId and bedId come from tempPara1 and tempPara2,
		// and all three are cleared so each value is used once.
		if(app.tempStyleNoPara!=null && app.tempStyleNoPara.length()>0){
			this.styleNo=app.tempStyleNoPara;
			app.tempStyleNoPara="";
			this.makeId=app.tempPara1;
			app.tempPara1="";
			this.bedId=app.tempPara2;
			app.tempPara2="";
			this.loadProList();
		}
	}
	
	/**
	 * index is a position in proList as currently filtered, so it is read at tap time; a selection
	 * made earlier stays in place after later filtering, even when its row is hidden.
	 */
	public void selectItem(int index){
		this.selectedProId=((Map)proList.get(index)).get("proId").toString();
		this.selectedProName=((Map)proList.get(index)).get("proName").toString();
	}
	
	public void initViews(){
		titleBar = this.findViewById(R.id.titlebar);
		titleTextView=(TextView)titleBar.findViewById(R.id.textview_title_name);
		searchInput=(EditText) findViewById(R.id.inputTxt);
		okButton=(Button)this.findViewById(R.id.okBtn);
		cancelButton=(Button)this.findViewById(R.id.cancelBtn);
		this.listView=(ListView)findViewById(R.id.listView);
	}
	
	public void btn_back(View v){
		this.finish();
	}
	
	private void loadProList(){
		// 显示进度条
		this.progressDialog = DialogUtil.wait(this);
		
		// 准备发送请求
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);
		
		// 创建请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", this.makeId);
		params.put("bedId", this.bedId);
		params.put("styleNo", this.styleNo);
		
		// 创建HTTP请求
		StringRequest request = HttpUtil.volley_get(
				this,
				R.string.url_getMakeProList,
				params,
				new ProListResponseListener(this));
		
		mQueue.add(request);
	}
	
	public void setupList(){
		// json转换
		this.proList = JsonUtil.jsonArrayToList(this.jsonDatas);
		// Converted a second time so allProList is a separate list with the same rows, which
		// filterList copies from after clearing proList.
		this.allProList = JsonUtil.jsonArrayToList(this.jsonDatas);

		// 创建ListView的Adapter
		this.adapter = new SimpleAdapter(
				this, 
				this.proList, 
				R.layout.adapter_choosepro_list,
				new String[]{
						"proId",
						"proName"						
				},
				new int[]{
						R.id.proIdTxt,
						R.id.proNameTxt
				});
		
		// The adapter holds proList itself, so filterList can change its contents in place and
		// reattach this same adapter.
		this.listView.setAdapter(adapter);
	}
	
	public void onCancel(){
		this.finish();
	}
	
	// 确定选择
	public void confirmSelection(){
		// An empty id means no row has been tapped since the screen opened.
		if(this.selectedProId.length() < 1){
			Toast.makeText(this, "未选择工序!", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("proId", this.selectedProId);
			bundle.putString("proName", this.selectedProName);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
	
	// 过滤列表
	public void filterList(){
		// Runs on every text change; matching is a case-sensitive substring test on proName, e.g.
		// query "ab" keeps "xaby" but not "AB", and an empty query restores every row.
		String query = searchInput.getText().toString();
		
		// Cleared before refilling, so proList always equals allProList filtered by the current
		// text.
		proList.clear();
		if(query.length() > 0){
			for(int i = 0; i < this.allProList.size(); i++){
				String name = ((Map)allProList.get(i)).get("proName").toString();
				if(name.indexOf(query) >= 0 || name.indexOf(query) >= 0){
					proList.add(allProList.get(i));
				}
			}	
		}else{
			for(int i = 0; i < this.allProList.size(); i++){
				proList.add(allProList.get(i));
			}
		}
		
		// Reattaching the adapter makes the ListView redraw from the refilled proList.
		listView.setAdapter(adapter);
	}

	// Listeners that each hand their event on to the screen.
	static class ProConfirmListener implements View.OnClickListener {
		final CommonChooseMakeProActivity a;
		ProConfirmListener(CommonChooseMakeProActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmSelection(); }
	}
	static class ProCancelListener implements View.OnClickListener {
		final CommonChooseMakeProActivity a;
		ProCancelListener(CommonChooseMakeProActivity a) { this.a = a; }
		public void onClick(View v) { a.onCancel(); }
	}
	static class ProItemClickListener implements AdapterView.OnItemClickListener {
		final CommonChooseMakeProActivity a;
		ProItemClickListener(CommonChooseMakeProActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.selectItem(position); }
	}
	static class ProSearchWatcher implements TextWatcher {
		final CommonChooseMakeProActivity a;
		ProSearchWatcher(CommonChooseMakeProActivity a) { this.a = a; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) { a.filterList(); }
		public void afterTextChanged(Editable s) {}
	}
	static class ProListResponseListener implements HttpUtil.SuccessResponse {
		final CommonChooseMakeProActivity a;
		ProListResponseListener(CommonChooseMakeProActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The response must be a JSON array for this cast to hold.
			a.jsonDatas = (JSONArray) msg.obj();
			a.setupList();
		}
	}
}
