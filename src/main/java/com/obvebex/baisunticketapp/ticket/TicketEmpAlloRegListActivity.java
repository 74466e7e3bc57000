/*
 * Loads the current day's allocation records from the server, lists them, and lets the user undo
 * one of them after a password check. onCreate binds the views and starts a Volley GET. The JSON
 * reply becomes a list of maps that MyAdapter draws. Tapping a row copies that row's key values
 * into the curr* fields. The button then validates them, launches
 * TicketCheckManagerPasswordActivity, and on a result of "1" sends a second GET built from the
 * same curr* fields. One request queue, held in mQueue, is shared by both requests.
 */
package com.obvebex.baisunticketapp.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TicketEmpAlloRegListActivity extends BaseActivity {
	private View titleBarView;
	private TextView titleNameTxt;

	private int lotId;
	private int bedId;

	/**
	 * Request code matched in onActivityResult, so only a result coming back from the password
	 * screen can trigger the undo request.
	 */
	final int CHECK_PASSWORD_requestCode = 0;

	private String makeId;
	private String color;
	private String size;
	/**
	 * Both dates are set to today's date by getServerData, so the query always covers a single
	 * day.
	 */
	public String dateFromPara;
	public String dateToPara;
	/**
	 * 获取服务端传来的数据
	 */
	public JSONArray serverData;
	private MyAdapter myAdapter;
	private Button okBtn;
	private String styleNo;
	public List<Map<String, Object>> list;
	public List<Map<String, Object>> pList;

	private ListView pListView;
	/**
	 * Starts empty rather than null so that cancelReg can call length() before any row has been
	 * tapped.
	 */
	public String currProId="";
	public String currEmpId="";
	/**
	 * These fields hold the last row chosen by choosePro and are read by confrimCancelReg; they
	 * stay null until a row is tapped.
	 */
	public String currDates;
	public String currMakeId;
	public String currBedId;
	public String currStyle;
	public String currLotId;
	private TextView styleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ticket_empallo_reglist);


		initViews();

		// Created before the first request so that getServerDataSuccess can call list.size()
		// safely.
		list = new ArrayList<Map<String, Object>>();

		titleNameTxt.setText("今天领货记录");

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { cancelReg(); }
		});

		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
				choosePro(position);
			}
		});

		// The request runs asynchronously, so the list stays empty until the reply arrives.
		getServerData();
	}

	public void initViews()
	{
		titleBarView=findViewById(R.id.titlebar);
		titleNameTxt=(TextView) titleBarView.findViewById(R.id.textview_title_name);
		okBtn=(Button) findViewById(R.id.okBtn);
		pListView=(ListView) findViewById(R.id.pListView);
		styleTxt=(TextView) findViewById(R.id.styleTxt);
	}

	private void getServerData() {


		// Spans the whole day, for example 00:00:00 to 23:59:59 of today's date. The employee
		// bounds "0" and "ZZZ" are meant to cover every employee id.
		this.dateFromPara= DateUtil.nowDateString();
		this.dateToPara=DateUtil.nowDateString();

		progressDialog = DialogUtil.wait(this);

		//获取到一个RequestQueue对象
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		//创建StringRequest对象
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("fromDate", this.dateFromPara+" 00:00:00");
		params.put("toDate", this.dateToPara+" 23:59:59");
		params.put("empIdFrom", "0");
		params.put("empIdTo", "ZZZ");

		StringRequest request = HttpUtil.volley_get(this, R.string.url_ticketEmpAlloDetailReport, params,new HttpUtil.SuccessResponse() {
			@Override
			public void onSuccessResponse(Msg msg) {
				serverData = (JSONArray) msg.obj();
				// Runs only on a successful response, so a failed request leaves the list
				// unchanged.
				getServerDataSuccess();
			}

		});

		mQueue.add(request);
	}

	public void getServerDataSuccess(){

		// Clears the old list before it is replaced. The activity and the new adapter then share
		// the same list object, which keeps choosePro positions in step with what is shown.
		if(list.size()>0){
			list.clear();
		}

		list= JsonUtil.jsonArrayToList(this.serverData);

		for (int i=0;i<list.size();i++) {
			Integer.valueOf(list.get(i).get("qty").toString()).intValue();
		}

		// A new adapter is built on each load rather than notifying the old one.
		myAdapter = new MyAdapter(this, this.list);

		pListView.setAdapter(myAdapter);
	}
	public void btn_back(View v) {
		finish();
	}

	/**
	 * Binds each record map to one row; every map must hold non-null values for all twelve keys
	 * read in getView, or toString() throws.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> dataList;
		private LayoutInflater inflater;


		public MyAdapter(Context context, List<Map<String, Object>> dataList) {
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}


		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.adapter_empallo_detail, null);

				holder.rDateTxt= (TextView) convertView.findViewById(R.id.rDateTxt);
				holder.styleTxt= (TextView) convertView.findViewById(R.id.styleTxt);
				holder.makeIdTxt= (TextView) convertView.findViewById(R.id.makeIdTxt);
				holder.lotIdTxt= (TextView) convertView.findViewById(R.id.lotIdTxt);
				holder.colorTxt= (TextView) convertView.findViewById(R.id.colorTxt);
				holder.sizeTxt= (TextView) convertView.findViewById(R.id.sizeTxt);
				holder.bedIdTxt= (TextView) convertView.findViewById(R.id.bedIdTxt);
				holder.proIdTxt= (TextView) convertView.findViewById(R.id.proIdTxt);
				holder.proNameTxt= (TextView) convertView.findViewById(R.id.proNameTxt);
				holder.qtyTxt= (TextView) convertView.findViewById(R.id.qtyTxt);
				holder.empidTxt= (TextView) convertView.findViewById(R.id.empidTxt);
				holder.empnameTxt= (TextView) convertView.findViewById(R.id.empnameTxt);

				holder.box_lotLbl = (LinearLayout) convertView.findViewById(R.id.box_lotLbl);
				holder.box_lotTxt = (LinearLayout) convertView.findViewById(R.id.box_lotTxt);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.rDateTxt.setText(dataList.get(position).get("rDate").toString());
			holder.styleTxt.setText(dataList.get(position).get("style").toString());
			holder.makeIdTxt.setText(dataList.get(position).get("makeId").toString());
			holder.lotIdTxt.setText(dataList.get(position).get("lotId").toString());
			holder.colorTxt.setText(dataList.get(position).get("color").toString());
			holder.sizeTxt.setText(dataList.get(position).get("size").toString());
			holder.bedIdTxt.setText(dataList.get(position).get("bedId").toString());
			holder.proIdTxt.setText(dataList.get(position).get("proId").toString());
			holder.proNameTxt.setText(dataList.get(position).get("proName").toString());
			holder.qtyTxt.setText(dataList.get(position).get("qty").toString());
			holder.empidTxt.setText(dataList.get(position).get("empId").toString());
			holder.empnameTxt.setText(dataList.get(position).get("empName").toString());

			// The condition depends only on app.dingzhiCo and not on the row, so every recycled
			// row gets the same result and never needs to be made visible again.
			if(app.dingzhiCo.indexOf("示例客户") >= 0){
				holder.box_lotLbl.setVisibility(View.INVISIBLE);
				holder.box_lotTxt.setVisibility(View.INVISIBLE);
			}


			return convertView;
		}
	}
	/**
	 * Caches a row's child views so that findViewById runs once per inflated row. empidLbl and
	 * empnameLbl are never assigned in getView.
	 */
	static class ViewHolder {
		public TextView rDateTxt;
		public TextView styleTxt;
		public TextView makeIdTxt;
		public TextView lotIdTxt;
		public TextView colorTxt;
		public TextView sizeTxt;
		public TextView bedIdTxt;
		public TextView proIdTxt;
		public TextView proNameTxt;
		public TextView qtyTxt;
		public TextView empidTxt;
		public TextView empnameTxt;

		public TextView empidLbl;
		public TextView empnameLbl;

		public LinearLayout box_lotLbl;
		public LinearLayout box_lotTxt;

	}

		/**
		 * Both keys must be non-empty. Until a row is tapped they keep their "" defaults and only
		 * a message is shown.
		 */
		public void cancelReg()
		{
			if(this.currProId.length()<1){
				DialogUtil.show(act,"未选择记录!");
			}else if(this.currEmpId.length()<1){
				DialogUtil.show(act,"未选择记录!");
			}else{
				checkPassword();
			}
		}


	public void checkPassword(){
		//确认输入密码
		Intent it = new Intent(this, TicketCheckManagerPasswordActivity.class);
		// The answer arrives later in onActivityResult under CHECK_PASSWORD_requestCode.
		this.startActivityForResult(it, CHECK_PASSWORD_requestCode);
	}

	/**
	 * Reads from the activity's list, which is the same object the current adapter displays, so
	 * position i matches the tapped row.
	 */
	public void choosePro(int i){

		this.currDates=this.list.get(i).get("rDate").toString();
		this.currMakeId=this.list.get(i).get("makeId").toString();
		this.currBedId=this.list.get(i).get("bedId").toString();
		this.currStyle=this.list.get(i).get("style").toString();
		this.currLotId=this.list.get(i).get("lotId").toString();
		this.currProId=this.list.get(i).get("proId").toString();
		this.currEmpId=this.list.get(i).get("empId").toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Anything other than RESULT_OK, such as the user backing out, does nothing. Only an extra
		// "ren" equal to "1" goes on to the undo request.
		if (requestCode == CHECK_PASSWORD_requestCode && resultCode == Activity.RESULT_OK) {
			String re_pass = data.getExtras().getString("ren");
			if (re_pass.equals("1")){
				this.confrimCancelReg();
			}

		}
	}


	/**
	 * Sends the six key fields stored by choosePro; currDates is not sent.
	 */
	public void confrimCancelReg(){
		progressDialog = DialogUtil.wait(this);
		//获取到一个RequestQueue对象
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		//创建StringRequest对象
		ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put("makeId", this.currMakeId);
		params.put("bedId", this.currBedId);
		params.put("style", this.currStyle);
		params.put("lotId", this.currLotId);
		params.put("proId", this.currProId);
		params.put("empId", this.currEmpId);

		StringRequest request = HttpUtil.volley_get(this, R.string.url_unSaveEmpAllo, params,new HttpUtil.SuccessResponse() {
			@Override
			public void onSuccessResponse(Msg msg) {

				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("信息");
				builder.setMessage("撤销成功!");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On success the activity closes instead of reloading, so the undone
						// record is not shown again here.
						finish();
					}
				});
				builder.create().show();
			}
		});

		mQueue.add(request);
	}

}
