/*
 * Shows a list of managers fetched from the server and returns the tapped one to the calling
 * activity. onCreate wires the OK button and row taps, then starts an asynchronous GET. Its
 * success callback stores the JSON array and binds it to the list through a SimpleAdapter keyed by
 * empId and empName. Tapping a row only records currEmpId and currEmpName; next() checks them and
 * finishes with both as extras, while btn_back finishes with an empty empId. Both exits report
 * RESULT_OK, so the caller must inspect empId to tell a pick from a back press.
 */
package com.obvebex.baisunticketapp.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MessageChooseManagerActivity extends BaseActivity {
	private View titleBarView;
	private TextView titleNameTxt;
	private Button okBtn;
	
	/**
	 * Selection held between a row tap and the OK press; onCreate resets both to empty, so next()
	 * refuses until a row is tapped.
	 */
	public String currEmpId;
	public String currEmpName;
	

	private ListView listView;
	
	public List<Map<String, Object>> list;
	/**
	 * Raw server response, kept so getServerDataSuccess can convert it into list, which row
	 * positions index into.
	 */
	public JSONArray listJOA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.currEmpId="";
		this.currEmpName="";
		setContentView(R.layout.activity_message_choosemanager);
		initViews();
		this.titleNameTxt.setText("选择组长");
		this.okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				next();
			}

		});
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseManager(position);				
			}
		});
		getServerData();
	}

	public void initViews() {
		this.titleBarView = this.findViewById(R.id.titlebar);
		this.titleNameTxt = (TextView) this.titleBarView
				.findViewById(R.id.textview_title_name);
		this.okBtn = (Button) this.findViewById(R.id.okBtn);
		this.listView = (ListView) this.findViewById(R.id.listView);
	}
	private void getServerData(){
		// 创建一个进度加载框
		progressDialog = DialogUtil.wait(this);
		// The request queue is created on first use and reused by later requests.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		// The manager list request sends no parameters.
		ArrayMap<String,String> params = new ArrayMap<String,String>();
		
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getAllManager, params, new HttpUtil.SuccessResponse(){

			@Override
			public void onSuccessResponse(Msg msg) {
				listJOA = (JSONArray)msg.obj();
				getServerDataSuccess();
			}
		});
		mQueue.add(request);		
	}
	
	public void getServerDataSuccess(){
		this.list=JsonUtil.jsonArrayToList(listJOA);	
		SimpleAdapter listAdapter = new SimpleAdapter(this,list,R.layout.adapter_managerlist,new String[]{"empId","empName"},new int[]{R.id.empIdTxt,R.id.empNameTxt});
		this.listView.setAdapter(listAdapter);		
	}
	
	/**
	 * Finishes with an empty empId and no empName key, which the caller receives as no choice.
	 */
	public void btn_back(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("empId", "");
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	public void next() {
		// Three checks run in turn, each showing the same message: empty id, then empty name, then
		// the placeholder literal as id; only a row passing all three is returned.
		if (this.currEmpId.length()<1) {
			DialogUtil.show(act, "未选择组长!");
		} else {
			if (this.currEmpName.length()<1) {
				DialogUtil.show(act, "未选择组长!");				
			} else {
				if (this.currEmpId.equals("无记录")) {
					DialogUtil.show(act, "未选择组长!");					
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("empId", this.currEmpId);
					bundle.putString("empName", this.currEmpName);
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		
	}
	
	public void chooseManager(int position) {
		this.currEmpId=list.get(position).get("empId").toString();
		// A missing empName becomes an empty string, so next() refuses that row.
		this.currEmpName=list.get(position).get("empName")==null?"":(list.get(position).get("empName").toString());
	}

}
