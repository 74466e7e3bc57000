/*
 * Checks the scrap-record list. The stub's two rows are shown with a quantity total of 3, and the
 * first row's four texts are built from the record fields. That row's cancel button posts
 * unSaveBaofei with the row id, then the list is reloaded.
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

/** 报废记录: the list, its total and the withdrawal of a row. */
@RunWith(RobolectricTestRunner.class)
public class DomainBaofeiListActivityTest {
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
    public void scrapRecordsAreListedAndWithdrawn() {
        DomainBaofeiListActivity act = Robolectric.buildActivity(DomainBaofeiListActivity.class,
                fromTab(R.id.baofeiBtn)).setup().get();
        ListView list = list(act, R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("3", text(act, R.id.sumQtyTxt));
        // getView with no convertView builds a fresh row view, so its texts can be read without
        // the ListView laying itself out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("款号:S01|1|M001-1-1-红-M|2024-05-06-破洞-1", text(row, R.id.styleCodeTxt) + "|"
                + text(row, R.id.idTxt) + "|" + text(row, R.id.dataTxt) + "|" + text(row, R.id.data2Txt));

        // The Volley thread count is taken before the action; fewer than four new threads
        // afterwards means the withdrawal and the reload did not build a new request queue with
        // its own dispatcher threads.
        long threads = TestSupport.volleyThreads();
        // rowAction returns the id that was sent with unSaveBaofei, and "1" is the first row's id.
        assertEquals("1", rowAction(server, list, row, R.id.cancelBtn, "unSaveBaofei", "getBaofeiList"));
        assertTrue("the withdrawal and the reload reuse the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }
}
