/*
 * Tests the two-step call-a-team-leader flow. MessageCallManagerActivity lists leaders from the
 * stub server and passes the chosen one on an intent to MessageCallManagerContentActivity, which
 * copies a common phrase into its text field and sends it. The first test follows the flow to the
 * sendOneMessage parameters and the success dialog. The second checks that each screen refuses to
 * go on without its choice, and that no message is sent.
 */
package com.obvebex.baisunticketapp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class MessageCallManagerActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void aTeamLeaderIsChosenAndACommonPhraseIsSent() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        MessageCallManagerActivity choose = Robolectric.buildActivity(MessageCallManagerActivity.class).setup().get();
        ListView managers = choose.findViewById(R.id.listView);
        // The leader list loads asynchronously, so the test waits for the adapter before counting
        // the single leader.
        TestSupport.waitUntil(() -> managers.getAdapter() != null);
        assertEquals(1, managers.getAdapter().getCount());
        shadowOf(managers).performItemClick(0);
        // After the item click, OK starts the content screen with the chosen leader and finishes
        // the chooser.
        choose.findViewById(R.id.okBtn).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertTrue(choose.isFinishing());

        MessageCallManagerContentActivity content =
                Robolectric.buildActivity(MessageCallManagerContentActivity.class, next).setup().get();
        ListView phrases = content.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> phrases.getAdapter() != null);
        // Clicking phrase row 1 copies its text into inputTxt, and that text is what gets sent.
        shadowOf(phrases).performItemClick(1);
        assertEquals("机器坏了", ((EditText) content.findViewById(R.id.inputTxt)).getText().toString());
        content.findViewById(R.id.okBtn).performClick();
        TestSupport.waitUntil(() -> "呼叫组长发送消息成功!".equals(TestSupport.dialogMessage()));

        // The message goes to leader 9001 from user 1001 with messageType "1", and messageData
        // holds the phrase text.
        Map<String, String> sent = server.calls("sendOneMessage").get(0);
        assertEquals("9001", sent.get("recUserid"));
        assertEquals("李四", sent.get("recUsername"));
        assertEquals("机器坏了", sent.get("messageData"));
        assertEquals("1001", sent.get("makeUserid"));
        assertEquals("1", sent.get("messageType"));
        // Confirming the success dialog finishes the content screen; idling the looper runs the
        // click's posted work first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.isFinishing());
    }

    @Test
    public void noLeaderOrNoPhraseIsRefused() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        MessageCallManagerActivity choose = Robolectric.buildActivity(MessageCallManagerActivity.class).setup().get();
        choose.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择组长!", TestSupport.dialogMessage());
        assertEquals(null, shadowOf(choose).getNextStartedActivity());

        // The intent carries the extras the chooser would set, so the content screen can be tested
        // without choosing a leader.
        Intent intent = new Intent().putExtra("empId", "9001").putExtra("empName", "李四");
        MessageCallManagerContentActivity content =
                Robolectric.buildActivity(MessageCallManagerContentActivity.class, intent).setup().get();
        content.findViewById(R.id.okBtn).performClick();
        assertEquals("未录入短语!", TestSupport.dialogMessage());
        assertTrue(server.calls("sendOneMessage").isEmpty());
    }
}
