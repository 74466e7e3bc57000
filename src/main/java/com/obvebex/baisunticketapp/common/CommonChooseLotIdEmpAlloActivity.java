/*
 * Lets the user check lot rows for a makeId and work process and returns them joined into one
 * string. onCreate takes the parameters and calls loadLotList, and the success listener stores the
 * JSON array and calls setupList. setupList builds lotList with an unchecked flag on every row and
 * a label row at index 0. confirmSelection skips that label row by its makeId and styleNo texts
 * and finishes with RESULT_OK only if some data row is checked.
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

public class CommonChooseLotIdEmpAlloActivity extends BaseActivity {
	private View titleBar;
	private TextView titleTextView;
	private Button okButton, cancelButton;
	private ListView listView;
	private EmpLotAdapter adapter;
	
	public String makeId;
	public String workProName;
	
	public JSONArray jsonDatas;
	public List lotList = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_lotid_empallo);
		
		initViews();
		
		// 显示标题
		titleTextView.setText("选择扎号");
		okButton.setOnClickListener(new EmpConfirmListener(this));
		cancelButton.setOnClickListener(new EmpCancelListener(this));
		
		// Values are taken from app and cleared so they are used once; no request is made
		// without a makeId.
		if(app.tempPara1!=null && app.tempPara1.length()>0){
			this.makeId=app.tempPara1;
			app.tempPara1="";
			// Only tempPara1 and tempPara3 are read and cleared; tempPara2 is left as the caller
			// set it, since this request sends no bedId.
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
		
	}
	
	public void btn_back(View v){
		this.finish();
	}
	
	private void loadLotList(){
		// The wait dialog is stored in the inherited progressDialog field, and the request queue
		// is created on first use only.
		this.progressDialog = DialogUtil.wait(this);
		
		// 准备发送请求
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);
		
		// 创建请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", this.makeId);
		params.put("workProName", this.workProName);

		// 创建HTTP请求
		StringRequest request = HttpUtil.volley_get(
				this,
				R.string.url_getLotList_empAllo,
				params,
				new EmpLotListResponseListener(this));
		
		// On success the listener puts the response array in jsonDatas and then calls setupList.
		mQueue.add(request);
	}
	
	public void setupList(){
		this.onHttpRequestOver();
		
		// json转换
		lotList=JsonUtil.jsonArrayToList(jsonDatas);
		
		// Every server row starts with chooseFlag false, which confirmSelection casts to Boolean
		// for each row.
		for(int i=0;i<lotList.size();i++){
			((Map)lotList.get(i)).put("chooseFlag",false);
		}
		
		// Label row of column titles, kept at index 0 as the list header; its makeId and styleNo
		// values are what confirmSelection matches to leave it out.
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
		this.adapter = new EmpLotAdapter(
				this, 
				this, 
				this.lotList);
		
		this.listView.setAdapter(adapter);
	}
	
	public void onCancel(){
		this.finish();
	}

	// 确定选择，返回选中的扎号数据
	public void confirmSelection(){
		// Each checked data row adds makeId, bedId, styleNo, lotId, color, size, qty, proId,
		// proName and ticketId, each followed by a comma, and then a semicolon; bedId here comes
		// from the server row, as this screen sends none.
		String datas="";
		// Before the response arrives lotList is empty, so a tap does nothing.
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
			// A single row gives at least eleven characters, so under two means nothing was
			// checked; otherwise the string goes back under the "datas" extra.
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
	static class EmpConfirmListener implements View.OnClickListener {
		final CommonChooseLotIdEmpAlloActivity a;
		EmpConfirmListener(CommonChooseLotIdEmpAlloActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmSelection(); }
	}
	static class EmpCancelListener implements View.OnClickListener {
		final CommonChooseLotIdEmpAlloActivity a;
		EmpCancelListener(CommonChooseLotIdEmpAlloActivity a) { this.a = a; }
		public void onClick(View v) { a.onCancel(); }
	}
	static class EmpLotListResponseListener implements HttpUtil.SuccessResponse {
		final CommonChooseLotIdEmpAlloActivity a;
		EmpLotListResponseListener(CommonChooseLotIdEmpAlloActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The cast means the response body for this URL must decode to a JSON array.
			a.jsonDatas = (JSONArray) msg.obj();
			a.setupList();
		}
	}
	static class EmpLotAdapter extends LotCheckAdapter {
		EmpLotAdapter(Context context, BaseActivity activity, List list) { super(context, list, "styleNo"); }
	}
}
