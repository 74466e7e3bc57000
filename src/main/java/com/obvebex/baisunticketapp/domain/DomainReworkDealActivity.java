/*
 * Registers a rework quantity against one step of a card. The card's fields arrive in the extras,
 * fill the header line and drive getServerData, which loads that card's list of steps into the
 * ListView. Tapping a row stores the step id, step name and employee in currProId, proName and
 * currEmp. The change button checks those fields and then opens the number input, first routing
 * through the manager password screen when app.appPara11 is "1". onActivityResult tells the two
 * child screens apart by request code. A returned number goes to confrimchangeQty, which saves it
 * with the reason text and closes the screen once the user confirms success.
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

public class DomainReworkDealActivity extends BaseActivity {

    /**
     * The two request codes are how onActivityResult tells a password result from a quantity
     * result; they must stay distinct.
     */
    final int CHECK_PASSWORD_requestCode = 0;
    final int CHANGE_QTY_requestCode = 1;

    private View titleBarView;
    private TextView titleNameTxt;
    private Button changeBtn;
    private ListView pListView;
    private TextView styleTxt;
    private TextView reasonTxt;
    private int lotId;
    private String styleNo;
    private String makeId;
    private int bedId;
    private String color;
    private String size;
    public JSONArray pListJOA;
    public List<Map<String,Object>> pList;
    public String currProId;
    public String currEmp;
    public String proName;
    private String reasonMemo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting these at "" rather than null lets changeQty call length() before any row has
        // been tapped.
        currProId = "";
        currEmp = "";
        reasonMemo = "";
        setContentView(R.layout.activity_domain_rework_deal);
        initViews();
        titleNameTxt.setText("返工登记");
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQty();
            }
        });
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choosePro(position);
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, neither the header nor the list is loaded, and the list view gets no
        // adapter.
        if (bundle != null) {
            makeId = bundle.getString("makeId");
            bedId = bundle.getInt("bedId");
            styleNo = bundle.getString("styleNo");
            lotId = bundle.getInt("lotId");
            color = bundle.getString("color");
            size = bundle.getString("size");
            // For makeId "M1", styleNo "S2", lotId 3, color "Red" and size "L", this reads
            // 制单:M1,款号:S2,扎号:3,Red,L.
            styleTxt.setText("制单:" + makeId + ",款号:" +  styleNo + ",扎号:" + String.valueOf(lotId) + "," + color + "," + size);
            getServerData();
        }

    }

    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        changeBtn = (Button)findViewById(R.id.changeBtn);
        pListView = (ListView)findViewById(R.id.pListView);
        styleTxt = (TextView)findViewById(R.id.styleTxt);
        reasonTxt = (TextView) findViewById(R.id.reasonTxt);
    }


    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("makeId", makeId);
        // bedId and lotId are sent as decimal text, so bedId 5 becomes "5".
        params.put("bedId", String.valueOf(bedId));
        params.put("styleNo", styleNo);
        params.put("lotId", String.valueOf(lotId));
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getRegProList, params, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                pListJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(request);
    }

    public void getServerDataSuccess() {
        // pList is kept in a field because choosePro looks rows up by the tapped position, which
        // matches the order the adapter shows them in.
        pList = JsonUtil.jsonArrayToList(pListJOA);
        // The four keys map in order to the four text views of each row, so proId fills proIdTxt,
        // proName fills proNameTxt, and so on.
        SimpleAdapter plistAdapter = new SimpleAdapter(
                this,
                pList,
                R.layout.adapter_regprolist,
                new String[]{"proId", "proName", "empName", "qty"},
                new int[]{R.id.proIdTxt, R.id.proNameTxt, R.id.empNameTxt, R.id.qtyTxt}
        );
        pListView.setAdapter(plistAdapter);
    }

    public void btn_back(View v) {
        finish();
    }

    public void choosePro(int position) {
        // A row whose proId or proName is null throws here, since toString is called on the value
        // directly.
        currProId = pList.get(position).get("proId").toString();
        proName = pList.get(position).get("proName").toString();
        // A row with no empName leaves currEmp as "", which changeQty reports as a step with
        // nothing registered.
        currEmp = pList.get(position).get("empName") == null ? "" : pList.get(position).get("empName").toString();
    }

    public void checkPassword() {
        Intent intent = new Intent(this, TicketCheckManagerPasswordActivity.class);
        startActivityForResult(intent, CHECK_PASSWORD_requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password screen has to return "1" under "ren" for the flow to go on to the number
        // input; any other value ends it without a message.
        if (requestCode == CHECK_PASSWORD_requestCode && resultCode == RESULT_OK) {
            if (data.getExtras().getString("ren").equals("1")) {
                Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
                startActivityForResult(openIntent, CHANGE_QTY_requestCode);
            }
        }
        if (requestCode == CHANGE_QTY_requestCode && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("ren");
            // An empty entry from the number screen cancels the save; anything else is parsed as
            // the rework quantity.
            if (!result.equals("")) {
                int qty = Integer.valueOf(result);
                confrimchangeQty(qty);
            }
        }

    }

    public void changeQty() {
        // Checks run in order: an untapped list gives 未选择工序!, and a tapped row with no employee
        // gives 该工序未记账!.
        if (currProId.length() < 1) {
            DialogUtil.show(act, "未选择工序!");
        } else if (currEmp.length() < 1) {
            DialogUtil.show(act, "该工序未记账!");
        } else {
            // With app.appPara11 "1" the manager password comes first; either path ends at the
            // same CHANGE_QTY result.
            if (app.appPara11.equals("1")) {
                checkPassword();
            } else {
                Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
                startActivityForResult(openIntent, CHANGE_QTY_requestCode);
            }
        }
    }

    public void confrimchangeQty(final int qty) {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String,String> params = new ArrayMap<>();
        // Both empId and empName are sent from currEmp, the row's empName value.
        params.put("empId", currEmp);
        params.put("empName", currEmp);
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("style", styleNo);
        params.put("lotId", String.valueOf(lotId));
        params.put("proId", currProId);
        params.put("proName", proName);
        params.put("qty", String.valueOf(qty));
        params.put("makeUser", app.loginUserName);
        params.put("color", color);
        params.put("size", size);
        params.put("floor","");
        // The reason is read at send time, so edits made after the quantity was entered are still
        // included.
        reasonMemo = reasonTxt.getText().toString();
        // A blank reason is replaced by 未填, so reasonMemo is never sent empty.
        if (reasonMemo == null || reasonMemo.length() < 1) {
            reasonMemo = "未填";
        }
        params.put("reasonMemo", reasonMemo);
        StringRequest request = HttpUtil.volley_get(this,R.string.url_saveRework, params, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                // The activity finishes only when the user confirms the success dialog, not as
                // soon as the save returns.
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("信息");
                builder.setMessage("登记成功!");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
            }
        });
        mQueue.add(request);
    }

}
