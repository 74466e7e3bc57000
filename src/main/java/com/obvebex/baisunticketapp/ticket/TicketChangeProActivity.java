/*
 * Lets the user pick or type a process id and hands it back to the calling screen. onCreate wires
 * the buttons and list, then, when the launching intent carries extras, reads styleNo and requests
 * that style's process list. The success callback stores the JSON array, and getServerDataSuccess
 * binds it to the list. Tapping a row copies its proId into the input box, and OK or Cancel finish
 * with the entered text or an empty string under the key inputData.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TicketChangeProActivity extends BaseActivity{
	
	private  View titleBarView;
	private TextView titleNameTxt;
	
    private EditText inputTxt;
    
    private Button okBtn;
    private Button cancelBtn;
    
    private String inputData;

    public JSONArray pListJOA;//工序列表json
    public List<Map<String,Object>> pList;//工序列表list  
    private ListView pListView;//工序用listview
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   
          super.onCreate(savedInstanceState);
          
          setContentView(R.layout.activity_ticket_changepro);
          
          initViews();
          
          titleNameTxt.setText("更改工序");
          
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
          
          pListView.setOnItemClickListener(  
				    new AdapterView.OnItemClickListener()  
				    {  
				        @Override  
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id)   
				        {  
				        	changePro(position);
				        }  
				    } 
          );
          
        // Without extras no styleNo is known, so no list is requested and the user can only type
        // an id by hand.
        Intent intent= getIntent();
        Bundle bundle=intent.getExtras();
        if(bundle!=null){
        	styleNo = bundle.getString("styleNo");
        	getServerData();
        }
    }
    
    public void initViews(){
    	titleBarView=this.findViewById(R.id.titlebar);
    	titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);
    	
        inputTxt = (EditText)this.findViewById(R.id.inputTxt);
        
        okBtn = (Button)this.findViewById(R.id.okBtn);
        cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
        
        pListView = (ListView)this.findViewById(R.id.pListView);
    }
    
    private String styleNo;
	private void getServerData(){
		
		progressDialog = DialogUtil.wait(this);
		
		// The queue is created on first use and then reused by later requests from this activity.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String,String> params = new ArrayMap<String,String>();
		params.put("styleNo", styleNo);
		
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getStyleProList, params, new HttpUtil.SuccessResponse() {
			@Override
			public void onSuccessResponse(Msg msg) {
				// The response payload is cast straight to a JSONArray; getServerDataSuccess reads
				// pListJOA, so it must be set before that call.
				pListJOA = (JSONArray) msg.obj();
				
				getServerDataSuccess();
			}
		});
		
		mQueue.add(request);
	}
	
    public void getServerDataSuccess(){
    	// Each array element becomes a map. SimpleAdapter shows its proId and proName values in
    	// the row's two text views, pairing the key array and the id array by position, so both
    	// arrays must stay in the same order.
    	pList = JsonUtil.jsonArrayToList(pListJOA);
        SimpleAdapter plistAdapter =  
                new SimpleAdapter(  
                        this,  
                        pList,//数据源   
                        R.layout.adapter_prolist,//显示布局  
                        new String[]{"proId","proName"}, //数据字段集  
                        new int[]{R.id.proIdTxt,R.id.proNameTxt}//显示控件的ID 
                      );
        pListView.setAdapter(plistAdapter);
        
    }
    
	public void inputOk(){
		inputData = inputTxt.getText().toString();
    	// Empty input is ignored and the screen stays open; only non-empty text is returned.
    	if(inputData.length()>=1){
	        Intent intent=new Intent();  
	        Bundle bundle=new Bundle();  
	        bundle.putString("inputData", inputData);  
	        intent.putExtras(bundle);  
	        this.setResult(RESULT_OK, intent);  
	        finish();
    	}
	}
	public void inputCancel(){
        Intent intent=new Intent();  
        Bundle bundle=new Bundle();  
        bundle.putString("inputData", "");  
        intent.putExtras(bundle);  
        // Cancel also reports RESULT_OK, so the caller can tell a cancel from a choice only by
        // inputData being empty.
        this.setResult(RESULT_OK, intent);  
        finish();
	}
	
	public void changePro(int position){
		
		// Selecting a row only fills the box, and the user may still edit it; the value is
		// returned when OK is pressed. position indexes pList directly because the adapter was
		// built from that same list.
		inputTxt.setText(pList.get(position).get("proId").toString());
		
	}

}
