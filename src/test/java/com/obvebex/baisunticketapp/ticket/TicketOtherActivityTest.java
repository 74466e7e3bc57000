/*
 * Robolectric tests for registering a ticket on behalf of another worker with TicketOtherActivity,
 * which setUp opens from MainActivity's helpScanBtn while 9001 is logged in. A worker id must
 * first be looked up through inputEmpOkBtn, which fills in the name. Only then is a typed barcode
 * handed on to TicketEmpAlloScanedActivity, with way "2" and that worker's id and name.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 代人计件: a worker is looked up, then a typed ticket is registered for that worker (way 2). */
@RunWith(RobolectricTestRunner.class)
public class TicketOtherActivityTest {
    private TicketServerStub server;
    private TicketOtherActivity act;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so that MainActivity's start-up work runs before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.helpScanBtn).performClick();
        act = Robolectric.buildActivity(TicketOtherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void aTypedTicketIsSavedForTheChosenWorker() {
        type(R.id.empIdTxt, "1002");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        // The name appearing marks the worker lookup as answered.
        TestSupport.waitUntil(() -> "王五".equals(TicketInputActivityTest.text(act, R.id.empNameTxt)));
        type(R.id.barcodeTxt, "000100010002");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        // The chosen worker, not the logged-in 9001, travels with the ticket.
        assertEquals("2 1002 王五", intent.getStringExtra("way") + " " + intent.getStringExtra("empId") + " " + intent.getStringExtra("empName"));

        TicketEmpAlloScanedActivity scaned = Robolectric.buildActivity(TicketEmpAlloScanedActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> scaned.serverData != null);
        // The screen shows the chosen worker, and blue is the colour of card 000100010002.
        assertEquals("1002 王五 蓝", TicketInputActivityTest.text(scaned, R.id.empIdTxt) + " "
                + TicketInputActivityTest.text(scaned, R.id.empNameTxt) + " " + TicketInputActivityTest.text(scaned, R.id.colorTxt));
        scaned.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "登记成功!".equals(TestSupport.dialogMessage()));
        assertEquals("1002", server.calls("saveEmpAllo").get(0).get("empId"));
        // lotId 2 comes from this second card, where 000100010001 has lot 1.
        assertEquals("2", server.calls("saveEmpAllo").get(0).get("lotId"));
    }

    @Test
    public void noWorkerOrAnUnknownOneOrAShortCodeIsRefused() {
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        assertEquals("请录入工号!", TestSupport.dialogMessage());
        type(R.id.barcodeTxt, "000100010002");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // A barcode is refused until a worker has been looked up.
        assertEquals("请先录入工号!", TestSupport.dialogMessage());

        type(R.id.empIdTxt, "1009");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> TestSupport.toast() != null);
        // An unknown id is reported by a toast rather than a dialog and leaves no worker accepted,
        // so scanBtn is still refused.
        assertEquals("没有记录或操作失败", TestSupport.toast());
        act.findViewById(R.id.scanBtn).performClick();
        assertEquals("请先录入工号!", TestSupport.dialogMessage());

        // Counting threads before the second lookup means only the growth across that lookup is
        // checked.
        long threads = TestSupport.volleyThreads();
        type(R.id.empIdTxt, "1001");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> "张三".equals(TicketInputActivityTest.text(act, R.id.empNameTxt)));
        // Fewer than four new threads is taken as the screen's request queue being reused.
        assertTrue("the second lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
        // Four characters are refused even with a worker accepted, and nothing is started.
        type(R.id.barcodeTxt, "0001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
