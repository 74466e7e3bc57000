/*
 * Checks the board screen, which changeBtn switches between a list by style and a list by order.
 * Each switch sends a fresh request and rebinds the list. The footer sum is replaced on every
 * switch: it shows 35 in the style view and 20 in the order view, where 20 equals the row's today
 * quantity. A second switch returns to the style view and requests its data again rather than
 * reusing the first reply.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DomainKanbanListActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // The stub is started inside the test, so it may be null if the test fails before that.
        if (server != null) server.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView anywhere in the window, such as the sum outside the list.
     */
    private static String text(android.app.Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    @Test
    public void theBoardListsStylesThenOrdersWithTodaysTotal() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainKanbanListActivity act = Robolectric.buildActivity(DomainKanbanListActivity.class).setup().get();
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        // The style view has two rows, and row 0 is style S01 with 35 pieces.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("S01", text(row, R.id.styleCodeTxt));
        assertEquals("35", text(row, R.id.qtyTxt));
        assertEquals("35", text(act, R.id.sumQtyTxt));

        act.findViewById(R.id.changeBtn).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        // Three rows instead of two show that the list has been rebound to the order view.
        assertEquals(3, list.getAdapter().getCount());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("M001", text(row, R.id.makeIdTxt));
        assertEquals("S01", text(row, R.id.styleCodeTxt));
        assertEquals("35", text(row, R.id.qtyOrderTxt));
        assertEquals("20", text(row, R.id.qtyFinishTxt));
        // The today quantity of 20 in this row is what the footer sum shows in the order view.
        assertEquals("20", text(row, R.id.qtyTodayTxt));
        assertEquals("20", text(act, R.id.sumQtyTxt));

        act.findViewById(R.id.changeBtn).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // Switching back sends a second getKanbanStyleList request, and the footer sum returns to
        // 35.
        assertEquals(2, server.calls("getKanbanStyleList").size());
        assertEquals("35", text(act, R.id.sumQtyTxt));
    }
}
