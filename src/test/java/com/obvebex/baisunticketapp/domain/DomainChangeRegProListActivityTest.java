/*
 * Tests the registered-quantity screens. The card screen is reached from the main tab by scanning,
 * and the deal screen then lists the card's processes. On the deal screen the quantity is changed
 * with changeRegQty, and a registration of a picked process is withdrawn with unSaveTicket once
 * the manager password is given. appPara10 puts the password screen in front of the quantity
 * change as well.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.domain.DomainFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonInputNumberActivity;
import com.obvebex.baisunticketapp.ticket.TicketCheckManagerPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 修改记账信息: DomainChangeRegProListActivity (the card) and its Deal screen (change quantity, withdraw). */
@RunWith(RobolectricTestRunner.class)
public class DomainChangeRegProListActivityTest {
    private TicketServerStub server;
    private App app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the card screen directly instead of going through the tab, types the card and returns
     * the deal screen, already set up.
     */
    private DomainChangeRegProListDealActivity deal() {
        return lookup(DomainChangeRegProListActivity.class, "000100010001", DomainChangeRegProListDealActivity.class);
    }

    @Test
    public void aScannedTicketsRegisteredQuantityIsChanged() {
        DomainChangeRegProListActivity act = Robolectric.buildActivity(DomainChangeRegProListActivity.class,
                fromTab(R.id.changeRegProListBtn)).setup().get();
        // Scanning rather than typing, so the card comes back through the capture screen's
        // "result" extra.
        scan(act, "000100010001");
        DomainChangeRegProListDealActivity deal = next(act, DomainChangeRegProListDealActivity.class);
        assertEquals("制单号:M001,款号:S01,扎号:1,颜色:红", text(deal, R.id.styleTxt));
        assertEquals(3, list(deal, R.id.pListView).getCount());

        // The thread count before the change bounds the Volley threads that the change may add.
        long threads = TestSupport.volleyThreads();
        click(deal, R.id.changeBtn);
        answer(deal, CommonInputNumberActivity.class, "ren", "18");
        confirm("修改成功!");
        assertTrue("the change reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
        // The quantity change carries only the card fields and qty, with no proId, unlike
        // unSaveTicket below.
        assertEquals(map("makeId", "M001", "bedId", "1", "style", "S01", "lotId", "1", "qty", "18"),
                server.calls("changeRegQty").get(0));
        assertTrue(deal.isFinishing());

        // The card screen is still alive after the deal screen finished; a second lookup must open
        // the deal screen again without building a new queue.
        threads = TestSupport.volleyThreads();
        type(act, "000100010001");
        started(act, DomainChangeRegProListDealActivity.class);
        assertTrue("a second lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }

    @Test
    public void aRegistrationIsWithdrawnBehindTheManagerPassword() {
        DomainChangeRegProListDealActivity deal = deal();
        ListView list = list(deal, R.id.pListView);
        // OK with no row picked is refused before any password screen opens.
        click(deal, R.id.okBtn);
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        // Row 2 is a process with no registration, so the withdrawal is refused with a message and
        // nothing is started.
        pick(list, 2);
        click(deal, R.id.okBtn);
        assertEquals("该工序未记账!", TestSupport.dialogMessage());
        nothingStarted(deal);

        // Row 1 is registered; its proId 2 appears in the request below.
        pick(list, 1);
        click(deal, R.id.okBtn);
        // An empty password answer ends the flow with nothing posted.
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "");
        nothingStarted(deal);
        assertTrue(server.calls("unSaveTicket").isEmpty());

        click(deal, R.id.okBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        confirm("撤销计账成功!");
        assertEquals(map("makeId", "M001", "bedId", "1", "style", "S01", "lotId", "1", "proId", "2"),
                server.calls("unSaveTicket").get(0));
        assertTrue(deal.isFinishing());
    }

    @Test
    public void withAppPara10TheQuantityChangeNeedsTheManagerPassword() {
        // With appPara10 set to "1", changeBtn opens the password screen first, and a "1" answer
        // lets the number screen follow.
        app.appPara10 = "1";
        DomainChangeRegProListDealActivity deal = deal();
        list(deal, R.id.pListView);
        click(deal, R.id.changeBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        answer(deal, CommonInputNumberActivity.class, "ren", "18");
        confirm("修改成功!");
        assertEquals("18", server.calls("changeRegQty").get(0).get("qty"));
        // The password here gates only the quantity change; no withdrawal is posted.
        assertTrue(server.calls("unSaveTicket").isEmpty());
    }
}
