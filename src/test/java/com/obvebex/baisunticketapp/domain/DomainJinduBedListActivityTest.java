/*
 * Drives the bed-list progress screen under Robolectric against a stub ticket server. The tests
 * cover its first load, its text filter, its date-range query and the two screens its buttons
 * open. Each test starts a fresh stub and logs in before the activity is built, then waits for the
 * list adapter, because the rows arrive asynchronously. server.calls keeps each endpoint's request
 * parameters in the order they were sent, so a test can check both what was sent and how many
 * requests went out. The stub is stopped after every test.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DomainJinduBedListActivityTest {
    private TicketServerStub server;
    private DomainJinduBedListActivity act;
    private ListView list;

    @Before
    public void open() {
        // The stub must be running and the user logged in before the activity is built, because
        // setup() already sends the first jinduBedList request.
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        act = Robolectric.buildActivity(DomainJinduBedListActivity.class).setup().get();
        list = act.findViewById(R.id.listView);
        // The adapter appears only once the first reply has been bound, so every assertion in the
        // tests sees loaded rows.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aChosenBedOpensLotProgressAndProcessProgress() {
        // On the first load the date parameter is left out of the request altogether rather than
        // sent empty.
        assertFalse(server.calls("jinduBedList").get(0).containsKey("fromDatePara"));
        assertEquals(2, list.getAdapter().getCount());
        // With no row chosen, OK shows the refusal dialog and the null check on the next line
        // proves that no screen was started.
        act.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择记录!", TestSupport.dialogMessage());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Row 0 is the M001 / bed 1 row of the stub data. getNextStartedActivity consumes each
        // intent, so the OK and lotEmpBtn intents are read one after the other.
        shadowOf(list).performItemClick(0);
        act.findViewById(R.id.okBtn).performClick();
        Intent pro = shadowOf(act).getNextStartedActivity();
        assertEquals(DomainJinduProListActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("M001", pro.getStringExtra("makeId"));
        assertEquals("1", pro.getStringExtra("bedId"));

        act.findViewById(R.id.lotEmpBtn).performClick();
        Intent lot = shadowOf(act).getNextStartedActivity();
        assertEquals(DomainJinduLotEmpListActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("M001 S01 1", lot.getStringExtra("makeId") + " " + lot.getStringExtra("styleNo") + " "
                + lot.getStringExtra("bedId"));
    }

    @Test
    public void theSearchFiltersByMakeOrStyle() {
        EditText search = act.findViewById(R.id.inputTxt);
        // Typing filters the loaded rows at once, with no new request. "S02" keeps only M002's
        // row, "M00" keeps both rows, and the third text matches neither row.
        search.setText("S02");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("M002", ((Map<?, ?>) list.getAdapter().getItem(0)).get("makeId"));
        search.setText("M00");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("女式");
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Clicks the find button, then hands back a RESULT_OK with dateFrom and dateTo extras, as the
     * started date screen would.
     */
    private void choose(String from, String to) {
        act.findViewById(R.id.findBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dateFrom", from).putExtra("dateTo", to));
    }

    @Test
    public void aChosenRangeLoadsWholeDaysAndOverNinetyFiveDaysIsRefused() {
        choose("2024-03-01", "2024-03-31");
        // An accepted range sends a second jinduBedList request, so the test waits on the call
        // count because the request runs asynchronously.
        TestSupport.waitUntil(() -> server.calls("jinduBedList").size() == 2);
        Map<String, String> call = server.calls("jinduBedList").get(1);
        // Each date is widened to whole days: the start date gets 00:00:00 appended and the end
        // date gets 23:59:59.
        assertEquals("2024-03-01 00:00:00", call.get("fromDatePara"));
        assertEquals("2024-03-31 23:59:59", call.get("toDatePara"));

        // These two dates lie 181 days apart, so the screen refuses the range with the dialog and
        // sends no third request.
        choose("2024-01-01", "2024-06-30");
        assertEquals("提示：每次查询的日期范围不能超过90天.", TestSupport.dialogMessage());
        assertEquals(2, server.calls("jinduBedList").size());
    }
}
