/*
 * Lets the user tick several employees and returns them in the order they were ticked. onCreate
 * wires the listeners and calls loadDepts; the department response fills the left list and only
 * then starts loadEmps, so employees always load after departments. The employee response builds
 * allEmpList, and filteredEmpList holds the same row maps, so department clicks, typing in the
 * search box and the show-all button each refill filteredEmpList from allEmpList and reattach the
 * adapter. Each tick appends "empId,empName;" to selectedEmps and shows it in empsText; confirm
 * returns that text under "emps".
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
public class CommonChooseDeptEmpOrderByActivity extends BaseActivity {
	// 标题区域
	private View titleBar;
	private TextView titleTextView;
	
	/**
	 * Filled by the success callbacks just before showDeptList or showEmpList reads them.
	 */
	public JSONArray deptJson, empJson;
	
	// 部门列表
	public List deptList;
	public SimpleAdapter deptAdapter;
	
	// 人员列表 
	public List filteredEmpList;
	public List allEmpList;
	private EmpCheckAdapter empAdapter;
	
	// 搜索框
	private EditText searchInput;
	
	// 已选中的员工
	TextView empsText;
	/**
	 * Grows as "id,name;" pieces in tick order; for example, ticking 1001 then 1002 gives
	 * "1001,Li;1002,Wang;".
	 */
	public String selectedEmps = "";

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
		// userType must not be null. A team leader (userType "2", who has the management tab) sends
		// empId and gets the zuzhangDept list; otherwise the request has no parameters.
		if (app.userType.equals("2")) {
			params.put("empId", app.loginUserId);
			request = HttpUtil.volley_get(this, R.string.url_getDeptList_zuzhangDept, params, new DeptListCallback(this));
		} else {
			// DeptListFallbackCallback only passes its constructor on, so both branches handle the
			// response the same way.
			request = HttpUtil.volley_get(this, R.string.url_getDeptList, params, new DeptListFallbackCallback(this));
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
			request = HttpUtil.volley_get(this, R.string.url_getEmpList_zuzhangDept, params, new EmpListCallback(this));
		} else {
			request = HttpUtil.volley_get(this, R.string.url_getEmpList, params, new EmpListFallbackCallback(this));
		}
		mQueue.add(request);
	}

	/**
	 * 当选择部门后，更新员工列表
	 * @param position
	 */
	public void onDeptSelected(int position) {
		// position indexes deptList, the same list the department adapter shows, and ids are
		// compared as strings.
		String deptId = ((Map) this.deptList.get(position)).get("deptId").toString();
		
		// 执行过滤
		if (this.allEmpList != null && this.allEmpList.size() >= 1) {
			// The list is cleared and refilled in place because empAdapter holds this very object;
			// replacing it would leave the adapter on the old list.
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
		this.empsText = (TextView) findViewById(R.id.empsTxt);
	}
	
	public void btn_back(View view){
		finish();
	}
	
	public void showDeptList() {
		// Each row map keeps the JSON field names, and the adapter binds its deptId and deptName
		// values to the two text views.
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
		// An empty response returns early, leaving the lists and the adapter as they were before.
		if (tempList.size() < 1) {
			return;
		}
		
		this.filteredEmpList = new ArrayList();
		this.allEmpList = new ArrayList();
		
		for (int i=0; i<tempList.size(); i++) {
			// Each employee gets a new map with cname renamed to empName, and the same map goes
			// into both lists, so a chooseFlag change shows in either list.
			Map item = new HashMap();
			item.put("empId", ((Map) tempList.get(i)).get("empId").toString());
			item.put("empName", ((Map) tempList.get(i)).get("cname").toString());
			item.put("deptId", ((Map) tempList.get(i)).get("deptId").toString());
			item.put("deptName", ((Map) tempList.get(i)).get("deptName").toString());
			// SimpleAdapter sets a Boolean value on a checkable view, so this flag draws each
			// checkbox unticked at first.
			item.put("chooseFlag", false);
			this.filteredEmpList.add(item);
			this.allEmpList.add(item);
		}

		this.empAdapter = new EmpCheckAdapter(this, this, this.filteredEmpList);
		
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
		// The text view is read rather than selectedEmps; both are set together on every tick, so
		// they hold the same string.
		String emps = this.empsText.getText().toString();
		
		if (emps.length() < 1) {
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
	
	/**
	 * 显示全部员工
	 */
	public void showAllEmps() {
		// Before any employees are loaded this does nothing.
		if (this.allEmpList == null || this.allEmpList.size() < 1) {
			return;
		}
		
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
		if (this.allEmpList == null || this.allEmpList.size() < 1) {
			return;
		}
		
		// Matching is a case-sensitive substring test on empId or empName; for example, "12"
		// matches id "1203", and empty text shows everyone.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_deptemp_orderby);
		
		// 初始化视图
		initViews();
		
		this.titleTextView.setText("选择员工(顺序多选)");
		
		// 已选中员工初始为空
		this.empsText.setText("");
		
		// 事件绑定
		this.okButton.setOnClickListener(new ConfirmOrderByListener(this));
		this.cancelButton.setOnClickListener(new CancelOrderByListener(this));
		this.cancelFilterButton.setOnClickListener(new CancelFilterOrderByListener(this));
		this.deptListView.setOnItemClickListener(new DeptItemClickListener(this));
		// The filter runs again on every change to the search text.
		this.searchInput.addTextChangedListener(new OrderBySearchWatcher(this));

		// 加载部门第一次加载完部门自动加载员工
		loadDepts();
	}
	

	// Listeners that each hand their event on to the screen.
	static class ConfirmOrderByListener implements View.OnClickListener {
		final CommonChooseDeptEmpOrderByActivity a;
		ConfirmOrderByListener(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onClick(View v) { a.confirmEmps(); }
	}
	static class CancelOrderByListener implements View.OnClickListener {
		final CommonChooseDeptEmpOrderByActivity a;
		CancelOrderByListener(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onClick(View v) { a.exitActivity(); }
	}
	static class CancelFilterOrderByListener implements View.OnClickListener {
		final CommonChooseDeptEmpOrderByActivity a;
		CancelFilterOrderByListener(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onClick(View v) { a.showAllEmps(); }
	}
	static class DeptItemClickListener implements AdapterView.OnItemClickListener {
		final CommonChooseDeptEmpOrderByActivity a;
		DeptItemClickListener(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.onDeptSelected(position); }
	}
	static class OrderBySearchWatcher implements TextWatcher {
		final CommonChooseDeptEmpOrderByActivity a;
		OrderBySearchWatcher(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) { a.filterEmps(); }
		public void afterTextChanged(Editable s) {}
	}
	static class DeptListCallback implements HttpUtil.SuccessResponse {
		final CommonChooseDeptEmpOrderByActivity a;
		DeptListCallback(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.deptJson = (JSONArray) msg.obj();
			a.showDeptList();
		}
	}
	/**
	 * Adds nothing to DeptListCallback, so the fallback request is handled like the team leader
	 * one.
	 */
	static class DeptListFallbackCallback extends DeptListCallback {
		DeptListFallbackCallback(CommonChooseDeptEmpOrderByActivity a) { super(a); }
	}
	static class EmpListCallback implements HttpUtil.SuccessResponse {
		final CommonChooseDeptEmpOrderByActivity a;
		EmpListCallback(CommonChooseDeptEmpOrderByActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.empJson = (JSONArray) msg.obj();
			a.showEmpList();
		}
	}
	static class EmpListFallbackCallback extends EmpListCallback {
		EmpListFallbackCallback(CommonChooseDeptEmpOrderByActivity a) { super(a); }
	}
	// Each tick adds the worker to the end of the order shown in empsText; an untick takes them out.
	static class EmpCheckAdapter extends SimpleAdapter {
		final CommonChooseDeptEmpOrderByActivity a;
		EmpCheckAdapter(Context context, CommonChooseDeptEmpOrderByActivity a, List list) {
			super(context, list, R.layout.adapter_chooseemp_list, new String[] { "chooseFlag", "empId", "empName" },
					new int[] { R.id.chooseCheckBox, R.id.empIdTxt, R.id.empNameTxt });
			this.a = a;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView binds the checkbox from the row's chooseFlag, and getItem returns that
			// same shared map from filteredEmpList.
			View view = super.getView(position, convertView, parent);
			final Map row = (Map) getItem(position);
			// A click listener, not a check-change listener, so only user taps update the
			// selection, not rebinding.
			view.findViewById(R.id.chooseCheckBox).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					// For example, empId 1001 and empName Li give "1001,Li;".
					String emp = row.get("empId") + "," + row.get("empName") + ";";
					// The flag is stored so the tick survives when the list is filtered and the
					// row is drawn again.
					row.put("chooseFlag", checked);
					// An untick removes every occurrence of the piece; from "1001,Li;1002,Wang;",
					// unticking 1001 leaves "1002,Wang;".
					a.selectedEmps = checked ? a.selectedEmps + emp : a.selectedEmps.replace(emp, "");
					a.empsText.setText(a.selectedEmps);
				}
			});
			return view;
		}
	}
}
