/*
 * Checks the rework records screen opened from its tab. The stub's two records are listed with a
 * total of 3, and the second row's fields are checked as one joined string. Each row action
 * (accept, reject, withdraw) goes through rowAction with its endpoint and the reload endpoint
 * getReworkList. Each action returns "2", the value shown in the row's idTxt. The thread count
 * before and after shows that the actions and reloads share the screen's request queue.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.domain.DomainFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 返工记录: the list, its total and each row's actions. */
@RunWith(RobolectricTestRunner.class)
public class DomainReworkListActivityTest {
    private TicketServerStub server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reworkRecordsAreListedAndMarkedFinishedBadOrWithdrawn() {
        DomainReworkListActivity act = Robolectric.buildActivity(DomainReworkListActivity.class,
                fromTab(R.id.reworkBtn)).setup().get();
        ListView list = list(act, R.id.listView);
        // Two records are listed, and their quantities total 3 in sumQtyTxt.
        assertEquals(2, list.getCount());
        assertEquals("3", text(act, R.id.sumQtyTxt));
        View row = list.getAdapter().getView(1, null, list);
        // Row 1's six text fields are joined with "|" so one assertion covers them all.
        assertEquals("王五|3-锁边|款号:S01|2|M001-1-2-蓝-L|2024-05-06-线头-1", text(row, R.id.empNameTxt) + "|"
                + text(row, R.id.proNameTxt) + "|" + text(row, R.id.styleCodeTxt) + "|" + text(row, R.id.idTxt)
                + "|" + text(row, R.id.dataTxt) + "|" + text(row, R.id.data2Txt));

        // The count is taken before the three actions so that the assertion below measures only
        // what they add.
        long threads = TestSupport.volleyThreads();
        // The same row view is reused for all three actions, and each action's endpoint is paired
        // with the getReworkList reload.
        assertEquals("2", rowAction(server, list, row, R.id.acceptBtn, "reworkFinish", "getReworkList"));
        assertEquals("2", rowAction(server, list, row, R.id.notAcceptBtn, "reworkBad", "getReworkList"));
        assertEquals("2", rowAction(server, list, row, R.id.cancelBtn, "unSaveRework", "getReworkList"));
        assertTrue("the actions and reloads reuse the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }
}
