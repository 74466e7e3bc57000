/*
 * Tests the worker-process screens. The employee chooser loads getEmpProList, filters it by name
 * and starts the process chooser with the picked empId, then finishes. The process chooser loads
 * processes, filters them, and posts saveEmpPro with the worker and the picked process. It
 * finishes once the success dialog is confirmed. Both choosers refuse OK while nothing is picked.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.TicketServerStub;

/** 员工工序: a worker is chosen, then a process, and the pair is saved. */
@RunWith(RobolectricTestRunner.class)
public class DomainEmpProChooseEmpActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // Null-checked because each test starts its own server.
        if (server != null) server.stop();
    }

    /**
     * Waits until the screen's reply has given the list an adapter.
     */
    private static ListView loaded(android.app.Activity act) {
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aWorkersProcessIsChosenAndSaved() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        // Adds a fourth employee row, empId 1003, to the stub reply, so four rows show before
        // filtering.
        server.rows("getEmpProList").put(new JSONObject().put("empId", "1003"));
        DomainEmpProChooseEmpActivity emps = Robolectric.buildActivity(DomainEmpProChooseEmpActivity.class).setup().get();
        ListView list = loaded(emps);
        assertEquals(4, list.getAdapter().getCount());
        ((EditText) emps.findViewById(R.id.inputTxt)).setText("王");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        emps.findViewById(R.id.okBtn).performClick();
        Intent it = shadowOf(emps).getNextStartedActivity();
        assertEquals(DomainEmpProChooseProActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1002", it.getStringExtra("empId"));
        // This chooser finishes once it has started the process screen.
        assertTrue(emps.isFinishing());

        DomainEmpProChooseProActivity pros = Robolectric.buildActivity(DomainEmpProChooseProActivity.class, it).setup().get();
        list = loaded(pros);
        assertEquals("王五", ((TextView) pros.findViewById(R.id.cnameTxt)).getText().toString());
        ((EditText) pros.findViewById(R.id.inputTxt)).setText("锁");
        list.performItemClick(null, 0, 0);
        assertEquals("锁边", ((TextView) pros.findViewById(R.id.proTxt)).getText().toString());
        pros.findViewById(R.id.okBtn).performClick();
        // The save is asynchronous; once the dialog shows this text, the reply has been handled.
        TestSupport.waitUntil(() -> "设置成功!".equals(TestSupport.dialogMessage()));

        // The saved pair is read from the stub's record of the request.
        Map<String, String> saved = server.calls("saveEmpPro").get(0);
        assertEquals("1002", saved.get("empId"));
        assertEquals("锁边", saved.get("proId"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button and then draining the main looper lets the dialog's handler
        // finish the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pros.isFinishing());
    }

    @Test
    public void nothingChosenIsRefused() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainEmpProChooseEmpActivity emps = Robolectric.buildActivity(DomainEmpProChooseEmpActivity.class).setup().get();
        loaded(emps);
        emps.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择员工!", TestSupport.dialogMessage());
        assertNull(shadowOf(emps).getNextStartedActivity());

        // The process screen is opened directly with the extras the chooser would send.
        Intent it = new Intent().putExtra("empId", "1002").putExtra("empName", "王五");
        DomainEmpProChooseProActivity pros = Robolectric.buildActivity(DomainEmpProChooseProActivity.class, it).setup().get();
        loaded(pros);
        pros.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        // Nothing is posted when no process is chosen.
        assertTrue(server.calls("saveEmpPro").isEmpty());
    }
}
