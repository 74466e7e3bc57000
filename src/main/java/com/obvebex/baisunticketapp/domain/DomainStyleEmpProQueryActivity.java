package com.obvebex.baisunticketapp.domain;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lists the employees assigned to one style and process (both received as extras) and deletes the
 * selected one.
 */
public class DomainStyleEmpProQueryActivity extends BaseActivity {

	private View titleBar;
	// Title bar上面的文字
	private TextView titleTextView;
	// 样式
	private String styleNo;
	// 列表
	ListView empListView;
	SimpleAdapter empAdapter;
	public JSONArray empJson;

	private String selectedEmpId;

	public String proId;
	public List empList;

	private TextView styleText;

	private Button delButton;

	final void loadStyleEmps() {
		loadingDialog = DialogUtil.showLoadingDialog(this);
		requestQueue = com.a.a.a.n.a(this);

		android.support.v4.d.a params = new android.support.v4.d.a();
		params.put("styleNo", styleNo);
		params.put("proId", proId);
		// The lookup sends the session user's empId, while deleteEmp sends the selected row's
		// empId under the same key.
		params.put("empId", userSession.empId);

		com.a.a.a.m req = HttpUtil.createRequest(this,
				R.string.url_getStyleProEmps, params, new StyleEmpsResponseListener(this));

		requestQueue.a(req);
	}

	public void onEmpSelected(int i) {
		// The position indexes empList, which showEmpList rebuilds from empJson, so it must refer
		// to the list currently bound to the adapter.
		this.selectedEmpId = ((Map) this.empList.get(i)).get("empId").toString();
	}

	public void initViews() {
		this.titleBar = findViewById(R.id.titlebar);
		this.titleTextView = ((TextView) this.titleBar
				.findViewById(R.id.textview_title_name));
		this.empListView = ((ListView) findViewById(R.id.pListView));
		this.styleText = ((TextView) findViewById(R.id.styleTxt));
		this.delButton = ((Button) findViewById(R.id.delBtn));
	}

	public void btn_back(View v) {
		finish();
	}

	public void deleteEmp() {
		// selectedEmpId starts as "" in onCreate and is set by onEmpSelected, so anything under
		// two characters is treated as no employee chosen yet.
		if (this.selectedEmpId.length() < 2) {
			DialogUtil.showMessage(this.context, "没有选择员工!");
			return;
		}

		if (this.styleNo.length() < 1) {
			DialogUtil.showMessage(this.context, "没有款号!");
			return;
		}

		loadingDialog = DialogUtil.showLoadingDialog(this);
		requestQueue = com.a.a.a.n.a(this);

		Map params = new HashMap();
		params.put("styleNo", this.styleNo);
		params.put("proId", this.proId);
		params.put("empId", this.selectedEmpId);

		HttpUtil.prepareParams(params);

		StringBuffer sb = new StringBuffer(HttpUtil.getBaseUrl()).append(this.appContext.getResources()
				.getString(R.string.url_delStyleProEmp));
		com.a.a.a.m jsonRequest = new PostStringRequest(this,
				1, sb.toString(),
				new DelStyleEmpSuccessListener(this),
				new DelStyleEmpErrorListener(this), params);
		jsonRequest
				.a(new com.a.a.f(20000, 0,
						1.0F));
		this.requestQueue.a(jsonRequest);
	}

	public void showEmpList() {
		this.empList = JsonUtil.toList(this.empJson);
		// The three keys feed empIdTxt, empNameTxt and deptNameTxt in the same order.
		this.empAdapter = new SimpleAdapter(this,
				this.empList,
				R.layout.adapter_emplist, new String[] { "empId",
						"empName", "deptName" }, new int[] {
						R.id.empIdTxt, R.id.empNameTxt,
						R.id.deptNameTxt });
		this.empListView.setAdapter(this.empAdapter);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_styleemppro_query);

		initViews();

		this.titleTextView.setText("款式排员工工序");

		this.selectedEmpId = "";
		this.styleNo = "";

		this.delButton
				.setOnClickListener(new DelStyleEmpClickListener(this));
		this.empListView
				.setOnItemClickListener(new StyleEmpItemClickListener(
						this));
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and styleNo stays "", so deleteEmp stops at the style
		// check.
		if (bundle != null) {
			this.styleNo = bundle.getString("styleNo");
			this.proId = bundle.getString("proId");
			this.styleText.setText(new StringBuilder("款号：").append(this.styleNo)
					.append(" , 工序号：").append(this.proId).toString());

			loadStyleEmps();
		}
	}
}
