/*
 * Lets the user pick a from/to date range and returns it as two strings. The range starts as the
 * 90 days up to today. A context menu on the quick-range bar replaces both ends with a preset
 * span, while the begin and end bars each open a date dialog that changes one end only. dateFrom
 * and dateTo are the shared state all of these write; confirm returns them, and cancel also
 * returns RESULT_OK but with both strings empty.
 */
package com.obvebex.baisunticketapp.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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

public class CommonChooseMonthFromtoActivity extends BaseActivity  {
	private View titleBar;
	private TextView titleTextView;
	
	/**
	 * Given id 0 in onCreate; onCreateContextMenu uses that id to know the menu is for this bar.
	 */
	View quickRangeBar;
	private TextView quickRangeText;
	
	private View beginDateBar, endDateBar;
	TextView beginDateText, endDateText;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Menu labels from a string array resource; each item's id is its index here, and indices 0 to
	 * 3 also pick a date span.
	 */
	private String[] quickRanges;
	private int selectedIndex;
	
	public String dateFrom;
	public String dateTo;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_monthfromto);
		
		this.initViews();
		
		// 显示标题
		titleTextView.setText("选择日期范围");
		// 给日期变量赋初值
		DateUtil.initWithNow();
		// Default range runs from 90 days before today to today, in line with the quick-range
		// label initViews set.
		this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -90));
		this.dateTo = DateUtil.nowDateString();
		
		this.quickRanges = this.getResources().getStringArray(
				R.array.common_find_quick_months);
		
		// initViews ran before dateFrom and dateTo were assigned, so the texts are set again here
		// with the real values.
		this.beginDateText.setText(this.dateFrom);
		this.endDateText.setText(this.dateTo);

		// Id 0 is what onCreateContextMenu checks; registering lets the bar show that menu, which
		// its click listener also opens.
		quickRangeBar.setId(0);
		registerForContextMenu(quickRangeBar);

		quickRangeBar.setOnClickListener(new QuickRangeBarListener(this));
		okButton.setOnClickListener(new ConfirmRangeListener(this));
		cancelButton.setOnClickListener(new CancelRangeListener(this));
		beginDateBar.setOnClickListener(new BeginDateBarListener(this));
		endDateBar.setOnClickListener(new EndDateBarListener(this));
	}
	
	private void initViews(){
		titleBar = this.findViewById(R.id.titlebar);
		titleTextView=(TextView)titleBar.findViewById(R.id.textview_title_name);
		
		quickRangeBar = this.findViewById(R.id.quick_date_range_bar);
		quickRangeText = (TextView)quickRangeBar.findViewById(
				R.id.quick_date_range);
		quickRangeText.setText("3个月内");
		
		beginDateBar = this.findViewById(R.id.begin_date_bar);
		beginDateText = (TextView)beginDateBar.findViewById(R.id.begin_date);
		beginDateText.setText(this.dateFrom);
		
		endDateBar = this.findViewById(R.id.end_date_bar);
		endDateText = (TextView)endDateBar.findViewById(R.id.end_date);
		endDateText.setText(this.dateTo);
		
		okButton=(Button)this.findViewById(R.id.okBtn);
		cancelButton=(Button)this.findViewById(R.id.cancelBtn);
	}
	
	private void updateQuickRange(){
		quickRangeText.setText(this.quickRanges[this.selectedIndex]);
	}
	
	public void confirm(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", this.dateFrom);
		bundle.putString("dateTo", this.dateTo);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Uses RESULT_OK as well, so callers must treat empty date strings as a cancel.
	 */
	public void cancel(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dateFrom", "");
		bundle.putString("dateTo", "");
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items get the array index as their id, which onContextItemSelected reads back as
		// selectedIndex.
		if(v.getId() == 0){
			for(int i = 0; i < this.quickRanges.length; i++){
				menu.add(0, i, 0, this.quickRanges[i]);
			}
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The label always follows the picked item, but only ids 0 to 3 change the dates; e.g. id
		// 3 sets dateFrom to 180 days before today and dateTo to today, while any other id leaves
		// both as they were.
		this.selectedIndex = item.getItemId();
		
		this.updateQuickRange();
		
		// 0 一个月之前
		if(this.selectedIndex == 0){
			this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -30));
			this.dateTo = DateUtil.nowDateString();
		}
		
		// 1 两个月之前
		if(this.selectedIndex == 1){
			this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -60));
			this.dateTo = DateUtil.nowDateString();
		}
		
		// 2 三个月之前
		if(this.selectedIndex == 2){
			this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -90));
			this.dateTo = DateUtil.nowDateString();
		}
		
		// 3 半年范围
		if(this.selectedIndex == 3){
			this.dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -180));
			this.dateTo = DateUtil.nowDateString();
		}
		
		// Both texts are refreshed even when no span matched, which just redraws the current
		// values.
		this.beginDateText.setText(this.dateFrom);
		this.endDateText.setText(this.dateTo);
		
		return super.onContextItemSelected(item);
	}

	class QuickRangeBarListener implements View.OnClickListener {
		CommonChooseMonthFromtoActivity activity;

		QuickRangeBarListener(CommonChooseMonthFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the same menu a long press on the registered bar would show.
			activity.quickRangeBar.showContextMenu();
		}
	}

	class ConfirmRangeListener implements View.OnClickListener {
		CommonChooseMonthFromtoActivity activity;

		ConfirmRangeListener(CommonChooseMonthFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirm();
		}
	}

	class CancelRangeListener implements View.OnClickListener {
		CommonChooseMonthFromtoActivity activity;

		CancelRangeListener(CommonChooseMonthFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancel();
		}
	}

	/** Picks the begin date in a date dialog that opens on today. */
	class BeginDateBarListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		CommonChooseMonthFromtoActivity activity;

		BeginDateBarListener(CommonChooseMonthFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog opens on today's date, not on the current dateFrom.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// DatePicker months start at 0, hence the +1; e.g. choosing 5 March gives month 2 and
			// calls getDateString(year, 3, 5). Only dateFrom changes, and the quick-range label
			// keeps its old text.
			activity.dateFrom = DateUtil.getDateString(year, month + 1, dayOfMonth);
			activity.beginDateText.setText(activity.dateFrom);
		}
	}

	/** Picks the end date in a date dialog that opens on today. */
	class EndDateBarListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		CommonChooseMonthFromtoActivity activity;

		EndDateBarListener(CommonChooseMonthFromtoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// Same +1 month correction as the begin picker; only dateTo and its text change.
			activity.dateTo = DateUtil.getDateString(year, month + 1, dayOfMonth);
			activity.endDateText.setText(activity.dateTo);
		}
	}
}
