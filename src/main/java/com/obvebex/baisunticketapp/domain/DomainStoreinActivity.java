/*
 * Builds a list of cut-piece cards and submits them for stocking in. Cards arrive one at a time or
 * in bulk. A single card comes from a typed or scanned code in barcode, which is checked against
 * the list and the server before its details are fetched and added by addCardFromJson. Bulk rows
 * come from a make picked in one chooser and lots picked in a second, and loadScanDatas parses
 * them. Every row lives in rows, whose entry 0 is a header row that each search and the save loop
 * skip by starting at 1. Saving sends each card's number and quantity, and only after a success
 * reply does checkMakeFinish post each row's make and bed and reset the list.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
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
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.StringUtil;
import com.obvebex.baisunticketapp.common.CommonChooseLotIdEmpAlloActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * rfid码
 * 扫码入库
 */
public class DomainStoreinActivity extends BaseActivity {

	private TextView titleText;
	private View titleBar;
	private ImageView scanButton;//rfid码
	private EditText barcodeInput;//rfid码
	private Button inputOkButton, chooseMakeButton, deleteButton,
			clearButton;
	Button saveButton;
	private ListView listView;
	SimpleAdapter adapter;
	/**
	 * Backs adapter, one Map per row keyed makeId, bedId, styleNo, lotId, qty, color, size and
	 * cardNo. Changing it does not redraw the list by itself, so callers set adapter on listView
	 * again afterwards.
	 */
	public List rows;

	/**
	 * Card code in progress, set by submitBarcode or a scan result. checkStorein, queryCardInfo
	 * and addCardFromJson read it at the time they run, so a new entry before a reply arrives
	 * changes the code those later steps use.
	 */
	private String barcode;
	public JSONObject cardInfo;
	/**
	 * Selection read by deleteSelected; selectRow sets makeId, and the make chooser result also
	 * overwrites makeId, bedId and styleNo.
	 */
	private String makeId, bedId, styleNo;
	/**
	 * 0 when the header row or a row without a lot was tapped.
	 */
	private int lotId;

	/**
	 * Parses the lot chooser's result, records ending in ";", each a comma list read by StringUtil
	 * at positions 1 to 7 and 10. A "," is appended so the last field is closed too. Text after
	 * the last ";" is dropped, and the loop also stops at a record that starts with ";", since
	 * indexOf then returns 0. A non-numeric lotId or qty throws from Integer.parseInt after
	 * earlier records are already in rows.
	 */
	private void loadScanDatas(String datas) {
		Map m;
		String cardNo, card, makeId, bedId, styleNo, color, size;
		int lotId, qty;
		int i = datas.indexOf(";");
		while (i > 0) {
			card = StringUtil.left(datas, i) + ",";
			makeId = StringUtil.getString1(card);
			bedId = StringUtil.getString2(card);
			styleNo = StringUtil.getString3(card);
			lotId = Integer.parseInt(StringUtil.getStringN(card, 4));
			color = StringUtil.getStringN(card, 5);
			size = StringUtil.getStringN(card, 6);
			qty = Integer.parseInt(StringUtil.getStringN(card, 7));
			cardNo = StringUtil.getStringN(card, 10);
			m = new HashMap();
			m.put("makeId", makeId);
			m.put("bedId", bedId);
			m.put("styleNo", styleNo);
			m.put("lotId", lotId);
			m.put("qty", qty);
			m.put("color", color);
			m.put("size", size);
			m.put("cardNo", cardNo);
			rows.add(m);
			// Keeps only the text after this record's ";" so the next indexOf finds the following
			// record.
			datas = StringUtil.right(datas, datas.length() - i - 1);
			i = datas.indexOf(";");
		}
		listView.setAdapter(adapter);
	}

	private final int COL_MAKE_ID = 0;
	private final int COL_BED_ID = 1;
	private final int COL_STYLE_NO = 2;
	private final int COL_LOT_ID = 3;
	private final int COL_QTY = 4;
	private final int COL_COLOR = 5;
	private final int COL_SIZE = 6;

	/**
	 * Scans from 1 so the header is never matched, and returns the first row whose cardNo text
	 * equals rfidCardNo, or -1. checkStorein uses it to refuse a card already listed.
	 */
	public int findCardIndex(String rfidCardNo) {
		int i = 1;
		while (i < rows.size()) {
			if (((Map) rows.get(i)).get("cardNo").toString()
					.equals(rfidCardNo)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the first row after the header with this makeId and lotId, or -1. lotId goes through
	 * toString and Integer.valueOf, so a row holding the number or its text both compare.
	 */
	public int findMakeLotIndex(String makeId, int lotId) {
		int i = 1;
		String rowMakeId = "";
		int rowLotId = -1;
		while (i < rows.size()) {
			rowMakeId = ((Map) rows.get(i)).get("makeId").toString();
			rowLotId = Integer.valueOf(((Map) rows.get(i)).get("lotId").toString());
			if (rowMakeId.equals(makeId) && (rowLotId == lotId)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Records the tapped row's makeId and lotId for deleteSelected. Tapping the header yields
	 * lotId 0 because its lotId is the label "扎号", and a missing lotId also yields 0.
	 */
	public void selectRow(int position) {
		makeId = ((Map) rows.get(position)).get("makeId") == null ? "" : ((Map) rows
				.get(position)).get("makeId").toString();
		Object tmpId = ((Map) rows.get(position)).get("lotId") == null ? ""
				: ((Map) rows.get(position)).get("lotId");
		if (tmpId.toString().equals("扎号") || tmpId.toString().length() < 1) {
			lotId = 0;
		} else {
			lotId = Integer.valueOf(tmpId.toString());
		}
	}

	public void initViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);

		barcodeInput = (EditText) findViewById(R.id.barcodeTxt);
		inputOkButton = (Button) findViewById(R.id.inputBarcodeOkBtn);
		scanButton = (ImageView) findViewById(R.id.scanBtn);
		saveButton = (Button) findViewById(R.id.saveBtn);
		chooseMakeButton = (Button) findViewById(R.id.chooseMakeIdBtn);
		deleteButton = (Button) findViewById(R.id.deleteBtn);
		clearButton = (Button) findViewById(R.id.clearBtn);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void btn_back(View v) {
		finish();
	}

	public void startChooseMake(){
		startActivityForResult(new Intent(this,
				CommonChooseMakeIdActivity.class), 4);
	}

	public void startCapture(){
		startActivityForResult(new Intent(this, CaptureActivity.class),
				3);
	}

	/**
	 * Empty input does nothing, fewer than 8 characters shows a mismatch message, and only 8 or
	 * more goes on to checkStorein.
	 */
	public void submitBarcode() {
		barcode = barcodeInput.getText().toString();
		if (barcode.length() < 1) {
			return;
		}
		if (barcode.length() < 8) {
			DialogUtil.show(act, "数据不相符!");
			return;
		}
		checkStorein();
	}

	/**
	 * First step for a single card: a duplicate already in the list stops here with no request.
	 * Otherwise StoreinCheckListener gets the server's answer and either warns or calls
	 * onInputConfirmed, which leads to queryCardInfo.
	 */
	public void checkStorein() {
		if (findCardIndex(barcode) >= 0) {
			DialogUtil.show(act, "重复记录.");
			return;
		}
		progressDialog = DialogUtil.wait(this);
		// The queue is created by whichever request runs first and reused by every later one.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("rfidCardNo", barcode);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_checkStorein, params,
				new StoreinCheckListener(this));
		mQueue.add(request);		
	}

	public void onInputConfirmed(){
		queryCardInfo();
	}
	
	public void warnDuplicate(){
		DialogUtil.show(act, "重复记录.");
	}
	
	/**
	 * Fetches details for barcode; StoreinCardInfoListener puts the reply in cardInfo and
	 * addCardFromJson turns it into a row.
	 */
	public void queryCardInfo() {
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("cardNo", barcode);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_getCaipianCardInfo, params,
				new StoreinCardInfoListener(this));
		mQueue.add(request);
	}

	/**
	 * Removes the first data row matching the selected makeId and lotId, which is the tapped row
	 * only when no earlier row shares both values. makeId stays null until a row is tapped or a
	 * make is chosen, and null returns at once.
	 */
	public void deleteSelected() {
		if(makeId == null || makeId.length()<=0){
			return;
		}
		
		int i = findMakeLotIndex(makeId, lotId);
		if (i >= 0) {
			rows.remove(i);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Empties rows and puts the header back as entry 0, which every loop starting at 1 depends on.
	 */
	public void resetList() {
		rows.clear();
		Map m = new HashMap();
		m.put("makeId", "制单号");
		m.put("bedId", "床次");
		m.put("styleNo", "款号");
		m.put("lotId", "扎号");
		m.put("qty", "数量");
		m.put("color", "颜色");
		m.put("size", "尺码");
		m.put("cardNo", "0");
		rows.add(m);
		listView.setAdapter(adapter);
	}

	/**
	 * A missing JSON key or a non-numeric bedId, lotId or qty aborts with a message before anything
	 * is added.
	 */
	public void addCardFromJson() {
		// These locals shadow the fields of the same names, so adding a card leaves the selection
		// used by deleteSelected unchanged.
		int lotId = 0;
		int bedId = 0;
		int qty = 0;
		String makeId = "";
		String styleNo = "";
		String color = "";
		String size = "";
		Map m;
		try {
			// The reply's style arrives under the key "style" and is stored under styleNo.
			makeId = cardInfo.getString("makeId");
			bedId = Integer.parseInt(cardInfo.getString("bedId"));
			styleNo = cardInfo.getString("style");
			lotId = Integer.parseInt(cardInfo.getString("lotId"));
			qty = Integer.parseInt(cardInfo.getString("qty"));
			color = cardInfo.getString("color");
			size = cardInfo.getString("size");
			m = new HashMap();
			m.put("makeId", makeId);
			m.put("bedId", bedId);
			m.put("styleNo", styleNo);
			m.put("lotId", lotId);
			m.put("qty", qty);
			m.put("color", color);
			m.put("size", size);
			// The card number stored is the code that was checked, not a value from the reply.
			m.put("cardNo", barcode);
			rows.add(m);
			listView.setAdapter(adapter);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
			return;
		}

	}

	/**
	 * Needs at least one data row besides the header. Each card is sent as "cardNo,qty;" in one
	 * parameter; for cards C1 with qty 5 and C2 with qty 3 the value is "C1,5;C2,3;".
	 */
	public void saveStorein() {
		if (rows.size() < 2) {
			return;
		}
		
		// Stays hidden until checkMakeFinish shows it again, which only follows a success reply,
		// so a second tap cannot resend the list while the first save is pending.
		saveButton.setVisibility(View.INVISIBLE);		
		String msg = "";
		String cardNo = "";
		String qty = "";
		for (int i = 1; i < rows.size(); i++) {
			cardNo = ((Map) rows.get(i)).get("cardNo").toString();
			qty = ((Map) rows.get(i)).get("qty").toString();
			msg += cardNo + ",";
			msg += qty + ";";
		}
		// 生成主键id
		String id = DateUtil.getDateTimeStringId() + "-" + app.loginUserId;

		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		params.put("rfidCardNo", msg);
		params.put("empId", app.loginUserId);
		params.put("empName", app.loginUserName);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_saveStorein, params,
				new StoreinSaveListener(this));
		mQueue.add(request);

	}


	public void finishMake(){
			checkMakeFinish();
	}

	/**
	 * Posts each data row as "makeId,bedId;" in one field, unmerged; two rows of make M1 bed 2
	 * give "M1,2;M1,2;". mQueue needs no null check here because saveStorein created it before
	 * this runs.
	 */
	public void checkMakeFinish() {//验证订单是否完成
		String msg = "";
		String makeId = "";
		String bedId = "";
		for (int i = 1; i < rows.size(); i++) {
			makeId = ((Map) rows.get(i)).get("makeId").toString();
			bedId = ((Map) rows.get(i)).get("bedId").toString();
			msg = msg + makeId + "," + bedId + ";";
		}  
		Map m = new HashMap();
		m.put("rfidCardNo", msg);
		StringBuffer buf = new StringBuffer(HttpUtil.getBaseUrl());
		buf.append(ctx.getResources().getString(
				R.string.url_checkMakeFinish));
		StringRequest request = new MakeFinishRequest(this,
				Request.Method.POST, buf.toString(),
				new MakeFinishListener(this), new MakeFinishErrorListener(this),
				m);
		// A 20-second timeout with no retries, as Volley's DefaultRetryPolicy takes the timeout in
		// milliseconds, the retry count and the backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
				1.0F));
		mQueue.add(request);
		// The list is cleared and Save shown again as soon as the request is queued, before any
		// reply, so the outcome only appears as a dialog.
		resetList();
		saveButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Request 3 is the scanner and request 4 the make chooser, which leads on to request 5, the
	 * lot chooser.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		super.onActivityResult(reqCode, resultCode, intent);
		int i = 0;

		if (reqCode == 3
				&& resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			barcode = result;
			// Keeps only the text before a "(" found past the first character, so "AB123456(3)"
			// gives "AB123456". A scan skips the length checks of submitBarcode.
			i = result.indexOf("(");
			if (i > 0) {
				barcode = StringUtil.left(result, i);
			}
			checkStorein();
		}
		if (reqCode == 4
				&& resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			makeId = bundle.getString("makeId");
			bedId = bundle.getString("bedId");
			styleNo = bundle.getString("styleNo");
			if (makeId.length() < 1) {
				return;
			}
			// Stored in app before request 5, the lot chooser, is started.
			app.tempPara1 = makeId;
			startActivityForResult(new Intent(this,
					CommonChooseLotIdEmpAlloActivity.class),
					5);
		}

		if (reqCode == 5
				&& resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("datas");
			// Chooser rows are appended without checking for cards already in the list.
			loadScanDatas(result);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_storein);

		initViews();
		titleText.setText("扫码入库");

		inputOkButton.setOnClickListener(new StoreinInputOkClickListener(this));

		scanButton.setOnClickListener(new StoreinScanClickListener(this));

		deleteButton.setOnClickListener(new StoreinDeleteClickListener(this));

		clearButton.setOnClickListener(new StoreinClearClickListener(this));

		saveButton.setOnClickListener(new StoreinSaveClickListener(this));

		chooseMakeButton.setOnClickListener(new StoreinChooseMakeClickListener(
				this));

		listView.setOnItemClickListener(new StoreinItemClickListener(this));

		barcodeInput.setOnKeyListener(new StoreinKeyListener(this));

		// Entry 0 is the header, drawn as the first list line through the same adapter keys.
		rows = new ArrayList();
		Map m = new HashMap();
		m.put("makeId", "制单号");
		m.put("bedId", "床次");
		m.put("styleNo", "款号");
		m.put("lotId", "扎号");
		m.put("qty", "数量");
		m.put("color", "颜色");
		m.put("size", "尺码");
		m.put("rfidCardNo", "0");
		rows.add(m);
		// Only makeId, styleNo, lotId, color, size and qty are shown; bedId and cardNo are kept in
		// the row for saving and searching.
		adapter = new SimpleAdapter(this,
				rows,
				R.layout.adapter_storein,
				new String[] { "makeId", "styleNo", "lotId", "color", "size",
						"qty" }, new int[] { R.id.makeIdTxt, R.id.styleCodeTxt,
						R.id.lotIdTxt, R.id.colorTxt, R.id.sizeTxt, R.id.qtyTxt });
		listView.setAdapter(adapter);
	}

	// Listeners that each hand their event on to the screen.
	static class StoreinInputOkClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinInputOkClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.submitBarcode(); }
	}
	static class StoreinScanClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinScanClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.startCapture(); }
	}
	static class StoreinDeleteClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinDeleteClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.deleteSelected(); }
	}
	static class StoreinClearClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinClearClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.resetList(); }
	}
	static class StoreinSaveClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinSaveClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.saveStorein(); }
	}
	static class StoreinChooseMakeClickListener implements View.OnClickListener {
		final DomainStoreinActivity a;
		StoreinChooseMakeClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onClick(View v) { a.startChooseMake(); }
	}
	static class StoreinItemClickListener implements AdapterView.OnItemClickListener {
		final DomainStoreinActivity a;
		StoreinItemClickListener(DomainStoreinActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.selectRow(position); }
	}
	static class StoreinKeyListener implements View.OnKeyListener {
		final DomainStoreinActivity a;
		StoreinKeyListener(DomainStoreinActivity a) { this.a = a; }
		// Enter is consumed and acts once, on key up.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
			if (event.getAction() != KeyEvent.ACTION_DOWN) a.submitBarcode();
			return true;
		}
	}
	static class StoreinCheckListener implements HttpUtil.SuccessResponse {
		final DomainStoreinActivity a;
		StoreinCheckListener(DomainStoreinActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// "ok": the card is not stored in yet.
			if ("ok".equals(msg.obj())) {
				a.onInputConfirmed();
			} else {
				a.warnDuplicate();
			}
		}
	}
	static class StoreinCardInfoListener implements HttpUtil.SuccessResponse {
		final DomainStoreinActivity a;
		StoreinCardInfoListener(DomainStoreinActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.cardInfo = (JSONObject) msg.obj();
			a.addCardFromJson();
		}
	}
	static class StoreinSaveListener implements HttpUtil.SuccessResponse {
		final DomainStoreinActivity a;
		StoreinSaveListener(DomainStoreinActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.finishMake();
		}
	}
	/**
	 * Volley uses getParams as the form body of a POST, so the map given here is exactly what the
	 * server receives.
	 */
	static class MakeFinishRequest extends StringRequest {
		final Map<String, String> params;
		MakeFinishRequest(DomainStoreinActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(method, url, listener, errorListener);
			this.params = params;
		}
		@Override
		protected Map<String, String> getParams() { return params; }
	}
	/**
	 * Reports the make check only by dialog, since the list was already reset when the request was
	 * queued.
	 */
	static class MakeFinishListener implements Response.Listener<String> {
		final DomainStoreinActivity a;
		MakeFinishListener(DomainStoreinActivity a) { this.a = a; }
		public void onResponse(String response) {
			if (new Msg(response).isSuccess()) {
				DialogUtil.show(a, "保存成功!");
			} else {
				DialogUtil.show(a, "错误:保存数据出错,请稍后再试!");
			}
		}
	}
	static class MakeFinishErrorListener implements Response.ErrorListener {
		final DomainStoreinActivity a;
		MakeFinishErrorListener(DomainStoreinActivity a) { this.a = a; }
		public void onErrorResponse(VolleyError error) {
			DialogUtil.show(a, "错误:通讯失败,请稍后再试!");
		}
	}
}
