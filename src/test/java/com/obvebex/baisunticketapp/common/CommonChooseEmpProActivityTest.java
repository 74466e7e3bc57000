/*
 * Tests the picker for the worker's own processes, launched from the deliver-lot screen. After the
 * current worker is chosen and the picker opened, the stub's process list for that worker loads. A
 * typed filter narrows it, OK is refused until a row is clicked, and the chosen process name is
 * returned to the caller.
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
import com.obvebex.baisunticketapp.ticket.TicketEmpDeliveLotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class CommonChooseEmpProActivityTest {
    private TicketServerStub server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheWorkersOwnProcessesFiltersThemAndHandsTheChoiceBack() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        TicketEmpDeliveLotActivity caller = Robolectric.buildActivity(TicketEmpDeliveLotActivity.class).setup().get();
        // meBtn runs first so the caller has a worker before myProBtn. The picker starts only
        // after looper work, so peekNextStartedActivity waits without using up the intent that
        // getNextStartedActivity takes next.
        caller.findViewById(R.id.meBtn).performClick();
        caller.findViewById(R.id.myProBtn).performClick();
        TestSupport.waitUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent request = shadowOf(caller).getNextStartedActivity();
        CommonChooseEmpProActivity picker = Robolectric.buildActivity(CommonChooseEmpProActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // get(1) reads the second recorded getEmpPro request, and that request must carry the
        // logged-in id.
        assertEquals("1001", server.calls("getEmpPro").get(1).get("empId"));
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.inputTxt)).setText("锁");
        // Typing one character leaves the single process whose name contains it.
        assertEquals(1, list.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());

        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(picker.isFinishing());
        // Feeds the picker's result back to the caller, which then shows the chosen process name.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("锁边", ((TextView) caller.findViewById(R.id.proNameTxt)).getText().toString());
    }
}
