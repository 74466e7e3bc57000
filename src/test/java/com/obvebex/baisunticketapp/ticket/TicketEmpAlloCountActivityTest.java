/*
 * Covers the pick-up count screen, the find screen that sets its query conditions, and the per-lot
 * pick-up list. In the query test, the find screen is built from the intent the count screen
 * started for a result, and its result intent is copied back. The test then checks both list views
 * and the parameters ticketEmpAlloQueryReport received. The find test checks the lookups and the
 * date range that the find screen writes into its result, and checks that cancel leads to no
 * query. The text and type helpers are statically imported from TicketDanRenProActivityTest.
 */
package com.obvebex.baisunticketapp.ticket;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.text;
import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketEmpAlloCountActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theQueryTakesTheFindScreensConditionsAndShowsSummaryAndDetail() {
        // Built with no intent, so the screen opens with no extras.
        TicketEmpAlloCountActivity act = Robolectric.buildActivity(TicketEmpAlloCountActivity.class).setup().get();
        act.findViewById(R.id.findBtn).performClick();
        // The captured request's intent is used both to build the find screen and to deliver its
        // result.
        ShadowActivity.IntentForResult toFind = shadowOf(act).getNextStartedActivityForResult();
        TicketEmpAlloCountFindActivity find =
                Robolectric.buildActivity(TicketEmpAlloCountFindActivity.class, toFind.intent).setup().get();
        type(find, R.id.empIdTxt, "1001");
        // Ticking allCheckBox is what sends finishFlagPara "all".
        find.findViewById(R.id.allCheckBox).performClick();
        find.findViewById(R.id.okBtn).performClick();
        // The result code is fixed at RESULT_OK; what the count screen gets from the find screen
        // is its result intent.
        shadowOf(act).receiveResult(toFind.intent, Activity.RESULT_OK, shadowOf(find).getResultIntent());

        ListView summary = act.findViewById(R.id.listView);
        ListView detail = act.findViewById(R.id.listView2);
        // The adapter is set only after the reply arrives, so waiting on it keeps the counts below
        // from being read too early.
        TestSupport.waitUntil(() -> detail.getAdapter() != null);
        assertEquals(3, detail.getAdapter().getCount());
        assertEquals(2, summary.getAdapter().getCount());
        // Index 0 is the first recorded query.
        Map<String, String> asked = server.calls("ticketEmpAlloQueryReport").get(0);
        String yesterday = DateUtil.yesterdayDateString();
        // With no date chosen, the range defaults to yesterday, from 00:00:00 to 23:59:59.
        assertEquals(yesterday + " 00:00:00 " + yesterday + " 23:59:59", asked.get("fromDate") + " " + asked.get("toDate"));
        // Conditions left unset widen to fixed bounds (order 0 to ZZZ, process 0 to 999), while
        // the chosen worker is both ends of the worker range.
        assertEquals("1001 1001 0 ZZZ 0 999 all", asked.get("empIdFrom") + " " + asked.get("empIdTo") + " "
                + asked.get("makeIdFrom") + " " + asked.get("makeIdTo") + " " + asked.get("proIdFrom") + " "
                + asked.get("proIdTo") + " " + asked.get("finishFlagPara"));

        // The summary list starts hidden; changeBtn swaps which of the two lists is shown.
        assertEquals(View.GONE, summary.getVisibility());
        act.findViewById(R.id.changeBtn).performClick();
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void theFindScreenLooksUpItsConditionsAndCancelSkipsTheQuery() {
        // Built directly, so okBtn only sets a result intent that is read back below.
        TicketEmpAlloCountFindActivity find = Robolectric.buildActivity(TicketEmpAlloCountFindActivity.class).setup().get();
        type(find, R.id.empIdTxt, "1001");
        find.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> text(find, R.id.empNameTxt).equals("张三"));
        type(find, R.id.makeIdTxt, "M001");
        find.findViewById(R.id.inputMakeIdOkBtn).performClick();
        TestSupport.waitUntil(() -> text(find, R.id.styleCodeTxt).equals("S01"));
        type(find, R.id.proIdTxt, "2");
        find.findViewById(R.id.inputProIdOkBtn).performClick();
        TestSupport.waitUntil(() -> text(find, R.id.proNameTxt).equals("车缝"));
        // RoboMenuItem(2) is handed to onContextItemSelected as if picked from the date-range
        // menu; item 2 sets the range label to 本月.
        find.onContextItemSelected(new RoboMenuItem(2));
        assertEquals("本月", text(find, R.id.quick_date_range));
        find.findViewById(R.id.unfinishCheckBox).performClick();
        find.findViewById(R.id.finishCheckBox).performClick();
        // After these two clicks unfinishCheckBox is off, and the result flag is "finish".
        assertTrue(!((CheckBox) find.findViewById(R.id.unfinishCheckBox)).isChecked());
        find.findViewById(R.id.okBtn).performClick();
        Intent result = shadowOf(find).getResultIntent();
        // The dates are this month's first and last days; the looked-up worker, order and process
        // ids go back as they were typed.
        assertEquals(DateUtil.getThisMonthFirstDayYYYY_MM_DD() + " " + DateUtil.getThisMonthLastDayYYYY_MM_DD()
                + " finish 1001 M001 2", result.getStringExtra("dateFrom") + " " + result.getStringExtra("dateTo") + " "
                + result.getStringExtra("flag") + " " + result.getStringExtra("empId") + " "
                + result.getStringExtra("makeId") + " " + result.getStringExtra("proId"));

        TicketEmpAlloCountActivity act = Robolectric.buildActivity(TicketEmpAlloCountActivity.class).setup().get();
        act.findViewById(R.id.findBtn).performClick();
        ShadowActivity.IntentForResult toFind = shadowOf(act).getNextStartedActivityForResult();
        TicketEmpAlloCountFindActivity cancelled =
                Robolectric.buildActivity(TicketEmpAlloCountFindActivity.class, toFind.intent).setup().get();
        cancelled.findViewById(R.id.cancelBtn).performClick();
        // RESULT_OK is passed even here, yet the result of a cancel leads to no query.
        shadowOf(act).receiveResult(toFind.intent, Activity.RESULT_OK, shadowOf(cancelled).getResultIntent());
        assertTrue(server.calls("ticketEmpAlloQueryReport").isEmpty());
    }

    @Test
    public void aLotsPickUpRecordsAreListed() {
        // The list screen reads order, bed, style, lot and color from these extras.
        Intent intent = new Intent().putExtra("makeId", "M001").putExtra("bedId", "1").putExtra("style", "S01")
                .putExtra("lotId", "1").putExtra("color", "红");
        TicketEmpAlloRegListLotActivity act =
                Robolectric.buildActivity(TicketEmpAlloRegListLotActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // The header is built from the style, lot and color extras.
        assertEquals("款号：S01,扎号:1,颜色:红", text(act, R.id.styleTxt));
        // Only makeId and lotId of the list request are checked.
        assertEquals("M001 1", server.calls("ticketEmpAlloList_lot").get(0).get("makeId") + " "
                + server.calls("ticketEmpAlloList_lot").get(0).get("lotId"));
    }
}
