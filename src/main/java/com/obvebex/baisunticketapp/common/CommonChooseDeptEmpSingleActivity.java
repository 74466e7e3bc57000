/*
 * Lets the user choose a single employee from a department list and a searchable employee list,
 * and returns that choice. Loading runs as in the ordered picker: loadDepts, then showDeptList,
 * then loadEmps, then showEmpList, which builds allEmpList and filteredEmpList from the same row
 * maps. Department clicks, search text and the show-all button refill filteredEmpList from
 * allEmpList and reattach the adapter. A tick clears chooseFlag on every loaded employee, sets the
 * tapped row from its checkbox, and reattaches the adapter so the other boxes redraw unticked;
 * confirm scans allEmpList for the flagged row and returns "empId,empName;" under "emps".
 */
package com.obvebex.baisunticketapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/*
 *
 **
 * 通用查询：根据输入查询员工
 *
 **
 *
 */
public class CommonChooseDeptEmpSingleActivity extends BaseActivity {
	// 标题区域
	private View titleBar;
	private TextView titleTextView;
	
	public JSONArray deptJson, empJson;
	
	// 部门列表
	public List deptList;
	public SimpleAdapter deptAdapter;
	
	// 人员列表 
	public List filteredEmpList = new ArrayList();
	public List allEmpList = new ArrayList();
	private EmpSingleCheckAdapter empAdapter;
	
	// 搜索框
	private EditText searchInput;

	// 底部按钮
	private Button okButton;
	private Button cancelButton;
	private Button cancelFilterButton;
	
	// 部门列表
	private ListView deptListView;
	// 员工列表
	private ListView empListView;
	

	private void loadDepts() {

		progressDialog = DialogUtil.wait(this);
		
		// The request queue is created once and reused by later loads.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		StringRequest request;
		// A team leader (userType "2", who has the management tab) sends empId and gets the
		// zuzhangDept list. userType must not be null.
		if (app.userType.equals("2")) {
			params.put("empId", app.loginUserId);
			request = HttpUtil.volley_get(this, R.string.url_getDeptList_zuzhangDept, params, new DeptListSingleCallback(this));
		} else {
			// DeptListSingleFallbackCallback only passes its constructor on, so both branches
			// handle the response the same way.
			request = HttpUtil.volley_get(this, R.string.url_getDeptList, params, new DeptListSingleFallbackCallback(this));
		}
		mQueue.add(request);
	}
	
	private void loadEmps() {
		progressDialog = DialogUtil.wait(this);
		
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		StringRequest request;
		// Uses the same userType branch as loadDepts, so a team leader gets the zuzhangDept
		// employee list.
		if (app.userType.equals("2")) {
			params.put("empId", app.loginUserId);
			request = HttpUtil.volley_get(this, R.string.url_getEmpList_zuzhangDept, params, new EmpListSingleCallback(this));
		} else {
			request = HttpUtil.volley_get(this, R.string.url_getEmpList, params, new EmpListSingleFallbackCallback(this));
		}
		mQueue.add(request);
	}

	/**
	 * 当选择部门后，更新员工列表
	 * @param position
	 */
	public void onDeptSelected(int position) {
		// position indexes deptList, the list the department adapter shows; ids are compared as
		// strings.
		String deptId = ((Map) this.deptList.get(position)).get("deptId").toString();
		
		// 执行过滤
		if (this.allEmpList.size() >= 1) {
			// Refilled in place because empAdapter holds this list object.
			this.filteredEmpList.clear();

			for (int i=0; i<this.allEmpList.size(); i++) {
				if (((Map)this.allEmpList.get(i)).get("deptId").toString().equals(deptId)) {
					this.filteredEmpList.add(this.allEmpList.get(i));
				}
			}
			
			this.empListView.setAdapter(empAdapter);
		}
	}

	public void initViews() {
		this.titleBar = findViewById(R.id.titlebar);
		this.titleTextView = (TextView) this.titleBar.findViewById(R.id.textview_title_name);
		
		this.searchInput = (EditText) findViewById(R.id.inputTxt);
		this.okButton = (Button) findViewById(R.id.okBtn);
		this.cancelButton = (Button) findViewById(R.id.cancelBtn);
		this.cancelFilterButton = (Button) findViewById(R.id.cancelFilterBtn);
		this.deptListView = (ListView) findViewById(R.id.deptListView);
		this.empListView = (ListView) findViewById(R.id.empListView);
	}
	
	public void btn_back(View view){
		finish();
	}
	
	public void showDeptList() {
		// Each row map keeps the JSON field names, and the adapter binds its deptId and deptName
		// values.
		this.deptList = JsonUtil.jsonArrayToList(this.deptJson);
		
		this.deptAdapter = new SimpleAdapter(
			this,
			this.deptList,
			R.layout.adapter_deptlist,
			new String[] {"deptId", "deptName"},
			new int[] {R.id.deptIdTxt, R.id.deptNameTxt}
		);
		
		// 更新
		deptListView.setAdapter(deptAdapter);
		
		// 加载员工
		loadEmps();
	}
	
	public void showEmpList() {
		onHttpRequestOver();
		
		List tempList = JsonUtil.jsonArrayToList(this.empJson);
		// An empty response returns early and keeps whatever lists and adapter were there before.
		if (tempList.size() < 1) {
			return;
		}
		
		this.filteredEmpList = new ArrayList();
		this.allEmpList = new ArrayList();
		
		for (int i=0; i<tempList.size(); i++) {
			// Each map is shared by both lists, with cname renamed to empName and chooseFlag
			// starting false.
			Map item = new HashMap();
			item.put("empId", ((Map) tempList.get(i)).get("empId").toString());
			item.put("empName", ((Map) tempList.get(i)).get("cname").toString());
			item.put("deptId", ((Map) tempList.get(i)).get("deptId").toString());
			item.put("deptName", ((Map) tempList.get(i)).get("deptName").toString());
			item.put("chooseFlag", false);
			this.filteredEmpList.add(item);
			this.allEmpList.add(item);
		}
		
		this.empAdapter = new EmpSingleCheckAdapter(this, this, this.filteredEmpList);
		
		// 更新
		empListView.setAdapter(empAdapter);
	}
	
	// 退出模块
	public void exitActivity() {
		finish();
	}
	
	/**
	 * 返回已选中的员工
	 */
	public void confirmEmps() {
		// The adapter clears every flag before it sets one, so this scan finds at most one flagged
		// employee.
		String emps = "";
		
		// With no employees loaded, pressing OK does nothing: no message and no result.
		if (this.allEmpList.size() >= 1) {
			for (int i=0; i<this.allEmpList.size(); i++) {
				if ((Boolean)((Map)this.allEmpList.get(i)).get("chooseFlag") == true) {
					String empId = ((Map)this.allEmpList.get(i)).get("empId").toString();
					String empName = ((Map)this.allEmpList.get(i)).get("empName").toString();
					emps += (empId + "," + empName + ";");
				}
			}
			
			// Any chosen employee adds at least ",;", so a shorter string means nothing was
			// ticked.
			if (emps.length() < 2) {
				DialogUtil.show(act, "未选择员工.");
				return;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("emps", emps); 
			intent.putExtras(bundle);
			
			setResult(Activity.RESULT_OK, intent);
			finish();
		}	
	}
	
	/**
	 * 显示全部员工
	 */
	public void showAllEmps() {
		// Restores the full list in place, replacing any department or search filter.
		this.filteredEmpList.clear();
		for (int i=0; i < this.allEmpList.size(); i++) {
			this.filteredEmpList.add(this.allEmpList.get(i));
		}

		this.empListView.setAdapter(empAdapter);
	}
	
	/**
	 * 根据查找框进行过滤
	 */
	public void filterEmps() {
		// This is a case-sensitive substring match on either empId or empName. Empty text shows
		// all employees. Both lists start empty until showEmpList fills them.
		String txt = this.searchInput.getText().toString();
		this.filteredEmpList.clear();
		
		String empName = "";
		
		if (txt.length() > 0) {
			for (int i=0; i<this.allEmpList.size(); i++) {
				empName = ((Map)this.allEmpList.get(i)).get("empName").toString();

				if (((Map)this.allEmpList.get(i)).get("empId").toString().indexOf(txt) >= 0 ||
					empName.indexOf(txt) >= 0
				) {
					this.filteredEmpList.add(this.allEmpList.get(i));
				}
			}
		} else {
			for (int i=0; i<this.allEmpList.size(); i++) {
				this.filteredEmpList.add(this.allEmpList.get(i));
			}
		}

		this.empListView.setAdapter(empAdapter);
	}
	
	/**
	 * 强制刷新列表
	 */
	public void refreshEmpList() {
		// Reattaching the adapter makes the ListView rebuild its rows, so every checkbox is drawn
		// again from its chooseFlag.
		this.empListView.setAdapter(empAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_deptemp_single);
		
		// 初始化视图
		initViews();
		
		this.titleTextView.setText("选择员工(单选)");
		
		// 事件绑定
		this.okButton.setOnClickListener(new ConfirmSingleListener(this));
		this.cancelButton.setOnClickListener(new CancelSingleListener(this));
		this.cancelFilterButton.setOnClickListener(new CancelFilterSingleListener(this));
		this.deptListView.setOnItemClickListener(new DeptItemClickSingleListener(this));
		this.searchInput.addTextChangedListener(new SingleSearchWatcher(this));

		// 加载部门第一次加载完部门自动加载员工
		loadDepts();
	}
	

	// Listeners that each hand their event on to the screen.
	static class ConfirmSingleListener implements View.OnClickListener {
		final CommonChooseDeptEmpSingleActivity a;
		ConfirmSingleListener(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmEmps(); }
	}
	static class CancelSingleListener implements View.OnClickListener {
		final CommonChooseDeptEmpSingleActivity a;
		CancelSingleListener(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onClick(View v) { a.exitActivity(); }
	}
	static class CancelFilterSingleListener implements View.OnClickListener {
		final CommonChooseDeptEmpSingleActivity a;
		CancelFilterSingleListener(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onClick(View v) { a.showAllEmps(); }
	}
	static class DeptItemClickSingleListener implements AdapterView.OnItemClickListener {
		final CommonChooseDeptEmpSingleActivity a;
		DeptItemClickSingleListener(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.onDeptSelected(position); }
	}
	static class SingleSearchWatcher implements TextWatcher {
		final CommonChooseDeptEmpSingleActivity a;
		SingleSearchWatcher(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) { a.filterEmps(); }
		public void afterTextChanged(Editable s) {}
	}
	static class DeptListSingleCallback implements HttpUtil.SuccessResponse {
		final CommonChooseDeptEmpSingleActivity a;
		DeptListSingleCallback(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.deptJson = (JSONArray) msg.obj();
			a.showDeptList();
		}
	}
	static class DeptListSingleFallbackCallback extends DeptListSingleCallback {
		DeptListSingleFallbackCallback(CommonChooseDeptEmpSingleActivity a) { super(a); }
	}
	static class EmpListSingleCallback implements HttpUtil.SuccessResponse {
		final CommonChooseDeptEmpSingleActivity a;
		EmpListSingleCallback(CommonChooseDeptEmpSingleActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.empJson = (JSONArray) msg.obj();
			a.showEmpList();
		}
	}
	static class EmpListSingleFallbackCallback extends EmpListSingleCallback {
		EmpListSingleFallbackCallback(CommonChooseDeptEmpSingleActivity a) { super(a); }
	}
	// A tick chooses this worker alone.
	static class EmpSingleCheckAdapter extends SimpleAdapter {
		final CommonChooseDeptEmpSingleActivity a;
		EmpSingleCheckAdapter(Context context, CommonChooseDeptEmpSingleActivity a, List list) {
			super(context, list, R.layout.adapter_chooseemp_list, new String[] { "chooseFlag", "empId", "empName" },
					new int[] { R.id.chooseCheckBox, R.id.empIdTxt, R.id.empNameTxt });
			this.a = a;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final Map row = (Map) getItem(position);
			view.findViewById(R.id.chooseCheckBox).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears the flags on all loaded employees, not just the visible ones, so a
					// choice hidden by a filter is dropped too.
					for (int i = 0; i < a.allEmpList.size(); i++) {
						((Map) a.allEmpList.get(i)).put("chooseFlag", false);
					}
					// The tapped row takes the box's new state, so unticking the only chosen
					// employee leaves nothing chosen.
					row.put("chooseFlag", ((CheckBox) v).isChecked());
					a.refreshEmpList();
				}
			});
			return view;
		}
	}
}
