/*
 * Shows, for one production order and one process row, the employees who worked it and their
 * quantities. onCreate depends on launch extras: makeId and prRowId, the latter parsed to an int.
 * Without extras no request is made and the list stays empty. getServerData sends both values to
 * url_jinduProEmpList. Its callback stores the JSON array in serverData, and getServerDataSuccess
 * converts it and binds empId, empName and empQty to each row.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJinduEmpListActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;
    private TextView styleTxt;
    private ListView listView;
    private Button okBtn;

    final int CHECK_PASSWORD_requestCode = 0;



    /**
     * Starts empty from onCreate and is replaced by the converted reply.
     */
    public List<Map<String, Object>> list;
    public List<Map<String, Object>> pList;
    public JSONArray serverData;
    private SimpleAdapter listAdapter;

    public String currEmpId;//员工
    public String currMakeId;//生产订单
    public String currLotId;//批次
    public String currStyle;//款号
    public String currProId;//工序
    public String currBedId;//床号
    public String currDates;//订单日期
    public String dateFromPara;
    public String dateToPara;
    private String styleNo;
    private String color;
    private String size;
    private String makeId;
    private int lotId;
    private int proRowId;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_domain_jindu_emplist);
        initViews();
        // Created before the extras are read, so the field is non-null even when no request is
        // made.
        list = new ArrayList<Map<String, Object>>();
        titleNameTxt.setText("工序员工");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            currMakeId = bundle.getString("makeId");
            // The extra is read under the key prRowId and must be decimal text. For example, 12
            // becomes proRowId 12, while a non-numeric string throws NumberFormatException here.
            proRowId = Integer.valueOf(bundle.getString("prRowId")).intValue();
            // The request starts only when extras exist.
            getServerData();
        }
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        listView = (ListView) findViewById(R.id.listView);

        styleTxt = (TextView) findViewById(R.id.styleTxt);
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("makeId", currMakeId);
        // The int goes back out as text under the query key proRowId, so 12 is sent as 12.
        params.put("proRowId", String.valueOf(proRowId));
        StringRequest stringRequest = HttpUtil.volley_get(
                this,
                R.string.url_jinduProEmpList,
                params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        serverData = (JSONArray)msg.obj();
                        DomainJinduEmpListActivity.this.getServerDataSuccess();
                    }
                });

        mQueue.add(stringRequest);
    }


    public void getServerDataSuccess() {
        // Replaces the list wholesale and builds a new adapter on it each time a reply arrives.
        list = JsonUtil.jsonArrayToList(serverData);
        // Each row shows empId, empName and empQty in the id, name and quantity views of
        // adapter_jindu_emplist.
        listAdapter = new SimpleAdapter(this, list, R.layout.adapter_jindu_emplist,
                new String[]{"empId", "empName", "empQty"},
                new int[]{R.id.empIdTxt, R.id.empNameTxt, R.id.qtyTxt});
        listView.setAdapter(listAdapter);

    }

    /**
     * Has the public, single-View-parameter signature that Android needs for a layout onClick
     * handler. It closes the screen.
     */
    public void btn_back(View view) {
        this.finish();
    }
}
