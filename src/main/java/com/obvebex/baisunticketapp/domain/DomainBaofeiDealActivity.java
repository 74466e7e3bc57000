/*
 * Shows the processes registered for one cut-piece card and saves a scrap quantity against the
 * chosen process. onCreate reads the card fields from the intent extras, shows them and loads the
 * list; tapping a row stores its process id, name and employee. The change button opens
 * CommonInputNumberActivity, going first through TicketCheckManagerPasswordActivity when
 * app.appPara12 is "1". onActivityResult chains these two screens by request code. A non-empty
 * number then goes to confrimchangeQty, which sends the save and closes the screen once the user
 * acknowledges success.
 */
package com.obvebex.baisunticketapp.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.obvebex.baisunticketapp.common.CommonInputNumberActivity;
import com.obvebex.baisunticketapp.ticket.TicketCheckManagerPasswordActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 报废数量处理界面
 */
public class DomainBaofeiDealActivity extends BaseActivity {

    //views-----------------------------------------
    private View titleBarView;
    private TextView titleNameTxt;

    private TextView styleTxt, reasonTxt;
    private Button changeBtn;

    private ListView pListView;

    //variables------------------------------------------
    public JSONArray pListJOA;
    /**
     * Rows from the server, each a map with proId, proName, empName and qty. choosePro indexes
     * into it by list position.
     */
    public List<Map<String, Object>> pList;

    private String makeId, styleNo, color, size, reasonMemo;
    private int bedId, lotId;
    /**
     * Set by choosePro. onCreate starts the id and employee as "", so a save without a tap sends
     * them empty.
     */
    public String currProId, currEmp, proName;

    /**
     * Distinct request codes let onActivityResult tell the password result from the number result.
     */
    final int CHECK_PASSWORD_requestCode = 0;
    final int CHANGE_QTY_requestCode = 1;

    //life cycle--------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currProId = "";
        currEmp = "";
        reasonMemo = "";

        setContentView(R.layout.activity_domain_baofei_deal);
        this.initViews();
        this.titleNameTxt.setText("报废登记");

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeQty();
            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                choosePro(i);
            }
        });

        //传参
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the card fields stay unset and no list is requested.
        if (bundle != null) {
            this.makeId = bundle.getString("makeId");
            this.bedId = bundle.getInt("bedId");
            this.styleNo = bundle.getString("styleNo");
            this.lotId = bundle.getInt("lotId");
            this.color = bundle.getString("color");
            this.size = bundle.getString("size");

            // Example: makeId "M1", style "S2", lot 5, "Red", "L" is shown as
            // "制单:M1,款号:S2,扎号:5,Red,L".
            this.styleTxt.setText("制单:" + this.makeId + ",款号:" + this.styleNo + ",扎号:"
                    + String.valueOf(this.lotId) + "," + this.color + "," + this.size);

            getServerData();
        }
    }

    //init views----------------------------------------
    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

        changeBtn = findViewById(R.id.changeBtn);
        pListView = findViewById(R.id.pListView);
        styleTxt = findViewById(R.id.styleTxt);
        reasonTxt = findViewById(R.id.reasonTxt);
    }

    //http process-------------------------------------------
    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("makeId", this.makeId);
        // The integer fields are sent as decimal strings.
        map.put("bedId", String.valueOf(this.bedId));
        map.put("styleNo", this.styleNo);
        map.put("lotId", String.valueOf(this.lotId));

        StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_getRegProList, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                DomainBaofeiDealActivity.this.pListJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(stringRequest);
    }

    public void getServerDataSuccess() {
        // A new adapter is built on each load. The list is never filtered, so tapped positions
        // match pList directly.
        this.pList = JsonUtil.jsonArrayToList(this.pListJOA);
        SimpleAdapter plistAdapter = new SimpleAdapter(this,
                pList,
                R.layout.adapter_regprolist,
                new String[]{"proId", "proName", "empName", "qty"},
                new int[]{R.id.proIdTxt, R.id.proNameTxt, R.id.empNameTxt, R.id.qtyTxt});

        pListView.setAdapter(plistAdapter);
    }

    //event porcess---------------------------------------
    public void btn_back(View view) {
        finish();
    }

    public void choosePro(int idx) {
        this.currProId = pList.get(idx).get("proId").toString();
        this.proName = pList.get(idx).get("proName").toString();
        // A row without an employee gives "" instead of throwing on toString().
        this.currEmp = pList.get(idx).get("empName") == null ? "" : pList.get(idx).get("empName").toString();
    }

    public void checkPassword() {
        Intent intent = new Intent(this, TicketCheckManagerPasswordActivity.class);
        startActivityForResult(intent, CHECK_PASSWORD_requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Password step: only a "ren" of "1" counts as confirmed, and then the number screen opens
        // under the second code. Any other value ends the flow silently.
        if (requestCode == CHECK_PASSWORD_requestCode) {
            if (resultCode == RESULT_OK) {
                String okStr = data.getExtras().getString("ren");
                if (okStr.equals("1") == true) {
                    Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
                    startActivityForResult(openIntent, CHANGE_QTY_requestCode);
                }
            }
        }

        // Number step: the empty string that CommonInputNumberActivity returns on cancel skips the
        // save; any other text is converted, e.g. "3" becomes 3.
        if (requestCode == CHANGE_QTY_requestCode) {
            if (resultCode == RESULT_OK) {
                String qtyStr = data.getExtras().getString("ren");
                if (qtyStr.equals("") == false) {
                    int qty = Integer.valueOf(qtyStr);
                    confrimchangeQty(qty);
                }
            }
        }
    }

    public void changeQty() {
        // When `appPara12` is "1", a manager password is required before the quantity can be
        // entered. Otherwise the number screen opens directly.
        if (app.appPara12.equals("1")) {
            checkPassword();
        } else {
            Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
            startActivityForResult(openIntent, CHANGE_QTY_requestCode);
        }
    }

    /**
     * Saves a scrap record for the card with the chosen process, its name and its employee (sent
     * as empId and empName, as the rework save sends them). The style goes out under "style" here,
     * while the list request uses "styleNo". "floor" is always sent empty.
     */
    public void confrimchangeQty(int qty) {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // The employee name from the tapped row is sent as both empId and empName.
        map.put("empId", this.currEmp);
        map.put("empName", this.currEmp);
        map.put("makeId", this.makeId);
        map.put("bedId", String.valueOf(this.bedId));
        map.put("style", this.styleNo);
        map.put("lotId", String.valueOf(this.lotId));
        map.put("proId", this.currProId);
        map.put("proName", this.proName);
        // This is the quantity just entered, not the card's own quantity.
        map.put("qty", String.valueOf(qty));
        // makeUser is the logged-in user's name from the shared app object.
        map.put("makeUser", app.loginUserName);
        map.put("color", this.color);
        map.put("size", this.size);
        map.put("floor", "");
        // The reason is read at send time; a blank reason is sent as "未填", so the field is never
        // empty.
        this.reasonMemo = reasonTxt.getText().toString();
        if (this.reasonMemo == null || this.reasonMemo.length() < 1) {
            this.reasonMemo = "未填";
        }
        map.put("reasonMemo", this.reasonMemo);

        StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_saveBaofei, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                // The success dialog is built on act so it shows over this screen, and confirming
                // it closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(DomainBaofeiDealActivity.this.act);
                builder.setTitle("信息");
                builder.setMessage("登记成功!");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DomainBaofeiDealActivity.this.finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        mQueue.add(stringRequest);
    }
}
