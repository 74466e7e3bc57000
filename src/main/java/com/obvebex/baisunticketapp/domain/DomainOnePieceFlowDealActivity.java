/*
 * Runs a single-piece-flow piece-count screen. A cut-piece card code comes in by typing (then the
 * confirm button or Enter) or by a camera scan through CaptureActivity, and getCaipianData looks
 * it up on the server. getCaipianDataSuccess copies the returned JSON into the public card fields
 * and the text views. From then on the views are the source of values: save and unSave read them
 * back, check them, and POST them to the save or undo endpoint. The card fields, serverData, and
 * the request queue and progress dialog from BaseActivity are shared across these steps, and the
 * views must hold a loaded card before either POST can run.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainOnePieceFlowDealActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;
    private EditText barcodeTxt; //条形码编号
    private Button inputBarcodeOkBtn;//确定
    private ImageView scanCaipianBtn;//扫描按钮
    private Button delCardBtn; //删除所选裁片卡
    private TextView makeIdTxt;//制单号
    private TextView styleCodeTxt;//款号
    private TextView bedIdTxt;//床次
    private TextView lotTxt;//扎号
    private TextView qtyTxt;//数量
    private Button saveBtn;
    private Button cancelBtn;
    /**
     * Set by the lookup callback just before getCaipianDataSuccess reads it, so it holds the
     * object from the most recent successful lookup.
     */
    public JSONObject serverData;//从服务器返回的数据集
    /**
     * Holds the code being looked up, whether typed or scanned; getCaipianData sends it as cardNo.
     */
    private String currBarcode; // 当前条形码的值

    //裁片数据
    public String makeId;//制单号
    public int proId;//当前工序编号
    public String proIds;//可做工序的编号集
    public String proName;//当前工序名称
    public int bedId;//床次
    public String styleNo;//款号
    public int lotId;//扎号
    public String color;//色
    public String size;//尺码
    public int qty;//本扎数量
    /**
     * Reset to 0 when each lookup starts and set to qty only after a card parses fully, so it
     * stays 0 while a lookup is pending or after a failed one.
     */
    public int lotQty;//待扫次数

    private final int requestCodeEmp = 0;
    /**
     * The only request code that onActivityResult checks; it tags the camera scan.
     */
    private final int requestCodeCaipian = 1;
    private final int requestCodeMakeId = 2;
    private final int requestCodePro = 3;

    protected void onCreate(Bundle savedInstanceSate){
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.activity_domain_onepieceflow_deal);
        // Must run after setContentView and before any listener is attached below, because the
        // view fields are null until it fills them.
        initViews();

        titleNameTxt.setText("单件流记件");
        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBarcodeOk();
            }
        });
        scanCaipianBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scanCaipian();
            }
        });
        delCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delCard();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unSave();
            }
        });
        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter produces both a down and an up event. The lookup runs only on the non-down
                // one, so one press fires once, while returning true for both keeps the text box
                // from handling Enter itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    //回车键
                    if(event.getAction() != KeyEvent.ACTION_DOWN){
                        inputBarcodeOk();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //初始化页面控件
    public void initViews(){
        titleBarView = (View)findViewById(R.id.titlebar);
        // The title text sits inside the title bar view, so it is looked up from that view rather
        // than from the activity.
        titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
        barcodeTxt = (EditText)findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button)findViewById(R.id.inputBarcodeOkBtn);
        scanCaipianBtn = (ImageView)findViewById(R.id.scanCaipianBtn);
        delCardBtn = (Button)findViewById(R.id.delCardBtn);
        makeIdTxt = (TextView)findViewById(R.id.makeIdTxt);
        qtyTxt = (TextView)findViewById(R.id.qtyTxt);
        saveBtn = (Button)findViewById(R.id.saveBtn);
        cancelBtn = (Button)findViewById(R.id.cancelBtn);
        styleCodeTxt = (TextView)findViewById(R.id.styleCodeTxt);
        bedIdTxt = (TextView)findViewById(R.id.bedIdTxt);
        lotTxt = (TextView)findViewById(R.id.lotTxt);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //手工输入条形码确定
    public void inputBarcodeOk(){
        currBarcode = barcodeTxt.getText().toString();
        // Empty input is ignored without a message.
        if (currBarcode.length() < 1){
            return;
        }
        // Codes shorter than 8 characters are rejected locally. For example, "1234567" (7
        // characters) shows the mismatch dialog, while "12345678" goes to the server.
        if (currBarcode.length() < 8) {
            DialogUtil.show(act, "数据不相符!");
        } else {
            getCaipianData();
        }
    }

    //点击扫码打开摄像头扫裁片二维码
    public void scanCaipian(){
        Intent openCameraIntent = new Intent(DomainOnePieceFlowDealActivity.this,CaptureActivity.class);
        // The scan result comes back through onActivityResult, tagged with requestCodeCaipian.
        startActivityForResult(openCameraIntent, requestCodeCaipian);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is used; a cancelled scan or any other request code leaves the
        // current card untouched.
        if (requestCode == requestCodeCaipian && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            // The scanned text arrives under the "result" extra and replaces any typed code as
            // currBarcode.
            String scanResult = bundle.getString("result");
            currBarcode = scanResult;
            getCaipianData();
        }
    }

    //保存
    public void save(){
        // Empty views mean no card is loaded, for example after a successful save cleared them, so
        // these checks stop a second save of the same card.
        if (bedIdTxt.getText()==null || bedIdTxt.getText().toString().equals("")){
            DialogUtil.show(act,"没有床次!");
            return;
        }
        if (lotTxt.getText()==null || lotTxt.getText().toString().equals("")){
            DialogUtil.show(act,"没有扎号!");
            return;
        }
        if (qtyTxt.getText()==null || qtyTxt.getText().toString().equals("")){
            DialogUtil.show(act,"没有数量!");
            return;
        }
        makeId = makeIdTxt.getText() == null ? "" : makeIdTxt.getText().toString();
        // These views are filled only with values that already passed parseInt in
        // getCaipianDataSuccess, so Integer.valueOf sees digit strings here; for example, a bed
        // shown as "007" becomes 7.
        bedId = bedIdTxt.getText()==null ? 0 : Integer.valueOf(bedIdTxt.getText().toString());
        styleNo = styleCodeTxt.getText()==null ? "" : styleCodeTxt.getText().toString();
        lotId = lotTxt.getText()==null ? -1 : Integer.valueOf(lotTxt.getText().toString());
        qty = qtyTxt.getText()==null ? 0 : Integer.valueOf(qtyTxt.getText().toString());
        if (makeId.length() < 1){
            DialogUtil.show(act,"没有制单号!");
            return;
        }
        if (styleNo.length() < 1){
            DialogUtil.show(act,"没有款号!");
            return;
        }
        // Bed and quantity must be at least 1. Lot 0 passes, and only a negative lot fails.
        if (bedId < 1){
            DialogUtil.show(act,"没有床次!");
            return;
        }
        if (lotId < 0){
            DialogUtil.show(act,"没有扎号!");
            return;
        }
        if (qty < 1){
            DialogUtil.show(act,"没有数量!");
            return;
        }
        // Hiding both buttons blocks a second save or undo while this request is in flight; every
        // response and error path below shows them again.
        saveBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("makeId", makeId); // 制单号
        params.put("bedId", String.valueOf(bedId)); // 床次
        params.put("style", styleNo); // 款号
        params.put("lotId", String.valueOf(lotId)); // 扎号
        // Colour, size, floor, worker and process name go as blanks and the process id as "0"; the
        // colour, size and process loaded from the card are not sent.
        params.put("color", ""); // 色
        params.put("size", ""); // 尺码
        params.put("floor", ""); // 层数
        params.put("qty", String.valueOf(qty)); // 数量
        params.put("proId", "0");// 工序ID
        params.put("empId", ""); // 工号
        params.put("proName", "");// 工序名称
        StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl());
        urlStr.append(ctx.getResources().getString(R.string.url_saveOnePiece));
        // Volley builds the POST form body from getParams, which returns the final map filled
        // above.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onHttpRequestOver();

                        Msg msg = new Msg(response);
                        int status = msg.getStatus();
                        // Status 1 clears the card views, so the next save or undo needs a new
                        // lookup. Statuses 21 and 23 get their own messages, and any other value
                        // gets a generic one.
                        if (status == 1){
                            makeIdTxt.setText("");
                            bedIdTxt.setText("");
                            styleCodeTxt.setText("");
                            lotTxt.setText("");
                            qtyTxt.setText("");
                            saveBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.VISIBLE);
                            DialogUtil.show(act, "保存成功!");
                        } else {
                            if (status == 21) {
                                DialogUtil.show(act, "错误:没有对应的裁片记录!");
                            } else if (status == 23) {
                                DialogUtil.show(act, "错误:数量超出范围!");
                            } else {
                                DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
                            }
                            saveBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onHttpRequestOver();
                DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
                saveBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Sets a 10 s timeout with one retry. With multiplier 1.0, Volley grows the timeout by
        // itself, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    //删除所选裁片卡
    public void delCard(){
        // Clears only the code box and puts focus back on it for the next entry. The card values
        // shown below stay until a save, an undo or a new lookup replaces them.
        barcodeTxt.setText("");
        barcodeTxt.setFocusable(true);
        barcodeTxt.setFocusableInTouchMode(true);
        barcodeTxt.requestFocus();
        barcodeTxt.requestFocusFromTouch();
    }

    //返回事件
    public void btn_back(View v){
        // The public method taking a View is the form Android needs for a handler named in a
        // layout's android:onClick attribute.
        finish();
    }

    //根据二维码获取裁片数据
    private void getCaipianData(){
        // Cleared before the request so that lotQty does not carry over from the previous card.
        lotQty = 0;
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("empId", "");
        params.put("cardNo", currBarcode);
        // Sends the code as cardNo with a blank empId; the success callback receives the parsed
        // Msg.
        StringRequest request = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        // The payload is cast to JSONObject and stored in serverData, which
                        // getCaipianDataSuccess then reads.
                        serverData = (JSONObject)msg.obj();
                        getCaipianDataSuccess();
                    }
                });
        mQueue.add(request);
    }

    //获取裁片数据成功后执行事件
    public void getCaipianDataSuccess(){
        // Fields are assigned in order, so a missing key or a non-numeric bed, lot, quantity or
        // process part-way through leaves the earlier members updated. The text views are set only
        // after every key has been read, so in that case the screen keeps the previous card.
        try {
            makeId = serverData.getString("makeId");
            bedId = Integer.parseInt(serverData.getString("bedId"));
            styleNo = serverData.getString("style");
            lotId = Integer.parseInt(serverData.getString("lotId"));
            qty = Integer.parseInt(serverData.getString("qty"));
            color = serverData.getString("color");
            size = serverData.getString("size");
            proId = Integer.parseInt(serverData.getString("proId"));
            proName = serverData.getString("proName");
            proIds = serverData.getString("proIds");
            styleCodeTxt.setText(styleNo);
            makeIdTxt.setText(makeId);
            // The views show the server's strings rather than the parsed ints. For example, "007"
            // is displayed as is while bedId holds 7; save and unSave parse it back to the same
            // number.
            bedIdTxt.setText(serverData.getString("bedId"));
            lotTxt.setText(serverData.getString("lotId"));
            qtyTxt.setText(serverData.getString("qty"));
            // Assigned last, so lotQty equals qty only when every key above was read and parsed.
            lotQty = qty;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
        }
    }

    //撤销保存
    public void unSave(){
        // Applies the same checks and parsing as save: the undo needs a loaded card and sends it
        // with the same fixed blanks and process id "0".
        if (bedIdTxt.getText() == null || bedIdTxt.getText().toString().equals("")){
            DialogUtil.show(act, "没有床次!");
            return;
        }
        if (lotTxt.getText() == null || lotTxt.getText().toString().equals("")){
            DialogUtil.show(act, "没有扎号!");
            return;
        }
        if (qtyTxt.getText() == null || qtyTxt.getText().toString().equals("")){
            DialogUtil.show(act, "没有数量!");
            return;
        }
        makeId = makeIdTxt.getText() == null ? "" : makeIdTxt.getText().toString();
        bedId = bedIdTxt.getText() == null ? 0 : Integer.valueOf(bedIdTxt.getText().toString());
        styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
        lotId = lotTxt.getText() == null ? -1 : Integer.valueOf(lotTxt.getText().toString());
        qty = qtyTxt.getText() == null ? 0 : Integer.valueOf(qtyTxt.getText().toString());
        if (makeId.length() < 1){
            DialogUtil.show(act, "没有制单号!");
            return;
        }
        if (styleNo.length() < 1){
            DialogUtil.show(act, "没有款号!");
            return;
        }
        if (bedId < 1){
            DialogUtil.show(act, "没有床次!");
            return;
        }
        if (lotId < 0){
            DialogUtil.show(act, "没有扎号!");
            return;
        }
        if (qty < 1){
            DialogUtil.show(act, "没有数量!");
            return;
        }
        // The buttons stay hidden until the response or error listener restores them, as in save.
        saveBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("makeId", makeId); // 制单号
        params.put("bedId", String.valueOf(bedId)); //床次
        params.put("style", styleNo); //款号
        params.put("lotId", String.valueOf(lotId));//扎号
        params.put("color", ""); //颜色
        params.put("size", ""); //尺码
        params.put("floor", ""); //层数
        params.put("qty", String.valueOf(qty)); //数量
        params.put("proId", "0"); //工序ID
        params.put("empId", ""); //工号
        params.put("proName", ""); //工序名称

        StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl());
        // Only the endpoint differs from save; the body and status handling match, apart from the
        // success message.
        urlStr.append(ctx.getResources().getString(R.string.url_unSaveOnePiece));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onHttpRequestOver();
                        Msg msg = new Msg(response);
                        int status = msg.getStatus();
                        // Status 1 clears the views, so undoing the same card twice needs a new
                        // lookup in between.
                        if (status == 1) {
                            makeIdTxt.setText("");
                            bedIdTxt.setText("");
                            styleCodeTxt.setText("");
                            lotTxt.setText("");
                            qtyTxt.setText("");
                            saveBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.VISIBLE);
                            DialogUtil.show(act, "操作成功!");
                        } else {
                            if (status == 21) {
                                DialogUtil.show(act, "错误:没有对应的裁片记录!");
                            } else if (status == 23) {
                                DialogUtil.show(act, "错误:数量超出范围!");
                            } else {
                                DialogUtil.show(act, "错误:数据出错,请稍后再试!");
                            }
                            saveBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onHttpRequestOver();
                DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
                saveBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Uses the same policy as save: a 10 s first attempt and one retry at 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }
}
