/*
 * Lets the user pick a manager from a list loaded from the server, then hands that choice to the
 * message-entry screen. onCreate wires the OK button and row taps, then calls getServerData, whose
 * Volley success callback turns the JSON array into list and binds its "empId" and "empName"
 * values to the rows. A tap stores that row's values in currEmpId and currEmpName. next checks
 * these two fields, opens MessageCallManagerContentActivity with both in a Bundle, and closes this
 * screen. Until the data arrives and a row is tapped, both fields are empty and OK only shows an
 * error dialog.
 */
package com.obvebex.baisunticketapp.message;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MessageCallManagerActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private Button okBtn;
    private ListView listView;

    public JSONArray listJOA;
    public List<Map<String, Object>> list;

    public String currEmpId;
    public String currEmpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty strings, not null, because next() calls length() on both; if OK is pressed before
        // any row is tapped, it hits the first check.
        currEmpId = "";
        currEmpName = "";
        setContentView(R.layout.activity_message_callmanager);
        initViews();
        titleNameTxt.setText("选择组长");// 给标题栏设值
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                chooseManager(position);
            }
        });
        // The request is sent last, so the views and listeners are in place before a response can
        // fill the list.
        getServerData();
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);// 标题栏
        titleNameTxt = (TextView) titleBarView
                .findViewById(R.id.textview_title_name);
        okBtn = (Button) findViewById(R.id.okBtn);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        // mQueue is inherited and created only on first use, so later requests from this activity
        // reuse the same queue.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        // The parameter map is empty, so the request carries no filter.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_getAllManager, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
                // The payload is expected to be a JSONArray of manager objects; it stays in
                // listJOA until getServerDataSuccess converts it.
                listJOA = (JSONArray) data.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    public void getServerDataSuccess() {
        // list is kept as a field because chooseManager indexes it by the tapped position, which
        // matches the adapter built from the same list.
        list= JsonUtil.jsonArrayToList(listJOA);
        SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.adapter_managerlist,
                new String[]{"empId", "empName"},
                new int[]{R.id.empIdTxt, R.id.empNameTxt});
        listView.setAdapter(listAdapter);
    }

    public void btn_back(View source) {
        finish();
    }

    /**
     * Each of the three checks shows the same message and returns. An id equal to the text "无记录"
     * is refused as if nothing had been chosen.
     */
    public void next(){
        if (currEmpId.length()<1){
            DialogUtil.show(act, "未选择组长!"); return;
        }
        if (currEmpName.length()<1){
            DialogUtil.show(act, "未选择组长!"); return;
        }
        if (currEmpId.equals("无记录")){
            DialogUtil.show(act, "未选择组长!"); return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("empId", currEmpId);
        bundle.putString("empName", currEmpName);
        openWinowWithPara(MessageCallManagerContentActivity.class, bundle);
        // The screen closes after opening the next one, so going back from the message screen does
        // not return here.
        finish();
    }

    public void chooseManager(int position) {
        // The empId value is converted with toString without a null check. A null empName becomes
        // "", and next then refuses the choice.
        currEmpId=list.get(position).get("empId").toString();
        currEmpName=list.get(position).get("empName")==null ? "" : list.get(position).get("empName").toString();
    }
}
