/*
 * Lets the user pick one employee as the first step of assigning a work process, then hands off to
 * DomainEmpProChooseProActivity and closes itself. onCreate wires the views and listeners and
 * starts getServerData, which queries url_getEmpProList. Its callback stores the JSON array, and
 * getServerDataSuccess builds the on-screen list and a full initList from it. Typing calls
 * filterEmp, which rebuilds list from initList. A row tap sets currEmpId and currEmpName, which
 * next validates before opening the process screen.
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

public class DomainEmpProChooseEmpActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;
    private EditText inputTxt;
    private Button okBtn;
    private ListView listView;

    /**
     * Rows currently shown. The adapter holds this very object, so filterEmp mutates it instead of
     * replacing it.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Full set of rows from the last reply, read by filterEmp and never modified.
     */
    public List<Map<String, Object>> initList = new ArrayList<Map<String, Object>>();
    public JSONArray listJOA;
    public SimpleAdapter listAdapter;
    /**
     * Empty until chooseEmp runs for a tapped row.
     */
    public String currEmpId;
    public String currEmpName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currEmpId = "";
        currEmpName = "";

        setContentView(R.layout.activity_emppro_chooseemp);
        initViews();
        titleNameTxt.setText("选择员工");
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomainEmpProChooseEmpActivity.this.next();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DomainEmpProChooseEmpActivity.this.chooseEmp(position);
            }
        });

        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DomainEmpProChooseEmpActivity.this.filterEmp();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called last, after all listeners exist. The list stays empty until the reply arrives.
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
        // The queue is created only on the first request.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        StringRequest stringRequest = HttpUtil.volley_get(
                this,
                R.string.url_getEmpProList,
                params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        listJOA = (JSONArray)msg.obj();
                        DomainEmpProChooseEmpActivity.this.getServerDataSuccess();
                    }
                });
        mQueue.add(stringRequest);
    }


    public void getServerDataSuccess() {
        // Two separate conversion calls fill list and initList, so clearing the shown list while
        // filtering leaves initList whole.
        list = JsonUtil.jsonArrayToList(listJOA);
        initList = JsonUtil.jsonArrayToList(listJOA);
        // Four columns bind by key: empId, cname, proId1 and deptName go to the id, name, process
        // and department views of adapter_empprolist.
        listAdapter = new SimpleAdapter(this, list, R.layout.adapter_empprolist,
                new String[]{"empId", "cname", "proId1", "deptName"},
                new int[]{R.id.empIdTxt, R.id.empNameTxt, R.id.proNameTxt, R.id.deptNameTxt});
        listView.setAdapter(listAdapter);
    }

    public void btn_back(View view) {
        finish();
    }

    public void next(){
        // Each check shows the same message and stops. An empty id, an empty name or the literal
        // id 无记录 all block the next step.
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

        Bundle para = new Bundle();
        para.putString("empId", currEmpId);
        para.putString("empName", currEmpName);
        // The chosen id and name go on under the keys empId and empName.
        this.openWinowWithPara(DomainEmpProChooseProActivity.class, para);
        // Finishing here takes this picker off the back stack, so backing out of the process
        // screen skips it.
        DomainEmpProChooseEmpActivity.this.finish();
    }

    public void chooseEmp(int position) {
        // position refers to the filtered list on screen, not initList. A null cname is stored as
        // an empty name, which next refuses.
        currEmpId = list.get(position).get("empId").toString();
        currEmpName = list.get(position).get("cname") == null ? "" : list.get(position).get("cname").toString();
    }

    public void filterEmp() {
        // Case-sensitive substring match on id or name. With input 07, empId 1070 or any name
        // containing 07 stays. An empty input restores every row.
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
        // Reassigning the same adapter forces the ListView to redraw from the refilled list.
        listView.setAdapter(listAdapter);
    }

}
