/*
 * Assigns employees to one process of a garment style. The style comes either from a typed or
 * scanned card code, whose details give the style, or from text entered in the style field. Either
 * way queryStyleProList fetches the style's processes and buildProAdapter shows them. Tapping a
 * row sets proId; then the choose button opens an employee chooser, and saveProEmps posts its
 * result with the style and process. The change button opens a query screen for the same style and
 * process. styleNo, proId and proList are shared between these steps, and proId is cleared on
 * every new list.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obvebex.baisunticketapp.util.StringUtil;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpOrderByActivity;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainStyleEmpProActivity extends BaseActivity {

	private TextView titleText;
	private View titleBar;
	private EditText barcodeInput;
	private TextView styleCodeInput;
	private ImageView scanButton;
	private Button chooseEmpButton, inputBarcodeOkButton, delCardButton,
			inputStyleOkButton, delStyleButton, changeButton;
	private ListView proListView;

	/**
	 * Card code sent by queryCardInfo, set by submitBarcode or the scan result.
	 */
	private String cardNo;
	public JSONObject cardInfo;
	private String styleNo;
	/**
	 * One Map per process, with proId read by selectPro and proName shown by the adapter. It stays
	 * null until the first list arrives, which chooseEmps checks.
	 */
	public List proList;
	SimpleAdapter proAdapter;
	
	private final int COL_0 = 0;
	private final int COL_1 = 1;
	private final int COL_2 = 2;
	private final int COL_3 = 3;	
	private final int COL_5 = 5;
	private final int COL_6 = 6;
	private final int COL_7 = 7;	
	private final int COL_8 = 8;


	/**
	 * Selected process, where "" means none. It must not be null, since openProQuery and
	 * chooseEmps call length() on it, so onCreate and buildProAdapter both set it to "".
	 */
	private String proId;
	private String pendingEmps;
	/**
	 * Last process array from the server, turned into proList by buildProAdapter.
	 */
	public JSONArray styleProArray;

	/**
	 * Asks for the card's details; StyleProCardInfoListener stores the reply in cardInfo and calls
	 * loadStyleFromJson.
	 */
	private void queryCardInfo() {
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("cardNo", cardNo);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_getCaipianCardInfo, params,
				new StyleProCardInfoListener(this));
		mQueue.add(request);
	}

	/**
	 * Requests the processes of styleNo; the reply reaches buildProAdapter through
	 * StyleProListListener.
	 */
	private void queryStyleProList() {
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("styleNo", styleNo);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_getStyleProList, params,
				new StyleProListListener(this));
		mQueue.add(request);
	}

	/**
	 * position indexes proList directly, since this list has no header row.
	 */
	public void selectPro(int position) {
		proId = ((Map) proList.get(position)).get("proId").toString();
	}

	/**
	 * emps holds "id,name;" records. For example, "E01,A;E02,B;" gives empIds "E01;E02;". Text after
	 * the last ";" is ignored.
	 */
	public void saveProEmps(String emps) {
		String empIds = "";
		String empId = "";
		String empName = "";		
		String item = "";
		int i = emps.indexOf(";");
		// An empty record, a ";" at index 0, ends parsing just like the end of the text.
		while (i > 0) {
			item = StringUtil.left(emps, i) + ",";
			empId = StringUtil.getString1(item);
			empName = StringUtil.getString2(item);		
			empIds += empId + ';';
			emps = StringUtil.right(emps, emps.length() - i - 1);
			i = emps.indexOf(";");
		}
		
		// With no records empIds stays empty and nothing is sent.
		if (empIds.length() < 2) {
			DialogUtil.show(act, "没有选择员工!");
			return;
		}

		// styleNo is read again from the style field rather than kept from the list load, so
		// editing the field after the list was loaded changes the style that is saved.
		styleNo = styleCodeInput.getText() == null ? "" : styleCodeInput
				.getText().toString();		
		if(styleNo.length()<1){
			DialogUtil.show(act, "没有款号!");
			return;		
		}
		
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		// proId is sent as selected; chooseEmps refused an empty proId before the chooser was
		// opened.
		Map m = new HashMap();
		m.put("styleNo", styleNo);
		m.put("proId", proId);
		m.put("empId", empIds);
		StringBuffer buf = new StringBuffer(HttpUtil.getBaseUrl());
		buf.append(ctx.getResources().getString(
				R.string.url_saveStyleProEmps));
		StringRequest request = new SaveProEmpsRequest(this,
				Request.Method.POST, buf.toString(),
				new SaveProEmpsListener(this), new SaveProEmpsErrorListener(this),
				m);
		// A 20-second timeout with no retries, as Volley's DefaultRetryPolicy takes the timeout in
		// milliseconds, the retry count and the backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
				1.0F));
		mQueue.add(request);
	}

	public void initViews(){
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		proListView = (ListView) findViewById(R.id.pListView);
		chooseEmpButton = (Button) findViewById(R.id.chooseEmpBtn);
		changeButton = (Button) findViewById(R.id.changeBtn);
		barcodeInput = (EditText) findViewById(R.id.barcodeTxt);
		styleCodeInput = (EditText) findViewById(R.id.styleCodeTxt);
		inputBarcodeOkButton = (Button) findViewById(R.id.inputBarcodeOkBtn);
		scanButton = (ImageView) findViewById(R.id.scanCaipianBtn);
		delCardButton = (Button) findViewById(R.id.delCardBtn);
		inputStyleOkButton = (Button) findViewById(R.id.inputStyleOkBtn);
		delStyleButton = (Button) findViewById(R.id.delStyleBtn);		
	}

	
	public void btn_back(View v) {
		finish();
	}

	
	/**
	 * Empty input does nothing, fewer than 8 characters shows a mismatch message, and only 8 or
	 * more is looked up.
	 */
	public void submitBarcode(){
		cardNo = barcodeInput.getText().toString();
		if (cardNo.length() < 1) {
			return;
		}
		if (cardNo.length() < 8) {
			DialogUtil.show(act, "数据不相符!");
			return;
		}
		queryCardInfo();
	}
	
	/**
	 * Empty style text is ignored without a message.
	 */
	public void submitStyle(){
		styleNo = styleCodeInput.getText().toString();
		if (styleNo.length() < 1) {
			return;
		}
		queryStyleProList();
	}
	
	public void startScan(){
		startActivityForResult(new Intent(this, CaptureActivity.class),
				1);
	}
	
	
	/**
	 * Empties the card field and puts focus back in it, ready for the next code.
	 */
	public void clearBarcodeInput(){
		barcodeInput.setText("");
		barcodeInput.setFocusable(true);
		barcodeInput.setFocusableInTouchMode(true);
		barcodeInput.requestFocus();
		barcodeInput.requestFocusFromTouch();		
	}
	
	public void clearStyleInput(){
		styleCodeInput.setText("");
		styleCodeInput.setFocusable(true);
		styleCodeInput.setFocusableInTouchMode(true);
		styleCodeInput.requestFocus();
		styleCodeInput.requestFocusFromTouch();				
	}

	/**
	 * The reply's "style" value fills the style field and loads its processes. A reply without
	 * that key shows a message and leaves the current list as it is.
	 */
	public void loadStyleFromJson() {
		try {
			styleNo = cardInfo.getString("style");
			styleCodeInput.setText(styleNo);
			queryStyleProList();
		} catch (JSONException e) {
			e.printStackTrace();
			DialogUtil.show(act, "提示:该数据不完整,请联系管理员人员.");
			return;
		}
	}
	
	/**
	 * A new adapter is built for each reply, and proId is cleared so a process picked in an
	 * earlier list is not carried over to the new one.
	 */
	public void buildProAdapter(){		
			proList = JsonUtil.jsonArrayToList(styleProArray);
			proAdapter = new SimpleAdapter(this,
					proList,
					R.layout.adapter_prolist,
					new String[] { "proId", "proName" }, new int[] {
							R.id.proIdTxt, R.id.proNameTxt });
			proListView.setAdapter(proAdapter);
			proId = "";
	}
	
	/**
	 * Needs a selected process, then passes styleNo and proId to the query screen as extras.
	 */
	public void openProQuery(){
		if (proId.length() < 1) {
			DialogUtil.show(act, "未选择工序!");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("styleNo", styleNo);
		bundle.putString("proId", proId);
		openWinowWithPara(DomainStyleEmpProQueryActivity.class, bundle);
	}
	
	/**
	 * Checks, in this order, that a process list has rows, that a process is selected and that the
	 * style field holds non-blank text, before opening the chooser under request 5.
	 */
	public void chooseEmps(){
		if ((proList==null)||(proList.size() < 1)) {
			DialogUtil.show(act, "没有记录!");
			return;
		}
		if (proId.length() < 1) {
			DialogUtil.show(act, "未选择工序!");
			return;
		}
		CharSequence text;
		text = styleCodeInput.getText();
		if (text == null || text.toString().equals("")
				|| text.toString().trim().length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}
		startActivityForResult(new Intent(this,
				CommonChooseDeptEmpOrderByActivity.class),
				5);			
	}

	
	
	/**
	 * Request 1 is the scanner, whose code goes straight to queryCardInfo without the length
	 * checks of submitBarcode. Request 5 is the employee chooser, whose "emps" text goes to
	 * saveProEmps.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		super.onActivityResult(reqCode, resultCode, intent);

		if (reqCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			cardNo = result;
			queryCardInfo();
		}
		
		if (reqCode == 5
				&& resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("emps");
			saveProEmps(result);
		}						

	}

	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_styleemppro);

		initViews();
		titleText.setText("款式排员工工序");

		// Start values that the later length() checks rely on.
		proId = "";
		styleNo = "";
		pendingEmps = "";
				
		chooseEmpButton.setOnClickListener(new ProChooseEmpClickListener(this));
		
		inputBarcodeOkButton
				.setOnClickListener(new ProInputBarcodeClickListener(this));

		scanButton.setOnClickListener(new ProScanClickListener(this));

		delCardButton.setOnClickListener(new ProDelCardClickListener(this));

		inputStyleOkButton
				.setOnClickListener(new ProInputStyleClickListener(this));

		delStyleButton.setOnClickListener(new ProDelStyleClickListener(this));		

		changeButton.setOnClickListener(new ProChangeClickListener(this));

		barcodeInput.setOnKeyListener(new ProBarcodeKeyListener(this));
		
		proListView.setOnItemClickListener(new ProItemClickListener(this));
	}

	// Listeners that each hand their event on to the screen.
	static class ProChooseEmpClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProChooseEmpClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseEmps(); }
	}
	static class ProInputBarcodeClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProInputBarcodeClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.submitBarcode(); }
	}
	static class ProScanClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProScanClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.startScan(); }
	}
	static class ProDelCardClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProDelCardClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.clearBarcodeInput(); }
	}
	static class ProInputStyleClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProInputStyleClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.submitStyle(); }
	}
	static class ProDelStyleClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProDelStyleClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.clearStyleInput(); }
	}
	static class ProChangeClickListener implements View.OnClickListener {
		final DomainStyleEmpProActivity a;
		ProChangeClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onClick(View v) { a.openProQuery(); }
	}
	static class ProBarcodeKeyListener implements View.OnKeyListener {
		final DomainStyleEmpProActivity a;
		ProBarcodeKeyListener(DomainStyleEmpProActivity a) { this.a = a; }
		// Enter is consumed and acts once, on key up.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
			if (event.getAction() != KeyEvent.ACTION_DOWN) a.submitBarcode();
			return true;
		}
	}
	static class ProItemClickListener implements AdapterView.OnItemClickListener {
		final DomainStyleEmpProActivity a;
		ProItemClickListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.selectPro(position); }
	}
	static class StyleProCardInfoListener implements HttpUtil.SuccessResponse {
		final DomainStyleEmpProActivity a;
		StyleProCardInfoListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.cardInfo = (JSONObject) msg.obj();
			a.loadStyleFromJson();
		}
	}
	static class StyleProListListener implements HttpUtil.SuccessResponse {
		final DomainStyleEmpProActivity a;
		StyleProListListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.styleProArray = (JSONArray) msg.obj();
			a.buildProAdapter();
		}
	}
	/**
	 * Volley uses getParams as the form body of a POST, so the style, process and employee map
	 * given here is what the server receives.
	 */
	static class SaveProEmpsRequest extends StringRequest {
		final Map<String, String> params;
		SaveProEmpsRequest(DomainStyleEmpProActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(method, url, listener, errorListener);
			this.params = params;
		}
		@Override
		protected Map<String, String> getParams() { return params; }
	}
	static class SaveProEmpsListener implements Response.Listener<String> {
		final DomainStyleEmpProActivity a;
		SaveProEmpsListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onResponse(String response) {
			// Called on both the reply and the failure path, ahead of the result dialog.
			a.onHttpRequestOver();
			if (new Msg(response).isSuccess()) {
				DialogUtil.show(a, "保存成功!");
			} else {
				DialogUtil.show(a, "错误:保存数据出错,请稍后再试!");
			}
		}
	}
	static class SaveProEmpsErrorListener implements Response.ErrorListener {
		final DomainStyleEmpProActivity a;
		SaveProEmpsErrorListener(DomainStyleEmpProActivity a) { this.a = a; }
		public void onErrorResponse(VolleyError error) {
			a.onHttpRequestOver();
			DialogUtil.show(a, "错误:通讯失败,请稍后再试!");
		}
	}
}
