/*
 * First step of rework registration: finds a card by a typed or scanned number, checks that its
 * record is complete, and opens DomainReworkDealActivity with it. A tap on the confirm button or a
 * RESULT_OK from the scanner both lead to getServerData. Its callback fills serverData,
 * getServerDataSuccess copies the fields out, and query runs only if all of them parsed. Apart
 * from the title text, the flow is the same as in DomainQueryRegProListActivity; only the opened
 * screen differs.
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

public class DomainReworkActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private EditText barcodeTxt;
    private Button inputBarcodeOkBtn;
    private ImageView scanBtn;
    private Button inputEmpOkBtn;
    private String currBarcode;
    private TextView empNameTxt;
    private EditText empIdTxt;
    private String empId;
    private String empName;
    public String makeId;
    public int bedId;
    public String styleNo;
    public int lotId;
    public int qty;
    public String color;
    public String size;
    public JSONObject serverData;
    public String proName;
    public int proId;
    public String proIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_rework);
        initViews();
        titleNameTxt.setText("返工登记");
        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBarcodeOk();
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcode();
            }
        });
    }

    /**
     * Looks up the four views the listeners and inputBarcodeOk use; it must run before onCreate
     * sets those listeners.
     */
    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        barcodeTxt = (EditText)findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button)findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = (ImageView)findViewById(R.id.scanBtn);
    }

    public void inputBarcodeOk() {
        currBarcode = barcodeTxt.getText().toString();
        // Nothing is sent while the box is empty; untrimmed text such as a single space still
        // counts as a number.
        if (currBarcode.length() >= 1) {
            getServerData(currBarcode);
        }
    }

    public void scanBarcode() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // onActivityResult ignores this request code 0 and acts on any RESULT_OK.
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            // The scanned code arrives under the extras key "result" and takes the same path as a
            // typed number.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            getServerData(scanResult);
        }
    }

    /**
     * empId is sent empty, so lookup is by cardNo alone. The first call builds the request queue.
     */
    private void getServerData(String cardNo) {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("empId", "");
        params.put("cardNo", cardNo);
        StringRequest request = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg msg) {
                // The payload is cast to a JSONObject, so one record per card is assumed here.
                serverData = (JSONObject) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(request);
    }

    /**
     * A missing key, or a bedId, lotId or qty that does not parse to int, shows the
     * incomplete-data message and opens nothing.
     */
    public void getServerDataSuccess() {
        try {
            makeId = serverData.getString("makeId");
            bedId = Integer.parseInt(serverData.getString("bedId"));
            // The server key "style" is stored as styleNo and forwarded as "styleNo".
            styleNo = serverData.getString("style");
            lotId = Integer.parseInt(serverData.getString("lotId"));
            qty = Integer.parseInt(serverData.getString("qty"));
            color = serverData.getString("color");
            size = serverData.getString("size");
            //完成
            query();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
        }
    }

    public void query() {
        // DomainReworkDealActivity.onCreate reads these same six keys, bedId and lotId through
        // getInt, so a key renamed here must also be renamed there or that screen gets null or 0.
        Bundle para = new Bundle();
        para.putString("makeId",this.makeId);
        para.putInt("bedId",this.bedId);
        para.putString("styleNo",this.styleNo);
        para.putInt("lotId",this.lotId);
        para.putString("color",this.color);
        para.putString("size",this.size);
        openWinowWithPara(DomainReworkDealActivity.class,para);
    }


    public void btn_back(View v) {
        // Returns to the previous screen without sending anything.
        finish();
    }

}
