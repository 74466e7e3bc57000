/*
 * Tests the month-range picker, where every range ends today. It opens on 90 days back, and quick
 * items 0 to 3 move the start back 30, 60, 90 or 180 days with matching labels. A start date
 * picked in the dialog is returned with today as the end, and cancel returns RESULT_OK with empty
 * dates.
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
public class CommonChooseMonthFromtoActivityTest {

    /**
     * Expected range for a day count. For example, 30 gives the date 30 days before now, a space,
     * then today, the same form that shown and returned build.
     */
    private static String daysAgo(int days) {
        return DateUtil.dateToString(DateUtil.relativeDate(new Date(), -days)) + " " + DateUtil.nowDateString();
    }

    private static String shown(CommonChooseMonthFromtoActivity p) {
        return p.beginDateText.getText() + " " + p.endDateText.getText();
    }

    private static String returned(Activity picker) {
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return result.getStringExtra("dateFrom") + " " + result.getStringExtra("dateTo");
    }

    @Test
    public void returnsTheRangeShownQuickRangesIncluded() {
        CommonChooseMonthFromtoActivity p = Robolectric.buildActivity(CommonChooseMonthFromtoActivity.class).setup().get();
        assertEquals(daysAgo(90), shown(p));
        String[] labels = {"1个月内", "2个月内", "3个月内", "6个月内"};
        int[] days = {30, 60, 90, 180};
        for (int i = 0; i < labels.length; i++) {
            p.onContextItemSelected(new RoboMenuItem(i));
            assertEquals(labels[i], ((TextView) p.findViewById(R.id.quick_date_range)).getText().toString());
            assertEquals(daysAgo(days[i]), shown(p));
        }
        // Selecting item 0 again after the loop makes OK return the 30-day range, not the 180 days
        // of the last item.
        p.onContextItemSelected(new RoboMenuItem(0));
        p.findViewById(R.id.okBtn).performClick();
        assertEquals(daysAgo(30), returned(p));
    }

    @Test
    public void aDatePickedInTheDialogIsReturnedAndCancelReturnsNone() {
        CommonChooseMonthFromtoActivity p = Robolectric.buildActivity(CommonChooseMonthFromtoActivity.class).setup().get();
        p.findViewById(R.id.begin_date_bar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March, hence 2024-03-01. Only the start is picked, so the end stays
        // today.
        dialog.updateDate(2024, 2, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.okBtn).performClick();
        assertEquals("2024-03-01 " + DateUtil.nowDateString(), returned(p));

        p = Robolectric.buildActivity(CommonChooseMonthFromtoActivity.class).setup().get();
        // A fresh picker cancelled at once leaves only the space between two empty extras.
        p.findViewById(R.id.cancelBtn).performClick();
        assertEquals(" ", returned(p));
    }
}
