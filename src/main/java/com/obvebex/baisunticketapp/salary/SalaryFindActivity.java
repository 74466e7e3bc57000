/*
 * Lets the user choose a date range and hands it back to the calling screen. The range can come
 * from a preset picked in a context menu or from two separate date pickers. The range lives in the
 * dateFrom and dateTo fields: onCreate fills them with yesterday, and each preset choice or picker
 * result overwrites them and updates the matching TextView. find() returns whatever pair is
 * current as the "dateFrom" and "dateTo" extras. cancel() returns the same extras with empty
 * strings.
 */
package com.obvebex.baisunticketapp.salary;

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

public class SalaryFindActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;
    /**
     * Preset labels from the salary_find_quick_dates array; a label's position in the array
     * becomes its menu item id, so onContextItemSelected and setQuickDateText can index back into
     * it.
     */
    private String[] quickDates;

    /**
     * Used both as the view id forced onto the quick-date bar and as the menu group id, so
     * onCreateContextMenu can recognise the bar by comparing v.getId() against it.
     */
    private static final int MENU_VIEW_ID_QUICK_DATE = 0;

    /**
     * Id of the last chosen preset, which is also its index in quickDates.
     */
    private int indexOfDateRanges;
    private View mQuickDateBar;
    private TextView mQuickDateText;
    private View mBeginDateBar;
    private TextView mBeginDateText;
    private View mEndDateBar;
    private TextView mEndDateText;
    private Button okBtn;
    private Button cancelBtn;
    public String dateFrom, dateTo;
    private static final String pattern = "yyyy-MM-dd";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_find);
        initView();

        titleNameTxt.setText("选择日期");

        DateUtil.initWithNow();

        // The default range is the single day yesterday, matching the "昨天" label that initView
        // puts on the quick-date text.
        dateFrom = DateUtil.yesterdayDateString();
        dateTo = DateUtil.yesterdayDateString();

        quickDates = getResources().getStringArray(R.array.salary_find_quick_dates);

        mBeginDateText.setText(dateFrom);
        mEndDateText.setText(dateTo);

        // Overwriting the bar's layout id lets onCreateContextMenu match it.
        // registerForContextMenu makes a long press open the menu, and the click listener below
        // opens it on a plain tap too.
        mQuickDateBar.setId(MENU_VIEW_ID_QUICK_DATE);
        registerForContextMenu(mQuickDateBar);
        mQuickDateBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuickDateBar.showContextMenu();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                find();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mBeginDateBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the dateFrom already chosen.
                Calendar from = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, so March arrives as 2 and is passed on as
                        // 3.
                        dateFrom = DateUtil.getDateString(year, month + 1, dayOfMonth);
                        mBeginDateText.setText(dateFrom);
                    }
                };
                new DatePickerDialog(act, dateSetListener,
                        from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mEndDateBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end date is set independently of the begin date; find() sends whatever pair
                // is present.
                Calendar to = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        dateTo = DateUtil.getDateString(year, month + 1, dayOfMonth);
                        mEndDateText.setText(dateTo);
                    }
                };
                new DatePickerDialog(act, dateSetListener,
                        to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }



    /**
     * 创建长按出现的选择框
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the quick-date bar gets items. Each label gets its array index as its item id, so
        // the third label is id 2.
        switch (v.getId()) {
            case MENU_VIEW_ID_QUICK_DATE: {
                for (int i = 0; i < quickDates.length; ++i) {
                    menu.add(MENU_VIEW_ID_QUICK_DATE, i, 0, quickDates[i]);
                }
                break;
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        indexOfDateRanges = item.getItemId();
        setQuickDateText();

        // Indexes 0 and 1 each give a one-day range with both ends equal, and 2 and 3 each span a
        // month. Any other index leaves dateFrom and dateTo as they were, but the texts below are
        // still rewritten.
        if (indexOfDateRanges == 0) {
            dateFrom = DateUtil.yesterdayDateString();
            dateTo = DateUtil.yesterdayDateString();
        }
        if (indexOfDateRanges == 1) {
            dateFrom = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
            dateTo = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
        }
        if (indexOfDateRanges == 2) { //本月
            dateFrom = DateUtil.getThisMonthFirstDayYYYY_MM_DD();
            dateTo = DateUtil.getThisMonthLastDayYYYY_MM_DD();
        }
        if (indexOfDateRanges == 3) { //上个月
            dateFrom = DateUtil.getLastMonthFirstDayYYYY_MM_DD();
            dateTo = DateUtil.getLastMonthLastDayYYYY_MM_DD();
        }
        // The texts are refreshed for every selection, so what is shown always matches the fields
        // that find() sends.
        mBeginDateText.setText(dateFrom);
        mEndDateText.setText(dateTo);

        return super.onContextItemSelected(item);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Must run before any text is set in onCreate. The begin and end texts set here are
        // written again by onCreate once it has computed dateFrom and dateTo.
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);

        mQuickDateBar = findViewById(R.id.quick_date_range_bar);
        mQuickDateText = (TextView) mQuickDateBar.findViewById(R.id.quick_date_range);
        mQuickDateText.setText("昨天");

        mBeginDateBar = findViewById(R.id.begin_date_bar);
        mBeginDateText = (TextView) mBeginDateBar.findViewById(R.id.begin_date);
        mBeginDateText.setText(dateFrom);

        mEndDateBar = findViewById(R.id.end_date_bar);
        mEndDateText = (TextView) mEndDateBar.findViewById(R.id.end_date);
        mEndDateText.setText(dateTo);

        okBtn = (Button)findViewById(R.id.okBtn);
        cancelBtn = (Button)findViewById(R.id.cancelBtn);
    }

    /**
     * 设置显示的快捷时间段文字
     */
    private void setQuickDateText() {
        // Relies on the item ids equal to the array indexes that onCreateContextMenu assigned.
        mQuickDateText.setText(quickDates[indexOfDateRanges]);
    }

    /*
    * 查询工资
    * */
    public void find() {
        // The caller reads "dateFrom" and "dateTo" from the result Intent; the strings are sent as
        // produced by DateUtil or the pickers.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dateFrom", dateFrom); //填充数据
        bundle.putString("dateTo", dateTo); //填充数据
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent); //设置返回的数据
        finish();
    }

    /**
     * This also reports RESULT_OK, so a caller can tell a cancel only by the empty date strings,
     * not by the result code.
     */
    public void cancel() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dateFrom", "");
        bundle.putString("dateTo", "");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
