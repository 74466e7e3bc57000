/*
 * Tests the single-person process screen and the two pickers it uses,
 * CommonChooseLotIdDanRenProActivity and CommonChooseMakeProActivity, against a TicketServerStub
 * with 1001 logged in. The main flow runs as follows: confirm the worker, scan a card to get the
 * order, type or pick a process, and open the lot picker, which queries getLotList_danRenPro. The
 * picker returns the ticked lots as a delimited "datas" string, and saving then sends them through
 * saveDanRenPro. The pickers take their query from the App fields tempPara1..3, tempStyleNoPara
 * and tempEmpIdPara, which the calling screen fills. Tests that build a picker on its own
 * therefore set those fields first.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseLotIdDanRenProActivity;
import com.obvebex.baisunticketapp.common.CommonChooseMakeProActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketDanRenProActivityTest {
    private TicketServerStub server;
    /**
     * The App returned by loginAs; tests set or read the temp fields that pass parameters between
     * screens.
     */
    private App app;

    @Before
    public void start() {
        server = TestSupport.startServer();
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the text of any TextView as a String; shared with other tests since it is public and
     * static.
     */
    public static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    public static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void aProcessIsBuiltFromAScannedTicketAndChosenLotsAndSaved() {
        TicketDanRenProActivity act = Robolectric.buildActivity(TicketDanRenProActivity.class).setup().get();
        // The logged-in user starts as the worker.
        assertEquals("张三", text(act, R.id.empNameTxt));
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // The card lookup answers asynchronously; card 000100010001 resolves to order M001.
        TestSupport.waitUntil(() -> text(act, R.id.makeIdTxt).equals("M001"));
        type(act, R.id.proNameTxt, "车缝");
        act.findViewById(R.id.chooseLotBtn).performClick();

        // The screen started the lot picker for a result, and its intent carries the query.
        ShadowActivity.IntentForResult toLots = shadowOf(act).getNextStartedActivityForResult();
        CommonChooseLotIdDanRenProActivity picker =
                Robolectric.buildActivity(CommonChooseLotIdDanRenProActivity.class, toLots.intent).setup().get();
        ListView lots = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> lots.getAdapter() != null);
        assertEquals(3, lots.getAdapter().getCount());
        Map<String, String> asked = server.calls("getLotList_danRenPro").get(0);
        // The query uses the order from the card, bed 1 and the typed process name.
        assertEquals("M001 1 车缝", asked.get("makeId") + " " + asked.get("bedId") + " " + asked.get("workProName"));
        // chooseBtn ticks every lot that can be ticked; row 0 cannot be ticked, as the picker test
        // below shows.
        picker.findViewById(R.id.chooseBtn).performClick();
        picker.findViewById(R.id.okBtn).performClick();
        shadowOf(act).receiveResult(toLots.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ListView rows = act.findViewById(R.id.listView);
        // The screen always keeps one base row (see the delete check in the next test), so 3 rows
        // here means two lots came back, matching the two cards sent on save.
        assertEquals(3, rows.getAdapter().getCount());
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("saveDanRenPro").get(0);
        // Each lot adds its card number and quantity ended by ";", so the two lots with 20 and 15
        // give this string.
        assertEquals("000100010001,20;000100010002,15;", sent.get("cardNo"));
        assertEquals("M001", sent.get("makeId"));
        assertEquals("1001", sent.get("empId"));
        // wayMemo holds a fixed tag followed by the operator's name and id.
        assertEquals("[单人工序] 操作员:张三,1001", sent.get("wayMemo"));
        // Saving clears the lots and leaves only the base row.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void theWorkerAndTheCardAreCheckedBeforeTheServerIsAsked() throws Exception {
        TicketDanRenProActivity act = Robolectric.buildActivity(TicketDanRenProActivity.class).setup().get();
        // No order has been scanned yet, so the process picker is refused.
        act.findViewById(R.id.chooseStyleProBtn).performClick();
        assertEquals("没有款号!", TestSupport.dialogMessage());
        // Deleting leaves the base row in place, so rowList never drops below one entry.
        act.findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, act.rowList.size());
        // Removes the worker, so the checks that follow run with none set.
        act.findViewById(R.id.delEmpBtn).performClick();
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        assertEquals("请录入工号!", TestSupport.dialogMessage());
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // Card scanning requires a worker first.
        assertEquals("请先录入工号!", TestSupport.dialogMessage());
        act.findViewById(R.id.saveBtn).performClick();
        // Save runs the same worker check before anything else.
        assertEquals("未录工号!", TestSupport.dialogMessage());

        type(act, R.id.empIdTxt, "1002");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.empNameTxt).equals("王五"));
        type(act, R.id.barcodeTxt, "1234567");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // A 7-digit code is refused locally, without asking the server.
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        act.findViewById(R.id.chooseLotBtn).performClick();
        assertEquals("未选择数据!", TestSupport.dialogMessage());
        // None of the refused inputs reached scanCaipianCard.
        assertTrue(server.calls("scanCaipianCard").isEmpty());

        // Blanking lotId in the server's first card row makes the next scan return incomplete
        // data; put can throw JSONException, hence the throws clause.
        server.rows("scanCaipianCard").getJSONObject(0).put("lotId", "");
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        // The incomplete card is refused, and no order is filled in.
        assertEquals("", text(act, R.id.makeIdTxt));
    }

    @Test
    public void myProcessIsFilledInOrChosenFromTheWorkersProcesses() {
        TicketDanRenProActivity act = Robolectric.buildActivity(TicketDanRenProActivity.class).setup().get();
        act.findViewById(R.id.myProBtn).performClick();
        // myProBtn asks the server before opening the chooser, so the test waits for the started
        // intent to appear.
        TestSupport.waitUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        assertEquals("com.obvebex.baisunticketapp.common.CommonChooseEmpProActivity",
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The worker's id is passed to the chooser through App.tempEmpIdPara.
        assertEquals("1001", app.tempEmpIdPara);

        type(act, R.id.empIdTxt, "1002");
        act.findViewById(R.id.myProBtn).performClick();
        // For worker 1002 the process name is filled in directly and no chooser is opened.
        TestSupport.waitUntil(() -> text(act, R.id.proNameTxt).equals("锁边"));
    }

    @Test
    public void theLotPickerReturnsOnlyTheTickedLots() {
        // The picker is built without the screen, so the order, bed and process are placed on App
        // as the screen would place them.
        app.tempPara1 = "M001";
        app.tempPara2 = "1";
        app.tempPara3 = "车缝";
        CommonChooseLotIdDanRenProActivity picker =
                Robolectric.buildActivity(CommonChooseLotIdDanRenProActivity.class).setup().get();
        ListView lots = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> lots.getAdapter() != null);
        picker.findViewById(R.id.chooseBtn).performClick();
        // unChooseBtn clears every tick, so OK finds nothing ticked and refuses with a toast.
        picker.findViewById(R.id.unChooseBtn).performClick();
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择数据.", TestSupport.toast());

        // Row 0 has its checkbox hidden, so it can never be ticked.
        assertEquals(View.INVISIBLE, lots.getAdapter().getView(0, null, lots).findViewById(R.id.chooseCheckBox).getVisibility());
        // Ticks row 2 only.
        lots.getAdapter().getView(2, null, lots).findViewById(R.id.chooseCheckBox).performClick();
        picker.findViewById(R.id.okBtn).performClick();
        // One lot gives its fields joined by commas, including order M001, bed 1, style S01 and
        // card 000100010002, then a trailing comma and ";" so that several lots simply run
        // together.
        assertEquals("M001,1,S01,2,蓝,L,15,2,车缝,000100010002,;",
                shadowOf(picker).getResultIntent().getStringExtra("datas"));
    }

    @Test
    public void openedWithoutAnOrderTheLotAndProcessPickersDoNothing() {
        CommonChooseLotIdDanRenProActivity lots =
                Robolectric.buildActivity(CommonChooseLotIdDanRenProActivity.class).setup().get();
        lots.findViewById(R.id.chooseBtn).performClick();
        lots.findViewById(R.id.unChooseBtn).performClick();
        lots.findViewById(R.id.okBtn).performClick();
        assertTrue(!lots.isFinishing());

        CommonChooseMakeProActivity pros = Robolectric.buildActivity(CommonChooseMakeProActivity.class).setup().get();
        type(pros, R.id.inputTxt, "锁");
        pros.findViewById(R.id.okBtn).performClick();
        // The process picker with no order refuses OK even after text has been typed.
        assertEquals("未选择工序!", TestSupport.toast());
    }

    @Test
    public void theOrderProcessPickerFiltersAndReturnsItsChoice() {
        // Style, order and bed for the process query.
        app.tempStyleNoPara = "S01";
        app.tempPara1 = "M001";
        app.tempPara2 = "1";
        CommonChooseMakeProActivity picker = Robolectric.buildActivity(CommonChooseMakeProActivity.class).setup().get();
        ListView pros = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> pros.getAdapter() != null);
        assertEquals(3, pros.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.toast());

        type(picker, R.id.inputTxt, "锁");
        // Typing filters the list as the text changes; one process contains the typed character.
        assertEquals(1, pros.getAdapter().getCount());
        pros.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        // The returned id and name come from the filtered row, so positions refer to the filtered
        // list and not to the original three.
        assertEquals("3 锁边", shadowOf(picker).getResultIntent().getStringExtra("proId") + " "
                + shadowOf(picker).getResultIntent().getStringExtra("proName"));
    }
}
