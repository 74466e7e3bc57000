/*
 * Shows a checkable list of lot rows fetched from the server and returns the checked ones to the
 * caller as one delimited string. onCreate reads the request values and starts loadLotList, whose
 * success listener stores the JSON array and calls setupList. setupList turns that array into
 * lotList, gives every row an unchecked flag and puts a label row first. The select-all,
 * unselect-all and confirm actions all walk the same lotList and skip that label row by its makeId
 * and styleNo texts. confirmSelection finishes with RESULT_OK only when at least one data row is
 * checked.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommonChooseLotIdDanRenProActivity extends BaseActivity {
	private View titleBar;
	private TextView titleTextView;
	private Button okButton, cancelButton;
	private ListView listView;
	private LotAdapter adapter;
	
	private Button chooseButton;// 全选
	private Button unChooseButton;// 取消全选
	
	public String makeId;
	public String bedId;
	public String workProName;
	
	/**
	 * Raw server rows, set by LotListResponseListener just before it calls setupList.
	 */
	public JSONArray jsonDatas;
	/**
	 * Rows shown by the adapter; once setupList has run, element 0 is the label row and each row
	 * map carries a Boolean chooseFlag that the other methods read and write.
	 */
	public List lotList = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_lotid_danrenpro);
		
		initViews();
		
		// 显示标题
		titleTextView.setText("选择扎号");
		okButton.setOnClickListener(new ConfirmSelectionListener(this));
		cancelButton.setOnClickListener(new CancelSelectionListener(this));
		chooseButton.setOnClickListener(new SelectAllListener(this));
		unChooseButton.setOnClickListener(new UnselectAllListener(this));
		
		// Parameters arrive through shared app fields and are cleared once read, so a later
		// launch without new values does not reuse them; nothing loads when makeId is null or
		// empty.
		if(app.tempPara1!=null && app.tempPara1.length()>0){
			this.makeId=app.tempPara1;
			app.tempPara1="";
			this.bedId=app.tempPara2;
			app.tempPara2="";
			this.workProName=app.tempPara3;
			app.tempPara3="";
			
			this.loadLotList();
		}
	}
	
	public void initViews(){
		titleBar = this.findViewById(R.id.titlebar);
		titleTextView = (TextView) titleBar.findViewById(R.id.textview_title_name);
		okButton=(Button)this.findViewById(R.id.okBtn);
		cancelButton=(Button)this.findViewById(R.id.cancelBtn);
		this.listView=(ListView)findViewById(R.id.listView);
		
		this.chooseButton = (Button) findViewById(R.id.chooseBtn);
		this.unChooseButton = (Button) findViewById(R.id.unChooseBtn);
	}
	
	public void btn_back(View v){
		this.finish();
	}
	
	private void loadLotList(){
		// The dialog returned here is kept in the inherited progressDialog field, and the request
		// queue is created on the first load only and reused afterwards.
		this.progressDialog = DialogUtil.wait(this);
		
		// 准备发送请求
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);
		
		// 创建请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", this.makeId);
		params.put("bedId", this.bedId);
		params.put("workProName", this.workProName);

		// 创建HTTP请求
		StringRequest request = HttpUtil.volley_get(
				this,
				R.string.url_getLotList_danRenPro,
				params,
				new LotListResponseListener(this));
		
		// Only a success callback is given; it stores the response in jsonDatas and then builds
		// the list through setupList.
		mQueue.add(request);
	}
	
	public void setupList(){
		this.onHttpRequestOver();
		
		// json转换
		lotList=JsonUtil.jsonArrayToList(jsonDatas);
		
		// Every server row starts unchecked, which gives confirmSelection a Boolean to cast for
		// each row.
		for(int i=0;i<lotList.size();i++){
			((Map)lotList.get(i)).put("chooseFlag",false);
		}
		
		// Label row whose values are column titles, inserted at index 0 so it renders as the
		// header; its makeId and styleNo pair is what the other methods compare against to skip
		// it, and it has no bedId, proId or ticketId like a data row.
		Map map=new HashMap();
		map.put("makeId","制单号");
		map.put("styleNo","款号");
		map.put("lotId","扎号");
		map.put("qty","数量");
		map.put("color","颜色");
		map.put("size","尺码");
		map.put("chooseFlag",false);
		this.lotList.add(0, map);

		// 创建ListView的Adapter
		this.adapter = new LotAdapter(
				this, 
				this, 
				this.lotList);
		
		listView.setAdapter(this.adapter);
	}
	
	public void onCancel(){
		this.finish();
	}
	
	/**
	 * Sets chooseFlag true on every row except the label row, then sets the same adapter again so
	 * the ListView rebinds its rows with the new flags.
	 */
	public void selectAll(){
		for(int i=0;i<lotList.size();i++){
			String lotId_makeId=((Map)lotList.get(i)).get("makeId").toString();
			String lotId_styleNo=((Map)lotList.get(i)).get("styleNo").toString();
			
			if(!(lotId_makeId.equals("制单号") && lotId_styleNo.equals("款号"))){
				((Map)lotList.get(i)).put("chooseFlag",true);
			}
		}
		listView.setAdapter(adapter);
	}
	// 取消全选
	public void unselectAll(){
		// Mirrors selectAll: clears the flag on every data row and reattaches the adapter so the
		// rows redraw.
		for(int i=0;i<lotList.size();i++){
			String lotId_makeId=((Map)lotList.get(i)).get("makeId").toString();
			String lotId_styleNo=((Map)lotList.get(i)).get("styleNo").toString();
			
			if(!(lotId_makeId.equals("制单号") && lotId_styleNo.equals("款号"))){
				((Map)lotList.get(i)).put("chooseFlag",false);
			}
		}
		listView.setAdapter(adapter);
	}
	
	// 单人工序：返回选中的扎号数据
	public void confirmSelection(){
		// Each checked data row adds ten fields in the order makeId, bedId, styleNo, lotId, color,
		// size, qty, proId, proName, ticketId, each followed by a comma, then a semicolon; e.g.
		// values M1,B1,S1,L1,RED,XL,20,P1,CUT,T1 give "M1,B1,S1,L1,RED,XL,20,P1,CUT,T1,;".
		String datas="";
		// lotList stays empty until the response arrives, so a tap before then does nothing, not
		// even the toast.
		if(lotList.size()>=1){
			for(int i=0;i<lotList.size();i++){
				boolean isCheck=(Boolean) ((Map)lotList.get(i)).get("chooseFlag");
				if(isCheck){
					String lotId_makeId=((Map)lotList.get(i)).get("makeId").toString();
					String lotId_styleNo=((Map)lotList.get(i)).get("styleNo").toString();
					if(!(lotId_makeId.equals("制单号") && lotId_styleNo.equals("款号"))){
						String lotId_bedId=((Map)lotList.get(i)).get("bedId").toString();
						String lotId_lotId=((Map)lotList.get(i)).get("lotId").toString();
						String lotId_color=((Map)lotList.get(i)).get("color").toString();
						String lotId_size=((Map)lotList.get(i)).get("size").toString();
						String lotId_qty=((Map)lotList.get(i)).get("qty").toString();
						String lotId_proId=((Map)lotList.get(i)).get("proId").toString();
						String lotId_proName=((Map)lotList.get(i)).get("proName").toString();
						String lotId_ticketId=((Map)lotList.get(i)).get("ticketId").toString();
						
						datas+=lotId_makeId+','+lotId_bedId+','+lotId_styleNo+','+lotId_lotId+','+lotId_color+','+lotId_size+','+lotId_qty+','+lotId_proId+','+lotId_proName+','+lotId_ticketId+','+';';
					}
				}
			}
			// One appended row is at least eleven characters, so a length under two means no data
			// row was checked; otherwise the string goes back under the "datas" extra.
			if(datas.length()<2){
				Toast.makeText(this, "未选择数据.", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("datas", datas);
				intent.putExtras(bundle);
				this.setResult(RESULT_OK,intent);
				this.finish();
			}
		}
	}

	// Listeners that each hand their event on to the screen.
	static class ConfirmSelectionListener implements View.OnClickListener {
		final CommonChooseLotIdDanRenProActivity a;
		ConfirmSelectionListener(CommonChooseLotIdDanRenProActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmSelection(); }
	}
	static class CancelSelectionListener implements View.OnClickListener {
		final CommonChooseLotIdDanRenProActivity a;
		CancelSelectionListener(CommonChooseLotIdDanRenProActivity a) { this.a = a; }
		public void onClick(View v) { a.onCancel(); }
	}
	static class SelectAllListener implements View.OnClickListener {
		final CommonChooseLotIdDanRenProActivity a;
		SelectAllListener(CommonChooseLotIdDanRenProActivity a) { this.a = a; }
		public void onClick(View v) { a.selectAll(); }
	}
	static class UnselectAllListener implements View.OnClickListener {
		final CommonChooseLotIdDanRenProActivity a;
		UnselectAllListener(CommonChooseLotIdDanRenProActivity a) { this.a = a; }
		public void onClick(View v) { a.unselectAll(); }
	}
	static class LotListResponseListener implements HttpUtil.SuccessResponse {
		final CommonChooseLotIdDanRenProActivity a;
		LotListResponseListener(CommonChooseLotIdDanRenProActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The cast means the response for this URL must decode to a JSON array.
			a.jsonDatas = (JSONArray) msg.obj();
			a.setupList();
		}
	}
	static class LotAdapter extends LotCheckAdapter {
		LotAdapter(Context context, BaseActivity activity, List list) { super(context, list, "styleNo"); }
	}
}
