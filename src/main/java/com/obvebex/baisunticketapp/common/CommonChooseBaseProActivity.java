/*
 * Shows a searchable list of process names loaded from the server and returns the one the user
 * picks to the calling Activity. onCreate builds the views, wires the buttons, list and search
 * box, then starts a Volley GET. The response array becomes two lists: list feeds the adapter and
 * initList keeps every row, which filter copies back into list. A tap stores the name in
 * currProName, and OK returns it under "proName" with RESULT_OK. Filtering and choosing rely on
 * getServerDataSuccess having filled both lists.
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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Uses progressDialog, mQueue and act inherited from BaseActivity.
 */
public class CommonChooseBaseProActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;

    private EditText inputTxt;
    private Button okBtn, cancelBtn;
    private ListView listView;

    /**
     * list is mutated in place by filter and is the adapter's data; initList keeps every row so
     * filtering can restore them.
     */
    public SimpleAdapter listAdapter;
    public List<Map<String, Object>> list;
    public JSONArray listJOA;
    public List<Map<String, Object>> initList;

    /**
     * Set only by choose; stays null until a row is tapped, which next treats as nothing chosen.
     */
    public String currProName;
    public String currProId;
    public String empId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currProId = "";

        // initViews looks views up in this layout, so setContentView must come first or
        // findViewById returns null.
        setContentView(R.layout.activity_choose_emppro);
        initViews();

        titleNameTxt.setText("选择工序");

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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });

        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every character change, so each keystroke rescans all of initList.
                filter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Loading starts last, after all listeners are attached; until the response arrives list
        // and initList are null.
        getServerData();

    }

    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) (titleBarView.findViewById(R.id.textview_title_name));

        inputTxt = (EditText) findViewById(R.id.inputTxt);
        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * The Volley queue is created on the first call. The response must be a JSON array, since
     * msg.obj() is cast to JSONArray.
     */
    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        // The empty map means the GET carries no request parameters.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_getBaseProList, params, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                listJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(stringRequest);
    }

    public void getServerDataSuccess() {
        list = JsonUtil.jsonArrayToList(listJOA);

        // Built by a second conversion instead of sharing list, because filter clears list and
        // then refills it from initList.
        initList = JsonUtil.jsonArrayToList(listJOA);
        // Binds each row's "proName" value to proNameTxt. The adapter holds a reference to list,
        // so filter's in-place changes show once the adapter is set again.
        listAdapter = new SimpleAdapter(this, list, R.layout.adapter_chooseproname_list, new String[]{"proName"}, new int[]{R.id.proNameTxt});
        listView.setAdapter(listAdapter);
    }

    public void btn_back(View view) {
        finish();
    }

    public void cancel() {
        finish();
    }

    public void next() {
        // A null or empty name, as before any tap, shows a dialog and keeps the screen open.
        if (currProName == null || currProName.length() < 1) {
            DialogUtil.show(act, "未选择工序!");
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Only the name goes back; the caller reads it from the "proName" extra.
            bundle.putString("proName", currProName);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void choose(int position) {
        // position indexes the filtered list, so the stored name matches the visible row even
        // after filtering.
        currProName = list.get(position).get("proName").toString();
    }

    public void filter() {
        String findStr = inputTxt.getText().toString();
        list.clear();

        // Case-sensitive substring match: typing "ab" keeps "tab" but drops "AB".
        if (findStr.length() > 0) {
            for (int i = 0; i < initList.size(); i++) {
                String proName = initList.get(i).get("proName").toString();
                if (proName.indexOf(findStr) >= 0 || proName.indexOf(findStr) >= 0) {
                    list.add(initList.get(i));
                }
            }
        } else {
            // Empty search text restores every row from initList in its original order.
            for (int i = 0; i < initList.size(); i++) {
                list.add(initList.get(i));
            }
        }
        // Setting the same adapter again makes the ListView redraw rows from the changed list.
        listView.setAdapter(listAdapter);
    }
}
