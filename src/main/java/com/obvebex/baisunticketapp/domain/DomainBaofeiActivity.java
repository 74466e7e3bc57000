/*
 * Starts a scrap registration from a cut-piece card barcode, either typed or read by the camera
 * scanner. Both paths call getServerData, which looks up the card on the server. On success,
 * makeId, bedId, style, lotId, qty, color and size are copied into fields and forwarded in a
 * bundle to DomainBaofeiDealActivity, where the quantity is entered. If a field is missing or a
 * number will not parse, a dialog is shown and nothing opens.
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

/**
 * 报废
 */
public class DomainBaofeiActivity extends BaseActivity {

    //views-----------------------------------------
    private View titleBarView;
    private TextView titleNameTxt;

    private EditText empIdTxt, barcodeTxt;
    private TextView empNameTxt;
    private Button inputEmpOkBtn, inputBarcodeOkBtn;
    private ImageView scanBtn;

    //variables------------------------------------------
    public JSONObject serverData;
    private String empId, empName, currBarcode;

    /**
     * Filled from the card lookup in getServerDataSuccess and forwarded by query().
     */
    public String makeId, styleNo, color, size;
    public int bedId, lotId, qty;
    public String proIds, proName;
    public int proId;

    //life cycle--------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_baofei);
        this.initViews();
        this.titleNameTxt.setText("报废登记");

        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputBarcodeOk();
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });

    }

    //init views----------------------------------------
    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

        barcodeTxt = findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = findViewById(R.id.scanBtn);
    }

    //event porcess---------------------------------------
    public void btn_back(View view) {
        finish();
    }

    public void inputBarcodeOk() {
        this.currBarcode = barcodeTxt.getText().toString();
        // An empty barcode does nothing, and no request is sent.
        if (this.currBarcode.length() < 1) {
            return;
        }
        if (this.currBarcode.length() > 1) {
        }

        getServerData(this.currBarcode);
    }

    public void scanBarcode() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // Request code 0. onActivityResult does not check it, because the scanner is the only
        // screen started for a result here.
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（按条码查询裁片）
        if (resultCode == RESULT_OK) {
            // The scanner returns its text under the "result" extra.
            String scanResult = data.getExtras().getString("result");
            getServerData(scanResult);
        }
    }

    //http process
    private void getServerData(String cardNo) {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // empId is sent empty, so the lookup is by card number alone.
        map.put("empId", "");
        map.put("cardNo", cardNo);

        StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                serverData = (JSONObject) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(stringRequest);
    }

    public void getServerDataSuccess() {
        try {
            this.makeId = serverData.getString("makeId");
            // Numbers arrive as strings and are parsed: "12" becomes 12, while "" or "12a" throws
            // NumberFormatException and lands in the catch.
            this.bedId = Integer.parseInt(serverData.getString("bedId"));
            this.styleNo = serverData.getString("style");
            this.lotId = Integer.parseInt(serverData.getString("lotId"));
            // qty is parsed and checked here, so a bad value fails the whole lookup, though
            // query() does not forward it.
            this.qty = Integer.parseInt(this.serverData.getString("qty"));
            this.color = this.serverData.getString("color");
            this.size = this.serverData.getString("size");

            this.query();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            DialogUtil.show(this.act, "提示:该裁片数据不完整,请联系管理员人员.");
            // Returning here keeps the screen on the barcode step, so another card can be tried.
            return;
        }
    }

    public void query() {
        //打开报废处理界面
        Bundle para = new Bundle();
        // The keys must match what DomainBaofeiDealActivity reads. The server's "style" value is
        // passed on as "styleNo".
        para.putString("makeId", makeId);
        para.putInt("bedId", bedId);
        para.putString("styleNo", styleNo);
        para.putInt("lotId", lotId);
        para.putString("color", color);
        para.putString("size", size);

        openWinowWithPara(DomainBaofeiDealActivity.class, para);
    }
}
