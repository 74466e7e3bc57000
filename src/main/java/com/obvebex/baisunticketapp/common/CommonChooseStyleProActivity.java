/*
 * Lets the user pick one process for a style from a server list, narrow the list by typed text,
 * and return the chosen id and name to the caller. onCreate wires the buttons, row taps and text
 * watcher. If the shared app object holds a pending style number, onCreate consumes it and
 * requests the list. The response fills two lists: initList keeps the full set and list is what
 * the adapter shows, so filter() rebuilds list from initList on each keystroke. choose() records
 * the tapped row, and next() will not finish until a row has been chosen.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 工序选择对话框
 */
public class CommonChooseStyleProActivity extends BaseActivity {

    //views-----------------------------------------
    private View titleBarView;
    private TextView titleNameTxt;

    private EditText inputTxt;
    private Button okBtn, cancelBtn;
    private ListView listView;

    //variables------------------------------------------
    public JSONArray listJOA;
    /**
     * list backs the adapter and is edited in place by filter(); initList is the full set it is
     * refilled from. Both start empty, so a filter before the response arrives finds no rows.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(), initList = new ArrayList<Map<String, Object>>();
    public SimpleAdapter listAdapter;

    /**
     * Set by choose(); currProId starts as "" in onCreate and next() uses its length to tell
     * whether a row was picked.
     */
    public String currProId, currProName;
    public String styleNo;

    //life cycle--------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any click can reach next(), which calls length() on it.
        currProId = "";
        setContentView(R.layout.activity_choose_stylepro);
        this.initViews();
        this.titleNameTxt.setText("选择工序");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                choose(i);
            }
        });
        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //查找款号的工序列表
        if (app.tempStyleNoPara != null && app.tempStyleNoPara.length() > 0) {
            this.styleNo = app.tempStyleNoPara;
            // Clearing the shared field makes the style number one-shot, so a later opening
            // without a new value does not load the same style again.
            app.tempStyleNoPara = "";
            getServerData();
        }
    }

    //init views----------------------------------------
    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

        inputTxt = findViewById(R.id.inputTxt);
        okBtn = findViewById(R.id.okBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        listView = findViewById(R.id.listView);
    }

    //http process-------------------------------------------
    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        // The request queue is created on first use and reused after that.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("styleNo", this.styleNo);

        StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_getStyleProList, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                // The response object is treated as a JSON array of rows that carry proId and
                // proName.
                CommonChooseStyleProActivity.this.listJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(stringRequest);
    }

    public void getServerDataSuccess() {
        this.list = JsonUtil.jsonArrayToList(this.listJOA);
        // Each list gets its own conversion call, because filter() clears list and then reads
        // initList, so the two must not be the same list.
        this.initList = JsonUtil.jsonArrayToList(this.listJOA);
        this.listAdapter = new SimpleAdapter(this,
                list,
                R.layout.adapter_choosepro_list,
                new String[]{"proId", "proName"},
                new int[]{R.id.proIdTxt, R.id.proNameTxt});

        // The adapter keeps the list object itself, so filter() can change its contents in place
        // and then rebind.
        listView.setAdapter(listAdapter);
    }

    //event porcess---------------------------------------
    public void btn_back(View view) {
        finish();
    }

    public void cancel() {
        finish();
    }

    public void next() {
        // With no row tapped, currProId is "" (length 0), so a dialog is shown and no result is
        // returned.
        if (this.currProId.length() < 1) {
            DialogUtil.show(act, "未选择工序!");
            return;
        }

        //返回工序信息
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the choice back from the "proId" and "proName" extras.
        bundle.putString("proId", this.currProId);
        bundle.putString("proName", this.currProName);
        intent.putExtras(bundle);
        CommonChooseStyleProActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    public void choose(int i) {
        // i is a position in the filtered list as currently shown, so the row is read from list,
        // not from initList.
        this.currProId = this.list.get(i).get("proId").toString();
        this.currProName = this.list.get(i).get("proName").toString();
    }

    public void filter() {
        // Runs on every text change, so the shown rows always match the current input.
        String findStr = inputTxt.getText().toString();
        this.list.clear();
        if (findStr.length() > 0) {
            for (int i = 0; i < this.initList.size(); i++) {
                String proName = this.initList.get(i).get("proName").toString();
                // Plain substring match on proName: with input "车", any row whose name contains
                // that text is kept, in its original order.
                if (proName.indexOf(findStr) >= 0 || proName.indexOf(findStr) >= 0) {
                    this.list.add(this.initList.get(i));
                }
            }
        } else {
            // Empty input restores every row from initList in its original order.
            for (int i = 0; i < this.initList.size(); i++) {
                this.list.add(this.initList.get(i));
            }
        }

        // Setting the same adapter again redraws the rows after list was changed in place.
        listView.setAdapter(listAdapter);
    }
}
