/*
 * Records how many pieces of one cut bundle each of up to ten workers completed on one process,
 * then posts them to the server as a single record. A bundle card barcode, typed or scanned, is
 * looked up on the server. Its order, bed, style, bundle and quantity fill the header, and then
 * the process assigned to the logged-in user is requested. Worker rows are filled in one of two
 * ways: by typing or scanning a work number and looking up the name, or by picking a list on a
 * chooser screen. empNo, set when a row gains focus or gets Enter, tells the shared handlers which
 * of the ten rows to act on. alloQty can split the bundle quantity across the filled rows, and
 * save checks every field before it posts.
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
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.InputUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.StringUtil;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ten worker rows are held as three parallel arrays (id box, name label, quantity box) indexed
 * 0 to 9, while empNo is 1-based. Header values read back from the screen are cached in public
 * fields such as makeId, bedId and lotId between calls.
 */
public class DomainTeamDuoRenProActivity extends BaseActivity {

    // 当前扫描条码
    private String currBarcode;

    private View titleBarView;
    private TextView titleNameTxt;
    private TextView makeIdTxt;
    private TextView bedIdTxt;
    private TextView bedIdLbl;
    private TextView styleCodeTxt;
    private TextView lotTxt;
    private TextView lotLbl;
    private TextView qtyTxt;
    private EditText proIdTxt;
    private TextView proNameTxt;
    private EditText empId1Txt;
    private EditText empId2Txt;
    private EditText empId3Txt;
    private EditText empId4Txt;
    private EditText empId5Txt;
    private EditText empId6Txt;
    private EditText empId7Txt;
    private EditText empId8Txt;
    private EditText empId9Txt;
    private EditText empId10Txt;
    /**
     * Index i of this array, empNameTxts and qtyTxts is the same row; initViews fills them in row
     * order, so a row's index is empNo - 1.
     */
    private EditText[] empIdTxts;
    /**
     * Scratch reference used while attaching listeners in onCreate; the listeners read their row
     * from the view's tag, not from this field.
     */
    private EditText empIdTxt;
    private TextView empName1Txt;
    private TextView empName2Txt;
    private TextView empName3Txt;
    private TextView empName4Txt;
    private TextView empName5Txt;
    private TextView empName6Txt;
    private TextView empName7Txt;
    private TextView empName8Txt;
    private TextView empName9Txt;
    private TextView empName10Txt;
    private TextView[] empNameTxts;
    private EditText qty1Txt;
    private EditText qty2Txt;
    private EditText qty3Txt;
    private EditText qty4Txt;
    private EditText qty5Txt;
    private EditText qty6Txt;
    private EditText qty7Txt;
    private EditText qty8Txt;
    private EditText qty9Txt;
    private EditText qty10Txt;
    private EditText[] qtyTxts;
    private Button inputEmpOkBtn;
    private EditText barcodeTxt;
    private Button inputBarcodeOkBtn;
    private ImageView scanCaipianBtn;
    private Button scanEmpBtn;
    private Button delEmpBtn;
    private Button chooseEmpBtn;
    private Button alloQtyBtn;
    private Button delCardBtn;
    private Button inputProIdOkBtn;
    private Button delProIdBtn;
    private Button chooseProBtn;
    private Button alloProBtn;
    private Button chooseMakeIdBtn;
    private Button delMakeIdBtn;
    private Button saveBtn;
    private TextView proNameTxt2;
    private TextView proIdLbl2;

    /**
     * Distinct request codes let onActivityResult tell which launched screen has returned.
     */
    private final int requestCodeEmp = 0;
    private final int requestCodeCaipian = 1;
    private final int requestCodeMakeId = 2;
    private final int requestCodePro = 3;
    private final int requestCodeChooseEmp = 5;

    // 当前录入为第几个员工
    public int empNo = 0;

    private String empId10;
    private String empId1;
    private String empId2;
    private String empId3;
    private String empId4;
    private String empId5;
    private String empId6;
    private String empId7;
    private String empId8;
    private String empId9;

    private String empName2;
    private String empName3;
    private String empName4;
    private String empName5;
    private String empName6;
    private String empName7;
    private String empName8;
    private String empName9;
    private String empName10;
    private String empName1;

    /**
     * Holds the last JSON object from either the card lookup or the process assignment; both
     * overwrite it, so it reflects whichever answered last.
     */
    public JSONObject serverData;
    public String makeId;
    public int bedId;
    public String styleNo;
    public String proIds;
    public int lotId;
    public String color;
    public String size;
    public int proId;
    public String proName;
    public int qty;
    public int qty1;
    public int qty2;
    public int qty3;
    public int qty4;
    public int qty5;
    public int qty6;
    public int qty7;
    public int qty8;
    public int qty9;
    public int qty10;
    public int lotQty;

    // 工号文本框的标识
    private final int empId1TxtTag = 101;
    /**
     * A tag minus 100 gives the 1-based row number stored in empNo, e.g. tag 105 selects row 5 and
     * index 4 of the arrays.
     */
    private final int empId2TxtTag = 102;
    private final int empId3TxtTag = 103;
    private final int empId4TxtTag = 104;
    private final int empId5TxtTag = 105;
    private final int empId6TxtTag = 106;
    private final int empId7TxtTag = 107;
    private final int empId8TxtTag = 108;
    private final int empId9TxtTag = 109;
    private final int empId10TxtTag = 110;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_domain_teamduorenpro);

        // Must run after setContentView, because every findViewById in initViews needs the
        // inflated layout.
        initViews();

        // When app.dingzhiCo contains a particular customer marker, the screen is retitled, the
        // bed, bundle and process controls are hidden and the process box cannot be edited by
        // hand; code can still set its text through the server assignment.
        if (app.dingzhiCo.indexOf("东莞祥运") >= 0) {
            titleNameTxt.setText("完成登记");
            lotLbl.setVisibility(View.INVISIBLE);
            lotTxt.setVisibility(View.INVISIBLE);
            bedIdLbl.setVisibility(View.INVISIBLE);
            bedIdTxt.setVisibility(View.INVISIBLE);
            inputProIdOkBtn.setVisibility(View.INVISIBLE);
            delProIdBtn.setVisibility(View.INVISIBLE);
            chooseProBtn.setVisibility(View.INVISIBLE);
            alloProBtn.setVisibility(View.INVISIBLE);
            proIdTxt.setEnabled(false);
        }
        else {
            titleNameTxt.setText("组长多人记数");
        }

        // 设置各种控件单击事件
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

        scanEmpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanEmp();
            }
        });

        chooseEmpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseEmp();
            }
        });

        delCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delCard();
            }
        });

        alloQtyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alloQty();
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

        alloProBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alloPro();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        // 设置获得焦点事件
        for (int i = 0; i < 10; i++) {
            // Both loops reuse empIdTxt, so each listener reads its row from v.getTag() instead of
            // from the field.
            empIdTxt = empIdTxts[i];
            empIdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing a row's work-number box selects that row, which is how delEmp,
                    // scanEmp and inputEmpOk know where to act.
                    if (hasFocus == true) {
                        int tag = ((Integer) (v.getTag())).intValue();
                        empNo = tag - 100;
                    }
                }
            });
        }

        // 设置输入员工工号的事件
        for (int i = 0; i < 10; i++) {
            empIdTxt = empIdTxts[i];
            empIdTxt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isConsumed = false;
                    // Enter is consumed on both key down and key up, but the lookup runs only for
                    // the non-down event, so one key press triggers one lookup.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        } else {
                            // Selects the row here as well, so Enter works even if the focus
                            // listener has not yet set empNo.
                            int tag = ((Integer) (v.getTag())).intValue();
                            // 第几个工号
                            empNo = tag - 100;

                            inputEmpOk();
                        }
                        isConsumed = true;
                    }
                    return isConsumed;
                }
            });
        }

        // 设置输入裁片条码的事件
        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    } else {
                        // Same one-shot Enter handling as the work-number boxes: act on release,
                        // swallow the press.
                        inputBarcodeOk();
                    }
                    isConsumed = true;
                }
                return isConsumed;
            }
        });
    }

    /**
     * 初始化视图
     */
    public void initViews() {

        titleBarView = findViewById(R.id.titlebar);
        // The title text lives inside the included title bar, so it is searched in that view, not
        // the whole layout.
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        empId1Txt = (EditText) findViewById(R.id.empId1Txt);
        empId2Txt = (EditText) findViewById(R.id.empId2Txt);
        empId3Txt = (EditText) findViewById(R.id.empId3Txt);
        empId4Txt = (EditText) findViewById(R.id.empId4Txt);
        empId5Txt = (EditText) findViewById(R.id.empId5Txt);
        empId6Txt = (EditText) findViewById(R.id.empId6Txt);
        empId7Txt = (EditText) findViewById(R.id.empId7Txt);
        empId8Txt = (EditText) findViewById(R.id.empId8Txt);
        empId9Txt = (EditText) findViewById(R.id.empId9Txt);
        empId10Txt = (EditText) findViewById(R.id.empId10Txt);
        // Tags 101 to 110 are boxed Integers, which the listeners unbox and reduce by 100 to get
        // the row number.
        empId1Txt.setTag(empId1TxtTag); // 设置文本框标识
        empId2Txt.setTag(empId2TxtTag);
        empId3Txt.setTag(empId3TxtTag);
        empId4Txt.setTag(empId4TxtTag);
        empId5Txt.setTag(empId5TxtTag);
        empId6Txt.setTag(empId6TxtTag);
        empId7Txt.setTag(empId7TxtTag);
        empId8Txt.setTag(empId8TxtTag);
        empId9Txt.setTag(empId9TxtTag);
        empId10Txt.setTag(empId10TxtTag);
        empIdTxts = new EditText[10];
        empIdTxts[0] = empId1Txt;
        empIdTxts[1] = empId2Txt;
        empIdTxts[2] = empId3Txt;
        empIdTxts[3] = empId4Txt;
        empIdTxts[4] = empId5Txt;
        empIdTxts[5] = empId6Txt;
        empIdTxts[6] = empId7Txt;
        empIdTxts[7] = empId8Txt;
        empIdTxts[8] = empId9Txt;
        empIdTxts[9] = empId10Txt;

        empName1Txt = (TextView) findViewById(R.id.empName1Txt);
        empName2Txt = (TextView) findViewById(R.id.empName2Txt);
        empName3Txt = (TextView) findViewById(R.id.empName3Txt);
        empName4Txt = (TextView) findViewById(R.id.empName4Txt);
        empName5Txt = (TextView) findViewById(R.id.empName5Txt);
        empName6Txt = (TextView) findViewById(R.id.empName6Txt);
        empName7Txt = (TextView) findViewById(R.id.empName7Txt);
        empName8Txt = (TextView) findViewById(R.id.empName8Txt);
        empName9Txt = (TextView) findViewById(R.id.empName9Txt);
        empName10Txt = (TextView) findViewById(R.id.empName10Txt);
        empNameTxts = new TextView[10];
        empNameTxts[0] = empName1Txt;
        empNameTxts[1] = empName2Txt;
        empNameTxts[2] = empName3Txt;
        empNameTxts[3] = empName4Txt;
        empNameTxts[4] = empName5Txt;
        empNameTxts[5] = empName6Txt;
        empNameTxts[6] = empName7Txt;
        empNameTxts[7] = empName8Txt;
        empNameTxts[8] = empName9Txt;
        empNameTxts[9] = empName10Txt;

        // Every name starts blank, so save() treats a row as unchecked until its lookup has filled
        // the name. Editing a row's work number blanks its name again until that one is looked up.
        for (int i = 0; i < 10; i++) {
            empNameTxts[i].setText("");
            InputUtil.clearOnEdit(empIdTxts[i], empNameTxts[i]);
        }

        qty1Txt = (EditText) findViewById(R.id.qty1Txt);
        qty2Txt = (EditText) findViewById(R.id.qty2Txt);
        qty3Txt = (EditText) findViewById(R.id.qty3Txt);
        qty4Txt = (EditText) findViewById(R.id.qty4Txt);
        qty5Txt = (EditText) findViewById(R.id.qty5Txt);
        qty6Txt = (EditText) findViewById(R.id.qty6Txt);
        qty7Txt = (EditText) findViewById(R.id.qty7Txt);
        qty8Txt = (EditText) findViewById(R.id.qty8Txt);
        qty9Txt = (EditText) findViewById(R.id.qty9Txt);
        qty10Txt = (EditText) findViewById(R.id.qty10Txt);
        qtyTxts = new EditText[10];
        qtyTxts[0] = qty1Txt;
        qtyTxts[1] = qty2Txt;
        qtyTxts[2] = qty3Txt;
        qtyTxts[3] = qty4Txt;
        qtyTxts[4] = qty5Txt;
        qtyTxts[5] = qty6Txt;
        qtyTxts[6] = qty7Txt;
        qtyTxts[7] = qty8Txt;
        qtyTxts[8] = qty9Txt;
        qtyTxts[9] = qty10Txt;

        inputEmpOkBtn = (Button) findViewById(R.id.inputEmpOkBtn);
        barcodeTxt = (EditText) findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button) findViewById(R.id.inputBarcodeOkBtn);
        scanCaipianBtn = (ImageView) findViewById(R.id.scanCaipianBtn);
        scanEmpBtn = (Button) findViewById(R.id.scanEmpBtn);
        delEmpBtn = (Button) findViewById(R.id.delEmpBtn);
        chooseEmpBtn = (Button) findViewById(R.id.chooseEmpBtn);
        alloQtyBtn = (Button) findViewById(R.id.alloQtyBtn);
        delCardBtn = (Button) findViewById(R.id.delCardBtn);
        makeIdTxt = (TextView) findViewById(R.id.makeIdTxt);
        proIdTxt = (EditText) findViewById(R.id.proIdTxt);
        styleCodeTxt = (TextView) findViewById(R.id.styleCodeTxt);
        bedIdTxt = (TextView) findViewById(R.id.bedIdTxt);
        bedIdLbl = (TextView) findViewById(R.id.bedIdLbl);
        lotTxt = (TextView) findViewById(R.id.lotTxt);
        lotLbl = (TextView) findViewById(R.id.lotLbl);
        qtyTxt = (TextView) findViewById(R.id.qtyTxt);
        inputProIdOkBtn = (Button) findViewById(R.id.inputProIdOkBtn);
        delProIdBtn = (Button) findViewById(R.id.delProIdBtn);
        chooseProBtn = (Button) findViewById(R.id.chooseProBtn);
        alloProBtn = (Button) findViewById(R.id.alloProBtn);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        proNameTxt = (TextView) findViewById(R.id.proNameTxt);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 输入裁片条码完毕
     */
    public void inputBarcodeOk() {
        // An empty box returns without a message; text shorter than 8 characters is rejected
        // before any request is sent.
        currBarcode = barcodeTxt.getText().toString();
        if (currBarcode.length() < 1)
            return;
        if (currBarcode.length() < 8) {
            DialogUtil.show(act, "数据不相符!");
            return;
        }
        getCaipianData();
    }

    /**
     * 输入员工工号完毕
     */
    public void inputEmpOk() {
        // empNo is 0 until a row box has been focused or got Enter, so this blocks use before a
        // row is chosen.
        if (empNo < 1 || empNo > 10) {
            DialogUtil.show(act, "请先选择员工栏目!");
            return;
        }

        // 当前员工工号
        empNameTxts[empNo - 1].setText("");
        // The name label is cleared first so that, if the lookup fails, save sees the row as
        // unchecked.
        String empId = empIdTxts[empNo - 1].getText().toString();

        if (empId.length() < 1) {
            DialogUtil.show(act, "请录入工号!");
            return;
        }

        // The lookup is asynchronous; the name is written when the response arrives.
        getEmpName(empId);
    }

    /**
     * 扫描裁片条码
     */
    public void scanCaipian() {
        // Opens the scanner; the decoded text comes back in onActivityResult under
        // requestCodeCaipian.
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, requestCodeCaipian);
    }

    /**
     *通过 startActivityForResult 来启动一个Activity，
     *并且根据 requestCode 来知道是哪个Activity返回回来的。 通过调用 startActivityForResult 来启动一个Activity。
     *然后在 onActivityResult 方法中根据 requestCode 来判断是从哪个Activity 返回回来的。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeCaipian && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // The scanner hands back its decoded text in the "result" extra.
            String scanResult = extras.getString("result");
            currBarcode = scanResult;
            getCaipianData();
        }
        if (requestCode == requestCodeEmp && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String scanResult = extras.getString("result");
            // scanEmp checked empNo before launching, so the scanned id goes into the row selected
            // at that time and is then looked up as if typed.
            empIdTxts[empNo - 1].setText(scanResult);
            inputEmpOk();
        }
        if (requestCode == requestCodePro && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // The process chooser returns both id and name, so no name lookup is needed for this
            // path.
            proIdTxt.setText(extras.getString("proId"));
            proNameTxt.setText(extras.getString("proName"));
        }
        if (requestCode == requestCodeChooseEmp && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String emps = extras.getString("emps");
            // The chooser returns all picked workers as one string, parsed in chooseEmpDeal.
            chooseEmpDeal(emps);
        }
    }

    /**
     * 删除员工
     */
    public void delEmp() {
        if (empNo < 1 || empNo > 10) {
            DialogUtil.show(act, "请先选择员工栏目!");
            return;
        }
        // Clears only the selected row's id, name and quantity; the other rows keep their values
        // and positions.
        empIdTxts[empNo - 1].setText("");
        empNameTxts[empNo - 1].setText("");
        qtyTxts[empNo - 1].setText("");
    }

    /**
     * 扫描工号
     */
    public void scanEmp() {
        if (empNo < 1 || empNo > 10) {
            DialogUtil.show(act, "请先选择员工栏目!");
            return;
        }
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, requestCodeEmp);
    }

    /**
     * 输入工序号完毕
     */
    public void inputProId() {
        String proId = proIdTxt.getText().toString();
        if (proId.length() < 1) {
            DialogUtil.show(act, "请录入工序号!");
            return;
        }

        // The style comes from the header label, so a card must have been loaded before a process
        // number can be checked.
        styleNo = styleCodeTxt.getText().toString();

        if (styleNo.length() < 1) {
            DialogUtil.show(act, "没有款号!");
            return;
        }

        // The name is blanked until the server confirms it; save rejects an empty process name, so
        // an unchecked number cannot be saved.
        proNameTxt.setText("");

        progressDialog = DialogUtil.wait(this);
        // The request queue is created on first use and then shared by every request from this
        // screen.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("styleNo", styleNo);
        params.put("proId", proId);
        // Only the success callback is given here; what HttpUtil does on a failed request or a
        // failure status is decided inside that helper.
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getStyleProName, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        JSONObject json = (JSONObject) msg.obj();
                        try {
                            String proName = json.getString("proName");
                            // An empty name in the reply means the style has no such process
                            // number.
                            if (proName.length() > 0) {
                                proNameTxt.setText(proName);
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

    /**
     * 删除工序
     */
    public void delPro() {
        proIdTxt.setText("");
        proNameTxt.setText("");
    }

    /**
     * 选择工序
     */
    public void choosePro() {
        // getText() is null-checked before toString(), and a missing style stops the chooser from
        // opening.
        styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
        if (styleNo.length() < 1) {
            DialogUtil.show(act, "没有款号!");
            return;
        }
        Intent intent = new Intent(this, CommonChooseStyleProActivity.class);
        // The style reaches the chooser through the shared app field, so it is set before
        // startActivityForResult.
        app.tempStyleNoPara = styleNo;
        startActivityForResult(intent, requestCodePro);
    }

    /**
     * 分配工序
     */
    public void alloPro() {
        // Each header label must hold non-blank text before anything is parsed; the first empty
        // one produces a message and stops the method.
        if (makeIdTxt.getText() == null || makeIdTxt.getText().toString().equals("")
                || makeIdTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有单号!");
            return;
        }
        if (bedIdTxt.getText() == null || bedIdTxt.getText().toString().equals("")
                || bedIdTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有床次!");
            return;
        }
        if (styleCodeTxt.getText() == null || styleCodeTxt.getText().toString().equals("")
                || styleCodeTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有款号!");
            return;
        }
        if (lotTxt.getText() == null || lotTxt.getText().toString().equals("")
                || lotTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有扎号!");
            return;
        }

        makeId = makeIdTxt.getText() == null ? "" : makeIdTxt.getText().toString();
        // bedId and lotId are parsed from the label text, e.g. "3" becomes 3; non-numeric text
        // would throw here.
        bedId = bedIdTxt.getText() == null ? 0 : Integer.valueOf(bedIdTxt.getText()
                .toString()).intValue();
        styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
        lotId = lotTxt.getText() == null ? -1 : Integer.valueOf(lotTxt.getText()
                .toString()).intValue();

        // These checks run on the parsed values, so a label that reads "0" passes the text check
        // above but stops here.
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

        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("style", styleNo);
        params.put("lotId", String.valueOf(lotId));
        // Asks which process is assigned to the logged-in user for this bundle.
        params.put("empId", app.loginUserId);
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getEmpAlloPro, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        serverData = (JSONObject) msg.obj();
                        try {
                            String proId = serverData.getString("proId");
                            String proName = serverData.getString("proName");
                            // A proId of "0" means no assignment; the process fields then stay as
                            // they were, blank when called from getCaipianDataSuccess.
                            if (!proId.equals("0")) {
                                proIdTxt.setText(proId);
                                proNameTxt.setText(proName);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        mQueue.add(request);
    }

    /**
     * 保存多人记数信息
     */
    public void save() {
        // save checks header text first, then every worker row, then the parsed header values, and
        // posts only if all of them pass.
        if (makeIdTxt.getText() == null || makeIdTxt.getText().toString().equals("")
                || makeIdTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有单号!");
            return;
        }
        if (bedIdTxt.getText() == null || bedIdTxt.getText().toString().equals("")
                || bedIdTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有床次!");
            return;
        }
        if (styleCodeTxt.getText() == null || styleCodeTxt.getText().toString().equals("")
                || styleCodeTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有款号!");
            return;
        }
        if (lotTxt.getText() == null || lotTxt.getText().toString().equals("")
                || lotTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有扎号!");
            return;
        }
        if (proIdTxt.getText() == null || proIdTxt.getText().toString().equals("")
                || proIdTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有工序!");
            return;
        }
        if (qtyTxt.getText() == null || qtyTxt.getText().toString().equals("")
                || qtyTxt.getText().toString().trim().length() < 1) {
            DialogUtil.show(act, "没有数量!");
            return;
        }

        // empIds collects "id,qty;" for each filled row, e.g. rows A01 with 5 and B02 with 3 give
        // "A01,5;B02,3;" and tempSumQty 8.
        String empIds = "";
        int tempSumQty = 0;
        // 逐次校验员工和数量
        for (int i = 0; i < 10; i++) {
            String empId = (empIdTxts[i].getText() == null) ? "" : empIdTxts[i].getText().toString();
            // Rows with an empty id are skipped, so gaps between filled rows are allowed.
            if (empId.length() > 0) {

                String empName = (empNameTxts[i].getText() == null) ? "" : empNameTxts[i].getText().toString();
                // A filled id with a blank name means the row was never confirmed by getEmpName or
                // the chooser.
                if (empName.length() < 1) {
                    DialogUtil.show(act, "没有校验姓名!");
                    return;
                }

                String qtyStr = (qtyTxts[i].getText() == null) ? "" : qtyTxts[i].getText().toString().trim();
                if (qtyStr.length() < 1) {
                    DialogUtil.show(act, "没有录入数量!");
                    return;
                }
                // Parses the untrimmed text, while the emptiness check above used the trimmed
                // text.
                int qty = Integer.valueOf(qtyTxts[i].getText().toString());
                if (qty < 1) {
                    DialogUtil.show(act, "没有录入数量!");
                    return;
                }

                empIds += empId + "," + qty + ";";

                tempSumQty += qty;

            }
        }

        // Any filled row adds at least "x,1;", so a length below 2 means no row had an id.
        if (empIds.length()<2){
            DialogUtil.show(act, "没有录入员工!");
            return;
        }

        makeId = (makeIdTxt.getText() == null) ? "" : makeIdTxt.getText().toString();
        bedId = (bedIdTxt.getText() == null) ? 0 : Integer.valueOf(bedIdTxt.getText()
                .toString()).intValue();
        styleNo = (styleCodeTxt.getText() == null) ? "" : styleCodeTxt.getText()
                .toString();
        lotId = (lotTxt.getText() == null) ? -1 : Integer.valueOf(lotTxt.getText()
                .toString()).intValue();

        proId = (proIdTxt.getText() == null) ? 0 : Integer.valueOf(proIdTxt.getText()
                .toString()).intValue();
        proName = (proNameTxt.getText() == null) ? "" : proNameTxt.getText().toString();
        // This is the bundle quantity from the card, which caps the sum of the worker quantities.
        int qty = qtyTxt.getText() == null ? 0 : Integer.valueOf(qtyTxt.getText().toString());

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

        if (proName.length() < 1) {
            DialogUtil.show(act, "没有工序!");
            return;
        }

        if (qty < 1) {
            DialogUtil.show(act, "没有数量!");
            return;
        }

        // With a bundle quantity of 10, rows of 4 and 5 (sum 9) pass, but rows of 6 and 5 (sum 11)
        // are refused.
        if (tempSumQty > qty) {
            DialogUtil.show(act, "错误：录入的数量不能大于该扎裁片的数量!");
            return;
        }


        // Hidden while the request is pending to stop a second tap sending the record again; both
        // callbacks show it again.
        saveBtn.setVisibility(View.INVISIBLE);

        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("style", styleNo);
        params.put("lotId", String.valueOf(lotId));
        // Color, size and floor are sent as empty strings rather than left out.
        params.put("color", "");
        params.put("size", "");
        params.put("floor", "");
        params.put("qty", String.valueOf(qty));
        params.put("proId", String.valueOf(proId));
        params.put("empId", empIds);
        params.put("proName", proName);

        // Unlike the lookups, the save is a POST built by hand from HttpUtil's base URL and the
        // save path resource.
        StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl()).append(
                ctx.getResources().getString(R.string.url_saveTeamDuoren));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Called first in both callbacks so the wait dialog shown before sending
                        // is closed whatever the outcome.
                        onHttpRequestOver();
                        // The reply body is wrapped in Msg to read its status code.
                        Msg msg = new Msg(response);
                        int status = msg.getStatus();

                        // Status 1 is success: the header and all ten rows are cleared ready for
                        // the next card. Statuses 21 and 23 have their own messages, and any other
                        // gets a general one.
                        if (status == 1) {
                            makeIdTxt.setText("");
                            bedIdTxt.setText("");
                            styleCodeTxt.setText("");
                            lotTxt.setText("");
                            proIdTxt.setText("");
                            proNameTxt.setText("");
                            qtyTxt.setText("");

                            saveBtn.setVisibility(View.VISIBLE);

                            for (int i = 0; i < 10; i++) {
                                empIdTxts[i].setText("");
                                empNameTxts[i].setText("");
                                qtyTxts[i].setText("");
                            }

                            DialogUtil.show(act, "保存成功!");
                        } else if (status == 21) {
                            DialogUtil.show(act, "错误:没有对应的裁片记录!");
                        } else if (status == 23) {
                            DialogUtil.show(act, "错误:数量超出范围!");
                        } else {
                            DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");

                        }

                        // Runs for every status, so the button comes back after both success and
                        // errors.
                        saveBtn.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure or timeout ends here; the form is left as it was, so the user
                // can try again.
                onHttpRequestOver();
                DialogUtil.show(act, "错误:通讯失败,请稍后再试!");

                saveBtn.setVisibility(View.VISIBLE);
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads the form body from getParams; params is captured from save.
                return params;
            }
        };
        // The timeout is 10 seconds with no retry: a save that timed out may already be stored, and
        // a resend would count it twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * 删除卡
     */
    public void delCard() {
        // Clears the barcode box and puts focus back on it for the next card; the loaded header
        // and rows stay as they are.
        barcodeTxt.setText("");
        barcodeTxt.setFocusable(true);
        barcodeTxt.setFocusableInTouchMode(true);
        barcodeTxt.requestFocus();
        barcodeTxt.requestFocusFromTouch();
    }

    /**
     * 返回
     */
    public void btn_back(View view) {
        // Closes the screen; the View parameter matches the signature of a click handler.
        this.finish();
    }

    /**
     * 获得裁片数据
     */
    private void getCaipianData() {

        // lotQty is reset before the request, so it stays 0 if the reply cannot be parsed.
        lotQty = 0;
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The card number is sent as typed or scanned, without trimming.
        params.put("cardNo", currBarcode);
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getCaipianCardInfo, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        serverData = (JSONObject) msg.obj();
                        getCaipianDataSuccess();
                    }
                });
        mQueue.add(request);
    }

    /**
     * 获得裁片数据成功
     */
    public void getCaipianDataSuccess() {
        try {
            // bedId, lotId and qty are parsed as ints, so non-numeric values jump to the catch and
            // leave the screen partly filled.
            makeId = serverData.getString("makeId");
            bedId = Integer.parseInt(serverData.getString("bedId"));
            styleNo = serverData.getString("style");
            lotId = Integer.parseInt(serverData.getString("lotId"));
            qty = Integer.parseInt(serverData.getString("qty"));

            color = serverData.getString("color");
            size = serverData.getString("size");

            // 布局填数据
            styleCodeTxt.setText(styleNo);
            makeIdTxt.setText(makeId);
            // The labels show the server's strings, while the fields keep the parsed numbers.
            bedIdTxt.setText(serverData.getString("bedId"));
            lotTxt.setText(serverData.getString("lotId"));
            qtyTxt.setText(serverData.getString("qty"));
            lotQty = qty;

            // Clears any process left from the previous card before alloPro asks for the one
            // assigned to this bundle.
            proIdTxt.setText("");
            proNameTxt.setText("");

            // alloPro reads back the labels just filled, so they must be set before this call.
            alloPro();

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();

            // A missing key or a non-numeric value ends here with a message telling the user the
            // data is incomplete.
            DialogUtil.show(act, "提示:该数据不完整,请联系管理员人员.");
        }
    }

    /**
     * 平均分配数量
     *
     */
    private void alloQty() {
        // The total to split is the header quantity, which must be a positive number.
        String tempStr = qtyTxt.getText() == null ? "" : qtyTxt.getText().toString().trim();
        if (tempStr.length() < 1) {
            DialogUtil.show(act, "提示:未录入数量.");
            return;
        }
        int qty = qtyTxt.getText() == null ? 0 : Integer.valueOf(qtyTxt.getText().toString().trim());
        if (qty < 1) {
            DialogUtil.show(act, "提示:未录入数量.");
            return;
        }
        // Gathers the quantity boxes of filled rows into the front of this array, in row order,
        // skipping empty rows.
        EditText[] tempEmpQtys = new EditText[10];
        int empCount = 0;
        // 收集已录入员工的数量框
        for (int i = 0; i < 10; i++) {
            String empId = empIdTxts[i].getText() == null ? "" : empIdTxts[i].getText().toString();
            if (empId.length() > 0) {
                empCount++;
                tempEmpQtys[empCount - 1] = qtyTxts[i];
            }
        }
        if (empCount < 1) {
            DialogUtil.show(act, "提示:未录入员工.");
            return;
        }
        // Integer division: with 10 pieces and 3 workers, share is 3 and remainder 1, so the boxes
        // get 3, 3 and 4.
        int share = qty / empCount;
        int remainder = qty % empCount;
        for (int i = 0; i < empCount; i++) {
            tempEmpQtys[i].setText(String.valueOf(share));
        }

        // 余数加到最后一个员工
        tempEmpQtys[empCount - 1].setText(String.valueOf(share + remainder));
    }

    /**
     * 选择员工
     */
    private void chooseEmp() {
        Intent intent = new Intent(this, CommonChooseDeptEmpActivity.class);
        startActivityForResult(intent, requestCodeChooseEmp);
    }

    /**
     * 选择员工处理
     *
     */
    private void chooseEmpDeal(String emps) {
        // All ten rows are cleared first, so picked workers replace the current list rather than
        // adding to it.
        for (int i = 0; i < empIdTxts.length; i++) {
            empIdTxts[i].setText("");
            empNameTxts[i].setText("");
            qtyTxts[i].setText("");
        }
        int i = 0;
        // Walks the string one ';'-terminated piece at a time; the loop stops when no ';' remains
        // or one is at position 0.
        int pos = emps.indexOf(";");
        while (pos > 0) {
            // A ',' is added to the piece before StringUtil.getString1 and getString2 pick out the
            // values used for the id and the name.
            String tempStr = StringUtil.left(emps, pos) + ",";
            String empId = StringUtil.getString1(tempStr);
            String empName = StringUtil.getString2(tempStr);
            empIdTxts[i].setText(empId);
            empNameTxts[i].setText(empName);
            i++;
            // Drops the handled piece and its ';' so the next indexOf finds the following entry.
            emps = StringUtil.right(emps, emps.length() - pos - 1);
            pos = emps.indexOf(";");
        }

        // For the same customer marker as in onCreate, quantities are split right after the
        // chooser fills the rows.
        if (app.dingzhiCo.indexOf("东莞祥运") >= 0) {
            alloQty();
        }
    }


    /**
     * 获得员工姓名
     *
     */
    private void getEmpName(final String empId) {
        // Shows the wait dialog and sends the work number to the user lookup.
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("empId", empId);
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        JSONObject json = (JSONObject) msg.obj();
                        try {
                            String empName = json.getString("empName");
                            // The name goes into the row that empNo selects when the reply
                            // arrives, and focus moves to that row's quantity box.
                            empNameTxts[empNo - 1].setText(empName);
                            // The quantity box is made focusable before focus is requested, so the
                            // cursor lands there for both keyboard and touch input.
                            qtyTxts[empNo - 1].setFocusable(true);
                            qtyTxts[empNo - 1].setFocusableInTouchMode(true);
                            qtyTxts[empNo - 1].requestFocus();
                            qtyTxts[empNo - 1].requestFocusFromTouch();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        mQueue.add(request);
    }
}
