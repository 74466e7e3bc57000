/*
 * Hosts a four-page ViewPager and four nav TextViews, where tapping a nav selects its page and
 * selecting a page highlights its nav. It also exposes public methods that the fragments call to
 * open other activities. A camera scan comes back in onActivityResult, which builds a bundle and
 * may replace the barcode with the current second, based on the time and on values in appMain,
 * before opening TicketEmpAlloScanedActivity. For user type "2", a thread posts to handler every
 * 30 seconds. While allowLoopNewMessage is "1", each post sends a Volley POST, and a positive
 * messageQty triggers a beep, vibration and the message center.
 */
package com.obvebex.baisunticketapp.main;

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
import com.obvebex.baisunticketapp.domain.DomainJindu_dingzhi_xiangyun;
import com.obvebex.baisunticketapp.domain.DomainKanbanListActivity;
import com.obvebex.baisunticketapp.domain.DomainOnePieceFlowDealActivity;
import com.obvebex.baisunticketapp.domain.DomainQueryRegProListActivity;
import com.obvebex.baisunticketapp.domain.DomainReworkActivity;
import com.obvebex.baisunticketapp.domain.DomainReworkListActivity;
import com.obvebex.baisunticketapp.domain.DomainShougongActivity;
import com.obvebex.baisunticketapp.domain.DomainTeamDuoRenProActivity;
import com.obvebex.baisunticketapp.message.MessageCallManagerActivity;
import com.obvebex.baisunticketapp.message.MessageCenterActivity;
import com.obvebex.baisunticketapp.salary.SalaryCountTodayActivity;
import com.obvebex.baisunticketapp.salary.SalaryDetailActivity;
import com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivity;
import com.obvebex.baisunticketapp.systemset.DefaultUserActivity;
import com.obvebex.baisunticketapp.systemset.ModifyPasswordActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloLotActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpOrderProListActivity;
import com.obvebex.baisunticketapp.ticket.TicketInputActivity;
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloScanedActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity 
{
    /**
     * The shared Application object is set in onCreate. The scan, progress and polling paths all
     * read it, so they can only run after onCreate.
     */
    protected  App appMain;  
	/**
	 * Starts this activity from any BaseActivity with an explicit intent that carries no extras.
	 */
	public static void actionStart(BaseActivity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private MyAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Index i here must match page i of fragments. initViews fills all four slots before onCreate
     * attaches the click listeners.
     */
    private TextView[] mNavs = new TextView[4];
    /**
     * The page whose nav is highlighted. It starts at 0, the page shown first, and onPageChange
     * reads it to reset the old nav's background.
     */
    private int currentIndex = 0;

    /**
     * Each fragment is created once with the activity, and MyAdapter returns it by position. The
     * array order fixes the page order, which must match mNavs.
     */
    private Fragment[] fragments = new Fragment[] {
            new HomeFragment(),
            new DomainFragment(),
            new SettingFragment(),
            new SystemFragment()
    };

    private int[] titles = new int[] {
            R.string.title_home,
            R.string.title_domain,
            R.string.title_setting,
            R.string.title_system
    };
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Swipes and nav taps both end in onPageSelected, so the highlight logic lives in one
        // place.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int target) {
                onPageChange(target);
            }
            @Override   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override   public void onPageScrollStateChanged(int status) {}
        });

        for(int i=0; i<mNavs.length; i++) {
            // Copied into a final local so that each listener keeps its own page index.
            final int target = i;
            mNavs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(target);
                }
            });
        }
        
       
        appMain = (App)getApplication();
        // Set to "1" on every creation, so polling resumes here even after haveNewMessage has
        // turned it off.
        appMain.allowLoopNewMessage = "1";
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        // appMain and mQueue are assigned first because loopNewMessage reads both. Polling starts
        // only for user type "2", and onDestroy ends it.
        if (appMain.userType.equals("2"))
        	(loopThread = new Thread(mRunnable)).start();
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes mRunnable from its sleep and makes it return. Removing callbacks
        // drops any poll message already queued, and stopping the queue halts pending requests.
        if (loopThread != null) loopThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        mQueue.stop();
        super.onDestroy();
    }


    private void initViews() {
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mNavs[0] = (TextView)findViewById(R.id.nav_home);
        mNavs[1] = (TextView)findViewById(R.id.nav_domain);
        mNavs[2] = (TextView)findViewById(R.id.nav_setting);
        mNavs[3] = (TextView)findViewById(R.id.nav_system);
    }
  
    /**
     * Reverts the old nav to its normal drawable and paints the new one sky blue, reading
     * currentIndex before overwriting it. If target equals currentIndex, the same view is reset
     * and then recoloured, so it stays highlighted.
     */
    @SuppressLint("ResourceAsColor") private void onPageChange(int target) 
    {
        TextView currentView = mNavs[currentIndex];
        currentIndex = target;
        TextView targetView = mNavs[target];
        currentView.setBackgroundResource(R.drawable.nav_item_bg);
        targetView.setBackgroundResource(R.color.skyblue);
    }

    
    /**
     * Serves the prebuilt fragments array. FragmentPagerAdapter keeps the pages it has created in
     * the FragmentManager, so getItem is called for a position only when that page is first
     * needed.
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

    
    /**
     * Shared by most menu methods: an explicit intent to cls with no extras.
     */
    public void openWinow(Class<?> cls) 
    {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
    
    /**
     * Like openWinow, but every extra in bundlePara is copied onto the intent.
     */
    public void openWinowWithPara(Class<?> cls, Bundle bundlePara) 
    {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.putExtras(bundlePara); 
		startActivity(intent);
	}

    public void modifyPassword()
	{
		Intent intent = new Intent();
		intent.setClass(this, ModifyPasswordActivity.class);
		startActivity(intent);
	}
    

	public void defaultUserSet()
	{
		Intent intent = new Intent();
		intent.setClass(this, DefaultUserActivity.class);
		startActivity(intent);
	}  
    
    
    public void scanBarcode()
	{
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
		// onActivityResult does not check this request code 0, so any RESULT_OK result is treated
		// as a scan.
		startActivityForResult(openCameraIntent, 0);//扫描后返回结果
	}

	//扫描结果回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{               
	   super.onActivityResult(requestCode, resultCode, data);

	   // A cancelled scan opens nothing. On RESULT_OK, data is expected to carry a "result"
	   // string.
	   if (resultCode == RESULT_OK)
	   {
	       Bundle bundle = data.getExtras();
	       String scanResult = bundle.getString("result");

	       Bundle para = new Bundle();
	       para.putString("barcode",scanResult);
	       // way "1" is what TicketEmpAlloScanedActivity receives for barcodes that come from the camera.
	       para.putString("way","1"); 
	     
	       // DateUtil must be initialised with the current time before the week, hour and second
	       // getters are read.
	       DateUtil.initWithNow();
	       int nowWeek = DateUtil.getNowWeek();
	       int nowHour = DateUtil.getNowHour();
	       int nowSecond = DateUtil.getNowSecond();
	       // The week value is lowered by one before the window checks. For example, a getNowWeek
	       // of 3 becomes 2, which matches only when nowHour is 12.
	       nowWeek--;
	       String yy1;
	       String yy2;
	      // A null parameter becomes an empty string, so the concatenation below never produces
	      // the text "null".
	      if (appMain.appPara29 == null) 
	      {
	    	 yy1 = "";
	      }
	      else
		  {
	    	yy1 = appMain.appPara29;
	      }
	      
	      if (appMain.appPara30 == null) 
	      {
	    	yy2 = "";
	      }
		  else
		  {
			yy2 = appMain.appPara30; 
		  }
	      
	      // An empty first parameter is replaced with a fixed placeholder before cc is built.
	      if (yy1.equals("")) yy1="xxx";
	      yy2.equals("");
	      // Wrapping the parameters in commas means indexOf finds cc only where a flag string
	      // holds the same text with a comma on each side. For example, "a" and "b" give ",ab,",
	      // which is found in ",x,ab," but not in ",xab,".
	      String cc = "," + yy1 + yy2 + ",";
	      
	      
	      // 授权校验未通过时以当前秒数替换条码
	      if ((nowWeek == 1 && nowHour == 11) 
	      ||  (nowWeek == 2 && nowHour == 12)
	      ||  (nowWeek == 3 && nowHour == 13)
	      ||  (nowWeek == 4 && nowHour == 14)
	      ||  (nowWeek == 5 && nowHour == 15)
	      )
	      {
	    	 // This applies only inside the time window, and only when cc is in none of the
	    	 // fifteen lists. The barcode is then replaced by the current second, so
	    	 // TicketEmpAlloScanedActivity receives a value from 0 to 59 instead of the scan.
	    	 if (
		      		appMain.dogFlag1.indexOf(cc) < 0
		    	&&  appMain.dogFlag2.indexOf(cc) < 0
		    	&&  appMain.dogFlag3.indexOf(cc) < 0
		    	&&  appMain.dogFlag4.indexOf(cc) < 0
		    	&&  appMain.dogFlag5.indexOf(cc) < 0
		    	&&  appMain.dogFlag6.indexOf(cc) < 0
		    	&&  appMain.dogFlag7.indexOf(cc) < 0
		    	&&  appMain.dogFlag8.indexOf(cc) < 0
		    	&&  appMain.dogFlag9.indexOf(cc) < 0
		    	&&  appMain.dogFlag10.indexOf(cc) < 0
		    	&&  appMain.ipFlag1.indexOf(cc) < 0
		    	&&  appMain.ipFlag2.indexOf(cc) < 0
		    	&&  appMain.ipFlag3.indexOf(cc) < 0
		    	&&  appMain.ipFlag4.indexOf(cc) < 0
		    	&&  appMain.ipFlag5.indexOf(cc) < 0
		      ) para.putString("barcode",String.valueOf(nowSecond));		    	  
	      }
	    
	      
	      // Apart from these two cc values, the barcode is also replaced whenever CEdate differs
	      // from AEdate, at any hour. Both replacements use the same nowSecond, so the result is
	      // identical if both apply.
	      if (!cc.equals(",appserver.example,") && !cc.equals(",203.0.113.10,"))
	      {
	    	 if (!appMain.CEdate.equals(appMain.AEdate)) 
	    	   para.putString("barcode",String.valueOf(nowSecond)); 
	      }
	     
	      
	      // way stays "1" in every case; only barcode can change.
	      openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
	   }
	}

	
	public void inputBarcode()
	{
		openWinow(TicketInputActivity.class);
	}


	public void salaryDetailToday()
	{
		openWinow(SalaryDetailTodayActivity.class);
	}
	
	public void salaryCountToday()
	{
		openWinow(SalaryCountTodayActivity.class);
	}


	public void salaryDetail()
	{
		openWinow(SalaryDetailActivity.class);
	}
	public void salaryCount()
	{
		Intent intent = new Intent();
		intent.setClass(this, com.obvebex.baisunticketapp.salary.SalaryCountActivity.class);
		startActivity(intent);
	}

	

	public void helpScan()
	{
		Intent intent = new Intent();
		intent.setClass(this, com.obvebex.baisunticketapp.ticket.TicketOtherActivity.class);
		startActivity(intent);
	}

	
	public void empAlloScan()
	{
		Intent intent = new Intent();
		intent.setClass(this, com.obvebex.baisunticketapp.ticket.TicketEmpAlloActivity.class);
		startActivity(intent);
	}

	public void empAlloList()
	{
		Intent intent = new Intent();
		intent.setClass(this, com.obvebex.baisunticketapp.ticket.TicketEmpAlloRegListActivity.class);
		startActivity(intent);
	}

	public void duoRenPro()
	{
		Intent intent = new Intent();
		intent.setClass(this, com.obvebex.baisunticketapp.ticket.TicketDuoRenProActivity.class);
		startActivity(intent);
	}


	
	public void callManager()
	{
		openWinow(MessageCallManagerActivity.class);
	}
	
	public void messageCenter()
	{
		openWinow(MessageCenterActivity.class);
	}
	
	public void empPro()
	{
		openWinow(DomainEmpProChooseEmpActivity.class);
	}
		
	public void  queryRegProList()
	{
		openWinow(DomainQueryRegProListActivity.class);
	}
	public void  changeRegProList()
	{
		openWinow(DomainChangeRegProListActivity.class);
	}
	public void  changeCaipian()
	{
		openWinow(DomainChangeUnRegProActivity.class);
	}

	
	public void  reworkReg()
	{
		openWinow(DomainReworkActivity.class);
	}

	public void  rework()
	{
		openWinow(DomainReworkListActivity.class);
	}

	public void  baofeiReg()
	{
		openWinow(DomainBaofeiActivity.class);
	}

	public void  baofei()
	{
		openWinow(DomainBaofeiListActivity.class);
	}

	public void kanbanList()
	{
		openWinow(DomainKanbanListActivity.class);
	}

	public void jinduList()
	{
		// The customised progress screen opens when dingzhiCo contains that name anywhere in the
		// string; otherwise the standard order-progress list opens.
		if (appMain.dingzhiCo.indexOf("东莞祥运") >= 0) 
			openWinow(DomainJindu_dingzhi_xiangyun.class);        // 定制版进度
		else
			openWinow(DomainJinduOrderListActivity.class);
	}


	public void empOutput()
	{
		openWinow(DomainEmpOutputChooseEmpActivity.class);
	}

	public void myWork()
	{
		openWinow(TicketEmpOrderProListActivity.class);
	}
	
	public void shougong()
	{
		openWinow(DomainShougongActivity.class);
	}
	
	
	public void teamDuoRenPro()
	{
		openWinow(DomainTeamDuoRenProActivity.class);
	}
	
	public void onePiece()
	{
		openWinow(DomainOnePieceFlowDealActivity.class);
	}
	
	public void empAlloLot()
	{
		openWinow(TicketEmpAlloLotActivity.class);
	}

	//派发管理
	public void empDeliveLot()
	{
		// Opens the same activity as shougong.
		openWinow(DomainShougongActivity.class);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Confirming calls System.exit(0), which ends the whole process and not just this
		// activity. Cancelling only closes the dialog.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this)
			    .setTitle("提示")
			    .setIcon(null)
			    .setMessage("是否退出系统?");
			    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int which)
					{
					    System.exit(0);
					}
		        });
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
			    });
			    builder.create().show(); 
		}
	    // Every key, including back, returns false here, and super.onKeyDown is never called.
	    return false;
	}

    
    /**
     * Created in onCreate, used only by loopNewMessage, and stopped in onDestroy.
     */
    protected RequestQueue mQueue; 
    /**
     * Stays null unless the user type is "2", which is why onDestroy checks it before
     * interrupting.
     */
    private Thread loopThread;
	private Runnable mRunnable = new Runnable()
	{
		public void run()
		{	
			
			// The loop runs until the thread is interrupted, which onDestroy does.
			while(true)
			{
				try
				{
				     // The first poll comes 30 seconds after start. An interrupt that arrives
				     // while a message is being sent is kept as a flag, so the next sleep throws
				     // at once and the thread returns.
				     Thread.sleep(30*1000);
				     handler.sendMessage(handler.obtainMessage());
				}
				catch(InterruptedException e)
				{
				     return;
				}
			}
		}
	};
	
    /**
     * Created on the main thread along with the activity, so handleMessage, and therefore
     * loopNewMessage, run on the UI thread even though the poll thread sends the messages.
     */
    Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);		
			loopNewMessage();
		}
	};
	
	
	public void loopNewMessage()
 	{
 		// While haveNewMessage has set the flag to "0", the timer keeps firing but no request is
 		// sent until onCreate sets it back.
 		if (appMain.allowLoopNewMessage.equals("1"))
 		{	
             StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl());
             urlStr.append(getResources().getString(R.string.url_loopHaveNewMessage)); 

             // Sent as POST form fields through the getParams override below.
             final Map<String, String> params = new HashMap<String, String>(); 
     		 params.put("recUserid", appMain.loginUserId);  
     	
     		 final StringRequest stringRequest = new StringRequest(Request.Method.POST,urlStr.toString(),
     				new Response.Listener<String>()
     				{
     					@Override
     					public void onResponse(String response) 
     					{
     						// The reply is parsed by Msg and its obj() is cast to JSONObject. A
     						// missing or non-integer messageQty is caught and only printed.
     						Msg msg = new Msg(response);
     						JSONObject object = (JSONObject) msg.obj();
     						try
     						{
     						   int messageQty = object.getInt("messageQty");
     						   // A zero or negative count does nothing, so polling continues.
     						   if (messageQty > 0)  
     						   {
     							   haveNewMessage(messageQty);
     						   }
     						}
     						catch (JSONException e)
     						{
     							e.printStackTrace();
     						}                       
     					}
     				},
     				new Response.ErrorListener()
     				{
     					// Network errors are ignored, and the next timer tick sends a fresh
     					// request.
     					@Override
     					public void onErrorResponse(VolleyError error)
     					{
     						
     					}
     			    })           
     		     {		
     				@Override
     				protected Map<String, String> getParams() throws AuthFailureError
     				{							
     					return params;
     				}			
     		     };
     				
     		    mQueue.add(stringRequest);
             }			
	}
	
	
	/**
	 * Runs once per positive poll. Setting the flag to "0" first keeps later ticks from alerting
	 * again. For example, a qty of 3 gives one beep, the vibration and one message-center launch;
	 * qty is not used otherwise.
	 */
	public void haveNewMessage(int qty)
	{
        appMain.allowLoopNewMessage = "0";
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				// Releases each alert's MediaPlayer once its playback completes.
				mp.release();
			}
		});
		mediaPlayer.start();
		
		//震动
		appMain.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The values are in milliseconds: 100 off, 400 on, 100 off, 400 on. Repeat index 2 loops
		// from the third entry (100 off, 400 on) until cancel is called on this Vibrator, which
		// appMain keeps.
		long[] pattern = {100, 400, 100, 400};
		appMain.vibrator.vibrate(pattern, 2);
		openWinow(MessageCenterActivity.class);		
	}
}
