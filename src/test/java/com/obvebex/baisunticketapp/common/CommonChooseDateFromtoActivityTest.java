/*
 * Tests the date-range picker. It opens on yesterday to yesterday, and its quick-range menu items
 * 0 to 3 set both the label and both dates. The date dialogs set each end, and OK returns dateFrom
 * and dateTo with RESULT_OK. Cancel also gives RESULT_OK, but with empty dates. shown and returned
 * flatten the two fields and the two extras into one "from to" string, so each check is a single
 * assertEquals.
 */
package com.obvebex.baisunticketapp.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.util.DateUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonChooseDateFromtoActivityTest {

    /**
     * Joins the two visible dates with a space, the same form that returned builds, so screen and
     * result compare directly.
     */
    private static String shown(TextView from, TextView to) {
        return from.getText() + " " + to.getText();
    }

    private static String returned(Activity picker) {
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // A missing extra would read as "null" here. The single space that the cancel check
        // expects therefore means both extras were set to empty strings.
        return result.getStringExtra("dateFrom") + " " + result.getStringExtra("dateTo");
    }

    @Test
    public void returnsTheRangeShownQuickRangesIncluded() {
        CommonChooseDateFromtoActivity p = Robolectric.buildActivity(CommonChooseDateFromtoActivity.class).setup().get();
        String yesterday = DateUtil.yesterdayDateString();
        assertEquals(yesterday + " " + yesterday, shown(p.beginDateText, p.endDateText));
        // Two days back from now, which the second quick item sets for both ends.
        String before = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
        String[][] quick = {
                {"昨天", yesterday, yesterday},
                {"前天", before, before},
                {"本月", DateUtil.getThisMonthFirstDayYYYY_MM_DD(), DateUtil.getThisMonthLastDayYYYY_MM_DD()},
                {"上月", DateUtil.getLastMonthFirstDayYYYY_MM_DD(), DateUtil.getLastMonthLastDayYYYY_MM_DD()},
        };
        for (int i = 0; i < quick.length; i++) {
            // RoboMenuItem(i) carries item id i, so the loop needs the context menu to handle ids
            // 0 to 3 in this order.
            p.onContextItemSelected(new RoboMenuItem(i));
            assertEquals(quick[i][0], ((TextView) p.findViewById(R.id.quick_date_range)).getText().toString());
            assertEquals(quick[i][1] + " " + quick[i][2], shown(p.beginDateText, p.endDateText));
        }
        p.findViewById(R.id.okBtn).performClick();
        // After the loop, last month, the final quick range, is what OK must return.
        assertEquals(shown(p.beginDateText, p.endDateText), returned(p));
    }

    @Test
    public void datesPickedInTheDialogsAreReturnedAndCancelReturnsNone() {
        CommonChooseDateFromtoActivity p = Robolectric.buildActivity(CommonChooseDateFromtoActivity.class).setup().get();
        p.findViewById(R.id.begin_date_bar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2024, 0, 5) is 5 January, shown as 2024-01-05.
        dialog.updateDate(2024, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's button handling finish before the next dialog
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.end_date_bar).performClick();
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 1 is February, so this end shows 2024-02-20.
        dialog.updateDate(2024, 1, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-01-05 2024-02-20", shown(p.beginDateText, p.endDateText));
        p.findViewById(R.id.okBtn).performClick();
        assertEquals("2024-01-05 2024-02-20", returned(p));

        // A fresh picker, so cancel is checked with no earlier choice made.
        p = Robolectric.buildActivity(CommonChooseDateFromtoActivity.class).setup().get();
        p.findViewById(R.id.cancelBtn).performClick();
        assertEquals(" ", returned(p));
    }
}
