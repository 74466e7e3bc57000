/*
 * Shows the process list for one cut-piece lot and lets the user submit a new quantity for it. The
 * lot identifiers arrive as Intent extras from DomainChangeUnRegProActivity. They are used to load
 * the list into pListView and to build the header line. The change button sends the user to a
 * number-input screen. When appPara9 is "1", a manager-password screen must succeed first.
 * onActivityResult uses the two request codes to chain those screens. It then calls
 * confrimchangeQty, which sends the quantity and closes this screen once the success dialog is
 * confirmed.
 */
package com.obvebex.baisunticketapp.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.CommonInputNumberActivity;
import com.obvebex.baisunticketapp.ticket.TicketCheckManagerPasswordActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainChangeUnRegProDealActivity extends BaseActivity {
	 private View titleBarView;	
	 private Button changeBtn,okBtn;
	 private TextView titleNameTxt,styleTxt;
	 private ListView pListView;	
	 private String  makeId ,styleNo ,color ,size;
	 public String currEmp,currProId;
	 private int     bedId,lotId;
	 /**
	  * pList is rebuilt from pListJOA on every load. Each map is shown through its proId, proName
	  * and qty entries.
	  */
	 public List<Map<String, Object>> pList;		 
	 public JSONArray pListJOA;
 	 /**
 	  * These two codes are how onActivityResult tells the password reply apart from the number
 	  * reply.
 	  */
 	 final int CHECK_PASSWORD_requestCode = 0;
 	 final int CHANGE_QTY_requestCode=1;	 
	 
     @Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   this.currProId="";currEmp="";
	   this.setContentView(R.layout.activity_domain_change_unregpro_deal);
	   this.initViews();
	   titleNameTxt.setText("修改工票数量");	
	   changeBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				changeQty();			
			}
		});  
	 Intent intent=DomainChangeUnRegProDealActivity.this.getIntent();
	 Bundle bundle=intent.getExtras();
     // Without extras, no header is shown and no list is requested, so the list stays empty.
     if(bundle !=null){
	        makeId= bundle.getString("makeId");
	        bedId=  bundle.getInt("bedId");
	        styleNo=bundle.getString("styleNo");
	        lotId=  bundle.getInt("lotId");
	        color=  bundle.getString("color");
	        size=  bundle.getString("size");
	        styleTxt.setText("制单号:"+makeId+",款号:"+styleNo+",扎号:"+String.valueOf(lotId)+",颜色:"+color);
				 getServerData();
       		}
}

   public void initViews(){ 
	   titleBarView=this.findViewById(R.id.titlebar);
	   titleNameTxt=(TextView)this.titleBarView.findViewById(R.id.textview_title_name);
	   changeBtn=(Button)this.findViewById(R.id.changeBtn);
	   pListView=(ListView)this.findViewById(R.id.pListView);	   
	   styleTxt=(TextView)this.findViewById(R.id.styleTxt);	   
	}
   
   private void getServerData() {
	   progressDialog=DialogUtil.wait(this);	
	   if (this.mQueue == null) this.mQueue=Volley.newRequestQueue(this);
	   ArrayMap<String,String>  params=new ArrayMap<String,String>(); 
		// Only the four lot keys are sent for the list. color and size are used only in the
		// header.
		params.put("makeId",makeId);	
		params.put("bedId",String.valueOf(bedId));
		params.put("styleNo",styleNo);	
		params.put("lotId",String.valueOf(lotId));	  
	    StringRequest request = HttpUtil.volley_get(this,R.string.url_getUnRegProList, params,
		   					new HttpUtil.SuccessResponse(){	               
		           	           public void onSuccessResponse(Msg msg){          
		           	           // The cast requires the reply object to be a JSON array.
		           	           pListJOA=(JSONArray)msg.obj();	
		           	           getServerDataSuccess();
		           }});               
	       mQueue.add(request);	       
     }
  
   public void getServerDataSuccess(){
	     pList=JsonUtil.jsonArrayToList(pListJOA);
	     // SimpleAdapter pairs the keys with the view ids by position, so proId goes to proIdTxt,
	     // proName to proNameTxt and qty to qtyTxt. The two arrays must stay the same length and
	     // order.
	     SimpleAdapter plistAdapter = new SimpleAdapter(this,pList, R.layout.adapter_unregprolist,
	     new String[]{"proId","proName","qty"},
	     new int[]{R.id.proIdTxt,R.id.proNameTxt,R.id.qtyTxt});
	     pListView.setAdapter(plistAdapter);
    }    
  
	public void btn_back(View v){	   
		   this.finish();
	}    
 
	public void checkPassword(){
	    Intent i=new Intent(this, TicketCheckManagerPasswordActivity.class);
	    startActivityForResult(i, CHECK_PASSWORD_requestCode);
	}
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
		  // The password screen reports its outcome in the "ren" extra. Only "1" opens the number
		  // input; any other value ends the flow with no change.
		  if(requestCode == CHECK_PASSWORD_requestCode&& resultCode == RESULT_OK){
		        Bundle bundle = data.getExtras(); 
		        String ren=bundle.getString("ren");
		        if(ren.equals("1")){
		          Intent i=new Intent(this, CommonInputNumberActivity.class);
		          startActivityForResult(i, CHANGE_QTY_requestCode);
		       }}
		  // The number screen also returns its value under "ren". An empty string is ignored.
		  // Otherwise the text must be integer text, for example "25" becomes 25, or
		  // Integer.valueOf throws NumberFormatException.
		  if(requestCode == CHANGE_QTY_requestCode&& resultCode == RESULT_OK){
			    Bundle bundle = data.getExtras(); 
			    String no =bundle.getString("ren");
			    if(!no.equals("")){
			     int qty= Integer.valueOf(no);
			     confrimchangeQty(qty);
		    }}
}  
   
   @SuppressWarnings("static-access")  
   public void changeQty(){    
     // Both branches end at the same number-input request. A value of "1" only inserts the
     // password check first.
     if(this.app.appPara9.equals("1")){  
    	 this.checkPassword();    	 
   }else{     
	        Intent i=new Intent(this, CommonInputNumberActivity.class);
	        startActivityForResult(i, CHANGE_QTY_requestCode);
        }            
   }
   
   /**
    * The lot is sent with the key "style" here, while the list request uses "styleNo". The
    * activity only closes after the user confirms the success dialog.
    */
   public void confrimchangeQty( int qty) {   	
	   progressDialog=DialogUtil.wait(this);	
	   if (this.mQueue == null) this.mQueue=Volley.newRequestQueue(this);
	   ArrayMap<String,String>  params=new ArrayMap<String,String>();	
	   params.put("makeId",makeId);	
	   params.put("bedId",String.valueOf(bedId));
	   params.put("style",styleNo);
	   params.put("lotId",String.valueOf(lotId));	
	   params.put("qty", String.valueOf(qty));	   
	   StringRequest request= HttpUtil.volley_get(this, R.string.url_changeUnRegQty, params,
				new HttpUtil.SuccessResponse(){	               
           public void onSuccessResponse(Msg msg){  
         	          AlertDialog.Builder builder= new AlertDialog.Builder(act);
		              builder.setTitle("信息");
		              builder.setMessage("修改成功!");
		              builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		              // Closing the dialog and then finishing returns the user to the barcode
		              // screen.
		              public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    DomainChangeUnRegProDealActivity.this.finish();                              
		                    }});			
					builder.create().show();	         	           	           
               	   }});                        
		   mQueue.add(request);
  }  
     

}
