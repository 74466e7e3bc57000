/*
 * Lets the user tick one or more employees, narrow the list by department or typed text, and
 * return the picks to the caller as an "emps" result string. onCreate wires the buttons,
 * department list and search box, then fetches departments; the employee request starts only after
 * they arrive. The full employee set lives in empInitList and the shown subset in empList, and
 * both hold the same row maps, so a tick made in a filtered view is still seen when next() scans
 * the full set. Each filter rebuilds empList in place and reattaches the single MyAdapter that
 * wraps it.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommonChooseDeptEmpActivity extends BaseActivity {
	
	private View titleBarView;
	private TextView titleNameTxt;
	private EditText inputTxt;
	private Button okBtn;
	private Button cancelBtn;
	private Button cancelFilterBtn;
	private ListView deptListView;
	private ListView empListView;
	
	//dept
	public JSONArray deptListJOA;
	public List<Map<String,Object>> deptList;
	public SimpleAdapter deptListAdapter;
	
	//emp
	public JSONArray empListJOA;
	/**
	 * Rows currently shown; MyAdapter keeps this very list, so once the adapter exists the filters
	 * change it in place rather than replacing it.
	 */
	public List<Map<String,Object>> empList = new ArrayList<Map<String,Object>>();
	/**
	 * Every employee loaded from the server, the source each filter copies from; its row maps are
	 * the same objects as in empList.
	 */
	public List<Map<String,Object>> empInitList = new ArrayList<Map<String,Object>>();
	public SimpleAdapter empListAdapter;
	
	
	public String currProId;
	public String currProName;
	public String empId;
	
	/**
	 * Single adapter over empList, created when the employee list arrives; null until then.
	 */
	private MyAdapter myAdapter;
	
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_deptemp);
		
		//init views
		initViews();		
		
		//init views
		titleNameTxt.setText("选择员工");
			
		
		//confirm
		okBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { next(); }});
		
		//cancel
		cancelBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { cancel(); }});
		
		//cancelFilter
		cancelFilterBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { cancelFilter(); }});
		
		//dept list
		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  		chooseDept(position);
		  	}
		});	
		
		//inputTxt
		inputTxt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Filters on every edit, deletions included, so clearing the box restores the full
			// list.
			public void onTextChanged(CharSequence s, int start, int before, int count) {filter();}
			public void afterTextChanged(Editable s) {}
		});
	
		
		
		//get server data
		getServerData_dept();
	}
		
	
	
	/** init views **/
	public void initViews(){
		titleBarView = (View)findViewById(R.id.titlebar);
		titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
		inputTxt = (EditText)findViewById(R.id.inputTxt);
		okBtn = (Button)findViewById(R.id.okBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelFilterBtn = (Button)findViewById(R.id.cancelFilterBtn);
		deptListView = (ListView)findViewById(R.id.deptListView);
		empListView = (ListView)findViewById(R.id.empListView);
	}
	
	
	
	
	//get server data
	private void getServerData_dept(){
		//progress dialog 
		progressDialog = DialogUtil.wait(this);
		
		//volley
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);	
		
		//url & paras
		ArrayMap<String,String> params = new ArrayMap<String,String>();
		
		// The success callback stores the raw array and hands on to getServerDataSuccess_dept,
		// which starts the employee request, so the two loads run one after the other.
		StringRequest strReq = HttpUtil.volley_get(this,R.string.url_getDeptList,params,new HttpUtil.SuccessResponse(){
		@Override public void onSuccessResponse(Msg msg){							
			deptListJOA = (JSONArray)msg.obj();		
			getServerDataSuccess_dept();		
		} });				
		mQueue.add(strReq);		
	}
	
	public void getServerDataSuccess_dept(){				
		// The converted rows must carry deptId and deptName keys; the adapter binds them to the
		// row's two text views and chooseDept reads deptId.
		deptList = JsonUtil.jsonArrayToList(deptListJOA);
    	deptListAdapter = new SimpleAdapter(this,deptList,R.layout.adapter_deptlist,new String[]{"deptId","deptName"},
    	new int[]{R.id.deptIdTxt,R.id.deptNameTxt});
    	deptListView.setAdapter(deptListAdapter);
    	
    	//get emp
    	getServerData_emp();
	}
	
	
	private void getServerData_emp(){
		//progress dialog 
		progressDialog = DialogUtil.wait(this);
		
		//volley
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);	
		
		//url & paras
		ArrayMap<String,String> params = new ArrayMap<String,String>();
		
		StringRequest strReq = HttpUtil.volley_get(this,R.string.url_getEmpList,params,new HttpUtil.SuccessResponse(){
		@Override public void onSuccessResponse(Msg msg){							
			empListJOA = (JSONArray)msg.obj();		
			getServerDataSuccess_emp();		
		} });				
		mQueue.add(strReq);		
	}	
	
	//get server data
	public void getServerDataSuccess_emp(){		
		onHttpRequestOver();
		
		//get list
		List<Map<String,Object>> list = JsonUtil.jsonArrayToList(empListJOA);
		//set adapter		
    	if(list.size()<1) return;  

    	// An empty result returns before this point, leaving empList and empInitList empty and the
    	// adapter unset.
    	empList = new ArrayList<Map<String,Object>>();  	
    	empInitList = new ArrayList<Map<String,Object>>();    	
    	for(int i=0;i<list.size();i++) {    		    			
    		Map<String, Object> valueMap = new HashMap<String, Object>(); 
    		// Copies each server row into a new map, renaming cname to empName and turning values
    		// into strings; every server row must hold all four keys.
    		valueMap.put("empId", list.get(i).get("empId").toString()); 
    		valueMap.put("empName", list.get(i).get("cname").toString());
    		valueMap.put("deptId", list.get(i).get("deptId").toString());
    		valueMap.put("deptName", list.get(i).get("deptName").toString());   		    	 		
    		// Every employee starts unticked; the flag is stored as a Boolean that getView and
    		// next() unbox.
    		valueMap.put("chooseFlag", false);   		
    		empList.add(valueMap);
    		// The same map goes into both lists, so a later change to chooseFlag through one list
    		// shows in the other.
    		empInitList.add(valueMap);
    	}
    	
    	// The adapter gets empList itself, not a copy, which is why the filters mutate empList and
    	// then reattach this adapter.
    	myAdapter = new MyAdapter(this,empList);
    	empListView.setAdapter(myAdapter);		
		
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
		String emps = "";		
		// With no employees loaded, nothing happens and no message is shown.
		if(empInitList.size()<1) return;		
		// Scans the full list rather than the shown one, so ticks hidden by the current filter
		// still count.
		for(int n=0;n<empInitList.size();n++){
		boolean chooseFlag = (boolean)empInitList.get(n).get("chooseFlag");			
			if(chooseFlag){
				String empId = empInitList.get(n).get("empId").toString();
				String empName = empInitList.get(n).get("empName").toString();
				// Builds id,name; pairs in list order: ticks on 101 Li and 205 Wang give
				// "101,Li;205,Wang;".
				emps = emps + empId + ',' + empName + ';';
			}
		}
		
		// Any ticked employee adds at least the two separators, so a length under 2 means nothing
		// was ticked.
		if(emps.length() < 2){
			DialogUtil.show(act,"未选择员工.");
			return;
		}		
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();		
		bundle.putString("emps", emps); 
		intent.putExtras(bundle);		
		this.setResult(RESULT_OK, intent);		
		finish();		
	}
	
	
	/** choose deptId **/
	public void chooseDept(int position){
		// Reads the tapped department's id from deptList, which is bound whenever its rows are on
		// screen.
		String deptId = deptList.get(position).get("deptId").toString();	
		if(empInitList.size()<1) return;
		// Rebuilds the shown list from the full set, so picking a department drops any earlier
		// text filter; ids are compared as strings.
		empList.clear();
		for (int n=0;n<empInitList.size();n++){
			String rowDeptId = empInitList.get(n).get("deptId").toString();
			if(rowDeptId.equals(deptId)){
				empList.add(empInitList.get(n));
			}
		}
		// Reattaching the adapter makes the ListView redraw from the changed empList.
		empListView.setAdapter(myAdapter);		
	}
	
	
	/** cancel deptId **/
	public void cancelFilter(){
		// Restores every employee in original order, undoing a department or text filter but
		// keeping the ticks.
		empList.clear();
		for(int i=0;i<empInitList.size();i++){
			empList.add(empInitList.get(i));
		}
		empListView.setAdapter(myAdapter);		
	}
	
	
	/** filter list **/
	public void filter(){
		String findStr = inputTxt.getText().toString();	
		empList.clear();
		if(findStr.length() > 0){
			for(int i=0;i<empInitList.size();i++){
				String empName = empInitList.get(i).get("empName").toString();
				String empId = empInitList.get(i).get("empId").toString();
				// Case-sensitive substring test on either id or name: typing 10 keeps an employee
				// with id 1023. An empty box restores the full list.
				if(empId.indexOf(findStr)>=0 || empName.indexOf(findStr)>=0){
				   empList.add(empInitList.get(i));
				}
			}
		}else{
			for(int i=0;i<empInitList.size();i++){
				empList.add(empInitList.get(i));
			}
		}
		empListView.setAdapter(myAdapter);
	}
	
	
	
	//emp list
	public class MyAdapter extends BaseAdapter{								
		
		private LayoutInflater inflater;
		private List<Map<String,Object>> dataList;
		
		/**
		 * Holds the passed list by reference, so later changes to empList appear once the adapter
		 * is reattached.
		 */
		public MyAdapter(Context context,List<Map<String,Object>> dataList){
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {			
			return dataList.get(position);
		}

		/**
		 * Ids are just positions within the currently shown list.
		 */
		public long getItemId(int position) {		
			return position;
		}

		/**
		 * Rows are recycled: a new view is inflated only when none is offered, and its child views
		 * are cached in a ViewHolder tag to skip repeated lookups.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_chooseemp_list, null);		
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.chooseCheckBox);
				viewHolder.empIdTxt = (TextView)convertView.findViewById(R.id.empIdTxt);
				viewHolder.empNameTxt = (TextView)convertView.findViewById(R.id.empNameTxt);			
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}		
			viewHolder.empIdTxt.setText(dataList.get(position).get("empId").toString());
			viewHolder.empNameTxt.setText(dataList.get(position).get("empName").toString());
							
			// The tag records which shown row this checkbox now belongs to, since a recycled
			// checkbox moves between positions.
			viewHolder.checkBox.setTag(position);			
			// The checkbox is set both ways from the row's flag on every bind, so a recycled view
			// never keeps another row's tick.
			boolean chosen = (boolean)dataList.get(position).get("chooseFlag");
			if(chosen) viewHolder.checkBox.setChecked(true);
			else viewHolder.checkBox.setChecked(false);
			
	        // A fresh listener is attached on each bind and reads the position back from the tag
	        // at click time.
	        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {	           
	 	        @Override public void onClick(View buttonView) {	 
	 	        	int p = Integer.parseInt(buttonView.getTag().toString());
	 	        	p = (int) buttonView.getTag();	
	 	        	
	 	        	boolean chooseFlag = (boolean) empList.get(p).get("chooseFlag");
	 	        	String tempEmpId = empList.get(p).get("empId").toString();
	 	        	
	 	        	boolean flag;
	 	        	if(chooseFlag) flag=false;
	 	        	else flag=true;
	 	        	// Toggles the flag in the shared row map, which updates the same row in
	 	        	// empInitList too.
	 	        	empList.get(p).put("chooseFlag", flag);
	 	        	
	 	        	
	 	        	if(empInitList.size()>0){
	 	        		for(int n=0;n<empInitList.size();n++){
	 	        			String empId = empInitList.get(n).get("empId")==null?"":empInitList.get(n).get("empId").toString();
	 	        			if(tempEmpId.equals(empId)){
	 	        				empList.get(p).put("chooseFlag", flag);
	 	        			}
	 	        		}
	 	        	}else{
	 	        		return;
	 	        	}
         
	 	        } 
	 	     }); 
			
			return convertView;
		}		
		
	}	
	
	/**
	 * Caches one row's child views; being static, it holds no reference to the activity.
	 */
	static class ViewHolder{
		public CheckBox checkBox;
		public TextView empIdTxt;
		public TextView empNameTxt;		
	}
	
	
}
