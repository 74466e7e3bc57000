/*
 * Checks SalaryCountPageActivity, which on opening asks salaryCountPage for the logged-in worker's
 * totals. It shows quantity and money for today, this month and last month. open() blocks until
 * the reply has been applied. The tests then read the six values, follow the query button to
 * RfidAppUserLogActivity, and check that appPara3 set to 1 hides all money values and their labels
 * while the quantities stay.
 */
package com.obvebex.baisunticketapp.salary;

import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.shown;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.message.RfidAppUserLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class SalaryCountPageActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private SalaryCountPageActivity open() {
        SalaryCountPageActivity a = Robolectric.buildActivity(SalaryCountPageActivity.class).setup().get();
        // lastMonthQty is filled from the reply, which carries 100, so a positive value means the
        // screen has been updated.
        TestSupport.waitUntil(() -> a.lastMonthQty > 0);
        return a;
    }

    @Test
    public void showsTheWorkersTotalsAndOpensTheChangeLog() {
        TestSupport.loginAs("1001", "张三", "2");
        SalaryCountPageActivity a = open();
        View screen = a.getWindow().getDecorView();

        // The worker is sent as empId, not as the empIdFrom and empIdTo pair the report screens
        // use.
        assertEquals("1001", server.calls("salaryCountPage").get(0).get("empId"));
        assertEquals("35", text(screen, R.id.todayQtyTxt));
        // This screen shows money with one decimal, as 42.0, while the list screens show 42.00.
        assertEquals("42.0", text(screen, R.id.todayMoneyTxt));
        assertEquals("55", text(screen, R.id.thisMonthQtyTxt));
        assertEquals("48.0", text(screen, R.id.thisMonthMoneyTxt));
        assertEquals("100", text(screen, R.id.lastMonthQtyTxt));
        assertEquals("120.0", text(screen, R.id.lastMonthMoneyTxt));
        assertEquals(View.VISIBLE, shown(screen, R.id.todayMoneyTxt));

        // Only the class of the started activity is checked; no extras are asserted.
        screen.findViewById(R.id.queryBtn).performClick();
        assertEquals(RfidAppUserLogActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moneyIsHiddenWhenAppPara3Is1() {
        TestSupport.loginAs("1001", "张三", "2").appPara3 = "1";
        View screen = open().getWindow().getDecorView();

        for (int id : new int[]{R.id.todayMoneyTxt, R.id.todayMoneyLbl, R.id.thisMonthMoneyTxt,
                R.id.thisMonthMoneyLbl, R.id.lastMonthMoneyTxt, R.id.lastMonthMoneyLbl}) {
            // Each money value and its label must be INVISIBLE, not only the values.
            assertEquals(View.INVISIBLE, shown(screen, id));
        }
        assertEquals(View.VISIBLE, shown(screen, R.id.todayQtyTxt));
        assertEquals("35", text(screen, R.id.todayQtyTxt));
    }
}
