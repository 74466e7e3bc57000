/*
 * Lets the user pick one entry from a list fetched from the server and returns its make id, bed id
 * and style code to the caller. onCreate wires the buttons, list and search box and requests the
 * list at once. A tap records the row's three values, the search box narrows rows by make id, and
 * OK returns the last tapped values or shows a message if none was tapped.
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

public class CommonChooseMakeIdActivity extends BaseActivity {
	
	private View titleBarView;
	private TextView titleNameTxt;
	private EditText inputTxt;
	private Button okBtn;
	private Button cancelBtn;
	private ListView listView;
	public JSONArray listJOA;
	public List<Map<String,Object>> list;
	public List<Map<String,Object>> initList;
	public SimpleAdapter listAdapter;	
	
	/**
	 * Set to an empty string in onCreate, so next() can test its length without a null check.
	 */
	public String currMakeId;
	/** The chosen order's bed and style, handed back with it for the callers that read them. */
	private String currBedId, currStyleNo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currMakeId="";
		setContentView(R.layout.activity_choose_makeid);
		
		//init views
		initViews();
		
		//init views
		titleNameTxt.setText("选择制单");
		
		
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
		getServerData();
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
		params.put("topQty","200");	
		
		StringRequest strReq = HttpUtil.volley_get(this,R.string.url_getTicketMakeTopList,params,new HttpUtil.SuccessResponse(){
		@Override public void onSuccessResponse(Msg msg){							
			listJOA = (JSONArray)msg.obj();			
			getServerDataSuccess();		
		} });				
		mQueue.add(strReq);		
	}
	
	
	//get server data
	public void getServerDataSuccess(){				
		list = JsonUtil.jsonArrayToList(listJOA);
		// A separate conversion of the same JSON, so clearing list in filter leaves this full copy
		// intact.
		initList = JsonUtil.jsonArrayToList(listJOA);
    	// Four keys per row fill four text views; the order of keys matches the order of view ids.
    	listAdapter = new SimpleAdapter(this,list,R.layout.adapter_choosemakeid_list,new String[]{"makeId","bedId","styleCode","makeDate"},
    	new int[]{R.id.makeIdTxt,R.id.bedIdTxt,R.id.styleCodeTxt,R.id.makeDateTxt});
    	listView.setAdapter(listAdapter);
	}
	
	

	
	 
	/** back **/
	public void btn_back(View view){
		finish();
	}
	
	
	/** confirm next **/
	public void next(){
		// Only the make id is checked; bed id and style go out as whatever choose() stored.
		if(currMakeId.length() < 1){
			DialogUtil.show(act,"未选择制单!");
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();		
			bundle.putString("makeId", currMakeId); 
			bundle.putString("bedId", currBedId);
			// The style code is returned under the key styleNo, not styleCode.
			bundle.putString("styleNo", currStyleNo);
			intent.putExtras(bundle);		
			this.setResult(RESULT_OK, intent);		
			finish();			
		}		
	}
	
	
	/** cancel **/
	public void cancel(){
		finish();
	}
	
	
	/** choose makeid **/
	public void choose(int position){
		// Position indexes the shown, possibly filtered list, which is the one the ListView
		// displays.
		currMakeId = list.get(position).get("makeId").toString();			
		// String.valueOf turns a missing value into the text "null" instead of throwing, unlike
		// the toString() used for makeId.
		currBedId = String.valueOf(list.get(position).get("bedId"));
		currStyleNo = String.valueOf(list.get(position).get("styleCode"));
	}
	
	
	
	/** filter list **/
	public void filter(){
		String findStr = inputTxt.getText().toString();		
		// Emptied in place because listAdapter holds this same list.
		list.clear();
		if(findStr.length() > 0){
			for(int i=0;i<initList.size();i++){
				String makeId = initList.get(i).get("makeId").toString();
				// Keeps rows whose makeId contains the typed text, case-sensitive: typing 12 keeps
				// 3120. An empty box restores every row in original order.
				if(makeId.indexOf(findStr)>=0 || makeId.indexOf(findStr)>=0){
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
