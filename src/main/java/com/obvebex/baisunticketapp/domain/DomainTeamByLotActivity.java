/*
 * Lets a team leader record which employee did each process for one lot of cut pieces. A card
 * number, typed or scanned, is looked up by loadCardInfo. fillFromDataJson then fills in the make
 * number, bed, style, lot and quantity, and calls loadRegProList, whose rows initLotList turns
 * into lotList. Employees are placed on rows from picker screens (request codes 5 and 8) or from
 * the list remembered by the last save. saveTeam checks the header, posts the proId/empId pairs of
 * rows not yet booked, and clears the screen on success. lotList is the shared model: each fill
 * step changes its row maps and then resets the adapter to redraw them.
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
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpOrderByActivity;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpSingleActivity;
import com.obvebex.baisunticketapp.common.CommonInputNumberActivity;
import com.obvebex.baisunticketapp.ticket.TicketCheckManagerPasswordActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.InputUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;
import com.obvebex.baisunticketapp.util.StringUtil;
import com.zbar.activity.ZbarCaptureActivity;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainTeamByLotActivity extends BaseActivity {
	public JSONObject dataJson;

	public String makeId;
	public String styleNo;
	public int bedId;
	public int lotId;
	public int currentQty;
	public String size;
	public String color;

	private final int ZERO = 0;
	private final int ONE = 1;
	private final int TWO = 2;
	private final int THREE = 3;
	private final int FIVE = 5;
	private final int SIX = 6;
	private final int SEVEN = 7;
	private final int EIGHT = 8;

	private String proId;
	private String rdate;

	ListView proListView;
	public JSONArray lotJson;

	public List lotList;
	SimpleAdapter lotAdapter;

	/** 引用 View 变量 start **/
	private View titleBar;
	// Title bar上面的文字
	private TextView titleTextView;

	private EditText barcodeInput;
	private Button inputBarcodeOkBtn;

	private ImageView scanCaipianBtn;

	private Button lotChooseBtn;

	private Button chooseBtn;
	private Button changeQtyBtn;
	Button saveBtn;

	private Button copyBtn;

	private Button delCardBtn;
	// 扎号
	TextView lotTxt;
	private TextView lotLbl;

	// 床次
	TextView bedIdTxt;
	private TextView bedIdLbl;

	// 款号
	TextView styleCodeTxt;

	// 制单号码
	TextView makeIdTxt;

	// 数量
	TextView qtyTxt;

	/** 引用 View 变量 end **/
	public int qty;

	private String cardNo;

	// emps is "empId,empName;..." and the last entry goes to the selected process
	private void applyEmps(String emps) {
		// Walks the ';'-separated entries, adds a trailing ',' to each one before StringUtil
		// splits it, and overwrites empId and empName each time, so only the last entry is kept.
		// For example, "E01,a;E02,b;" ends with E02. The loop stops when no ';' is left or when
		// the rest starts with ';' (indexOf returns 0). With no ';' at all, both values stay "".
		int i = emps.indexOf(";");
		String empName = "";
		String empId = "";
		for (int j = 0; i > 0; j++) {
			String item = new StringBuilder(String.valueOf(StringUtil.left(
					emps, i))).append(",").toString();
			empId = StringUtil.getString1(item);
			empName = StringUtil.getString2(item);
			emps = StringUtil.right(emps,
					emps.length() - i - 1);
			i = emps.indexOf(";");
		}

		// Every row whose proId equals the process chosen in onLotSelected gets this employee,
		// replacing any one it had. Calling setAdapter with the same adapter makes the list redraw
		// the changed maps.
		for (int k = 0; k < this.lotList.size(); k++) {
			Map m = (Map) this.lotList.get(k);
			String rowProId = m.get("proId").toString();
			if (rowProId.equals(this.proId)) {
				m.put("empId", empId);
				m.put("empName", empName);
			}
		}
		this.proListView.setAdapter(this.lotAdapter);
	}

	// fills the rows in order, only where no employee is set yet
	private void fillEmpsIfEmpty(String emps) {
		// Entries go to rows by position: the first to row 0, the second to row 1, and so on, and
		// parsing stops once entries outnumber rows. For example, with three rows where row 0
		// already has an empId, "A,a;B,b;" leaves row 0 alone, puts B on row 1, and leaves row 2
		// unchanged.
		int j = 0;
		int i = emps.indexOf(";");
		while (i > 0) {
			String item = new StringBuilder(String
					.valueOf(StringUtil.left(emps, i))).append(",").toString();
			String empId = StringUtil.getString1(item);
			String empName = StringUtil.getString2(item);
			j += 1;
			if (j > this.lotList.size()) {
				break;
			}
			Map m = (Map) this.lotList.get(j - 1);
			String currentEmpId = "";
			if (m.get("empId") != null) {
				currentEmpId = m.get("empId").toString();
			}
			if (currentEmpId.length() < 1) {
				m.put("empId", empId);
				m.put("empName", empName);
			}
			emps = StringUtil.right(emps,
					emps.length() - i - 1);
			i = emps.indexOf(";");
		}
		this.proListView.setAdapter(this.lotAdapter);
	}

	private void loadCardInfo() {
		// qty is reset before the lookup and set again from the card in fillFromDataJson.
		this.qty = 0;
		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("cardNo", this.cardNo);
		StringRequest req = HttpUtil.volley_get(this,
				R.string.url_getCaipianCardInfo, params,
				new CardInfoResponseListener(this));
		this.mQueue.add(req);
	}

	final void chooseEmps() {
		// proId and rdate come from the tapped row and are reset to "" whenever the process list
		// reloads, so a row must be tapped after each load. A row whose rdate is longer than one
		// character counts as booked and is refused.
		if (this.proId.length() < 1) {
			DialogUtil.show(act, "未选择工序!");
			return;
		} else
			if (this.rdate.length() > 1) {
				DialogUtil.show(act,
						"该工序已经记账,不能修改!要修改的话，在撤销记账里面操作.");
				return;
			}

		// The chosen employees come back under request code 5 and are applied to the selected
		// process by applyEmps.
		startActivityForResult(new Intent(this,
				CommonChooseDeptEmpSingleActivity.class), 5);
	}

	private void loadRegProList() {
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		// These four values identify the lot read from the card. The reply becomes lotJson and,
		// through RegProResponseListener, the process list.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", this.makeId);
		params.put("bedId", String.valueOf(this.bedId));
		params.put("styleNo", this.styleNo);
		params.put("lotId", String.valueOf(this.lotId));

		StringRequest req = HttpUtil.volley_get(this,
				R.string.url_getRegProList, params, new RegProResponseListener(
						this));

		mQueue.add(req);
	}

	public void onLotSelected(int i) {
		// Both values are read from the tapped row's map as strings. chooseEmps relies on them.
		this.proId = ((Map) this.lotList.get(i)).get("proId").toString();
		this.rdate = ((Map) this.lotList.get(i)).get("rdate").toString();
	}

	public void initViews() {
		this.titleBar = findViewById(R.id.titlebar);
		this.titleTextView = ((TextView) this.titleBar
				.findViewById(R.id.textview_title_name));
		this.proListView = ((ListView) findViewById(R.id.pListView));
		this.chooseBtn = ((Button) findViewById(R.id.chooseBtn));
		this.lotChooseBtn = ((Button) findViewById(R.id.lotChooseBtn));
		this.changeQtyBtn = ((Button) findViewById(R.id.changeQtyBtn));
		this.copyBtn = ((Button) findViewById(R.id.copyBtn));

		// 扫条码条 start
		this.barcodeInput = ((EditText) findViewById(R.id.barcodeTxt));
		this.inputBarcodeOkBtn = ((Button) findViewById(R.id.inputBarcodeOkBtn));
		// 扫条码条 end

		this.scanCaipianBtn = ((ImageView) findViewById(R.id.scanCaipianBtn));
		this.delCardBtn = ((Button) findViewById(R.id.delCardBtn));
		this.saveBtn = ((Button) findViewById(R.id.saveBtn));

		this.makeIdTxt = ((TextView) findViewById(R.id.makeIdTxt));
		this.styleCodeTxt = ((TextView) findViewById(R.id.styleCodeTxt));
		this.bedIdTxt = ((TextView) findViewById(R.id.bedIdTxt));
		this.bedIdLbl = ((TextView) findViewById(R.id.bedIdLbl));
		this.lotTxt = ((TextView) findViewById(R.id.lotTxt));
		this.lotLbl = ((TextView) findViewById(R.id.lotLbl));
		this.qtyTxt = ((TextView) findViewById(R.id.qtyTxt));

		InputUtil.disableSoftInput(this.barcodeInput);
	}

	public void btn_back(View v) {
		finish();
	}

	public void onBarcodeEntered() {
		// 扫条码条 start
		this.cardNo = this.barcodeInput.getText().toString();
		// An empty field is ignored without a message. Any code shorter than 8 characters, such as
		// "1234567", is refused before a request is made.
		int i = this.cardNo.length();
		if (i < 1)
			return;

		if (i < 8) {
			DialogUtil.show(act, "数据不相符!");
			return;
		}
		loadCardInfo();
	}

	public void scanCard() {
		Intent intent = null;
		// The scan mode stored under key "1" picks the capture screen: "1" and "2" open
		// ZbarCaptureActivity, "3" opens CaptureActivity, and any other value falls back to "1".
		// The scanned code returns under request code 1.
		String scanMode = Preferences.readString("1", "");
		if (!scanMode.equals("1") && !scanMode.equals("2") && !scanMode.equals("3")) {
			scanMode = "1";
		}
		Intent modeOneIntent = scanMode.equals("1") ? new Intent(this, ZbarCaptureActivity.class) : intent;
		Intent modeTwoIntent = scanMode.equals("2") ? new Intent(this, ZbarCaptureActivity.class) : modeOneIntent;

		startActivityForResult(scanMode.equals("3") ? new Intent(this, CaptureActivity.class) : modeTwoIntent, 1);
	}

	public void saveTeam() {
		// The five text checks run first, so an empty header value gets its own message before any
		// parsing.
		CharSequence cs = this.makeIdTxt.getText();
		if ((cs == null) || (cs.toString().equals(""))
				|| (cs.toString().trim().length() < 1)) {
			DialogUtil.show(act, "没有单号!");
			return;
		}
		cs = this.bedIdTxt.getText();
		if ((cs == null) || (cs.toString().equals(""))
				|| (cs.toString().trim().length() < 1)) {
			DialogUtil.show(act, "没有床次!");
			return;
		}
		cs = this.styleCodeTxt.getText();
		if ((cs == null) || (cs.toString().equals(""))
				|| (cs.toString().trim().length() < 1)) {
			DialogUtil.show(act, "没有款号!");
			return;
		}
		cs = this.lotTxt.getText();
		if ((cs == null) || (cs.toString().equals(""))
				|| (cs.toString().trim().length() < 1)) {
			DialogUtil.show(act, "没有扎号!");
			return;
		}
		cs = this.qtyTxt.getText();
		if ((cs == null) || (cs.toString().equals(""))
				|| (cs.toString().trim().length() < 1)) {
			DialogUtil.show(act, "没有数量!");
			return;
		}

		// The header values are then parsed from the same text views, so a quantity changed
		// through request 6 is the one that gets saved. The second set of checks also refuses zero
		// or negative numbers, such as a lot text of "0".
		int i = 0;
		this.makeId = (this.makeIdTxt.getText() == null ? "" : this.makeIdTxt
				.getText().toString());
		if (this.bedIdTxt.getText() == null) {
			i = 0;
		} else {
			i = Integer.valueOf(this.bedIdTxt.getText().toString());
		}
		this.bedId = i;

		this.styleNo = (this.styleCodeTxt.getText() == null ? ""
				: this.styleCodeTxt.getText().toString());
		Integer lotIdValue;
		if (this.lotTxt.getText() == null) {
			lotIdValue = Integer.valueOf(-1);
		} else {
			lotIdValue = Integer.valueOf(this.lotTxt
					.getText().toString());
		}
		this.lotId = lotIdValue.intValue();

		if (this.qtyTxt.getText() == null) {
			i = ZERO;
		} else {
			i = Integer.valueOf(this.qtyTxt.getText()
					.toString());
		}
		if (this.makeId.length() < 1) {
			DialogUtil.show(act, "没有制单号!");
			return;
		} else if (this.styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		} else if (this.bedId < 1) {
			DialogUtil.show(act, "没有床次!");
			return;
		} else if (this.lotId < 1) {
			DialogUtil.show(act, "没有扎号!");
			return;
		} else if (i < 1) {
			DialogUtil.show(act, "没有数量!");
			return;
		}

		// rememberedEmps: "row,empId,empName;" for every row
		// empIds: "proId,empId;" for rows with an employee that are not booked yet
		String rememberedEmps = "";
		String empIds = "";
		// The loop exits only after the last row. It then breaks if empIds has at least 2
		// characters; otherwise it shows a message and drops the save. For example, rows (P1, E1,
		// no rdate), (P2, no employee) and (P3, E3, booked) give empIds "P1,E1;", while
		// rememberedEmps lists all three rows by index.
		for (int j = 0;; j++) {
			if (j >= this.lotList.size()) {
				if (empIds.length() >= 2)
					break;
				DialogUtil.show(act, "没有录入员工!");
				return;
			}

			Map m = (Map) this.lotList.get(j);
			String empId = m.get("empId").toString();
			String empName = m.get("empName").toString();

			rememberedEmps = new StringBuilder(String.valueOf(rememberedEmps)).append(
					String.valueOf(j)).append(",").append(empId).append(",")
					.append(empName).append(";").toString();

			String rowEmpId = m.get("empId").toString();
			// Rows with no employee, or with an rdate longer than 2 characters, are left out of
			// empIds but still appear in rememberedEmps.
			if (rowEmpId.length() < 1)
				continue;
			String rowRdate = m.get("rdate").toString();
			if (rowRdate.length() > 2)
				continue;
			String rowProId = m.get("proId").toString();
			empIds = new StringBuilder(String
					.valueOf(empIds)).append(rowProId).append(',').append(rowEmpId)
					.append(';').toString();
		}

		// The remembered list is stored before the request is sent, so loadSavedEmps can reuse it
		// even if this save fails.
		Preferences.putString("REMBER_TEAMBYLOTEMPS", rememberedEmps);

		// The save listeners show it again.
		this.saveBtn.setVisibility(View.INVISIBLE);
		this.progressDialog = DialogUtil.wait(this);
		if (this.mQueue == null) this.mQueue = Volley.newRequestQueue(this);

		// The server gets the style under "style" and the whole "proId,empId;" string under
		// "empId". wayMemo tags the record with the login user's name and id.
		Map map = new HashMap();
		map.put("makeId", this.makeId);
		map.put("bedId", String.valueOf(this.bedId));
		map.put("style", this.styleNo);
		map.put("lotId", String.valueOf(this.lotId));
		map.put("color", "");
		map.put("size", "");
		map.put("floor", "");
		map.put("qty", String.valueOf(i));
		map.put("empId", empIds);
		map.put("wayMemo", new StringBuilder("[组长按扎记数] 操作员:")
				.append(this.app.loginUserName).append(",")
				.append(this.app.loginUserId).toString());

		StringBuffer sb = new StringBuffer(HttpUtil.getBaseUrl()).append(this.ctx.getResources()
				.getString(R.string.url_saveTeamByLot));
		StringRequest jsonRequest = new SaveTeamRequest(this, Request.Method.POST, sb.toString(),
				new SaveTeamSuccessListener(this), new SaveTeamErrorListener(
						this), map);
		// Same single-attempt policy as elsewhere: a 20000 ms timeout and no retries, so a slow
		// save is reported as an error rather than posted twice.
		jsonRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

		this.mQueue.add(jsonRequest);
	}

	public void clearBarcodeInput() {
		// Emptying and refocusing the field readies it for the next card number, typed or scanned.
		this.barcodeInput.setText("");
		this.barcodeInput.setFocusable(true);
		this.barcodeInput.setFocusableInTouchMode(true);
		this.barcodeInput.requestFocus();
		this.barcodeInput.requestFocusFromTouch();
	}

	public void fillFromDataJson() {
		try {
			// All values are read before any view changes, so a missing key or non-numeric value
			// throws before the screen is touched. Fields read before the failure, such as makeId,
			// keep their new values. loadRegProList runs only when every value parsed.
			this.makeId = this.dataJson.getString("makeId");
			this.bedId = Integer.parseInt(this.dataJson.getString("bedId"));
			this.styleNo = this.dataJson.getString("style");
			this.lotId = Integer.parseInt(this.dataJson.getString("lotId"));
			this.currentQty = Integer.parseInt(this.dataJson.getString("qty"));
			this.color = this.dataJson.getString("color");
			this.size = this.dataJson.getString("size");

			this.styleCodeTxt.setText(this.styleNo);
			this.makeIdTxt.setText(this.makeId);
			this.bedIdTxt.setText(this.dataJson.getString("bedId"));
			this.lotTxt.setText(this.dataJson.getString("lotId"));
			this.qtyTxt.setText(this.dataJson.getString("qty"));
			// currentQty keeps the card's quantity as the upper limit that request 6 checks an
			// edited quantity against.
			this.qty = this.currentQty;

			loadRegProList();
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			DialogUtil.show(act, "提示:该数据不完整,请联系管理员人员.");
		}
	}

	public void initLotList() {
		// Each row map is expected to carry proId, rdate, empId and empName, because
		// onLotSelected, saveTeam and the fill methods read those keys.
		this.lotList = JsonUtil.jsonArrayToList(this.lotJson);
		this.lotAdapter = new SimpleAdapter(this,
				this.lotList,
				R.layout.adapter_teambylot, new String[] { "proId",
						"proName", "empName", "empId", "rdate" }, new int[] {
						R.id.proIdTxt, R.id.proNameTxt,
						R.id.empNameTxt, R.id.empIdTxt, R.id.rdateTxt });
		this.proListView.setAdapter(this.lotAdapter);

		// Clearing the selection means chooseEmps needs a new row tap after every reload.
		this.proId = "";
		this.rdate = "";
	}

	public void changeQty() {
		// With appPara9 "1", the change goes through request 7 first. A result of "1" there
		// then opens the number input under request 6.
		if (this.app.appPara9.equals("1")) {
			openPasswordCheck();
			return;
		}

		startActivityForResult(new Intent(this,
				CommonInputNumberActivity.class), 6);
	}

	public void openPasswordCheck() {
		Intent intent = new Intent(this,
				TicketCheckManagerPasswordActivity.class);
		startActivityForResult(intent, 7);
	}

	public void orderEmps() {
		// The ordered pick (request code 8) fills rows by position through fillEmpsIfEmpty, so a
		// loaded process list is required first.
		if ((this.lotList == null) || (this.lotList.size() < 1)) {
			DialogUtil.show(act, "没有记录!");
			return;
		}

		startActivityForResult(new Intent(this,
				CommonChooseDeptEmpOrderByActivity.class), 8);
	}

	public void loadSavedEmps() {
		if ((this.lotList == null) || (this.lotList.size() < 1)) {
			DialogUtil.show(act, "没有记录!");
			return;
		}

		// makeId stays "" until a card has been read, which blocks copying before a lot is shown.
		if (this.makeId.length() < 1) {
			DialogUtil.show(act, "没有记录!");
			return;
		}

		// The value holds "row,empId,empName;" entries written by saveTeam. The row number is
		// skipped, and entries fill rows by position, only where empId is still empty, as in
		// fillEmpsIfEmpty.
		String savedEmps = Preferences.readString("REMBER_TEAMBYLOTEMPS", "");
		// A value shorter than 2 characters holds no entry, so nothing changes and no message is
		// shown.
		if (savedEmps.length() < 2)
			return;

		int i = savedEmps.indexOf(";");
		int j = 0;
		while (i > 0) {
			String item = new StringBuilder(String
					.valueOf(StringUtil.left(savedEmps, i))).append(",").toString();
			String empId = StringUtil.getString2(item);
			String empName = StringUtil.getString3(item);
			j += 1;
			if (j > this.lotList.size())
				break;
			Map m = (Map) this.lotList.get(j - 1);
			String currentEmpId = "";
			if (m.get("empId") != null) {
				currentEmpId = m.get("empId").toString();
			}
			if (currentEmpId.length() < 1) {
				m.put("empId", empId);
				m.put("empName", empName);
			}
			savedEmps = StringUtil.right(savedEmps, savedEmps.length() - i
					- 1);
			i = savedEmps.indexOf(";");
		}

		this.proListView.setAdapter(this.lotAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 5, 6, 7 and 8 match the startActivityForResult calls in this class.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			// A scanned code goes straight to loadCardInfo, without the 8-character check used for
			// typed codes.
			Bundle extras = data.getExtras();
			this.cardNo = extras.getString("result");
			loadCardInfo();
		}

		if ((requestCode == 5) && (resultCode == RESULT_OK)) {
			Bundle extras = data.getExtras();
			String emps = extras.getString("emps");
			applyEmps(emps);
		}

		if ((requestCode == 8) && (resultCode == RESULT_OK)) {
			Bundle extras = data.getExtras();
			String emps = extras.getString("emps");
			fillEmpsIfEmpty(emps);
		}

		if ((requestCode == 6) && (resultCode == RESULT_OK)) {
			Bundle extras = data.getExtras();
			String ren = extras.getString("ren");
			// An empty result does nothing. A number above the card's quantity, such as 25 when
			// currentQty is 20, is refused and qtyTxt keeps its old value.
			if (ren.equals(""))
				return;
			if (Integer.valueOf(ren).intValue() > this.currentQty) {
				DialogUtil.show(act, "超出数量范围!");
				return;
			}
			this.qtyTxt.setText(ren);
		}

		if ((requestCode == 7) && (resultCode == RESULT_OK)) {
			Bundle extras = data.getExtras();
			String ren = extras.getString("ren");
			// Only a result of "1" from the password screen opens the number input, whose value
			// then returns under request code 6.
			if (ren.equals("1")) {
				startActivityForResult(new Intent(this,
						CommonInputNumberActivity.class), 6);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_teambylot);

		initViews();
		this.titleTextView.setText("组长按扎记数");

		// These start empty so chooseEmps and loadSavedEmps can test their lengths before any card
		// is read or row is chosen.
		this.proId = "";
		this.makeId = "";
		this.rdate = "";

		this.chooseBtn
				.setOnClickListener(new ChooseEmpClickListener(this));
		this.lotChooseBtn
				.setOnClickListener(new LotChooseClickListener(this));

		this.inputBarcodeOkBtn
				.setOnClickListener(new InputBarcodeOkClickListener(this));
		this.scanCaipianBtn
				.setOnClickListener(new ScanClickListener(this));

		this.copyBtn.setOnClickListener(new CopyClickListener(this));

		this.delCardBtn
				.setOnClickListener(new DelCardClickListener(this));
		this.changeQtyBtn
				.setOnClickListener(new ChangeQtyClickListener(this));

		this.saveBtn.setOnClickListener(new SaveClickListener(this));

		this.barcodeInput
				.setOnKeyListener(new BarcodeKeyListener(this));
		this.proListView
				.setOnItemClickListener(new ProItemClickListener(this));
	}

	// Listeners that each hand their event on to the screen.
	static class ChooseEmpClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		ChooseEmpClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseEmps(); }
	}
	static class LotChooseClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		LotChooseClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.orderEmps(); }
	}
	static class InputBarcodeOkClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		InputBarcodeOkClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.onBarcodeEntered(); }
	}
	static class ScanClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		ScanClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.scanCard(); }
	}
	static class CopyClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		CopyClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.loadSavedEmps(); }
	}
	static class DelCardClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		DelCardClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.clearBarcodeInput(); }
	}
	static class ChangeQtyClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		ChangeQtyClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.changeQty(); }
	}
	static class SaveClickListener implements View.OnClickListener {
		final DomainTeamByLotActivity a;
		SaveClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onClick(View v) { a.saveTeam(); }
	}
	static class BarcodeKeyListener implements View.OnKeyListener {
		final DomainTeamByLotActivity a;
		BarcodeKeyListener(DomainTeamByLotActivity a) { this.a = a; }
		// Enter is consumed and acts once, on key up.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
			if (event.getAction() != KeyEvent.ACTION_DOWN) a.onBarcodeEntered();
			return true;
		}
	}
	static class ProItemClickListener implements AdapterView.OnItemClickListener {
		final DomainTeamByLotActivity a;
		ProItemClickListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.onLotSelected(position); }
	}
	static class CardInfoResponseListener implements HttpUtil.SuccessResponse {
		final DomainTeamByLotActivity a;
		CardInfoResponseListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.dataJson = (JSONObject) msg.obj();
			a.fillFromDataJson();
		}
	}
	static class RegProResponseListener implements HttpUtil.SuccessResponse {
		final DomainTeamByLotActivity a;
		RegProResponseListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.lotJson = (JSONArray) msg.obj();
			a.initLotList();
		}
	}
	static class SaveTeamRequest extends StringRequest {
		final Map<String, String> params;
		SaveTeamRequest(DomainTeamByLotActivity a, int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			super(method, url, listener, errorListener);
			this.params = params;
		}
		@Override
		protected Map<String, String> getParams() { return params; }
	}
	static class SaveTeamSuccessListener implements Response.Listener<String> {
		final DomainTeamByLotActivity a;
		SaveTeamSuccessListener(DomainTeamByLotActivity a) { this.a = a; }
		// As in DomainTeamDuoRenProActivity, a saved lot is cleared from the screen.
		public void onResponse(String response) {
			a.onHttpRequestOver();
			// Status 1 clears the five header texts and empties the list; makeId, lotList and the
			// other fields keep their values. Statuses 21 and 23 each get their own message, and
			// any other status gets a general error.
			int status = new Msg(response).getStatus();
			if (status == 1) {
				a.makeIdTxt.setText("");
				a.bedIdTxt.setText("");
				a.styleCodeTxt.setText("");
				a.lotTxt.setText("");
				a.qtyTxt.setText("");
				a.proListView.setAdapter(null);
				DialogUtil.show(a, "保存成功!");
			} else if (status == 21) {
				DialogUtil.show(a, "错误:没有对应的裁片记录!");
			} else if (status == 23) {
				DialogUtil.show(a, "错误:数量超出范围!");
			} else {
				DialogUtil.show(a, "错误:保存数据出错,请稍后再试!");
			}
			// The save button is shown again on every reply, undoing the hide in saveTeam.
			a.saveBtn.setVisibility(View.VISIBLE);
		}
	}
	static class SaveTeamErrorListener implements Response.ErrorListener {
		final DomainTeamByLotActivity a;
		SaveTeamErrorListener(DomainTeamByLotActivity a) { this.a = a; }
		public void onErrorResponse(VolleyError error) {
			a.onHttpRequestOver();
			DialogUtil.show(a, "错误:通讯失败,请稍后再试!");
			// Communication failures also show the save button again, so the user can retry by
			// hand.
			a.saveBtn.setVisibility(View.VISIBLE);
		}
	}
}
