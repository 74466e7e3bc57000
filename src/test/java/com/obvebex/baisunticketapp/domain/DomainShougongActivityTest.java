/*
 * Robolectric tests for the team leader's counting screen. A worker is looked up, then either a
 * ticket is scanned or an order is picked by hand, and a quantity is entered. A scanned ticket is
 * saved through saveDuoren, while a hand-picked order goes through saveShougong. Pickers and the
 * scanner are answered with shadowOf(...).receiveResult, and each save is checked through the
 * parameters the stub server recorded. The server is started inside the tests or helpers rather
 * than in a @Before method, so the @After hook has to allow for it being null.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;
import com.obvebex.baisunticketapp.common.CommonChooseStyleProActivity;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

/** 组长记数: a team leader counts a scanned ticket (saveDuoren) or an order typed by hand (saveShougong). */
@RunWith(RobolectricTestRunner.class)
public class DomainShougongActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // Null when a test fails before it starts the server.
        if (server != null) server.stop();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void type(Activity act, int id, String s) {
        ((EditText) act.findViewById(id)).setText(s);
    }

    /** Clicks the button and answers the picker it starts with the given result. */
    private static void pick(Activity act, int button, Class<?> picker, Intent result) {
        // The click must start exactly the expected picker; its class is asserted before the given
        // result is fed back as RESULT_OK.
        act.findViewById(button).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** The screen for 张三 (me) with the scanned ticket 000100010001 (lot 1, qty 20) and process 2 looked up. */
    private DomainShougongActivity withTicket() {
        // Logs in as 1001, the worker the "me" button then fills in. The scan result 000100010001
        // loads lot 1 with quantity 20. Typing process id 2 and confirming looks up its name, 车缝.
        // Both waits are needed because the lookups go to the stub server asynchronously.
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "1");
        DomainShougongActivity act = Robolectric.buildActivity(DomainShougongActivity.class).setup().get();
        act.findViewById(R.id.meBtn).performClick();
        assertEquals("张三", text(act, R.id.empNameTxt));
        pick(act, R.id.scanCaipianBtn, CaptureActivity.class, new Intent().putExtra("result", "000100010001"));
        TestSupport.waitUntil(() -> "1".equals(text(act, R.id.lotTxt)));
        type(act, R.id.proIdTxt, "2");
        act.findViewById(R.id.inputProIdOkBtn).performClick();
        TestSupport.waitUntil(() -> "车缝".equals(text(act, R.id.proNameTxt)));
        return act;
    }

    @Test
    public void aScannedTicketIsCountedForAWorker() {
        DomainShougongActivity act = withTicket();
        assertEquals("M001", text(act, R.id.makeIdTxt));
        assertEquals("S01", text(act, R.id.styleCodeTxt));
        type(act, R.id.qtyTxt, "5");
        // Records the number of Volley threads before saving. Growing by fewer than 4 shows the
        // save did not start a new request queue.
        long threads = TestSupport.volleyThreads();
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        assertTrue("the save reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);

        Map<String, String> saved = server.calls("saveDuoren").get(0);
        assertEquals("M001", saved.get("makeId"));
        assertEquals("1", saved.get("lotId"));
        assertEquals("2", saved.get("proId"));
        assertEquals("车缝", saved.get("proName"));
        assertEquals("5", saved.get("qty"));
        assertEquals("1001", saved.get("empId"));
        // A successful save clears the lot field, ready for the next ticket.
        assertEquals("", text(act, R.id.lotTxt));
        // A scanned ticket is never saved as hand work.
        assertTrue(server.calls("saveShougong").isEmpty());
    }

    @Test
    public void anOrderTypedByHandIsCountedAsHandWork() {
        server = TestSupport.startServer();
        // loginAs returns the App, whose tempStyleNoPara is checked after the process picker.
        App app = TestSupport.loginAs("9001", "李四", "1");
        DomainShougongActivity act = Robolectric.buildActivity(DomainShougongActivity.class).setup().get();
        type(act, R.id.empIdTxt, "1002");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> "王五".equals(text(act, R.id.empNameTxt)));
        pick(act, R.id.chooseMakeIdBtn, CommonChooseMakeIdActivity.class, new Intent().putExtra("makeId", "M001"));
        TestSupport.waitUntil(() -> "S01".equals(text(act, R.id.styleCodeTxt)));
        // An order chosen by hand has no scanned lot, so the lot shows "0" and is saved as lotId
        // "0".
        assertEquals("0", text(act, R.id.lotTxt));
        pick(act, R.id.chooseProBtn, CommonChooseStyleProActivity.class,
                new Intent().putExtra("proId", "3").putExtra("proName", "锁边"));
        // The order's style S01 is stored on the App while the process picker is used.
        assertEquals("S01", app.tempStyleNoPara);
        type(act, R.id.qtyTxt, "30");
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));

        Map<String, String> saved = server.calls("saveShougong").get(0);
        assertEquals("M001", saved.get("makeId"));
        // The hand-work save sends bedId "1", as the stub's data for order M001 provides.
        assertEquals("1", saved.get("bedId"));
        assertEquals("0", saved.get("lotId"));
        assertEquals("3", saved.get("proId"));
        assertEquals("30", saved.get("qty"));
        assertEquals("1002", saved.get("empId"));
    }

    @Test
    public void aTicketNeedsACheckedWorkerAndNoMoreThanItsQuantity() {
        DomainShougongActivity act = withTicket();
        type(act, R.id.qtyTxt, "21");
        act.findViewById(R.id.saveBtn).performClick();
        // 21 exceeds the ticket's quantity of 20, so the save is refused before any request is
        // sent.
        assertEquals("错误：录入的数量不能大于该扎裁片的数量!", TestSupport.dialogMessage());
        type(act, R.id.empIdTxt, "1002");
        type(act, R.id.qtyTxt, "5");
        act.findViewById(R.id.saveBtn).performClick();
        // Typing a new id over the looked-up worker invalidates the earlier lookup, so the save is
        // refused until the id is confirmed again.
        assertEquals("an id edited after the lookup needs a new lookup", "没有工号!", TestSupport.dialogMessage());

        // After the worker is deleted, an id that is typed but never confirmed does not count: the
        // barcode entry is refused.
        act.findViewById(R.id.delEmpBtn).performClick();
        type(act, R.id.empIdTxt, "1001");
        type(act, R.id.barcodeTxt, "000100010002");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        assertEquals("请先录入工号!", TestSupport.dialogMessage());
        // Only the scan made in withTicket reached the server, and none of the refused saves did.
        assertEquals(1, server.calls("scanCaipianCard").size());
        assertTrue(server.calls("saveDuoren").isEmpty());
    }

    @Test
    public void aSaveThatTimesOutIsNotSentAgain() throws Exception {
        DomainShougongActivity act = withTicket();
        type(act, R.id.qtyTxt, "5");
        // The helper is asserted to see exactly one saveDuoren request while the server stays
        // silent, so the screen does not resend a save that timed out.
        assertEquals(1, DomainFlow.requestsToASilentServer("saveDuoren", () -> act.findViewById(R.id.saveBtn).performClick()));
        assertEquals("错误:通讯失败,请稍后再试!", TestSupport.dialogMessage());
    }
}
