/*
 * Lets the user pick one employee from a list loaded from the server, then opens
 * DomainEmpOutputActivity with that choice. onCreate wires the views and listeners and then calls
 * getServerData. Its Volley callback stores the JSON array and calls getServerDataSuccess, which
 * builds list (the rows on screen) and initList (the full set of rows). filterEmp rebuilds list
 * from initList on every keystroke. A row tap records the employee's id and name, and the OK
 * button's next checks both before moving on.
 */
package com.obvebex.baisunticketapp.domain;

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

public class DomainEmpOutputChooseEmpActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;
    private EditText inputTxt;
    private Button okBtn;
    private ListView listView;

    /**
     * Rows currently on screen. The adapter is built on this exact object, so filterEmp clears and
     * refills it in place rather than assigning a new list.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Unfiltered set of rows. filterEmp only reads it, so clearing the filter box brings every row
     * back.
     */
    public List<Map<String, Object>> initList = new ArrayList<Map<String, Object>>();
    public JSONArray listJOA;
    public SimpleAdapter listAdapter;
    /**
     * Empty until a row is tapped; chooseEmp sets it and next reads it.
     */
    public String currEmpId;
    public String currEmpName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currEmpId = "";
        currEmpName = "";

        setContentView(R.layout.activity_empoutput_chooseemp);
        initViews();
        titleNameTxt.setText("选择员工");
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomainEmpOutputChooseEmpActivity.this.next();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DomainEmpOutputChooseEmpActivity.this.chooseEmp(position);
            }
        });

        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DomainEmpOutputChooseEmpActivity.this.filterEmp();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after every listener is attached. Rows appear only once the server reply reaches
        // getServerDataSuccess.
        getServerData();
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        inputTxt = (EditText) findViewById(R.id.inputTxt);
        okBtn = (Button) findViewById(R.id.okBtn);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        // The request queue is created on first use and reused after that.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        StringRequest stringRequest = HttpUtil.volley_get(
                this,
                R.string.url_getEmpList,
                params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        listJOA = (JSONArray)msg.obj();
                        DomainEmpOutputChooseEmpActivity.this.getServerDataSuccess();
                    }
                });
        mQueue.add(stringRequest);
    }


    public void getServerDataSuccess() {
        // list and initList are filled by two separate conversion calls. filterEmp needs initList
        // to keep every row while it empties list.
        list = JsonUtil.jsonArrayToList(listJOA);
        initList = JsonUtil.jsonArrayToList(listJOA);
        // Columns bind by key, in order: empId, cname and deptName of each row map go to empIdTxt,
        // empNameTxt and deptNameTxt of the adapter_emplist layout.
        listAdapter = new SimpleAdapter(this, list, R.layout.adapter_emplist,
                new String[]{"empId", "cname", "deptName"},
                new int[]{R.id.empIdTxt, R.id.empNameTxt, R.id.deptNameTxt});
        listView.setAdapter(listAdapter);
    }

    public void btn_back(View view) {
        finish();
    }

    public void next(){
        // The three checks share one message and each stops before anything opens. The third also
        // rejects the literal id 无记录.
        if (currEmpId.length() < 1) {
            DialogUtil.show(act, "未选择员工!");
            return;
        }
        if (currEmpName.length() < 1) {
            DialogUtil.show(act, "未选择员工!");
            return;
        }
        if (currEmpId.equals("无记录")) {
            DialogUtil.show(act, "未选择员工!");
            return;
        }

        // Reached only with a non-empty id and name, which are passed under the keys empId and
        // empName.
        Bundle para = new Bundle();
        para.putString("empId", currEmpId);
        para.putString("empName", currEmpName);
        this.openWinowWithPara(DomainEmpOutputActivity.class, para);
    }

    public void chooseEmp(int position) {
        // position indexes the filtered list, so after filtering, the stored row is the one on
        // screen. A missing cname becomes an empty name, which next then refuses.
        currEmpId = list.get(position).get("empId").toString();
        currEmpName = list.get(position).get("cname") == null ? "" : list.get(position).get("cname").toString();
    }

    public void filterEmp() {
        // Matching is a case-sensitive substring test on id or name. With input 12, a row with
        // empId A0123 stays. An empty box copies back every row of initList in loaded order.
        String findStr = inputTxt.getText().toString();
        list.clear();
        if (findStr.length() > 0) {
            for (int i = 0; i < this.initList.size(); i++) {
                String empName = this.initList.get(i).get("cname") == null ? "" : this.initList.get(i).get("cname").toString();
                String empId = this.initList.get(i).get("empId").toString();

                if (empId.indexOf(findStr) >= 0 || empName.indexOf(findStr) >= 0) {
                    list.add(this.initList.get(i));
                }
            }
        } else {
            for (int i = 0; i < this.initList.size(); i++) {
                list.add(this.initList.get(i));
            }
        }
        // Setting the same adapter again makes the ListView redraw from the changed list.
        listView.setAdapter(listAdapter);
    }

}
