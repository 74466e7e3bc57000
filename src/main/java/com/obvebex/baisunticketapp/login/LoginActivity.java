/*
 * Runs the login screen. It restores a saved employee id and, when the remember box was last
 * ticked, a saved password. On the login button it runs a chain of server requests on the shared
 * Volley queue. The first checks the employee id against a stored device registration id; its
 * success callback fetches server parameters, which must report the device's date and a high
 * enough server version, and copies them into fields on app. Only then does login() send the id
 * and password, and its callback builds a key from the para29 and para30 values saved earlier. It
 * looks that key up in app's flag strings and fixed lists, then opens MainActivity or
 * LoginMainActivity and finishes, so each step relies on the previous callback having filled app
 * first.
 */
package com.obvebex.baisunticketapp.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.obvebex.baisunticketapp.systemset.NetWorkSetActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloScanedActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;
import com.obvebex.baisunticketapp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State kept here is the views found in initViews plus three strings read from Preferences in
 * onCreate; mQueue, progressDialog, app and openWinow are not declared in this class and come from
 * BaseActivity.
 */
public class LoginActivity extends BaseActivity {
    private EditText mUserNameText;
    private EditText mPasswordText;
    private Button mLoginButton;
    private TextView mNetSetView;
    /**
     * Preferences key read by checkUserMobile; a stored value of length 0 or 1 stops the login
     * chain before any request is sent.
     */
    public static final String DEVICE_ID = "deviceId";
    /**
     * Filled from the "defaultEmpId" preference in onCreate and used only to prefill the user name
     * field.
     */
    private String empId;
    private CheckBox checkBox;
    /**
     * Read once in onCreate; the text "1" restores the ticked box and saved password, and any
     * other value leaves both untouched.
     */
    private String remberPassword;
    /**
     * Password last written by login() while the box was ticked, shown again on the next start
     * when remberPassword is "1".
     */
    private String defaultPassword;

    /**
     * 登陆页面
     * */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the listeners below, because it assigns mLoginButton, mNetSetView and
        // checkBox; without it the setOnClickListener calls would hit null fields.
        initViews();
        // A queue is created only when BaseActivity has not already supplied one; every request in
        // this class is added to this same queue.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        // The button starts at checkUserMobile rather than login, so the password is only sent
        // after the mobile check and the parameter checks have passed.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 验证手机登陆
                checkUserMobile();
            }
        });

        mNetSetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the network settings screen without finishing this one, so returning shows
                // the login form again.
                openWinow(NetWorkSetActivity.class);
            }
        });
        // 读取默认
        empId = Preferences.readString("defaultEmpId", "");
        // An empty saved id leaves the field as the layout defines it.
        if (empId.length() > 0) {
            mUserNameText.setText(empId);
        }
        //记住密码默认
        remberPassword = Preferences.readString("remberPassword", "");
        defaultPassword = Preferences.readString("defaultPassword", "");
        // setChecked(true) also fires the listener set in initViews, which writes "1" again, so
        // the stored flag is unchanged by restoring it.
        if (remberPassword.equals("1")) {
            checkBox.setChecked(true);
            // Shows whatever text login() stored at the last attempt made with the box ticked.
            mPasswordText.setText(defaultPassword);
        }
    }

    /**
     *初始化模块
     **/
    public void initViews() {
        mUserNameText = (EditText) findViewById(R.id.user_name);
        mPasswordText = (EditText) findViewById(R.id.password);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mNetSetView = (TextView) findViewById(R.id.net_set);
        checkBox = (CheckBox) findViewById(R.id.chooseCheckBox);
        // Ticking only sets the flag; the password itself is written later by login(). Unticking
        // also clears the saved password, so re-ticking shows nothing on the next start until
        // another login attempt stores one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferences.putString("remberPassword", "1");
                } else {
                    Preferences.putString("remberPassword", "0");
                    Preferences.putString("defaultPassword", "");
                }
            }
        });
    }

    /**
     * 验证密码进行登陆
     **/
    @SuppressLint("NewApi")
    public void login() {
        // Both fields are read untrimmed; the trim below applies only to the blank checks, so
        // surrounding spaces are still sent to the server.
        String userName = mUserNameText.getText().toString();
        String password = mPasswordText.getText().toString();
        // Stored before the blank checks and before any server reply, so the saved value is
        // whatever was typed at this attempt.
        if (checkBox.isChecked()) {
            Preferences.putString("defaultPassword", password);
        }
        if (userName.trim().equals("")) {
            DialogUtil.alert(this, getResources().getString(R.string.tip_type_user_name));
        } else if (password.trim().equals("")) {
            DialogUtil.alert(this, getResources().getString(R.string.tip_type_password));
        } else {
            progressDialog = DialogUtil.wait(this);
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("empId", userName);
            params.put("password", password);
            // The URL comes from a string resource id and the id and password go in as request
            // parameters; the callback below runs only for what HttpUtil reports as success, and
            // msg.obj() is cast to JSONObject, so the reply must be a JSON object.
            StringRequest request = HttpUtil.volley_get(this, R.string.url_login, params,
                    new HttpUtil.SuccessResponse() {
                        @Override
                        public void onSuccessResponse(Msg msg) {
                            JSONObject jo = (JSONObject) msg.obj();
                            try {
                                String ls;
                                // Each getString throws JSONException when its key is missing,
                                // jumping to the catch below with the fields before it already set
                                // and this screen still open.
                                app.loginUserId = jo.getString("empId");// 用户id
                                app.loginUserName = jo.getString("empName");// 用户姓名
                                app.userType = jo.getString("userType");// 用户类型
                                // getTitle returns the activity label; a null title is treated as
                                // empty, which then matches neither marker and takes the final
                                // branch.
                                if (getTitle() == null) {
                                    ls = "";
                                } else {
                                    ls = getTitle().toString();
                                }

                                // The title is searched for either of two fixed substrings; a
                                // title with neither skips every key check and goes straight to
                                // LoginMainActivity in the last branch.
                                if (ls.indexOf("栢顺") >= 0 || ls.indexOf("仅衣卫") >= 0) {

                                    String ls_para29;
                                    // Null parameters become empty here so the key is built
                                    // without the text "null" in it.
                                    if (app.appPara29 == null) {
                                        ls_para29 = "";
                                    } else {
                                        ls_para29 = app.appPara29;
                                    }
                                    String ls_para30;
                                    if (app.appPara30 == null) {
                                        ls_para30 = "";
                                    } else {
                                        ls_para30 = app.appPara30;
                                    }
                                    // With para29 empty the key would start with two commas; the
                                    // fixed placeholder takes its place so the key still has text
                                    // between its delimiters.
                                    if (ls_para29.equals("")) {
                                        ls_para29 = "xxx";
                                    }
                                    if (ls_para30.equals("")) {

                                    }
                                    // Commas on both ends make the key match only a whole
                                    // comma-separated field. Example: para29 "AB" and para30 "12"
                                    // give ",AB12,", which is found in a list containing ",AB12,"
                                    // but not in one containing only ",XAB12," or ",AB123,".
                                    String ls_key = "," + ls_para29 + ls_para30 + ",";
                                    // A key absent from all fifteen app strings, dogFlag1 to
                                    // dogFlag10 and ipFlag1 to ipFlag5, gets the upgrade alert and
                                    // the user stays on this screen with nothing else changed.
                                    if (app.dogFlag1.indexOf(ls_key) < 0 && app.dogFlag2.indexOf(ls_key) < 0 && app.dogFlag3.indexOf(ls_key) < 0 && app.dogFlag4.indexOf(ls_key) < 0 && app.dogFlag5.indexOf(ls_key) < 0 && app.dogFlag6.indexOf(ls_key) < 0 && app.dogFlag7.indexOf(ls_key) < 0 && app.dogFlag8.indexOf(ls_key) < 0 && app.dogFlag9.indexOf(ls_key) < 0 && app.dogFlag10.indexOf(ls_key) < 0 && app.ipFlag1.indexOf(ls_key) < 0 && app.ipFlag2.indexOf(ls_key) < 0 && app.ipFlag3.indexOf(ls_key) < 0 && app.ipFlag4.indexOf(ls_key) < 0 && app.ipFlag5.indexOf(ls_key) < 0) {
                                        DialogUtil.alert(LoginActivity.this, "APP版本过低,请升级后继续使用.");
                                    } else {
                                        if (app.dogFlag1.indexOf(ls_key) < 0 && app.dogFlag2.indexOf(ls_key) < 0 && app.dogFlag3.indexOf(ls_key) < 0 && app.dogFlag4.indexOf(ls_key) < 0 && app.dogFlag5.indexOf(ls_key) < 0 && app.dogFlag6.indexOf(ls_key) < 0 && app.dogFlag7.indexOf(ls_key) < 0 && app.dogFlag8.indexOf(ls_key) < 0 && app.dogFlag9.indexOf(ls_key) < 0 && app.dogFlag10.indexOf(ls_key) < 0 && app.ipFlag1.indexOf(ls_key) < 0 && app.ipFlag2.indexOf(ls_key) < 0 && app.ipFlag3.indexOf(ls_key) < 0 && app.ipFlag4.indexOf(ls_key) < 0 && app.ipFlag5.indexOf(ls_key) < 0) {
                                            openWinow(LoginMainActivity.class);
                                            finish();
                                            return;
                                        } else {

                                            // Two fixed keys open MainActivity at once, with no
                                            // list lookup and no date check.
                                            if (ls_key.equals(",baisunticketserver,") || ls_key.equals(",203.0.113.50,")) {
                                                openWinow(MainActivity.class);
                                                finish();
                                                return;
                                            }

                                            String ls_app = "";
                                            // The key is searched in each fixed list in turn and
                                            // the first list containing it becomes ls_app, so a
                                            // key present in several lists uses the earliest one.
                                            // Because every list starts with a label before its
                                            // first comma, a real match is never at index 0, which
                                            // is why the test is greater than zero.
                                            if ("YTClientA01,000428B3,5,2019-01-15,ClientA02,00075FD5,5,2019-03-30,ClientA03,00068DFA,5,2019-01-15,自己测试,000A16BB,5,2019-01-05,ClientA05,00090ECD,35,2019-06-10,ClientA06,000A6BC0,100,2019-06-10,ClientA07,000A6BB5,5,2019-06-10,ClientA08,000A6BB9,30,2019-06-10,ClientA09,00083E3B,3,2019-06-10,ClientA10,000AE85C,76,2019-06-10,ClientA11,000A91BE,3,2019-06-10,ClientA12,00098F5A,3,2019-06-10,ClientA13,000AE98F,13,2019-06-10,ClientA14,000B4202,5,2019-06-10,ClientA15,000B4210,3,2019-06-10,ClientA16,000C0DF0,3,3019-01-01,ClientA17,000CD083,18,3019-06-10,ClientA18,000CD084,100,2019-04-25,ClientA19,000CD085,33,2019-04-05,ClientA20,000D38AE,30,2019-05-12,".indexOf(ls_key) > 0) {
                                                ls_app = "YTClientA01,000428B3,5,2019-01-15,ClientA02,00075FD5,5,2019-03-30,ClientA03,00068DFA,5,2019-01-15,自己测试,000A16BB,5,2019-01-05,ClientA05,00090ECD,35,2019-06-10,ClientA06,000A6BC0,100,2019-06-10,ClientA07,000A6BB5,5,2019-06-10,ClientA08,000A6BB9,30,2019-06-10,ClientA09,00083E3B,3,2019-06-10,ClientA10,000AE85C,76,2019-06-10,ClientA11,000A91BE,3,2019-06-10,ClientA12,00098F5A,3,2019-06-10,ClientA13,000AE98F,13,2019-06-10,ClientA14,000B4202,5,2019-06-10,ClientA15,000B4210,3,2019-06-10,ClientA16,000C0DF0,3,3019-01-01,ClientA17,000CD083,18,3019-06-10,ClientA18,000CD084,100,2019-04-25,ClientA19,000CD085,33,2019-04-05,ClientA20,000D38AE,30,2019-05-12,";
                                            } else if ("YTClientB01,000BC372,60,2019-06-10,ClientB02,000C0DE4,2,2019-06-10,ClientB03,000C0DE2,20,3019-06-10,ClientB04,000C0DE6,30,2018-12-10,ClientB05,000C0DF1,200,2018-12-10,ClientB06,000C0DED,60,2019-01-08,ClientB07,0006BB64,30,2019-01-15,ClientB08,000CD08B,30,2018-02-26,ClientB09,000CD08D,60,2019-01-20,ClientB10,000CD07E,200,2019-01-20,ClientB11,000B41FE,60,2019-02-26,ClientB12,000CD081,100,2019-03-10,ClientB13,000B420B,30,2019-03-22,ClientB14,000C(转云服务器)D089,60,2019-03-31,ClientB15,000CD08C,150,2019-04-20,ClientB16,000BC377,33,2019-05-22,ClientB17,000C0DE5,50,2019-05-10,ClientB18,000D38AC,100,2019-05-25,ClientB19,000B41FD,63,2019-06-08,ClientB20,000C0DEC,60,2019-07-12,ClientB21,2E592AA7CD0004C8,60,2019-07-31,ClientB22,2E592A9DCD0004C2,60,2019-07-31,".indexOf(ls_key) > 0) {
                                                ls_app = "YTClientB01,000BC372,60,2019-06-10,ClientB02,000C0DE4,2,2019-06-10,ClientB03,000C0DE2,20,3019-06-10,ClientB04,000C0DE6,30,2018-12-10,ClientB05,000C0DF1,200,2018-12-10,ClientB06,000C0DED,60,2019-01-08,ClientB07,0006BB64,30,2019-01-15,ClientB08,000CD08B,30,2018-02-26,ClientB09,000CD08D,60,2019-01-20,ClientB10,000CD07E,200,2019-01-20,ClientB11,000B41FE,60,2019-02-26,ClientB12,000CD081,100,2019-03-10,ClientB13,000B420B,30,2019-03-22,ClientB14,000C(转云服务器)D089,60,2019-03-31,ClientB15,000CD08C,150,2019-04-20,ClientB16,000BC377,33,2019-05-22,ClientB17,000C0DE5,50,2019-05-10,ClientB18,000D38AC,100,2019-05-25,ClientB19,000B41FD,63,2019-06-08,ClientB20,000C0DEC,60,2019-07-12,ClientB21,2E592AA7CD0004C8,60,2019-07-31,ClientB22,2E592A9DCD0004C2,60,2019-07-31,";
                                            } else if ("ETClientC01,2E58E3ADCD000C19,60,2019-03-26,ClientC02,2E58E3F4CD000C6A,60,2019-03-31,ClientC03,2E58E32CCD000B8F,60,2019-04-05,ClientC04,2E58E3BBCD000C28,30,2019-04-07,ClientC05,29CF1DCF2F00A4D9,60,2019-04-10,ClientC06,2E58E28CCD000AF1,30,2019-04-20,ClientC07,2E5CA457CD00042C,30,2019-04-25,ClientC08,2E58E39FCD000C07,30,2019-04-30,ClientC09,2E5CA44ACD000423,30,2019-05-05,ClientC10,2E58E351CD000BB4,30,2019-05-05,ClientC11,2E58E345CD000BAD,60,2019-05-10,ClientC12,2E58E393CD000BF9,30,2019-05-10,ClientC13,2E5CA704CD0005A2,30,2019-05-12,ClientC14,2E5CB243CD000E4C,60,2019-05-12,ClientC15,000C0DEF,60,2019-05-20,ClientC16,2E58E4ABCD000D27,60,2019-06-20,ClientC17,2E5CA105CD00012C,30,2019-06-20,ClientC18,2E58E40CCD000C85,100,2019-06-30,ClientC19,2E5CA704CD0005A3,100,2019-06-30,ClientC20,2E5CA16BCD000184,3,3019-01-01,ClientC21,2E5CA6DDCD000588,60,2019-07-20,ClientC22,2E5CA716CD0005B7,30,2019-07-20,".indexOf(ls_key) > 0) {
                                                ls_app = "ETClientC01,2E58E3ADCD000C19,60,2019-03-26,ClientC02,2E58E3F4CD000C6A,60,2019-03-31,ClientC03,2E58E32CCD000B8F,60,2019-04-05,ClientC04,2E58E3BBCD000C28,30,2019-04-07,ClientC05,29CF1DCF2F00A4D9,60,2019-04-10,ClientC06,2E58E28CCD000AF1,30,2019-04-20,ClientC07,2E5CA457CD00042C,30,2019-04-25,ClientC08,2E58E39FCD000C07,30,2019-04-30,ClientC09,2E5CA44ACD000423,30,2019-05-05,ClientC10,2E58E351CD000BB4,30,2019-05-05,ClientC11,2E58E345CD000BAD,60,2019-05-10,ClientC12,2E58E393CD000BF9,30,2019-05-10,ClientC13,2E5CA704CD0005A2,30,2019-05-12,ClientC14,2E5CB243CD000E4C,60,2019-05-12,ClientC15,000C0DEF,60,2019-05-20,ClientC16,2E58E4ABCD000D27,60,2019-06-20,ClientC17,2E5CA105CD00012C,30,2019-06-20,ClientC18,2E58E40CCD000C85,100,2019-06-30,ClientC19,2E5CA704CD0005A3,100,2019-06-30,ClientC20,2E5CA16BCD000184,3,3019-01-01,ClientC21,2E5CA6DDCD000588,60,2019-07-20,ClientC22,2E5CA716CD0005B7,30,2019-07-20,";
                                            } else if ("ETClientD01,29CEDBBA230128EA,30,2018-12-10,ClientD02,29CEDD582B008C99,60,2019-01-01,ClientD03,2CE4A4E976000B07,30,2018-12-15,ClientD04,25531A292300AA07,18,2018-12-15,ClientD05,2CE48A00760006B5,150,2018-12-25,ClientD06,2294A01B1FFF84E9,60,2018-12-28,ClientD07,2CE4834876000226,30,2018-12-30,ClientD08,2CE4993276000F06,30,2018-12-30,ClientD09,2CE4B19(已转)076000B2A,60,2019-01-15,ClientD10,2CE4B6A3760007CA,30,2019-01-28,ClientD11,2CE2FC8076000D3B,60,2019-02-10,ClientD12,2CE30C45760001B4,60,2019-03-15,ClientD13,2CDA95A276000398,60,2019-03-15,ClientD14,2CE4A420760003C6,100,2019-03-15,ClientD15,2E58E329CD000B88,30,2019-03-15,ClientD16,2E58E38FCD000BEC,30,2019-03-16,ClientD17,2E58E39DCD000C00,30,2019-05-20,ClientD18,2E58E32DCD000B94,30,2019-05-31,ClientD19,2E5CA029CD000073,30,2019-06-10,ClientD20,2E5CA705CD0005A6,30,2019-07-10,ClientD21,2E5CA113CD000135,60,2019-07-19,".indexOf(ls_key) > 0) {
                                                ls_app = "ETClientD01,29CEDBBA230128EA,30,2018-12-10,ClientD02,29CEDD582B008C99,60,2019-01-01,ClientD03,2CE4A4E976000B07,30,2018-12-15,ClientD04,25531A292300AA07,18,2018-12-15,ClientD05,2CE48A00760006B5,150,2018-12-25,ClientD06,2294A01B1FFF84E9,60,2018-12-28,ClientD07,2CE4834876000226,30,2018-12-30,ClientD08,2CE4993276000F06,30,2018-12-30,ClientD09,2CE4B19(已转)076000B2A,60,2019-01-15,ClientD10,2CE4B6A3760007CA,30,2019-01-28,ClientD11,2CE2FC8076000D3B,60,2019-02-10,ClientD12,2CE30C45760001B4,60,2019-03-15,ClientD13,2CDA95A276000398,60,2019-03-15,ClientD14,2CE4A420760003C6,100,2019-03-15,ClientD15,2E58E329CD000B88,30,2019-03-15,ClientD16,2E58E38FCD000BEC,30,2019-03-16,ClientD17,2E58E39DCD000C00,30,2019-05-20,ClientD18,2E58E32DCD000B94,30,2019-05-31,ClientD19,2E5CA029CD000073,30,2019-06-10,ClientD20,2E5CA705CD0005A6,30,2019-07-10,ClientD21,2E5CA113CD000135,60,2019-07-19,";
                                            } else if ("ET测试,29CEDC592B008C8E,5,2019-06-10,测试,29CF1C6D2F00A4CD,100,2019-06-01,ClientE03,255317782A00237F,20,3019-06-10,ClientE04,29CEE5F323012948,3,3019-06-10,ClientE05,2CE2F9CE760004E2,3,3019-06-10,ClientE06,29CEDC442B008C8D,50,2018-11-30,ClientE07,2CE4B3A776000DF6,60,2019-03-06,ClientE08,2CDA8490760003B4,200,3018-03-30,ClientE09,2CD940C076000046,200,3018-03-30,ClientE10,2CE31021760004DB,300,3018-03-30,ClientE11,2CD920287600085B,300,3018-03-30,ClientE12,2CE3111B760006A7,600,3018-03-30,ClientE13,2CD91EFA7600084D,30,2019-03-02,ClientE14,2CE2F24A76000196,60,2019-03-10,ClientE15,2CE30628760002D1,30,2019-03-10,ClientE16,2E58E356CD000BC1,60,2019-03-20,ClientE17,2E58E407CD000C75,30,2019-03-20,ClientE18,2E58E32ACD000B89,30,2019-03-26,ClientE19,2E58E350CD000BB0,60,2019-05-25,ClientE20,2E5CA42FCD000401,30,2019-06-05,ClientE21,2E5CA448CD00041E,60,2019-06-05,ClientE22,2E5CA446CD000418,100,2019-06-15,ClientE23,2E5CB1DFCD000DE5,30,2019-06-15,".indexOf(ls_key) > 0) {
                                                ls_app = "ET测试,29CEDC592B008C8E,5,2019-06-10,测试,29CF1C6D2F00A4CD,100,2019-06-01,ClientE03,255317782A00237F,20,3019-06-10,ClientE04,29CEE5F323012948,3,3019-06-10,ClientE05,2CE2F9CE760004E2,3,3019-06-10,ClientE06,29CEDC442B008C8D,50,2018-11-30,ClientE07,2CE4B3A776000DF6,60,2019-03-06,ClientE08,2CDA8490760003B4,200,3018-03-30,ClientE09,2CD940C076000046,200,3018-03-30,ClientE10,2CE31021760004DB,300,3018-03-30,ClientE11,2CD920287600085B,300,3018-03-30,ClientE12,2CE3111B760006A7,600,3018-03-30,ClientE13,2CD91EFA7600084D,30,2019-03-02,ClientE14,2CE2F24A76000196,60,2019-03-10,ClientE15,2CE30628760002D1,30,2019-03-10,ClientE16,2E58E356CD000BC1,60,2019-03-20,ClientE17,2E58E407CD000C75,30,2019-03-20,ClientE18,2E58E32ACD000B89,30,2019-03-26,ClientE19,2E58E350CD000BB0,60,2019-05-25,ClientE20,2E5CA42FCD000401,30,2019-06-05,ClientE21,2E5CA448CD00041E,60,2019-06-05,ClientE22,2E5CA446CD000418,100,2019-06-15,ClientE23,2E5CB1DFCD000DE5,30,2019-06-15,";
                                            } else if ("IP测试,3,203.0.113.1,10,2019-06-10,ClientF02,203.0.113.2,40,3019-06-10,ClientF03,203.0.113.3,41,2019-06-10,ClientF04,203.0.113.4,6,2019-06-10,ClientF05,203.0.113.5,30,2018-12-05,ClientF06,203.0.113.6,1,3019-06-10,ClientF07,203.0.113.7,4,2019-06-10,ClientF08,203.0.113.8,65,2019-06-10,ClientF09,203.0.113.9,120,2019-06-10,ClientF10,203.0.113.10,3,2019-06-10,ClientF11,203.0.113.11,21,3019-06-10,ClientF12,203.0.113.12,30,3019-06-10,ClientF13,203.0.113.13,10,3019-06-10,ClientF14,203.0.113.14,30,2019-02-28,ClientF15,203.0.113.15,60,2019-02-28,ClientF16,203.0.113.16,200,2019-03-22,ClientF17,203.0.113.17,100,2019-03-31,ClientB14,203.0.113.18,60,2019-03-31,ClientF19,203.0.113.19,100,2019-04-20,ClientF20,203.0.113.20,60,2019-04-15,ClientF21,203.0.113.21,60,2019-05-31,".indexOf(ls_key) > 0) {
                                                ls_app = "IP测试,3,203.0.113.1,10,2019-06-10,ClientF02,203.0.113.2,40,3019-06-10,ClientF03,203.0.113.3,41,2019-06-10,ClientF04,203.0.113.4,6,2019-06-10,ClientF05,203.0.113.5,30,2018-12-05,ClientF06,203.0.113.6,1,3019-06-10,ClientF07,203.0.113.7,4,2019-06-10,ClientF08,203.0.113.8,65,2019-06-10,ClientF09,203.0.113.9,120,2019-06-10,ClientF10,203.0.113.10,3,2019-06-10,ClientF11,203.0.113.11,21,3019-06-10,ClientF12,203.0.113.12,30,3019-06-10,ClientF13,203.0.113.13,10,3019-06-10,ClientF14,203.0.113.14,30,2019-02-28,ClientF15,203.0.113.15,60,2019-02-28,ClientF16,203.0.113.16,200,2019-03-22,ClientF17,203.0.113.17,100,2019-03-31,ClientB14,203.0.113.18,60,2019-03-31,ClientF19,203.0.113.19,100,2019-04-20,ClientF20,203.0.113.20,60,2019-04-15,ClientF21,203.0.113.21,60,2019-05-31,";
                                            } else if ("ClientG01,203.0.113.22,109,2019-03-16,ClientG02,203.0.113.23,30,3019-06-10,ClientG03,203.0.113.24,30,2018-11-26,ClientG04,203.0.113.25,60,2018-12-10,ClientG05,203.0.113.26,60,2018-12-11,ClientG06,203.0.113.27,30,2018-12-19,ClientG07,203.0.113.28,100,2018-12-30,ClientG08,203.0.113.29,50,2021-06-20,ClientG09,203.0.113.30,60,2019-01-05,ClientG10,203.0.113.31,100,2019-01-15,ClientG11,203.0.113.32,35,2019-02-05,ClientG12,203.0.113.33,30,2019-02-10,ClientG13,203.0.113.34,100,2019-02-25,ClientG14,203.0.113.35,60,2019-02-25,ClientG15,203.0.113.36,100,2019-02-28,ClientG16,203.0.113.37,100,2019-03-06,ClientG17,203.0.113.38,30,2019-03-08,ClientG18,203.0.113.39,33,3019-06-10,ClientG19,203.0.113.40,60,2019-04-09,ClientG20,203.0.113.41,100,2019-04-20,ClientG21,203.0.113.42,30,2019-04-25,ClientG22,203.0.113.43,100,2019-06-30,".indexOf(ls_key) > 0) {
                                                ls_app = "ClientG01,203.0.113.22,109,2019-03-16,ClientG02,203.0.113.23,30,3019-06-10,ClientG03,203.0.113.24,30,2018-11-26,ClientG04,203.0.113.25,60,2018-12-10,ClientG05,203.0.113.26,60,2018-12-11,ClientG06,203.0.113.27,30,2018-12-19,ClientG07,203.0.113.28,100,2018-12-30,ClientG08,203.0.113.29,50,2021-06-20,ClientG09,203.0.113.30,60,2019-01-05,ClientG10,203.0.113.31,100,2019-01-15,ClientG11,203.0.113.32,35,2019-02-05,ClientG12,203.0.113.33,30,2019-02-10,ClientG13,203.0.113.34,100,2019-02-25,ClientG14,203.0.113.35,60,2019-02-25,ClientG15,203.0.113.36,100,2019-02-28,ClientG16,203.0.113.37,100,2019-03-06,ClientG17,203.0.113.38,30,2019-03-08,ClientG18,203.0.113.39,33,3019-06-10,ClientG19,203.0.113.40,60,2019-04-09,ClientG20,203.0.113.41,100,2019-04-20,ClientG21,203.0.113.42,30,2019-04-25,ClientG22,203.0.113.43,100,2019-06-30,";
                                            } else if ("ClientH01,203.0.113.44,50,2019-05-06,ClientH02,203.0.113.45,30,2019-05-06,ClientH03,203.0.113.46,30,2019-05-06,ClientH04,203.0.113.47,50,3019-06-10,ClientH05,203.0.113.48,40,3019-06-10,ClientH06,203.0.113.49,50,2019-06-30,".indexOf(ls_key) > 0) {
                                                ls_app = "ClientH01,203.0.113.44,50,2019-05-06,ClientH02,203.0.113.45,30,2019-05-06,ClientH03,203.0.113.46,30,2019-05-06,ClientH04,203.0.113.47,50,3019-06-10,ClientH05,203.0.113.48,40,3019-06-10,ClientH06,203.0.113.49,50,2019-06-30,";
                                            } else if ("IP,baisunticketserver,ClientI01,203.0.113.50,500,2019-05-31,".indexOf(ls_key) > 0) {
                                                ls_app = "IP,baisunticketserver,ClientI01,203.0.113.50,500,2019-05-31,";
                                            } else if ("JYWDEMO,203.0.113.51,300,2018-12-30,".indexOf(ls_key) > 0) {
                                                ls_app = "JYWDEMO,203.0.113.51,300,2018-12-30,";
                                            }


                                            // 是否在上面名单
                                            int li_go = 111;
                                            // li_go starts at 111 and loses 100, down to 11, when
                                            // the key was not found or when today's date sorts
                                            // after the entry's date. A three-digit value
                                            // therefore means listed and not yet past its date,
                                            // which the digit-count test further down reads.
                                            if (ls_app.length() < 1) {
                                                li_go = li_go - 100;  // 默认失败
                                            } else {
                                                // pos is the index of the key's leading comma inside
                                                // ls_app.
                                                int pos = ls_app.indexOf(ls_key);    //查询上面字符串
                                                // The count passed is the list length minus pos+1,
                                                // which covers everything after the key's leading
                                                // comma when right() keeps the tail. Example: a
                                                // 100-character list with the key at 40 asks for 59
                                                // characters.
                                                String rightStr = StringUtil.right(ls_app, ls_app.length() - (pos + 1));  //左移动
                                                // The value from getString3 is compared with today's
                                                // string by compareTo, so the order is character by
                                                // character, not by parsed date.
                                                String eDate = StringUtil.getString3(rightStr);      //实际控制日期
                                                String appDate = DateUtil.nowDateString();
                                                if (appDate.compareTo(eDate) > 0) {
                                                    li_go = li_go - 100;
                                                }
                                            }


                                            // The lookup is repeated here to choose between the
                                            // alert and navigation; this pass also stores the
                                            // entry's date on app.
                                            if (ls_app.length() < 1) {
                                                DialogUtil.alert(LoginActivity.this, "软件版本过低,请升级后继续使用.");
                                            } else {

                                                // Same position and slicing as the pass above, so
                                                // eDate here equals the value that decided li_go.
                                                int pos = ls_app.indexOf(ls_key);    //查询上面字符串
                                                String rightStr = StringUtil.right(ls_app, ls_app.length() - (pos + 1));  //左移动
                                                String eDate = StringUtil.getString3(rightStr);      //实际控制日期
                                                String appDate = DateUtil.nowDateString();
                                                // AEdate is set before the expiry check, so it holds
                                                // the entry's date even when the alert follows.
                                                app.AEdate = eDate;
                                                // Today sorting after the entry's date shows the
                                                // upgrade alert and leaves the user on this screen.
                                                if (appDate.compareTo(eDate) > 0) {
                                                    DialogUtil.alert(LoginActivity.this, "软件版本过低,请升级后继续使用.");
                                                } else {
                                                    // 111 has three digits and 11 has two, so this test
                                                    // separates a listed, unexpired key from the other
                                                    // cases.
                                                    if (String.valueOf(li_go).length() == 3) {
                                                        openWinow(MainActivity.class);
                                                        finish();

                                                    } else {
                                                        openWinow(LoginMainActivity.class);
                                                        finish();
                                                    }
                                                }
                                            }
                                        }

                                    }

                                } else {

                                    // Reached when the title held neither marker: no key is built
                                    // and the user goes straight to LoginMainActivity.
                                    openWinow(LoginMainActivity.class);
                                    finish();
                                }

                            } catch (JSONException e) {
                                // Malformed or incomplete JSON is only printed; no dialog appears
                                // and no screen opens.
                                e.printStackTrace();
                            }

                        }
                    });
            // The request runs asynchronously, so login() returns at once and all navigation
            // happens later in the callback.
            mQueue.add(request);
        }
    }

    /***
     * 验证手机登陆
     ***/
    private void checkUserMobile() {
        // Only the user name is checked here; the password is not looked at until login() runs at
        // the end of the chain.
        String userName = mUserNameText.getText().toString();
        if (userName.trim().equals("")) {
            DialogUtil.alert(this, getResources().getString(R.string.tip_type_user_name));
        } else {

            // The registration id comes from stored preferences under DEVICE_ID, not from the
            // phone itself, and anything shorter than two characters shows the alert and sends
            // nothing.
            String deviceId = Preferences.readString(LoginActivity.DEVICE_ID, "");
           if (deviceId.length() <= 1) {
               DialogUtil.alert(this, "未获取注册号.");
            } else {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("empId", userName);
                // The stored id is sent as mobileId together with the typed employee id.
                params.put("mobileId", deviceId);
                StringRequest request = HttpUtil.volley_get(this, R.string.url_checkUserMobile, params,
                        new HttpUtil.SuccessResponse() {
                            @Override
                            public void onSuccessResponse(Msg msg) {

                                // Any successful reply moves on to the parameter fetch; the
                                // reply's content is not read.
                                getAppPara();

                            }
                        });
                mQueue.add(request);

            }
        }

    }

    /*** 验证设备权限 ****/
    private void checkAuthority() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        StringRequest request = HttpUtil.volley_post(this, R.string.url_checkAuthority,
                params, new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        login();
                    }
                }, false);
        progressDialog = DialogUtil.wait(this);
        mQueue.add(request);
    }

    /*** 获取程序参数 ****/
    private void getAppPara() {
        // The parameter request sends no parameters; everything it needs comes back in the reply.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getAppPara, params,
                new HttpUtil.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        JSONObject jo = (JSONObject) msg.obj();
                        try {
                            // serverDate must equal the device's nowDateString exactly, so any
                            // difference, including one of format alone, stops the chain here with
                            // a dialog.
                            String serverDate = jo.getString("serverDate");
                            String appDate = DateUtil.nowDateString();
                            if (!serverDate.equals(appDate)) {
                                DialogUtil.show(LoginActivity.this, "手机端日期与电脑端日期不相符,请检查日期.");
                            } else {

                                // Each getString throws on a missing key, so a reply lacking any
                                // one parameter stops at that field, keeps the ones already copied
                                // and never reaches login().
                                app.appPara1 = jo.getString("para1");
                                app.appPara2 = jo.getString("para2");
                                app.appPara3 = jo.getString("para3");
                                app.appPara4 = jo.getString("para4");

                                app.appPara5 = jo.getString("para5");
                                app.appPara6 = jo.getString("para6");
                                app.appPara7 = jo.getString("para7");
                                app.appPara8 = jo.getString("para8");
                                app.appPara9 = jo.getString("para9");
                                app.appPara10 = jo.getString("para10");
                                app.appPara11 = jo.getString("para11");
                                app.appPara12 = jo.getString("para12");
                                app.appPara13 = jo.getString("para13");
                                app.appPara14 = jo.getString("para14");

                                app.appPara15 = jo.getString("para15");
                                app.appPara16 = jo.getString("para16");
                                app.appPara17 = jo.getString("para17");
                                app.appPara18 = jo.getString("para18");
                                app.appPara19 = jo.getString("para19");
                                app.appPara20 = jo.getString("para20");
                                app.appPara21 = jo.getString("para21");
                                app.appPara22 = jo.getString("para22");
                                app.appPara23 = jo.getString("para23");
                                app.appPara24 = jo.getString("para24");

                                app.appPara25 = jo.getString("para25");
                                app.appPara26 = jo.getString("para26");
                                app.appPara27 = jo.getString("para27");
                                app.appPara28 = jo.getString("para28");
                                // para29 and para30 stored here are the two parts login() joins
                                // into its lookup key, which is why login() must run after this
                                // callback.
                                app.appPara29 = jo.getString("para29");
                                app.appPara30 = jo.getString("para30");
                                app.dingzhiCo = jo.getString("dingzhiCo");
                                //判断版本

                                String verNo;
                                // Without a para28 value, verNo becomes "1", which sorts below
                                // "8.1" and so brings up the version dialog.
                                if (app.appPara28 == null) {
                                    verNo = "1";
                                } else {
                                    verNo = app.appPara28;
                                }

                                // Two or more digits before the point (10.0 and up) is above 8.1; a shorter
                                // version compares as text.
                                if ((verNo + ".").indexOf('.') < 2 && "8.1".compareTo(verNo) > 0) {
                                    // Examples: "8.0" has a one-digit prefix and sorts below
                                    // "8.1", so this dialog shows; "9" passes because "9" sorts
                                    // after "8.1"; "10.2" passes on its two-digit prefix.
                                    DialogUtil.show(LoginActivity.this, "电脑端的软件版本较低,请先升级电脑端版本.");
                                } else {
                                    // para27 needs at least 11 characters; only its first 10 are
                                    // used, as a date that is checked for validity and against
                                    // today.
                                    if (app.appPara27.length() < 11) {
                                        DialogUtil.show(LoginActivity.this, "电脑端日期错误,超出范围,请检查电脑端.");
                                    } else {
                                        // CEdate is set before the date is validated, so it keeps
                                        // the first 10 characters even when the error dialog
                                        // follows.
                                        app.CEdate = StringUtil.left(app.appPara27, 10); //电脑日期
                                        String expDate = StringUtil.left(app.appPara27, 10); //电脑日期
                                        if (!DateUtil.isValidDate(expDate)) {
                                            DialogUtil.show(LoginActivity.this, "电脑端日期错误,超出范围,请检查电脑端.");
                                        } else {
                                            //日期检查
                                            if (appDate.compareTo(expDate) > 0) {
                                                // A server date earlier than today's device date
                                                // counts as out of range and ends the chain with
                                                // this dialog.
                                                DialogUtil.show(LoginActivity.this, "电脑端日期错误,超出范围,请检查电脑端.");
                                            } else {
                                                // li_temp at 1 means falling back to
                                                // LoginMainActivity. Reaching this point, expDate is
                                                // valid and not before today, so login() is called
                                                // and li_temp becomes 0.
                                                int li_temp = 1;                 										//直接登陆
                                                if (DateUtil.isValidDate(expDate) && appDate.compareTo(expDate) <= 0) {
                                                    login();
                                                    li_temp = 0;
                                                }

                                                if (li_temp == 1) {
                                                    openWinow(LoginMainActivity.class);
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                }


                            }
                        } catch (JSONException e) {
                            // A missing key or malformed reply is only printed; no dialog is shown
                            // and the chain stops here.
                            e.printStackTrace();
                        }

                    }
                });
        // Queued asynchronously; the date, version and parameter checks above all run later,
        // inside the callback.
        mQueue.add(request);

    }

    /**
     * The View parameter matches the signature of a layout onClick handler; it opens
     * TicketEmpAlloScanedActivity without finishing this screen.
     */
    public void test(View view) {

        openWinow(TicketEmpAlloScanedActivity.class);
    }


}
