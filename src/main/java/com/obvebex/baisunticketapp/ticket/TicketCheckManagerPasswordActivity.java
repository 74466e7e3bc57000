/*
 * Lets a worker pass a manager check, either with a password request that succeeds or with a
 * manager's remote approval, and returns the outcome to the caller under the key ren ("1" for
 * allowed, "" otherwise). OK sends the password and finishes with ren "1" once the request's
 * success callback runs. Calling a manager opens MessageChooseManagerActivity; on its result a
 * request message is sent, and after that succeeds waitAccept starts a background thread that
 * every two seconds has the main-thread handler ask the server for the message's requestStatus.
 * When the status becomes 1 or 2, haveResult stops the queries and shows acceptBtn, whose press
 * returns the decision.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.message.MessageChooseManagerActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketCheckManagerPasswordActivity extends BaseActivity{
	private  View titleBarView;
	private TextView titleNameTxt;
	
    private EditText passwordTxt;
    
    private Button okBtn;
    private Button cancelBtn;
    private Button callBtn;
    private Button acceptBtn;
	private TextView waitLbl;
	
    private String password;
    
    public String currRowId;//进入等待请求得流程id
    public String allowLoop;//是否继续等待循环
    public String isAccept;//管理员结果 0未决定 1允许 2拒绝
    public Thread loopThread;//等待结果的轮询线程, onDestroy结束它
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   
          super.onCreate(savedInstanceState);
          
          // These strings act as flags: polling checks allowLoop against "1" and accept() checks
          // isAccept, so both must hold a value before any click or callback can read them.
          currRowId = "";
          isAccept = "0";
          allowLoop = "0";
          
          setContentView(R.layout.activity_check_password);
          
          initViews();
          
          titleNameTxt.setText("核对密码");
          
          // acceptBtn stays hidden until haveResult shows it, so accept() cannot be reached from
          // the screen before a decision exists.
          acceptBtn.setVisibility(View.INVISIBLE);
          waitLbl.setVisibility(View.INVISIBLE);
          
          
          okBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  	inputOk();
        			  }
  				}        		  
          );
          
          cancelBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  	inputCancel();
        			  }
  				}        		  
          );
          
          callBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  	callManager();
        			  }
  				}        		  
          );
          
          acceptBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  	accept();
        			  }
  				}        		  
          );
          
    }
    
    public void initViews(){
    	titleBarView=this.findViewById(R.id.titlebar);
    	titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
    	
        passwordTxt = (EditText)this.findViewById(R.id.passwordTxt);
        
        okBtn = (Button)this.findViewById(R.id.okBtn);
        cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
        callBtn = (Button)this.findViewById(R.id.callBtn);
        acceptBtn = (Button)this.findViewById(R.id.acceptBtn);
        waitLbl = (TextView)this.findViewById(R.id.waitLbl);
        
    }
    
	public void inputOk(){
		password = passwordTxt.getText().toString();
    	if(password.length()<1)password="";
    	
		progressDialog = DialogUtil.wait(this);
		
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String,String> params = new ArrayMap<String,String>();
		params.put("password", password);
		
		// Only a success callback is supplied, so ren "1" is returned only when that callback
		// runs; the response content itself is not inspected.
		StringRequest request = HttpUtil.volley_get(this, R.string.url_checkManagerPassword, params, new HttpUtil.SuccessResponse() {
			@Override
			public void onSuccessResponse(Msg msg) {
				inputOkFinish();
			}
		});
		
		mQueue.add(request);
	}
	public void inputOkFinish(){
        Intent intent=new Intent();  
        Bundle bundle=new Bundle();  
        bundle.putString("ren", "1");  
        intent.putExtras(bundle);  
        // The result code is RESULT_OK in every exit path; the caller reads ren to learn whether
        // the check passed, and inputCancel uses the same shape with an empty ren.
        this.setResult(RESULT_OK, intent);  
        finish();
	}
	
	public void inputCancel(){
        Intent intent=new Intent();  
        Bundle bundle=new Bundle();  
        bundle.putString("ren", "");  
        intent.putExtras(bundle);  
        this.setResult(RESULT_OK, intent);  
        finish();
	}	
	
	public void callManager(){
		Intent intent = new Intent(this,MessageChooseManagerActivity.class);
		// Request code 0. This is the only activity started for a result here, so onActivityResult
		// does not check the code.
		startActivityForResult(intent,0);
		
	}

    @Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only a RESULT_OK return is handled. empId must then be present in the extras, and an
    	// empty empId means no manager was picked, so nothing is sent.
    	if(resultCode==RESULT_OK){
    		Bundle bundle = data.getExtras();
	    	String empId = bundle.getString("empId");
	    	String empName = bundle.getString("empName");
	    	if(empId.length()>0){//通知管理员请求授权
	    		
    			// The current timestamp string joined with the login user's id becomes the
    			// message's row id. The same value is later sent to the polling endpoint, so both
    			// requests must use it unchanged.
    			final String rowId = DateUtil.getDateTimeStringId() + app.loginUserId;
    			
    			final String messageType = "2";
    			final String messageData = "请求授权修改工序";
    			final String memo = "";
    			final String makeUserid = app.loginUserId;
    			final String makeUsername = app.loginUserName;
    			final String deptName = "";
    			final String makeDate = DateUtil.nowDateTimeString();
    			final String recUserid = empId;
    			final String recUsername = empName;
    			final String isRead = "0";
    			// requestStatus starts at "0"; the polling treats "1" and "2" as the manager's
    			// decision and keeps waiting on any other value.
    			final String requestStatus = "0";
    			
    	    	if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    	    	
    	    	ArrayMap<String,String> params = new ArrayMap<String,String>();
    	    	params.put("rowId", rowId);
    	    	params.put("messageType", messageType);
    	    	params.put("messageData", messageData);
    	    	params.put("memo", memo);
    	    	params.put("makeUserid", makeUserid);
    	    	params.put("makeUsername", makeUsername);
    	    	params.put("deptName", deptName);
    	    	params.put("makeDate", makeDate);
    	    	params.put("recUserid", recUserid);
    	    	params.put("recUsername", recUsername);
    	    	params.put("isRead", isRead);
    	    	params.put("requestStatus", requestStatus);
    	    	
    	    	StringRequest request = HttpUtil.volley_get(this, R.string.url_sendOneMessage, params, new HttpUtil.SuccessResponse() {
    				@Override
    				public void onSuccessResponse(Msg msg) {
    					// Polling starts only after the message has been stored, so the first
    					// status query can find the row.
    					waitAccept(rowId);
    				}
    			});
    	    	
    	    	mQueue.add(request);
	    		
	    	}    		
    	}
    
    }
    
    public void waitAccept(String rowId){
    	allowLoop = "1";//允许循环
    	isAccept = "0";//是否通过待定
    	// Hiding callBtn keeps the user from sending a second request and starting a second
    	// polling thread while one is waiting.
    	callBtn.setVisibility(View.INVISIBLE);
	    waitLbl.setVisibility(View.VISIBLE);
	    
    	// currRowId is set before the thread starts so that the very first tick already queries
    	// the right row.
    	currRowId = rowId;
    	loopThread = new Thread(mRunnable);
    	loopThread.start();
    }
    
    public void accept(){
    	// Ignored while the decision is pending. With "1" it returns ren "1"; with "2" it returns
    	// an empty ren, matching inputOkFinish and inputCancel.
    	if(!isAccept.equals("0")){
	        Intent intent=new Intent();  
	        Bundle bundle=new Bundle();  
	        if(isAccept.equals("1")){
	            bundle.putString("ren", "1");
	        }else{
	            bundle.putString("ren", "");
	        }
	        intent.putExtras(bundle);  
	        this.setResult(RESULT_OK, intent);  
	        finish();
    	}
    }

    /**
     * Every 2000 ms posts an empty message to handler so the status check runs on the main thread.
     * Whether a request goes out is decided by allowLoop; the loop itself ends when onDestroy
     * interrupts it.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            while (true) {
                try {
                    Thread.sleep(2000);

                    handler.sendMessage(handler.obtainMessage());
                } catch (InterruptedException e) {
                    // An interrupt that arrives while sendMessage runs stays set on the thread, so
                    // the next sleep throws at once and the loop still ends.
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (loopThread != null) loopThread.interrupt();
        super.onDestroy();
    }
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs there. Each tick reads currRowId at that moment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loopMessageStatus(currRowId);
        }
    };

    public void loopMessageStatus(final String rowId){
    	if(allowLoop.equals("1")){

    		// Unlike the other requests, this one is built directly as a POST whose form
    		// parameters come from getParams, so the HttpUtil wrapper and its success handling are
    		// not involved.
    		StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl()).append(getResources().getString(R.string.url_loopMessageStatus));
    		
    		// Declared final so the anonymous request subclass can return it from getParams.
    		final Map<String, String> params = new HashMap<String, String>();
    		params.put("rowId", rowId);
    		
    		StringRequest stringRequest = new StringRequest(Request.Method.POST,
    						                    urlStr.toString(),
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    	
                                                		Msg msg = new Msg(response);
                                            			// The payload is expected to be a JSON object with a
                                            			// requestStatus field. If the field is missing, the
                                            			// exception is only printed, allowLoop stays "1",
                                            			// and the next tick asks again.
                                            			JSONObject jo =  (JSONObject) msg.obj();
                                            			
                                            			String ren;
														try {
															ren = jo.getString("requestStatus");

                                                            haveResult(ren);
														} catch (JSONException e) {
															e.printStackTrace();
														}
                                            			
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    	
                                                    }
                                                }) {
            	    @Override
            	    protected Map<String, String> getParams() throws AuthFailureError {
            	        return params;
            	    }
    		};
    		
    		// mQueue already exists here because polling only starts from the success callback of
    		// a request sent through it.
    		mQueue.add(stringRequest);
    		
    	}
    }

    public void haveResult(String ren){
        // Values other than "1" and "2" change nothing, so waiting continues. For example, a
        // status of "0" keeps allowLoop at "1", while "2" sets allowLoop to "0", sets isAccept to
        // "2" and shows the red button.
        if(ren.equals("1")){
            allowLoop="0";
            isAccept="1";
            acceptBtn.setVisibility(View.VISIBLE);
            waitLbl.setVisibility(View.INVISIBLE);
            acceptBtn.setBackgroundResource(R.drawable.selector_green_corners_button);
            acceptBtn.setText("请求授权通过,点击该按钮确认.");
        }
        if(ren.equals("2")){
            allowLoop="0";
            isAccept="2";
            acceptBtn.setVisibility(View.VISIBLE);
            waitLbl.setVisibility(View.INVISIBLE);
            acceptBtn.setBackgroundResource(R.drawable.selector_red_corners_button);
            acceptBtn.setText("请求授权未通过.点击该按钮返回.");
        }

    }

}
