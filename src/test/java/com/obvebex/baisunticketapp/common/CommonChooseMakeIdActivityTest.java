/*
 * Tests the order picker opened from the multi-worker process screen. It loads the latest orders
 * with a topQty parameter, filters them by order id and refuses OK while nothing is clicked. It
 * then hands the chosen order back, after which the caller looks up the order's style code and
 * shows it.
 */
package com.obvebex.baisunticketapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.ticket.TicketDuoRenProActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class CommonChooseMakeIdActivityTest {
    private TicketServerStub server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheLatestOrdersFiltersByMakeIdAndHandsTheChoiceBack() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        TicketDuoRenProActivity caller = Robolectric.buildActivity(TicketDuoRenProActivity.class).setup().get();
        caller.findViewById(R.id.chooseMakeIdBtn).performClick();
        Intent request = shadowOf(caller).getNextStartedActivity();
        CommonChooseMakeIdActivity picker = Robolectric.buildActivity(CommonChooseMakeIdActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // topQty is checked as the string 200 in the recorded request, and the stub's order list
        // then shows two rows.
        assertEquals("200", server.calls("getTicketMakeTopList").get(0).get("topQty"));
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.inputTxt)).setText("M002");
        // Filtering by a full order id leaves one row.
        assertEquals(1, list.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择制单!", TestSupport.dialogMessage());

        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("M002", ((TextView) caller.findViewById(R.id.makeIdTxt)).getText().toString());
        // The style code fills in only after a further server reply, so it is waited for rather
        // than asserted at once.
        TestSupport.waitUntil(() -> ((TextView) caller.findViewById(R.id.styleCodeTxt)).getText().toString().equals("S02"));
    }
}
