/*
 * Covers the manager-authorisation screen with user 1001 logged in against a TicketServerStub. The
 * screen is built through an ActivityController so that one test can drive it through pause, stop
 * and destroy. Results come back with a "ren" extra, which is "1" when granted and empty on
 * cancel; the ren helper joins the result code and that extra for one-line assertions. The message
 * path works in steps: callBtn starts MessageChooseManagerActivity, the chosen manager is sent a
 * request through sendOneMessage, and a background loop then polls loopMessageStatus until the
 * server's row shows the request accepted.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.message.MessageChooseManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.TicketServerStub;

/** 核对密码: the manager's password is checked, or a manager is chosen and asked by message and the answer awaited. */
@RunWith(RobolectricTestRunner.class)
public class TicketCheckManagerPasswordActivityTest {
    private TicketServerStub server;
    /**
     * Kept so that a test can move the screen through its lifecycle, not just read the activity.
     */
    private ActivityController<TicketCheckManagerPasswordActivity> screen;
    private TicketCheckManagerPasswordActivity act;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        screen = Robolectric.buildActivity(TicketCheckManagerPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketCheckManagerPasswordActivity.class)).setup();
        act = screen.get();
    }

    @After
    public void tearDown() {
        // Sets allowLoop to the same "0" the screen holds once polling has ended (see the accept
        // test), before the server goes away.
        act.allowLoop = "0";
        server.stop();
    }

    private String ren() {
        // A grant reads as RESULT_OK (-1) followed by " 1"; a cancel reads "-1 " because ren is
        // set to an empty string, not left out.
        return shadowOf(act).getResultCode() + " " + shadowOf(act).getResultIntent().getStringExtra("ren");
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheManagersPasswordGrants() {
        ((EditText) act.findViewById(R.id.passwordTxt)).setText("999");
        // The server rejects 999, so the screen stays open and shows a toast.
        act.findViewById(R.id.okBtn).performClick();
        TestSupport.waitUntil(() -> TestSupport.toast() != null);
        assertEquals("没有记录或操作失败", TestSupport.toast());
        assertFalse(act.isFinishing());
        ((EditText) act.findViewById(R.id.passwordTxt)).setText("123");
        act.findViewById(R.id.okBtn).performClick();
        TestSupport.waitUntil(act::isFinishing);
        assertEquals(Activity.RESULT_OK + " 1", ren());
        // Index 1 is checked because the failed 999 attempt was call 0.
        assertEquals("123", server.calls("checkManagerPassword").get(1).get("password"));
    }

    @Test
    public void cancelGrantsNothing() {
        act.findViewById(R.id.cancelBtn).performClick();
        assertTrue(act.isFinishing());
        // Cancel also returns RESULT_OK, only with an empty ren, so callers must look at ren
        // rather than the result code.
        assertEquals(Activity.RESULT_OK + " ", ren());
    }

    @Test
    public void aChosenManagerIsAskedByMessageAndTheirYesIsHandedBack() throws Exception {
        act.findViewById(R.id.callBtn).performClick();
        Intent toChoose = shadowOf(act).getNextStartedActivity();
        // The chooser is built from the exact intent the screen started, so it receives whatever
        // the screen put in it.
        MessageChooseManagerActivity choose = Robolectric.buildActivity(MessageChooseManagerActivity.class, toChoose).setup().get();
        ListView managers = choose.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> managers.getAdapter() != null);
        // The server offers a single manager.
        assertEquals(1, managers.getAdapter().getCount());
        choose.findViewById(R.id.okBtn).performClick();
        // OK is refused until a manager has been picked.
        assertEquals("未选择组长!", TestSupport.dialogMessage());
        // Selects position 0 without a real row view.
        managers.performItemClick(null, 0, 0);
        choose.findViewById(R.id.okBtn).performClick();
        assertEquals("9001 李四", shadowOf(choose).getResultIntent().getStringExtra("empId") + " "
                + shadowOf(choose).getResultIntent().getStringExtra("empName"));
        // Hands the chooser's result back to the waiting screen, as the system would.
        shadowOf(act).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // Once the result arrives the screen sends the request and shows the wait label; callBtn
        // is hidden so that a second request cannot be made.
        TestSupport.waitUntil(() -> act.findViewById(R.id.waitLbl).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.callBtn).getVisibility());
        Map<String, String> sent = server.calls("sendOneMessage").get(0);
        // Message type 2, the request text, sender 1001, recipient 9001 and requestStatus 0, which
        // marks the request as still pending.
        assertEquals("2 请求授权修改工序 1001 9001 0", sent.get("messageType") + " " + sent.get("messageData") + " "
                + sent.get("makeUserid") + " " + sent.get("recUserid") + " " + sent.get("requestStatus"));
        TestSupport.waitUntil(() -> !server.calls("loopMessageStatus").isEmpty());
        // Accepting while the request is still pending does nothing.
        act.findViewById(R.id.acceptBtn).performClick();
        assertFalse(act.isFinishing());

        // The manager accepts the request in the message centre.
        JSONArray messages = server.rows("getNewMessage");
        // Edits the server's stored rows in place, so the next poll sees requestStatus "1" for the
        // row just sent, matched by its rowId.
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("rowId").equals(sent.get("rowId"))) m.put("requestStatus", "1");
        }
        // The poll seeing the accepted status is what shows acceptBtn and sets allowLoop to "0".
        TestSupport.waitUntil(() -> act.findViewById(R.id.acceptBtn).getVisibility() == View.VISIBLE);
        assertEquals("0", act.allowLoop);
        act.findViewById(R.id.acceptBtn).performClick();
        // Accepting now returns the same grant as a correct password.
        assertEquals(Activity.RESULT_OK + " 1", ren());
    }

    @Test
    public void leavingTheScreenWhileWaitingEndsThePolling() throws Exception {
        act.findViewById(R.id.callBtn).performClick();
        Intent toChoose = shadowOf(act).getNextStartedActivity();
        // Skips the chooser and feeds the screen a chosen manager directly.
        shadowOf(act).receiveResult(toChoose, Activity.RESULT_OK, new Intent().putExtra("empId", "9001").putExtra("empName", "李四"));
        TestSupport.waitUntil(() -> !server.calls("loopMessageStatus").isEmpty());
        // Taking the screen all the way to destroy is what has to end the polling thread.
        screen.pause().stop().destroy();
        // The timeout makes a thread that is still running fail the assertion instead of hanging
        // the test.
        act.loopThread.join(5000);
        assertFalse("the polling thread ends with the screen", act.loopThread.isAlive());
    }
}
