/*
 * Shows the process assignments of the logged-in employee and lets one of them be cancelled.
 * onCreate loads the list from the server, and tapping a row stores its process id, employee id,
 * make id and style code. The OK button needs a tapped row and then opens the manager-password
 * screen. The cancel request is sent with the stored values only when that screen returns
 * RESULT_OK with ren equal to "1", and after success a dialog confirms it and closing the dialog
 * finishes the activity.
 */
package com.obvebex.baisunticketapp.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**接工序窗体**/
public class TicketEmpOrderProListActivity extends BaseActivity {
    private View titleBarView;
	
	/**
	 * Request code for the password screen, checked in onActivityResult.
	 */
	final int CHECK_PASSWORD_requestCode=0;
	private TextView titleNameTxt; 
	
	private String makeId,styleNo,color,size;
	private int bedId,lotId;
	private Button okBtn;
	private ListView pListView;
	public JSONArray pListJOA;
	public List<Map<String, Object>> pList;
	/**
	 * Values from the tapped row. onCreate sets them to empty strings so cancelReg can test the
	 * length before any row is picked.
	 */
	public String currEmp,currProId;
	private TextView styleTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        currProId = "";
        currEmp = "";
        setContentView(R.layout.activity_ticket_emporderprolist);
        initViews();
        
        titleNameTxt.setText("派工信息");
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	cancelReg();
            }
          });
        
        
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				choosePro(position);
			}
        });
        
        getServerData();
    }
    
    public void initViews(){
    	titleBarView=findViewById(R.id.titlebar);
        titleNameTxt=(TextView)titleBarView.findViewById(R.id.textview_title_name);
        okBtn = (Button)findViewById(R.id.okBtn); 
        pListView = (ListView)findViewById(R.id.pListView);
        styleTxt = (TextView)findViewById(R.id.styleTxt);
    }
    
    public void choosePro(int index){
    	// Each row is a map built from a JSON object, so every key read here must be present. The
    	// style code is later sent under the name style.
    	Map<String, Object> row = pList.get(index);
    	currProId = row.get("proId").toString();
    	currEmp = row.get("empId").toString();
    	makeId = row.get("makeId").toString();
    	styleNo = row.get("styleCode").toString();
    }
    
    /*取消分配*/
    public void cancelReg(){
    	if(currProId.length() < 1){
    		DialogUtil.show(act, "未选择工序!");
    		return;
    	}
    	startActivityForResult(new Intent(this, TicketCheckManagerPasswordActivity.class), CHECK_PASSWORD_requestCode);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled password screen, or any ren other than "1", leaves the assignment in place.
    	if(requestCode == CHECK_PASSWORD_requestCode && resultCode == RESULT_OK && "1".equals(data.getExtras().getString("ren"))){
    		confrimCancelReg();
    	}
    }
    
    /*确定取消分配*/
    public void confrimCancelReg(){
    	progressDialog=DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String,String> params=new ArrayMap<String,String>();
		// All four values come from the last tapped row.
		params.put("empId", currEmp);
		params.put("makeId", makeId);
		params.put("style", styleNo);
		params.put("proId", currProId);
		StringRequest request = HttpUtil.volley_get(this, R.string.url_unSaveEmpOrderPro,params,new HttpUtil.SuccessResponse(){
					public void onSuccessResponse(Msg msg) {
						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setTitle("信息");
						builder.setMessage("取消分配成功!");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Finishing after the confirmation returns to the previous screen
								// rather than showing the list again with the cancelled entry.
								finish();
							}
						});
						builder.create().show();
					}
		});
		mQueue.add(request);
    }
    
    private void getServerData(){
		progressDialog=DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String,String> params=new ArrayMap<String,String>();
		// Requests the assignments of the login user.
		params.put("empId", app.getLoginUserId());
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getEmpOrderProList,params,new HttpUtil.SuccessResponse(){
					public void onSuccessResponse(Msg msg) {
						pListJOA = (JSONArray) msg.obj();
						getServerDataSuccess();
					}
		});
		mQueue.add(request);
	}
    
    public void getServerDataSuccess(){
    	// Rebuilds the adapter on each load, with four keys of each object filling the row views.
    	pList = JsonUtil.jsonArrayToList(pListJOA);
  		SimpleAdapter plistAdapter = new SimpleAdapter(this, pList,  
              R.layout.adapter_emporderprolist, new String[]{"proName", "makeId" , "styleCode" , "indexCode"},  
              new int[]{R.id.proNameTxt, R.id.makeIdTxt , R.id.styleCodeTxt , R.id.indexCodeTxt});
		   pListView.setAdapter(plistAdapter);
    	
    }
    
	public void btn_back(View v){
		finish();
	}

}
