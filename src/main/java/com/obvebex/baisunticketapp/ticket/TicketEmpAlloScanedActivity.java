/*
 * Shows one scanned cut-piece ticket for an employee and registers which processes that employee
 * finished on it. onCreate reads the barcode and employee from the Intent, getServerData fetches
 * the ticket, and getServerDataSuccess fills the fields and builds the list of processes not yet
 * flagged done. The text in finishProTxt is the only process value that save posts. It is filled
 * from the server's proIds, from checkbox clicks in MyAdapter (through editMorePro), from the last
 * saved value, or from the process-change screen. isMoreProFlag decides whether the list shows
 * checkboxes; morePro toggles it, sometimes only after a manager password check that returns
 * through onActivityResult.
 */
package com.obvebex.baisunticketapp.ticket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.obvebex.baisunticketapp.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketEmpAlloScanedActivity extends BaseActivity {

	// 控件
	private TextView styleNoTxt, proIdTxt, proNameTxt, empIdTxt, empNameTxt, colorTxt, sizeTxt;
	private Button saveBtn;
	private TextView titleNameTxt, qtyTxt;
	private View titleBarView;
	private ImageButton btnRight;
	private CheckBox proCheckBox;
	private TextView styleNoLbl, makeIdLbl, bedIdLbl, lotIdLbl, colorLbl, sizeLbl;// 行标签

	public String currBarcode;
	public String empId;
	public String empName;
	/**
	 * Whole scan response; only getServerDataSuccess reads it.
	 */
	public JSONObject serverData;
	public String makeId;
	public int bedId;
	public String way; // 1=使用当前登录用户
	public int lotId, qty;
	public String styleNo;
	public String color;
	public String size;
	public int proId;
	/**
	 * Server's comma-separated finished-process text; save posts the text in finishProTxt instead.
	 */
	public String proIds;
	public String proName;
	// 多工序相关
	private TextView makeIdTxt, bedIdTxt, lotIdTxt, finishProTxt;
	private CheckBox moreProCheck;
	private Button moreProBtn, lastProBtn;
	public JSONArray pListJOA;
	public List<Map<String, Object>> pListInit;// 全部工序
	/**
	 * Each entry holds proId (Integer), proName and chooseFlag (Boolean); MyAdapter shares this
	 * same list, so flag changes appear when the list is redrawn.
	 */
	public List<Map<String, Object>> pList;// 可用工序
	private ListView pListView;
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private String isMoreProFlag; // 是否启用多工序,0=单工序 1=多工序
	private Button proChangeBtn; // 更新工序按钮
	private Button saveProBtn;// 保存工序按钮
	PopupMenu popup = null;
	final int CHECK_PASSWORD_requestCode = 0; // 核对密码请求号
	final int CHANGE_PRO_requestCode = 1; // 更新工序返回请求号
	final int MORE_PRO_CHECK_PASSWORD_requestCode = 2; // 启用/取消多工序核对密码请求号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_empallo_scaned);
		// 初始化控件
		initViews();
		// When dingzhiCo contains this marker, the screen becomes the registration variant: bed,
		// lot, colour and size are hidden, two labels are renamed, and the multi-process controls
		// are removed.
		if (app.dingzhiCo.indexOf("东莞祥运") >= 0) {
			titleNameTxt.setText("登记扫码确认");
			bedIdTxt.setVisibility(View.INVISIBLE);
			lotIdTxt.setVisibility(View.INVISIBLE);
			colorTxt.setVisibility(View.INVISIBLE);
			sizeTxt.setVisibility(View.INVISIBLE);

			bedIdLbl.setVisibility(View.INVISIBLE);
			lotIdLbl.setVisibility(View.INVISIBLE);
			colorLbl.setVisibility(View.INVISIBLE);
			sizeLbl.setVisibility(View.INVISIBLE);

			styleNoLbl.setText("货号");
			makeIdLbl.setText("生产单号");
			
			// 登记多工序 隐藏相关扫描按钮
			moreProBtn.setVisibility(View.INVISIBLE);
			moreProCheck.setVisibility(View.INVISIBLE);
			lastProBtn.setVisibility(View.INVISIBLE);

		} else {
			titleNameTxt.setText("领货扫码确认");
		}

		// 确认按钮
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		// 领取多工序
		moreProBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				morePro();
			}
		});
		// 上次完成工序
		lastProBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lastPro();
			}
		});

		// 读取Intent传值参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras nothing is requested and the fields stay empty.
		if (bundle != null) {
			currBarcode = bundle.getString("barcode");
			way = bundle.getString("way");
			// Any value of way other than "1" takes the employee id and name from the extras.
			if (way.equals("1")) {
				empId = app.loginUserId;
				empName = app.loginUserName;
			} else {
				empId = bundle.getString("empId");
				empName = bundle.getString("empName");
			}
			empIdTxt.setText(empId);
			empNameTxt.setText(empName);
			getServerData();
		}
		// Multi-process starts on, and the two checks below may switch it off; the scan response
		// is handled later on the main thread, so the adapter already sees the final value.
		isMoreProFlag = "1";
		// 多工序使用控制
		if (!app.userType.equals("2") && app.appPara6.equals("1")) {
			moreProBtn.setVisibility(View.INVISIBLE);
			moreProCheck.setVisibility(View.INVISIBLE);
			isMoreProFlag = "0";
		}
		// With appPara2 "1" the controls stay visible but start off, and morePro then asks for a
		// manager password before turning them on.
		if (app.appPara2.equals("1")) {
			isMoreProFlag = "0";
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ticket_scaned, menu);
		return true;
	}

	/**
	 * 右上角更多功能菜单事件
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.updateProItem:
			// With appPara1 "1", the manager password screen runs first; onActivityResult calls
			// changePro only if that screen returns "ren" = "1".
			if (app.appPara1.equals("1")) {
				checkPassword();
			} else {
				changePro();
			}
			break;
		case R.id.saveProItem:
			savePro();
			break;
		case R.id.rdetailItem:
			rdetail();
			break;
		}
		return true;
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		styleNoTxt = (TextView) findViewById(R.id.styleNoTxt);
		makeIdTxt = (TextView) findViewById(R.id.makeIdTxt);
		styleNoLbl = (TextView) findViewById(R.id.styleNoLbl);
		makeIdLbl = (TextView) findViewById(R.id.makeIdLbl);
		bedIdLbl = (TextView) findViewById(R.id.bedIdLbl);
		lotIdLbl = (TextView) findViewById(R.id.lotIdLbl);
		colorLbl = (TextView) findViewById(R.id.colorLbl);
		sizeLbl = (TextView) findViewById(R.id.sizeLbl);
		bedIdTxt = (TextView) findViewById(R.id.bedIdTxt);
		lotIdTxt = (TextView) findViewById(R.id.lotIdTxt);
		colorTxt = (TextView) findViewById(R.id.colorTxt);
		sizeTxt = (TextView) findViewById(R.id.sizeTxt);
		qtyTxt = (TextView) findViewById(R.id.qtyTxt);

		proIdTxt = (TextView) findViewById(R.id.proIdTxt);
		proNameTxt = (TextView) findViewById(R.id.proNameTxt);
		finishProTxt = (TextView) findViewById(R.id.finishProTxt);
		empIdTxt = (TextView) findViewById(R.id.empIdTxt);
		empNameTxt = (TextView) findViewById(R.id.empNameTxt);
		saveBtn = (Button) findViewById(R.id.saveBtn);

		// 多工序
		moreProBtn = (Button) findViewById(R.id.moreProBtn);
		moreProCheck = (CheckBox) findViewById(R.id.moreProCheck);
		lastProBtn = (Button) findViewById(R.id.lastProBtn);
		pListView = (ListView) findViewById(R.id.pListView);

		// 标题区域
		titleBarView = (View) findViewById(R.id.titlebar);
		titleNameTxt = (TextView) titleBarView
				.findViewById(R.id.textview_title_name);
	}

	/**
	 * 获取服务端数据
	 */
	private void getServerData() {

		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The scanned barcode is sent as cardNo together with the employee id.
		params.put("empId", empId);
		params.put("cardNo", currBarcode);
		StringRequest request = HttpUtil.volley_get(this,
				R.string.url_scanCaipianCard, params,
				new HttpUtil.SuccessResponse() {

					@Override
					public void onSuccessResponse(Msg msg) {
						// The response payload is cast directly to a JSONObject.
						serverData = (JSONObject) msg.obj();
						getServerDataSuccess();

					}
				});
		mQueue.add(request);

	}

	/**
	 * 获取服务端成功后
	 */

	public void getServerDataSuccess() {
		try {
			makeId = serverData.getString("makeId");
			// Numeric fields arrive as strings and are parsed; a missing key or non-numeric text
			// goes to the catch below, which shows the incomplete-data message.
			bedId = Integer.parseInt(serverData.getString("bedId"));
			styleNo = serverData.getString("style");
			lotId = Integer.parseInt(serverData.getString("lotId"));
			qty = Integer.parseInt(serverData.getString("qty"));
			color = serverData.getString("color");
			size = serverData.getString("size");
			proId = Integer.parseInt(serverData.getString("proId"));
			proName = serverData.getString("proName");
			proIds = serverData.getString("proIds");

			pListJOA = serverData.getJSONArray("pList");
			pListInit = JsonUtil.jsonArrayToList(pListJOA);
			pList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < pListInit.size(); i++) {
				// 显示可用工序
				if (!pListInit.get(i).get("rflag").toString().equals("1")) {
					Map<String, Object> valueMap = new HashMap<String, Object>();
					valueMap.put("proId",Integer.parseInt(pListInit.get(i).get("proId").toString()));
					valueMap.put("proName", pListInit.get(i).get("proName").toString());
					valueMap.put("chooseFlag", false);
					pList.add(valueMap);
				}
			}
			styleNoTxt.setText(styleNo);
			makeIdTxt.setText(makeId);
			bedIdTxt.setText(serverData.getString("bedId"));
			lotIdTxt.setText(serverData.getString("lotId"));
			qtyTxt.setText(serverData.getString("qty"));
			colorTxt.setText(color);
			sizeTxt.setText(size);
			proIdTxt.setText(serverData.getString("proId"));
			proNameTxt.setText(proName);
			// The finished-process field starts with the server's proIds text.
			finishProTxt.setText(serverData.getString("proIds"));

			SimpleAdapter simpleAdapter = new SimpleAdapter(this, pList,
					R.layout.adapter_prolist_choose,
					new String[] { "proId", "proName", }, // 用作绑定的列的别名
					new int[] { R.id.proIdTxt, R.id.proNameTxt }); // 上面别名所匹配的组件ID
																	// （这个顺序要和上面的列名顺序一致）

			myAdapter = new MyAdapter(this, pList);
			pListView.setAdapter(myAdapter);
			// In the registration variant the first available process is preset as the finished
			// process; pList [3, 5] gives "3".
			if (app.dingzhiCo.indexOf("东莞祥运") >= 0 && pList.size() > 0) {
				String proId = pList.get(0).get("proId").toString();
				finishProTxt.setText(proId);

			}

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			DialogUtil
					.show(act, "提示:该裁片数据不完整" + ",请联系管理员人员.");
		}

	}

	/**
	 * 更新工序(点开窗口获取工序需要输入号码,输入号码带出号码后点击保存)
	 */
	public void changePro() {
		// Type "2" users bypass this check; for everyone else, appPara7 "1" blocks the feature.
		if (!app.userType.equals("2") && app.appPara7.equals("1")) {
			DialogUtil.show(act, "提示:没有权限使用该功能!");
			return;
		}
		Bundle para = new Bundle();
		para.putString("styleNo", styleNo);
		Intent intent = new Intent(this, TicketChangeProActivity.class);
		intent.putExtras(para);
		// The chosen process number comes back in onActivityResult as the "inputData" extra.
		startActivityForResult(intent, CHANGE_PRO_requestCode);

	}

	/**
	 * 启用工序(保存用户点的工序)
	 */
	public void savePro() {
		if (!app.userType.equals("2") && app.appPara7.equals("1")) {
			DialogUtil.show(act, "提示:没有权限使用该功能!");
			return;
		}
		// Values are read back from the screen, so a process picked through changePro is the one
		// that gets saved.
		proId = Integer.valueOf(proIdTxt.getText().toString());// 工序号
		styleNo = styleNoTxt.getText().toString();// 款式
		empId = empIdTxt.getText().toString();// 员工号
		// A zero or negative process number is rejected locally and no request is sent.
		if (proId < 1) {
			DialogUtil.show(act, "工序号不正确!");
		} else {
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);
			progressDialog = DialogUtil.wait(this);
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("empId", empId);
			params.put("styleNo", styleNo);
			params.put("proId", String.valueOf(proId));
			StringRequest request = HttpUtil.volley_get(this,
					R.string.url_saveStyleEmpPro, params,
					new HttpUtil.SuccessResponse() {
						@Override
						public void onSuccessResponse(Msg msg) {
							DialogUtil.show(act, "保存成功!");
						}
					});
			mQueue.add(request);

		}
	}

	/**
	 * 核对密码
	 */
	public void checkPassword() {
		Intent intent = new Intent(this, TicketCheckManagerPasswordActivity.class);
		startActivityForResult(intent, CHECK_PASSWORD_requestCode);
	}

	/**
	 * 界面返回方法
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 核对密码返回
		if (requestCode == CHECK_PASSWORD_requestCode && resultCode == RESULT_OK
				&& data.getExtras().getString("ren").equals("1")) {
			changePro();
		}

		// 更新工序返回后,获取工序新名称
		if (requestCode == CHANGE_PRO_requestCode && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("inputData");
			// An empty result leaves the shown process unchanged.
			if (result.length() > 0) {
				proId = Integer.valueOf(result);
				// The name is read by position, so process n must sit at index n-1 of pListInit;
				// input "4" reads index 3.
				proName = pListInit.get(proId - 1).get("proName").toString();
				proIdTxt.setText(result);
				proNameTxt.setText(proName);

				// The finished process is replaced by this single process, which drops any
				// checkbox selection.
				finishProTxt.setText(result);
			}
		}
		// 启用/取消多工序核对密码
		if (requestCode == MORE_PRO_CHECK_PASSWORD_requestCode
				&& resultCode == RESULT_OK
				&& data.getExtras().getString("ren").equals("1")) {
			// Setting the adapter again redraws every row, so the checkboxes become visible.
			isMoreProFlag = "1";
			pListView.setAdapter(myAdapter);
		}
	}

	/**
	 * 保存按钮
	 */
	public void save() {

		// This is the displayed comma list, such as "3,5", built by editMorePro, lastPro,
		// changePro or the server data.
		String proIds = finishProTxt.getText().toString();
		// 为空检查
		if (proIds.length() < 1) {
			DialogUtil.show(TicketEmpAlloScanedActivity.this, "错误,没有指定工序");
			return;
		}
		// 为0检查
		if (proIds.equals("0")) {
			DialogUtil.show(TicketEmpAlloScanedActivity.this, "错误,没有选择本次完成工序");
			return;
		}
		// 禁用确认按钮
		saveBtn.setVisibility(View.INVISIBLE);
		// 保存成品工序
		Preferences.putString("defaultLastFinishPro", proIds);
		// 显示等待框和请求对象
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		// 往服务端提交Post数据的Map对象
		Map<String, String> params = new HashMap<String, String>();
		params.put("empId", empId);
		params.put("makeId", makeId);
		params.put("style", styleNo);
		params.put("bedId", String.valueOf(bedId));
		params.put("lotId", String.valueOf(lotId));
		params.put("proIds", proIds);
		params.put("qty", String.valueOf(qty));

		// Built as a form POST by hand; the body comes from getParams below.
		StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl())
				.append(ctx.getResources()
						.getString(R.string.url_saveEmpAllo));
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urlStr.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onHttpRequestOver();
						Msg msg = new Msg(response);
						int status = msg.getStatus();
						// Status 1 means success, 21 means no matching cut-piece record, and 22
						// means the record is already registered.
						if (status == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									act);
							builder.setTitle("信息");
							builder.setMessage("登记成功!");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
							builder.create().show();
						} else {
							if (status == 21) {
								DialogUtil.show(act, "错误:没有对应的裁片记录!");
							} else if (status == 22) {
								DialogUtil.show(act, "错误:重复登记,该记录已经被登记过!");
							} else {
								DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
							}

							saveBtn.setVisibility(View.VISIBLE);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onHttpRequestOver();
						DialogUtil
								.show(act, "错误:通讯失败,请稍后再试!");
						saveBtn.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// Allows an initial timeout of 10000 ms and at most one retry, with a backoff multiplier
		// of 1.0.
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(10000,
						1,
						1.0F));
		mQueue.add(stringRequest);
	}

	/**
	 * 选择多工序
	 */
	public void morePro() {
		// Turning multi-process off needs no password; turning it on needs one only when appPara2
		// is "1".
		if (isMoreProFlag.equals("1")) {
			isMoreProFlag = "0";
			// Re-setting the adapter redraws the rows, so checkbox visibility follows the new
			// flag.
			pListView.setAdapter(myAdapter);
		} else {
			// 启用多工序需要核对密码
			if (app.appPara2.equals("1")) {
				Intent intent = new Intent(this, TicketCheckManagerPasswordActivity.class);
				startActivityForResult(intent, MORE_PRO_CHECK_PASSWORD_requestCode);
			} else {
				isMoreProFlag = "1";
				pListView.setAdapter(myAdapter);
			}
		}
	}

	

	/**
	 * 编辑工序明细
	 */
	public void editMorePro() {
		String proIds = "";
		// Joins the chosen proIds in list order; chosen rows with proId 3 and 7 give "3,7", and no
		// chosen row gives "", which save rejects.
		for (int i = 0; i < pList.size(); i++) {
			boolean flag = Boolean.valueOf(pList.get(i).get("chooseFlag")
					.toString());
			if (flag) {
				String proId = pList.get(i).get("proId").toString();
				if (proIds.length() < 1) {
					proIds = proId;
				} else {
					proIds = proIds + "," + proId;
				}
			}
		}
		// 刷新工序ListView
		pListView.setAdapter(myAdapter);
		// 刷新本次完成工序
		finishProTxt.setText(proIds);

	}

	/**
	 * 读取上次完成工序
	 */
	public void lastPro() {
		// Returns the value save stored, or "" if nothing has been saved yet.
		String proIds = Preferences.readString("defaultLastFinishPro", "");
		finishProTxt.setText(proIds);
	}

	// 标题栏返回事件
	public void btn_back(View view) {
		finish();
	}

	// 标题栏右侧功能按钮事件
	@SuppressLint("NewApi")
	public void btn_right(final View v) {
	}

	/**
	 * 查看明细
	 */
	public void rdetail() {
		// The same rule as changePro, controlled by appPara8.
		if (!app.userType.equals("2") && app.appPara8.equals("1")) {
			DialogUtil.show(act, "提示:没有权限使用该功能!");
			return;
		}
		Bundle para = new Bundle();
		para.putString("makeId", makeId);
		para.putInt("bedId", bedId);
		para.putString("styleNo", styleNo);
		para.putInt("lotId", lotId);
		para.putString("color", color);
		para.putString("size", size);
		// Opens the detail list for this ticket's make, bed, style, lot, colour and size.
		openWinowWithPara(TicketRegProListActivity.class, para);
	}

	// *****************************************
	// 多工序listview适配器
	// *****************************************

	static class ViewHolder { // 自定义控件集合
		public CheckBox checkBox;
		public TextView proIdTxt;
		public TextView proNameTxt;
	}

	private MyAdapter myAdapter;

	/**
	 * List adapter that draws pList rows with a checkbox each and turns checkbox clicks into
	 * chooseFlag changes.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> dataList;

		public MyAdapter(Context context, List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			dataList = list;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when none is recycled; its views are cached in the tag so
			// later binds skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_prolist_choose,
						null);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.chooseCheckBox);
				viewHolder.proIdTxt = (TextView) convertView
						.findViewById(R.id.proIdTxt);
				viewHolder.proNameTxt = (TextView) convertView
						.findViewById(R.id.proNameTxt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.proIdTxt.setText(dataList.get(position).get("proId")
					.toString());
			viewHolder.proNameTxt.setText(dataList.get(position)
					.get("proName").toString());
			// The shared click listener reads this tag to find the row's index in pList.
			viewHolder.checkBox.setTag(position);// 为每个checkbox设置编号
			// 需要待最前面的工序选择后再选择
			if (app.appPara13.equals("1")) {
				if (position == 0) {
					viewHolder.checkBox.setEnabled(true);
					// 默认勾选第一个工序
					if (app.dingzhiCo.indexOf("东莞祥运") >= 0) {
						dataList.get(position).put("chooseFlag",true);
					}
				} else {
					viewHolder.checkBox.setEnabled(false);
				}
			}
			// 设置工序checkBox是否可见
			if (isMoreProFlag.equals("1")) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
			}
			// 设置编辑状态
			boolean chooseFlag = Boolean.valueOf(dataList.get(position).get(
					"chooseFlag").toString());
			if (chooseFlag) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			// 为checkbox绑定监听事件
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View buttonView) {
					// The flag is read before any clearing. In single mode, clicking the already
					// chosen row therefore clears the selection and leaves "", while clicking
					// another row leaves only that row chosen.
					int p = (Integer) buttonView.getTag(); // 获取点击的复选框的位置
					boolean chooseFlag = Boolean.valueOf(pList.get(p)
							.get("chooseFlag").toString());
					// 如果不是多选工序
					if (!moreProCheck.isChecked()) {
						// 全部置否
						for (int i = 0; i < pList.size(); i++) {
							pList.get(i).put("chooseFlag", false);
						}
					}
					// 选状态,改为未选
					// 未选,改为选中
					if (chooseFlag) {
						pList.get(p).put("chooseFlag", false);
					} else {
						pList.get(p).put("chooseFlag", true);
					}
					// 揉成选中序号
					editMorePro();
				}
			});
			return convertView;
		}// end getView
	}

}
