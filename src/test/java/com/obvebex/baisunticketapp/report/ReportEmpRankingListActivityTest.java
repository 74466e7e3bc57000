/*
 * Drives ReportEmpRankingListActivity under Robolectric against a TicketServerStub, which is
 * started before each test and stopped after it. Each test checks the parameters the screen sends
 * on the empRankingList call and what it draws from the reply. open() builds the screen and waits
 * for the first reply. lastCall(n) waits for the n-th recorded call, so each click that should
 * reach the server is followed by lastCall with the next count. The tests cover the default load
 * for today, the four sort buttons, a range chosen in the date picker, hiding money when appPara3
 * is 1, and refusing a range longer than seven days.
 */
package com.obvebex.baisunticketapp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseDateFromtoActivity;
import com.obvebex.baisunticketapp.util.DateUtil;

import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportEmpRankingListActivityTest {
    private TicketServerStub server;
    private ReportEmpRankingListActivity act;
    /**
     * Kept as a field so lastCall can also wait on its adapter, which is null until the first
     * reply has been applied.
     */
    private ListView list;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        act = Robolectric.buildActivity(ReportEmpRankingListActivity.class).setup().get();
        list = act.findViewById(R.id.listView);
        // Tests that read totals right after open() see loaded values, because this waits until
        // the adapter is set.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    /** The params of the last call, once it has been answered. */
    private Map<String, String> lastCall(int count) {
        // The count must match exactly, so each click is paired with its own request and an
        // earlier call cannot end a later wait. count is 1-based, hence get(count - 1).
        TestSupport.waitUntil(() -> server.calls("empRankingList").size() == count && list.getAdapter() != null);
        return server.calls("empRankingList").get(count - 1);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysRankingShowsTheRowsAndTotals() {
        TestSupport.loginAs("1001", "张三", "2");
        open();
        Map<String, String> call = lastCall(1);
        assertEquals(DateUtil.nowDateString() + " 00:00:00", call.get("fromDate"));
        assertEquals(DateUtil.nowDateString() + " 23:59:59", call.get("toDate"));
        assertEquals("qtyd", call.get("reportType"));
        assertEquals("1001", call.get("zhuzhang"));
        assertEquals("55", text(R.id.sumQtyTxt));
        assertEquals("48.00", text(R.id.sumMoneyTxt));
        // The reply gives three adapter items, and item 0 carries column title text in empName.
        // The title row is therefore part of the adapter data, and named rows start at index 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("姓名", ((Map<?, ?>) list.getAdapter().getItem(0)).get("empName"));
        assertEquals("王五", ((Map<?, ?>) list.getAdapter().getItem(2)).get("empName"));
    }

    @Test
    public void sortsAskAgainAndAChosenQuickRangeLoads() {
        TestSupport.loginAs("9001", "李四", "1");
        open();
        // With this login the request carries no zhuzhang parameter, unlike the 1001 login in the
        // first test, which sends it as 1001.
        assertEquals(null, lastCall(1).get("zhuzhang"));
        int[] buttons = {R.id.sortaBtn, R.id.sortdBtn, R.id.moneySortaBtn, R.id.moneySortdBtn};
        // codes[i] is the reportType expected for buttons[i]. sortdBtn sends qtyd, the same code
        // the first load uses.
        String[] codes = {"qtya", "qtyd", "moneya", "moneyd"};
        for (int i = 0; i < buttons.length; i++) {
            act.findViewById(buttons[i]).performClick();
            // The offset is i + 2 because call 1 was the load on opening. Each sort click sends
            // exactly one new request, so the four clicks make calls 2 to 5.
            assertEquals(codes[i], lastCall(i + 2).get("reportType"));
        }

        act.findViewById(R.id.findBtn).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        CommonChooseDateFromtoActivity picker =
                Robolectric.buildActivity(CommonChooseDateFromtoActivity.class, pick).setup().get();
        // Menu item 1 selects the quick range whose from and to are both two days before today, as
        // checked below.
        picker.onContextItemSelected(new RoboMenuItem(1));
        picker.findViewById(R.id.okBtn).performClick();
        // Hands the picker's result intent back to the screen, which then sends call 6: one on
        // opening, four sorts and one for the range.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String before = DateUtil.dateToString(DateUtil.relativeDate(new Date(), -2));
        assertEquals(before + " 00:00:00", lastCall(6).get("fromDate"));
        assertEquals(before + " 23:59:59", lastCall(6).get("toDate"));
    }

    @Test
    public void moneyHidesWithAppPara3AndOverSevenDaysIsRefused() {
        TestSupport.loginAs("1001", "张三", "2").appPara3 = "1";
        open();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.sumMoneyTxt).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.moneySortdBtn).getVisibility());
        // Row 1 is a data row. A null convertView makes the adapter build it fresh, so its
        // visibility comes from the adapter's own binding.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.moneyTxt).getVisibility());

        act.findViewById(R.id.findBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dateFrom", "2024-01-01").putExtra("dateTo", "2024-01-09"));
        // The returned dates lie eight days apart, which is over the seven-day limit, so the
        // screen shows a notice instead of querying.
        assertTrue(TestSupport.dialogMessage().startsWith("提示：每次查询的日期范围不能超过7天"));
        // The count is still 1, so the refused range sent no request.
        assertEquals(1, server.calls("empRankingList").size());
    }
}
