/*
 * Tests SalaryFindActivity, the date range picker that the salary screens start for a result. A
 * context-menu quick range, or two calendar dates, fill the begin and end fields. OK returns them
 * as the dateFrom and dateTo extras, and cancel returns empty strings. The static pick helper
 * drives a full round trip from a calling screen and is imported by the salary list tests. result
 * presses a button on the picker and reads back what it set.
 */
package com.obvebex.baisunticketapp.salary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SalaryFindActivityTest {

    /**
     * Clicks the screen's find button, picks quick range `quick` in the picker it starts (or cancels
     * it when quick is -1), and hands the picker's result back to the screen.
     */
    static void pick(Activity screen, int quick) {
        screen.findViewById(R.id.findBtn).performClick();
        // The picker is started for a result, so started.intent can go back to receiveResult,
        // which pairs the result with the request that started it.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // This fails early if the screen's find button starts some other activity.
        assertEquals(SalaryFindActivity.class.getName(), started.intent.getComponent().getClassName());
        SalaryFindActivity picker = Robolectric.buildActivity(SalaryFindActivity.class, started.intent).setup().get();
        // -1 marks a cancel. Any other value is a context-menu item id, 0 to 3 for the four quick
        // ranges.
        if (quick >= 0) {
            picker.onContextItemSelected(new RoboMenuItem(quick));
        }
        picker.findViewById(quick >= 0 ? R.id.okBtn : R.id.cancelBtn).performClick();
        // The picker's own result code is passed on, so a cancel reaches the screen exactly as the
        // picker set it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String[] result(SalaryFindActivity picker, int button) {
        picker.findViewById(button).performClick();
        // OK and cancel both set RESULT_OK; cancel differs only in its empty dates.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        return new String[]{data.getStringExtra("dateFrom"), data.getStringExtra("dateTo")};
    }

    @Test
    public void eachQuickRangeIsShownAndReturned() {
        TestSupport.loginAs("1001", "张三", "1");
        String twoDaysAgo = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
        // Row i holds the label, begin and end expected for menu item i: yesterday, two days ago,
        // this month, then last month.
        String[][] expected = {
                {"昨天", DateUtil.yesterdayDateString(), DateUtil.yesterdayDateString()},
                {"前天", twoDaysAgo, twoDaysAgo},
                {"本月", DateUtil.getThisMonthFirstDayYYYY_MM_DD(), DateUtil.getThisMonthLastDayYYYY_MM_DD()},
                {"上月", DateUtil.getLastMonthFirstDayYYYY_MM_DD(), DateUtil.getLastMonthLastDayYYYY_MM_DD()},
        };
        // Before any choice, a new picker shows the first quick range's label and yesterday as its
        // begin date.
        SalaryFindActivity first = Robolectric.buildActivity(SalaryFindActivity.class).setup().get();
        assertEquals("昨天", shown(first, R.id.quick_date_range));
        assertEquals(DateUtil.yesterdayDateString(), shown(first, R.id.begin_date));
        for (int i = 0; i < expected.length; i++) {
            // A fresh picker for each range, so each choice starts from the default state rather
            // than the previous one.
            SalaryFindActivity picker = Robolectric.buildActivity(SalaryFindActivity.class).setup().get();
            picker.onContextItemSelected(new RoboMenuItem(i));
            assertEquals(expected[i][0], shown(picker, R.id.quick_date_range));
            assertEquals(expected[i][1], shown(picker, R.id.begin_date));
            assertEquals(expected[i][2], shown(picker, R.id.end_date));
            String[] back = result(picker, R.id.okBtn);
            assertEquals(expected[i][1], back[0]);
            assertEquals(expected[i][2], back[1]);
        }
    }

    @Test
    public void datesChosenInTheCalendarAreReturnedAndCancelReturnsEmptyDates() {
        TestSupport.loginAs("1001", "张三", "1");
        SalaryFindActivity picker = Robolectric.buildActivity(SalaryFindActivity.class).setup().get();
        picker.findViewById(R.id.begin_date_bar).performClick();
        // The dialog's month is zero-based, so month 0 is shown as -01 and the day 5 is padded to
        // 05.
        shadowOf((DatePickerDialog) ShadowDatePickerDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 2024, 0, 5);
        picker.findViewById(R.id.end_date_bar).performClick();
        // Month 1 is stored as -02, the second month.
        shadowOf((DatePickerDialog) ShadowDatePickerDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 2024, 1, 10);

        assertEquals("2024-01-05", shown(picker, R.id.begin_date));
        String[] back = result(picker, R.id.okBtn);
        assertEquals("2024-01-05", back[0]);
        assertEquals("2024-02-10", back[1]);

        // Pressing cancel on an untouched picker returns empty dates, not the default range it
        // shows.
        SalaryFindActivity cancelled = Robolectric.buildActivity(SalaryFindActivity.class).setup().get();
        back = result(cancelled, R.id.cancelBtn);
        assertEquals("", back[0]);
        assertEquals("", back[1]);
    }
}
