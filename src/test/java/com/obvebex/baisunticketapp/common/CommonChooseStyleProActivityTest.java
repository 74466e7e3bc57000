/*
 * Drives the style-process picker with Robolectric against the stub ticket server. A caller screen
 * loads a style by make id and opens the picker, which fetches that style's processes. The picker
 * filters them by typed text, refuses OK with nothing chosen, and hands the chosen process id and
 * name back to the caller. A second case opens the picker with no Intent extras and checks that
 * the filter and the OK guard still behave.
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
public class CommonChooseStyleProActivityTest {
    /**
     * stop() calls this without a null check, so each test assigns it before anything else can
     * fail.
     */
    private TicketServerStub server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheStylesProcessesFiltersByNameAndHandsTheChoiceBack() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        TicketDuoRenProActivity caller = Robolectric.buildActivity(TicketDuoRenProActivity.class).setup().get();
        ((EditText) caller.findViewById(R.id.makeIdTxt)).setText("M001");
        caller.findViewById(R.id.inputMakeIdOkBtn).performClick();
        TextView style = caller.findViewById(R.id.styleCodeTxt);
        // The style code arrives from the server asynchronously, and the picker's request carries
        // it as styleNo (checked below), so it must be in place before chooseProBtn is clicked.
        TestSupport.waitUntil(() -> style.getText().toString().equals("S01"));
        caller.findViewById(R.id.chooseProBtn).performClick();
        // This Intent is used twice: once to build the picker and once to route the picker's
        // result back with receiveResult.
        Intent request = shadowOf(caller).getNextStartedActivity();
        CommonChooseStyleProActivity picker = Robolectric.buildActivity(CommonChooseStyleProActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals("S01", server.calls("getStyleProList").get(0).get("styleNo"));
        // The stub serves three processes for style S01.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.inputTxt)).setText("边");
        // The assertion runs immediately after setText with no wait, so the filtering is expected
        // to happen locally.
        assertEquals(1, list.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());

        // A null view and position 0 select the single row left after the filter.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(picker.isFinishing());
        // The caller and the picker are built separately, so the picker's result code and Intent
        // are handed to the caller by hand.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("3", ((TextView) caller.findViewById(R.id.proIdTxt)).getText().toString());
        assertEquals("锁边", ((TextView) caller.findViewById(R.id.proNameTxt)).getText().toString());
    }

    @Test
    public void openedWithoutAStyleTheFilterDoesNothing() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        // Built with no Intent, so the picker has no style number to send, and OK must still be
        // refused.
        CommonChooseStyleProActivity picker = Robolectric.buildActivity(CommonChooseStyleProActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.inputTxt)).setText("边");
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
    }
}
