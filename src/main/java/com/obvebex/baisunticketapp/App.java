/*
 * Keeps process-wide state for the app as an Application subclass: login identity, scratch
 * parameters, fixed comma-separated lists and an int-keyed object store. onCreate first hands the
 * application context to Preferences, HttpUtil and Msg, then fills dogFlag1 to dogFlag10 and
 * ipFlag1 to ipFlag5 with literal lists. Each list starts with a label token and ends with a
 * trailing comma, so splitting on commas yields a final empty entry. The public fields and the
 * putData/getData family are the shared surface; nothing here synchronizes access, so any thread
 * that touches them sees one unguarded instance.
 */
package com.obvebex.baisunticketapp;

import android.app.Application;
import android.os.Vibrator;
import android.util.SparseArray;

import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.Preferences;

import org.json.JSONObject;

/**
 * Android creates one instance of the registered Application class per process, before any
 * Activity, so every field below lives exactly as long as that process and is lost when it is
 * killed. The class is final, so it cannot be subclassed.
 */
public final class App extends Application {
    public static final String APP_TAG = "BaisunTicketApp";

    public static final String appVerNo = "8.1";

    /**
     * Distinct small int values that can serve as keyId for putData and the getData family; two
     * entries sharing one key would overwrite each other in globalDatas.
     */
    public static final int CURRENT_USER = 0;
    public static final int STORES = 1;
    public static final int SIMPLE_CUSTOMERS = 2;
    public static final int OUTPRO_FACTORYS = 3;
    public static final int CUSTOMERS = 4;

    /**
     * Backs putData and every getData variant. Values of any type can be stored, and the getter
     * used to read a key decides the cast, so a value must be read back with the getter matching
     * the type it was stored as.
     */
    private SparseArray<Object> globalDatas = new SparseArray<>();


    public String loginUserId;              // 登陆的用户标识 公用并全局
    public String loginUserName;           // 登陆的用户名称 公用并全局
    public String allowLoopNewMessage;    // 是不否可循环获取消息信息 公用并全局
    public String AEdate;
    public String CEdate;

    public String userType;

    public String dingzhiCo;        //定制公司
    public String tempEmpIdPara;  //  暂存  临时员工ID
    public String tempStyleNoPara;  //  暂存  单据款号ID
    public String tempPara1;  //  暂存 1
    public String tempPara2;  //  暂存 2
    public String tempPara3;  //  暂存 3

    /**
     * Fifty slots, but onCreate assigns only ipFlag1 to ipFlag5, and ipFlag4 gets an empty string.
     * ipFlag6 to ipFlag50 stay null unless some other code assigns them, so readers must handle
     * null.
     */
    public String ipFlag1;    //  IP
    public String ipFlag2;
    public String ipFlag3;
    public String ipFlag4;
    public String ipFlag5;
    public String ipFlag6;
    public String ipFlag7;
    public String ipFlag8;
    public String ipFlag9;
    public String ipFlag10;
    public String ipFlag11;
    public String ipFlag12;
    public String ipFlag13;
    public String ipFlag14;
    public String ipFlag15;
    public String ipFlag16;
    public String ipFlag17;
    public String ipFlag18;
    public String ipFlag19;
    public String ipFlag20;
    public String ipFlag21;
    public String ipFlag22;
    public String ipFlag23;
    public String ipFlag24;
    public String ipFlag25;
    public String ipFlag26;
    public String ipFlag27;
    public String ipFlag28;
    public String ipFlag29;
    public String ipFlag30;
    public String ipFlag31;
    public String ipFlag32;
    public String ipFlag33;
    public String ipFlag34;
    public String ipFlag35;
    public String ipFlag36;
    public String ipFlag37;
    public String ipFlag38;
    public String ipFlag39;
    public String ipFlag40;
    public String ipFlag41;
    public String ipFlag42;
    public String ipFlag43;
    public String ipFlag44;
    public String ipFlag45;
    public String ipFlag46;
    public String ipFlag47;
    public String ipFlag48;
    public String ipFlag49;
    public String ipFlag50;


    /**
     * Fifty slots, of which onCreate assigns dogFlag1 to dogFlag10. dogFlag3, dogFlag4, dogFlag5
     * and dogFlag10 get empty strings, and dogFlag11 onward stay null until assigned elsewhere.
     */
    public String dogFlag1;
    public String dogFlag2;
    public String dogFlag3;
    public String dogFlag4;
    public String dogFlag5;
    public String dogFlag6;
    public String dogFlag7;
    public String dogFlag8;
    public String dogFlag9;
    public String dogFlag10;
    public String dogFlag11;
    public String dogFlag12;
    public String dogFlag13;
    public String dogFlag14;
    public String dogFlag15;
    public String dogFlag16;
    public String dogFlag17;
    public String dogFlag18;
    public String dogFlag19;
    public String dogFlag20;
    public String dogFlag21;
    public String dogFlag22;
    public String dogFlag23;
    public String dogFlag24;
    public String dogFlag25;
    public String dogFlag26;
    public String dogFlag27;
    public String dogFlag28;
    public String dogFlag29;
    public String dogFlag30;
    public String dogFlag31;
    public String dogFlag32;
    public String dogFlag33;
    public String dogFlag34;
    public String dogFlag35;
    public String dogFlag36;
    public String dogFlag37;
    public String dogFlag38;
    public String dogFlag39;
    public String dogFlag40;
    public String dogFlag41;
    public String dogFlag42;
    public String dogFlag43;
    public String dogFlag44;
    public String dogFlag45;
    public String dogFlag46;
    public String dogFlag47;
    public String dogFlag48;
    public String dogFlag49;
    public String dogFlag50;

    public String appPara1;    //  动态暂存 参数
    public String appPara2;
    public String appPara3;
    public String appPara4;
    public String appPara5;

    public String appPara6;    //  动态暂存 参数
    public String appPara7;
    public String appPara8;
    public String appPara9;
    public String appPara10;

    public String appPara11;    //  动态暂存 参数
    public String appPara12;
    public String appPara13;
    public String appPara14;
    public String appPara15;

    public String appPara16;    //  动态暂存 参数
    public String appPara17;
    public String appPara18;
    public String appPara19;
    public String appPara20;

    public String appPara21;    //  动态暂存 参数
    public String appPara22;
    public String appPara23;
    public String appPara24;
    public String appPara25;

    public String appPara26;    //  动态暂存 参数
    public String appPara27;
    public String appPara28;
    public String appPara29;
    public String appPara30;

    public Vibrator vibrator;      //振动器


    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any Activity is created, so screens can use these three
        // utilities without initializing them; each receives the application context rather than a
        // short-lived Activity.
        Preferences.init(this);
        HttpUtil.init(this);
        Msg.init(this);

        // 第1组----------------------------------------
        this.dogFlag1 = "YT," +
                "0007BC1A," +
                "00090ECD," +
                "000A6BC0," +
                "000A6BB5," +
                "000A6BB9," +
                "00083E3B," +
                "000AE85C," +
                "000A91BE," +
                "00098F5A," +
                "000AE98F," +
                "000B4202," +
                "000B4210," +
                "000BC372," +
                "000C0DE4," +
                "000C0DE8," +
                "000C0DE0," +
                "000C0DE2," +
                "000C0DF0," +
                "000C0DE6," +
                "000C0DF1," +
                "000C0DED," +
                "0006BB64," +

                "000B41FE," +
                "00075FD5," +
                "000CD089," +
                "000BC377," +
                "000D38AE," +

                "000C0DEF," +

                "";

        // 第2组----------------------------------------
        this.dogFlag2 = "YT2018-01-05," +
                "000CD087," +
                "000CD07C," +
                "000CD08A," +
                "000CD08F," +
                "000CD07D," +
                "000CD089," +
                "000CD08B," +
                "000CD07F," +
                "000CD08E," +
                "000CD084," +
                "000CD08C," +
                "000CD07E," +
                "000CD085," +
                "000CD082," +
                "000CD083," +
                "000CD086," +
                "000CD08D," +
                "000CD088," +
                "000CD081," +
                "000CD080," +

                "000A16BB," +
                "000428B3," +
                "00068DFA," +
                "000B420B," +

                "000CD084," +
                "000C0DE5," +

                "000D38AC," +

                "000B41FD," +

                "000C0DEC," +

                "";

        // 第3组----------------------------------------
        this.dogFlag3 = "";

        // 第4组----------------------------------------
        this.dogFlag4 = "";

        // 第5组----------------------------------------
        this.dogFlag5 = "";

        // 第6组----------------------------------------
        this.dogFlag6 =
                "ET," +
                "29CEDBBA230128EA," +
                "29CEDD582B008C99," +
                "2CE4A4E976000B07," +
                "25531A292300AA07," +
                "2CE48A00760006B5," +
                "2CE4899C76000B98," +
                "2294A01B1FFF84E9," +
                "2CE4834876000226," +
                "2CE4993276000F06," +
                "2E5CA1DCCD0001F1," +
                "2E5CA071CD0000C5," +
                "2E5CB3CDCD000F96," +
                "2E5CA009CD000044," +
                "2E5CA45BCD000438," +
                "2E5CA027CD00006F," +
                "2E5CA0B4CD0000E9," +
                "2E5CA02ACD000079," +
                "2E5CA103CD000125," +
                "2E5CA00CCD000050," +
                "2CE30C45760001B4," +
                "2CE4A420760003C6," +
                "2E58E329CD000B88," +
                "2E58E38FCD000BEC," +
                "";

        // 第7组----------------------------------------
        this.dogFlag7 = "ET," +
                "2294AB3405025AEE," +
                "21953C2C21002DEC," +
                "25530EF1330022F4," +
                "255317782A00237F," +
                "29CEE5F323012948," +
                "2CE2F9CE760004E2," +
                "29CEDC442B008C8D," +
                "2CE4B3A776000DF6," +
                "2CDA8490760003B4," +
                "2CD940C076000046," +
                "2CE31021760004DB," +
                "2CD920287600085B," +
                "2CE3111B760006A7," +
                "2CE4B19076000B2A," +
                "29CEDC592B008C8E," +
                "2CE4B6A3760007CA," +
                "2CE2FC8076000D3B," +
                "2CD91EFA7600084D," +
                "2CE2F24A76000196," +
                "2CE30628760002D1," +
                "2CDA95A276000398," +
                "2E58E356CD000BC1," +
                "2E58E407CD000C75," +

                "";

        // 第8组----------------------------------------
        this.dogFlag8 = "ET," +
                "2E58E32ACD000B89," +
                "2E58E3ADCD000C19," +
                "2E58E3F4CD000C6A," +
                "2E58E32CCD000B8F," +
                "2E58E3BBCD000C28," +
                "29CF1C6D2F00A4CD," +
                "2E58E40CCD000C85," +
                "2E58E355CD000BBE," +
                "29CF1DCF2F00A4D9," +
                "2E58E28CCD000AF1," +
                "2E5CA457CD00042C," +
                "2E58E39FCD000C07," +
                "2E5CA44ACD000423," +
                "2E58E351CD000BB4," +
                "2E58E345CD000BAD," +
                "2E58E393CD000BF9," +
                "2E5CA704CD0005A2," +
                "2E5CB243CD000E4C," +
                "2E58E354CD000BBB," +
                "2E58E39DCD000C00," +
                "2E58E350CD000BB0," +
                "2E58E32DCD000B94," +
                "2E5CA42FCD000401," +

                "";

        // 第9组----------------------------------------
        this.dogFlag9 = "ET," +
                "2E5CA448CD00041E," +
                "2E5CA029CD000073," +
                "2E5CA446CD000418," +
                "2E5CB1DFCD000DE5," +
                "2E58E4ABCD000D27," +
                "2E5CA105CD00012C," +
                "2E5CA704CD0005A3," +
                "2E5CA16BCD000184," +
                "2E5CA705CD0005A6," +
                "2E5CA113CD000135," +
                "2E5CA6DDCD000588," +
                "2E5CA716CD0005B7," +
                "2E592AA7CD0004C8," +
                "2E592A9DCD0004C2," +


                "";

        // 第10组----------------------------------------
        this.dogFlag10 = "";

        // IP   第1组----------------------------------------
        this.ipFlag1 = "IP," +
                "203.0.113.1," +
                "203.0.113.2," +
                "203.0.113.3," +
                "203.0.113.4," +
                "203.0.113.5," +
                "203.0.113.6," +
                "203.0.113.7," +
                "203.0.113.8," +
                "203.0.113.9," +
                "203.0.113.10," +
                "203.0.113.11," +
                "203.0.113.12," +
                "203.0.113.13," +
                "203.0.113.14," +
                "203.0.113.15," +
                "203.0.113.16," +
                "203.0.113.17," +
                "203.0.113.18," +
                "203.0.113.19," +
                "203.0.113.20," +
                "203.0.113.21," +
                "203.0.113.22," +
                "203.0.113.23," +
                "203.0.113.24,";

        // IP   第2组----------------------------------------
        this.ipFlag2 = "IP," +
                "203.0.113.25," +
                "203.0.113.26," +
                "203.0.113.27," +
                "203.0.113.28," +
                "203.0.113.29," +
                "203.0.113.30," +
                "203.0.113.31," +
                "203.0.113.32," +
                "203.0.113.33," +
                "203.0.113.34," +
                "203.0.113.35," +
                "203.0.113.36," +
                "203.0.113.37," +
                "203.0.113.38," +
                "203.0.113.39," +
                "203.0.113.40," +
                "203.0.113.41," +
                "203.0.113.42," +
                "203.0.113.43," +
                "203.0.113.44," +
                "203.0.113.45," +
                "203.0.113.46," +
                "203.0.113.47," +
                "203.0.113.48," +
                "203.0.113.49,";

        // IP   第3组----------------------------------------
        this.ipFlag3 = "IP," +
                "ticketserver.example," +
                "203.0.113.50,";


        // IP   第4组----------------------------------------
        this.ipFlag4 = "";


        // IP   第5组----------------------------------------
        this.ipFlag5 = "JYWDEMO," +
                "203.0.113.51,";

    }

    /**
     * Replaces any value already stored under keyId. Storing null keeps the key present with a
     * null value, so the getters that take a fallback return that null, not their fallback.
     */
    public void putData(int keyId, Object obj) {
        globalDatas.put(keyId, obj);
    }

    /**
     * Returns null both when keyId was never stored and when null was stored for it; the two cases
     * cannot be told apart here.
     */
    public Object getData(int keyId) {
        return globalDatas.get(keyId);
    }

    /**
     * The cast is unchecked: a key holding a non-String throws ClassCastException, while an absent
     * key gives null because casting null always succeeds.
     */
    public String getStringData(int keyId) {
        return (String) (globalDatas.get(keyId));
    }

    /**
     * Returns a boxed Integer that is null for an absent key, so a caller assigning the result to
     * an int throws NullPointerException on unboxing.
     */
    public Integer getIntData(int keyId) {
        return (Integer) (globalDatas.get(keyId));
    }

    /**
     * The fallback is returned only when keyId has no entry; for example getData(CUSTOMERS, "")
     * gives "" before any putData(CUSTOMERS, ...).
     */
    public Object getData(int keyId, Object valueIfKeyNotFound) {
        return globalDatas.get(keyId, valueIfKeyNotFound);
    }

    /**
     * The fallback is typed Object, so passing a non-String fallback compiles but throws
     * ClassCastException as soon as the key is absent and that fallback is cast.
     */
    public String getStringData(int keyId, Object valueIfKeyNotFound) {
        return (String) globalDatas.get(keyId, valueIfKeyNotFound);
    }

    /**
     * For example, getIntData(STORES, 0) autoboxes 0 and returns it while STORES is unset; once an
     * Integer is stored under STORES, that value is returned instead.
     */
    public Integer getIntData(int keyId, Object valueIfKeyNotFound) {
        return (Integer) globalDatas.get(keyId, valueIfKeyNotFound);
    }

    /**
     * Returns null for an absent key. A stored value of another type, such as a JSONArray, throws
     * ClassCastException.
     */
    public JSONObject getJOData(int keyId) {
        Object obj = globalDatas.get(keyId);
        return (obj != null) ? (JSONObject) obj : null;
    }

    /**
     * Plain accessor over the public field; code that writes loginUserId directly changes the same
     * value this returns.
     */
    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }
}
