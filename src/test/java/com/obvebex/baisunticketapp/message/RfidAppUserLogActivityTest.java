/*
 * Tests which query RfidAppUserLogActivity sends for this month's log, which depends on the
 * logged-in user's kind. The stub server is started before each test and records the
 * rfidAppUserLogList parameters, and open builds the screen and waits for the list. With kind "1"
 * the user's id bounds refEmpId and makeUser spans the full "000" to "ZZZ" range; with kind "2"
 * the roles swap.
 */
package com.obvebex.baisunticketapp.message;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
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
public class RfidAppUserLogActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private ListView open() {
        RfidAppUserLogActivity a = Robolectric.buildActivity(RfidAppUserLogActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aWorkerSeesThisMonthsChangesToTheirRecords() {
        TestSupport.loginAs("1001", "张三", "1");
        ListView list = open();

        Map<String, String> sent = server.calls("rfidAppUserLogList").get(0);
        // The range runs from the month's first day at midnight to the last second of its last
        // day, both built with DateUtil.
        assertEquals(DateUtil.getThisMonthFirstDayYYYY_MM_DD() + " 00:00:00", sent.get("fromDate"));
        assertEquals(DateUtil.getThisMonthLastDayYYYY_MM_DD() + " 23:59:59", sent.get("toDate"));
        assertEquals("000", sent.get("makeUserFrom"));
        assertEquals("ZZZ", sent.get("makeUserTo"));
        assertEquals("1001", sent.get("refEmpIdFrom"));
        assertEquals("1001", sent.get("refEmpIdTo"));
        // The stub returns two records, and the first row's memo line shows the first record's
        // text.
        assertEquals(2, list.getAdapter().getCount());
        TextView memo = list.getAdapter().getView(0, null, list).findViewById(R.id.memoTxt);
        assertEquals("修改数量 M001 扎1 20->19", memo.getText().toString());
    }

    @Test
    public void aTeamLeaderSeesTheChangesTheyMade() {
        TestSupport.loginAs("9001", "李四", "2");
        open();

        Map<String, String> sent = server.calls("rfidAppUserLogList").get(0);
        assertEquals("9001", sent.get("makeUserFrom"));
        assertEquals("9001", sent.get("makeUserTo"));
        assertEquals("000", sent.get("refEmpIdFrom"));
        assertEquals("ZZZ", sent.get("refEmpIdTo"));
    }
}
