/*
 * Tests the 领货登记 screen opened from MainActivity's home tab: how the worker is chosen and what is
 * passed on when a bundle ticket is scanned or typed. The static scan helper runs the real
 * CaptureActivity on the intent the caller just fired. It types a code into that screen's form,
 * confirms it, and delivers the scanner's own result code and intent back to the caller.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 领货登记: the worker is the logged-in one (本人) or a scanned id; a scanned ticket goes on for that worker. */
@RunWith(RobolectricTestRunner.class)
public class TicketEmpAlloActivityTest {
    private TicketServerStub server;
    private TicketEmpAlloActivity act;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so that work MainActivity posted during setup runs before its
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.empAlloScanBtn).performClick();
        // Built from the captured intent so the screen gets MainActivity's extras.
        act = Robolectric.buildActivity(TicketEmpAlloActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the scanner stand-in the caller just opened: the code is typed, 确定 hands it back to the caller. */
    static void scan(Activity caller, String code) {
        // Must be called right after the caller starts the scanner; otherwise this is some other
        // intent or null, and the class check or getComponent fails.
        Intent toScanner = shadowOf(caller).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        // The form is found by position: the content view's first child is a ViewGroup whose child
        // 0 is the code field and child 1 the confirm button, so a change to CaptureActivity's
        // layout breaks this.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // The scanner's result is passed on unchanged to the caller's onActivityResult.
        shadowOf(caller).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedTicketGoesOnForTheWorkerShown() {
        // meBtn makes the logged-in worker the one shown before the scan.
        act.findViewById(R.id.meBtn).performClick();
        act.findViewById(R.id.scanBtn).performClick();
        scan(act, "000100010001");
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketEmpAlloScanedActivity.class.getName(), intent.getComponent().getClassName());
        // The four extras are joined with spaces so that one assertEquals covers them all; a
        // scanned ticket carries way "2".
        assertEquals("000100010001 2 1001 张三", intent.getStringExtra("barcode") + " " + intent.getStringExtra("way")
                + " " + intent.getStringExtra("empId") + " " + intent.getStringExtra("empName"));

        act.findViewById(R.id.scanEmpBtn).performClick();
        // A scanned worker id triggers a server lookup; the wait is for the returned name.
        scan(act, "1002");
        TestSupport.waitUntil(() -> "王五".equals(TicketInputActivityTest.text(act, R.id.empNameTxt)));
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText("000100010002");
        // A typed barcode also opens the next screen, now carrying the newly scanned worker.
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        intent = shadowOf(act).getNextStartedActivity();
        assertEquals("1002 王五", intent.getStringExtra("empId") + " " + intent.getStringExtra("empName"));
    }
}
