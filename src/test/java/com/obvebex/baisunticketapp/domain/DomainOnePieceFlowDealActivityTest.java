/*
 * Tests the one-piece-flow screen. A typed card code is looked up through scanCaipianCard and
 * fills the ticket fields. Saving sends saveOnePiece and empties those fields, so the card has to
 * be scanned again before it can be withdrawn through unSaveOnePiece. The card can also come back
 * as the result of the scanning activity. The tests also cover codes and tickets that are refused
 * before any request is sent, a card missing its bed, and a lost connection during save.
 */
package com.obvebex.baisunticketapp.domain;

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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

/** 单件流记件: a ticket's pieces are saved, and withdrawn again. */
@RunWith(RobolectricTestRunner.class)
public class DomainOnePieceFlowDealActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // The stub is started inside each test or helper, hence the null check.
        if (server != null) server.stop();
    }

    /**
     * Reads the current text of one of the screen's TextViews.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Starts the stub, logs in, types the card and confirms it. A non-empty qtyTxt is taken as the
     * sign that the lookup reply has been applied.
     */
    private DomainOnePieceFlowDealActivity withTicket(String card) {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "1");
        DomainOnePieceFlowDealActivity act = Robolectric.buildActivity(DomainOnePieceFlowDealActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText(card);
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> text(act, R.id.qtyTxt).length() > 0);
        return act;
    }

    @Test
    public void aPieceIsSavedAndWithdrawn() {
        DomainOnePieceFlowDealActivity act = withTicket("000100010002");
        // In the stub data this card is lot 2.
        assertEquals("2", text(act, R.id.lotTxt));
        act.findViewById(R.id.saveBtn).performClick();
        // The save reply arrives asynchronously, so the test waits for the success dialog before
        // reading the recorded call.
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveOnePiece").get(0);
        assertEquals("M001", saved.get("makeId"));
        assertEquals("S01", saved.get("style"));
        assertEquals("2", saved.get("lotId"));
        assertEquals("15", saved.get("qty"));
        assertEquals("0", saved.get("proId"));
        // After a successful save the lot field is emptied.
        assertEquals("", text(act, R.id.lotTxt));

        // scanCaipianBtn starts another activity, and its "result" extra is handed back as the
        // scanned card code.
        act.findViewById(R.id.scanCaipianBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "000100010002"));
        TestSupport.waitUntil(() -> "2".equals(text(act, R.id.lotTxt)));
        act.findViewById(R.id.cancelBtn).performClick();
        TestSupport.waitUntil(() -> "操作成功!".equals(TestSupport.dialogMessage()));
        assertEquals("2", server.calls("unSaveOnePiece").get(0).get("lotId"));
        // After the withdrawal the save button is visible again.
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
    }

    @Test
    public void aShortCodeOrNoTicketIsRefused() throws Exception {
        // No login is done here; the stub only records whether any request is sent.
        server = TestSupport.startServer();
        DomainOnePieceFlowDealActivity act = Robolectric.buildActivity(DomainOnePieceFlowDealActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText("1234567");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("没有床次!", TestSupport.dialogMessage());
        act.findViewById(R.id.cancelBtn).performClick();
        assertEquals("没有床次!", TestSupport.dialogMessage());
        assertTrue(server.calls("scanCaipianCard").isEmpty());
        assertTrue(server.calls("saveOnePiece").isEmpty() && server.calls("unSaveOnePiece").isEmpty());

        // Copies the stub's first card row, gives it a new cardNo and blanks its bedId, then
        // appends it. Looking up that card brings the incomplete-data dialog and leaves the lot
        // field empty.
        server.rows("scanCaipianCard").put(new JSONObject(server.rows("scanCaipianCard").getJSONObject(0).toString())
                .put("cardNo", "000100019999").put("bedId", ""));
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText("000100019999");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        assertEquals("", text(act, R.id.lotTxt));
    }

    @Test
    public void aLostConnectionIsToldAndTheButtonsComeBack() {
        DomainOnePieceFlowDealActivity act = withTicket("000100010001");
        // Stopping the stub after the ticket has loaded makes the save request fail. The error
        // dialog appears, the save button comes back and lot "1" is kept.
        server.stop();
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "错误:通讯失败,请稍后再试!".equals(TestSupport.dialogMessage()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
        assertEquals("1", text(act, R.id.lotTxt));
    }
}
