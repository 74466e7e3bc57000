/*
 * Checks SalaryEmpDailyActivity, which on opening asks salaryEmpDailyReport for the logged-in
 * worker's last seven days and shows a row per day with totals. backwardBtn and forwardBtn move
 * the range one week at a time, and changeBtn toggles between last month and this month; each
 * sends one request. The screen's canLoad field reads "1" once a reply is shown. load(n) waits on
 * both canLoad and the n-th call, so each click is made only after the previous reply is on
 * screen.
 */
package com.obvebex.baisunticketapp.salary;

import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.shown;
import static com.obvebex.baisunticketapp.salary.SalaryDetailTodayActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class SalaryEmpDailyActivityTest {
    private TicketServerStub server;
    /**
     * Set by each test before load is called, because load reads its canLoad field.
     */
    private SalaryEmpDailyActivity a;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Formats today plus offset days as the screen sends it; offset -6 is six days before today.
     */
    private static String day(int offset) {
        return DateUtil.dateToString(DateUtil.relativeDate(new Date(), offset));
    }

    /** Waits for the n-th load to be shown and returns what it sent. */
    private Map<String, String> load(int n) {
        // The call count alone could be reached before the reply is drawn, so canLoad must also be
        // "1". This means the reply for call n is shown before the test clicks again.
        TestSupport.waitUntil(() -> server.calls("salaryEmpDailyReport").size() >= n && a.canLoad.equals("1"));
        return server.calls("salaryEmpDailyReport").get(n - 1);
    }

    private void assertRange(Map<String, String> sent, String from, String to) {
        assertEquals(from + " 00:00:00", sent.get("fromDate"));
        assertEquals(to + " 23:59:59", sent.get("toDate"));
    }

    @Test
    public void theLastSevenDaysOfTheWorkerAreShownWithTotals() {
        TestSupport.loginAs("1001", "张三", "2");
        a = Robolectric.buildActivity(SalaryEmpDailyActivity.class).setup().get();
        Map<String, String> sent = load(1);

        // day(-6) to day(0) is seven days counting today.
        assertRange(sent, day(-6), day(0));
        assertEquals("1001", sent.get("empIdFrom"));
        assertEquals("1001", sent.get("empIdTo"));
        View screen = a.getWindow().getDecorView();
        assertEquals("张三", text(screen, R.id.empNameTxt));
        ListView list = a.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Item 0 is a title row whose date cell holds column title text, so the days start at
        // index 1.
        assertEquals("日期", text(list.getAdapter().getView(0, null, list), R.id.rDateTxt));
        assertEquals("42.00", text(list.getAdapter().getView(1, null, list), R.id.moneyTxt));
        assertEquals("55", text(screen, R.id.sumQtyTxt));
        assertEquals("48.00", text(screen, R.id.sumMoneyTxt));
        assertEquals("3", text(screen, R.id.recordTxt));
    }

    @Test
    public void monthsAndWeeksMoveTheRangeAndPagingWaitsForTheShownReply() {
        TestSupport.loginAs("1001", "张三", "2");
        a = Robolectric.buildActivity(SalaryEmpDailyActivity.class).setup().get();
        load(1);

        a.findViewById(R.id.backwardBtn).performClick();
        // The second click comes before the first reply is shown, so it is ignored. The range
        // moves back one week, not two, and no extra call is sent.
        a.findViewById(R.id.backwardBtn).performClick();
        // One week back from -6..0 gives -13..-7.
        assertRange(load(2), day(-13), day(-7));
        a.findViewById(R.id.forwardBtn).performClick();
        assertRange(load(3), day(-6), day(0));

        // The first press shows last month and relabels the button to offer this month; the second
        // press reverses both.
        a.findViewById(R.id.changeBtn).performClick();
        assertRange(load(4), DateUtil.getLastMonthFirstDayYYYY_MM_DD(), DateUtil.getLastMonthLastDayYYYY_MM_DD());
        assertEquals("看本月", text(a.getWindow().getDecorView(), R.id.changeBtn));
        a.findViewById(R.id.changeBtn).performClick();
        assertRange(load(5), DateUtil.getThisMonthFirstDayYYYY_MM_DD(), DateUtil.getThisMonthLastDayYYYY_MM_DD());
        assertEquals("看上月", text(a.getWindow().getDecorView(), R.id.changeBtn));
        // Five calls: the opening load, one backward, one forward and two changes. The ignored
        // backward click sent nothing.
        assertEquals(5, server.calls("salaryEmpDailyReport").size());
    }

    @Test
    public void moneyIsHiddenWhenAppPara3Is1() {
        TestSupport.loginAs("1001", "张三", "2").appPara3 = "1";
        a = Robolectric.buildActivity(SalaryEmpDailyActivity.class).setup().get();
        load(1);

        View screen = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyTxt));
        assertEquals(View.INVISIBLE, shown(screen, R.id.sumMoneyLbl));
        // Row 1 is a day row, so its money cell is hidden; row 0 is the title row.
        assertEquals(View.INVISIBLE, shown(list.getAdapter().getView(1, null, list), R.id.moneyTxt));
        assertEquals("55", text(screen, R.id.sumQtyTxt));
    }
}
