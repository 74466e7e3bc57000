/*
 * Checks the registration query screen opened from its tab. Scanning a card opens
 * TicketRegProListActivity, which sends getRegProList with the card's make, bed, style and lot and
 * lists the rows of the reply. A second scan of the same card opens the list again without the
 * thread count growing much, which is how the test shows the screen's request queue is reused.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.domain.DomainFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.ticket.TicketRegProListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 查询记账信息: a scanned card opens its registrations (TicketRegProListActivity). */
@RunWith(RobolectricTestRunner.class)
public class DomainQueryRegProListActivityTest {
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
    public void aScannedTicketsRegistrationsAreListed() {
        DomainQueryRegProListActivity act = Robolectric.buildActivity(DomainQueryRegProListActivity.class,
                fromTab(R.id.queryRegProListBtn)).setup().get();
        scan(act, "000100010001");
        TicketRegProListActivity regs = next(act, TicketRegProListActivity.class);
        ListView list = list(regs, R.id.pListView);
        // The recorded parameters must equal this map exactly, so any extra or missing key fails
        // the test.
        assertEquals(map("makeId", "M001", "bedId", "1", "styleNo", "S01", "lotId", "1"),
                server.calls("getRegProList").get(0));
        // The reply has three registrations, and row 1 is process 2 with 20 pieces.
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2 车缝 张三 20", text(row, R.id.proIdTxt) + " " + text(row, R.id.proNameTxt) + " "
                + text(row, R.id.empNameTxt) + " " + text(row, R.id.qtyTxt));

        // The thread count is taken after the first lookup, so only what the second scan adds is
        // measured.
        long threads = TestSupport.volleyThreads();
        scan(act, "000100010001");
        started(act, TicketRegProListActivity.class);
        assertTrue("a second lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }
}
