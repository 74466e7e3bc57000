/*
 * Android screen that records one worker's quantity for a multi-person process step against a
 * cut-piece card lot and posts it to the server. A worker is set from the login user, typed and
 * looked up, or scanned. A card barcode, typed or scanned, loads the make id, style, bed, lot and
 * lot quantity through getCaipianData and getCaipianDataSuccess. The user then types or chooses a
 * process step and a quantity, and save checks everything before the POST. The activity's fields
 * are shared state between these steps: lotQty is set only from card data and caps the quantity in
 * save. A single Volley queue, mQueue, is created lazily and reused by every request.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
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
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each user action reads its input from the widgets at the moment it runs. The fields below
 * therefore hold copies from the last action, not live values.
 */
public class TicketDuoRenProActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;

    private EditText empIdTxt;
    private TextView empNameTxt;
    private Button inputEmpOkBtn;
    private EditText barcodeTxt;
    private Button inputBarcodeOkBtn;
    private ImageView scanCaipianBtn;
    private Button scanEmpBtn;
    private Button delEmpBtn;
    private Button meBtn;
    private Button delCardBtn;

    private EditText makeIdTxt;
    private EditText proIdTxt;
    private EditText qtyTxt;
    private Button inputMakeIdOkBtn;
    private Button delMakeIdBtn;
    private Button inputProIdOkBtn;
    private Button delProIdBtn;
    private Button chooseProBtn;
    private Button saveBtn;

    /**
     * Card number from the barcode field or the camera scan, sent as cardNo by getCaipianData.
     */
    private String currBarcode;
    /**
     * Employee id and name copied from the text views by inputBarcodeOk, scanCaipian, inputEmpOk
     * and save. inputEmpOk and the lookup callback also overwrite them.
     */
    private String empId;
    private String empName;

    private Button chooseMakeIdBtn;
    private TextView styleCodeTxt;
    private TextView bedIdTxt;
    private TextView lotTxt;
    private TextView proNameTxt;
    private TextView proNameTxt2;
    private TextView proIdLbl2;
    /**
     * Values parsed from the card response or read back from the screen in save. lotQty is the
     * upper bound for the entered quantity. It is reset to 0 by delMakeId and at the start of each
     * card lookup, and set only after a card response parses completely.
     */
    public int bedId;
    public String makeId;
    public String styleNo;
    public int lotId;
    public int proId;
    public String proName;
    public int qty;
    public String proIds;
    public int lotQty;

    /**
     * These request codes are matched in onActivityResult to route each returned Intent.
     */
    private final int requestCodeEmp = 0;//扫码输入员工号
    private final int requestCodeCaipian = 1;//扫码采集裁片数据
    private final int requestCodeMakeId = 2;//选择制单号
    private final int requestCodePro = 3;//选择工序

    /**
     * Raw JSON object from the most recent card lookup, read by getCaipianDataSuccess.
     */
    public JSONObject serverData;

    /**
     * Filled from card data, but save sends color and size as empty strings.
     */
    public String color;
    public String size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_duorenpro);

        initViews();

        // Pre-filling both id and name lets the barcode step pass its "employee known" check
        // without a server lookup.
        empIdTxt.setText(app.loginUserId);
        empNameTxt.setText(app.loginUserName);

        titleNameTxt.setText("多人工序");

        // 绑定事件
        inputEmpOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEmpOk();
            }
        });

        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBarcodeOk();
            }
        });

        scanCaipianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCaipian();
            }
        });

        delEmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmp();
            }
        });

        meBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me();
            }
        });

        scanEmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanEmp();
            }
        });

        delCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCard();
            }
        });

        inputMakeIdOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMakeId();
            }
        });

        delMakeIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMakeId();
            }
        });

        inputProIdOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputProId();
            }
        });

        delProIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPro();
            }
        });

        chooseProBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePro();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        chooseMakeIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMakeId();
            }
        });

        // Enter is consumed on both key down and key up, but inputEmpOk runs only on the non-down
        // event. One key press therefore triggers one lookup, and the field never receives the
        // Enter itself.
        empIdTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        inputEmpOk();
                    }
                    return true;
                }
                return false;
            }
        });

        // Same Enter handling as the employee field, so a scanner that ends its input with Enter
        // submits the barcode once.
        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        inputBarcodeOk();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Must run before onCreate attaches listeners, since every widget field is null until it is
     * looked up here. The title text is found inside the included title bar view, not the root
     * layout.
     */
    public void initViews() {
        titleBarView = (View) this.findViewById(R.id.titlebar);
        titleNameTxt = (TextView) this.titleBarView.findViewById(R.id.textview_title_name);

        empIdTxt = (EditText) this.findViewById(R.id.empIdTxt);
        empNameTxt = (TextView) this.findViewById(R.id.empNameTxt);
        inputEmpOkBtn = (Button) this.findViewById(R.id.inputEmpOkBtn);
        barcodeTxt = (EditText) this.findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button) this.findViewById(R.id.inputBarcodeOkBtn);
        scanCaipianBtn = (ImageView) this.findViewById(R.id.scanCaipianBtn);
        scanEmpBtn = (Button) this.findViewById(R.id.scanEmpBtn);
        delEmpBtn = (Button) this.findViewById(R.id.delEmpBtn);
        meBtn = (Button) this.findViewById(R.id.meBtn);
        delCardBtn = (Button) this.findViewById(R.id.delCardBtn);

        makeIdTxt = (EditText) this.findViewById(R.id.makeIdTxt);
        proIdTxt = (EditText) this.findViewById(R.id.proIdTxt);
        qtyTxt = (EditText) this.findViewById(R.id.qtyTxt);
        inputMakeIdOkBtn = (Button) this.findViewById(R.id.inputMakeIdOkBtn);
        delMakeIdBtn = (Button) this.findViewById(R.id.delMakeIdBtn);
        inputProIdOkBtn = (Button) this.findViewById(R.id.inputProIdOkBtn);
        delProIdBtn = (Button) this.findViewById(R.id.delProIdBtn);
        chooseProBtn = (Button) this.findViewById(R.id.chooseProBtn);
        saveBtn = (Button) this.findViewById(R.id.saveBtn);
        chooseMakeIdBtn = (Button) this.findViewById(R.id.chooseMakeIdBtn);

        // 绑定变量
        styleCodeTxt = (TextView) this.findViewById(R.id.styleCodeTxt);
        bedIdTxt = (TextView) this.findViewById(R.id.bedIdTxt);
        lotTxt = (TextView) this.findViewById(R.id.lotTxt);
        proNameTxt = (TextView) this.findViewById(R.id.proNameTxt);
        proNameTxt2 = (TextView) this.findViewById(R.id.proNameTxt2);
        proIdLbl2 = (TextView) this.findViewById(R.id.proIdLbl2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 输入采集器扫描到的数据
    public void inputBarcodeOk() {
        empId = empIdTxt.getText().toString();
        empName = empNameTxt.getText().toString();

        if (empId.length() < 1 || empName.length() < 1) {
            DialogUtil.show(act, "请先录入工号!");
        } else {
            // 获得物料卡条码
            currBarcode = barcodeTxt.getText().toString();

            if (currBarcode.length() < 1) {
                return;
            } else {
                if (currBarcode.length() < 8) {
                    DialogUtil.show(act, "数据不相符!");
                } else {
                    //获取裁片单数据
                    getCaipianData();
                }
            }
        }
    }

    // 输入员工号
    public void inputEmpOk() {
        // Clearing the name first means a failed or unanswered lookup leaves it empty, and
        // inputBarcodeOk and scanCaipian then refuse to proceed.
        empNameTxt.setText("");
        this.empId = empIdTxt.getText().toString();

        if (empId.length() < 1) {
            DialogUtil.show(act, "请录入工号!");
        } else {
            progressDialog = DialogUtil.wait(this);
            // The queue is created on first use and shared by every request in this activity.
            if (mQueue == null) mQueue = Volley.newRequestQueue(this);

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("empId", this.empId);

            StringRequest request = HttpUtil.volley_get(
                    TicketDuoRenProActivity.this,
                    R.string.url_getuser,
                    params,
                    new HttpUtil.SuccessResponse() {
                        @Override
                        public void onSuccessResponse(Msg msg) {
                            // On success the name is shown and focus moves to the barcode field,
                            // so the next scanner input lands there. A response without empName
                            // only logs the JSONException and leaves the name blank.
                            JSONObject jo = (JSONObject) msg.obj();
                            try {
                                empName = jo.getString("empName");
                                empNameTxt.setText(empName);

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
    }

    /**
     * Applies the same employee guard as inputBarcodeOk before opening the camera scanner. The
     * scanned text is not length-checked, because onActivityResult passes it straight to
     * getCaipianData.
     */
    public void scanCaipian() {
        empId = empIdTxt.getText().toString();
        empName = empNameTxt.getText().toString();

        if (empId.length() < 1 || empName.length() < 1) {
            DialogUtil.show(act, "请先录入工号!");
        } else {
            Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            startActivityForResult(openCameraIntent, requestCodeCaipian);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch requires RESULT_OK, so a cancelled scan or chooser leaves every field
        // unchanged. When the result is OK, the returned Intent is expected to carry extras.
        super.onActivityResult(requestCode, resultCode, data);

        // 处理扫描裁片卡
        if (requestCode == requestCodeCaipian && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            // The empId field is refreshed from the text view before the lookup. The name check
            // was already done in scanCaipian before the camera opened.
            currBarcode = scanResult;

            empId = empIdTxt.getText().toString();

            //获取裁片单数据
            getCaipianData();
        }

        // 处理员工号扫描
        if (requestCode == requestCodeEmp && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras(); //data为B中回传的Intent
            String scanResult = bundle.getString("result");

            // A scanned employee id is put in the field and then goes through the same server
            // lookup as a typed one.
            empIdTxt.setText(scanResult);

            inputEmpOk();
        }

        // 处理制单号选择数据
        if (requestCode == requestCodeMakeId && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras(); //data为B中回传的Intent
            String chosenMakeId = bundle.getString("makeId");

            // A chosen make id is written into the field and then validated by the same lookup as
            // a typed one.
            makeIdTxt.setText(chosenMakeId);

            inputMakeId();
        }

        // 处理工序选择数据
        if (requestCode == requestCodePro && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras(); //data为B中回传的Intent
            // A chosen process step fills both the id and the name directly, without the server
            // lookup that inputProId performs.
            proIdTxt.setText(bundle.getString("proId"));
            proNameTxt.setText(bundle.getString("proName"));
        }
    }

    /**
     * Clears the worker and refocuses the id field. Until a new lookup or me() fills the name
     * again, card input is blocked.
     */
    public void delEmp() {
        empIdTxt.setText("");
        empNameTxt.setText("");

        empIdTxt.setFocusable(true);
        empIdTxt.setFocusableInTouchMode(true);
        empIdTxt.requestFocus();
        empIdTxt.requestFocusFromTouch();
    }

    /**
     * Restores the login user without a server lookup, the same as the initial state set in
     * onCreate.
     */
    public void me() {
        empIdTxt.setText(app.loginUserId);
        empNameTxt.setText(app.loginUserName);
    }

    /**
     * No employee guard is needed here, because this scan is what supplies the employee.
     */
    public void scanEmp() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, requestCodeEmp);
    }

    /**
     * The local makeId shadows the field, so this lookup never updates the makeId field; save
     * reads the text view again later.
     */
    public void inputMakeId() {
        String makeId = makeIdTxt.getText().toString();

        if (makeId.length() < 1) {
            DialogUtil.show(act, "请录入制单号!");
        } else {
            // Dependent fields are cleared before the request, so values from an earlier card or
            // make id never mix with the new style.
            styleCodeTxt.setText("");
            bedIdTxt.setText("");
            lotTxt.setText("");
            proIdTxt.setText("");
            proNameTxt.setText("");

            progressDialog = DialogUtil.wait(this);
            if (mQueue == null) mQueue = Volley.newRequestQueue(this);

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("makeId", makeId);

            StringRequest request = HttpUtil.volley_get(
                    TicketDuoRenProActivity.this,
                    R.string.url_getTicketMakeByMakeId,
                    params,
                    new HttpUtil.SuccessResponse() {
                        @Override
                        public void onSuccessResponse(Msg msg) {
                            JSONObject jo = (JSONObject) msg.obj();
                            try {
                                styleNo = jo.getString("styleCode");

                                // A blank styleCode marks an unknown make id. Otherwise bed
                                // defaults to 1 and lot to 0. Lot 0 fails the lotId check in save,
                                // so a card scan is still needed to supply a positive lot and the
                                // lotQty cap.
                                if (styleNo.length() > 0) {
                                    styleCodeTxt.setText(styleNo);
                                    //设置默认床次为1
                                    bedIdTxt.setText("1");

                                    //设置默认扎号为0
                                    lotTxt.setText("0");
                                } else {
                                    DialogUtil.show(act, "制单号录入不正确!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            mQueue.add(request);
        }
    }

    /**
     * Also resets lotQty to 0. After this, save rejects any quantity of 1 or more until a new card
     * is loaded. The makeId field itself is left as it was.
     */
    public void delMakeId() {
        makeIdTxt.setText("");
        styleCodeTxt.setText("");
        bedIdTxt.setText("");
        lotTxt.setText("");
        proIdTxt.setText("");
        proNameTxt.setText("");
        lotQty = 0;
    }

    /**
     * Needs both a process id and a style, since the server resolves the process name per style.
     * The style comes from the make-id lookup or the card data.
     */
    public void inputProId() {
        final String proId = proIdTxt.getText().toString();
        if (proId.length() < 1) {
            DialogUtil.show(act, "请录入工序号!");
        } else {
            styleNo = styleCodeTxt.getText().toString();

            if (styleNo.length() < 1) {
                DialogUtil.show(act, "没有款号!");
            } else {
                proNameTxt.setText("");

                progressDialog = DialogUtil.wait(this);
                if (mQueue == null) mQueue = Volley.newRequestQueue(this);

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("styleNo", styleNo);
                params.put("proId", proId);

                StringRequest request = HttpUtil.volley_get(
                        TicketDuoRenProActivity.this,
                        R.string.url_getStyleProName,
                        params,
                        new HttpUtil.SuccessResponse() {
                            @Override
                            public void onSuccessResponse(Msg msg) {
                                JSONObject jo = (JSONObject) msg.obj();
                                try {
                                    // A blank proName marks an id that does not exist for this
                                    // style. The name is required by save, so the step stays
                                    // unsaveable until a lookup succeeds.
                                    String name = jo.getString("proName");

                                    if (name.length() > 0) {
                                        proNameTxt.setText(name);
                                    } else {
                                        DialogUtil.show(act, "工序号录入不正确!");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                mQueue.add(request);
            }
        }
    }

    /**
     * Clearing the name along with the id keeps save from passing with a name left over from
     * another process.
     */
    public void delPro() {
        proIdTxt.setText("");
        proNameTxt.setText("");
    }

    /**
     * The style is handed to the chooser through the shared app.tempStyleNoPara field, not an
     * Intent extra. It therefore has to be set before the chooser starts.
     */
    public void choosePro() {
        styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();

        if (styleNo.length() < 1) {
            DialogUtil.show(act, "没有款号!");
        } else {
            Intent intent = new Intent(this, CommonChooseStyleProActivity.class);
            app.tempStyleNoPara = styleNo;
            startActivityForResult(intent, requestCodePro);
        }
    }

    public void chooseMakeId() {
        Intent intent = new Intent(this, CommonChooseMakeIdActivity.class);
        startActivityForResult(intent, requestCodeMakeId);
    }

    /**
     * Validation runs in two stages. First each text view must be non-empty. Then the text is
     * parsed to numbers and checked in this order: make id, style, bed, lot, process id, process
     * name, employee, quantity, and finally the lot cap. The first failure shows one message and
     * returns.
     */
    public void save() {
        CharSequence bedIdObj = bedIdTxt.getText();
        if (bedIdObj == null || bedIdObj.toString().equals("")) {
            DialogUtil.show(act, "没有床次!");
            return;
        }

        CharSequence lotObj = lotTxt.getText();
        if (lotObj == null || lotObj.toString().equals("")) {
            DialogUtil.show(act, "没有扎号!");
            return;
        }

        Editable proIdObj = proIdTxt.getText();
        if (proIdObj == null || proIdObj.toString().equals("")) {
            DialogUtil.show(act, "没有工序!");
            return;
        }

        Editable qtyObj = qtyTxt.getText();
        if (qtyObj == null || qtyObj.toString().equals("")) {
            DialogUtil.show(act, "没有数量!");
            return;
        }

        Editable empObj = empIdTxt.getText();
        if (empObj == null || empObj.toString().equals("")) {
            DialogUtil.show(act, "没有工号!");
            return;
        }

        makeId = makeIdTxt.getText() == null ? "" : makeIdTxt.getText().toString();
        // Integer.valueOf parses the displayed text, for example bed "1" becomes 1 and lot "0"
        // becomes 0.
        bedId = bedIdTxt.getText() == null ? 0 : Integer.valueOf(bedIdTxt.getText().toString());
        styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
        lotId = lotTxt.getText() == null ? -1 : Integer.valueOf(lotTxt.getText().toString());
        proId = proIdTxt.getText() == null ? 0 : Integer.valueOf(proIdTxt.getText().toString());
        proName = proNameTxt.getText() == null ? "" : proNameTxt.getText().toString();
        qty = qtyTxt.getText() == null ? 0 : Integer.valueOf(qtyTxt.getText().toString());
        empId = empIdTxt.getText() == null ? "" : empIdTxt.getText().toString();

        if (makeId.length() < 1) {
            DialogUtil.show(act, "没有制单号!");
            return;
        }

        if (styleNo.length() < 1) {
            DialogUtil.show(act, "没有款号!");
            return;
        }

        if (bedId < 1) {
            DialogUtil.show(act, "没有床次!");
            return;
        }

        if (lotId < 1) {
            DialogUtil.show(act, "没有扎号!");
            return;
        }

        if (proId < 1) {
            DialogUtil.show(act, "没有工序!");
            return;
        }

        // The process name is required separately from the id, and getCaipianDataSuccess clears it
        // for every new card. A process must therefore be entered again after each scan.
        if (proName.length() < 1) {
            DialogUtil.show(act, "没有工序!");
            return;
        }

        if (empId.length() < 1) {
            DialogUtil.show(act, "没有工号!");
            return;
        }

        if (qty < 1) {
            DialogUtil.show(act, "没有数量!");
            return;
        }

        //录入数量不能超过该扎裁片数量
        if (lotId > 0 && qty > lotQty) {
            DialogUtil.show(act, "错误：录入的数量不能大于该扎裁片的数量!");
            return;
        }

        // Hiding the button prevents a second submission while the POST is pending. Every response
        // and error path makes it visible again.
        saveBtn.setVisibility(View.INVISIBLE);

        progressDialog = DialogUtil.wait(this);

        // 以POST请求提交参数
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        // The parameter map is captured by getParams of the anonymous request below, so the same
        // map is sent if Volley retries.
        Map<String, String> params = new HashMap<String, String>();
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("style", styleNo);
        params.put("lotId", String.valueOf(lotId));
        params.put("color", "");
        params.put("size", "");
        params.put("floor", "");
        params.put("qty", String.valueOf(qty));
        params.put("proId", String.valueOf(proId));
        params.put("empId", empId);
        params.put("proName", proName);

        if (lotId > 0) {
            //多人工序（裁片）
            StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl()).append(ctx.getResources().getString(R.string.url_saveDuoren));
            // Built directly as a Volley POST, not through HttpUtil.volley_get, so the form fields
            // can be supplied through getParams. The URL is the HttpUtil base URL followed by the
            // string resource.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // onHttpRequestOver runs first on both the response and the error path, before
                    // the status is handled.
                    onHttpRequestOver();
                    Msg msg = new Msg(s);
                    int status = msg.getStatus();
                    // Status 1 means saved. It clears the entry fields but keeps the employee and
                    // the barcode text, so the same worker can continue. lotQty is not reset, but
                    // the cleared lot field makes save stop at its first check until new data is
                    // loaded.
                    if (status == 1) {
                        //保存成功
                        makeIdTxt.setText("");
                        bedIdTxt.setText("");
                        styleCodeTxt.setText("");
                        lotTxt.setText("");
                        proIdTxt.setText("");
                        proNameTxt.setText("");
                        qtyTxt.setText("");

                        saveBtn.setVisibility(View.VISIBLE);

                        //显示消息
                        DialogUtil.show(act, "保存成功!");
                    } else {
                        //保存出错
                        if (status == 21) {
                            DialogUtil.show(act, "错误:没有对应的裁片记录!");
                        } else {
                            if (status == 23) {
                                DialogUtil.show(act, "错误:数量超出范围!");
                            } else {
                                DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
                            }
                        }
                        saveBtn.setVisibility(View.VISIBLE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onHttpRequestOver();
                    DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
                    saveBtn.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //specify the params
                    return params;
                }
            };
            // The timeout is 10000 ms with one retry and backoff 1.0. Volley adds timeout ×
            // multiplier after a timeout, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            mQueue.add(stringRequest);
        } else {
            //多人工序（非裁片）
            DialogUtil.show(act, "错误:没有扎号!");
        }
    }

    /**
     * Clears only the barcode text and refocuses the field for the next scan. Card data already
     * shown, and lotQty, are left as they are.
     */
    public void delCard() {
        barcodeTxt.setText("");
        this.barcodeTxt.setFocusable(true);
        this.barcodeTxt.setFocusableInTouchMode(true);
        this.barcodeTxt.requestFocus();
        this.barcodeTxt.requestFocusFromTouch();
    }

    /**
     * Closes the activity without saving anything that was entered.
     */
    public void btn_back(View v) {
        this.finish();
    }

    /**
     * Resets lotQty before the request. A failed lookup or an incomplete response then leaves a
     * cap of 0 rather than the previous card's quantity.
     */
    private void getCaipianData() {
        lotQty = 0;
        progressDialog = DialogUtil.wait(this);

        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("empId", empId);
        params.put("cardNo", currBarcode);

        StringRequest request = HttpUtil.volley_get(
                TicketDuoRenProActivity.this,
                R.string.url_scanCaipianCard,
                params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        // The response object is kept in serverData and parsed separately by
                        // getCaipianDataSuccess.
                        serverData = (JSONObject) msg.obj();
                        getCaipianDataSuccess();
                    }
                });
        mQueue.add(request);
    }

    public void getCaipianDataSuccess() {
        try {
            makeId = serverData.getString("makeId");
            // Numeric values arrive as strings and are parsed here. Fields assigned before a
            // missing key or a non-numeric value keep their new values, while the text fields below
            // are left unchanged.
            bedId = Integer.parseInt(serverData.getString("bedId"));
            styleNo = serverData.getString("style");
            lotId = Integer.parseInt(serverData.getString("lotId"));
            qty = Integer.parseInt(serverData.getString("qty"));
            color = serverData.getString("color");
            size = serverData.getString("size");
            proId = Integer.parseInt(serverData.getString("proId"));
            proName = serverData.getString("proName");
            proIds = serverData.getString("proIds");

            // The bed and lot views show the server strings as received, while bedId and lotId
            // hold their parsed values. save parses the views again later.
            styleCodeTxt.setText(styleNo);
            makeIdTxt.setText(makeId);
            bedIdTxt.setText(serverData.getString("bedId"));
            lotTxt.setText(serverData.getString("lotId"));
            // The server qty becomes the lot's ceiling, not the entry. The quantity input is
            // emptied so the worker types only their own count.
            qtyTxt.setText("");

            //设置该扎裁片数量
            lotQty = qty;

            // The process fields are cleared so that each card needs its own process choice.
            proIdTxt.setText("");
            proNameTxt.setText("");
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // Any missing key or non-numeric number ends here with a message that the card data is
            // incomplete.
            DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
            return;
        }
    }
}
