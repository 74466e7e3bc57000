/*
 * Records a batch handover of cut pieces for one employee and one process. The employee id is
 * typed, scanned or taken from the login, and its name is then looked up on the server. The
 * process is typed, picked from the employee's own processes, or picked from the base list. Each
 * typed or scanned barcode is sent with the process name, and the returned ticket becomes a row in
 * recordList, where row 0 is a column-title row. Rows are keyed by make id plus lot id, a tapped
 * row can be removed, and saving sends every ticket id and quantity for the employee before the
 * list is reset to its title row.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.CommonChooseBaseProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseEmpProActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**员工批量交货**/
public class TicketEmpDeliveLotActivity extends BaseActivity {
    private View titleBarView;
	
	private EditText proNameTxt;
	private EditText barcodeTxt,empIdTxt;
	private Button inputEmpOkBtn,inputBarcodeOkBtn,scanEmpBtn,delEmpBtn,meBtn,saveBtn,myProBtn,chooseProBtn,delProBtn,deleteBtn,clearBtn;
	private TextView empNameTxt;
	private TextView titleNameTxt;
	private ImageView scanBtn;
	private ListView listView;
	
	private String empId,empName,proName;
	
	/**
	 * Request codes passed to startActivityForResult, which onActivityResult compares to tell
	 * which screen returned. requestCodeEmp and requestCodeCaipian both open the scanner, so only
	 * the code separates an employee scan from a barcode scan.
	 */
	private final int requestCodeMyPro=0,requestCodeBasePro=1,requestCodeEmp=2,requestCodeCaipian=3;
	
	/**
	 * currMakeId and currLotId identify the row last tapped and are used by deleteRow. currBarcode
	 * holds the typed barcode or scan result that addRecord sends.
	 */
	private String currMakeId,currBarcode;
	private int currLotId;
	
	/**
	 * Last ticket returned by the barcode lookup, which getServerDataSuccess reads.
	 */
	public JSONObject serverData;
	SimpleAdapter listAdapter;
	/**
	 * recordList backs the ListView adapter and starts with a title row. list holds the processes
	 * returned for the employee.
	 */
	public List<Map<String, Object>> list,recordList;
	public JSONArray listJOA;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_empdelive_lot);
        initViews();
        
        empNameTxt.setText("");
        titleNameTxt.setText("批量交货");
        
        inputEmpOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	inputEmpOk();
            }
          });
        inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	inputBarcodeOk();
            }
          });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	scanBarcode();
            }
          });
        delEmpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	delEmp();
            }
          });
        meBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	me();
            }
          });
        scanEmpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	scanEmp();
            }
          });
        myProBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myPro();
            }
          });
        chooseProBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	choosePro();
            }
          });
        delProBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	delPro();
            }
          });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	deleteRow();
            }
          });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	clearRow();
            }
          });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	save();
            }
          });
        
        //listView列表项的touch
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectRow(position);
			}
        });
        
        //工号输入框回车触发
        empIdTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the key-up of Enter and also consumes the key-down, so one press runs
                // inputEmpOk once and the Enter never reaches the text field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        	inputEmpOk();
                            return true;
                        }
                        return true;
                }
                return false;
            }
        });
        
        //条码框回车事件监听
        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same Enter handling as the employee field, so each press runs the barcode entry
                // once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        	inputBarcodeOk();
                            return true;
                        }
                        return true;
                }
                return false;
            }
        });
        
        // Row 0 holds the column titles and is shown as the list header. find, save and the
        // duplicate check start at index 1, so this row never counts as a ticket. Its lotId is
        // title text, which is why selectRow maps it to lot 0.
        recordList = new ArrayList<Map<String, Object>>();
        Map<String,Object> map = new HashMap<String, Object>();
		   map.put("makeId", "制单号");
		   map.put("bedId", "床次");
		   map.put("styleNo", "款号");
		   map.put("lotId", "扎号");
		   map.put("qty", "数量");
		   map.put("color", "颜色");
		   map.put("size", "尺码");
		   map.put("proId", "工序号");
		   map.put("proName", "工序名");
		   map.put("ticketId", "0");
		   recordList.add(map);
        // Only these six keys are displayed. bedId, size, proId and ticketId stay in each row, and
        // save reads ticketId from there.
        listAdapter = new SimpleAdapter(this, recordList,  
                R.layout.adapter_empallo_lot, new String[]{"makeId", "styleNo" , "lotId", "color" , "qty" , "proName"},  
                new int[]{R.id.makeIdTxt, R.id.styleCodeTxt , R.id.lotIdTxt, R.id.colorTxt , R.id.qtyTxt , R.id.proNameTxt}); 
        listView.setAdapter(listAdapter);
        
    }
    public void initViews(){
    	titleBarView=findViewById(R.id.titlebar);
        titleNameTxt=(TextView)titleBarView.findViewById(R.id.textview_title_name);
        empIdTxt = (EditText)findViewById(R.id.empIdTxt); 
        empNameTxt = (TextView)findViewById(R.id.empNameTxt);
        inputEmpOkBtn = (Button)findViewById(R.id.inputEmpOkBtn);
        barcodeTxt = (EditText)findViewById(R.id.barcodeTxt);
        inputBarcodeOkBtn = (Button)findViewById(R.id.inputBarcodeOkBtn);
        scanBtn = (ImageView)findViewById(R.id.scanBtn);
        scanEmpBtn = (Button)findViewById(R.id.scanEmpBtn);
        delEmpBtn = (Button)findViewById(R.id.delEmpBtn);
        meBtn = (Button)findViewById(R.id.meBtn);
        saveBtn = (Button)findViewById(R.id.saveBtn);
        proNameTxt = (EditText)findViewById(R.id.proNameTxt);
        myProBtn = (Button)findViewById(R.id.myProBtn);
        delProBtn = (Button)findViewById(R.id.delProBtn);
        chooseProBtn = (Button)findViewById(R.id.chooseProBtn);
        deleteBtn = (Button)findViewById(R.id.deleteBtn);
        clearBtn = (Button)findViewById(R.id.clearBtn);
        listView = (ListView)findViewById(R.id.listView);
    }
    
    /*录入工号*/
    public void inputEmpOk(){
    	// Clears the shown name first, so a failed or pending lookup leaves it empty, and
    	// scanBarcode and inputBarcodeOk treat an empty name as no employee.
    	empNameTxt.setText("");
    	empId = empIdTxt.getText().toString();
    	if(empId.length()<1){
    		DialogUtil.show(act,"请录入工号!");
    	}else{
    		progressDialog=DialogUtil.wait(this);
			// The request queue is created on the first request and reused.
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);
			ArrayMap<String,String> params=new ArrayMap<String,String>();
			params.put("empId", empId);
			// On success, the returned object's empName fills the name view. A response without
			// that key only prints the stack trace and leaves the name empty.
			StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser,params,new HttpUtil.SuccessResponse(){
				public void onSuccessResponse(Msg msg) {
					JSONObject jo = (JSONObject) msg.obj();
					try {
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
    
    /*删除工号*/
    public void delEmp(){
    	empIdTxt.setText("");
    	empNameTxt.setText("");
    	
    	//使EditText获得焦点
    	empIdTxt.setFocusable(true);
    	empIdTxt.setFocusableInTouchMode(true);
    	empIdTxt.requestFocus();
    	empIdTxt.requestFocusFromTouch();
    }
    
    /*使用登录工号*/
    public void me(){
    	// Fills both id and name from the login without a server lookup. That is enough for the
    	// barcode checks, which only need both texts to be non-empty.
    	empIdTxt.setText(app.loginUserId);
    	empNameTxt.setText(app.loginUserName);
    }
    
    /*扫描工号*/
    public void scanEmp(){
    	Intent openCameraIntent = new Intent(this, CaptureActivity.class);    
        // The scanned text comes back in onActivityResult under requestCodeEmp, which puts it into
        // the id field and looks up the name.
        startActivityForResult(openCameraIntent, requestCodeEmp); 
     }
    
    /*我的工序*/
    public void myPro(){
    	// Reads the field fresh, so the current text is sent even if it was never confirmed with a
    	// name lookup.
    	empId = empIdTxt.getText()==null ? "" : empIdTxt.getText().toString();
    	if(empId.length()<1){
    		DialogUtil.show(act,"未录工号!");
    	}else{
    		progressDialog=DialogUtil.wait(this);
			if (mQueue == null) mQueue = Volley.newRequestQueue(this);
			ArrayMap<String,String> params=new ArrayMap<String,String>();
			params.put("empId", empId);
			StringRequest request = HttpUtil.volley_get(this, R.string.url_getEmpPro,params,new HttpUtil.SuccessResponse(){
				public void onSuccessResponse(Msg msg) {
					listJOA = (JSONArray) msg.obj();
					list = JsonUtil.jsonArrayToList(listJOA);
					// More than one process opens the chooser; exactly one is filled in directly;
					// an empty result changes nothing.
					if(list.size()>1){//多条工序
						chooseMyPro();
					}else if(!list.isEmpty()){//一条工序
						// The single process's name is filled in directly, without opening the
						// chooser.
						proNameTxt.setText(list.get(0).get("proName").toString());
					}
				}
			});
			mQueue.add(request);
    	}
     }
    
    /*选我的工序*/
    public void chooseMyPro(){
 		// The chooser gets the employee id through the shared app object rather than the intent.
 		// The chosen name returns under requestCodeMyPro.
 		app.tempEmpIdPara=empId;
      	Intent inte = new Intent(this,CommonChooseEmpProActivity.class);//选择我的工序
        startActivityForResult(inte,requestCodeMyPro);
     }
    
    /*删除工序*/
    public void delPro(){
    	proNameTxt.setText("");
    }
    
    /*选工序*/
    public void choosePro(){
      	// The chosen process name comes back in onActivityResult under requestCodeBasePro.
      	Intent inte = new Intent(this,CommonChooseBaseProActivity.class);//选择基础工序
        startActivityForResult(inte,requestCodeBasePro);
     }
  
    /*选中ListView的某行*/
    public void selectRow(int position){
		
    	// A missing makeId becomes an empty string, which deleteRow treats as no selection.
    	// Tapping the title row yields its title text as the make id and lot 0, which find never
    	// matches because it skips row 0.
    	currMakeId = recordList.get(position).get("makeId")==null?"":recordList.get(position).get("makeId").toString();
    	Object obj = recordList.get(position).get("lotId")==null?"":recordList.get(position).get("lotId");
		// The title row and an empty lot both map to lot 0. Any other value is parsed as an
		// integer, matching the Integer that data rows store.
		if(obj.toString().equals("扎号")||obj.toString().length()<1){
			currLotId = 0;
		}else{
			currLotId = Integer.valueOf(obj.toString());
		}
    }
    
    /*扫描条码*/
    public void scanBarcode(){
    	// Copies all three inputs into fields because addRecord, run later from onActivityResult,
    	// sends the proName field.
    	empId = empIdTxt.getText().toString();
    	empName = empNameTxt.getText().toString();
    	proName = proNameTxt.getText().toString();
    	// The name text is filled only by a lookup or by me(), so an id that was typed but never
    	// confirmed is refused.
    	if(empId.length()<1||empName.length()<1){
    		DialogUtil.show(act,"请先录入工号!");
    	}else{
    			if(proName.length()<1){
    				DialogUtil.show(act,"未录入工序!");
    			}else{
    				Intent openCameraIntent = new Intent(this, CaptureActivity.class);    
    	            startActivityForResult(openCameraIntent, requestCodeCaipian);  
    			}
    	}
     }
    
    /*录入条码*/
    public void inputBarcodeOk(){
    	empId = empIdTxt.getText().toString();
    	empName = empNameTxt.getText().toString();
    	proName = proNameTxt.getText().toString();
    	if(empId.length()<1||empName.length()<1){
    		DialogUtil.show(act,"请先录入工号!");
    		return;
    	}else{
    		if(proName.length()<1){
    			DialogUtil.show(act,"未录入工序!");
    			return;
    		}
    	}
    	// An empty barcode does nothing, 1 to 7 characters show the mismatch message, and 8 or
    	// more go to the server. For example, a 6-character code is rejected and a 12-character
    	// code is looked up.
    	currBarcode = barcodeTxt.getText().toString();
    	if(currBarcode.length()>=1){
    		if(currBarcode.length()<8){
    			DialogUtil.show(act,"数据不相符!");
    		}else{
    			addRecord();
    		}
    	}
    }
    
    /**
     * Every branch requires RESULT_OK, so a cancelled scan or chooser leaves the fields unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)    
    {              
	  super.onActivityResult(requestCode, resultCode, data);            
	  if (requestCode == requestCodeEmp && resultCode == RESULT_OK) {                
		  final String scanResult = data.getExtras().getString("result");                
		  empIdTxt.setText(scanResult);
		  // Looks up the name for the scanned id, just as if it had been typed and confirmed.
		  inputEmpOk();
	  } 
	  if (requestCode == requestCodeMyPro && resultCode == RESULT_OK) {                
	      String chosenProName = data.getExtras().getString("proName");                
	      proNameTxt.setText(chosenProName);
	  }
	  if (requestCode == requestCodeBasePro && resultCode == RESULT_OK) {                
	      String chosenProName = data.getExtras().getString("proName");                
	      proNameTxt.setText(chosenProName);
	  }
	  if (requestCode == requestCodeCaipian && resultCode == RESULT_OK) {                
		  final String scanResult = data.getExtras().getString("result");                
		  // Scanned barcodes skip the 8-character check that typed ones pass. The process name
		  // sent is the one scanBarcode read before opening the scanner.
		  currBarcode = scanResult;
		  addRecord();
	  } 
    }
    
  //添加记录
    public void addRecord(){
    	progressDialog=DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		ArrayMap<String,String> params=new ArrayMap<String,String>();
		// Sends the proName field set by inputBarcodeOk or scanBarcode, not the process of any
		// row. The barcode goes under cardNo.
		params.put("proName", proName);
		params.put("cardNo", currBarcode);
		StringRequest request = HttpUtil.volley_get(this, R.string.url_getTicketFromCardNo,params,new HttpUtil.SuccessResponse(){
			public void onSuccessResponse(Msg msg) {
				serverData = (JSONObject) msg.obj();
				getServerDataSuccess();
			}
		});
		mQueue.add(request);
    }
    
    /**删除一条记录**/
    public void deleteRow(){
		// Needs a tapped data row. With no selection, or when the selected row is already gone,
		// find returns -1 and nothing changes.
		if(currMakeId!=null&&currMakeId.length()>0){
			int ren = find(currMakeId,currLotId);
			if(ren>=0){
				recordList.remove(ren);
				listView.setAdapter(listAdapter);
			}
		}
    }
    
    /**删除所有记录**/
    public void clearRow(){
    	// Empties the list and re-adds the same title row built in onCreate, so row 0 is still the
    	// header afterwards.
    	recordList.clear();
    	
		   Map<String,Object> map = new HashMap<String, Object>();
		   map.put("makeId", "制单号");
		   map.put("bedId", "床次");
		   map.put("styleNo", "款号");
		   map.put("lotId", "扎号");
		   map.put("qty", "数量");
		   map.put("color", "颜色");
		   map.put("size", "尺码");
		   map.put("proId", "工序号");
		   map.put("proName", "工序名");
		   map.put("ticketId", "0");
		   recordList.add(map);
		   listView.setAdapter(listAdapter);
    }
    
    /*服务器端返回成功*/
    public void getServerDataSuccess(){
    	try {
    		
	    	// Any missing key, or a bed, lot, quantity or process that is not a number, shows the
	    	// incomplete-data message, and no row is added.
	    	String makeId = serverData.getString("makeId");
			// Bed, lot, quantity and process id arrive as strings and are parsed, so data rows
			// store Integers, which find later turns back to text and parses.
			int bedId = Integer.parseInt(serverData.getString("bedId"));
			String styleNo = serverData.getString("style");
			int lotId = Integer.parseInt(serverData.getString("lotId"));
			int qty = Integer.parseInt(serverData.getString("qty"));
			String color = serverData.getString("color");
			String size = serverData.getString("size");
			int proId = Integer.parseInt(serverData.getString("proId"));
			// This local proName shadows the field and holds the process name the server returned
			// for the ticket.
			String proName = serverData.getString("proName");
			// The server's cardNo becomes the row's ticketId, which save sends back.
			String ticketId = serverData.getString("cardNo");
			
			 // A row with the same make id and lot id already in the list shows the duplicate
			 // message, so the same bundle is added only once.
			 int ren =  find(makeId,lotId);
			 if(ren>=0){
				 DialogUtil.show(act,"重复记录.");
			 }else{
				   Map<String,Object> map = new HashMap<String, Object>();
				   map.put("makeId", makeId);
				   map.put("bedId", bedId);
				   map.put("styleNo", styleNo);
				   map.put("lotId", lotId);
				   map.put("qty", qty);
				   map.put("color", color);
				   map.put("size", size);
				   map.put("proId", proId);
				   map.put("proName", proName);
				   map.put("ticketId", ticketId);
				   recordList.add(map);
				   
				   // Setting the adapter again redraws the list with the new row, because the
				   // adapter reads recordList directly.
				   listView.setAdapter(listAdapter);
			 }
				
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				DialogUtil.show(act,"提示:该裁片数据不完整,请联系管理员人员.");
			}
    }
    /**查找某条记录**/
    public int find(String makeId,int lotId){
    	int ren = -1;
    	// Linear scan from index 1, past the title row, returning the first index whose make id
    	// and lot id both match, or -1. For example, with rows title, (M1,3), (M1,4), find("M1",4)
    	// returns 2.
    	for(int i=1;i<recordList.size();i++){
			String tempMakeId = recordList.get(i).get("makeId").toString();
			// Data rows store lotId as an Integer, so its text parses here.
			int tempLot = Integer.valueOf(recordList.get(i).get("lotId").toString());
			if(tempMakeId.equals(makeId)&&tempLot==lotId){
				ren = i;
				break;
			}
		}
    	return ren;
    }
    
    /**提交保存**/
    public void save(){
    	String ticketIds = "",ticketId,qty;
    	
    	empId = empIdTxt.getText()==null ? "" : empIdTxt.getText().toString();
    	if(empId.length()<1){
    		DialogUtil.show(act,"未录工号!");
    	}else{
    		// A size of 2 or more means at least one ticket besides the title row. With only the
    		// title row, nothing is sent.
    		if(recordList.size()>=2){
    			
    			for(int i=1;i<recordList.size();i++){
    				ticketId = recordList.get(i).get("ticketId").toString();
    				qty = recordList.get(i).get("qty").toString();
    				// Each row appends id,qty; so tickets A with qty 20 and B with qty 15 give
    				// "A,20;B,15;", trailing semicolon included, which is sent under cardNo.
    				ticketIds += ticketId+","+qty+";";
    			}
    			
    			progressDialog=DialogUtil.wait(this);
    			if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    			ArrayMap<String,String> params=new ArrayMap<String,String>();
    			params.put("empId", empId);
    			params.put("cardNo", ticketIds);
    			StringRequest request = HttpUtil.volley_get(this, R.string.url_saveEmpDeliveLot,params,new HttpUtil.SuccessResponse(){
    				public void onSuccessResponse(Msg msg) {
    					DialogUtil.show(act,"保存成功!");
    					// Resets the list to the title row so saved tickets are not sent again.
    					// The entered employee and process stay in place.
    					clearRow();
    				}
    			});
    			mQueue.add(request);
    		}
    		
    	}
    	
    }
    
    
    
	/**
	 * Takes a View so it can serve as a click handler, and closes the screen.
	 */
	public void btn_back(View v){
		finish();
	}

}
