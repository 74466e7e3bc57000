/*
 * A data-entry form for recording production counts per employee, driven by server lookups and
 * checked before a single POST. An employee id is confirmed by a name lookup (or taken from the
 * logged-in user). Then either a cut-piece card barcode, typed or scanned, fills make order,
 * style, bed and lot, or a make order, typed or chosen, fills the style with bed 1 and lot 0. A
 * process number is then typed and looked up against the style, or picked in a chooser. The
 * scanner and the chooser screens return through onActivityResult, keyed by the request codes.
 * save reads everything back from the views, validates it, and posts to one of two endpoints
 * depending on whether the lot number is above zero; lotQty carries the card's quantity from the
 * lookup to that check.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.InputUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * act, ctx, app, mQueue and progressDialog are used throughout but are not declared in this class,
 * so they come from BaseActivity; every request goes through the one lazily created mQueue.
 */
public class DomainShougongActivity extends BaseActivity {

	//部品
	private EditText barcodeTxt;
	private Button delCardBtn;
	private EditText empIdTxt;
	private TextView empNameTxt;
	private Button inputEmpOkBtn;
	private EditText makeIdTxt;
	private Button inputMakeIdOkBtn;
	private Button delMakeIdBtn;
	private TextView styleCodeTxt;
	private TextView bedIdTxt;
	private TextView lotTxt;
	private TextView proIdLbl2;
	private EditText proIdTxt;
	private Button inputProIdOkBtn;
	private TextView proNameTxt;
	private EditText qtyTxt;
	private Button saveBtn;
	private Button scanEmpBtn;
	private Button inputBarcodeOkBtn;
	private Button meBtn;
	private Button delEmpBtn;
	private ImageView scanCaipianBtn;
	private Button chooseProBtn;
	private Button chooseMakeIdBtn;
	
	
	private TextView titleNameTxt;
	private View titleBarView;
	private Button delProIdBtn;
	private TextView proNameTxt2;
	
	/**
	 * Raw JSON of the last card lookup, assigned in getCaipianData's success callback and read
	 * only by getCaipianDataSuccess.
	 */
	public JSONObject serverData;
	
	//常量
	private final int requestCodeEmp = 0;		//扫工号
	/**
	 * The four request codes 0 to 3 are distinct so onActivityResult can tell which launched
	 * screen answered; codes 0 and 1 both open the same CaptureActivity scanner.
	 */
	private final int requestCodeCaipian = 1;	//扫菜片
	private final int requestCodeMakeId = 2;	//选制单号
	private final int requestCodePro = 3;		//选工序

	
	/**
	 * Set either from the barcode field or from a scan result, and sent as cardNo by
	 * getCaipianData.
	 */
	private String currBarcode;		//当前条形码
	private String empId;
	private String empName;
	
	/**
	 * These values are written by getCaipianDataSuccess and by save, but save parses every one of
	 * them again from the views, so the views, not these fields, decide what is sent.
	 */
	public String makeId;
	public String styleNo;
	public int lotId;
	public String proIds;
	public String proName;
	public int qty;
	public int bedId;
	public String color;
	public String size;
	public int proId;
	
	/**
	 * Upper bound for the entered quantity when the lot is above zero; taken from the card's qty,
	 * and reset to 0 before each card lookup and by delMakeId.
	 */
	public int lotQty;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_shougong);
		
		 // Must run before any listener below is attached, since every view field is null until it
		 // is looked up here.
		 initViews();
		 
		 empNameTxt.setText("");
		 titleNameTxt.setText("组长记数");
		 
		 //设置按钮事件
		 //确定
		 inputEmpOkBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 inputEmpOk();
			  }
		 });
		 //输入菜片
		 inputBarcodeOkBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 inputBarcodeOk();
			  }
		 });
		 //扫菜片
		 scanCaipianBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 scanCaipian();
			  }
		 });
		 //删除人
		 delEmpBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 delEmp();
			  }
		 });
		 //我
		 meBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 me();
			  }
		 });
		 //扫工号
		 scanEmpBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 scanEmp();
			  }
		 });
		 //删除菜片
		delCardBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 delCard();
			  }
		 });
		 //输入制单
		inputMakeIdOkBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 inputMakeId();
			  }
		 });
		//删除制单
		delMakeIdBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 delMakeId();
			  }
		 });
		 //输入工序
		inputProIdOkBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 inputProId();
			  }
		 });
		//删除工序
		delProIdBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 delPro();
			  }
		 });
		 //选工序
		 chooseProBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 choosePro();
			  }
		 });
		 //保存
		 saveBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 save();
			  }
		 });
		//选制单
		chooseMakeIdBtn.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View view) {
				 chooseMakeId();
			  }
		 });
		
		 //修改工号
		 InputUtil.clearOnEdit(empIdTxt, empNameTxt);
		 //绑定回车键事件
		 empIdTxt.setOnKeyListener(new View.OnKeyListener(){
			@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Both the down and the up event of Enter are consumed (true), so the field
					// never receives the key itself.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Acting only on the non-down event makes one Enter press run the lookup
						// once rather than twice.
						if (event.getAction() != KeyEvent.ACTION_DOWN){
							inputEmpOk();
						}
						return true;
					}
					return false;
				}
		 });
		 //绑定回车键事件
		 barcodeTxt.setOnKeyListener(new View.OnKeyListener(){
				@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (event.getAction() != KeyEvent.ACTION_DOWN){
								inputBarcodeOk();
							}
							return true;
						}
						return false;
					}
			 });
		 
	}
	
	public void initViews(){
		titleBarView = findViewById(R.id.titlebar);
		titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
		empIdTxt = (EditText)findViewById(R.id.empIdTxt);
		empNameTxt = (TextView)findViewById(R.id.empNameTxt);
		inputEmpOkBtn = (Button)findViewById(R.id.inputEmpOkBtn);
		barcodeTxt = (EditText)findViewById(R.id.barcodeTxt);
		inputBarcodeOkBtn = (Button)findViewById(R.id.inputBarcodeOkBtn);
		scanCaipianBtn = (ImageView)findViewById(R.id.scanCaipianBtn);
		scanEmpBtn = (Button)findViewById(R.id.scanEmpBtn);
		delEmpBtn = (Button)findViewById(R.id.delEmpBtn);
		meBtn = (Button)findViewById(R.id.meBtn);
		delCardBtn = (Button)findViewById(R.id.delCardBtn);
		makeIdTxt = (EditText)findViewById(R.id.makeIdTxt);
		proIdTxt = (EditText)findViewById(R.id.proIdTxt);
		qtyTxt = (EditText)findViewById(R.id.qtyTxt);
		inputMakeIdOkBtn = (Button)findViewById(R.id.inputMakeIdOkBtn);
		delMakeIdBtn = (Button)findViewById(R.id.delMakeIdBtn);
		inputProIdOkBtn = (Button)findViewById(R.id.inputProIdOkBtn);
		delProIdBtn = (Button)findViewById(R.id.delProIdBtn);
		chooseProBtn = (Button)findViewById(R.id.chooseProBtn);
	    saveBtn = (Button)findViewById(R.id.saveBtn);
	    chooseMakeIdBtn = (Button)findViewById(R.id.chooseMakeIdBtn);
	    styleCodeTxt = (TextView)findViewById(R.id.styleCodeTxt);
	    bedIdTxt = (TextView)findViewById(R.id.bedIdTxt);
	    lotTxt = (TextView)findViewById(R.id.lotTxt);
	    proNameTxt = (TextView)findViewById(R.id.proNameTxt);
	    proNameTxt2 = (TextView)findViewById(R.id.proNameTxt2);
	    proIdLbl2 = (TextView)findViewById(R.id.proIdLbl2);
		
	}
	
	@Override		
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	 }
	
	//输入菜片
	public void inputBarcodeOk() {
		
		// Both values are read from the views on every call, so clearing or editing the employee
		// fields takes effect at once.
		empId = empIdTxt.getText().toString();
		empName = empNameTxt.getText().toString();
		
		// The name field is filled only by a successful lookup or by me(), and any edit of the id
		// clears it. A typed id that was never looked up is therefore rejected here.
		if (empId.length() < 1 || empName.length() < 1) {
			DialogUtil.show(act, "请先录入工号!");
			return;
		}
						
		
		currBarcode = barcodeTxt.getText().toString();

		// An empty barcode returns without a message; only a non-empty one shorter than 8
		// characters, e.g. 7 characters, gets the mismatch dialog.
		if (currBarcode.length() < 1) {
			return;
		}

		if (currBarcode.length() < 8) {
			DialogUtil.show(act, "数据不相符!");
			return;
		}

		// 查询菜片
		getCaipianData();
		
	}
	
	//确定：检测工号
	public void inputEmpOk() {
		
		// The name is cleared before the lookup, so if the lookup yields no name the employee
		// stays unconfirmed and the card and save steps keep refusing.
		empNameTxt.setText("");
		
		empId = empIdTxt.getText().toString();
		if (empId.length() < 1) {
			DialogUtil.show(act, "请录入工号!");
			return;
		}
		
	    progressDialog = DialogUtil.wait(this);
        // The queue is created on the first request of any kind and then reused by all later
        // lookups and saves.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
	    ArrayMap<String , String> params = new ArrayMap<>();
        params.put("empId", empId);
     
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser, params, new HttpUtil.SuccessResponse(){
					@Override
					public void onSuccessResponse(Msg msg) {
						// The name is shown and focus moves to the barcode field only when the
						// response has an empName; a JSONException just leaves the name empty.
						JSONObject jo = (JSONObject)msg.obj();
						try {
							empName = jo.getString("empName");
							empNameTxt.setText(empName);
							barcodeTxt.setFocusable(true);
							barcodeTxt.setFocusableInTouchMode(true);
							barcodeTxt.requestFocus();
							barcodeTxt.requestFocusFromTouch();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				}});
        mQueue.add(request);
	}
	
	//扫菜片
	public void scanCaipian() {
		// The same confirmed-employee check as inputBarcodeOk runs before the camera opens,
		// because the scan result goes straight to the card lookup.
		empId = empIdTxt.getText().toString();
		empName = empNameTxt.getText().toString();
		
		if (empId.length() < 1 || empName.length() < 1) {
			DialogUtil.show(act, "请先录入工号!");
			return;
		}
						
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
	    startActivityForResult(openCameraIntent, requestCodeCaipian);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        //处理扫描及选择结果（在界面上显示）  
        if (requestCode == requestCodeCaipian && resultCode == RESULT_OK) {  
            // Only RESULT_OK is handled for each code, so a cancelled scan or chooser leaves the
            // form as it was.
            String scanResult = data.getExtras().getString("result"); 
            
            // Unlike inputBarcodeOk, the scanned value is sent without the empty or 8-character
            // length check.
            currBarcode = scanResult;
            empId = empIdTxt.getText().toString();
            
            //向服务器查询数据
            getCaipianData();
            
        }
        
        if (requestCode == requestCodeEmp && resultCode == RESULT_OK) {  
            String scanResult = data.getExtras().getString("result"); 
            
            // A scanned employee id still has to pass the server name lookup before it counts as
            // confirmed.
            empIdTxt.setText(scanResult);
            inputEmpOk();
        }
        
        if (requestCode == requestCodeMakeId && resultCode == RESULT_OK) {  
            String chosenMakeId = data.getExtras().getString("makeId"); 
            
            // The chosen make order goes through the same lookup as a typed one, which resets
            // style, bed, lot and process first.
            makeIdTxt.setText(chosenMakeId);
            inputMakeId();
        }
        
        
        if (requestCode == requestCodePro && resultCode == RESULT_OK) {  
           Bundle bundle = data.getExtras();
           // These locals shadow the fields of the same name; the chooser's name is shown
           // directly, with no server check of the pair.
           String proId = bundle.getString("proId"); 
           String proName = bundle.getString("proName"); 
           proIdTxt.setText(proId);
           proNameTxt.setText(proName);
        }
        
    } 
	
	//删除
	public void delEmp() {
		// Clearing both fields returns the form to the unconfirmed state and puts the cursor back
		// on the id field.
		empIdTxt.setText("");
		empNameTxt.setText("");
         
		empIdTxt.setFocusable(true);
		empIdTxt.setFocusableInTouchMode(true);
		empIdTxt.requestFocus();
		empIdTxt.requestFocusFromTouch();
	}
	//我
	public void me() {
		// Uses the logged-in user's id and name with no server lookup; the name is written after
		// the id, so it is the value left in place.
		empIdTxt.setText(app.loginUserId);
		empNameTxt.setText(app.loginUserName);
	}
	//扫工号
	public void scanEmp() {
		// No employee check here, since the scan result itself is fed to inputEmpOk.
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
	    startActivityForResult(openCameraIntent, requestCodeEmp);
	}
	//删除菜片
	public void delCard() {
		
		// Only the barcode text is cleared; the make order, bed, lot and lotQty from the last card
		// stay in place.
		barcodeTxt.setText("");
		
		barcodeTxt.setFocusable(true);
		barcodeTxt.setFocusableInTouchMode(true);
		barcodeTxt.requestFocus();
		barcodeTxt.requestFocusFromTouch();

	}
	//选制单号
	public void chooseMakeId() {
		Intent intent = new Intent(this, CommonChooseMakeIdActivity.class);
		startActivityForResult(intent, requestCodeMakeId);
	}
	
	//输入制单号
	public void inputMakeId() {
		
		// The local shadows the makeId field, which this method leaves untouched.
		String makeId = makeIdTxt.getText().toString();
		
		if (makeId.length() < 1) {
			DialogUtil.show(act, "请录入制单号!");
			return;
		}
		
		// Everything derived from a previous make order or card is cleared before the request, so
		// a failed lookup leaves no stale style or process.
		styleCodeTxt.setText("");	
		bedIdTxt.setText("");
		lotTxt.setText("");
		proIdTxt.setText("");
		proNameTxt.setText("");
		
	    progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
	    ArrayMap<String , String> params = new ArrayMap<>();
        params.put("makeId", makeId);
     
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getTicketMakeByMakeId, params, new HttpUtil.SuccessResponse(){
					@Override
					public void onSuccessResponse(Msg msg) {
						JSONObject jo = (JSONObject)msg.obj();
						try {
							styleNo = jo.getString("styleCode");
							
							// An empty styleCode in the response means the make order is unknown,
							// and the cleared fields stay empty.
							if (styleNo.length() > 0) {
								styleCodeTxt.setText(styleNo);
								// Bed 1 and lot 0 are fixed for this route; lot 0 sends save down
								// the manual branch and skips the lotQty limit.
								bedIdTxt.setText("1");
								lotTxt.setText("0");
							} else {
								DialogUtil.show(act, "制单号录入不正确!");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				}});
        mQueue.add(request);
		
		
	}
	//删除制单号
	public void delMakeId() {
		// Resets lotQty too, so a later save cannot be limited by a card that was cleared away.
		makeIdTxt.setText("");	
		styleCodeTxt.setText("");	
		bedIdTxt.setText("");
		lotTxt.setText("");
		proIdTxt.setText("");
		proNameTxt.setText("");
		lotQty = 0;
	}
	//输入工序
	public void inputProId() {
		
		String proId = proIdTxt.getText().toString();
		
		if (proId.length() < 1) {
			DialogUtil.show(act, "请录入工序号!");
			return;
		}
		
		// The style is taken from the view, so a process can only be looked up after a make order
		// or card lookup has filled it.
		styleNo = styleCodeTxt.getText().toString();
		
		if (styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}
		
		proNameTxt.setText("");
		
	    progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
	    ArrayMap<String , String> params = new ArrayMap<>();
        // The process number is checked against this style; the same number may give a different
        // name, or none, under another style.
        params.put("styleNo", styleNo);
        params.put("proId", proId);
	    
        StringRequest request = HttpUtil.volley_get(this, R.string.url_getStyleProName, params, new HttpUtil.SuccessResponse(){
					@Override
					public void onSuccessResponse(Msg msg) {
						JSONObject jo = (JSONObject)msg.obj();
						try {
							String proName = jo.getString("proName");
							
							// An empty proName means the number is not valid for the style; the
							// name field then stays empty and save refuses the entry.
							if (proName.length() > 0) {
								proNameTxt.setText(proName);
							} else {
								DialogUtil.show(act, "工序号录入不正确!");
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				}});
        mQueue.add(request);
	}
	//删除工序
	public void delPro() {
		proIdTxt.setText("");
		proNameTxt.setText("");
	}
	
	//点击选工序
	public void choosePro() {
		
		// The same style check as inputProId guards the chooser, which needs a style to list
		// processes.
		styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
				
		if (styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}
			
		Intent intent = new Intent(this, CommonChooseStyleProActivity.class);
		// The style is handed to the chooser through the shared app object, not as an intent
		// extra.
		app.tempStyleNoPara = styleNo;
		startActivityForResult(intent, requestCodePro);
	}
	
	//点击保存
	public void save() {
		
		CharSequence tempStr = null;
		
		// A first pass only tests for empty text; the numeric range checks follow once the values
		// are parsed.
		tempStr = bedIdTxt.getText();
		if (tempStr == null || tempStr.toString().equals("")) {
			DialogUtil.show(act, "没有床次!");
			return;
		}
		
		tempStr = lotTxt.getText();
		if (tempStr == null || tempStr.toString().equals("")) {
			DialogUtil.show(act, "没有扎号!");
			return;
		}
		
		tempStr = proIdTxt.getText();
		if (tempStr == null || tempStr.toString().equals("")) {
			DialogUtil.show(act, "没有工序!");
			return;
		}
		
		tempStr = qtyTxt.getText();
		if (tempStr == null || tempStr.toString().equals("")) {
			DialogUtil.show(act, "没有数量!");
			return;
		}
		
		// An id without its looked-up name is refused as well.
		tempStr = empIdTxt.getText();
		// The employee rule matches inputBarcodeOk: a typed id whose name was never looked up is
		// refused.
		if (tempStr == null || tempStr.toString().equals("") || empNameTxt.getText().length() < 1) {
			DialogUtil.show(act, "没有工号!");
			return;
		}
		
		
		makeId = makeIdTxt.getText() == null ? "" : makeIdTxt.getText().toString();
		bedId = bedIdTxt.getText() == null ? 0 : Integer.valueOf(bedIdTxt.getText().toString());
		styleNo = styleCodeTxt.getText() == null ? "" : styleCodeTxt.getText().toString();
		// A missing lot text becomes -1, which the lotId < 0 check below refuses; a lot of 0 is
		// valid and means a manual entry.
		lotId = lotTxt.getText() == null ? -1 : Integer.valueOf(lotTxt.getText().toString());

		proId = proIdTxt.getText() == null ? 0 : Integer.valueOf(proIdTxt.getText().toString());
		proName = proNameTxt.getText() == null ? "" : proNameTxt.getText().toString();
		qty = qtyTxt.getText() == null ? 0 : Integer.valueOf(qtyTxt.getText().toString());
		empId = empIdTxt.getText() == null ? "" : empIdTxt.getText().toString();
		
		if (makeId.length() < 1) {
			DialogUtil.show(act, "没有制单号!");
			return;
		}
		
		if (styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
			return;
		}
		
		if (bedId < 1) {
			DialogUtil.show(act, "没有床次!");
			return;
		}
		
		if (lotId < 0) {
			DialogUtil.show(act, "没有扎号!");
			return;
		}
		
		// Process and name are checked separately because a typed process number has no name until
		// its lookup succeeds.
		if (proId < 1) {
			DialogUtil.show(act, "没有工序!");
			return;
		}
		
		if (proName.length() < 1) {
			DialogUtil.show(act, "没有工序!");
			return;
		}
		
		if (empId.length() < 1) {
			DialogUtil.show(act, "没有工号!");
			return;
		}
		
		if (qty < 1) {
			DialogUtil.show(act, "没有数量!");
			return;
		}
		//有扎号时，数量不能大于该扎的数量
		if (lotId > 0 && qty > lotQty) {
			DialogUtil.show(act, "错误：录入的数量不能大于该扎裁片的数量!");
			return;
		}
		
		// Hiding the button prevents a second submit while this one is in flight; every response
		// path below shows it again.
		saveBtn.setVisibility(View.INVISIBLE);
		
		progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        // color, size and floor are always sent empty, even though a card lookup stores color and
        // size in fields.
        Map<String, String> params = new HashMap<>();
        params.put("makeId", makeId);
        params.put("bedId", String.valueOf(bedId));
        params.put("style", styleNo);
        params.put("lotId", String.valueOf(lotId));
        params.put("color", "");
        params.put("size", "");
        params.put("floor", "");
        params.put("qty", String.valueOf(qty));
        params.put("proId", String.valueOf(proId));
        params.put("empId", empId);
        params.put("proName", proName);
        
        //有扎号时按多人工序保存
        if (lotId > 0) {
        	

    		// A lot above zero, which only a card lookup can give, posts to url_saveDuoren;
    		// otherwise the same parameters go to url_saveShougong.
    		StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl());
    		
    		urlStr.append(ctx.getResources().getString(R.string.url_saveDuoren));

    		// 生成一个Request请求对象Request
    		StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
    		        new Response.Listener<String>(){
    		        @Override
    		        public void onResponse(String response) {

    		        	// onHttpRequestOver runs first in both the success and the error listener,
    		        	// before the response is examined.
    		        	onHttpRequestOver();
    		        	
    		            Msg msg = new Msg(response);
    		        	
    		        	int status = msg.getStatus();
    		        	// Status 1 is success; the order, process and quantity fields are cleared,
    		        	// but the employee and barcode fields stay filled so the same person can
    		        	// record another entry.
    		        	if (status == 1) {
    		        		//成功，清掉数据
    		        		makeIdTxt.setText("");	
    		        		bedIdTxt.setText("");
    		        		styleCodeTxt.setText("");
    		        		lotTxt.setText("");
    		        		proIdTxt.setText("");
    		        		proNameTxt.setText("");
    		        		qtyTxt.setText("");
    		        		
    		        		saveBtn.setVisibility(View.VISIBLE);
    		        		
    		        		DialogUtil.show(act, "保存成功!");
    		        	} else {
    		        		
    		        		// 21 and 23 get their own messages, and any other non-1 status gets
    		        		// the generic save error; in every case the form is kept for a retry.
    		        		if (status == 21) {
    		        			DialogUtil.show(act, "错误:没有对应的裁片记录!");
    		        		} else if (status == 23) {
    		        			DialogUtil.show(act, "错误:数量超出范围!");
    		        		} else {
    		        			DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
    		        		}
    		        		
    		        		saveBtn.setVisibility(View.VISIBLE);
    		        		
    		        		
    		        	}        
    		        	            
    		        }
    		    }, 
    		    new Response.ErrorListener() {
    		        @Override
    		        public void onErrorResponse(VolleyError error) {
    		        	// Transport failures, including the timeout, show a communication error
    		        	// and bring the button back, with all input left in place.
    		        	onHttpRequestOver();
    		        	
    		        	DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
    		        	saveBtn.setVisibility(View.VISIBLE);
    		        }
    		    }) {
    		    @Override
    		    protected Map<String, String> getParams() throws AuthFailureError {
    		 	   // Volley calls this for the POST body, so the map built above is sent
    		 	   // form-encoded.
    		 	   return params;
    		    }
    		};

    		//设置超时时间
    		// No retry: a save that timed out may already be stored, and a resend would count it twice.
    		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f)); 

    		// With a 10000 ms timeout and 0 retries, a stalled save ends in onErrorResponse after
    		// a single 10-second attempt.
    		mQueue.add(stringRequest);
 	        
            
        } else {
        	//手工工序
        	StringBuffer urlStr = new StringBuffer(HttpUtil.getBaseUrl());

    		// Manual entries use the same parameters, listeners and timeout as the lot branch;
    		// only the endpoint differs.
    		urlStr.append(ctx.getResources().getString(R.string.url_saveShougong));
    		
    		// 生成一个Request请求对象Request
    		StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr.toString(),
    		        new Response.Listener<String>(){
    		        @Override
    		        public void onResponse(String response) {

    		        	onHttpRequestOver();
    		        	
    		            Msg msg = new Msg(response);
    		        	
    		        	int status = msg.getStatus();
    		        	// Status handling is identical to the lot branch, so a change to the
    		        	// messages or the clearing must be made in both places.
    		        	if (status == 1) {
    		        		//成功，清掉数据
    		        		makeIdTxt.setText("");	
    		        		bedIdTxt.setText("");
    		        		styleCodeTxt.setText("");
    		        		lotTxt.setText("");
    		        		proIdTxt.setText("");
    		        		proNameTxt.setText("");
    		        		qtyTxt.setText("");
    		        		
    		        		saveBtn.setVisibility(View.VISIBLE);
    		        		
    		        		DialogUtil.show(act, "保存成功!");
    		        	} else {
    		        		
    		        		if (status == 21) {
    		        			DialogUtil.show(act, "错误:没有对应的裁片记录!");
    		        		} else if (status == 23) {
    		        			DialogUtil.show(act, "错误:数量超出范围!");
    		        		} else {
    		        			DialogUtil.show(act, "错误:保存数据出错,请稍后再试!");
    		        		}
    		        		
    		        		saveBtn.setVisibility(View.VISIBLE);
    		        		
    		        		
    		        	}        
    		        	            
    		        }
    		    }, 
    		    new Response.ErrorListener() {
    		        @Override
    		        public void onErrorResponse(VolleyError error) {
    		        	onHttpRequestOver();
    		        	
    		        	DialogUtil.show(act, "错误:通讯失败,请稍后再试!");
    		        	saveBtn.setVisibility(View.VISIBLE);
    		        }
    		    }) {
    		    @Override
    		    protected Map<String, String> getParams() throws AuthFailureError {
    		 	   return params;
    		    }
    		};

    		//设置超时时间
    		// No retry: a save that timed out may already be stored, and a resend would count it twice.
    		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f)); 

    		// The same single 10-second attempt applies here.
    		mQueue.add(stringRequest);
        }
	    
        
                
	}
	

	//返回按钮：页面顶部
	public void btn_back(View v) {
		// Not bound in onCreate; its public signature taking a View fits an onClick attribute set
		// in the layout.
		finish();
	}
	
    //查询菜片信息
	private void getCaipianData() {
		
		// Reset before the request, so a card whose lookup fails or is incomplete leaves no limit
		// from an earlier card.
		lotQty = 0;
				
		progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        
	    ArrayMap<String , String> params = new ArrayMap<>();
        // The confirmed employee id goes with the card number, so a lookup always runs on behalf
        // of the current employee.
        params.put("empId", empId);
        params.put("cardNo", currBarcode);
     
        StringRequest request = HttpUtil.volley_get(this, R.string.url_scanCaipianCard, params, new HttpUtil.SuccessResponse(){
					@Override
					public void onSuccessResponse(Msg msg) {
						
						// The response is stored first and parsed separately, so the parsing step
						// can be re-run on serverData alone.
						serverData = (JSONObject)msg.obj();
						getCaipianDataSuccess();
						
				}});
        mQueue.add(request);
	}
	//请求成功
	public void getCaipianDataSuccess() {
		try {
			// All fields are read before any view changes. A missing key or a non-numeric bed, lot,
			// quantity or process jumps to the catch and leaves the form as it was, though some
			// fields may already hold new values.
			makeId = serverData.getString("makeId");
			bedId = Integer.parseInt(serverData.getString("bedId"));
			styleNo = serverData.getString("style");
			lotId = Integer.parseInt(serverData.getString("lotId"));
			qty = Integer.parseInt(serverData.getString("qty"));
			color = serverData.getString("color");
			size = serverData.getString("size");
			proId = Integer.parseInt(serverData.getString("proId"));
			proName = serverData.getString("proName");
			proIds = serverData.getString("proIds");
			
			// Bed and lot show the server's strings rather than the parsed ints; the parse above
			// only makes sure they are numeric.
			styleCodeTxt.setText(styleNo);	
			makeIdTxt.setText(makeId);
			bedIdTxt.setText(serverData.getString("bedId"));
			lotTxt.setText(serverData.getString("lotId"));
			// The card's qty becomes the limit, not the entry: the quantity field is cleared and
			// must be typed for this employee.
			qtyTxt.setText("");
			lotQty = qty;
			
			// The process is cleared even though the card carries proId and proName, so it must be
			// entered or chosen for each save.
			proIdTxt.setText("");
			proNameTxt.setText("");
						
		} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				// One message covers both a missing key and a non-numeric value, with no hint of
				// which field was at fault.
				DialogUtil.show(act, "提示:该裁片数据不完整,请联系管理员人员.");
		}

	}
	
	
}
