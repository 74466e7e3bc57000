/*
 * Lets the user pick one process name for an employee and returns it as the "proName" result. The
 * employee id comes from app.tempEmpIdPara, which onCreate reads and clears before requesting that
 * employee's processes; without it no request is made. A tap on a row records its name, the search
 * box narrows the shown rows, and OK hands back the last tapped name.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class CommonChooseEmpProActivity extends BaseActivity {
	
	private View titleBarView;
	private TextView titleNameTxt;
	private EditText inputTxt;
	private Button okBtn;
	private Button cancelBtn;
	private ListView listView;
	public JSONArray listJOA;
	/**
	 * Rows shown by listAdapter; filter empties and refills this list in place.
	 */
	public List<Map<String,Object>> list;
	/**
	 * Full set of processes that filter copies from.
	 */
	public List<Map<String,Object>> initList;
	public SimpleAdapter listAdapter;	
	
	public String currProId;
	public String currProName;
	public String empId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currProId="";
		setContentView(R.layout.activity_choose_emppro);
		
		//init views
		initViews();
		
		//init views
		titleNameTxt.setText("选择工序");
		
		
		//confirm
		okBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { next(); }});
		
		//cancel
		cancelBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { cancel(); }});
		
		
		//operate list
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  		choose(position);
		  	}
		});	
		
		//inputTxt
		inputTxt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {filter();}
			public void afterTextChanged(Editable s) {}
		});		
		
		//get server data
		if(app.tempEmpIdPara!=null && app.tempEmpIdPara.length()>0){
			empId = app.tempEmpIdPara;
			app.tempEmpIdPara = "";
			getServerData();
		}
		
	}
	
	
	
	
	
	
	
	
	/** init views **/
	public void initViews(){
		titleBarView = (View)findViewById(R.id.titlebar);
		titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
		inputTxt = (EditText)findViewById(R.id.inputTxt);
		okBtn = (Button)findViewById(R.id.okBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		listView = (ListView)findViewById(R.id.listView);
	}
	
	
	
	
	//get server data
	private void getServerData(){
		//progress dialog 
		progressDialog = DialogUtil.wait(this);
		
		//volley
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);	
		
		//url & paras
		ArrayMap<String,String> params = new ArrayMap<String,String>();		
		// The request asks for the processes of this employee id.
		params.put("empId",empId);	
		
		StringRequest strReq = HttpUtil.volley_get(this,R.string.url_getEmpPro,params,new HttpUtil.SuccessResponse(){
		@Override public void onSuccessResponse(Msg msg){							
			listJOA = (JSONArray)msg.obj();			
			getServerDataSuccess();		
		} });				
		mQueue.add(strReq);		
	}
	
	
	//get server data
	public void getServerDataSuccess(){				
		list = JsonUtil.jsonArrayToList(listJOA);
		// Converted a second time rather than aliased, so list.clear() in filter cannot empty this
		// copy too.
		initList = JsonUtil.jsonArrayToList(listJOA);
    	// Each row must carry a proName key; only that value is shown.
    	listAdapter = new SimpleAdapter(this,list,R.layout.adapter_chooseproname_list,new String[]{"proName"},
    	new int[]{R.id.proNameTxt});
    	listView.setAdapter(listAdapter);
	}
	
	

	
	 
	/** back **/
	public void btn_back(View view){
		finish();
	}
	
	
	/** cancel **/
	public void cancel(){
		finish();
	}
	
	
	/** confirm next **/
	public void next(){
		// currProName stays null until a row is tapped, so null or empty both mean nothing was
		// chosen.
		if(currProName == null || currProName.length() < 1){
			DialogUtil.show(act,"未选择工序!");
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();		
			bundle.putString("proName", currProName); 
			intent.putExtras(bundle);		
			this.setResult(RESULT_OK, intent);		
			finish();			
		}		
	}
	
	
	/** choose **/
	public void choose(int position){
		// Position indexes the shown, possibly filtered list, which is what the ListView displays;
		// the choice stays recorded even if later filtering hides that row.
		currProName = list.get(position).get("proName").toString();			
	}	
	
	
	/** filter list **/
	public void filter(){
		String findStr = inputTxt.getText().toString();		
		list.clear();
		if(findStr.length() > 0){
			for(int i=0;i<initList.size();i++){
				String proName = initList.get(i).get("proName").toString();
				// Keeps rows whose proName contains the typed text, case-sensitive: typing ab
				// keeps abc. An empty box restores every row in original order.
				if(proName.indexOf(findStr)>=0 || proName.indexOf(findStr)>=0){
				   list.add(initList.get(i));
				}
			}
		}else{
			for(int i=0;i<initList.size();i++){
				list.add(initList.get(i));
			}
		}
		// Reattaching the adapter makes the ListView redraw from the refilled list.
		listView.setAdapter(listAdapter);
	}

}
