/*
 * Robolectric tests for the store-in screen. Cards are scanned or typed, each one checked with
 * checkStorein, and lots can also be added by choosing an order and then lots from it. Saving
 * sends all rows in one saveStorein call and then asks checkMakeFinish about their orders. Every
 * test logs in as worker 1001 against a fresh stub server. The list's adapter count runs one above
 * the number of cards: one card shows 2 and an emptied list shows 1.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseLotIdEmpAlloActivity;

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
public class DomainStoreinActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theLotPickerOpenedWithoutAnOrderIgnoresOk() {
        // Started without an order in its intent, the lot picker ignores OK and stays open.
        CommonChooseLotIdEmpAlloActivity picker = Robolectric.buildActivity(CommonChooseLotIdEmpAlloActivity.class).setup().get();
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(!picker.isFinishing());
    }

    /**
     * Types a card into the barcode field and confirms it, the same path a scanner result takes.
     */
    private static void scan(DomainStoreinActivity act, String card) {
        type(act, R.id.barcodeTxt, card);
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
    }

    @Test
    public void scannedAndChosenLotsAreCheckedStoredInAndTheirOrdersChecked() {
        DomainStoreinActivity act = Robolectric.buildActivity(DomainStoreinActivity.class).setup().get();
        ListView rows = act.findViewById(R.id.listView);
        scan(act, "000100010001");
        // The card is checked on the server before its row appears, so the test waits for the list
        // to grow.
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("000100010001", server.calls("checkStorein").get(0).get("rfidCardNo"));
        assertEquals(2, rows.getAdapter().getCount());

        act.findViewById(R.id.chooseMakeIdBtn).performClick();
        ShadowActivity.IntentForResult toMake = shadowOf(act).getNextStartedActivityForResult();
        // Answering the order picker makes the screen open the lot picker at once, for the chosen
        // order M001.
        shadowOf(act).receiveResult(toMake.intent, Activity.RESULT_OK, new Intent().putExtra("makeId", "M001"));
        ShadowActivity.IntentForResult toLots = shadowOf(act).getNextStartedActivityForResult();
        // The lot picker is built from the screen's own request intent, so it receives the makeId
        // the screen passed.
        CommonChooseLotIdEmpAlloActivity picker =
                Robolectric.buildActivity(CommonChooseLotIdEmpAlloActivity.class, toLots.intent).setup().get();
        ListView lots = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> lots.getAdapter() != null);
        // Ticks the lot at adapter position 2. Its card is 000100010002, which the later scan
        // finds already listed.
        lots.getAdapter().getView(2, null, lots).findViewById(R.id.chooseCheckBox).performClick();
        picker.findViewById(R.id.okBtn).performClick();
        // The picker's real result intent is handed back to the screen, which adds the chosen lot
        // as one more row.
        shadowOf(act).receiveResult(toLots.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, rows.getAdapter().getCount());
        scan(act, "000100010002");
        assertEquals("the chosen lot's card is found", "重复记录.", TestSupport.dialogMessage());

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveStorein").get(0);
        // The rows are sent as "card,quantity;" pairs: 20 for the scanned card and 15 for the
        // chosen lot.
        assertEquals("000100010001,20;000100010002,15;", saved.get("rfidCardNo"));
        assertEquals("1001 张三", saved.get("empId") + " " + saved.get("empName"));
        // The record id ends with the logged-in worker's id after a dash.
        assertTrue(saved.get("id").endsWith("-1001"));
        // After saving, one "order,value;" entry per stored row is sent to checkMakeFinish; here
        // both rows belong to M001.
        assertEquals("M001,1;M001,1;", server.calls("checkMakeFinish").get(0).get("rfidCardNo"));
        assertEquals(1, rows.getAdapter().getCount());
        // The list is cleared after the save, and the save button is visible again for the next
        // batch.
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
    }

    @Test
    public void aShortOrRepeatedCardIsRefusedAndARowCanBeRemoved() {
        DomainStoreinActivity act = Robolectric.buildActivity(DomainStoreinActivity.class).setup().get();
        ListView rows = act.findViewById(R.id.listView);
        // A 7-character card is refused locally, and a save with no cards sends nothing.
        scan(act, "1234567");
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        act.findViewById(R.id.saveBtn).performClick();
        assertTrue(server.calls("saveStorein").isEmpty());

        scan(act, "000100010002");
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
        scan(act, "000100010002");
        assertEquals("重复记录.", TestSupport.dialogMessage());
        // The repeated card is caught on the device, so checkStorein runs only once.
        assertEquals(1, server.calls("checkStorein").size());

        // Selecting position 1 marks the card's row as the one deleteBtn removes.
        rows.performItemClick(null, 1, 1);
        act.findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, rows.getAdapter().getCount());
    }
}
