/*
 * Lists each process's pickup record for one lot, with a header row on top. onCreate reads the
 * make id, bed id, style, lot id and color from the starting intent's extras. It shows them in a
 * summary line and calls loadLots. LotListResponseListener stores the reply in rows, and
 * showLotList then builds the list from it. Without extras no request is sent and the list stays
 * empty.
 */
package com.obvebex.baisunticketapp.ticket;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 领货 - 领货记录
 * 显示某个扎号的所有工序领货信息
 *
 */
public class TicketEmpAlloRegListLotActivity extends BaseActivity {

	private TextView titleText;
	private TextView styleTxt;  // 显示款号、颜色、扎号、员工等信息
	private View titleBar;
	private Button okBtn;
	private ListView listView; // 列表视图组件
	final int baseValue = 0;
	public String makeId, style;
	public List lotList; // 扎号信息对象
	public JSONArray rows; // Json对象
	/**
	 * A bed id of 0 makes showLotList take style, lot id and color from the first returned row
	 * instead of from the extras.
	 */
	private long bedId;
	private String color;
	private int lotId;
	
	/**
	 * 绑定控件
	 */
	public void initViews(){
		titleBar = (View) findViewById(R.id.titlebar);
		titleText = (TextView)titleBar.findViewById(R.id.textview_title_name);
		okBtn = (Button)findViewById(R.id.okBtn);
		listView = (ListView)findViewById(R.id.pListView);
		styleTxt = (TextView)findViewById(R.id.styleTxt);
	}
	
	/**
	 * 返回上一页面按钮点击事件
	 * @param button
	 */
    public void btn_back(View button) {
        finish();
    }
	
	/**
	 * 显示扎号信息
	 */
	public void showLotList() {
	    if (lotList.size() > 0) {
	    	lotList.clear();
	    }
		// The list is replaced with one built from the latest reply.
		lotList = JsonUtil.jsonArrayToList(rows);
		
		// For example, with bedId 0 and three returned rows, the summary line is rebuilt from row
		// 0. With no rows, or with a nonzero bedId, the line written in onCreate stays.
		if(bedId == 0 && lotList.size() > 0){
    		style = ((Map)lotList.get(0)).get("style").toString();
    		// lotId must be numeric text; otherwise Integer.valueOf throws NumberFormatException.
    		lotId = Integer.valueOf(((Map)lotList.get(0)).get("lotId").toString());
	        color = ((Map)lotList.get(0)).get("color").toString();
	        styleTxt.setText("款号："+style+",扎号:"+lotId+",颜色:"+color);
    	}
		// 标题列
        Map titleRow = new HashMap();
        titleRow.put("proId", "工序号");
        titleRow.put("proName", "工序名");
        titleRow.put("empName", "领货人");
        titleRow.put("finishFlag", "完成否");
        
        
        // Inserted at index 0 so the labels render through the same item layout, above the first
        // data row.
        lotList.add(0,titleRow);

		// 键名proId、proName、empName、finishFlag依次映射到列表项布局中的控件
		SimpleAdapter sAdapter = new SimpleAdapter(
				this,
				lotList,
				R.layout.adapter_empallo_reglist_lot,
				new String[] {"proId", "proName", "empName", "finishFlag"},
				new int[] {R.id.proIdTxt, R.id.proNameTxt, R.id.empNameTxt, R.id.finishTxt});
		listView.setAdapter(sAdapter); // 绑定数据适配对象
	}
	
	
	/*
	 * 查询扎号信息
	 */
	private void loadLots() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("makeId", makeId);
		// Numbers are sent as decimal text, so bedId 0 goes out as "0".
		params.put("bedId", String.valueOf(bedId));
		params.put("style", style);
		params.put("lotId", String.valueOf(lotId));

		StringRequest request = HttpUtil.volley_get(this, R.string.url_ticketEmpAlloList_lot,
				params, new LotListResponseListener(this));
        mQueue.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_empallo_reglist_lot);
		// 绑定视图对象
		initViews();
		lotList = new ArrayList(); // 待显示的扎号
		titleText.setText("领货记录");
		
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!= null){
	        makeId = bundle.getString("makeId");
	        // bedId and lotId arrive as strings and must parse as numbers; otherwise valueOf
	        // throws NumberFormatException before any request is made.
	        bedId = Long.valueOf(bundle.getString("bedId"));
	        style = bundle.getString("style");
	        lotId = Integer.valueOf(bundle.getString("lotId"));
	        color = bundle.getString("color");
	        loadLots();    // 显示扎号(流程信息)
	        styleTxt.setText("款号："+style+",扎号:"+lotId+",颜色:"+color);
        }
	}

	// Hands the lot list reply on to the screen.
	static class LotListResponseListener implements HttpUtil.SuccessResponse {
		final TicketEmpAlloRegListLotActivity a;
		LotListResponseListener(TicketEmpAlloRegListLotActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			a.rows = (JSONArray) msg.obj();
			a.showLotList();
		}
	}
}
