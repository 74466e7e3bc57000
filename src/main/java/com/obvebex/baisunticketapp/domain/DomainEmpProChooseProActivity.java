/*
 * Second step of assigning a work process to an employee. It receives the employee's id and name
 * from the launching screen, loads the process list, and lets the user filter and pick one. It
 * then posts the pair to the server. onCreate reads the extras and calls getServerData. Its
 * callback fills listJOA, and getServerDataSuccess then builds list and initList. choosePro stores
 * and displays the picked row's proName, and filterPro narrows list from initList. inputOk
 * validates all three values and sends a POST. On status 1 a confirmation dialog closes the
 * screen; otherwise an error dialog leaves it open.
 */
package com.obvebex.baisunticketapp.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainEmpProChooseProActivity extends BaseActivity {
    private View titleBarView;
    private EditText inputTxt;
    private Button okBtn;
    private Button cancelBtn;
    private TextView titleNameTxt;
    private TextView dataTxt;
    private TextView cnameTxt;
    private TextView proTxt;
    private ListView listView;



    /**
     * Null until the server reply arrives. The adapter is then built on this object, and filterPro
     * mutates it in place.
     */
    public List<Map<String, Object>> list;
    /**
     * Every row of the last reply, read by filterPro to refill list.
     */
    public List<Map<String, Object>> initList;
    public JSONArray listJOA;
    SimpleAdapter listAdapter;
    /**
     * Start empty and are replaced by the launch extras. inputOk checks them before sending.
     */
    public String currEmpId;
    public String currEmpName;
    /**
     * Holds the proName text of the picked row; inputOk sends it to the server as proId.
     */
    public String currPro;
    private String inputData;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currEmpId = "";
        currEmpName = "";
        currPro = "";

        setContentView(R.layout.activity_emppro_choosepro);
        initViews();
        titleNameTxt.setText("选择工序");
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomainEmpProChooseProActivity.this.inputOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomainEmpProChooseProActivity.this.inputCancel();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DomainEmpProChooseProActivity.this.choosePro(position);
            }
        });

        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DomainEmpProChooseProActivity.this.filterPro();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the employee fields stay empty, and inputOk refuses to send.
        if (bundle != null) {
            currEmpId = bundle.getString("empId");
            currEmpName = bundle.getString("empName");
            cnameTxt.setText(currEmpName);
        }

        // Loads the process list last, after the employee name is already shown.
        getServerData();
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        inputTxt = (EditText) findViewById(R.id.inputTxt);
        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        listView = (ListView) findViewById(R.id.listView);

        dataTxt = (TextView) findViewById(R.id.dataTxt);
        cnameTxt = (TextView) findViewById(R.id.cnameTxt);
        proTxt = (TextView) findViewById(R.id.proTxt);
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        StringRequest stringRequest = HttpUtil.volley_get(
                this,
                R.string.url_getBaseProList,
                params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        listJOA = (JSONArray)msg.obj();
                        DomainEmpProChooseProActivity.this.getServerDataSuccess();
                    }
                });
        mQueue.add(stringRequest);
    }


    public void getServerDataSuccess() {
        // Separate conversion calls fill list and initList, so filterPro can empty the shown list
        // while initList keeps all rows.
        list = JsonUtil.jsonArrayToList(listJOA);
        initList = JsonUtil.jsonArrayToList(listJOA);
        // Each row shows only the proName value, in its proNameTxt view.
        listAdapter = new SimpleAdapter(this, list, R.layout.adapter_baseprolist,
                new String[]{"proName"},
                new int[]{R.id.proNameTxt});
        listView.setAdapter(listAdapter);
    }


    public void inputOk() {
        // Checks run in order and stop at the first empty value: employee id, then name, then
        // process. Each shows a message, and nothing is sent until all three are set.
        if (currEmpId.length() < 1) {
            DialogUtil.show(this.act, "未选择员工!");
            return;
        }
        if (currEmpName.length() < 1) {
            DialogUtil.show(act, "未选择员工!");
            return;
        }
        if (currPro.length() < 1) {
            DialogUtil.show(act, "未选择工序!");
            return;
        }

        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        // final so the anonymous request below can return it from getParams, which Volley uses as
        // the form body of the POST.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("empId",currEmpId);
        params.put("proId",currPro);

        // Full address is the shared base URL from HttpUtil followed by the url_saveEmpPro string
        // resource.
        StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl())
                .append(ctx.getResources().getString(R.string.url_saveEmpPro));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlStr.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Called first on both the success and the error path, before any dialog
                        // appears.
                        onHttpRequestOver();
                        Msg msg = new Msg(response);
                        // Status 1 is the only value treated as saved. Any other status shows the
                        // save error and keeps the screen open for another try.
                        if (msg.getStatus() == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            builder.setTitle("信息");
                            builder.setMessage("设置成功!");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The screen closes only after the user confirms the success
                                    // message.
                                    DomainEmpProChooseProActivity.this.finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a network failure or a timeout, including after the single retry.
                onHttpRequestOver();
                DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // Initial timeout is 10000 ms, with one retry and a backoff of 1.0. The retry's timeout
        // grows by 10000 × 1.0 to 20000 ms, so an unresponsive server reaches the error listener
        // after about 30 s in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, 1.0f)
        );

        mQueue.add(stringRequest);

    }

    /**
     * Shows an info dialog saying 修改成功 and finishes the screen once it is confirmed, the same
     * pattern as inputOk's success branch.
     */
    public void sendSuccess(){
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("信息");
        builder.setMessage("修改成功!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DomainEmpProChooseProActivity.this.finish();
            }
        });
        builder.create().show();
    }

    public void inputCancel() {
        this.finish();
    }

    public void choosePro(int position) {
        // position indexes the filtered list, so the row stored is the one on screen. The chosen
        // name is also shown in proTxt for the user to confirm.
        currPro = list.get(position).get("proName").toString();

        proTxt.setText(currPro);

    }

    public void filterPro() {
        // Case-sensitive substring match on proName. With input ab, a process named xabc stays and
        // XABC is dropped. An empty box restores every row in loaded order.
        String findStr = inputTxt.getText().toString();
        list.clear();
        if (findStr.length() > 0) {
            for (int i = 0; i < this.initList.size(); i++) {
                String proName = this.initList.get(i).get("proName").toString();

                if (proName.indexOf(findStr) >= 0) {
                    list.add(this.initList.get(i));
                }
            }
        } else {
            for (int i = 0; i < this.initList.size(); i++) {
                list.add(this.initList.get(i));
            }
        }
        // Setting the same adapter again makes the ListView redraw from the refilled list.
        listView.setAdapter(listAdapter);
    }
}
