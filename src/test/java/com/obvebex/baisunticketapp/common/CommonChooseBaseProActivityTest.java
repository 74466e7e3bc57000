/*
 * Checks the process picker from end to end. The allot-lot screen launches it, it loads processes
 * from the stub and narrows them by typed text. It refuses to confirm until a row is picked, then
 * returns the choice, which the caller shows. The intent the caller started is reused to build the
 * picker, and because each activity is built separately, the result is fed back by hand with
 * receiveResult.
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
import com.obvebex.baisunticketapp.ticket.TicketEmpAlloLotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class CommonChooseBaseProActivityTest {
    private TicketServerStub server;

    /**
     * Runs even when the test fails, so the stub's port and threads are released.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsAllProcessesFiltersByNameAndHandsTheChoiceBack() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        TicketEmpAlloLotActivity caller = Robolectric.buildActivity(TicketEmpAlloLotActivity.class).setup().get();
        caller.findViewById(R.id.chooseProBtn).performClick();
        Intent request = shadowOf(caller).getNextStartedActivity();
        CommonChooseBaseProActivity picker = Robolectric.buildActivity(CommonChooseBaseProActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The stub serves three processes. Typing one character then narrows the list to the
        // single process whose name contains it.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.inputTxt)).setText("缝");
        assertEquals(1, list.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());

        // Position 0 counts within the filtered list, where only one row is left.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("车缝", ((TextView) caller.findViewById(R.id.proNameTxt)).getText().toString());
    }
}
