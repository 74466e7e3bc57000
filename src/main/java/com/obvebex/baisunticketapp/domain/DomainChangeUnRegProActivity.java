/*
 * Looks up a cut-piece card by barcode and opens the quantity-change screen for that record. The
 * barcode is either typed and confirmed with a button or read by the camera scanner. Both routes
 * end in getServerData, which sends a Volley GET request. The reply is stored in serverData and
 * parsed into the public fields by getServerDataSuccess. query then copies those fields into a
 * Bundle and opens DomainChangeUnRegProDealActivity.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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

public class DomainChangeUnRegProActivity extends BaseActivity {
	 private View titleBarView;	
	 private Button  inputBarcodeOkBtn,inputEmpOkBtn;	
	 private EditText barcodeTxt,empIdTxt;
	 private TextView titleNameTxt,empNameTxt;
	 private ImageView scanBtn;
	 /**
	  * currBarcode keeps the text of the last typed barcode. A scanned code goes straight to
	  * getServerData and is not stored here.
	  */
	 private String currBarcode,empId,empName;
	 /**
	  * serverData is filled by the response callback and read right after by getServerDataSuccess,
	  * so it always holds the latest reply.
	  */
	 public JSONObject serverData;
	 public String makeId;
	 public int bedId;
	 public String styleNo;
	 public int lotId;
	 public int qty;
	 public String color;
	 public String size;
	 public int proId;
	 public String proName;
	 public String proIds;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   this.setContentView(R.layout.activity_domain_change_unregpro);
	   // initViews must come before the listeners and setText below, because those calls use the
	   // views it looks up.
	   this.initViews();
	   titleNameTxt.setText("修改工票数量");	   
	   inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				inputBarcodeOk();			
			}
		});
	   scanBtn.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			scanBarcode();					
		}});
  }

 /**
  * The lookups only find views after setContentView has inflated the layout. Called earlier, every
  * field would be null.
  */
 public void initViews(){ 
	   this.titleBarView=this.findViewById(R.id.titlebar);
	   this.titleNameTxt=(TextView)this.titleBarView.findViewById(R.id.textview_title_name);
	   this.barcodeTxt=(EditText)this.findViewById(R.id.barcodeTxt);
	   this.inputBarcodeOkBtn=(Button)this.findViewById(R.id.inputBarcodeOkBtn);
	   this.scanBtn=(ImageView)this.findViewById(R.id.scanBtn);
	}
 
 public void inputBarcodeOk(){
	 currBarcode=barcodeTxt.getText().toString();
	 // Empty input sends no request. Any other text, even a single space, is sent unchanged as
	 // cardNo.
	 if(currBarcode.length()>=1){
        getServerData(currBarcode);
	 }  
 }

  
  public void scanBarcode(){
	  // The request code 0 is not checked in onActivityResult, which reacts only to the result
	  // code.
	  Intent openCameraIntent = new Intent(this,CaptureActivity.class);
      startActivityForResult(openCameraIntent, 0);
 }
  
  @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled scan returns without RESULT_OK and changes nothing. A successful scan passes
      // its "result" extra directly to the lookup.
      if (resultCode == RESULT_OK) {
    	Bundle bundle = data.getExtras(); 
    	String scanResult = bundle.getString("result");
      getServerData(scanResult);
      }
  }
  
  private void getServerData(String cardNo) {
    	
		// The dialog goes into the inherited progressDialog field, and the queue into the
		// inherited mQueue.
		progressDialog = DialogUtil.wait(this);
		// The first lookup builds the Volley request queue.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String,String> params=new ArrayMap<String,String>();
		// The card is identified only by cardNo. empId is always sent as an empty value.
		params.put("empId", "");
		params.put("cardNo", cardNo);
		StringRequest request= HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params,
				new HttpUtil.SuccessResponse() {
					@Override
					public void onSuccessResponse(Msg msg) {
						 // The cast requires the reply object to be a JSON object. Any other type
						 // throws ClassCastException here.
						 serverData=(JSONObject)msg.obj();	
						 getServerDataSuccess();
					}
				});
		mQueue.add(request);	
	}
 
	  public void getServerDataSuccess(){
		// bedId, lotId and qty arrive as strings and go through Integer.parseInt. A missing key or
		// a value that is not integer text shows the incomplete-data message.
		try {
			makeId=  serverData.getString("makeId");
			bedId=   Integer.parseInt(serverData.getString("bedId"));  
			styleNo= serverData.getString("style");  
			lotId=   Integer.parseInt(serverData.getString("lotId"));  
			qty=     Integer.parseInt(serverData.getString("qty"));  
			color=   serverData.getString("color");  
			size=    serverData.getString("size");  	
			// query runs only after all seven values have been read and parsed.
			query();
		} catch (JSONException | NumberFormatException e) {
			
			e.printStackTrace();
			DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
			return;
		}  
    }    
    /**
     * The deal screen reads these same keys. styleNo comes from the reply's "style" key. qty is
     * parsed but not forwarded.
     */
    public void query(){
		Bundle para=new Bundle();
		para.putString("makeId",makeId);
		para.putInt("bedId",bedId);
		para.putString("styleNo",styleNo);
		para.putInt("lotId",lotId);
		para.putString("color",color);
		para.putString("size",size);
		this.openWinowWithPara(DomainChangeUnRegProDealActivity.class,para);
    }
    
	/**
	 * The (View) parameter matches the signature Android needs for a method named in a layout
	 * onClick attribute.
	 */
	public void btn_back(View v){	   
		   this.finish();
	}      
}
