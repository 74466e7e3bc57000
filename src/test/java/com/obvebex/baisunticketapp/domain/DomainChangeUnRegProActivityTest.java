/*
 * Tests the unregistered-quantity screens. The card screen is opened from the tab and takes a
 * typed card; the deal screen lists that card's unregistered processes with their quantities. A
 * new number from the input screen is then posted as changeUnRegQty. appPara9 puts the
 * manager-password screen before the number entry, and an empty answer from it stops the flow.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.domain.DomainFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** 修改工票数量: DomainChangeUnRegProActivity (the card) and its Deal screen (unregistered processes, new quantity). */
@RunWith(RobolectricTestRunner.class)
public class DomainChangeUnRegProActivityTest {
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

    @Test
    public void aTypedTicketsUnregisteredQuantityIsChanged() {
        DomainChangeUnRegProActivity act = Robolectric.buildActivity(DomainChangeUnRegProActivity.class,
                fromTab(R.id.changeCaipianBtn)).setup().get();
        // In the stub, this card maps to lot 2, colour 蓝, with two unregistered processes.
        type(act, "000100010002");
        DomainChangeUnRegProDealActivity deal = next(act, DomainChangeUnRegProDealActivity.class);
        assertEquals("制单号:M001,款号:S01,扎号:2,颜色:蓝", text(deal, R.id.styleTxt));
        ListView list = list(deal, R.id.pListView);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The first row's texts are joined with spaces: process 2, 车缝, quantity 15.
        assertEquals("2 车缝 15", text(row, R.id.proIdTxt) + " " + text(row, R.id.proNameTxt) + " " + text(row, R.id.qtyTxt));

        click(deal, R.id.changeBtn);
        answer(deal, CommonInputNumberActivity.class, "ren", "14");
        confirm("修改成功!");
        // No row is picked before changeBtn, and the request carries the card fields and qty but
        // no proId.
        assertEquals(map("makeId", "M001", "bedId", "1", "style", "S01", "lotId", "2", "qty", "14"),
                server.calls("changeUnRegQty").get(0));
        assertTrue(deal.isFinishing());

        // A second lookup on the same card screen must not add a new Volley queue's threads.
        long threads = TestSupport.volleyThreads();
        type(act, "000100010002");
        started(act, DomainChangeUnRegProDealActivity.class);
        assertTrue("a second lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }

    @Test
    public void withAppPara9TheManagerPasswordComesFirst() {
        // With appPara9 set to "1", this screen's change goes behind the manager password.
        app.appPara9 = "1";
        DomainChangeUnRegProDealActivity deal = lookup(DomainChangeUnRegProActivity.class, "000100010002",
                DomainChangeUnRegProDealActivity.class);
        list(deal, R.id.pListView);
        click(deal, R.id.changeBtn);
        // An empty answer stops the flow before the number screen.
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "");
        nothingStarted(deal);

        click(deal, R.id.changeBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        answer(deal, CommonInputNumberActivity.class, "ren", "14");
        confirm("修改成功!");
        assertEquals("14", server.calls("changeUnRegQty").get(0).get("qty"));
    }
}
