/*
 * Runs a single-employee process screen: the user enters or scans an employee id, which the server
 * looks up, and picks a process name. The user then either scans a ticket card or chooses a make
 * order and its lots; the chosen lots are appended as rows to a list and uploaded together. Row 0
 * of rowList is always a header of labels, so the loops and lookups over real rows start at index
 * 1, and saving needs at least two rows. Chooser screens get their inputs through shared fields on
 * app and return results to onActivityResult, which routes them by request code and can chain one
 * chooser into the next. Server calls go through a Volley queue created on first use, and each
 * response listener writes back into this activity's fields and views.
 */
package com.obvebex.baisunticketapp.ticket;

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

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.CommonChooseBaseProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseEmpProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseLotIdDanRenProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;
import com.obvebex.baisunticketapp.util.StringUtil;
import com.zbar.activity.ZbarCaptureActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描工票, 上传服务器
 */
public class TicketDanRenProActivity extends BaseActivity {
		/**
		 * Shows the current make order; openLotChooser reads it back as the make order to send, so
		 * it holds state and is not only a display.
		 */
		private TextView makeIdText;
		/**
		 * A non-empty name here is required by scanTicket and submitBarcode; it is filled only by
		 * the employee lookup reply or by restoreEmployee.
		 */
		TextView empNameText;
		private EditText barcodeEdit, empIdEdit;
		/**
		 * Process name; it is read at each step that starts a chooser or a scan, and the process
		 * chooser results write it.
		 */
		EditText proNameEdit;
		private Button chooseMakeIdButton, empOkButton, scanEmpButton, delEmpButton, myProButton, delProButton, chooseProButton,clearButton, deleteButton, meButton, saveButton, chooseLotButton, barcodeOkButton, chooseStyleProButton;
		private ListView listView;
		private View titleBar;
		private TextView titleText;
		/**
		 * Filled by fillFromJson from the scanned card; ticketMakeId and ticketStyle are also
		 * copied into makeId and styleNo.
		 */
		public String ticketMakeId, ticketStyle, color, size;
		/**
		 * bedNo, lotNo and qty are parsed from the card's JSON strings; requestState is only reset
		 * to 0 before each card request.
		 */
		public int bedNo, lotNo, qty, requestState;
		/**
		 * rowList backs the adapter, so it is cleared and refilled in place rather than replaced;
		 * itemList holds the employee's processes from the last fetchEmpPros reply.
		 */
		public List rowList, itemList;
		public JSONObject ticketJson;
		public JSONArray jsonArray;
		private ImageView scanImage;
		
		/**
		 * Each request code routes one chooser or scanner result in onActivityResult, so the
		 * values must stay distinct.
		 */
		private final int REQUEST_CHOOSE_EMP_PRO = 0; //选择员工工序
		private final int REQUEST_CHOOSE_BASE_PRO = 1; //选择工序
		private final int REQUEST_SCAN_EMP = 2; //录入员工
		private final int REQUEST_SCAN_TICKET = 3; //录入工票
		private final int REQUEST_CHOOSE_MAKE_ID = 4; //选择制单
		private final int REQUEST_CHOOSE_LOT = 5; //选择扎号
		private final int REQUEST_CHOOSE_MAKE_PRO = 6; //选择工序
		private final int REQUEST_CHOOSE_STYLE_PRO = 7; //选择款号工序

		/**
		 * Ticket card text, taken from the scanner result or the barcode field and sent by
		 * requestCardInfo.
		 */
		private String cardNo;
		private String empId;
		/**
		 * Starts empty rather than null, so chooseStylePro's length check works before any make
		 * order or card has set it; the same holds for makeId in removeRow.
		 */
		private String styleNo = "";
		/**
		 * Set only by loadRow from a tapped row; removeRow pairs it with makeId to find the row to
		 * drop.
		 */
		private int lotId;
		private String proName;
		private String makeId = "";
		/**
		 * Set by the make-order chooser result or by fillFromJson, and passed on to the lot
		 * chooser through app.tempPara2.
		 */
		private String bedId;
		String empName;

		@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == REQUEST_SCAN_EMP && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					empIdEdit.setText(scanResult);
					// A scanned id goes through the same server lookup as a typed one, so the name
					// label is refreshed for it.
					lookupEmployee();
				}
				if (requestCode == REQUEST_CHOOSE_EMP_PRO && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String name = b.getString("proName");
					proNameEdit.setText(name);
				}
				if (requestCode == REQUEST_CHOOSE_BASE_PRO && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String name = b.getString("proName");
					proNameEdit.setText(name);
				}
				if (requestCode == REQUEST_SCAN_TICKET && resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					cardNo = bundle.getString("result");
					// scanTicket read empId from the field before the scanner started, so the
					// request carries that employee.
					requestCardInfo();
				}
				if (requestCode == REQUEST_CHOOSE_MAKE_ID && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					makeId = b.getString("makeId");
					bedId = b.getString("bedId");
					styleNo = b.getString("styleNo");
					// An empty make order returns before the label is set, leaving the previous
					// one shown.
					if(makeId.length()<1){
						return;
					}
					makeIdText.setText(makeId);
					
					//没有工序, 选择工序后再次选批号
					proName = proNameEdit.getText().toString();
					if(proName.length()>0){
						// Selections go through app before the chooser starts, since no
						// intent extras are passed.
						app.tempPara1 = makeId;
						app.tempPara2 = bedId;
						app.tempPara3 = proName;
						Intent i = new Intent(this, CommonChooseLotIdDanRenProActivity.class);
						startActivityForResult(i, REQUEST_CHOOSE_LOT);						
					} else {
						app.tempPara1 = makeId;
						app.tempPara2 = bedId;
						app.tempStyleNoPara = styleNo;
						Intent i = new Intent(this, CommonChooseMakeProActivity.class);
						startActivityForResult(i, REQUEST_CHOOSE_MAKE_PRO);						
					}
				
				}
				//选择制单工序 (没有工序的制单)
				if (requestCode == REQUEST_CHOOSE_MAKE_PRO && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					// The chosen process is kept in proName only; the process field on screen is
					// not updated.
					proName = b.getString("proName");
	
					// makeId here is the field set by the earlier make-order result that opened
					// this chooser.
					if(proName.length()>0 && makeId.length()>0){
						app.tempPara1 = makeId;
						app.tempPara2 = bedId;
						app.tempStyleNoPara = styleNo;
						app.tempPara3 = proName;
						Intent i = new Intent(this, CommonChooseLotIdDanRenProActivity.class);
						startActivityForResult(i, REQUEST_CHOOSE_LOT);						
					}
				}
				// 选择批号
				if (requestCode == REQUEST_CHOOSE_LOT && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String ticketArray = b.getString("datas");
					// Rows are appended after the existing ones; nothing checks whether the same
					// make order and lot are already listed.
					parseTickets(ticketArray);
				}
				if (requestCode == REQUEST_CHOOSE_STYLE_PRO && resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String name = b.getString("proName");
					proNameEdit.setText(name);
				}
		}

		SimpleAdapter adapter;

		/**
		 * Searches linearly from index 1, skipping the header, and returns the first row whose
		 * make order and lot match, or -1. The stored lot is compared as a number after going
		 * through its string form, so a row holding Integer 5 matches lotId 5.
		 */
		public int findRowIndex(String makeId, int lotId) {
				int i = 1;
				for (i = 1; i < rowList.size(); i++) {
						String rowMakeId = ((Map) rowList.get(i)).get("makeId").toString();
						int rowLotId = Integer.valueOf(((Map) rowList.get(i)).get("lotId").toString());
						if (rowMakeId.equals(makeId) && rowLotId == lotId) {
								return i;
						}
				}
				return -1;
		}

		/**
		 * Sets makeId and lotId from the tapped row so that removeRow can find it later. Tapping
		 * the header sets makeId to its label and lotId to 0, because its lot cell holds the label
		 * 扎号; a missing lot also gives 0.
		 */
		public void loadRow(int i) {
				makeId = ((Map) rowList.get(i)).get("makeId") == null ? "" : ((Map) rowList.get(i)).get("makeId").toString();
				Object obj = ((Map) rowList.get(i)).get("lotId") == null ? "" : ((Map) rowList.get(i)).get("lotId");
				if (obj.toString().equals("扎号") || obj.toString().length() < 1) {
						lotId = 0;
				} else {
						lotId = Integer.valueOf(obj.toString());
				}
		}

		public void bindViews() {
				// Must run after setContentView, since every view is looked up by id in the
				// inflated layout.
				titleBar = this.findViewById(R.id.titlebar);
				titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);

				empIdEdit = (EditText) findViewById(R.id.empIdTxt);
				empNameText = (TextView) findViewById(R.id.empNameTxt);
				empOkButton = (Button) findViewById(R.id.inputEmpOkBtn);
				
				barcodeEdit = (EditText) findViewById(R.id.barcodeTxt);
				barcodeOkButton = (Button) findViewById(R.id.inputBarcodeOkBtn);
				scanImage = (ImageView) findViewById(R.id.scanBtn);
				
				scanEmpButton = (Button) findViewById(R.id.scanEmpBtn);
				delEmpButton = (Button) findViewById(R.id.delEmpBtn);
				meButton = (Button) findViewById(R.id.meBtn);
				saveButton = (Button) findViewById(R.id.saveBtn);
				
				chooseMakeIdButton = (Button) findViewById(R.id.chooseMakeIdBtn);
				proNameEdit = (EditText) findViewById(R.id.proNameTxt);
				myProButton = (Button) findViewById(R.id.myProBtn);
				delProButton = (Button) findViewById(R.id.delProBtn);
				chooseProButton = (Button) findViewById(R.id.chooseProBtn);
				chooseLotButton = (Button) findViewById(R.id.chooseLotBtn);
				chooseStyleProButton = (Button) findViewById(R.id.chooseStyleProBtn);

				makeIdText = (TextView) findViewById(R.id.makeIdTxt);
				deleteButton = (Button) findViewById(R.id.deleteBtn);
				clearButton = (Button) findViewById(R.id.clearBtn);

				listView = (ListView) findViewById(R.id.listView);
		}

		public void btn_back(View v) {
				finish();
		}

		/**
		 * Clears the name first, so until the server answers, the name label stays empty and
		 * scanTicket and submitBarcode refuse to proceed. GetUserResponseListener handles the
		 * reply.
		 */
		public void lookupEmployee() {
				empNameText.setText("");
				empId = empIdEdit.getText().toString();
				if (empId.length() < 1) {
						DialogUtil.show(act, "请录入工号!");
						return;
				}
				progressDialog = DialogUtil.wait(this);
				// The queue is created on first use and reused by every later request from this
				// screen.
				if (mQueue == null) mQueue = Volley.newRequestQueue(this);
				ArrayMap<String, String> par = new ArrayMap<>();
				par.put("empId", empId);
				StringRequest r = HttpUtil.volley_get(this, R.string.url_getuser, par, new GetUserResponseListener(this));
				mQueue.add(r);
		}

		public void clearEmpInput() {
				empIdEdit.setText("");
				empNameText.setText("");
				// 重新获取焦点
				empIdEdit.setFocusable(true);
				empIdEdit.setFocusableInTouchMode(true);
				empIdEdit.requestFocus();
				empIdEdit.requestFocusFromTouch();
		}
		
		/**
		 * Fills in the logged-in user without a server lookup; onCreate calls it so the screen
		 * opens with that user selected.
		 */
		public void restoreEmployee() {
				empIdEdit.setText(app.loginUserId);
				empNameText.setText(app.loginUserName);
		}

		/**
		 * 扫描员工工号
		 */
		public void scanEmp() {
				// The scanner choice comes from a stored preference, and any value other than 1, 2
				// or 3 counts as 1. Values 1 and 2 both open ZbarCaptureActivity, and 3 opens
				// CaptureActivity.
				String scanType = Preferences.readString("1", "");
				if (!scanType.equals("1") && !scanType.equals("2") && !scanType.equals("3")) {
						scanType = "1";
				}
				Intent i = null;
				if (scanType.equals("1")) {
						i = new Intent(TicketDanRenProActivity.this, ZbarCaptureActivity.class);
				}
				if (scanType.equals("2")) {
						i = new Intent(TicketDanRenProActivity.this, ZbarCaptureActivity.class);
				}
				if (scanType.equals("3")) {
						i = new Intent(TicketDanRenProActivity.this, CaptureActivity.class);
				}
				startActivityForResult(i, REQUEST_SCAN_EMP);
		}

		/**
		 * Looks up the processes assigned to the typed employee; GetEmpProResponseListener then
		 * decides whether to fill the field or open a chooser.
		 */
		public void fetchEmpPros() {
					empId = empIdEdit.getText()==null?"":empIdEdit.getText().toString();
					if(empId.length()<1){
							DialogUtil.show(act, "未录工号!");
							return;
					}
					progressDialog = DialogUtil.wait(this);
					if (mQueue == null) mQueue = Volley.newRequestQueue(this);
					ArrayMap<String, String> par = new ArrayMap<>();
					par.put("empId", empId);
					StringRequest r = HttpUtil.volley_get(this, R.string.url_getEmpPro, par, new GetEmpProResponseListener(this));
					mQueue.add(r);
		}

		public void chooseEmpPro() {
				// Relies on empId having been set by fetchEmpPros just before this is called.
				app.tempEmpIdPara = empId;
				Intent i = new Intent(this, CommonChooseEmpProActivity.class);
				startActivityForResult(i, REQUEST_CHOOSE_EMP_PRO);
		}

		public void clearProName() {
				proNameEdit.setText("");
		}
		
		public void chooseBasePro() {
				Intent i = new Intent(this, CommonChooseBaseProActivity.class);
				startActivityForResult(i, REQUEST_CHOOSE_BASE_PRO);
		}

		/**
		 * 选择制单 (制单中的工序)
		 */
		public void chooseMakeId() {
				// The result handler reads the process field again when the chosen make order
				// returns, so edits made meanwhile count.
				proName = proNameEdit.getText().toString();
				Intent i = new Intent(this, CommonChooseMakeIdActivity.class);
				startActivityForResult(i, REQUEST_CHOOSE_MAKE_ID);
		}

		public void scanTicket() {
				// Requires both an id and a looked-up name; requestCardInfo uses the empId read
				// here when the scanner result returns.
				empId = empIdEdit.getText().toString();
				empName = empNameText.getText().toString();
				proName = proNameEdit.getText().toString();
				if(empId.length()<1 || empName.length()<1){
						DialogUtil.show(act, "请先录入工号!");
						return;
				}
				// Same scanner choice as scanEmp, but the result comes back as a ticket card,
				// not an employee id.
				String scanType = Preferences.readString("1", "");
				if (!scanType.equals("1") && !scanType.equals("2") && !scanType.equals("3")) {
						scanType = "1";
				}
				Intent i = null;
				if (scanType.equals("1")) {
						i = new Intent(TicketDanRenProActivity.this, ZbarCaptureActivity.class);
				}
				if (scanType.equals("2")) {
						i = new Intent(TicketDanRenProActivity.this, ZbarCaptureActivity.class);
				}
				if (scanType.equals("3")) {
						i = new Intent(TicketDanRenProActivity.this, CaptureActivity.class);
				}
				startActivityForResult(i, REQUEST_SCAN_TICKET);
		}

		/**
		 * Empty input returns quietly, while 1 to 7 characters show a mismatch message: "1234567"
		 * is rejected and "12345678" is sent.
		 */
		public void submitBarcode() {
			
				empId = empIdEdit.getText().toString();
				empName = empNameText.getText().toString();
				proName = proNameEdit.getText().toString();
				if(empId.length()<1 || empName.length()<1){
						DialogUtil.show(act, "请先录入工号!");
						return;
				}
				
				cardNo = barcodeEdit.getText().toString();
				if (cardNo.length() < 1) {
						return;
				}
				if (cardNo.length() < 8) {
					DialogUtil.show(act, "数据不相符!");
					return;
				}
				
				requestCardInfo();
		}

		/**
		 * Removes only the first row matching the current makeId and lotId. A make-order choice or
		 * card scan also sets makeId, so the match uses whichever value was set last. Setting the
		 * adapter again redraws the list.
		 */
		public void removeRow() {
				if (makeId.length() > 0) {
						int i = findRowIndex(makeId, lotId);
						if (i >= 0) {
								rowList.remove(i);
								listView.setAdapter(adapter);
						}
				}
		}

		/**
		 * Clears rowList in place and re-adds the same header row that onCreate builds, keeping
		 * the adapter's reference to rowList valid. The clear button and a successful save both
		 * use it.
		 */
		public void resetListHeader() {
				rowList.clear();
				Map map = new HashMap();
				map.put("makeId", "制单号");
				map.put("bedId", "床次");
				map.put("styleNo", "款号");
				map.put("lotId", "扎号");
				map.put("qty", "数量");
				map.put("color", "颜色");
				map.put("size", "尺码");
				map.put("proId", "工序号");
				map.put("proName", "工序名");
				map.put("ticketId", "0");// 扎号ID
				rowList.add(map);
				listView.setAdapter(adapter);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

				super.onCreate(savedInstanceState);

				setContentView(R.layout.activity_ticket_danrenpro);
				// Every view access below depends on bindViews having run first.
				bindViews();

				empNameText.setText("");
				
				titleText.setText("单人工序");

				// 录入员工信息
				empOkButton.setOnClickListener(new InputEmpOkClickListener(this));
				// 扫码
				barcodeOkButton.setOnClickListener(new InputBarcodeOkClickListener(this));
				// 扫码
				scanImage.setOnClickListener(new ScanClickListener(this));

				// 清除员工
				delEmpButton.setOnClickListener(new DelEmpClickListener(this));
				meButton.setOnClickListener(new MeClickListener(this));
				// 扫员工号
				scanEmpButton.setOnClickListener(new ScanEmpClickListener(this));
				// 我的产品
				myProButton.setOnClickListener(new MyProClickListener(this));
				// 选择产品
				chooseProButton.setOnClickListener(new ChooseProClickListener(this));
				// 选制单的款
				chooseStyleProButton.setOnClickListener(new ChooseStyleProClickListener(this));
				
				
				// 清空工序
				delProButton.setOnClickListener(new DelProClickListener(this));
				// 选择扎号
				chooseLotButton.setOnClickListener(new ChooseLotClickListener(this));
				// 删除当前
				deleteButton.setOnClickListener(new DeleteClickListener(this));
				// 全部清除
				clearButton.setOnClickListener(new ClearClickListener(this));
				// 提交工票
				saveButton.setOnClickListener(new SaveClickListener(this));
				// 选择制单
				chooseMakeIdButton.setOnClickListener(new ChooseMakeIdClickListener(this));
				
				// 清单选择行
				listView.setOnItemClickListener(new ListItemClickListener(this));
				
				empIdEdit.setOnKeyListener(new EmpIdKeyListener(this));
				barcodeEdit.setOnKeyListener(new BarcodeKeyListener(this));
				
				// The list starts with only the header row.
				rowList = new ArrayList();
				Map map = new HashMap();
				map.put("makeId", "制单号");
				map.put("bedId", "床次");
				map.put("styleNo", "款号");
				map.put("lotId", "扎号");
				map.put("qty", "数量");
				map.put("color", "颜色");
				map.put("size", "尺码");
				map.put("proId", "工序号");
				map.put("proName", "工序名");
				map.put("ticketId", "0");// 扎号ID
				rowList.add(map);

				// bedId, proId and ticketId stay in each row but are not displayed; ticketId is
				// what saveTickets sends.
				adapter = new SimpleAdapter(this, rowList, R.layout.adapter_empallo_lot, new String[] { "makeId", "styleNo", "lotId", "color", "size", "qty", "proName" }, new int[] { R.id.makeIdTxt, R.id.styleCodeTxt, R.id.lotIdTxt,
						R.id.colorTxt, R.id.sizeTxt, R.id.qtyTxt, R.id.proNameTxt });
				listView.setAdapter(adapter);

				// The screen starts with the logged-in user as the employee.
				restoreEmployee();
		}

		/**
		 * Sends every row's ticket id and quantity as one string, and a list holding only the
		 * header sends nothing. The local makeId shadows the field and ends as the last row's make
		 * order, which is the only make order sent.
		 */
		public void saveTickets() {
			String cards = "";
			String makeId = "";
			empId = empIdEdit.getText()==null?"":empIdEdit.getText().toString();
			if(empId.length()<1){
					DialogUtil.show(act, "未录工号!");
					return;
			}
			if(rowList.size()<2){
				return;
			}
			for (int i = 1; i < rowList.size(); i++) {
					makeId = ((Map) rowList.get(i)).get("makeId").toString();// 制单
					String ticketId = ((Map) rowList.get(i)).get("ticketId").toString();// id
					String qty = ((Map) rowList.get(i)).get("qty").toString();// 数量
					// Two rows, ticket 146038 with 50 and ticket 146039 with 30, give
					// "146038,50;146039,30;".
					cards += ticketId + "," + qty + ";";
			}
			progressDialog = DialogUtil.wait(this);
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);
			ArrayMap<String, String> par = new ArrayMap<>();
			par.put("empId", empId);
			par.put("cardNo", cards);// 146038,50;
			par.put("makeId", makeId);
			// The date is taken on the device at send time.
			par.put("makeDate", DateUtil.nowDateString());
			par.put("wayMemo", "[单人工序] 操作员:" + app.loginUserName + "," + app.loginUserId);
			StringRequest r = HttpUtil.volley_get(this, R.string.url_saveDanRenPro, par, new SaveDanRenProResponseListener(this));
			mQueue.add(r);
		}

		/**
		 * Each record in ticketArray ends with ';' and gets a trailing ',' before the
		 * StringUtil field readers read its fields. The loop runs only while a ';' sits after index
		 * 0, so text after the last ';' is dropped. For "A;B;", records A and B become rows.
		 */
		private void parseTickets(String ticketArray) {
			int flagIndex = 0;
			flagIndex = ticketArray.indexOf(";");
			String lotRecord = "";
			while (flagIndex>0) {
					lotRecord = StringUtil.left(ticketArray, flagIndex);
					lotRecord += ",";
					String makeId = StringUtil.getString1(lotRecord);
					String bedId = StringUtil.getString2(lotRecord);
					String styleNo = StringUtil.getString3(lotRecord);
					// Positions 4, 7 and 8 are parsed as numbers. A non-numeric value throws out
					// of the method, and rows added earlier in the same call stay in the list.
					int lotId = Integer.parseInt(StringUtil.getStringN(lotRecord, 4));
					String color = StringUtil.getStringN(lotRecord, 5);
					String size = StringUtil.getStringN(lotRecord, 6);
					int qty = Integer.parseInt(StringUtil.getStringN(lotRecord, 7));
					int proId = Integer.valueOf(StringUtil.getStringN(lotRecord, 8));
					// Writes the activity's proName field, so after the loop it holds the last
					// record's process.
					proName = StringUtil.getStringN(lotRecord, 9);
					String ticketId = StringUtil.getStringN(lotRecord, 10);

					Map map = new HashMap();
					map.put("makeId", makeId);
					map.put("bedId", bedId);
					map.put("styleNo", styleNo);
					map.put("lotId", lotId);
					map.put("qty", qty);
					map.put("color", color);
					map.put("size", size);
					map.put("proId", proId);
					map.put("proName", proName);
					map.put("ticketId", ticketId);
					rowList.add(map);
					
					lotRecord = "";
					// Drops the record and its ';' and keeps the rest for the next pass, so "B;"
					// remains after the first pass over "A;B;".
					ticketArray = StringUtil.right(ticketArray, (ticketArray.length() - flagIndex - 1));
					flagIndex = ticketArray.indexOf(";");
					continue;
			}
			// The list is redrawn once, after all records are added.
			listView.setAdapter(adapter);
		}
		/**
		 * Sends the card number with the current empId, and the answer reaches fillFromJson
		 * through ScanCardResponseListener. A scanned card sets the current make order, style and
		 * bed but adds no row.
		 */
		private void requestCardInfo() {
				requestState = 0;
				progressDialog = DialogUtil.wait(this);
				if (mQueue == null) mQueue = Volley.newRequestQueue(this);
				ArrayMap<String, String> par = new ArrayMap<>();
				par.put("empId", empId);
				par.put("cardNo", cardNo);
				StringRequest r = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, par, new ScanCardResponseListener(this));
				mQueue.add(r);
		}

		/**
		 * Any missing key, or a bed, lot or quantity that is not a number, shows the message and
		 * clears the label. Fields assigned before the failing value keep their new values.
		 */
		public void fillFromJson() {
				try {
						ticketMakeId = ticketJson.getString("makeId");
						bedNo = Integer.parseInt(ticketJson.getString("bedId"));
						ticketStyle = ticketJson.getString("style");
						lotNo = Integer.parseInt(ticketJson.getString("lotId"));
						qty = Integer.parseInt(ticketJson.getString("qty"));
						color = ticketJson.getString("color");
						size = ticketJson.getString("size");

						makeIdText.setText(ticketMakeId);// 制单
						
						makeId = ticketMakeId;
						styleNo = ticketStyle;
						// bedId, makeId and styleNo set here are what openLotChooser and
						// chooseStylePro later pass on.
						bedId = ticketJson.getString("bedId");
				} catch (JSONException | NumberFormatException ex) {
						ex.printStackTrace();
						DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
						makeIdText.setText("");
				}
		}

		/**
		 * Takes the make order from the label, so it works after either a make-order choice or a
		 * card scan, and it needs a process name. bedId and styleNo come from whichever of those
		 * set them last.
		 */
		final void openLotChooser() {
				proName = proNameEdit.getText().toString();
				makeId = makeIdText.getText().toString();
				if(proName.length()<1 || makeId.length()<1){
						DialogUtil.show(act, "未选择数据!");
						return;
				}
				app.tempPara1 = makeId;
				app.tempPara3 = proName;
				app.tempPara2 = bedId;
				app.tempStyleNoPara = styleNo;
				Intent i = new Intent(this, CommonChooseLotIdDanRenProActivity.class);
				startActivityForResult(i, REQUEST_CHOOSE_LOT);
		}
		
		/**
		 * Needs a style from an earlier make-order choice or card scan; styleNo starts empty, so
		 * before either of those only the message shows.
		 */
		public void chooseStylePro() {
				if(styleNo.length()<1){
					DialogUtil.show(act, "没有款号!");
					return;
				}
				Intent i = new Intent(this, CommonChooseStyleProActivity.class);
				app.tempStyleNoPara = styleNo;
				startActivityForResult(i, REQUEST_CHOOSE_STYLE_PRO);
		}

		// Listeners that each hand their event on to the screen.
		static class InputEmpOkClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				InputEmpOkClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.lookupEmployee(); }
		}
		static class InputBarcodeOkClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				InputBarcodeOkClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.submitBarcode(); }
		}
		static class ScanClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ScanClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.scanTicket(); }
		}
		static class DelEmpClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				DelEmpClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.clearEmpInput(); }
		}
		static class MeClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				MeClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.restoreEmployee(); }
		}
		static class ScanEmpClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ScanEmpClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.scanEmp(); }
		}
		static class MyProClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				MyProClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.fetchEmpPros(); }
		}
		static class ChooseProClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ChooseProClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.chooseBasePro(); }
		}
		static class ChooseStyleProClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ChooseStyleProClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.chooseStylePro(); }
		}
		static class DelProClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				DelProClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.clearProName(); }
		}
		static class ChooseLotClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ChooseLotClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.openLotChooser(); }
		}
		static class DeleteClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				DeleteClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.removeRow(); }
		}
		static class ClearClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ClearClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.resetListHeader(); }
		}
		static class SaveClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				SaveClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.saveTickets(); }
		}
		static class ChooseMakeIdClickListener implements View.OnClickListener {
				final TicketDanRenProActivity a;
				ChooseMakeIdClickListener(TicketDanRenProActivity a) { this.a = a; }
				public void onClick(View v) { a.chooseMakeId(); }
		}
		static class ListItemClickListener implements AdapterView.OnItemClickListener {
				final TicketDanRenProActivity a;
				ListItemClickListener(TicketDanRenProActivity a) { this.a = a; }
				/**
				 * The position counts the header row, so it indexes rowList directly.
				 */
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { a.loadRow(position); }
		}
		static class EmpIdKeyListener implements View.OnKeyListener {
				final TicketDanRenProActivity a;
				EmpIdKeyListener(TicketDanRenProActivity a) { this.a = a; }
				// Enter is consumed and acts once, on key up.
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
						if (event.getAction() != KeyEvent.ACTION_DOWN) a.lookupEmployee();
						return true;
				}
		}
		static class BarcodeKeyListener implements View.OnKeyListener {
				final TicketDanRenProActivity a;
				BarcodeKeyListener(TicketDanRenProActivity a) { this.a = a; }
				// Enter is consumed and acts once, on key up.
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
						if (event.getAction() != KeyEvent.ACTION_DOWN) a.submitBarcode();
						return true;
				}
		}
		static class GetUserResponseListener implements HttpUtil.SuccessResponse {
				final TicketDanRenProActivity a;
				GetUserResponseListener(TicketDanRenProActivity a) { this.a = a; }
				public void onSuccessResponse(Msg msg) {
						try {
								// Only a successful reply fills the name, which unlocks ticket
								// scanning; a reply without empName is logged and leaves the label
								// empty.
								a.empName = ((JSONObject) msg.obj()).getString("empName");
								a.empNameText.setText(a.empName);
								// Focus moves to the barcode field so that the next scan or typed
								// entry lands there.
								a.barcodeEdit.requestFocus();
						} catch (JSONException e) {
								e.printStackTrace();
						}
				}
		}
		static class GetEmpProResponseListener implements HttpUtil.SuccessResponse {
				final TicketDanRenProActivity a;
				GetEmpProResponseListener(TicketDanRenProActivity a) { this.a = a; }
				// Several processes are offered to choose from; a single one is filled in.
				public void onSuccessResponse(Msg msg) {
						a.jsonArray = (JSONArray) msg.obj();
						a.itemList = JsonUtil.jsonArrayToList(a.jsonArray);
						// A list with no processes matches neither branch and leaves the field
						// unchanged.
						if (a.itemList.size() > 1) {
								a.chooseEmpPro();
						} else if (a.itemList.size() == 1) {
								a.proNameEdit.setText(((Map) a.itemList.get(0)).get("proName").toString());
						}
				}
		}
		static class ScanCardResponseListener implements HttpUtil.SuccessResponse {
				final TicketDanRenProActivity a;
				ScanCardResponseListener(TicketDanRenProActivity a) { this.a = a; }
				public void onSuccessResponse(Msg msg) {
						a.ticketJson = (JSONObject) msg.obj();
						a.fillFromJson();
				}
		}
		static class SaveDanRenProResponseListener implements HttpUtil.SuccessResponse {
				final TicketDanRenProActivity a;
				SaveDanRenProResponseListener(TicketDanRenProActivity a) { this.a = a; }
				public void onSuccessResponse(Msg msg) {
						// After a save the list drops back to just its header row.
						DialogUtil.show(a, "保存成功!");
						a.resetListHeader();
				}
		}
}
