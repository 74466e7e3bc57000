/*
 * Registers a batch of cut-piece tickets as received by one employee for one process. The employee
 * id is typed, scanned or taken from the login user, and a server lookup fills the name. The
 * process is picked from the employee's own processes or from the full list. Each ticket barcode,
 * typed or scanned, is resolved by the server into a row of recordList, whose row 0 is always a
 * caption row. save() then sends every data row with the employee id, and clears the list on
 * success.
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
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 扫瞄菲票登记领到工序类 */
public class TicketEmpAlloLotActivity extends BaseActivity
{
	//constant
	private final int requestCodeMyPro = 0;
	private final int requestCodeBasePro = 1;
	private final int requestCodeEmp = 2;
	private final int requestCodeCaipian = 3;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initViews must run before any listener is attached, because every view field starts out
		// null until it is looked up here.
		setContentView(R.layout.activity_ticket_empallo_lot);
		initViews(); //实例化控件
		empNameTxt.setText("");
		titleNameTxt.setText("批量领货");

		//event
		inputEmpOkBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				inputEmpOk();
			}
		});
		inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				inputBarcodeOk();
			}
		});

		scanBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				scanBarcode();
			}
		});
		delEmpBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				delEmp();
			}
		});
		meBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				me();
			}
		});
		scanEmpBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				scanEmp();
			}
		});
		myProBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				myPro();
			}
		});
		chooseProBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				choosePro();
			}
		});
		delProBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				delPro();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				deleteRow();
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				clearRow();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				save();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击列表行时记录当前选择行
				selectRow(position);
			}
		});


		empIdTxt.setOnKeyListener(new View.OnKeyListener()
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter is consumed on both key-down and key-up, but the lookup runs only on
				// key-up. One physical Enter press therefore triggers exactly one lookup. Every
				// other key returns false so normal typing still reaches the field.
				boolean handled = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{

					}
					else
					{
						inputEmpOk();
					}
					handled = true;
				}
				else
				{
					handled = false;
				}
				return handled;
			}
		});

		barcodeTxt.setOnKeyListener(new View.OnKeyListener()
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Same Enter handling as the employee field: one barcode submission per key
				// release, other keys pass through.
				boolean handled = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{

					}
					else
					{
						inputBarcodeOk();
					}
					handled = true;
				}
				else
				{
					handled = false;
				}
				return handled;
			}
		});

		// Row 0 holds column captions instead of data, so the list shows a header line. find() and
		// save() start at index 1, and clearRow() rebuilds this same row. ticketId "0" keeps the
		// key present, like every data row.
		recordList = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("makeId", "制单号");
		map.put("bedId", "床次");
		map.put("styleNo", "款号");
		map.put("lotId", "扎号");
		map.put("qty", "数量");
		map.put("color", "颜色");
		map.put("size", "尺码");
		map.put("proId", "工序号");
		map.put("proName", "工序名");
		map.put("ticketId", "0");
		recordList.add(map);
		// The adapter reads recordList directly, so later changes to the list only show after the
		// adapter is set again on the ListView.
		listAdapter = new SimpleAdapter(this, recordList, R.layout.adapter_empallo_lot,
				new String[]{"makeId", "styleNo", "lotId", "color", "qty", "proName"},
				new int[]{R.id.makeIdTxt, R.id.styleCodeTxt, R.id.lotIdTxt, R.id.colorTxt, R.id.qtyTxt, R.id.proNameTxt});
		listView.setAdapter(listAdapter);
	}

	/* 根据控件id从layout中获取控件实例 */
	public void initViews()
	{
		titleBarView = findViewById(R.id.titlebar);
		titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

		empIdTxt = (EditText) findViewById(R.id.empIdTxt);
		empNameTxt = (TextView) findViewById(R.id.empNameTxt);
		inputEmpOkBtn = (Button) findViewById(R.id.inputEmpOkBtn);

		barcodeTxt = (EditText) findViewById(R.id.barcodeTxt);
		inputBarcodeOkBtn = (Button) findViewById(R.id.inputBarcodeOkBtn);
		scanBtn = (ImageView) findViewById(R.id.scanBtn);
		scanEmpBtn = (Button) findViewById(R.id.scanEmpBtn);
		delEmpBtn = (Button) findViewById(R.id.delEmpBtn);
		meBtn = (Button) findViewById(R.id.meBtn);
		saveBtn = (Button) findViewById(R.id.saveBtn);

		proNameTxt = (EditText) findViewById(R.id.proNameTxt);
		myProBtn = (Button) findViewById(R.id.myProBtn);
		delProBtn = (Button) findViewById(R.id.delProBtn);
		chooseProBtn = (Button) findViewById(R.id.chooseProBtn);

		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		clearBtn = (Button) findViewById(R.id.clearBtn);

		listView = (ListView) findViewById(R.id.listView);
	}

	// 员工工号输入ok
	public void inputEmpOk()
	{
		// The name is cleared first so that a failed or pending lookup cannot leave the previous
		// employee's name beside a new id. scanBarcode and inputBarcodeOk treat an empty name as
		// "no employee".
		empNameTxt.setText("");
		empId = empIdTxt.getText().toString();
		if (empId.length() < 1)
		{
			DialogUtil.show(act, "请录入工号!");
		}
		else
		{
			progressDialog = DialogUtil.wait(this);
			// One Volley queue is created lazily and then reused by every request in this screen.
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);

			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("empId", empId);

			StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params, new HttpUtil.SuccessResponse()
			{
				public void onSuccessResponse(Msg msg)
				{
					JSONObject jo = (JSONObject) msg.obj();
					try
					{
						// A reply without "empName" is only logged, so the name stays empty and
						// barcode entry stays blocked.
						empName = jo.getString("empName");
						empNameTxt.setText(empName);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
			mQueue.add(request);
		}
	}

	// 删除当前员工工号
	public void delEmp()
	{
		empIdTxt.setText("");
		empNameTxt.setText("");
		empIdTxt.setFocusable(true);
		empIdTxt.setFocusableInTouchMode(true);
		empIdTxt.requestFocus();
		empIdTxt.requestFocusFromTouch();
	}

	// 我的工号
	public void me()
	{
		// Fills both id and name locally without a server call, which is enough to unblock barcode
		// entry.
		empIdTxt.setText(app.loginUserId);
		empNameTxt.setText(app.loginUserName);
	}

	// 扫瞄员工
	public void scanEmp()
	{
		Intent openCameraIntent = new Intent(TicketEmpAlloLotActivity.this, CaptureActivity.class);
		// The scanned text comes back through onActivityResult under requestCodeEmp, where it is
		// put in empIdTxt and looked up as if typed.
		startActivityForResult(openCameraIntent, requestCodeEmp);
	}

	// 我的工序
	public void myPro()
	{
		empId = (empIdTxt.getText() == null) ? "" : empIdTxt.getText().toString();
		if (empId.length() < 1)
		{
			DialogUtil.show(act, "未录工号!");
		}
		else
		{
			progressDialog = DialogUtil.wait(this);
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);

			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("empId", empId);

			StringRequest request = HttpUtil.volley_get(this, R.string.url_getEmpPro, params, new HttpUtil.SuccessResponse()
			{
				public void onSuccessResponse(Msg msg)
				{
					listJOA = (JSONArray) msg.obj();
					list = JsonUtil.jsonArrayToList(listJOA);
					// With more than one process the user must pick one in a separate screen. With
					// exactly one, its name is filled directly. With none, the field is left as it
					// was.
					if(list.size()>1)
					{
						chooseMyPro();
					}
					else if (!list.isEmpty())
					{
						proNameTxt.setText(list.get(0).get("proName").toString());
					}
				}
			});
			mQueue.add(request);
		}
	}

	// 选择我的工序
	public void chooseMyPro()
	{
		// The employee id is handed to the chooser through the shared app object, not the Intent,
		// so it must be set before the activity starts.
		app.tempEmpIdPara=empId;
		Intent inte = new Intent(this, CommonChooseEmpProActivity.class);
		startActivityForResult(inte, requestCodeMyPro);
	}

	// 手动删除工序
	public void delPro()
	{
		proNameTxt.setText("");
	}

	// 选择工序
	public void choosePro()
	{
		Intent inte = new Intent(this, CommonChooseBaseProActivity.class);
		startActivityForResult(inte, requestCodeBasePro);
	}

	// 选择数据行
	public void selectRow(int position)
	{
		// Records the make id and bundle number of the tapped row so deleteRow can find it again.
		// On the caption row lotId is "扎号", so currLotId becomes 0 instead of failing in
		// Integer.valueOf.
		currMakeId = recordList.get(position).get("makeId") == null ? "" : recordList.get(position).get("makeId").toString();
		Object obj = recordList.get(position).get("lotId") == null ? "" : recordList.get(position).get("lotId");
		if (!obj.toString().equals("扎号") && obj.toString().length() >= 1)
		{
			currLotId = Integer.valueOf(obj.toString());
		}
		else
		{
			currLotId = 0;
		}
	}

	// 扫瞄条码
	public void scanBarcode()
	{
		empId = empIdTxt.getText().toString();
		empName = empNameTxt.getText().toString();
		proName = proNameTxt.getText().toString();
		// The name must be filled as well as the id, so a typed id counts only after a successful
		// lookup or the "me" button. The process is checked next, and only then is the camera
		// opened.
		if (empId.length() >= 1 && empName.length() >= 1)
		{
			if (proName.length() < 1)
			{
				DialogUtil.show(act, "未录入工序!");
			}
			else
			{
				Intent openCameraIntent = new Intent(TicketEmpAlloLotActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, requestCodeCaipian);
			}
		}
		else
		{
			DialogUtil.show(act, "请先录入工号!");
		}
	}

	// 手动录入条码确定
	public void inputBarcodeOk()
	{
		// Copies id, name and process into fields. addRecord later reads proName from the field,
		// not from the text box.
		empId = empIdTxt.getText().toString();
		empName = empNameTxt.getText().toString();
		proName = proNameTxt.getText().toString();
		if (empId.length() >= 1 && empName.length() >= 1)
		{
			if (proName.length() < 1)
			{
				DialogUtil.show(act, "未录入工序!");
			}
			else
			{
				currBarcode = barcodeTxt.getText().toString();
				// An empty barcode does nothing. One shorter than 8 characters is refused before
				// any request, e.g. "1234567" shows the mismatch dialog, while "12345678" goes to
				// the server.
				if (currBarcode.length() >= 1)
				{
					if (currBarcode.length() < 8)
					{
						DialogUtil.show(act, "数据不相符!");
					}
					else
					{
						addRecord();
					}
				}
			}
		}
		else
		{
			DialogUtil.show(act, "请先录入工号!");
		}
	}

	// 界面返回处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeEmp && resultCode == RESULT_OK)
		{
			// 扫瞄工号返回
			String scanResult = "";
			// Each branch reads the result Bundle only when resultCode is RESULT_OK. A cancelled
			// scan or chooser leaves the fields as they were.
			Bundle bundle = data.getExtras();
			scanResult = bundle.getString("result");
			empIdTxt.setText(scanResult);
			inputEmpOk();
		}

		if (requestCode == requestCodeMyPro && resultCode == RESULT_OK)
		{
			// 选择我的工序返回
			String chosenProName = "";
			Bundle bundle = data.getExtras();
			chosenProName = bundle.getString("proName");
			proNameTxt.setText(chosenProName);
		}
		if (requestCode == requestCodeBasePro && resultCode == RESULT_OK)
		{
			// 选择工序返回
			String chosenProName = "";
			Bundle bundle = data.getExtras();
			chosenProName = bundle.getString("proName");
			proNameTxt.setText(chosenProName);
		}

		if (requestCode == requestCodeCaipian && resultCode == RESULT_OK)
		{
			// 扫瞄条码返回
			String scanResult = "";
			Bundle bundle = data.getExtras();
			scanResult = bundle.getString("result");
			// proName here is still the value captured in scanBarcode before the camera opened, so
			// addRecord sends that process.
			currBarcode = scanResult;
			addRecord();
		}
	}

	// 添加一行明细
	public void addRecord()
	{
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The server resolves a ticket from the card number together with the process name. The
		// reply object is stored in serverData for getServerDataSuccess.
		params.put("proName", proName);
		params.put("cardNo", currBarcode);

		StringRequest request = HttpUtil.volley_get(this, R.string.url_getTicketFromCardNo, params, new HttpUtil.SuccessResponse()
		{
			public void onSuccessResponse(Msg msg)
			{
				serverData = (JSONObject) msg.obj();
				getServerDataSuccess();
			}
		});
		mQueue.add(request);
	}

	// 删除当前选择行
	public void deleteRow()
	{
		// Does nothing until a row has been tapped. When the caption row was tapped, find()
		// returns -1 because it skips index 0, so the header is never removed.
		if (currMakeId != null && currMakeId.length() > 0)
		{
			int ren = find(currMakeId, currLotId);
			if (ren >= 0)
			{
				recordList.remove(ren);
				// Re-setting the adapter redraws the list from the changed recordList.
				listView.setAdapter(listAdapter);
			}
		}
	}

	// 清除所有行
	public void clearRow()
	{
		// Empties the list, then restores the caption row so the other methods can keep skipping
		// index 0.
		recordList.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("makeId", "制单号");
		map.put("bedId", "床次");
		map.put("styleNo", "款号");
		map.put("lotId", "扎号");
		map.put("qty", "数量");
		map.put("color", "颜色");
		map.put("size", "尺码");
		map.put("proId", "工序号");
		map.put("proName", "工序名");
		map.put("ticketId", "0");
		recordList.add(map);
		listView.setAdapter(listAdapter);
	}

	// 成功获取服务端数据
	public void getServerDataSuccess()
	{
		try
		{
			// Numeric fields arrive as strings and are parsed here. A missing key or a non-numeric
			// value such as "12a" for qty goes to the catch and shows the incomplete-data dialog,
			// and no row is added.
			String makeId = serverData.getString("makeId");
			int bedId = Integer.parseInt(serverData.getString("bedId"));
			String styleNo = serverData.getString("style");
			int lotId = Integer.parseInt(serverData.getString("lotId"));
			int qty = Integer.parseInt(serverData.getString("qty"));
			String color = serverData.getString("color");
			String size = serverData.getString("size");
			int proId = Integer.parseInt(serverData.getString("proId"));
			String proName = serverData.getString("proName");
			String ticketId = serverData.getString("cardNo");
			// A ticket counts as a duplicate when both make id and bundle number match an existing
			// row, whatever its process or card number.
			int ren = find(makeId, lotId);
			if (ren >= 0)
			{
				DialogUtil.show(act, "重复记录.");
			}
			else
			{
				// Keys match the caption row, so the adapter and save() can read every row the
				// same way.
				Map<String, Object> map = new HashMap<String, Object>();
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
				recordList.add(map);
				listView.setAdapter(listAdapter);
			}
		}
		catch (JSONException | NumberFormatException e)
		{
			e.printStackTrace();
			DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
		}
	}

	// 判断是否重复记录
	public int find(String makeId, int lotId)
	{
		// Linear scan that returns the first matching index, or -1 when nothing matches. Starting
		// at 1 skips the caption row, whose lotId text would not parse as a number.
		int ren = -1;
		String tempMakeId;
		int tempLot;
		for (int i = 1; i < recordList.size(); i++)
		{
			tempMakeId = recordList.get(i).get("makeId").toString();
			tempLot = Integer.valueOf(recordList.get(i).get("lotId").toString());
			if (tempMakeId.equals(makeId) && tempLot == lotId)
			{
				ren = i;
				break;
			}
		}
		return ren;
	}

	// 保存
	public void save()
	{
		// Builds one parameter of "ticketId,qty;" pairs. For example, rows with card A qty 20 and
		// card B qty 15 give "A,20;B,15;".
		String ticketIds = "";
		empId = (empIdTxt.getText() == null) ? "" : empIdTxt.getText().toString();
		if (empId.length() < 1)
		{
			DialogUtil.show(act, "未录工号!");
		}
		else if (recordList.size() >= 2)
		{
			for (int i = 1; i < recordList.size(); i++)
			{
				String ticketId = recordList.get(i).get("ticketId").toString();
				String qty =  recordList.get(i).get("qty").toString();
				ticketIds += ticketId + ","+qty +";";
			}

			progressDialog = DialogUtil.wait(this);
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);

			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("empId", empId);
			params.put("cardNo", ticketIds);

			StringRequest request = HttpUtil.volley_get(this, R.string.url_saveEmpAlloLot, params, new HttpUtil.SuccessResponse()
			{
				public void onSuccessResponse(Msg msg)
				{
					DialogUtil.show(act, "登记成功!");
					// The list is cleared only in the success callback, so rows stay on screen for
					// another try if the request does not succeed.
					clearRow();
				}
			});
			mQueue.add(request);
		}
	}

	/** 当前活动窗口标题栏动作事件 */
	public void btn_back(View v)
	{
		this.finish();
	}

	/** 定义控件 */
	private View titleBarView; // 标题栏
	private TextView titleNameTxt;// 窗口标题名
	private EditText empIdTxt;
	private TextView empNameTxt;
	private Button inputEmpOkBtn;
	private EditText barcodeTxt;
	private Button inputBarcodeOkBtn;
	private ImageView scanBtn;
	private Button scanEmpBtn;
	private Button delEmpBtn;
	private Button meBtn;
	private EditText proNameTxt;
	private Button myProBtn;
	private Button delProBtn;
	private Button chooseProBtn;
	private Button deleteBtn;
	private Button clearBtn;
	private Button saveBtn;
	private ListView listView;
	/**
	 * Shared with the ListView and refreshed by setAdapter after every change to recordList.
	 */
	SimpleAdapter listAdapter;

	/**
	 * Backing list for the adapter. Index 0 is the caption row, and every data row holds the same
	 * ten keys.
	 */
	public List<Map<String, Object>> recordList;
	/**
	 * The employee's processes from the last myPro reply, converted from listJOA.
	 */
	public List<Map<String, Object>> list;
	public JSONArray listJOA;
	/**
	 * The last ticket reply, written by addRecord's callback and read right after by
	 * getServerDataSuccess.
	 */
	public JSONObject serverData;
	private String currBarcode;
	/**
	 * Set by selectRow and read by deleteRow. It is 0 after the caption row is tapped.
	 */
	private int currLotId;
	private String currMakeId; // 当前单号

	private String empId; // 工号
	private String empName; // 名字
	private String proName; // 工序
}
