/*
 * Checks SalaryCountTodayActivity, reached from the home screen's salaryCountTodayBtn. Unlike
 * SalaryCountActivity, it loads at once without a picker. Its salaryCountReport request covers
 * today for the logged-in worker only, and it shows per-process rows with quantity and money
 * totals. The second test checks that appPara3 set to 1 hides the money total, its label, and each
 * row's money and price label, while the quantity total stays.
 */
package com.obvebex.baisunticketapp.salary;

import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.firstRow;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.shown;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
public class SalaryCountTodayActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theHomeEntryShowsTodaysTotalsByProcessOfTheWorker() {
        TestSupport.loginAs("1002", "王五", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.salaryCountTodayBtn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Building the screen from the started intent reproduces how the home button opens it.
        SalaryCountTodayActivity a = Robolectric.buildActivity(SalaryCountTodayActivity.class, started).setup().get();

        // firstRow returns only after the adapter is set, so by then the request has been recorded
        // and get(0) exists.
        View row = firstRow(a);
        Map<String, String> sent = server.calls("salaryCountReport").get(0);
        assertEquals(DateUtil.nowDateString() + " 00:00:00", sent.get("fromDate"));
        assertEquals(DateUtil.nowDateString() + " 23:59:59", sent.get("toDate"));
        // Both bounds equal 1002, the id of this login, so the request is limited to that worker.
        assertEquals("1002", sent.get("empIdFrom"));
        assertEquals("1002", sent.get("empIdTo"));
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("车缝", text(row, R.id.proNameTxt));
        assertEquals("42.00", text(row, R.id.moneyTxt));
        View screen = a.getWindow().getDecorView();
        assertEquals("55", text(screen, R.id.sumQtyTxt));
        assertEquals("48.00", text(screen, R.id.sumMoneyTxt));
    }

    @Test
    public void moneyIsHiddenWhenAppPara3Is1() {
        TestSupport.loginAs("1001", "张三", "1").appPara3 = "1";
        // Built without an intent, and it still loads, so the screen needs no extras from the home
        // screen.
        SalaryCountTodayActivity a = Robolectric.buildActivity(SalaryCountTodayActivity.class).setup().get();

        View row = firstRow(a);
        View screen = a.getWindow().getDecorView();
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyTxt));
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyLbl));
        assertEquals(View.INVISIBLE, shown(row, R.id.moneyTxt));
        // In this row layout the price label is hidden along with the money value.
        assertEquals(View.INVISIBLE, shown(row, R.id.priceLbl));
        assertEquals("55", text(screen, R.id.sumQtyTxt));
    }
}
