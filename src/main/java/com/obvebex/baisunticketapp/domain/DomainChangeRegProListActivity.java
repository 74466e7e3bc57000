/*
 * Looks up a card by its barcode, which is either typed in or returned by the scanner activity,
 * and opens DomainChangeRegProListDealActivity with the card's details. Both entry paths end in
 * getServerData. Its success callback stores the returned JSON object in serverData.
 * getServerDataSuccess then copies the needed fields into the public fields, and query packs them
 * into a Bundle for the next screen.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainChangeRegProListActivity extends BaseActivity {
    //region "界面"
    private View titleBarView;
    private TextView titleNameTxt;
    private EditText barcodeTxt;
    private Button inputBarcodeOkBtn;
    private ImageView scanBtn;
    private EditText empIdTxt;
    private TextView empNameTxt;
    private Button inputEmpOkBtn;
    //endregion

    //region '参数'
    private String empId;
    private String empName;

    /**
     * Holds only typed-in input; a scanned code goes straight to getServerData without being
     * stored.
     */
    private String currBarcode;
    public String makeId;
    public int bedId;
    public int qty;
    public String styleNo;
    public int lotId;
    public String color;
    public String size;
    public String proIds;
    public int proId;
    public String proName;
    public JSONObject serverData;
    //endregion

    //region "主事件"
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_change_regprolist);

        initViews();

        titleNameTxt.setText("修改记账信息");

        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                inputBarcodeOk();
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                scanBarcode();
            }
        });
    }


    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        barcodeTxt = (EditText) this.findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button) this.findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = (ImageView) this.findViewById(R.id.scanBtn);
    }
    //endregion

    //region '扫条形码'
    public void inputBarcodeOk(){
        currBarcode = this.barcodeTxt.getText().toString();
        // An empty field sends no request.
        if (currBarcode.length() < 1) return;
        getServerData(currBarcode);
    }

    public void scanBarcode(){
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // This is the only startActivityForResult call in this class, so onActivityResult does not
        // check the request code.
        startActivityForResult(openCameraIntent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled scan does not return RESULT_OK and is ignored. The scanner puts its text
        // under the "result" key.
        if (resultCode == RESULT_OK) { //处理扫描结果
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            getServerData(scanResult);
        }
    }

    //endregion


    //region "获取裁片信息"

    private void getServerData(String cardNo) {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // empId is sent as an empty string; only cardNo picks the card.
        params.put("empId", "");
        params.put("cardNo", cardNo);

        StringRequest request = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params, new HttpUtil.SuccessResponse() {
            public void onSuccessResponse(Msg msg) {
                serverData = (JSONObject) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(request);
    }

    public void getServerDataSuccess() {
        // A missing field, or a bedId, lotId or qty that is not a whole number, shows the dialog
        // below.
        try {
            makeId = serverData.getString("makeId");
            // The server sends these numbers as strings, so they are read with getString and
            // parsed. For example "12" becomes 12.
            bedId = Integer.parseInt(serverData.getString("bedId"));
            styleNo = serverData.getString("style");
            lotId = Integer.parseInt(serverData.getString("lotId"));
            qty = Integer.parseInt(serverData.getString("qty"));
            color = serverData.getString("color");
            size = serverData.getString("size");
            query();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
        }
    }
    //endregion

    public void query(){
        // The keys are passed by name and the receiving activity reads the same names in its
        // onCreate, so renaming one side means renaming the other as well.
        Bundle para = new Bundle();
        para.putString("makeId",makeId);
        para.putInt("bedId",bedId);
        para.putString("styleNo",styleNo);
        para.putInt("lotId",lotId);
        para.putString("color",color);
        para.putString("size",size);
        openWinowWithPara(DomainChangeRegProListDealActivity.class, para);
    }



    public void btn_back(View v) {
        this.finish();
    }
}
