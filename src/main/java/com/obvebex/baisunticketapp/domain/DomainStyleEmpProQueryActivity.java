/*
 * Lists the employees assigned to one style and process, and lets the user remove one of them.
 * onCreate reads styleNo and proId from the starting intent and calls loadStyleEmps only when
 * extras exist. That request's listener stores the JSON array and rebuilds the list through
 * showEmpList. Tapping a row records its empId through onEmpSelected, and the delete button posts
 * styleNo, proId and that empId. A successful reply reloads the list.
 */
package com.obvebex.baisunticketapp.domain;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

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

	/**
	 * Sends a GET through HttpUtil.volley_get. The queue is created on first use and then shared
	 * with deleteEmp. The listener replaces empJson and redraws the list, so this call is also the
	 * refresh after a delete.
	 */
	final void loadStyleEmps() {
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("styleNo", styleNo);
		params.put("proId", proId);
		// The lookup sends the login user's empId, while deleteEmp sends the selected row's
		// empId under the same key.
		params.put("empId", app.loginUserId);

		StringRequest req = HttpUtil.volley_get(this,
				R.string.url_getStyleProEmps, params, new StyleEmpsResponseListener(this));

		mQueue.add(req);
	}

	/**
	 * The click position indexes empList directly. This works because showEmpList builds the
	 * adapter on that same list, so positions match rows.
	 */
	public void onEmpSelected(int i) {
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
		// selectedEmpId starts as "" in onCreate, so pressing delete before any row is tapped
		// fails this check. A one-character id such as "7" is refused the same way.
		if (this.selectedEmpId.length() < 2) {
			DialogUtil.show(act, "没有选择员工!");
			return;
		}

		if (this.styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}

		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		Map params = new HashMap();
		params.put("styleNo", this.styleNo);
		params.put("proId", this.proId);
		params.put("empId", this.selectedEmpId);

		// The URL is HttpUtil's base URL followed by the delete path resource. The body goes as
		// form fields through PostStringRequest.getParams.
		StringBuffer sb = new StringBuffer(HttpUtil.getBaseUrl()).append(this.ctx.getResources()
				.getString(R.string.url_delStyleProEmp));
		StringRequest jsonRequest = new PostStringRequest(this,
				Request.Method.POST, sb.toString(),
				new DelStyleEmpSuccessListener(this),
				new DelStyleEmpErrorListener(this), params);
		// A 20000 ms timeout with zero retries means Volley sends the delete once. A timeout goes
		// to DelStyleEmpErrorListener rather than being resent.
		jsonRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
						1.0F));
		this.mQueue.add(jsonRequest);
	}

	public void showEmpList() {
		// Each response rebuilds the model and adapter. The empId, empName and deptName values of
		// each row map are bound to the three text views of adapter_emplist.
		this.empList = JsonUtil.jsonArrayToList(this.empJson);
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

		// Both start empty so that deleteEmp's length checks have a string to test when the screen
		// opens without extras.
		this.selectedEmpId = "";
		this.styleNo = "";

		this.delButton
				.setOnClickListener(new DelStyleEmpClickListener(this));
		this.empListView
				.setOnItemClickListener(new StyleEmpItemClickListener(
						this));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.styleNo = bundle.getString("styleNo");
			this.proId = bundle.getString("proId");
			this.styleText.setText(new StringBuilder("款号：").append(this.styleNo)
					.append(" , 工序号：").append(this.proId).toString());

			loadStyleEmps();
		}
	}

	// Listeners that each hand their event on to the screen.
	static class DelStyleEmpClickListener implements View.OnClickListener {
		final DomainStyleEmpProQueryActivity a;
		DelStyleEmpClickListener(DomainStyleEmpProQueryActivity a) { this.a = a; }
		public void onClick(View v) { a.deleteEmp(); }
	}
	static class StyleEmpItemClickListener implements AdapterView.OnItemClickListener {
		final DomainStyleEmpProQueryActivity a;
		StyleEmpItemClickListener(DomainStyleEmpProQueryActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.onEmpSelected(position); }
	}
	static class StyleEmpsResponseListener implements HttpUtil.SuccessResponse {
		final DomainStyleEmpProQueryActivity a;
		StyleEmpsResponseListener(DomainStyleEmpProQueryActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.empJson = (JSONArray) msg.obj();
			a.showEmpList();
		}
	}
	static class PostStringRequest extends StringRequest {
		final Map<String, String> params;
		PostStringRequest(DomainStyleEmpProQueryActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(method, url, listener, errorListener);
			this.params = params;
		}
		@Override
		protected Map<String, String> getParams() { return params; }
	}
	static class DelStyleEmpSuccessListener implements Response.Listener<String> {
		final DomainStyleEmpProQueryActivity a;
		DelStyleEmpSuccessListener(DomainStyleEmpProQueryActivity a) { this.a = a; }
		public void onResponse(String response) {
			a.onHttpRequestOver();
			// On a successful Msg the list is reloaded before the dialog is shown. Any other reply
			// leaves the list as it was.
			if (new Msg(response).isSuccess()) {
				a.loadStyleEmps();
				DialogUtil.show(a, "删除成功!");
			} else {
				DialogUtil.show(a, "错误:保存数据出错,请稍后再试!");
			}
		}
	}
	static class DelStyleEmpErrorListener implements Response.ErrorListener {
		final DomainStyleEmpProQueryActivity a;
		DelStyleEmpErrorListener(DomainStyleEmpProQueryActivity a) { this.a = a; }
		public void onErrorResponse(VolleyError error) {
			a.onHttpRequestOver();
			DialogUtil.show(a, "错误:通讯失败,请稍后再试!");
		}
	}
}
