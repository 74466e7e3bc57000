/*
 * Tests MessageCenterActivity, which lists the logged-in user's new messages from the stub server.
 * Each message can be marked read, accepted or refused, and the list reloads after every action.
 * The test adds one request row to the stub's getNewMessage data and then works through the rows.
 * confirmAndReload waits for each success dialog, confirms it and waits until the reloaded list
 * has the expected number of rows.
 */
package com.obvebex.baisunticketapp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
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

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Confirms the success dialog showing msg; the screen then reloads and shows count rows. */
    private static void confirmAndReload(ListView list, String msg, int count) {
        // Actions answer asynchronously, so both the dialog and the reload are awaited rather than
        // read right after the click.
        TestSupport.waitUntil(() -> msg.equals(TestSupport.dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static View row(ListView list, int i) {
        // getView with a null convertView builds a fresh row from the adapter, so its buttons can
        // be clicked without the list laying it out.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void newMessagesAreListedSignedReadAcceptedAndRefused() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        // The added row is an unread request (messageType "2", requestStatus "0") with rowId 4; it
        // is the last one handled.
        server.rows("getNewMessage").put(new JSONObject().put("rowId", "4").put("messageType", "2")
                .put("messageData", "请求授权修改工序").put("makeUsername", "张三").put("makeDate", "2024-05-06 09:00")
                .put("recUserid", "9001").put("isRead", "0").put("requestStatus", "0"));
        MessageCenterActivity act = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        assertEquals("9001", server.calls("getNewMessage").get(0).get("recUserid"));
        // sumQtyTxt counts all listed rows, here the stub's rows plus the added one, which make 3.
        assertEquals("3", ((TextView) act.findViewById(R.id.sumQtyTxt)).getText().toString());
        View first = row(list, 0);
        assertEquals("请来车缝一组", ((TextView) first.findViewById(R.id.messageDataTxt)).getText().toString());
        // The first row shows no accept button and the second shows no sign-read button, so each
        // row offers only the actions for its kind.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.acceptBtn).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.signReadBtn).getVisibility());

        // threads is the Volley thread count before the actions, used to check that the screen's
        // request queue is reused.
        long threads = TestSupport.volleyThreads();
        first.findViewById(R.id.signReadBtn).performClick();
        confirmAndReload(list, "标记已读成功!", 2);
        // Each action removes its row: rowId 1 is marked read, then rowId 2 is accepted, then
        // rowId 4 is refused, leaving 2, 1 and 0 rows.
        assertEquals("1", server.calls("signHaveRead").get(0).get("rowId"));

        row(list, 0).findViewById(R.id.acceptBtn).performClick();
        confirmAndReload(list, "同意授权成功!", 1);
        assertEquals("2", server.calls("acceptRequest").get(0).get("rowId"));

        row(list, 0).findViewById(R.id.notAcceptBtn).performClick();
        confirmAndReload(list, "拒绝成功!", 0);
        assertEquals("4", server.calls("notAcceptRequest").get(0).get("rowId"));
        assertEquals("0", ((TextView) act.findViewById(R.id.sumQtyTxt)).getText().toString());
        // Fewer than four new Volley threads across three actions and three reloads shows they did
        // not each create a new queue.
        assertTrue("the actions and the reloads reuse the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }
}
