/*
 * Shows a list of rework records fetched from the server, totals their qty values, and lets the
 * user cancel, accept or reject each record. onCreate binds the views and calls getServerData,
 * whose Volley success callback stores the JSON array in listJOA and hands off to
 * getServerDataSuccess to build the adapter and the total. Each row's three buttons call cancel,
 * accept or notAccept with the row position. Those methods read the record id from the shared list
 * field and send it to an endpoint. On success they show a dialog whose confirm button calls
 * getServerData again, so the list reloads once the user confirms. The request queue mQueue and
 * progressDialog come from BaseActivity and are reused by all four requests.
 */
package com.obvebex.baisunticketapp.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Holds the fetched records in two forms: listJOA as received and list as converted maps. The
 * adapter and the row actions both index list by position, so it must be the same list the adapter
 * shows when a button is tapped.
 */
public class DomainReworkListActivity extends BaseActivity {
	private View titleBarView;
	private TextView titleNameTxt;
	private TextView sumQtyTxt;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Raw JSON array from the last successful load; each reload replaces it rather than merging.
	 */
	public JSONArray listJOA;
	public List<Map<String , Object>> list;
	public String currRowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currRowId = ""; 
        // 加载布局
        setContentView(R.layout.activity_domain_rework_list);
        // initViews must run before any text is set, because titleNameTxt and sumQtyTxt are null
        // until it binds them.
        initViews();
    	titleNameTxt.setText("返工记录");
    	// The first load starts here; later loads come only from the confirm buttons of the three
    	// success dialogs.
    	getServerData();
	}

	public void initViews() {
		// 获取TitleBar对象
		titleBarView = this.findViewById(R.id.titlebar);
		titleNameTxt = (TextView) titleBarView
				.findViewById(R.id.textview_title_name);
		sumQtyTxt = (TextView) findViewById(R.id.sumQtyTxt);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void getServerData() {
		// Resets the total and detaches the old adapter before the request, so stale rows and a
		// stale sum are not shown while the reload is pending.
		sumQtyTxt.setText("0");
		listView.setAdapter(null);
		

		progressDialog = DialogUtil.wait(DomainReworkListActivity.this);
		// The queue is created lazily on the first request and then reused by every load and row
		// action.
		if (mQueue == null) mQueue = Volley.newRequestQueue(DomainReworkListActivity.this);
		// The list request sends no parameters, so the map stays empty.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		StringRequest request = HttpUtil.volley_get(DomainReworkListActivity.this, R.string.url_getReworkList,
				params,new HttpUtil.SuccessResponse() {
					public void onSuccessResponse(Msg msg) {
						// The success payload is cast to JSONArray; a payload of any other type
						// throws ClassCastException here.
						listJOA = (JSONArray) msg.obj();
						getServerDataSuccess();
					}
				}
		);
		mQueue.add(request);
	}

	public void getServerDataSuccess() {
		// A new adapter is built on every load, over the freshly converted list.
		list = JsonUtil.jsonArrayToList(listJOA);
		myAdapter = new MyAdapter(DomainReworkListActivity.this, list);
		listView.setAdapter(myAdapter);
		
		// Sums qty over every row; for example, rows with qty "3", "5" and "12" give 20. Each qty
		// must be an integer string, because parseInt throws NumberFormatException otherwise. A
		// record without qty throws NullPointerException from toString. An empty list skips the
		// loop and shows 0.
		if(list.size() >= 1){
			int sumQty = 0;
			for (int i = 0; i< list.size(); i++){
				int qty = Integer.parseInt(list.get(i).get("qty").toString());
				sumQty += qty;
			}
			sumQtyTxt.setText(String.valueOf(sumQty));
		}else{
			sumQtyTxt.setText("0");
		}
	}

	public void btn_back(View V) {
		finish();
	}
		
	/**
	 * Sends the id of the row at position to url_unSaveRework. position comes from the adapter, so
	 * it must still be valid for the current list.
	 */
	public void cancel(int position) {
		
		String id = list.get(position).get("id").toString();

		progressDialog = DialogUtil.wait(DomainReworkListActivity.this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(DomainReworkListActivity.this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		
		StringRequest request = HttpUtil.volley_get(DomainReworkListActivity.this, R.string.url_unSaveRework,
				params,new HttpUtil.SuccessResponse() {
					public void onSuccessResponse(Msg msg) {
						cancelSuccess();
					}
				}
		);
		mQueue.add(request);
	}
	
	public void cancelSuccess() {
		// act is the dialog context. The list reloads only when confirm is tapped; dismissing the
		// dialog with the back key skips the reload.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("信息");
		builder.setMessage("处理成功!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getServerData();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Same flow as cancel, but it posts only the id to url_reworkFinish and then shows
	 * acceptSuccess.
	 */
	public void accept(int position) {
		
		String id = list.get(position).get("id").toString();

		progressDialog = DialogUtil.wait(DomainReworkListActivity.this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(DomainReworkListActivity.this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		
		StringRequest request = HttpUtil.volley_get(DomainReworkListActivity.this, R.string.url_reworkFinish,
				params,new HttpUtil.SuccessResponse() {
					public void onSuccessResponse(Msg msg) {
						acceptSuccess();
					}
				}
		);
		mQueue.add(request);
	}
	
	public void acceptSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("信息");
		builder.setMessage("处理成功!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getServerData();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Unlike cancel and accept, this first calls cancel on app.vibrator when it is set, and then
	 * posts the id to url_reworkBad.
	 */
	public void notAccept(int position) {
		if (app.vibrator != null) {
			app.vibrator.cancel();
		}
		String id = list.get(position).get("id").toString();

		progressDialog = DialogUtil.wait(DomainReworkListActivity.this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(DomainReworkListActivity.this);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		
		StringRequest request = HttpUtil.volley_get(DomainReworkListActivity.this, R.string.url_reworkBad,
				params,new HttpUtil.SuccessResponse() {
					public void onSuccessResponse(Msg msg) {
						notAcceptSuccess();
					}
				}
		);
		mQueue.add(request);
	}
	
	public void notAcceptSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("信息");
		builder.setMessage("处理成功!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getServerData();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 数据列表(适配器)
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> dataList;

		/**
		 * Keeps the caller's list reference as passed, so the adapter reads the same list object
		 * that the activity's list field points to.
		 */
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
			// Row ids are just positions, so they change whenever the list reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered. The ViewHolder stored as the
			// tag lets recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_rework_list, null);

				// 员工
				holder.empNameTxt = (TextView) convertView.findViewById(R.id.empNameTxt);
				holder.proNameTxt = (TextView) convertView.findViewById(R.id.proNameTxt);
				// 款号
				holder.styleCodeTxt = (TextView) convertView.findViewById(R.id.styleCodeTxt);
				// ID
				holder.idTxt = (TextView) convertView.findViewById(R.id.idTxt);
				// 信息
				holder.dataTxt = (TextView) convertView.findViewById(R.id.dataTxt);
				// 信息
				holder.data2Txt = (TextView) convertView.findViewById(R.id.data2Txt);
				
				// 撤销
				holder.cancelBtn = (Button) convertView.findViewById(R.id.cancelBtn);
				// 接受
				holder.acceptBtn = (Button) convertView.findViewById(R.id.acceptBtn);
				// 不接受
				holder.notAcceptBtn = (Button) convertView.findViewById(R.id.notAcceptBtn);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every key read below must be present in each record; toString on a missing key
			// throws NullPointerException and stops the row from rendering.
			String empName = dataList.get(position).get("empName").toString();
			holder.empNameTxt.setText(empName);
			
			String proId = dataList.get(position).get("proId").toString();
			String proName = dataList.get(position).get("proName").toString();
			// proId is a String, so + '-' appends a dash character rather than adding numbers. For
			// example, proId "05" and proName "Sew" give "05-Sew".
			holder.proNameTxt.setText(proId + '-' + proName);
			
			String styleNo = dataList.get(position).get("style").toString();
			holder.styleCodeTxt.setText("款号:" + styleNo);
			
			holder.idTxt.setText(dataList.get(position).get("id").toString());
			
			String makeId = dataList.get(position).get("makeId").toString();
			String bedId = dataList.get(position).get("bedId").toString();
			String lotId = dataList.get(position).get("lotId").toString();
			String color = dataList.get(position).get("color").toString();
			String size = dataList.get(position).get("size").toString();
			
			String sdate = dataList.get(position).get("sdate").toString();
			String reason = dataList.get(position).get("reason").toString();
			String qty = dataList.get(position).get("qty").toString();
			
			// For example, makeId "M1", bedId "2", lotId "7", color "Red" and size "L" give
			// "M1-2-7-Red-L".
			String data = makeId + '-' + bedId + '-' + lotId + '-' + color + '-' + size;
			// For example, sdate "d1", reason "Stitch" and qty "4" give "d1-Stitch-4".
			String data2 = sdate + '-' + reason + '-' + qty;
			holder.dataTxt.setText(data);
			holder.data2Txt.setText(data2);
			
			
			// Listeners are reset on every call, not only on inflation, because a recycled row
			// must act on its new position. position is final, so each anonymous listener captures
			// the value for this row.
			holder.cancelBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					cancel(position); 
				}
			});
			
			holder.acceptBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					accept(position); 
				}
			});
			
			holder.notAcceptBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					notAccept(position); 
				}
			});
			
			return convertView;
		}
	}//数据列表(适配器)
	/**
	 * 数据列表(文本)
	 */
	static class ViewHolder {
		/**
		 * Caches a row's views so that getView looks them up once per inflated row.
		 */
		public TextView empNameTxt;
		public TextView proNameTxt;
		public TextView styleCodeTxt;
		public TextView idTxt;
		public TextView dataTxt;
		public TextView data2Txt;
		public Button cancelBtn;
		public Button acceptBtn;
		public Button notAcceptBtn;
	}
}
