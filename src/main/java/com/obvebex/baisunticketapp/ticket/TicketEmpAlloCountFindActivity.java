/*
 * Collects the filters for the pickup query and returns them to the calling screen in a result
 * Bundle: a date range, an employee, a make and its process, and a finish option. Dates come from
 * a quick-range context menu or from two date pickers. The employee, make and process fields can
 * be typed, scanned or picked from chooser screens, and each is followed by a GET lookup whose
 * listener fills the matching name field. Lookups build on each other: a make lookup fills the
 * style code, which both the process lookup and the process chooser require. OK returns the
 * entered values, while Cancel returns empty dates.
 */
package com.obvebex.baisunticketapp.ticket;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生产 - 领货统计
 * 查询页面
 *
 */
public class TicketEmpAlloCountFindActivity extends BaseActivity {

	private View titleBar;
	private TextView titleText;   
	/**
	 * These are package-private so the date listener classes can write the chosen date into them.
	 */
	TextView beginDateTxt, endDateTxt; // 日期
	private Button okBtn, cancelBtn; // 确定, 取消
	private EditText empIdTxt, makeIdTxt, proIdTxt; // 员工/制单/工序
	private Button inputEmpOkBtn, delEmpBtn, selfBtn, scanEmpBtn;  // 员工控件
	private Button inputMakeIdOkBtn, delMakeIdBtn; // 制单控件
	private Button inputProIdOkBtn, delProIdBtn, chooseProBtn, chooseMakeIdBtn; // 工序控件
	private CheckBox finishCheck, unfinishCheck, allCheck; // 功能选项
	// 布局
	private View beginDateBar, endDateBar;
	/**
	 * Package-private so QuickDateClickListener can open this bar's context menu.
	 */
	View quickDateBar;
	// 快速日期选择、快速日期显示
	private TextView quickDateTxt;
	/**
	 * Labels of the quick range menu; each label's array index becomes its menu item id and is
	 * compared with the option constants below.
	 */
	private String[] quickDates;
	/**
	 * Only indices 0 to 3 change the dates; any further label in the array changes only the shown
	 * text.
	 */
	private final int optionYesterday = 0;
	private final int optionDayBefore = 1;
	private final int optionThisMonth = 2;
	private final int optionLastMonth = 3;
	/**
	 * Index of the last picked quick range, 0 by default, which matches the yesterday label that
	 * bindViews writes.
	 */
	private int quickIndex;
	
	/**
	 * dateFrom and dateTo hold the current range as strings and are written by the quick menu and
	 * both date pickers. styleNo holds the style code from the last make lookup or process-chooser
	 * check.
	 */
	public String dateFrom, dateTo, styleNo, makeId;
	/**
	 * Package-private so the lookup listener classes can fill them from server replies.
	 */
	TextView styleCodeTxt, bedIdTxt, proNameTxt, empNameTxt; // 款号/裁床号/工序名称/员工姓名
	private String empId;
	String pendingEmpId;
	

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_empallo_count_find);
		bindViews(); // 控件绑定
		
		titleText.setText("选择条件");
		// 默认开始日期、结束日期
		DateUtil.initWithNow();
		// Both ends default to yesterday, the same range as quick option 0, so the label, the
		// fields and the values agree when the page opens.
		dateFrom = DateUtil.yesterdayDateString();
		dateTo = DateUtil.yesterdayDateString();
		quickDates = getResources().getStringArray(R.array.salary_find_quick_dates);
		beginDateTxt.setText(dateFrom);
		endDateTxt.setText(dateTo);
		// The id 0 is how onCreateContextMenu recognises this bar. Registering the bar lets
		// showContextMenu in QuickDateClickListener open the quick range menu.
		quickDateBar.setId(0);
		registerForContextMenu(quickDateBar);
		// 注册控件成员变量事件
		quickDateBar.setOnClickListener(new QuickDateClickListener(this));
		// 确定、取消按钮点击事件
		okBtn.setOnClickListener(new OkClickListener(this));
		cancelBtn.setOnClickListener(new CancelClickListener(this));
		// 开始、结束日期选择点击事件
		beginDateBar.setOnClickListener(new BeginDateClickListener(this));
		endDateBar.setOnClickListener(new EndDateClickListener(this));
		// 员工选择
		inputEmpOkBtn.setOnClickListener(new InputEmpClickListener(this));
		delEmpBtn.setOnClickListener(new DelEmpClickListener(this));
		selfBtn.setOnClickListener(new SelfClickListener(this));
		scanEmpBtn.setOnClickListener(new ScanClickListener(this));
		// 制单选择
		inputMakeIdOkBtn.setOnClickListener(new InputMakeClickListener(this));
		delMakeIdBtn.setOnClickListener(new DelMakeClickListener(this));
		// 工序选择
		inputProIdOkBtn.setOnClickListener(new InputProClickListener(this));
		delProIdBtn.setOnClickListener(new DelProClickListener(this));
		chooseProBtn.setOnClickListener(new ChooseProClickListener(this));
		chooseMakeIdBtn.setOnClickListener(new ChooseMakeClickListener(this));
		// 未完成选项
		unfinishCheck.setOnClickListener(new UnfinishClickListener(this));
		// 已完成选项
		finishCheck.setOnClickListener(new FinishClickListener(this));
		// 全部选项
		allCheck.setOnClickListener(new AllClickListener(this));
	}
	
	/**
	 * 绑定控件变量
	 * 1、绑定控件成员变量，如日期、确认/取消按钮、员工、制单、工序控件
	 * 2、设置(开始日期、结束日期)初始值
	 */
	private void bindViews() {
		titleBar = (View) findViewById(R.id.titlebar);
		titleText = (TextView)titleBar.findViewById(R.id.textview_title_name);
		quickDateBar = (View) findViewById(R.id.quick_date_range_bar);
		quickDateTxt = (TextView) quickDateBar.findViewById(R.id.quick_date_range);
		quickDateTxt.setText("昨天");
		beginDateBar = (View) findViewById(R.id.begin_date_bar);
		beginDateTxt = (TextView) beginDateBar.findViewById(R.id.begin_date);
		// dateFrom and dateTo have not been computed yet when this runs; onCreate writes both text
		// fields again afterwards.
		beginDateTxt.setText(dateFrom); 
		endDateBar = (View) findViewById(R.id.end_date_bar);
		endDateTxt = (TextView) endDateBar.findViewById(R.id.end_date);
		endDateTxt.setText(dateTo);
		okBtn = (Button) findViewById(R.id.okBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		
		// 员工控件
		empIdTxt = (EditText)findViewById(R.id.empIdTxt);
		empNameTxt = (TextView)findViewById(R.id.empNameTxt);
		inputEmpOkBtn = (Button)findViewById(R.id.inputEmpOkBtn);
		scanEmpBtn = (Button)findViewById(R.id.scanEmpBtn);
		delEmpBtn = (Button)findViewById(R.id.delEmpBtn);
		selfBtn = (Button)findViewById(R.id.meBtn);
		
		// 制单控件
		makeIdTxt = (EditText)findViewById(R.id.makeIdTxt);
		proIdTxt = (EditText)findViewById(R.id.proIdTxt);
		inputMakeIdOkBtn = (Button)findViewById(R.id.inputMakeIdOkBtn);
		delMakeIdBtn = (Button)findViewById(R.id.delMakeIdBtn);
		inputProIdOkBtn = (Button)findViewById(R.id.inputProIdOkBtn);
		delProIdBtn = (Button)findViewById(R.id.delProIdBtn);
		chooseProBtn = (Button)findViewById(R.id.chooseProBtn);
		chooseMakeIdBtn = (Button)findViewById(R.id.chooseMakeIdBtn);
		proNameTxt = (TextView)findViewById(R.id.proNameTxt);
		
		// 操作
		finishCheck = (CheckBox)findViewById(R.id.finishCheckBox);
		unfinishCheck = (CheckBox)findViewById(R.id.unfinishCheckBox);
		allCheck = (CheckBox)findViewById(R.id.allCheckBox);
		
		// 款号、裁床号
		styleCodeTxt = (TextView)findViewById(R.id.styleCodeTxt);
		bedIdTxt = (TextView)findViewById(R.id.bedIdTxt);
	}
	
	/**
	 * 显示日期中文文字
	 */
	private void showQuickLabel() {
		// quickIndex comes from a menu item id, which is an index into quickDates, so it stays
		// within the array.
		quickDateTxt.setText(quickDates[quickIndex]);
	}
	
	/**
	 * 设置查询选项
	 * @param flag 已完成{finish}、未完成{unfinish}、所有{all}
	 */
	public void setFinishFilter(String flag){
		// Clearing all three boxes first makes them act as a single choice. A click toggles the
		// box itself, and setting it checked again keeps the clicked option selected even if it
		// was already on. An unknown flag leaves all three unchecked.
		unfinishCheck.setChecked(false);
		finishCheck.setChecked(false);
		allCheck.setChecked(false);
		if(flag.equals("unfinish")){
			unfinishCheck.setChecked(true);
		}
		if(flag.equals("finish")){
			finishCheck.setChecked(true);
		}
		if(flag.equals("all")){
			allCheck.setChecked(true);
		}
		
	}
	
	
	/**
	 * 选择条件完成，返回上一页 
	 */
	public void returnSelection() {
		// 获取输入信息
		makeId = makeIdTxt.getText()==null ? "" : makeIdTxt.getText().toString();
		// The field texts are returned as typed, whether or not a lookup confirmed them. A null
		// text becomes an empty string, which the count screen treats as no filter.
		empId = empIdTxt.getText()==null ? "" : empIdTxt.getText().toString();
		String proId = proIdTxt.getText()==null ? "" : proIdTxt.getText().toString();
		// 功能选项
		String flag = "";
		// If several boxes were checked, the last test wins, so all beats finish and finish beats
		// unfinish. With none checked the flag stays empty.
		if(unfinishCheck.isChecked()){flag = "unfinish";}
		if(finishCheck.isChecked()){flag = "finish";}
		if(allCheck.isChecked()){flag = "all";}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", dateFrom);
		bundle.putString("dateTo", dateTo);
		bundle.putString("flag", flag);
		bundle.putString("empId", empId);
		bundle.putString("makeId", makeId);
		bundle.putString("proId", proId);
		intent.putExtras(bundle);
		// RESULT_OK with non-empty dates makes the count screen run its query.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 选择条件取消，返回上一页
	 */
	public void returnCleared() {
		// Only the two dates are put, both empty; the count screen returns on the empty start date
		// before it reads any other key.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", "");
		bundle.putString("dateTo", "");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
    /**
     * 根据工号查询员工姓名
     */
	public void searchEmployee() {
		// Clearing the name first means a failed or rejected lookup leaves it blank rather than
		// showing an earlier employee.
		empNameTxt.setText("");
		empId = empIdTxt.getText().toString();
		if (empId.length() < 1) {
			DialogUtil.show(act, "请录入工号!");
			
		} else {
			progressDialog = DialogUtil.wait(this);
	        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("empId", empId);
	        StringRequest request = HttpUtil.volley_get(this, R.string.url_getuser,
					params, new EmpLookupListener(this));
	        // EmpLookupListener puts the returned name into empNameTxt.
	        mQueue.add(request);
	    }
	}
	
	/**
	 * 清空条件
	 */
	public void clearEmployee() {
		empIdTxt.setText("");
		empNameTxt.setText("");
		// The focus requests make the cleared field ready for the next typed or scanned id.
		empIdTxt.setFocusable(true);
		empIdTxt.setFocusableInTouchMode(true);
		empIdTxt.requestFocus();
		empIdTxt.requestFocusFromTouch();
	}

	/**
	 * 填入自己的姓名
	 */
	public void fillEmployee() {
		// Fills the logged-in user's id and name directly, without a server lookup.
		empIdTxt.setText(app.loginUserId);
		empNameTxt.setText(app.loginUserName);
	}

	/**
	 * 扫描
	 */
	public void startScanner(){
		Intent intent = new Intent(this, CaptureActivity.class);
		// Request code 0; onActivityResult writes the scanned result into the employee field and
		// looks that id up.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 根据制单号查询制单信息
	 */
    public void searchMakeId() {
    	String inputMakeId = makeIdTxt.getText().toString();
		if (inputMakeId.length() < 1) {
			DialogUtil.show(act, "请录入制单号!");
		} else {
			// Style, bed, process id and process name all belong to the previous make, so they are
			// cleared before the new lookup. MakeLookupListener fills style and bed again.
			styleCodeTxt.setText("");
			bedIdTxt.setText("");
		    proIdTxt.setText("");
		    proNameTxt.setText("");
		    progressDialog = DialogUtil.wait(this);
	        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
	        
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("makeId", inputMakeId);
	        StringRequest request = HttpUtil.volley_get(this, R.string.url_getTicketMakeByMakeId,
					params, new MakeLookupListener(this));
	        mQueue.add(request);
	    }
    }

    /**
     * 清空制单
     */
    public void clearMakeId() {
		makeIdTxt.setText("");
		styleCodeTxt.setText("");
		bedIdTxt.setText("");
	    proIdTxt.setText("");
	    proNameTxt.setText("");
	}

	/**
	 * 根据款号、工序从服务器上查询工序的中文名
	 */
	public void searchStylePro() {
		String proId = proIdTxt.getText().toString();
		if (proId.length() < 1) {
			DialogUtil.show(act, "请录入工序号!");
		} else {
			// The style code is present only after a successful make lookup, so the process check
			// depends on the make being looked up first.
			styleNo = styleCodeTxt.getText().toString();
			if (styleNo.length() < 1) {
				DialogUtil.show(act, "没有款号!");
			} else {
				proNameTxt.setText("");
				
				progressDialog = DialogUtil.wait(this);
		        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		        
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("styleNo", styleNo);
				params.put("proId", proId);
		        StringRequest request = HttpUtil.volley_get(this, R.string.url_getStyleProName,
						params, new StyleProLookupListener(this));
		        mQueue.add(request);
		    }
		}
	}

	/**
	 * 清空工序
	 */
	public void clearPro() {
		proIdTxt.setText("");
		proNameTxt.setText("");
	}

	/**
	 * 选择工序
	 */
    public void chooseStylePro() {
    	styleNo = (styleCodeTxt.getText() == null) ? "" : styleCodeTxt.getText()
				.toString();
		if (styleNo.length() < 1) {
			DialogUtil.show(act, "没有款号!");
		} else {
	        Intent intent = new Intent(this, CommonChooseStyleProActivity.class);
	       
			// The style number reaches the chooser through app, not through the intent extras.
			app.tempStyleNoPara= styleNo;
			// Request code 3; onActivityResult writes the chosen process id and name straight into
			// the fields.
			startActivityForResult(intent, 3);
		}
    }

    /**
     * 选择制单号
     */
    public void chooseMakeId() {
    	Intent intent = new Intent(this, CommonChooseMakeIdActivity.class);
    	// Request code 2; the returned make id is written into the field and looked up as if it
    	// had been typed.
    	startActivityForResult(intent, 2);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request codes tell the three callers apart: 0 is the scanner, 2 the make chooser and
		// 3 the process chooser. Each branch reads its extras only when the result is OK.
		if (requestCode == 0 && resultCode == RESULT_OK) {
    		// 处理扫描结果（在界面上显示）
			Bundle bundle = intent.getExtras();
			String scanResult = bundle.getString("result");
			empIdTxt.setText(scanResult);
    		searchEmployee();// 根据工号查询员工姓名
		}
		
		if (requestCode == 2 && resultCode == RESULT_OK) {
    		// 处理制单号
			Bundle bundle = intent.getExtras();
			String makeId = bundle.getString("makeId");
			makeIdTxt.setText(makeId);
			// Running the lookup also clears the process fields, since they belonged to the
			// previous make.
			searchMakeId();
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// 处理款号、工序
			Bundle bundle = intent.getExtras();

			// These values are taken from the chooser as they are, with no process-name lookup.
			proIdTxt.setText(bundle.getString("proId"));
			proNameTxt.setText(bundle.getString("proName"));
		}
		
	}
    
	 /**
     * 快速日期选择
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the quick range bar was given id 0, so other registered views get no items here.
		// Each item's id is its array index.
		if (v.getId() == 0) {
			for (int i = 0; i < quickDates.length; i++) {
				menu.add(0, i, 0, quickDates[i]);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * 菜单项被选中
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		quickIndex = item.getItemId();
		showQuickLabel(); // 显示快速选择日期
		// The yesterday and day-before options give one-day ranges with equal ends, the day-before
		// one through relativeDate with an offset of -2. The month options span from the month's
		// first day to its last.
		if (quickIndex == optionYesterday) {
			dateFrom = DateUtil.yesterdayDateString();
			dateTo = DateUtil.yesterdayDateString();
		}

		if (quickIndex == optionDayBefore) {
			dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
			dateTo = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
		}
		if (quickIndex == optionThisMonth) {
			dateFrom = DateUtil.getThisMonthFirstDayYYYY_MM_DD();
			dateTo = DateUtil.getThisMonthLastDayYYYY_MM_DD();
		}
		if (quickIndex == optionLastMonth) {
			dateFrom = DateUtil.getLastMonthFirstDayYYYY_MM_DD();
			dateTo = DateUtil.getLastMonthLastDayYYYY_MM_DD();
		}
		
		// The fields are refreshed even for an index past the four options, and they then show the
		// unchanged dates.
		beginDateTxt.setText(dateFrom);
		endDateTxt.setText(dateTo);
		return super.onContextItemSelected(item);
	}

	// Listeners that each hand their event on to the screen.
	static class QuickDateClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		QuickDateClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		/**
		 * Opens the menu built by onCreateContextMenu, since onCreate registered the bar for it.
		 */
		public void onClick(View v) { a.quickDateBar.showContextMenu(); }
	}
	static class OkClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		OkClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.returnSelection(); }
	}
	static class CancelClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		CancelClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.returnCleared(); }
	}
	static class InputEmpClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		InputEmpClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.searchEmployee(); }
	}
	static class DelEmpClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		DelEmpClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.clearEmployee(); }
	}
	static class SelfClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		SelfClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.fillEmployee(); }
	}
	static class ScanClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		ScanClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.startScanner(); }
	}
	static class InputMakeClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		InputMakeClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.searchMakeId(); }
	}
	static class DelMakeClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		DelMakeClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.clearMakeId(); }
	}
	static class InputProClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		InputProClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.searchStylePro(); }
	}
	static class DelProClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		DelProClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.clearPro(); }
	}
	static class ChooseProClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		ChooseProClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseStylePro(); }
	}
	static class ChooseMakeClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		ChooseMakeClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.chooseMakeId(); }
	}
	static class UnfinishClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		UnfinishClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.setFinishFilter("unfinish"); }
	}
	static class FinishClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		FinishClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.setFinishFilter("finish"); }
	}
	static class AllClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		AllClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onClick(View v) { a.setFinishFilter("all"); }
	}
	static class BeginDateClickListener implements View.OnClickListener {
		final TicketEmpAlloCountFindActivity a;
		BeginDateClickListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		// The picker opens on today.
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// DatePicker reports months from 0, so month + 1 is needed: picking March
					// gives 2, which is sent as 3. The call goes through setDate, which
					// EndDateClickListener overrides, so one dialog serves both ends.
					setDate(DateUtil.getDateString(year, month + 1, dayOfMonth));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
		void setDate(String date) {
			a.dateFrom = date;
			a.beginDateTxt.setText(date);
		}
	}
	/**
	 * Reuses the begin-date dialog and changes only where the chosen date is stored.
	 */
	static class EndDateClickListener extends BeginDateClickListener {
		EndDateClickListener(TicketEmpAlloCountFindActivity a) { super(a); }
		@Override
		void setDate(String date) {
			a.dateTo = date;
			a.endDateTxt.setText(date);
		}
	}
	static class EmpLookupListener implements HttpUtil.SuccessResponse {
		final TicketEmpAlloCountFindActivity a;
		EmpLookupListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			try {
				// A reply without empName throws JSONException, which is only printed, so the name
				// cleared in searchEmployee stays blank.
				a.empNameTxt.setText(((JSONObject) msg.obj()).getString("empName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	static class MakeLookupListener implements HttpUtil.SuccessResponse {
		final TicketEmpAlloCountFindActivity a;
		MakeLookupListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			try {
				// An empty style code means the make id was not found. The dialog is shown, and
				// the style and bed fields stay cleared.
				a.styleNo = ((JSONObject) msg.obj()).getString("styleCode");
				if (a.styleNo.length() > 0) {
					a.styleCodeTxt.setText(a.styleNo);
					// The bed field is set to "1" for every found make.
					a.bedIdTxt.setText("1");
				} else {
					DialogUtil.show(a, "制单号录入不正确!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	static class StyleProLookupListener implements HttpUtil.SuccessResponse {
		final TicketEmpAlloCountFindActivity a;
		StyleProLookupListener(TicketEmpAlloCountFindActivity a) { this.a = a; }
		public void onSuccessResponse(Msg msg) {
			try {
				String name = ((JSONObject) msg.obj()).getString("proName");
				// An empty name means the style has no such process. proNameTxt was cleared in
				// searchStylePro, so it stays blank.
				if (name.length() > 0) {
					a.proNameTxt.setText(name);
				} else {
					DialogUtil.show(a, "工序号录入不正确!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
