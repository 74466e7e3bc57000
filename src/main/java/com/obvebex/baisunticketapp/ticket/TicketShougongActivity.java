/*
 * Lets a worker record a hand count of pieces against either a scanned cutting card or a
 * production order. The worker's id is looked up first, and the returned name must be on screen
 * before a card can be entered or a count saved. A card query fills order, bed, style, lot and the
 * lot's piece cap (maxQty), while a typed or chosen order sets bed 1 and lot 0. A process id is
 * then confirmed by lookup or chooser into proIdTxt2. saveShougong checks the boxes, parses them
 * into the public state fields, and posts to the lot URL when lotId is positive or to the
 * hand-count URL otherwise. lotId and maxQty are shared between the lookup results and the save
 * check.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.InputUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;
import com.zbar.activity.ZbarCaptureActivity;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手工计数,记数程式
 * */

public class TicketShougongActivity extends BaseActivity {
	// 状态值
	public int bedId;
	public String makeId;
	/**
	 * 0 marks a count against an order with no lot (typed or chosen make id); a positive value
	 * comes from a card and selects both the lot save URL and the maxQty cap.
	 */
	public int lotId;
	public String styleNo;
	public String color;
	public String size;
	public int proId;
	public String proName;
	/**
	 * Whole quantity sent on save; while a card fills the form it briefly holds the card's
	 * quantity, which is copied into maxQty.
	 */
	public int qty;
	public String proIds;
	/**
	 * Cap on qty for lot saves; set from the card's quantity, zeroed when a card query starts or
	 * the order is cleared, so while it is 0 every lot save with qty of 1 or more is refused.
	 */
	public int maxQty;
	/**
	 * Decimal quantity sent as qtyDec; 0.0 unless the decimal checkbox is ticked at save time.
	 */
	public Double qtyDec;

	/**
	 * Card JSON set by CaipianCardListener immediately before fillFromTicketData reads it.
	 */
	public JSONObject ticketData;

	// UI元素对象
	private TextView titleText;
	private View titlebar;
	private EditText empIdTxt;
	TextView empNameTxt;
	EditText barcodeTxt, makeIdTxt, proIdTxt, qtyTxt;

	private ImageView scanCaipianBtn;
	private Button scanEmpBtn, delEmpBtn, delCardBtn, delMakeIdBtn, delProIdBtn;
	Button saveBtn;
	private Button inputEmpOkBtn, inputBarcodeOkBtn, inputMakeIdOkBtn,
			inputProIdOkBtn, chooseProBtn, meBtn;
	private Button chooseMakeIdBtn;

	TextView styleCodeTxt, bedIdTxt, lotTxt, proNameTxt;
	private TextView proNameTxt2;
	private TextView proIdLbl2;
	TextView proIdTxt2; // 用于与工序号比对

	private CheckBox qtyCheckBox;

	// 成员值
	private String empId, cardNo;

	/**
	 * saveShougong, submitBarcode and startCaipianScan read the name box, not this field, to
	 * decide whether a worker has been accepted.
	 */
	String empName;

	// 常量
	private final int requestCodeEmp = 0, requestCodeCaipian = 1, requestCodeMakeId = 2, requestCodePro = 3;

	/**
	 * Sends empId and cardNo, which the caller must have set, to the card-scan URL;
	 * CaipianCardListener stores the JSON and fills the form. maxQty is zeroed before the request,
	 * so until a card's data arrives a lot save is capped at 0.
	 */
	private void queryCaipianCard() {
		this.maxQty = 0;
		this.progressDialog = DialogUtil.wait(this);
		// The queue is created on first use and then reused by every request of this screen.
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("empId", this.empId);
		params.put("cardNo", this.cardNo);

		StringRequest request = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params,
				new CaipianCardListener(this));

		this.mQueue.add(request);
	}

	/**
	 * onCreate calls this before attaching listeners, since every listener and handler below
	 * relies on these fields being bound.
	 */
	public void initViews() {
		// 获取有关控件
		this.titlebar = findViewById(R.id.titlebar);
		this.titleText = (TextView) this.titlebar
				.findViewById(R.id.textview_title_name);
		this.empIdTxt = (EditText) this.findViewById(R.id.empIdTxt);
		this.empNameTxt = (TextView) this.findViewById(R.id.empNameTxt);
		this.inputEmpOkBtn = (Button) this.findViewById(R.id.inputEmpOkBtn);
		this.barcodeTxt = (EditText) this.findViewById(R.id.barcodeTxt);
		this.inputBarcodeOkBtn = (Button) this
				.findViewById(R.id.inputBarcodeOkBtn);
		this.scanCaipianBtn = (ImageView) this
				.findViewById(R.id.scanCaipianBtn);
		this.scanEmpBtn = (Button) this.findViewById(R.id.scanEmpBtn);
		this.delEmpBtn = (Button) this.findViewById(R.id.delEmpBtn);
		this.meBtn = (Button) this.findViewById(R.id.meBtn);
		this.delCardBtn = (Button) this.findViewById(R.id.delCardBtn);
		this.makeIdTxt = (EditText) this.findViewById(R.id.makeIdTxt);
		this.proIdTxt = (EditText) this.findViewById(R.id.proIdTxt);
		this.qtyTxt = (EditText) this.findViewById(R.id.qtyTxt);
		this.inputMakeIdOkBtn = (Button) this
				.findViewById(R.id.inputMakeIdOkBtn);
		this.delMakeIdBtn = (Button) this.findViewById(R.id.delMakeIdBtn);
		this.inputProIdOkBtn = (Button) this.findViewById(R.id.inputProIdOkBtn);
		this.delProIdBtn = (Button) this.findViewById(R.id.delProIdBtn);
		this.chooseProBtn = (Button) this.findViewById(R.id.chooseProBtn);
		this.saveBtn = (Button) this.findViewById(R.id.saveBtn);
		this.chooseMakeIdBtn = (Button) this.findViewById(R.id.chooseMakeIdBtn);
		this.styleCodeTxt = (TextView) this.findViewById(R.id.styleCodeTxt);
		this.bedIdTxt = (TextView) this.findViewById(R.id.bedIdTxt);
		this.lotTxt = (TextView) this.findViewById(R.id.lotTxt);
		this.proNameTxt = (TextView) this.findViewById(R.id.proNameTxt);
		this.proNameTxt2 = (TextView) this.findViewById(R.id.proNameTxt2);
		this.proIdLbl2 = (TextView) this.findViewById(R.id.proIdLbl2);
		this.proIdTxt2 = (TextView) this.findViewById(R.id.proIdTxt2); // 用于与工序号比对

		// 输入框初始化
		InputUtil.setupScanInput(this.empIdTxt);
		InputUtil.setupScanInput(this.barcodeTxt);
		InputUtil.setupInput(this.makeIdTxt);
		InputUtil.setupInput(this.proIdTxt);
		InputUtil.setupInput(this.qtyTxt);

		// 数量复选框,初始设置为不可见
		this.qtyCheckBox = (CheckBox) findViewById(R.id.qtyCheckBox);
		// The listener switches the quantity box between whole and decimal input as the box is
		// ticked.
		this.qtyCheckBox
				.setOnCheckedChangeListener(new QtyCheckListener(this));
		this.qtyCheckBox.setVisibility(View.INVISIBLE);
		// The decimal-quantity box is shown only when appPara23 is "1". Its checked state is
		// still read on save either way.
		if (this.app.appPara23.equals("1")) {
			this.qtyCheckBox.setVisibility(View.VISIBLE);
		}

	}

	// *****************事件处理******************
	public void btn_back(View v) {
		this.finish();
	}

	/**
	 * Called by the OK button and by Enter on the barcode box. Both the worker id and its
	 * looked-up name are required; an empty card number is ignored silently, and one shorter than
	 * 8 characters is refused, e.g. "1234567" shows a mismatch while "12345678" starts the query.
	 */
	public void submitBarcode() {
		this.empId = this.empIdTxt.getText().toString();
		this.empName = this.empNameTxt.getText().toString();

		// 检查数据
		if (this.empId.length() < 1 || this.empName.length() < 1) {
			DialogUtil.show(act, "请先录入工号!");
			return;
		}

		this.cardNo = this.barcodeTxt.getText().toString();

		if (this.cardNo.length() < 1) {
			return;
		}

		if (this.cardNo.length() < 8) {
			DialogUtil.show(act, "数据不相符!");
		} else {
			this.queryCaipianCard();
		}
	}

	/**
	 * The name is cleared first, so a failed or pending lookup leaves it empty, which blocks card
	 * entry and saving until EmpLookupListener writes a name back.
	 */
	public void lookupEmployee() {
		this.empNameTxt.setText(""); // 先设置成空
		this.empId = this.empIdTxt.getText().toString();

		// 检查数据
		if (this.empId.length() < 1) {
			DialogUtil.show(act, "请录入工号!");
			return;
		}

		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("empId", this.empId);

		StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params,
				new EmpLookupListener(this));

		this.mQueue.add(request);
	}

	/**
	 * Checks the worker as submitBarcode does, then opens a scanner whose result returns to
	 * onActivityResult under requestCodeCaipian.
	 */
	public void startCaipianScan() {
		this.empId = this.empIdTxt.getText().toString();
		this.empName = this.empNameTxt.getText().toString();

		// 检查数据
		if (this.empId.length() < 1 || this.empName.length() < 1) {
			DialogUtil.show(act, "请先录入工号!");
			return;
		}

		Intent openCameraIntent = null;
		String scanMethod = "";

		// The stored value picks the scanner: anything other than 1, 2 or 3 falls back to 1; 1 and
		// 2 open the ZBar screen and 3 opens CaptureActivity.
		scanMethod = Preferences.readString("1", "");

		if (!scanMethod.equals("1") && !scanMethod.equals("2")
				&& !scanMethod.equals("3")) {
			scanMethod = "1";
		}

		if (scanMethod.equals("1")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					ZbarCaptureActivity.class);
		}

		if (scanMethod.equals("2")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					ZbarCaptureActivity.class);
		}

		if (scanMethod.equals("3")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					CaptureActivity.class);
		}

		// 开启扫描画面
		this.startActivityForResult(openCameraIntent, requestCodeCaipian);
	}

	/**
	 * Empties id and name and moves focus back to the id box for the next scan or typed id.
	 */
	public void clearEmployee() {
		this.empIdTxt.setText("");
		this.empNameTxt.setText("");
		this.empIdTxt.setFocusable(true);
		this.empIdTxt.setFocusableInTouchMode(true);
		this.empIdTxt.requestFocus();
		this.empIdTxt.requestFocusFromTouch();
	}

	/**
	 * Uses the logged-in user as worker without a server lookup; because the name box is filled
	 * directly, card entry and saving are allowed at once.
	 */
	public void fillEmployeeFromLogin() {
		this.empIdTxt.setText(this.app.loginUserId);
		this.empNameTxt.setText(this.app.loginUserName);
	}

	/**
	 * Same scanner choice as startCaipianScan; the result returns under requestCodeEmp and
	 * triggers lookupEmployee automatically.
	 */
	public void startEmpScan() {
		Intent openCameraIntent = null;
		String scanMethod = "";

		scanMethod = Preferences.readString("1", "");

		if (!scanMethod.equals("1") && !scanMethod.equals("2")
				&& !scanMethod.equals("3")) {
			scanMethod = "1";
		}

		if (scanMethod.equals("1")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					ZbarCaptureActivity.class);
		}

		if (scanMethod.equals("2")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					ZbarCaptureActivity.class);
		}

		if (scanMethod.equals("3")) {
			openCameraIntent = new Intent(TicketShougongActivity.this,
					CaptureActivity.class);
		}

		// 开启扫描画面
		this.startActivityForResult(openCameraIntent, requestCodeEmp);
	}

	/**
	 * Style, bed, lot and process are cleared before the request so values from an earlier card
	 * cannot mix with the new order; MakeIdLookupListener fills them only when a style code comes
	 * back.
	 */
	public void lookupMakeId() {
		String tempMakeId = this.makeIdTxt.getText().toString();

		// 检查数据
		if (tempMakeId.length() < 1) {
			DialogUtil.show(act, "请录入制单号!");
			return;
		}

		// 为所有字段设置空值
		this.styleCodeTxt.setText("");
		this.bedIdTxt.setText("");
		this.lotTxt.setText("");
		this.proIdTxt.setText("");
		this.proNameTxt.setText("");

		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", tempMakeId);

		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_getTicketMakeByMakeId, params,
				new MakeIdLookupListener(this));

		this.mQueue.add(request);
	}

	/**
	 * Clears the order, its derived boxes and the cap; the worker, card number and quantity are
	 * left as they are.
	 */
	public void clearMakeId() {
		this.makeIdTxt.setText("");
		this.styleCodeTxt.setText("");
		this.bedIdTxt.setText("");
		this.lotTxt.setText("");
		this.proIdTxt.setText("");
		this.proNameTxt.setText("");
		this.maxQty = 0;
	}

	/**
	 * Needs a process id and a style already on screen. proIdTxt2 is cleared before the request,
	 * so a save is refused until this lookup confirms the id.
	 */
	public void lookupStyleProName() {
		String tempProId = this.proIdTxt.getText().toString();

		// 检查数据
		if (tempProId.length() < 1) {
			DialogUtil.show(act, "请录入工序号!");
			return;
		}

		this.styleNo = this.styleCodeTxt.getText().toString();
		if (this.styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}

		// 为所有字段设置空值
		this.proNameTxt.setText("");
		this.proIdTxt2.setText("");

		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("styleNo", this.styleNo);
		params.put("proId", tempProId);

		// This reads the lotId field, which fillFromTicketData and saveShougong set and a make id
		// chosen or typed by hand resets to 0, not the lot text box. It sends "1" for a scanned lot
		// and "2" otherwise.
		if (this.lotId > 0) {
			params.put("proAppWay", "1"); // 扎号
		} else {
			params.put("proAppWay", "2"); // 菲号
		}

		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_getStyleProName, params,
				new StyleProLookupListener(this));

		this.mQueue.add(request);
	}

	/**
	 * Clearing the confirmed id too means the next save needs a fresh lookup or choice.
	 */
	public void clearProId() {
		this.proIdTxt.setText("");
		this.proNameTxt.setText("");
		this.proIdTxt2.setText("");
	}

	/**
	 * Needs a style on screen; the chooser returns proId and proName to onActivityResult under
	 * requestCodePro.
	 */
	public void chooseStylePro() {
		// 先检查款号
		this.styleNo = this.styleCodeTxt.getText() == null ? "" : this.styleCodeTxt
				.getText().toString();
		if (this.styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}

		// 启动新Activity
		Intent intent = new Intent(TicketShougongActivity.this,
				CommonChooseStyleProActivity.class);

		// The chooser reads its style from shared app state rather than from intent extras.
		this.app.tempStyleNoPara = this.styleNo;

		// 请求返回码
		startActivityForResult(intent, requestCodePro);
	}

	/**
	 * The chooser returns makeId, bedId and styleNo, handled in onActivityResult under
	 * requestCodeMakeId.
	 */
	public void chooseMakeId() {
		// 启动新Activity
		Intent intent = new Intent(TicketShougongActivity.this,
				CommonChooseMakeIdActivity.class);

		// 请求返回码
		startActivityForResult(intent, requestCodeMakeId);
	}

	/**
	 * Checks run in three passes: each box must be non-empty, the values must parse, and the
	 * parsed values must be in range. The quantity cap and the process comparison come next, and
	 * only then is the button hidden and a POST queued.
	 */
	public void saveShougong() {
		// 检查数据
		if (this.bedIdTxt.getText() == null || this.bedIdTxt.getText().toString().equals("")) {
			DialogUtil.show(
					act, "没有床次!");
			return;
		}

		if (this.lotTxt.getText() == null || this.lotTxt.getText().toString().equals("")) {
			DialogUtil.show(
					act, "没有扎号!");
			return;
		}

		if (this.proIdTxt.getText() == null || this.proIdTxt.getText().toString().equals("")) {
			DialogUtil.show(
					act, "没有工序!");
			return;
		}

		if (this.qtyTxt.getText() == null || this.qtyTxt.getText().toString().equals("")) {
			DialogUtil.show(
					act, "没有数量!");
			return;
		}

		// An id without its looked-up name is refused as well.
		if (this.empIdTxt.getText() == null || this.empIdTxt.getText().toString().equals("")
				|| this.empNameTxt.getText().length() < 1) {
			DialogUtil.show(
					act, "没有工号!");
			return;
		}

		// Any parse failure in this block, such as letters in the quantity, ends in one general
		// error; fields parsed before the failure keep their new values.
		try {
			// 取本地数据
			this.makeId = this.makeIdTxt.getText() == null ? "" : this.makeIdTxt
					.getText().toString();
			this.bedId = this.bedIdTxt.getText() == null ? 0 : Integer
					.valueOf(this.bedIdTxt.getText().toString())
					.intValue();
			this.styleNo = this.styleCodeTxt.getText() == null ? "" : this.styleCodeTxt
					.getText().toString();
			// A lot box of "0" parses to 0 and passes the lotId < 0 check below, so an order count
			// goes to the hand-count URL.
			this.lotId = this.lotTxt.getText() == null ? -1 : Integer
					.valueOf(this.lotTxt.getText().toString())
					.intValue();
			this.proId = this.proIdTxt.getText() == null ? 0 : Integer
					.valueOf(this.proIdTxt.getText().toString())
					.intValue();

			this.proName = this.proNameTxt.getText() == null ? "" : this.proNameTxt
					.getText().toString();

			// 取数量
			if (qtyCheckBox.isChecked()) {
				if (this.qtyTxt.getText() != null) {
					this.qtyDec = Double.valueOf(this.qtyTxt
							.getText().toString());
				} else {
					this.qtyDec = 0D;
				}
				this.qty = this.qtyDec.intValue();
			} else {
				this.qtyDec = 0D;
				this.qty = this.qtyTxt.getText() == null ? 0 : Integer
						.valueOf(this.qtyTxt.getText().toString())
						.intValue();
			}

			this.empId = this.empIdTxt.getText() == null ? "" : this.empIdTxt
					.getText().toString();
		} catch (Exception ex) {
			DialogUtil.show(act, "数据录入不正确!");
			return;
		}

		// 检查数据
		if (this.makeId.length() < 1) {
			DialogUtil.show(act, "没有制单号!");
			return;
		}

		if (this.styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}

		if (this.bedId < 1) {
			DialogUtil.show(act, "没有床次!");
			return;
		}

		// Lot 0 is allowed here; only a negative lot is refused.
		if (this.lotId < 0) {
			DialogUtil.show(act, "没有扎号!");
			return;
		}

		if (this.proId < 1) {
			DialogUtil.show(act, "没有工序!");
			return;
		}

		// An id whose name never came back is refused, because proNameTxt stays empty after a
		// failed lookup.
		if (this.proName.length() < 1) {
			DialogUtil.show(act, "没有工序!");
			return;
		}

		if (this.empId.length() < 1) {
			DialogUtil.show(act, "没有工号!");
			return;
		}

		if (this.qty < 1) {
			DialogUtil.show(act, "没有数量!");
			return;
		}

		// Only card lots carry a cap: with maxQty 20 from the card, 21 is refused and 20 passes;
		// orders with lot 0 are not capped here.
		if (this.lotId > 0) {
			if (this.qty > this.maxQty) {
				DialogUtil.show(act,
						"错误：录入的数量不能大于该扎裁片的数量!");
				return;
			}
		}

		// 取比对码
		String proId2 = this.proIdTxt2.getText() == null ? "" : this.proIdTxt2
				.getText().toString();
		if (proId2.equals("")) {
			DialogUtil.show(act, "没有工序!");
			return;
		}

		// proIdTxt2 holds the id confirmed by lookup or chooser, so editing the box afterwards is
		// refused, e.g. confirming 12 and then changing the box to 13.
		int proId2Int = this.proIdTxt2.getText() == null ? 0 : Integer
				.valueOf(this.proIdTxt2.getText()
						.toString()).intValue();
		if (proId2Int != this.proId) {
			DialogUtil.show(act, "工序号录入不正确!");
			return;
		}

		// 提交服务端前的准备
		this.saveBtn.setVisibility(View.INVISIBLE);
		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		// 准备提交的数据
		Map<String, String> map = new HashMap<String, String>();
		map.put("makeId", this.makeId);
		map.put("bedId", String.valueOf(this.bedId));
		map.put("style", this.styleNo);
		map.put("lotId", String.valueOf(this.lotId));
		map.put("color", "");
		map.put("size", "");
		map.put("floor", "");
		map.put("qty", String.valueOf(this.qty));
		map.put("proId", String.valueOf(this.proId));
		map.put("empId", this.empId);
		map.put("proName", this.proName);
		map.put("qtyDec", String.valueOf(this.qtyDec));
		map.put("wayMemo", "[组长记数] 操作员:" + this.app.loginUserName
				+ "," + this.app.loginUserId);
		map.put("makeDate", DateUtil.nowDateString());

		// 如果是扎号
		if (this.lotId > 0) {
			StringBuffer url = new StringBuffer(
					HttpUtil.getBaseUrl())
					.append(this.ctx.getResources().getString(
							R.string.url_saveDuoren));

			SaveDuorenRequest request = new SaveDuorenRequest(this, Request.Method.POST,
					url.toString(), new SaveDuorenSuccessListener(this),
					new SaveDuorenErrorListener(this), map);

			// 20-second timeout with 0 retries, so a save that times out is not resent
			// automatically.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

			// 添加进请求队列
			this.mQueue.add(request);
		} else {
			// 要保存的是手工记数
			StringBuffer url = new StringBuffer(
					HttpUtil.getBaseUrl())
					.append(this.ctx.getResources().getString(
							R.string.url_saveShougong));

			SaveShougongRequest request = new SaveShougongRequest(this, Request.Method.POST,
					url.toString(), new SaveShougongSuccessListener(this),
					new SaveShougongErrorListener(this), map);

			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

			// 添加进请求队列
			this.mQueue.add(request);
		}
	}

	// ***************Activity生命周期处理**********************

	// 取相关操作返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch needs RESULT_OK; a cancelled scan or chooser changes nothing on the form.
		if (requestCode == requestCodeCaipian && resultCode == RESULT_OK) {
			// 先取扫描结果
			Bundle bundle = data.getExtras();
			this.cardNo = bundle.getString("result");

			// 取相关参数值
			this.empId = this.empIdTxt.getText().toString();

			// 查询裁片卡
			this.queryCaipianCard();
		}

		if (requestCode == requestCodeEmp && resultCode == RESULT_OK) {
			// 先取扫描结果
			Bundle bundle = data.getExtras();
			String tempResult = bundle.getString("result");
			// The scanned id is put in the box first because lookupEmployee reads it from there.
			this.empIdTxt.setText(tempResult);

			// 自动查询
			this.lookupEmployee();
		}

		// A chosen order sets lot 0 in both the box and the field, so the process lookup sends way
		// 2 and the save goes to the hand-count URL.
		if (requestCode == requestCodeMakeId && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String tempMakeId = bundle.getString("makeId");
			this.makeIdTxt.setText(tempMakeId);

			String tempBedId = bundle.getString("bedId");
			this.bedIdTxt.setText(tempBedId);

			String tempStyleNo = bundle.getString("styleNo");
			this.styleCodeTxt.setText(tempStyleNo);

			// 扎号设为0
			this.lotTxt.setText("0");
			this.lotId = 0;

			// 其它清空
			this.proIdTxt.setText("");
			this.proNameTxt.setText("");
		}

		// proIdTxt2 gets the same id, so a chosen process passes the save comparison without a
		// separate lookup.
		if (requestCode == requestCodePro && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String proId = bundle.getString("proId");
			this.proIdTxt.setText(proId);

			this.proNameTxt.setText(bundle.getString("proName"));

			// 比对用的
			this.proIdTxt2.setText(proId);
		}
	}

	/** 屏幕切换到横屏或竖屏 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.activity_ticket_shougong);

		// 初始化控件
		this.initViews();

		// 初始状态
		this.empNameTxt.setText("");
		this.titleText.setText("手工记数");
		// 控件事件绑定
		this.inputEmpOkBtn.setOnClickListener(new InputEmpOkClickListener(this));
		this.inputBarcodeOkBtn.setOnClickListener(new InputBarcodeOkClickListener(this));
		this.scanCaipianBtn.setOnClickListener(new ScanCaipianClickListener(this));
		this.delEmpBtn.setOnClickListener(new DelEmpClickListener(this));
		this.meBtn.setOnClickListener(new MeClickListener(this));

		this.scanEmpBtn.setOnClickListener(new ScanEmpClickListener(this));
		this.delCardBtn.setOnClickListener(new DelCardClickListener(this));
		this.inputMakeIdOkBtn.setOnClickListener(new InputMakeIdOkClickListener(this));
		this.delMakeIdBtn.setOnClickListener(new DelMakeIdClickListener(this));
		this.inputProIdOkBtn.setOnClickListener(new InputProIdOkClickListener(this));
		this.delProIdBtn.setOnClickListener(new DelProIdClickListener(this));
		this.chooseProBtn.setOnClickListener(new ChooseProClickListener(this));
		this.saveBtn.setOnClickListener(new SaveClickListener(this));
		this.chooseMakeIdBtn.setOnClickListener(new ChooseMakeIdClickListener(this));
		// Enter on the id box looks the worker up; Enter on the barcode box submits the card
		// number.
		this.empIdTxt.setOnKeyListener(new EmpIdKeyListener(this));
		InputUtil.clearOnEdit(this.empIdTxt, this.empNameTxt);
		this.barcodeTxt.setOnKeyListener(new BarcodeKeyListener(this));
	}

	/**
	 * Empties only the card box and focuses it for the next scan; form fields already filled from
	 * a card stay.
	 */
	public void clearBarcode() {
		this.barcodeTxt.setText("");
		this.barcodeTxt.setFocusable(true);
		this.barcodeTxt.setFocusableInTouchMode(true);
		this.barcodeTxt.requestFocus();
		this.barcodeTxt.requestFocusFromTouch();
	}

	/**
	 * Fills the form from the scanned card's JSON. A missing key or a non-numeric bed, lot,
	 * quantity or process throws after earlier fields are already assigned, so the form can be
	 * left partly filled.
	 */
	public void fillFromTicketData() {
		try {
			// 先取数据
			this.makeId = this.ticketData.getString("makeId");
			this.bedId = Integer.parseInt(this.ticketData
					.getString("bedId"));
			this.styleNo = this.ticketData.getString("style");
			this.lotId = Integer.parseInt(this.ticketData
					.getString("lotId"));
			this.qty = Integer.parseInt(this.ticketData
					.getString("qty"));

			this.color = this.ticketData.getString("color");
			this.size = this.ticketData.getString("size");
			this.proId = Integer.parseInt(this.ticketData
					.getString("proId"));
			this.proName = this.ticketData.getString("proName");

			this.proIds = this.ticketData.getString("proIds");

			// 所有字段设置为扫描到的值
			this.styleCodeTxt.setText(this.styleNo);
			this.makeIdTxt.setText(this.makeId);
			this.bedIdTxt.setText(this.ticketData.getString("bedId"));
			this.lotTxt.setText(this.ticketData.getString("lotId"));

			// 工序空值,由手工选择输入
			this.qtyTxt.setText(""); // 数量空值
			this.maxQty = this.qty; // 扎数量
			// Process is cleared, so each card needs a process lookup or choice before a save
			// passes.
			this.proIdTxt.setText("");
			this.proNameTxt.setText("");
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			DialogUtil.show(act,
					"提示:该裁片数据不完整,请联系管理员人员.");
		}
	}

	// Listeners that each hand their event on to the screen.
	static class InputEmpOkClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		InputEmpOkClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.lookupEmployee(); }
	}
	static class InputBarcodeOkClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		InputBarcodeOkClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.submitBarcode(); }
	}
	static class ScanCaipianClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		ScanCaipianClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.startCaipianScan(); }
	}
	static class DelEmpClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		DelEmpClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.clearEmployee(); }
	}
	static class MeClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		MeClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.fillEmployeeFromLogin(); }
	}
	static class ScanEmpClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		ScanEmpClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.startEmpScan(); }
	}
	static class DelCardClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		DelCardClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.clearBarcode(); }
	}
	static class InputMakeIdOkClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		InputMakeIdOkClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.lookupMakeId(); }
	}
	static class DelMakeIdClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		DelMakeIdClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.clearMakeId(); }
	}
	static class InputProIdOkClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		InputProIdOkClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.lookupStyleProName(); }
	}
	static class DelProIdClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		DelProIdClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.clearProId(); }
	}
	static class ChooseProClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		ChooseProClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseStylePro(); }
	}
	static class SaveClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		SaveClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.saveShougong(); }
	}
	static class ChooseMakeIdClickListener implements View.OnClickListener {
		final TicketShougongActivity a;
		ChooseMakeIdClickListener(TicketShougongActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseMakeId(); }
	}
	static class EmpIdKeyListener implements View.OnKeyListener {
		final TicketShougongActivity a;
		EmpIdKeyListener(TicketShougongActivity a) { this.a = a; }
		// Enter is consumed and acts once, on key up.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
			if (event.getAction() != KeyEvent.ACTION_DOWN) a.lookupEmployee();
			return true;
		}
	}
	static class BarcodeKeyListener implements View.OnKeyListener {
		final TicketShougongActivity a;
		BarcodeKeyListener(TicketShougongActivity a) { this.a = a; }
		// Enter is consumed and acts once, on key up.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
			if (event.getAction() != KeyEvent.ACTION_DOWN) a.submitBarcode();
			return true;
		}
	}
	static class CaipianCardListener implements HttpUtil.SuccessResponse {
		final TicketShougongActivity a;
		CaipianCardListener(TicketShougongActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The payload is cast to JSONObject; fillFromTicketData reads it from the shared
			// field.
			a.ticketData = (JSONObject) msg.obj();
			a.fillFromTicketData();
		}
	}
	static class EmpLookupListener implements HttpUtil.SuccessResponse {
		final TicketShougongActivity a;
		EmpLookupListener(TicketShougongActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			try {
				// The name is written only when the reply has empName; otherwise it stays empty
				// from lookupEmployee and the worker is not accepted. Focus then moves to the
				// barcode box ready for a card.
				a.empName = ((JSONObject) msg.obj()).getString("empName");
				a.empNameTxt.setText(a.empName);
				a.barcodeTxt.requestFocus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	static class MakeIdLookupListener implements HttpUtil.SuccessResponse {
		final TicketShougongActivity a;
		MakeIdLookupListener(TicketShougongActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// A typed order counts by hand: bed 1, lot 0.
			try {
				a.styleNo = ((JSONObject) msg.obj()).getString("styleCode");
				// An empty style code means the order was not found; the boxes cleared by
				// lookupMakeId stay empty.
				if (a.styleNo.length() > 0) {
					a.styleCodeTxt.setText(a.styleNo);
					a.bedIdTxt.setText("1");
					a.lotTxt.setText("0");
					a.lotId = 0;
				} else {
					DialogUtil.show(a, "制单号录入不正确!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	static class StyleProLookupListener implements HttpUtil.SuccessResponse {
		final TicketShougongActivity a;
		StyleProLookupListener(TicketShougongActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			// The id looked up goes to proIdTxt2, which saveShougong compares with the id typed.
			try {
				String name = ((JSONObject) msg.obj()).getString("proName");
				// An empty name leaves proIdTxt2 empty from lookupStyleProName, so a save is still
				// refused.
				if (name.length() > 0) {
					a.proNameTxt.setText(name);
					a.proIdTxt2.setText(a.proIdTxt.getText().toString());
				} else {
					DialogUtil.show(a, "工序号录入不正确!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	static class QtyCheckListener implements CompoundButton.OnCheckedChangeListener {
		final TicketShougongActivity a;
		QtyCheckListener(TicketShougongActivity a) { this.a = a; }
		// A checked box takes a decimal quantity.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// saveShougong reads the same checkbox to choose between decimal and whole parsing.
			a.qtyTxt.setInputType(isChecked ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					: InputType.TYPE_CLASS_NUMBER);
		}
	}
	/**
	 * Posts the given map as form parameters by returning it from getParams.
	 */
	static class SaveDuorenRequest extends StringRequest {
		final Map<String, String> params;
		SaveDuorenRequest(TicketShougongActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(method, url, listener, errorListener);
			this.params = params;
		}
		@Override
		protected Map<String, String> getParams() { return params; }
	}
	/**
	 * Adds nothing to SaveDuorenRequest; the hand-count save uses it with its own URL.
	 */
	static class SaveShougongRequest extends SaveDuorenRequest {
		SaveShougongRequest(TicketShougongActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(a, method, url, listener, errorListener, params);
		}
	}
	static class SaveDuorenSuccessListener implements Response.Listener<String> {
		final TicketShougongActivity a;
		SaveDuorenSuccessListener(TicketShougongActivity a) { this.a = a; }
		// A saved count clears the order, lot, process and quantity and keeps the worker.
		public void onResponse(String response) {
			a.onHttpRequestOver();
			// Status 1 is success, 21 and 23 have their own messages, and any other status gets
			// the general error.
			int status = new Msg(response).getStatus();
			if (status == 1) {
				a.makeIdTxt.setText("");
				a.bedIdTxt.setText("");
				a.styleCodeTxt.setText("");
				a.lotTxt.setText("");
				a.proIdTxt.setText("");
				a.proNameTxt.setText("");
				a.qtyTxt.setText("");
				DialogUtil.show(a, "保存成功!");
			} else if (status == 21) {
				DialogUtil.show(a, "错误:没有对应的裁片记录!");
			} else if (status == 23) {
				DialogUtil.show(a, "错误:数量超出范围!");
			} else {
				DialogUtil.show(a, "错误:保存数据出错,请稍后再试!");
			}
			// The save button is shown again whatever the status, so a refused save can be
			// retried.
			a.saveBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds nothing; the hand-count save shares the lot save's handling of status codes.
	 */
	static class SaveShougongSuccessListener extends SaveDuorenSuccessListener {
		SaveShougongSuccessListener(TicketShougongActivity a) { super(a); }
	}
	static class SaveDuorenErrorListener implements Response.ErrorListener {
		final TicketShougongActivity a;
		SaveDuorenErrorListener(TicketShougongActivity a) { this.a = a; }
		/**
		 * A network failure or the single 20-second timeout ends here; the form is kept so the
		 * worker can save again.
		 */
		public void onErrorResponse(VolleyError error) {
			a.onHttpRequestOver();
			DialogUtil.show(a, "错误:通讯失败,请稍后再试!");
			a.saveBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds nothing; the hand-count save shares the lot save's failure handling.
	 */
	static class SaveShougongErrorListener extends SaveDuorenErrorListener {
		SaveShougongErrorListener(TicketShougongActivity a) { super(a); }
	}
}
