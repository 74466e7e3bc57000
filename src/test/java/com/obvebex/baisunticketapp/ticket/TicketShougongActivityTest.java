/*
 * Robolectric tests for hand counting on TicketShougongActivity, built directly rather than from
 * the home tab. A save needs a worker from meBtn, an order, a process looked up by id and a
 * quantity. The order can be typed and looked up, picked in CommonChooseMakeIdActivity or taken
 * from a scanned card. The request goes to saveShougong for a typed or picked order and to
 * saveDuoren for a scanned card. Each step waits for the text a lookup fills in before going on.
 */
package com.obvebex.baisunticketapp.ticket;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.text;
import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.CheckBox;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseMakeIdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketShougongActivityTest {
    /**
     * Nulled by the test that stops it, so stopServer skips it then.
     */
    private TicketServerStub server;
    private App app;

    @Before
    public void start() {
        server = TestSupport.startServer();
        // Kept so a test can set appPara23 before the screen is built.
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Me as the worker, then an order typed and a process looked up. */
    private TicketShougongActivity orderAndProcess(String proId, String proName) {
        TicketShougongActivity act = Robolectric.buildActivity(TicketShougongActivity.class).setup().get();
        act.findViewById(R.id.meBtn).performClick();
        type(act, R.id.makeIdTxt, "M001");
        act.findViewById(R.id.inputMakeIdOkBtn).performClick();
        // Waiting for S01 marks the order lookup as answered.
        TestSupport.waitUntil(() -> text(act, R.id.styleCodeTxt).equals("S01"));
        // A typed order comes with bed 1 and lot 0, and that lot 0 is what the save sends.
        assertEquals("1 0", text(act, R.id.bedIdTxt) + " " + text(act, R.id.lotTxt));
        type(act, R.id.proIdTxt, proId);
        act.findViewById(R.id.inputProIdOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.proNameTxt).equals(proName));
        return act;
    }

    @Test
    public void aTypedQuantityIsSavedForTheWorkerProcessAndOrder() {
        TicketShougongActivity act = orderAndProcess("2", "车缝");
        type(act, R.id.qtyTxt, "5");
        type(act, R.id.empIdTxt, "1002");
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("an id edited after its lookup is refused", "没有工号!", TestSupport.dialogMessage());
        // Pressing meBtn again restores the accepted id, so the next save goes through.
        act.findViewById(R.id.meBtn).performClick();
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("saveShougong").get(0);
        // The save sends the order, bed and style from the lookup, lot 0, process 2 and its name,
        // the typed qty 5 and the worker.
        assertEquals("M001 1 S01 0 2 车缝 5 1001", sent.get("makeId") + " " + sent.get("bedId") + " " + sent.get("style")
                + " " + sent.get("lotId") + " " + sent.get("proId") + " " + sent.get("proName") + " " + sent.get("qty")
                + " " + sent.get("empId"));
        // wayMemo joins a fixed label with the operator's name and id.
        assertEquals("[组长记数] 操作员:张三,1001", sent.get("wayMemo"));
        // A successful save clears the order and the quantity but keeps the worker for the next
        // entry.
        assertEquals("", text(act, R.id.makeIdTxt) + text(act, R.id.qtyTxt));
        assertEquals("1001", text(act, R.id.empIdTxt));
    }

    @Test
    public void anOrderChosenInThePickerBringsItsBedAndStyle() {
        TicketShougongActivity act = Robolectric.buildActivity(TicketShougongActivity.class).setup().get();
        act.findViewById(R.id.meBtn).performClick();
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // The scan sets lot 1; the order picked below then replaces the order, bed and style.
        TestSupport.waitUntil(() -> text(act, R.id.lotTxt).equals("1"));
        act.findViewById(R.id.chooseMakeIdBtn).performClick();
        Intent request = shadowOf(act).getNextStartedActivity();
        CommonChooseMakeIdActivity picker = Robolectric.buildActivity(CommonChooseMakeIdActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        // The picker's result code and data are handed back to the screen.
        shadowOf(act).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("M001 1 S01", text(act, R.id.makeIdTxt) + " " + text(act, R.id.bedIdTxt) + " " + text(act, R.id.styleCodeTxt));

        type(act, R.id.proIdTxt, "2");
        act.findViewById(R.id.inputProIdOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.proNameTxt).equals("车缝"));
        assertEquals("the hand-chosen order asks for the ticket process", "2", server.calls("getStyleProName").get(0).get("proAppWay"));
        type(act, R.id.qtyTxt, "5");
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        // The picked order's bed, 1, is saved through saveShougong.
        assertEquals("1", server.calls("saveShougong").get(0).get("bedId"));
    }

    @Test
    public void aScannedCardsCountIsCappedAtItsQuantityAndSavedAsDuoren() throws Exception {
        TicketShougongActivity act = Robolectric.buildActivity(TicketShougongActivity.class).setup().get();
        act.findViewById(R.id.meBtn).performClick();
        // Row 1 is card 000100010002; blanking its qty makes that scan report incomplete data,
        // while 000100010001 still loads.
        server.rows("scanCaipianCard").getJSONObject(1).put("qty", "");
        type(act, R.id.barcodeTxt, "000100010002");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.lotTxt).equals("1"));
        type(act, R.id.proIdTxt, "3");
        act.findViewById(R.id.inputProIdOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.proNameTxt).equals("锁边"));
        // 21 is over the card's quantity of 20 and is refused before any request.
        type(act, R.id.qtyTxt, "21");
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("错误：录入的数量不能大于该扎裁片的数量!", TestSupport.dialogMessage());

        type(act, R.id.qtyTxt, "20");
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        // A scanned card saves through saveDuoren with its lot 1, process 3 and the typed 20.
        assertEquals("1 3 20", server.calls("saveDuoren").get(0).get("lotId") + " "
                + server.calls("saveDuoren").get(0).get("proId") + " " + server.calls("saveDuoren").get(0).get("qty"));
        assertTrue(server.calls("saveShougong").isEmpty());
    }

    @Test
    public void theProcessMustBeTheOneLookedUpAndADecimalQuantityNeedsItsBox() {
        // Set before the screen is built; with it the decimal box shows.
        app.appPara23 = "1";
        TicketShougongActivity act = orderAndProcess("2", "车缝");
        type(act, R.id.qtyTxt, "");
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("没有数量!", TestSupport.dialogMessage());
        // Without the box ticked, 2.5 is not accepted as a quantity.
        type(act, R.id.qtyTxt, "2.5");
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("数据录入不正确!", TestSupport.dialogMessage());
        type(act, R.id.proIdTxt, "3");
        CheckBox decimal = act.findViewById(R.id.qtyCheckBox);
        assertEquals(View.VISIBLE, decimal.getVisibility());
        decimal.performClick();
        act.findViewById(R.id.saveBtn).performClick();
        // Editing the process id to 3 after looking up 2 is refused, even with the decimal box
        // ticked.
        assertEquals("工序号录入不正确!", TestSupport.dialogMessage());

        type(act, R.id.proIdTxt, "2");
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> !server.calls("saveShougong").isEmpty());
        // With process 2 restored, qty goes out as 2 and the full 2.5 as qtyDec.
        assertEquals("2 2.5", server.calls("saveShougong").get(0).get("qty") + " "
                + server.calls("saveShougong").get(0).get("qtyDec"));
    }

    @Test
    public void aFailedConnectionIsReportedAndSavingCanBeTriedAgain() {
        TicketShougongActivity act = orderAndProcess("2", "车缝");
        type(act, R.id.qtyTxt, "5");
        server.stop();
        // Nulled so that stopServer does not stop it again.
        server = null;
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "错误:通讯失败,请稍后再试!".equals(TestSupport.dialogMessage()));
        // The save button is visible after the failure, so saving can be tried again.
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
    }
}
