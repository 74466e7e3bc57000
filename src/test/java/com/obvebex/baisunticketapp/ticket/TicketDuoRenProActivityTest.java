/*
 * Drives the 多人工序 screen with Robolectric against a TicketServerStub that each test starts fresh.
 * Each test opens the screen from MainActivity as a logged-in worker, fills the barcode, worker,
 * process and quantity fields, and clicks the matching OK or save buttons. Server replies arrive
 * asynchronously, so every check that depends on one first goes through TestSupport.waitUntil on a
 * shown field, a dialog message or the server's recorded calls. The assertions then read back, by
 * request name, what the screen sent through server.calls.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketDuoRenProActivityTest {
    /**
     * Replaced in every open call; its recorded requests (calls) and editable reply rows (rows)
     * are what the tests check and change.
     */
    private TicketServerStub server;
    /**
     * Built from the intent MainActivity fired, so the screen gets whatever extras the home tab
     * puts on it.
     */
    private TicketDuoRenProActivity act;

    /** Opens 多人工序 from the home tab. */
    @Before
    public void open() {
        // Started before login, because login and all of the screen's lookups go to this server.
        server = TestSupport.startServer();
        // Worker 1001 is shown on the screen as soon as it opens; the first test later expects
        // empId 1001 on the first saveDuoren call.
        TestSupport.loginAs("1001", "张三", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the start intent and Robolectric does not launch it, so the next
        // line builds the activity from getNextStartedActivity.
        main.findViewById(R.id.duoRenProBtn).performClick();
        act = Robolectric.buildActivity(TicketDuoRenProActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads any TextView, EditText included, as a String; an id that is not a TextView throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Only fills the field; the screen acts on it only when the matching OK button is clicked.
     */
    private void type(int id, String value) {
        ((EditText) act.findViewById(id)).setText(value);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    /**
     * Returns only after the server's reply has put the expected process name on screen, so
     * callers can save right after it.
     */
    private void typeProcess(String proId, String proName) {
        type(R.id.proIdTxt, proId);
        click(R.id.inputProIdOkBtn);
        TestSupport.waitUntil(() -> text(R.id.proNameTxt).equals(proName));
    }

    @Test
    public void aMultiPersonProcessIsCountedForSeveralWorkersOfACutOrderAndSaved() {
        // The logged-in worker is already filled in when the screen opens, before any lookup.
        assertEquals("张三", text(R.id.empNameTxt));
        // Per the checks on the first saveDuoren call, 000100010001 resolves to order M001, bed 1,
        // style S01, lot 1.
        type(R.id.barcodeTxt, "000100010001");
        click(R.id.inputBarcodeOkBtn);
        TestSupport.waitUntil(() -> text(R.id.lotTxt).equals("1"));
        assertEquals("S01", text(R.id.styleCodeTxt));
        click(R.id.chooseProBtn);
        // The picker screen is never run; receiveResult hands back proId 2 and proName 车缝 as if
        // the worker had chosen them.
        Intent picker = shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("proId", "2").putExtra("proName", "车缝"));
        type(R.id.qtyTxt, "12");
        click(R.id.saveBtn);
        // After a good save the lot field is cleared (checked on the next line), ready for the
        // next bundle.
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        assertEquals("", text(R.id.lotTxt));

        // the next worker of the same cut order, scanned
        type(R.id.empIdTxt, "1002");
        // The typed id is looked up on the server only when this OK button is clicked; the wait is
        // for the name in that reply.
        click(R.id.inputEmpOkBtn);
        TestSupport.waitUntil(() -> text(R.id.empNameTxt).equals("王五"));
        // This time the barcode comes back from the scan screen in the "result" extra and leads to
        // the same lot as the typed code.
        click(R.id.scanCaipianBtn);
        Intent scan = shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "000100010001"));
        TestSupport.waitUntil(() -> text(R.id.lotTxt).equals("1"));
        // The process is typed here instead of picked, so both ways of entering a process are
        // exercised.
        typeProcess("3", "锁边");
        type(R.id.qtyTxt, "20");
        click(R.id.saveBtn);
        // Two recorded calls show that each save sent its own request.
        TestSupport.waitUntil(() -> server.calls("saveDuoren").size() == 2);

        // calls keeps requests in arrival order, so index 0 is the first worker's save.
        Map<String, String> first = server.calls("saveDuoren").get(0), second = server.calls("saveDuoren").get(1);
        assertEquals("M001", first.get("makeId"));
        assertEquals("1", first.get("bedId"));
        assertEquals("S01", first.get("style"));
        assertEquals("1", first.get("lotId"));
        assertEquals("车缝", first.get("proName"));
        assertEquals("12", first.get("qty"));
        assertEquals("1001", first.get("empId"));
        // On the second call only the fields that differ from the first save are checked.
        assertEquals("1002", second.get("empId"));
        assertEquals("3", second.get("proId"));
        assertEquals("20", second.get("qty"));
    }

    @Test
    public void aSaveNeedsABundleAndAQuantityWithinIt() throws Exception {
        // An order number alone fills the style but leaves the lot at "0", so a save at this point
        // has no bundle.
        type(R.id.makeIdTxt, "M001");
        click(R.id.inputMakeIdOkBtn);
        TestSupport.waitUntil(() -> text(R.id.styleCodeTxt).equals("S01"));
        assertEquals("0", text(R.id.lotTxt));
        typeProcess("2", "车缝");
        type(R.id.qtyTxt, "5");
        click(R.id.saveBtn);
        // Checked with no wait, because the missing-bundle check runs before any request is sent.
        assertEquals("没有扎号!", TestSupport.dialogMessage());

        type(R.id.barcodeTxt, "000100010002");
        click(R.id.inputBarcodeOkBtn);
        TestSupport.waitUntil(() -> text(R.id.lotTxt).equals("2"));
        // 16 is more than the bundle's piece count, so the save is refused on the screen itself.
        type(R.id.qtyTxt, "16");
        typeProcess("2", "车缝");
        click(R.id.saveBtn);
        assertEquals("错误：录入的数量不能大于该扎裁片的数量!", TestSupport.dialogMessage());
        // Neither refusal reached the server.
        assertTrue(server.calls("saveDuoren").isEmpty());

        // Blanking bedId in the stub's first reply row makes the next card lookup return an
        // incomplete record for the rest of this test.
        server.rows("scanCaipianCard").getJSONObject(0).put("bedId", "");
        type(R.id.barcodeTxt, "000100010001");
        click(R.id.inputBarcodeOkBtn);
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
    }

    @Test
    public void aProcessNeedsTheStyleOfAKnownOrder() {
        // With no order and so no style, the process id is refused at once without a lookup.
        type(R.id.proIdTxt, "2");
        click(R.id.inputProIdOkBtn);
        assertEquals("没有款号!", TestSupport.dialogMessage());
        click(R.id.chooseProBtn);
        // The picker is blocked for the same reason: no intent is started.
        assertEquals(null, shadowOf(act).getNextStartedActivity());

        // M009 is not in the server's data; the failure shows as a toast and the style stays
        // empty.
        type(R.id.makeIdTxt, "M009");
        click(R.id.inputMakeIdOkBtn);
        TestSupport.waitUntil(() -> "没有记录或操作失败".equals(TestSupport.toast()));
        assertEquals("", text(R.id.styleCodeTxt));
    }

    @Test
    public void aFailedSaveSaysSoAndLetsTheWorkerTryAgain() {
        type(R.id.barcodeTxt, "000100010001");
        click(R.id.inputBarcodeOkBtn);
        TestSupport.waitUntil(() -> text(R.id.lotTxt).equals("1"));
        typeProcess("2", "车缝");
        type(R.id.qtyTxt, "12");
        // Stopping the server here makes the save's request fail, which gives the
        // communication-error dialog.
        server.stop();
        click(R.id.saveBtn);
        TestSupport.waitUntil(() -> "错误:通讯失败,请稍后再试!".equals(TestSupport.dialogMessage()));
        // After a failed save the save button stays visible and the lot is kept, so the same entry
        // can be saved again without retyping.
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
        assertEquals("1", text(R.id.lotTxt));
    }
}
