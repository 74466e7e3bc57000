/*
 * Robolectric tests for typing a ticket by hand on TicketInputActivity, opened from MainActivity's
 * inputBarcodeBtn, and for following its intent into TicketEmpAlloScanedActivity through the card
 * lookup and the save. The logged-in worker 1001 is used throughout, and the server started in
 * setUp records every call so that each step's request can be checked.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.TicketServerStub;

/** 手工录入: a typed ticket opens the scanned-ticket screen for the logged-in worker (way 1). */
@RunWith(RobolectricTestRunner.class)
public class TicketInputActivityTest {
    private TicketServerStub server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Worker 1001 is the one the scanned screen shows and the save sends.
        TestSupport.loginAs("1001", "张三", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TicketInputActivity openFromHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so that what MainActivity posted on start has run before the
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.inputBarcodeBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TicketInputActivity.class, intent).setup().get();
    }

    /**
     * Package-visible and static so the other screen tests here can import it to read a TextView
     * by id.
     */
    static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void aTypedTicketShowsItsBundleAndProcessAndIsSavedForTheLoggedInWorker() {
        TicketInputActivity input = openFromHomeTab();
        ((EditText) input.findViewById(R.id.barcodeTxt)).setText("000100010001");
        input.findViewById(R.id.okBtn).performClick();
        Intent intent = shadowOf(input).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("way"));
        // The field is emptied once the ticket is handed on.
        assertEquals("", text(input, R.id.barcodeTxt));

        // The screen is built from the started intent, so the typed barcode is the one looked up.
        TicketEmpAlloScanedActivity act = Robolectric.buildActivity(TicketEmpAlloScanedActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> act.serverData != null);
        assertEquals("000100010001", server.calls("scanCaipianCard").get(0).get("cardNo"));
        // The finished process starts as the card's own process, 2.
        assertEquals("S01 M001 1 1 红 M 20 2 车缝 2 1001 张三", String.join(" ",
                text(act, R.id.styleNoTxt), text(act, R.id.makeIdTxt), text(act, R.id.bedIdTxt), text(act, R.id.lotIdTxt),
                text(act, R.id.colorTxt), text(act, R.id.sizeTxt), text(act, R.id.qtyTxt), text(act, R.id.proIdTxt),
                text(act, R.id.proNameTxt), text(act, R.id.finishProTxt), text(act, R.id.empIdTxt), text(act, R.id.empNameTxt)));

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "登记成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveEmpAllo").get(0);
        // The bundle's whole qty, 20, is registered for process 2.
        assertEquals("1001 M001 S01 1 1 2 20", String.join(" ", saved.get("empId"), saved.get("makeId"),
                saved.get("style"), saved.get("bedId"), saved.get("lotId"), saved.get("proIds"), saved.get("qty")));
        // The save stores the finished process under defaultLastFinishPro, where lastProBtn reads
        // it on a later ticket.
        assertEquals("2", Preferences.readString("defaultLastFinishPro", ""));
        // The success dialog's positive button finishes the screen once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aTooShortCodeIsRefusedAndAnEmptyOneIgnored() {
        TicketInputActivity input = openFromHomeTab();
        // An empty field is ignored without a dialog.
        input.findViewById(R.id.okBtn).performClick();
        assertNull(TestSupport.dialogMessage());
        ((EditText) input.findViewById(R.id.barcodeTxt)).setText("0001000");
        // Seven characters, shorter than the twelve-digit tickets, are refused and nothing is
        // started.
        input.findViewById(R.id.okBtn).performClick();
        assertEquals("数据不相符!", TestSupport.dialogMessage());
        assertNull(shadowOf(input).getNextStartedActivity());
    }
}
