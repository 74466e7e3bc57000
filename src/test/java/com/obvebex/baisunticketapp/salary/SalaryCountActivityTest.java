/*
 * Opens SalaryCountActivity from the home screen's salaryCountBtn and checks that it queries
 * salaryCountReport only after a range comes back from SalaryFindActivity. It drives the picker
 * through the shared pick, firstRow, text and shown helpers. The first test follows a chosen range
 * into the request, the drawn rows and the totals. The second checks that a cancelled picker
 * leaves the loaded rows alone and that appPara3 set to 1 hides every money field.
 */
package com.obvebex.baisunticketapp.salary;

import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.firstRow;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.shown;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.text;
import static com.obvebex.baisunticketapp.salary.SalaryFindActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
public class SalaryCountActivityTest {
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
    public void theRangeChosenInThePickerLoadsTheWorkersRowsAndTotals() {
        TestSupport.loginAs("1001", "张三", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.salaryCountBtn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        SalaryCountActivity a = Robolectric.buildActivity(SalaryCountActivity.class, started).setup().get();
        // Opening the screen sends nothing; the first request waits for a picked range.
        assertTrue(server.calls("salaryCountReport").isEmpty());

        // Quick range 2 is the current month, so the request spans its first day at 00:00:00 to
        // its last day at 23:59:59.
        pick(a, 2);

        View row = firstRow(a);
        Map<String, String> sent = server.calls("salaryCountReport").get(0);
        assertEquals(DateUtil.getThisMonthFirstDayYYYY_MM_DD() + " 00:00:00", sent.get("fromDate"));
        assertEquals(DateUtil.getThisMonthLastDayYYYY_MM_DD() + " 23:59:59", sent.get("toDate"));
        // Both bounds equal the logged-in id, so the report covers that one worker only.
        assertEquals("1001", sent.get("empIdFrom"));
        assertEquals("1001", sent.get("empIdTo"));
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("S01", text(row, R.id.styleNoTxt));
        View screen = a.getWindow().getDecorView();
        assertEquals("55", text(screen, R.id.sumQtyTxt));
        // These totals come from the salaryCountReport reply, not from adding up the two rows on
        // the test side.
        assertEquals("48.00", text(screen, R.id.sumMoneyTxt));
    }

    @Test
    public void aCancelledPickerKeepsTheRowsAndMoneyIsHiddenWhenAppPara3Is1() {
        TestSupport.loginAs("1001", "张三", "1").appPara3 = "1";
        SalaryCountActivity a = Robolectric.buildActivity(SalaryCountActivity.class).setup().get();
        // A first pick loads rows, so the cancel below has something it must leave in place.
        pick(a, 0);
        View row = firstRow(a);

        // A cancelled picker still returns RESULT_OK, but with empty dates, so the screen has to
        // treat empty dates as nothing to load.
        pick(a, -1);
        long until = System.currentTimeMillis() + 500; // time enough for a request to reach the stand-in
        // No event marks a request that must not happen, so the test waits a fixed half second
        // before counting.
        TestSupport.waitUntil(() -> System.currentTimeMillis() > until);
        // Still one call and two rows: the cancelled pick neither sent a query nor cleared the
        // list.
        assertEquals(1, server.calls("salaryCountReport").size());
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        View screen = a.getWindow().getDecorView();
        assertEquals("55", text(screen, R.id.sumQtyTxt));
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyTxt));
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyLbl));
        assertEquals(View.INVISIBLE, shown(row, R.id.moneyTxt));
    }
}
