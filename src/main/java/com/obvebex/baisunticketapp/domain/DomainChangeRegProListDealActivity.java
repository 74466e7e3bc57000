/*
 * Lists the process steps recorded for one card and lets the user either cancel the record of a
 * selected step or change a quantity. Both actions are confirmed through child activities.
 * onCreate reads the card's keys from the intent extras and loads the list, and tapping a row sets
 * currProId and currEmp. cancelReg, once a recorded step is selected, always goes through the
 * manager password screen. changeQty goes through that screen only when app.appPara10 is "1" and
 * otherwise opens the number input directly. onActivityResult uses currAction to decide what
 * follows a passed password check, and both server calls end in a dialog that closes this screen.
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

public class DomainChangeRegProListDealActivity extends BaseActivity{
    //region "界面"
    private View titleBarView;
    private TextView titleNameTxt;
    private Button okBtn;
    private Button changeBtn;
    private ListView pListView;
    private TextView styleTxt;
    //endregion


    //region '参数'

    private int bedId;
    private int lotId;
    private String styleNo;
    private String makeId;
    private String color;
    private String size;
    /**
     * Both stay empty until a row is tapped; cancelReg treats an empty value as nothing selected.
     */
    public String currProId = "";
    public String currEmp = "";
    //endregion

    //region "主事件"
    final int CHECK_PASSWORD_requestCode = 0;
    final int CHANGE_QTY_requestCode = 1;
    /**
     * Set just before checkPassword so that onActivityResult knows which action asked for it; any
     * value other than cancelreg leads on to the quantity input.
     */
    private String currAction = "";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_change_regprolist_deal);

        initViews();

        titleNameTxt.setText("修改记账信息");

        okBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
               cancelReg();
            }
        });
        changeBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                changeQty();
            }
        });
        this.pListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choosePro(position);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is loaded and the list stays empty.
        if (bundle != null){
            makeId = bundle.getString("makeId");
            bedId = bundle.getInt("bedId");
            styleNo = bundle.getString("styleNo");
            lotId = bundle.getInt("lotId");
            color = bundle.getString("color");
            size = bundle.getString("size");

            styleTxt.setText("制单号:" + makeId + ",款号:" + styleNo + ",扎号:" + String.valueOf(lotId) + ",颜色:" + color);

            getServerData();
        }
    }


    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        okBtn = (Button) this.findViewById(R.id.okBtn);
        changeBtn = (Button) this.findViewById(R.id.changeBtn);
        pListView = (ListView) this.findViewById(R.id.pListView);

        styleTxt = (TextView) this.findViewById(R.id.styleTxt);
    }
    //endregion

    //region '获取工序'
    public JSONArray pListJOA;
    public List<Map<String, Object>> pList;
    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        // The card keys from the extras select which steps the server returns.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("styleNo", styleNo);
        params.put("lotId", String.valueOf(lotId));

        StringRequest request = HttpUtil.volley_get(this, R.string.url_getRegProList, params, new HttpUtil.SuccessResponse() {
            public void onSuccessResponse(Msg msg) {
                pListJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(request);
    }

    public void getServerDataSuccess() {
        pList = JsonUtil.jsonArrayToList(pListJOA);
        // The key array and the id array pair up by index: proId goes to proIdTxt, proName to
        // proNameTxt, empName to empNameTxt and qty to qtyTxt.
        SimpleAdapter plistAdapter = new SimpleAdapter(this, pList, R.layout.adapter_regprolist,
                new String[]{"proId", "proName", "empName", "qty"},
                new int[]{R.id.proIdTxt, R.id.proNameTxt, R.id.empNameTxt, R.id.qtyTxt});
        pListView.setAdapter(plistAdapter);
    }
    //endregion

    public void btn_back(View v) {
        this.finish();
    }

    public void cancelReg(){
        // Checks run in order: a step must be selected, and that step must have an employee
        // recorded against it.
        if (this.currProId.length()<1){
            DialogUtil.show(act,"未选择工序!");
            return;
        }
        if (currEmp.length() <1){
            DialogUtil.show(act,"该工序未记账!");
            return;
        }
        currAction="cancelreg";
        checkPassword();
    }

    public void choosePro(int position){
        currProId = pList.get(position).get("proId").toString();
        // A row whose empName is null counts as not recorded. currEmp is then left empty, so
        // cancelReg stops at its second check.
        currEmp = (pList.get(position).get("empName") == null)?"":pList.get(position).get("empName").toString();
    }

    public void checkPassword(){
        Intent intent = new Intent(this , TicketCheckManagerPasswordActivity.class);
        startActivityForResult(intent,CHECK_PASSWORD_requestCode);
    }

    //region '返回事件'
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // The password screen returns its verdict under "ren". Only "1" continues; any other
        // value, or a result other than RESULT_OK, ends the action without a message.
        if (requestCode == CHECK_PASSWORD_requestCode){
            if(resultCode == RESULT_OK){
                Bundle bundle=data.getExtras();
                String ren = bundle.getString("ren");
                if (ren.equals("1")){
                    if (currAction.equals("cancelreg")){
                        confrimCancelReg();
                    }else{
                        Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
                        startActivityForResult(openIntent, CHANGE_QTY_requestCode);
                    }
                }
            }
        }

        // The number screen also answers under "ren". An empty answer is ignored, and any other
        // answer is parsed as an int, so "12" becomes 12.
        if (requestCode == CHANGE_QTY_requestCode){
            if (resultCode == RESULT_OK){
                Bundle bundle=data.getExtras();
                String result = bundle.getString("ren");
                if (!result.equals("")){
                    int qty = Integer.valueOf(result);
                    confrimchangeQty(qty);
                }
            }
        }
    }

    //endregion

    public void confrimCancelReg(){
        // The request queue is created on the first request and reused.
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String,String> params = new ArrayMap<String, String>();
        // The record is identified by the card keys plus the selected currProId. The style is sent
        // under the key "style", whereas the list request used "styleNo".
        params.put("makeId",makeId);
        params.put("bedId",String.valueOf(bedId));
        params.put("style",styleNo);
        params.put("lotId",String.valueOf(lotId));
        params.put("proId",currProId);

        StringRequest request = HttpUtil.volley_get(this, R.string.url_unSaveTicket, params, new HttpUtil.SuccessResponse(){
            public void onSuccessResponse(Msg msg){
                AlertDialog.Builder alert = new AlertDialog.Builder(act);
                alert.setTitle("信息");
                alert.setMessage("撤销计账成功!");
                alert.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface di, int i){
                        di.dismiss();
                        // After confirmation the screen closes instead of reloading its list.
                        finish();
                    }
                });
                alert.create().show();
            }
        });
        mQueue.add(request);
    }


    public void changeQty(){
        // When appPara10 is "1" the quantity change needs a manager password first; any other
        // value skips straight to the number input.
        if (app.appPara10.equals("1")) {
            currAction = "changeqty";
            checkPassword();
        }else{
            Intent openIntent = new Intent(this, CommonInputNumberActivity.class);
            startActivityForResult(openIntent, CHANGE_QTY_requestCode);
        }
    }

    public void confrimchangeQty(int qty){

        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String,String> params = new ArrayMap<String, String>();
        // Sends the card keys together with the quantity entered on the number screen.
        params.put("makeId",makeId);
        params.put("bedId",String.valueOf(bedId));
        params.put("style",styleNo);
        params.put("lotId",String.valueOf(lotId));
        params.put("qty",String.valueOf(qty));

        StringRequest request = HttpUtil.volley_get(this, R.string.url_changeRegQty, params, new HttpUtil.SuccessResponse(){
            public void onSuccessResponse(Msg msg){
                AlertDialog.Builder alert = new AlertDialog.Builder(act);
                alert.setTitle("信息");
                alert.setMessage("修改成功!");
                alert.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface di, int i){
                        di.dismiss();
                        // As with cancelling, a success closes this screen once the user confirms.
                        finish();
                    }
                });
                alert.create().show();
            }
        });
        mQueue.add(request);
    }
}
