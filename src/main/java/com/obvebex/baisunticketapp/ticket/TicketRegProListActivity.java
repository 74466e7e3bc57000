/*
 * Shows the processes booked on one ticket, identified by makeId, bedId, styleNo and lotId, and
 * lets a manager undo the booking on one of them. The ticket keys arrive in the launching intent
 * and drive a server query; its JSON array is turned into a list and bound to the list view.
 * Tapping a row stores its process id and employee name. The cancel button checks both values and
 * then starts TicketCheckManagerPasswordActivity. The undo request is sent only when that activity
 * returns OK with "ren" equal to "1", and its success dialog closes this screen.
 */
package com.obvebex.baisunticketapp.ticket;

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
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TicketRegProListActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;

    private ListView pListView;

    /**
     * pList is built from pListJOA and backs the adapter, so a position passed to choosePro
     * indexes the same row that is shown on screen.
     */
    public JSONArray pListJOA;
    public List<Map<String, Object>> pList;

    private Button okBtn;

    private String makeId;
    private int bedId;
    private String styleNo;
    private int lotId;
    private String color;
    private String size;
    /**
     * Selection state read by cancelReg. Both start empty, so pressing the button before any tap
     * reports that no process was chosen.
     */
    public String currProId;
    public String currEmp;

    private TextView styleTxt;

    final int CHECK_PASSWORD_requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.currProId = "";
        this.currEmp = "";

        setContentView(R.layout.activity_ticket_regprolist);

        this.initViews();
        titleNameTxt.setText("记账信息");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelReg();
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
        // Without extras nothing is loaded and the list stays empty. Missing ints read as 0 and
        // missing strings as null, which the header line then shows as "null".
        if (bundle != null) {
            this.makeId = bundle.getString("makeId");
            this.bedId = bundle.getInt("bedId");
            this.styleNo = bundle.getString("styleNo");
            this.lotId = bundle.getInt("lotId");
            this.color = bundle.getString("color");
            this.size = bundle.getString("size");

            styleTxt.setText("制单号:" + this.makeId + ",款号:" + this.styleNo + ",扎号:" + String.valueOf(this.lotId) + ",颜色:" + this.color);

            this.getServerData();
        }

    }

    public void initViews() {

        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

        okBtn = (Button) findViewById(R.id.okBtn);

        pListView = (ListView) findViewById(R.id.pListView);

        styleTxt = (TextView) findViewById(R.id.styleTxt);

    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("makeId", this.makeId);
        params.put("bedId", String.valueOf(this.bedId));
        params.put("styleNo", this.styleNo);
        params.put("lotId", String.valueOf(this.lotId));

        StringRequest request = HttpUtil.volley_get(this, R.string.url_getRegProList
                , params, new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        TicketRegProListActivity.this.pListJOA = (JSONArray) msg.obj();
                        TicketRegProListActivity.this.getServerDataSuccess();
                    }
                });
        mQueue.add(request);
    }

    public void getServerDataSuccess() {
        // The adapter maps keys to views pairwise in order: proId fills proIdTxt, proName fills
        // proNameTxt, empName fills empNameTxt and qty fills qtyTxt.
        pList = JsonUtil.jsonArrayToList(pListJOA);

        SimpleAdapter plistAdapter = new SimpleAdapter(this, pList,
                R.layout.adapter_regprolist, new String[]{"proId", "proName"
                , "empName", "qty"},
                new int[]{R.id.proIdTxt, R.id.proNameTxt
                        , R.id.empNameTxt, R.id.qtyTxt});

        pListView.setAdapter(plistAdapter);

    }

    public void btn_back(View view) {
        this.finish();
    }

    public void cancelReg() {
        // Both checks must pass: a process must be selected, and it must already carry an employee
        // name, which marks a booking that can be undone.
        if (this.currProId.length() < 1) {
            DialogUtil.show(act, "未选择工序!");
            return;
        }
        if (this.currEmp.length() < 1) {
            DialogUtil.show(act, "该工序未记账!");
            return;
        }
        this.checkPassword();
    }

    public void choosePro(int position) {
        this.currProId = pList.get(position).get("proId").toString();
        // A row without empName gives an empty currEmp. For example, a row with proId 12 and no
        // empName selects process 12, but cancelReg then refuses it.
        this.currEmp = pList.get(position).get("empName") == null ? "" : pList.get(position).get("empName").toString();

    }

    public void checkPassword() {
        Intent intent = new Intent(this, TicketCheckManagerPasswordActivity.class);
        startActivityForResult(intent, CHECK_PASSWORD_requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is ignored, and any ren value other than "1" ends here without a
        // message, so no undo request is sent.
        if (requestCode == CHECK_PASSWORD_requestCode && resultCode == RESULT_OK) {
            String ren = data.getExtras().getString("ren");
            if (ren.equals("1")) {
                this.confrimCancelReg();
            }
        }
    }

    public void confrimCancelReg() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        // The request names the same ticket as getServerData plus the selected process id. Here
        // the style number goes under the key style.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("makeId", this.makeId);
        params.put("bedId", String.valueOf(this.bedId));
        params.put("style", this.styleNo);
        params.put("lotId", String.valueOf(this.lotId));
        params.put("proId", this.currProId);

        StringRequest request = HttpUtil.volley_get(this, R.string.url_unSaveTicket
                , params, new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setTitle("信息");
                        builder.setMessage("撤销计账成功!");
                        // The screen closes only after the user confirms the success dialog. The
                        // list is not reloaded.
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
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
