/*
 * Hosts the main screen after login: a ViewPager with four fragment tabs (home, domain, setting,
 * system) and a row of four bottom labels that switch pages and show which page is selected. The
 * fragments call back into its public methods, most of which start another activity with an
 * explicit intent; scanning starts the camera screen for a result and passes a generated barcode
 * on. For users whose userType is "2", a background thread makes the main-thread handler POST a
 * new-message query every 30 seconds. A positive count beeps, vibrates, opens the message center
 * and turns polling off through the shared App flag. onDestroy stops the thread, drops pending
 * handler messages and stops the request queue.
 */
package com.obvebex.baisunticketapp.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.domain.DomainBaofeiActivity;
import com.obvebex.baisunticketapp.domain.DomainBaofeiListActivity;
import com.obvebex.baisunticketapp.domain.DomainChangeRegProListActivity;
import com.obvebex.baisunticketapp.domain.DomainChangeUnRegProActivity;
import com.obvebex.baisunticketapp.domain.DomainEmpOutputChooseEmpActivity;
import com.obvebex.baisunticketapp.domain.DomainEmpProChooseEmpActivity;
import com.obvebex.baisunticketapp.domain.DomainJinduOrderListActivity;
import com.obvebex.baisunticketapp.domain.DomainKanbanListActivity;
import com.obvebex.baisunticketapp.domain.DomainQueryRegProListActivity;
import com.obvebex.baisunticketapp.domain.DomainReworkActivity;
import com.obvebex.baisunticketapp.domain.DomainReworkListActivity;
import com.obvebex.baisunticketapp.message.MessageCallManagerActivity;
import com.obvebex.baisunticketapp.message.MessageCenterActivity;
import com.obvebex.baisunticketapp.salary.SalaryCountActivity;
import com.obvebex.baisunticketapp.salary.SalaryCountTodayActivity;
import com.obvebex.baisunticketapp.salary.SalaryDetailActivity;
import com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivity;
import com.obvebex.baisunticketapp.systemset.DefaultUserActivity;
import com.obvebex.baisunticketapp.systemset.ModifyPasswordActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloRegListActivity;
import com.obvebex.baisunticketapp.ticket.TicketOtherActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloScanedActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends FragmentActivity {

    protected App appMain;

    protected RequestQueue mQueue;

    private Thread loopThread;
    /**
     * Bottom labels are indexed like the fragments: 0 home, 1 domain, 2 setting, 3 system. Both
     * arrays must keep the same length and order, because a label's index is passed straight to
     * setCurrentItem.
     */
    private TextView[] mNavs = new TextView[4];

    private MyAdapter mAdapter;

    private ViewPager mViewPager;

    /**
     * Index of the highlighted label. It starts at 0, the page the ViewPager shows first, and only
     * onPageChange updates it.
     */
    private int currentIndex = 0;

    //页面
    private Fragment[] fragments = new Fragment[]
            {
                    new LoginHomeFragment(),
                    new LoginDomainFragment(),
                    new LoginSettingFragment(),
                    new LoginSystemFragment()
            };

    private int[] titles = {R.string.title_home, R.string.title_domain, R.string.title_setting, R.string.title_system};

    /**
     * Launcher for callers that already hold a BaseActivity; it starts this screen with no extras.
     */
    public static void actionStart(BaseActivity baseAct) {
        Intent intent = new Intent(baseAct, LoginMainActivity.class);
        baseAct.startActivity(intent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before the adapter and
        // listeners below, because they use mViewPager and mNavs; in the wrong order findViewById
        // returns null and the next calls throw NullPointerException.
        setContentView(R.layout.activity_main);
        initViews();

        mAdapter = new MyAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        // Page changes from both swiping and tapping a label arrive here, so the label highlight
        // is handled in one place; the scroll callbacks are not needed.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int target) {
                onPageChange(target);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //底部导航栏
        for (int i = 0; i < mNavs.length; i++) {
            // Copying i into a final local gives each anonymous listener its own index, because
            // anonymous classes can capture only effectively final variables.
            final int target = i;
            mNavs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only moves the pager, and the highlight follows through onPageSelected.
                    // Tapping the label of the current page changes no page, so nothing else
                    // happens.
                    mViewPager.setCurrentItem(target);
                }
            });
        }

        appMain = (App) getApplication();
        // Each time this screen is created, polling is switched back on, undoing the "0" that
        // haveNewMessage sets.
        appMain.allowLoopNewMessage = "1";

        // One Volley queue per activity; loopNewMessage uses it and onDestroy stops it.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        //启动消息线程
        if (appMain.userType.equals("2")) {
            // Only userType "2" polls. The thread loops until onDestroy interrupts it.
            loopThread = new Thread(mRunnable);
            loopThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from its sleep, which makes its loop return. Pending
        // messages are then dropped so that a poll already queued does not run against a destroyed
        // activity, and stopping the queue halts requests that are still waiting.
        if (loopThread != null) loopThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        mQueue.stop();
        super.onDestroy();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mNavs[0] = (TextView) findViewById(R.id.nav_home);
        mNavs[1] = (TextView) findViewById(R.id.nav_domain);
        mNavs[2] = (TextView) findViewById(R.id.nav_setting);
        mNavs[3] = (TextView) findViewById(R.id.nav_system);
    }

    @SuppressLint("ResourceAsColor")
    private void onPageChange(int target) {

        // The old label is read before currentIndex is overwritten. Example: on page 0, selecting
        // 2 resets mNavs[0] to nav_item_bg, paints mNavs[2] sky blue and leaves currentIndex at 2.
        TextView current = mNavs[currentIndex];
        currentIndex = target;
        TextView nav = mNavs[target];

        current.setBackgroundResource(R.drawable.nav_item_bg);
        nav.setBackgroundResource(R.color.skyblue);

    }

    /**
     * Starts the given activity with an explicit intent and no extras; this screen stays on the
     * back stack underneath it.
     */
    public void openWinow(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    /**
     * Same as openWinow, but the bundle's entries are copied into the intent extras for the target
     * to read.
     */
    public void openWinowWithPara(Class<?> clazz, Bundle bundlePara) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        intent.putExtras(bundlePara);
        startActivity(intent);
    }

    //扫码
    public void scanBarcode() {

        // Started for a result with request code 0, so the reply arrives in onActivityResult.
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        /**
         * 跳转到摄像头扫描一维码的窗口
         */
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child started for a result that returns RESULT_OK
        // takes this path; cancelled results do nothing.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            DateUtil.initWithNow();
            int nowSecond = DateUtil.getNowSecond(); //获得秒数
            Bundle bundlePara = new Bundle();
            // The barcode passed on is "00000" followed by the seconds from DateUtil; if
            // getNowSecond returned 42, it would be "0000042". It goes to
            // TicketEmpAlloScanedActivity together with way "1".
            bundlePara.putString("barcode", "00000" + String.valueOf(nowSecond));
            bundlePara.putString("way", "1");
            openWinowWithPara(TicketEmpAlloScanedActivity.class, bundlePara);

        }
    }


    public void inputBarcode() {
    }

    //今日工资明细
    public void salaryDetailToday() {
        openWinow(SalaryDetailTodayActivity.class);
    }

    //今日工资汇总
    public void salaryCountToday() {
        openWinow(SalaryCountTodayActivity.class);
    }


    //工资明细
    public void salaryDetail() {

        // Same effect as openWinow(SalaryDetailActivity.class), written out inline.
        Intent intent = new Intent();
        intent.setClass(this, SalaryDetailActivity.class);
        startActivity(intent);
    }

    //工资汇总
    public void salaryCount() {


        Intent intent = new Intent();
        intent.setClass(this, SalaryCountActivity.class);
        startActivity(intent);
    }


    public void helpScan() {
        Intent intent = new Intent();
        intent.setClass(this, TicketOtherActivity.class);
        startActivity(intent);
    }

    public void empAlloScan() {
        Intent intent = new Intent();
        intent.setClass(this, TicketEmpAlloActivity.class);
        startActivity(intent);
    }

    public void empAlloList() {
        Intent intent = new Intent();
        intent.setClass(this, TicketEmpAlloRegListActivity.class);
        startActivity(intent);
    }

    public void callManager() {
        openWinow(MessageCallManagerActivity.class);
    }

    public void messageCenter() {
        openWinow(MessageCenterActivity.class);
    }

    /**
     * The methods from here on are called from the other tabs' fragments, and each opens one
     * screen with no extras.
     */
    public void empPro() {
        openWinow(DomainEmpProChooseEmpActivity.class);
    }

    public void queryRegProList() {
        openWinow(DomainQueryRegProListActivity.class);
    }

    public void changeRegProList() {
        openWinow(DomainChangeRegProListActivity.class);
    }

    public void changeCaipian() {
        openWinow(DomainChangeUnRegProActivity.class);
    }

    public void reworkReg() {
        openWinow(DomainReworkActivity.class);
    }

    public void rework() {
        openWinow(DomainReworkListActivity.class);
    }

    public void baofeiReg() {
        openWinow(DomainBaofeiActivity.class);
    }

    public void baofei() {
        openWinow(DomainBaofeiListActivity.class);
    }

    public void kanbanList() {
        openWinow(DomainKanbanListActivity.class);
    }

    public void jinduList() {
        openWinow(DomainJinduOrderListActivity.class);
    }

    public void empOutput() {
        openWinow(DomainEmpOutputChooseEmpActivity.class);
    }

    public void modifyPassword() {

        Intent intent = new Intent();
        intent.setClass(this, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    public void defaultUserSet() {
        Intent intent = new Intent();
        intent.setClass(this, DefaultUserActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode = 4 为返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back opens a confirmation dialog. Confirming calls System.exit(0), which ends the
            // whole process rather than only finishing this activity; cancel just closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setIcon(null)
                    .setMessage("是否退出系统?");

            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.create().show();
        }

        return false;
    }


    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // Every 30 s (30 * 1000 ms) an empty message goes to handler, which sends the request
            // on the main thread. An interrupt ends the loop.
            while (true) {
                try {
                    //半分钟取一次
                    Thread.sleep(30 * 1000);
                    // obtainMessage takes a pooled Message; its contents are ignored, because
                    // handleMessage uses it only as a signal.
                    handler.sendMessage(handler.obtainMessage());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    /**
     * The Handler is created while the activity is constructed on the main thread, so the
     * no-argument constructor binds it to the main looper, and loopNewMessage runs there, where it
     * can use Volley and start activities.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            loopNewMessage();

        }

    };

    public void loopNewMessage() {

        // Polling stops once haveNewMessage sets the flag to "0". The thread keeps waking, but
        // each tick returns here until something sets the flag back to "1".
        if (!appMain.allowLoopNewMessage.equals("1")) {
            return;
        }

        //循环查询服务器消息,有新消息则提示
        StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl()).append(getResources().getString(R.string.url_loopHaveNewMessage));
        // The request body carries only the logged-in user id as recUserid; getParams below hands
        // this map to Volley, which form-encodes it for the POST.
        Map<String, String> params = new HashMap<>();
        params.put("recUserid", appMain.loginUserId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Msg parses the raw response and obj() is cast to JSONObject. A missing
                        // or non-integer messageQty throws JSONException, which is only printed,
                        // so that tick raises no alert.
                        Msg msg = new Msg(response);
                        JSONObject jo = (JSONObject) msg.obj();
                        try {
                            int messageQty = jo.getInt("messageQty");
                            // A count of zero or less is ignored; any positive count triggers one
                            // alert.
                            if (messageQty > 0) {
                                haveNewMessage(messageQty);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };


        mQueue.add(stringRequest);
    } //end loopNewMessage


    //有新消息
    public void haveNewMessage(int messageQty) {

        // The flag is cleared first so that polls arriving while the alert plays or the message
        // center is open do nothing, which prevents repeated alerts.
        appMain.allowLoopNewMessage = "0";
        //提示
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        // The player releases itself when the sound finishes, so no reference to it is kept here.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();


        // The Vibrator is stored on App rather than in a local, so the running vibration stays
        // reachable after this method returns; with a repeat index, the pattern keeps looping
        // until cancel is called on it.
        appMain.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        appMain.vibrator.vibrate(pattern, 2);          //从下标2开始循环重复

        //转到消息页面
        openWinow(MessageCenterActivity.class);

    }


    /**
     * Serves the fixed fragments array: positions 0 to 3 are home, domain, setting and system, and
     * the count is the array length, 4. The instances are created with the activity and handed out
     * as they are whenever the pager asks for one.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
