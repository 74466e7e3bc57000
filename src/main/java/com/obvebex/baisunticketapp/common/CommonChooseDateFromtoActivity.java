/*
 * Lets the user pick a begin and an end date, either from a context menu of quick ranges or from
 * two date dialogs, and hands the pair back to the calling screen. onCreate sets both dates to
 * yesterday, loads the quick range labels and wires the listeners. The menu handler and the two
 * dialog callbacks each overwrite dateFrom, dateTo or both, and copy the new values into the
 * matching text views. OK returns the current pair under "dateFrom" and "dateTo"; cancel also
 * returns RESULT_OK, but with both values empty. The nested listeners keep a reference to the
 * activity and write its package-visible fields directly.
 */
package com.obvebex.baisunticketapp.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/*
 *
 **
 * 通用查询：选择起始日期
 *
 **
 *
 */
public class CommonChooseDateFromtoActivity extends BaseActivity {
	// 标题区域
	private View titleBar;
	private TextView titleTextView;
	
	// 快捷日期设置
	View quickDateRangeBar;
	private TextView quickDateRangeText;
	private String[] quickDateOptions;
	
	// 日期输入框
	private View beginDateBar;
	TextView beginDateText;
	private View endDateBar;
	TextView endDateText;
	
	// 底部按钮
	private Button okButton;
	private Button cancelButton;
	
	// 日期定义
	private int quickDateIndex;
	/**
	 * Holds the begin date as a DateUtil string, and is always what beginDateText shows; dateTo
	 * pairs the same way with endDateText.
	 */
	public String dateFrom;
	public String dateTo;
	

	/**
	 * Runs from onCreate before dateFrom and dateTo are assigned, so the date texts set here start
	 * from null and are replaced once onCreate fills the fields.
	 */
	private void initViews() {
		this.titleBar = findViewById(R.id.titlebar);
		this.titleTextView = (TextView) this.titleBar.findViewById(R.id.textview_title_name);
		
		this.quickDateRangeBar = findViewById(R.id.quick_date_range_bar);
		this.quickDateRangeText = (TextView) this.quickDateRangeBar.findViewById(R.id.quick_date_range);
		// The label is written as a literal because quickDateOptions is only loaded later in
		// onCreate, after this method has run.
		this.quickDateRangeText.setText("昨天");
		
		this.beginDateBar = findViewById(R.id.begin_date_bar);
		this.beginDateText = (TextView) this.beginDateBar.findViewById(R.id.begin_date);
		this.beginDateText.setText(this.dateFrom);
		
		this.endDateBar = findViewById(R.id.end_date_bar);
		this.endDateText = (TextView) this.endDateBar.findViewById(R.id.end_date);
		this.endDateText.setText(this.dateTo);
		
		this.okButton = (Button) findViewById(R.id.okBtn);
		this.cancelButton = (Button) findViewById(R.id.cancelBtn);	
	}
	
	/**
	 * The menu item ids are the array positions 0 to length-1 given in onCreateContextMenu, so the
	 * index is always in range.
	 */
	private void updateQuickDateText() {
		this.quickDateRangeText.setText(quickDateOptions[this.quickDateIndex]);
	}
	
	/**
	 * 返回选择日期
	 */
	public void confirmDate() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", this.dateFrom);
		bundle.putString("dateTo", this.dateTo);
		intent.putExtras(bundle);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 清空选择日期
	 */
	public void clearDate() {
		// Cancel still reports RESULT_OK, so the caller receives an empty range to apply rather
		// than a cancelled result.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", "");
		bundle.putString("dateTo", "");
		intent.putExtras(bundle);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/* 上下文菜单实现 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the option's position in quickDateOptions, as set in onCreateContextMenu.
		this.quickDateIndex = item.getItemId();
		updateQuickDateText();
		
		// Each index sets both ends; an index above 3 changes only the label and keeps the dates
		// that were there before.
		if (this.quickDateIndex == 0) {
			this.dateFrom = DateUtil.yesterdayDateString();
			this.dateTo = DateUtil.yesterdayDateString();
		} 
		
		if (this.quickDateIndex == 1) {
			// 前天
			this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
			this.dateTo = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
		} 
		
		// Index 2 sets the range to the first and the last day of the current month.
		if (this.quickDateIndex == 2) {
			this.dateFrom = DateUtil.getThisMonthFirstDayYYYY_MM_DD();
			this.dateTo = DateUtil.getThisMonthLastDayYYYY_MM_DD();
		} 
		
		// Index 3 sets the range to the first and the last day of the previous month.
		if (this.quickDateIndex == 3) {
			this.dateFrom = DateUtil.getLastMonthFirstDayYYYY_MM_DD();
			this.dateTo = DateUtil.getLastMonthLastDayYYYY_MM_DD();
		} 		
		
		this.beginDateText.setText(this.dateFrom);
		this.endDateText.setText(this.dateTo);
		
		return super.onContextItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_datefromto);
		
		initViews();
		
		this.titleTextView.setText("选择日期");
		
		// DateUtil is set up with the current time before the yesterday strings are read from it.
		DateUtil.initWithNow();
		this.dateFrom = DateUtil.yesterdayDateString();
		this.dateTo = DateUtil.yesterdayDateString();
		
		this.quickDateOptions = getResources().getStringArray(R.array.common_find_quick_dates);
		
		this.beginDateText.setText(this.dateFrom);
		this.endDateText.setText(this.dateTo);
		
		// id 0 标识快捷日期栏的上下文菜单
		this.quickDateRangeBar.setId(0);
		// Registering makes a long press open the menu; the click listener below also opens it on
		// a plain tap.
		registerForContextMenu(this.quickDateRangeBar);
		this.quickDateRangeBar.setOnClickListener(new QuickDateClickListener(this));
		this.okButton.setOnClickListener(new ConfirmDateListener(this));
		this.cancelButton.setOnClickListener(new CancelDateListener(this));
		this.beginDateBar.setOnClickListener(new BeginDateClickListener(this));
		this.endDateBar.setOnClickListener(new EndDateClickListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only for the view given id 0 in onCreate, using each option's position
		// as its item id.
		if (v.getId() == 0) {
			for (int i=0; i<quickDateOptions.length; i++) {
				menu.add(0, i, 0, quickDateOptions[i]);
			}
		}

		super.onCreateContextMenu(menu, v, menuInfo);	
	}

	class QuickDateClickListener implements View.OnClickListener {
		CommonChooseDateFromtoActivity activity;

		QuickDateClickListener(CommonChooseDateFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.quickDateRangeBar.showContextMenu();
		}
	}

	class ConfirmDateListener implements View.OnClickListener {
		CommonChooseDateFromtoActivity activity;

		ConfirmDateListener(CommonChooseDateFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmDate();
		}
	}

	class CancelDateListener implements View.OnClickListener {
		CommonChooseDateFromtoActivity activity;

		CancelDateListener(CommonChooseDateFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.clearDate();
		}
	}

	/** Picks the begin date in a date dialog that opens on today. */
	class BeginDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		CommonChooseDateFromtoActivity activity;

		BeginDateClickListener(CommonChooseDateFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// DatePicker months count from 0, so 1 is added first; picking March gives month 2,
			// which is passed on as 3.
			activity.dateFrom = DateUtil.getDateString(year, month + 1, dayOfMonth);
			activity.beginDateText.setText(activity.dateFrom);
		}
	}

	/** Picks the end date in a date dialog that opens on today. */
	class EndDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		CommonChooseDateFromtoActivity activity;

		EndDateClickListener(CommonChooseDateFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// The end date is stored as picked, with no check that it falls on or after dateFrom.
			activity.dateTo = DateUtil.getDateString(year, month + 1, dayOfMonth);
			activity.endDateText.setText(activity.dateTo);
		}
	}
}
