/*
 * Checks SalaryDetailTodayActivity, opened from the home screen's salaryDetailTodayBtn. On opening
 * it asks salaryDetailReport for today's rows of the logged-in worker and shows them with quantity
 * and money totals. The file also holds the static helpers text, shown and firstRow, which the
 * other salary screen tests import, so a change to them affects every one of those tests.
 */
package com.obvebex.baisunticketapp.salary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.obvebex.baisunticketapp.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class SalaryDetailTodayActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * v may be a whole screen's decor view or a single list row; the id is looked up inside it.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility, so callers can tell INVISIBLE from GONE.
     */
    static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    /** The first row as the list draws it, once the reply has filled the list. */
    static View firstRow(android.app.Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // The wait ends as soon as any adapter is set, so it marks the first reply only; later
        // reloads are not waited for here.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // A null convertView makes the adapter build and bind a new row, so its text and
        // visibility reflect the current binding.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void theHomeEntryShowsTodaysRowsAndTotalsOfTheWorker() {
        TestSupport.loginAs("1001", "张三", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.salaryDetailTodayBtn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        SalaryDetailTodayActivity a = Robolectric.buildActivity(SalaryDetailTodayActivity.class, started).setup().get();

        View row = firstRow(a);
        // Only one salaryDetailReport call is expected, so the screen's first request is at index
        // 0.
        Map<String, String> sent = server.calls("salaryDetailReport").get(0);
        String today = DateUtil.nowDateString();
        assertEquals(today + " 00:00:00", sent.get("fromDate"));
        assertEquals(today + " 23:59:59", sent.get("toDate"));
        assertEquals("1001", sent.get("empIdFrom"));
        assertEquals("1001", sent.get("empIdTo"));
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("红", text(row, R.id.colorTxt));
        assertEquals("24.00", text(row, R.id.moneyTxt));
        assertEquals("35", text(a.getWindow().getDecorView(), R.id.sumQtyTxt));
        assertEquals("42.00", text(a.getWindow().getDecorView(), R.id.sumMoneyTxt));
        // With appPara3 left unset, the money total stays VISIBLE.
        assertEquals(View.VISIBLE, shown(a.getWindow().getDecorView(), R.id.sumMoneyTxt));
    }

    @Test
    public void moneyIsHiddenWhenAppPara3Is1() {
        TestSupport.loginAs("1001", "张三", "1").appPara3 = "1";
        SalaryDetailTodayActivity a = Robolectric.buildActivity(SalaryDetailTodayActivity.class).setup().get();

        View row = firstRow(a);
        View screen = a.getWindow().getDecorView();
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyTxt));
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyLbl));
        assertEquals(View.INVISIBLE, shown(row, R.id.moneyTxt));
        // Here the price value is hidden rather than a price label, while the row's quantity stays
        // VISIBLE.
        assertEquals(View.INVISIBLE, shown(row, R.id.priceTxt));
        assertEquals(View.VISIBLE, shown(row, R.id.qtyTxt));
        assertEquals("35", text(screen, R.id.sumQtyTxt));
    }
}
