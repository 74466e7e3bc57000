package com.obvebex.baisunticketapp.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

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
	 * Read by showDeptList and showEmpList, and must be set before either runs.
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
		dialog = DialogUtil.showLoadingDialog(this);
		
		requestQueue = com.a.a.a.n.a(this);

		android.support.v4.d.a params = new android.support.v4.d.a();
		
		com.a.a.a.m request;
		// groupLeaderFlag must not be null. When it is "1", empId is sent and the zuzhangDept list
		// is used; otherwise the request has no parameters.
		if (appConfig.groupLeaderFlag.equals("1")) {
			params.put("empId", appConfig.empId);
			request = HttpUtil.createRequest(this, R.string.url_getDeptList_zuzhangDept, params, new DeptListCallback(this));
		} else {
			request = HttpUtil.createRequest(this, R.string.url_getDeptList, params, new DeptListFallbackCallback(this));
		}
		requestQueue.a(request);
	}
	
	private void loadEmps() {
		dialog = DialogUtil.showLoadingDialog(this);
		
		requestQueue = com.a.a.a.n.a(this);
		
		android.support.v4.d.a params = new android.support.v4.d.a();
		
		com.a.a.a.m request;
		if (appConfig.groupLeaderFlag.equals("1")) {
			params.put("empId", appConfig.empId);
			request = HttpUtil.createRequest(this, R.string.url_getEmpList_zuzhangDept, params, new EmpListCallback(this));
		} else {
			request = HttpUtil.createRequest(this, R.string.url_getEmpList, params, new EmpListFallbackCallback(this));
		}
		requestQueue.a(request);
	}

	/**
	 * 当选择部门后，更新员工列表
	 * @param position
	 */
	public void onDeptSelected(int position) {
		// position indexes deptList, the same list that backs deptListView, so the clicked row's
		// deptId is used.
		String deptId = ((Map) this.deptList.get(position)).get("deptId").toString();
		
		// 执行过滤
		if (this.allEmpList != null && this.allEmpList.size() >= 1) {
			// The adapter holds filteredEmpList, so it is refilled in place rather than replaced.
			// Its rows are the same map objects as in allEmpList, so any chooseFlag change
			// survives filtering.
			this.filteredEmpList.clear();

			for (int i=0; i<this.allEmpList.size(); i++) {
				if (((Map)this.allEmpList.get(i)).get("deptId").toString().equals(deptId)) {
					this.filteredEmpList.add((Map) this.allEmpList.get(i));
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
		this.deptList = JsonUtil.toList(this.deptJson);
		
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
		dismissDialog();
		
		List tempList = JsonUtil.toList(this.empJson);
		// With no employees, the lists and the adapter keep their earlier values (null on first
		// load). This is why the other methods check allEmpList for null.
		if (tempList.size() < 1) {
			return;
		}
		
		this.filteredEmpList = new ArrayList();
		this.allEmpList = new ArrayList();
		
		for (int i=0; i<tempList.size(); i++) {
			Map item = new HashMap();
			// Each source row must have empId, cname, deptId and deptName, or toString fails on
			// null. The field cname is stored as empName.
			item.put("empId", ((Map) tempList.get(i)).get("empId").toString());
			item.put("empName", ((Map) tempList.get(i)).get("cname").toString());
			item.put("deptId", ((Map) tempList.get(i)).get("deptId").toString());
			item.put("deptName", ((Map) tempList.get(i)).get("deptName").toString());
			item.put("chooseFlag", false);
			this.filteredEmpList.add(item);
			// The same map goes into both lists, so both lists share one chooseFlag per employee.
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
		// The result is whatever empsText shows. An empty text blocks confirmation.
		String emps = this.empsText.getText().toString();
		
		if (emps.length() < 1) {
			DialogUtil.showMessage(context, "未选择员工.");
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
		if (this.allEmpList == null || this.allEmpList.size() < 1) {
			return;
		}
		
		this.filteredEmpList.clear();
		for (int i=0; i < this.allEmpList.size(); i++) {
			this.filteredEmpList.add((Map) this.allEmpList.get(i));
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
		
		String txt = this.searchInput.getText().toString();
		this.filteredEmpList.clear();
		
		String empName = "";
		
		if (txt.length() > 0) {
			for (int i=0; i<this.allEmpList.size(); i++) {
				empName = ((Map)this.allEmpList.get(i)).get("empName").toString();

				// This is a case-sensitive substring match on either empId or empName. Empty
				// search text shows all employees.
				if (((Map)this.allEmpList.get(i)).get("empId").toString().indexOf(txt) >= 0 ||
					empName.indexOf(txt) >= 0
				) {
					this.filteredEmpList.add((Map) this.allEmpList.get(i));
				}
			}
		} else {
			for (int i=0; i<this.allEmpList.size(); i++) {
				this.filteredEmpList.add((Map) this.allEmpList.get(i));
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
		this.searchInput.addTextChangedListener(new OrderBySearchWatcher(this));

		// 加载部门第一次加载完部门自动加载员工
		loadDepts();
	}
	
}
