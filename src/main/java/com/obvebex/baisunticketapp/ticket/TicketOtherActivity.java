/*
 * Records piecework for another worker. An employee number must first be resolved to a name by a
 * server lookup, and only then can a ticket barcode be typed or scanned. The employee number comes
 * from its text field or from CaptureActivity started with requestCodeEmp. The barcode comes from
 * its field or from CaptureActivity started with requestCodeCaipian, and onActivityResult tells
 * the two apart. The name shown in empNameTxt is the gate: inputEmpOk clears it and only a
 * successful lookup fills it, while inputBarcodeOk and scanBarcode refuse to go on while it is
 * empty. Accepted barcodes go to TicketEmpAlloScanedActivity with way "2" and the employee id and
 * name.
 */
package com.obvebex.baisunticketapp.ticket;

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

public class TicketOtherActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private EditText barcodeTxt;
    private EditText empIdTxt;

    private ImageView scanBtn;
    private Button delCardBtn;
    private Button delEmpBtn;
    private Button scanEmpBtn;
    private Button inputEmpOkBtn;
    private TextView empNameTxt;
    private Button inputBarcodeOkBtn;

    private String currBarcode;

    /**
     * Copies of the employee fields, refreshed from the views before each barcode step.
     * onActivityResult reads them after a barcode scan, so scanBarcode must set them before it
     * launches the scanner.
     */
    private String empId;
    private String empName;

    /**
     * Request codes that let onActivityResult tell an employee scan (0) from a barcode scan (1).
     */
    private final int requestCodeEmp = 0;
    private final int requestCodeCaipian = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_other);
        this.initViews();
        // Starts with no resolved employee, so barcode entry stays blocked until a lookup
        // succeeds.
        empNameTxt.setText("");
        titleNameTxt.setText("代人计件");

        inputEmpOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEmpOk();
            }
        });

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

        scanEmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanEmp();
            }
        });

        delEmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delEmp();
            }
        });

        delCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delCard();
            }
        });

        // Both fields use the same Enter handling: act on key-up only and consume both events, so
        // one press submits once.
        empIdTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        inputEmpOk();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        inputBarcodeOk();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        empIdTxt = (EditText) findViewById(R.id.empIdTxt);
        empNameTxt = (TextView) findViewById(R.id.empNameTxt);
        inputEmpOkBtn = (Button) findViewById(R.id.inputEmpOkBtn);
        barcodeTxt = (EditText) findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button) findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = (ImageView) findViewById(R.id.scanBtn);
        scanEmpBtn = (Button) findViewById(R.id.scanEmpBtn);
        delEmpBtn = (Button) findViewById(R.id.delEmpBtn);
        delCardBtn = (Button) findViewById(R.id.delCardBtn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void inputBarcodeOk() {
        this.empId = empIdTxt.getText().toString();
        this.empName = empNameTxt.getText().toString();
        // Both values must be non-empty. The name is filled only by a successful server lookup, so
        // an employee number that was typed but not resolved is rejected here.
        if (this.empId.length() < 1 || this.empName.length() < 1) {
            DialogUtil.show(act, "请先录入工号!");
            return;
        }
        currBarcode = barcodeTxt.getText().toString();
        if (currBarcode.length() < 1) {
            return;
        }
        // The same rules apply as on the manual entry screen: empty input is ignored, fewer than 8
        // characters is rejected, and anything else opens TicketEmpAlloScanedActivity with way "2" plus
        // the employee.
        if (currBarcode.length() < 8) {
            DialogUtil.show(act, "数据不相符!");
        } else {
            Bundle para = new Bundle();
            para.putString("barcode", currBarcode);
            para.putString("way","2");
            para.putString("empId",this.empId);
            para.putString("empName", this.empName);
            openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
            barcodeTxt.setText("");

        }
    }

    public void scanEmp() {
        // No employee check is needed before scanning the employee number itself. The result comes
        // back to onActivityResult under requestCodeEmp.
        Intent openCameraIntent = new Intent(TicketOtherActivity.this,CaptureActivity.class);
        startActivityForResult(openCameraIntent, requestCodeEmp);
    }

    public void inputEmpOk() {
        // The previous name is cleared first, so a failed lookup blocks barcode entry instead of
        // leaving the earlier employee's name in place.
        empNameTxt.setText("");
        this.empId = empIdTxt.getText().toString();
        if (this.empId.length() < 1) {
            DialogUtil.show(act, "请录入工号!");
            return;
        }
        progressDialog = DialogUtil.wait(this);
        // The queue is created on first use and reused by later requests.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("empId", this.empId);
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser
                , params, new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        // The response object must hold an empName string. If it is missing,
                        // getString throws, the exception is only printed, and the name stays
                        // empty.
                        JSONObject jo = (JSONObject) msg.obj();
                        try {
                            empName = jo.getString("empName");
                            empNameTxt.setText(empName);
                            // requestFocus has no effect on a view that cannot take focus, so
                            // focus is enabled first. Focus then moves to the barcode field, ready
                            // for the next entry.
                            barcodeTxt.setFocusable(true);
                            barcodeTxt.setFocusableInTouchMode(true);
                            barcodeTxt.requestFocus();
                            barcodeTxt.requestFocusFromTouch();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        mQueue.add(request);

    }

    public void scanBarcode() {
        this.empId = empIdTxt.getText().toString();
        this.empName = empNameTxt.getText().toString();
        if (this.empId.length() < 1 || this.empName.length() < 1) {
            DialogUtil.show(act, "请先录入工号!");
            return;
        }
        Intent openCameraIntent = new Intent(TicketOtherActivity.this,CaptureActivity.class);
        startActivityForResult(openCameraIntent, requestCodeCaipian);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned barcode is forwarded as it is, with no empty or length check, and with the
        // employee stored by scanBarcode. Unlike inputBarcodeOk, this branch leaves the barcode
        // field unchanged.
        if (requestCode == this.requestCodeCaipian && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            Bundle para = new Bundle();
            para.putString("barcode", scanResult);
            para.putString("way","2");
            para.putString("empId",this.empId);
            para.putString("empName", this.empName);
            openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
        }
        // A scanned employee number is put in the field and looked up at once, just as if it had
        // been typed and confirmed.
        if (requestCode == this.requestCodeEmp && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            empIdTxt.setText(scanResult);
            inputEmpOk();
        }
    }

    public void delEmp() {
        // Clearing the name as well as the id blocks barcode entry again until another employee is
        // looked up. Focus returns to the id field.
        empIdTxt.setText("");
        empNameTxt.setText("");
        empIdTxt.setFocusable(true);
        empIdTxt.setFocusableInTouchMode(true);
        empIdTxt.requestFocus();
        empIdTxt.requestFocusFromTouch();
    }

    public void delCard() {
        // Only the barcode is cleared. The resolved employee stays, so the next barcode can be
        // entered for the same person.
        barcodeTxt.setText("");
        barcodeTxt.setFocusable(true);
        barcodeTxt.setFocusableInTouchMode(true);
        barcodeTxt.requestFocus();
        barcodeTxt.requestFocusFromTouch();
    }

    public void btn_back(View view) {
        this.finish();
    }


}
