/*
 * Sets the default employee in two steps. First a lookup sends the typed id as "empId" to the
 * url_getuser request and shows the returned "empName". Then a save stores the id and the
 * displayed name under "defaultEmpId" and "defaultEmpName" in Preferences. The name TextView links
 * the two steps: save reads the name from it, and inputEmpOk clears it before each lookup. Because
 * of this, a lookup that fails or is still pending leaves the name empty, and the save is refused.
 * On opening, onCreate shows any previously stored pair.
 */
package com.obvebex.baisunticketapp.systemset;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUserActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;

    private EditText empIdTxt;
    private TextView empNameTxt;
    private Button inputEmpOkBtn;
    private Button saveBtn;


    private String empId;
    private String empName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_user);

        initViews();
        // Cleared first so that no layout placeholder text remains if nothing is stored; the
        // stored name is set further down.
        empNameTxt.setText("");
        titleNameTxt.setText("设置默认用户");

        inputEmpOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEmpOk();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        empId = Preferences.readString("defaultEmpId", "");
        empName = Preferences.readString("defaultEmpName", "");

        empIdTxt.setText(empId);
        empNameTxt.setText(empName);

    }

    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);

        empIdTxt = (EditText)findViewById(R.id.empIdTxt);
        empNameTxt = (TextView)findViewById(R.id.empNameTxt);
        inputEmpOkBtn = (Button)findViewById(R.id.inputEmpOkBtn);
        saveBtn = (Button)findViewById(R.id.saveBtn);
    }

    public void inputEmpOk() {
        empNameTxt.setText("");
        empId = empIdTxt.getText().toString();
        if (empId.length() < 1) {
            DialogUtil.show(act, "请录入工号!");
        } else {
            // The wait dialog is kept in the inherited progressDialog field before the request is
            // queued.
            progressDialog = DialogUtil.wait(this);

            // The request queue is created on the first lookup and reused.
            if (mQueue == null) mQueue = Volley.newRequestQueue(this);
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("empId", empId);
            // The response Msg carries a JSONObject expected to hold "empName". If the key is
            // missing, the JSONException is only printed, and the name text stays empty as cleared
            // at the start of this method.
            StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params, new HttpUtil.SuccessResponse() {
                @Override
                public void onSuccessResponse(Msg msg) {
                    JSONObject jo = (JSONObject) msg.obj();
                    try {
                        empName = jo.getString("empName");
                        empNameTxt.setText(empName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The request runs asynchronously, so the name appears only when the response arrives,
            // after this method has returned.
            mQueue.add(request);

        }
    }

    public void save() {
        empId = empIdTxt.getText().toString();
        empName = empNameTxt.getText().toString();
        // Both values must be non-empty. The prompt asks for the id even when only the name is
        // missing, which is the case when no lookup has succeeded.
        if (empId.length() < 1 || empName.length() < 1) {
            DialogUtil.show(act, "请录入工号!");
        }
        else {
            Preferences.putString("defaultEmpId", empId);
            Preferences.putString("defaultEmpName", empName);
            DialogUtil.show(act, "保存成功!");
        }
    }

    /**
     * Public with a single View parameter, the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void btn_back(View view) {
        finish();
    }

}
