/*
 * Tests ReportEmpDailyStatusActivity, which loads today's per-employee status rows from the stub
 * server. It lists them under a header whose horizontal scroll moves every row's scroll view. open
 * logs in as a kind-"2" user, builds the screen and waits for the first load, so each test starts
 * with one getEmpDailyStatusList call recorded. Each sort button queries again with a reportType
 * made of a column code and the sort radio's suffix. The search field filters the loaded rows
 * without a request.
 */
package com.obvebex.baisunticketapp.report;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportEmpDailyStatusActivityTest {
    private TicketServerStub server;
    private ReportEmpDailyStatusActivity act;
    private ListView list;

    @Before
    public void open() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        act = Robolectric.buildActivity(ReportEmpDailyStatusActivity.class).setup().get();
        list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String name(int row) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("cname");
    }

    @Test
    public void todaysRowsShowUnderAHeaderThatScrollsThem() {
        Map<String, String> call = server.calls("getEmpDailyStatusList").get(0);
        // dateFrom is today's date alone while dateTo adds 23:59:59. The first load asks for
        // reportType "empIda" and sends the user id as zhuzhang.
        assertEquals(DateUtil.nowDateString(), call.get("dateFrom"));
        assertEquals(DateUtil.nowDateString() + " 23:59:59", call.get("dateTo"));
        assertEquals("empIda", call.get("reportType"));
        assertEquals("1001", call.get("zhuzhang"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王五", name(1));

        HorizontalScrollView row = list.getChildAt(0).findViewById(R.id.hScrollView);
        // Scrolling the header's scroll view moves the row's scroll view to the same x, 100.
        act.findViewById(R.id.head).findViewById(R.id.hScrollView).scrollTo(100, 0);
        assertEquals(100, row.getScrollX());
    }

    @Test
    public void eachSortAsksTheServerAgainAndTheSearchFilters() {
        ((RadioButton) act.findViewById(R.id.sortdRadioButton)).setChecked(true);
        // buttons and codes pair by index; with the sortd radio checked, each code ends in "d".
        int[] buttons = {R.id.lotBtn, R.id.qtyBtn, R.id.gapBtn, R.id.firstBtn, R.id.lastBtn};
        String[] codes = {"lotd", "qtyd", "gapd", "firstd", "lastd"};
        for (int i = 0; i < buttons.length; i++) {
            act.findViewById(buttons[i]).performClick();
            // n is the expected call count, the initial load plus i+1 clicks, so the third button
            // (i=2) makes four calls.
            int n = i + 2;
            TestSupport.waitUntil(() -> server.calls("getEmpDailyStatusList").size() == n);
            List<Map<String, String>> calls = server.calls("getEmpDailyStatusList");
            assertEquals(codes[i], calls.get(n - 1).get("reportType"));
        }
        ((RadioButton) act.findViewById(R.id.sortaRadioButton)).setChecked(true);
        act.findViewById(R.id.qtyBtn).performClick();
        // Switching to the sorta radio makes the same qty button ask for "qtya", the seventh call.
        TestSupport.waitUntil(() -> server.calls("getEmpDailyStatusList").size() == 7);
        assertEquals("qtya", server.calls("getEmpDailyStatusList").get(6).get("reportType"));
        // The adapter is checked again after the last reload, before the filter is used.
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        EditText search = act.findViewById(R.id.inputTxt);
        // Filtering is immediate with no wait and matches either the name or the id, so "1001"
        // keeps only that employee's row.
        search.setText("王");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", name(0));
        search.setText("1001");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张三", name(0));
        // Clearing the text brings back both rows.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
    }
}
