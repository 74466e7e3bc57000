/*
 * Collects a worker and a ticket barcode, then opens TicketEmpAlloScanedActivity with the barcode,
 * way "2", empId and empName. The worker is set by typing an id and looking its name up on the
 * server, by scanning it through CaptureActivity, or by copying the logged-in user. The barcode is
 * typed or scanned, and both barcode paths require a non-empty id and name first. Because the name
 * is filled only by a successful lookup or me(), a typed id that was not looked up is rejected.
 * The lot buttons switch to other screens and close this one.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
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

public class TicketEmpAlloActivity extends BaseActivity{
	private  View titleBarView;
	private TextView titleNameTxt;
	
    private EditText empIdTxt;
    private TextView empNameTxt;
    private Button inputEmpOkBtn;
    private EditText barcodeTxt;
    private Button inputBarcodeOkBtn;
    private Button lotAlloBtn;
    private Button lotDeliveBtn;
    
    private ImageView scanBtn;//扫描按钮
    private Button delEmpBtn;
    private Button meBtn;
    private Button scanEmpBtn;

    private String empId;
    private String empName;
    private String currBarcode;

    /**
     * These request codes let onActivityResult tell an employee scan from a barcode scan, since
     * both launch CaptureActivity.
     */
    private final int requestCodeEmp = 0;
    private final int requestCodeCaipian = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   
          super.onCreate(savedInstanceState);
          
          setContentView(R.layout.activity_ticket_empallo);
          
          initViews();
          
          empNameTxt.setText("");

          // When app.dingzhiCo contains a fixed customer string, the title changes, both lot
          // buttons are hidden and the logged-in user is filled in as the worker at start.
          if (app.dingzhiCo.indexOf("东莞祥运") >= 0) {//定制客户项目
              titleNameTxt.setText("开始登记");

              lotAlloBtn.setVisibility(View.INVISIBLE);
              lotDeliveBtn.setVisibility(View.INVISIBLE);

              me();
          } else {
              titleNameTxt.setText("领货登记");
          }
          
          inputEmpOkBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  	inputEmpOk();
        			  }
  				}        		  
          );
          inputBarcodeOkBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  inputBarcodeOk();
        			  }
  				}        		  
          );
          
          scanBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  scanBarcode();
        			  }
  				}        		  
          );
          
          delEmpBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  delEmp();
        			  }
  				}        		  
          );
          
          meBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  me();
        			  }
  				}        		  
          );
          
          scanEmpBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  scanEmp();
        			  }
  				}        		  
          );
          
          lotAlloBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  lotAllo();
        			  }
  				}        		  
          );
          
          lotDeliveBtn.setOnClickListener(
        		  new View.OnClickListener()
  				{
        			  public void onClick(View v) {
        				  lotDelive();
        			  }
  				}        		  
          );          
          
          empIdTxt.setOnKeyListener(
  		    		new View.OnKeyListener(){
  		    			public boolean onKey(View v,int keyCode,KeyEvent event){
  		    				boolean handled = false;//按了键消费了吗（符合条件都会消费）?
  		    				// Enter is consumed on both press and release, but the lookup runs
  		    				// only on release, so one key press sends one request.
  		    				if(keyCode==KeyEvent.KEYCODE_ENTER){
  		    					handled=true;
  		    					
  		    					if(event.getAction()==KeyEvent.ACTION_DOWN){
  		    		    	          
  		    		    	    }else{//放的时候
  		    		    	    	
  		    		    	    	inputEmpOk();
  		    		    	    }
  		    		    	}
  		    				return handled;
  		    			}
  		    		}    		  
          );
    }
    
    public void initViews(){
    	titleBarView=this.findViewById(R.id.titlebar);
    	titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
    	
        empIdTxt = (EditText)findViewById(R.id.empIdTxt);
        empNameTxt = (TextView)findViewById(R.id.empNameTxt);
        inputEmpOkBtn = (Button)findViewById(R.id.inputEmpOkBtn);
        
        barcodeTxt = (EditText)findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button)findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = (ImageView)findViewById(R.id.scanBtn);
        scanEmpBtn = (Button)findViewById(R.id.scanEmpBtn);
        delEmpBtn = (Button)this.findViewById(R.id.delEmpBtn);
        meBtn = (Button)this.findViewById(R.id.meBtn);
        
        lotAlloBtn = (Button)findViewById(R.id.lotAlloBtn);
        lotDeliveBtn = (Button)findViewById(R.id.lotDeliveBtn);
    }
    
    public void inputBarcodeOk(){
		empId = empIdTxt.getText().toString();
        empName = empNameTxt.getText().toString();
        if(empId.length()<1 || empName.length()<1){
        	DialogUtil.show(act, "请先录入工号!");
        	return;
        }
        
        currBarcode = barcodeTxt.getText().toString();

        // An empty barcode returns silently, and one shorter than 8 characters is only reported.
        // For example, "1234567" (7 characters) shows the dialog, while "12345678" opens the next
        // screen.
        if(currBarcode.length()<1)return;

        if (currBarcode.length() < 8) {
            DialogUtil.show(act, "数据不相符!");
        }else{
            Bundle para = new Bundle();
            // way "2" is sent by both barcode paths, so the opened screen receives the same four
            // keys either way.
            para.putString("barcode", currBarcode);
            para.putString("way", "2");
            para.putString("empId", empId);
            para.putString("empName", empName);
            openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
        }
        
	}
    

	public void inputEmpOk(){
		// Clearing the name first means a failed or still-pending lookup leaves it empty, so the
		// barcode paths refuse to go on until a name arrives.
		empNameTxt.setText("");
		empId = empIdTxt.getText().toString();
    	if(empId.length()<1){
    		DialogUtil.show(act, "请录入工号!");
    	}else{
            progressDialog = DialogUtil.wait(this);
    		
    		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    		
    		ArrayMap<String,String> params = new ArrayMap<String,String>();
    		params.put("empId", empId);
    		
    		StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params, new HttpUtil.SuccessResponse() {
    			@Override
    			public void onSuccessResponse(Msg msg) {
					JSONObject jo = (JSONObject) msg.obj();
					try {
						// Only the success callback is handled. A response without empName prints
						// the exception and leaves the name blank.
						empName = jo.getString("empName");
						empNameTxt.setText(empName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		});
    		
    		mQueue.add(request);
    	}
	}
	
	
	public void delEmp(){
		empIdTxt.setText("");
		empNameTxt.setText("");
		// The id field gets focus back so the next worker can be entered at once.
		empIdTxt.setFocusable(true);
		empIdTxt.setFocusableInTouchMode(true);
		empIdTxt.requestFocus();
		empIdTxt.requestFocusFromTouch();
	}
	
	public void me(){
		// Fills both fields directly, with no server lookup.
		empIdTxt.setText(app.loginUserId);
		empNameTxt.setText(app.loginUserName);
	}
	
	public void scanEmp(){
        Intent openCameraIntent = new Intent(this,CaptureActivity.class);
        startActivityForResult(openCameraIntent,requestCodeEmp);
	}
	
	public void scanBarcode(){
		// The worker is checked before the camera opens. The empId and empName captured here are
		// the values onActivityResult passes on after the scan.
		empId = empIdTxt.getText().toString();
        empName = empNameTxt.getText().toString();
        if(empId.length()<1 || empName.length()<1){
        	DialogUtil.show(act, "请先录入工号!");
        	return;
        }
        
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
        startActivityForResult(openCameraIntent,requestCodeCaipian);
	}
	

    @Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(requestCode==requestCodeEmp && resultCode==RESULT_OK){
    		String scanResult = data.getExtras().getString("result");
    		// The scanned text goes into the id field and is looked up like a typed id.
    		empIdTxt.setText(scanResult);
			
			inputEmpOk();
    	}
    	
    	if(requestCode==requestCodeCaipian && resultCode==RESULT_OK){
    		// The scanned barcode is passed on as returned, without the length check applied to
    		// typed barcodes.
    		String scanResult = data.getExtras().getString("result");

            Bundle para = new Bundle();
            para.putString("barcode", scanResult);
            para.putString("way", "2");
            para.putString("empId", empId);
            para.putString("empName", empName);
            openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
    	}
    	
    }
    
    public void lotAllo(){
    	// This screen finishes right after openWinow, so it does not stay behind the lot screen.
    	openWinow(TicketEmpAlloLotActivity.class);
    	this.finish();
    }
    
    public void lotDelive(){
    	openWinow(TicketEmpDeliveLotActivity.class);
    	this.finish();
    }
    
    /**
     * Closes the screen without setting a result.
     */
    public void btn_back(View v){
    	this.finish();
    }
}
