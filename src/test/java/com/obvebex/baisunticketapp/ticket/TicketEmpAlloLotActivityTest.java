/*
 * Tests the 批量领货 (TicketEmpAlloLotActivity) and 批量交货 (TicketEmpDeliveLotActivity) screens, each
 * opened through the 领货登记 screen's button so it gets that screen's intent. gather fills in a
 * screen's worker, process and two bundle tickets, waiting for the screen's recordList to grow by
 * one per ticket; the save tests then check the cardNo string built from those rows. The last test
 * goes through the refusals in order: no looked-up worker, no process, a short code, a duplicate,
 * an unknown ticket and an incomplete record, then a deletion and a save with no worker.
 * TestSupport.volleyThreads counts taken before and after limit how many threads a lookup may add.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.TicketServerStub;

/** 批量领货 and 批量交货, both opened from the 领货登记 screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketEmpAlloLotActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Clicks the 领货登记 screen's button and starts the screen it opens. */
    private static <T extends Activity> T openFromEmpAllo(int buttonId, Class<T> screen) {
        // Built with no extras; it is only used to fire the button's intent.
        TicketEmpAlloActivity allo = Robolectric.buildActivity(TicketEmpAlloActivity.class).setup().get();
        allo.findViewById(buttonId).performClick();
        Intent it = shadowOf(allo).getNextStartedActivity();
        // Checks which screen the button opens before it is built.
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Looks the worker up, takes 车缝 from the process picker and types both bundle tickets. */
    private static void gather(Activity act, List<Map<String, Object>> rows) {
        ((EditText) act.findViewById(R.id.empIdTxt)).setText("1001");
        // The typed id is looked up on the server only on this click; the wait is for the returned
        // name.
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.empNameTxt).equals("张三"));
        act.findViewById(R.id.chooseProBtn).performClick();
        Intent picker = shadowOf(act).getNextStartedActivity();
        // Only proName comes back from the picker, with no proId extra.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("proName", "车缝"));
        for (String card : new String[]{"000100010001", "000100010002"}) {
            // Declared inside the loop so each iteration's lambda captures its own final value.
            int before = rows.size();
            ((EditText) act.findViewById(R.id.barcodeTxt)).setText(card);
            act.findViewById(R.id.inputBarcodeOkBtn).performClick();
            // One new row per ticket; waiting on the size ties the loop to each reply.
            TestSupport.waitUntil(() -> rows.size() == before + 1);
        }
    }

    @Test
    public void ticketsGatheredForOneWorkerArePickedUpInOneSave() {
        TicketEmpAlloLotActivity act = openFromEmpAllo(R.id.lotAlloBtn, TicketEmpAlloLotActivity.class);
        assertEquals("批量领货", text(act, R.id.textview_title_name));
        // recordList is the activity's own field, read and counted directly.
        gather(act, act.recordList);
        // Two tickets give three entries, so the list holds one entry besides the tickets, and
        // that entry is still there after a save.
        assertEquals("蓝", act.recordList.get(2).get("color"));

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> server.calls("saveEmpAlloLot").size() == 1);
        TestSupport.waitUntil(() -> "登记成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("saveEmpAlloLot").get(0);
        assertEquals("1001", sent.get("empId"));
        // Each ticket is sent as code,qty followed by ';', the last one included; 20 and 15 are
        // the quantities returned for the two codes.
        assertEquals("000100010001,20;000100010002,15;", sent.get("cardNo"));
        // The save removes the ticket rows and leaves only the extra entry.
        assertEquals(1, act.recordList.size());
    }

    @Test
    public void ticketsGatheredForOneWorkerAreDeliveredInOneSave() throws Exception {
        TicketEmpDeliveLotActivity act = openFromEmpAllo(R.id.lotDeliveBtn, TicketEmpDeliveLotActivity.class);
        assertEquals("批量交货", text(act, R.id.textview_title_name));
        gather(act, act.recordList);
        long threads = TestSupport.volleyThreads();
        // Blanking lotId in the first reply row makes the next ticket lookup incomplete.
        server.rows("getTicketFromCardNo").getJSONObject(0).put("lotId", "");
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText("000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        // The refused ticket leaves the three entries as they were.
        assertEquals(3, act.recordList.size());
        assertTrue("each ticket lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("saveEmpDeliveLot").get(0);
        assertEquals("1001", sent.get("empId"));
        assertEquals("000100010001,20;000100010002,15;", sent.get("cardNo"));
        assertEquals(1, act.recordList.size());
    }

    @Test
    public void aWorkerWithNoProcessesGetsNoneFilledInOnDelivery() {
        TicketEmpDeliveLotActivity act = openFromEmpAllo(R.id.lotDeliveBtn, TicketEmpDeliveLotActivity.class);
        ((EditText) act.findViewById(R.id.empIdTxt)).setText("9001");
        // myProBtn asks getEmpPro for the typed id even though that id was never confirmed.
        act.findViewById(R.id.myProBtn).performClick();
        // Waits for the screen's progress dialog to close, because no field changes when nothing
        // is returned.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("9001", server.calls("getEmpPro").get(0).get("empId"));
        assertEquals("", text(act, R.id.proNameTxt));
        // With no processes nothing is filled in and no picker opens.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aTicketNeedsALookedUpWorkerAProcessAndAFullCodeAndCountsOnce() throws Exception {
        TicketEmpAlloLotActivity act = openFromEmpAllo(R.id.lotAlloBtn, TicketEmpAlloLotActivity.class);
        EditText barcode = act.findViewById(R.id.barcodeTxt);
        barcode.setText("000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // With no worker the code is refused before any request.
        assertEquals("请先录入工号!", TestSupport.dialogMessage());

        ((EditText) act.findViewById(R.id.empIdTxt)).setText("1002");
        // A typed but unconfirmed id still counts as no worker.
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        assertEquals("请先录入工号!", TestSupport.dialogMessage());

        act.findViewById(R.id.meBtn).performClick();
        act.findViewById(R.id.scanBtn).performClick();
        // meBtn supplies the worker, but scanning is still refused while no process is set.
        assertEquals("未录入工序!", TestSupport.dialogMessage());

        // one process of the worker's own is filled in without the picker
        ((EditText) act.findViewById(R.id.empIdTxt)).setText("1002");
        // The worker's single process is filled straight into proNameTxt, with no picker opened.
        act.findViewById(R.id.myProBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.proNameTxt).equals("锁边"));
        long threads = TestSupport.volleyThreads();
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.empNameTxt).equals("王五"));
        assertTrue("the worker lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);

        // "0001" is shorter than the 12-digit ticket codes and is refused on the screen itself, so
        // no ticket lookup is made.
        barcode.setText("0001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        assertTrue(server.calls("getTicketFromCardNo").isEmpty());

        act.findViewById(R.id.scanBtn).performClick();
        Intent scan = shadowOf(act).getNextStartedActivity();
        assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
        // The scanned code arrives in the "result" extra and goes through the same lookup as a
        // typed code.
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "000100010001"));
        TestSupport.waitUntil(() -> act.recordList.size() == 2);
        // The ticket lookup carries the process name that myProBtn filled in.
        assertEquals("锁边", server.calls("getTicketFromCardNo").get(0).get("proName"));

        barcode.setText("000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // The same code again is caught after its lookup and is not added a second time.
        TestSupport.waitUntil(() -> "重复记录.".equals(TestSupport.dialogMessage()));
        assertEquals(2, act.recordList.size());

        // a code with no ticket for the process adds nothing
        barcode.setText("000100010002");
        // 000100010002 has no ticket for 锁边, so the server's failure shows as a toast.
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "没有记录或操作失败".equals(TestSupport.toast()));
        assertEquals(2, act.recordList.size());

        // a ticket with a blank quantity is reported, not added
        server.rows("getTicketFromCardNo").getJSONObject(1).put("qty", "");
        // Blanking qty in the second reply row makes this code's lookup return an incomplete
        // ticket.
        barcode.setText("000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        assertEquals(2, act.recordList.size());

        // selectRow marks row 1, and deleteBtn then removes it.
        act.selectRow(1);
        act.findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, act.recordList.size());

        ((EditText) act.findViewById(R.id.empIdTxt)).setText("");
        // With the worker id cleared, the save is refused before any request.
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("未录工号!", TestSupport.dialogMessage());
        assertTrue(server.calls("saveEmpAlloLot").isEmpty());
    }
}
