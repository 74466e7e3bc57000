/*
 * Tests the scrap-registration pair through the shared DomainFlow steps. The card screen is opened
 * from the main tab and looks up a typed card; the deal screen then lists that card's processes. A
 * picked process, a reason and a number from the input screen are posted as saveBaofei. The second
 * case sets appPara12 on the App from login, which puts the manager-password screen ahead of the
 * number entry.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.domain.DomainFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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

/** 报废登记: DomainBaofeiActivity (the card) and DomainBaofeiDealActivity (its processes, the save). */
@RunWith(RobolectricTestRunner.class)
public class DomainBaofeiActivityTest {
    private TicketServerStub server;
    private App app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The App instance is kept so that a test can change its appPara flags before any screen
        // is built.
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTypedTicketGetsAScrapQuantity() {
        DomainBaofeiActivity act = Robolectric.buildActivity(DomainBaofeiActivity.class,
                fromTab(R.id.baofeiRegBtn)).setup().get();
        type(act, "000100010001");
        DomainBaofeiDealActivity deal = next(act, DomainBaofeiDealActivity.class);
        assertEquals("制单:M001,款号:S01,扎号:1,红,M", text(deal, R.id.styleTxt));
        ListView list = list(deal, R.id.pListView);
        assertEquals(3, list.getCount());

        // Row 1 is the process the saveBaofei assertion expects, proId 2, named 车缝.
        pick(list, 1);
        ((EditText) deal.findViewById(R.id.reasonTxt)).setText("破洞");
        click(deal, R.id.changeBtn);
        answer(deal, CommonInputNumberActivity.class, "ren", "1");
        confirm("登记成功!");
        // The whole request map is compared, so any extra or missing parameter fails the test.
        assertEquals(map("empId", "张三", "empName", "张三", "makeId", "M001", "bedId", "1", "style", "S01", "lotId", "1",
                "proId", "2", "proName", "车缝", "qty", "1", "makeUser", "张三", "color", "红", "size", "M",
                "reasonMemo", "破洞"), server.calls("saveBaofei").get(0));
        assertTrue(deal.isFinishing());
    }

    @Test
    public void withAppPara12TheManagerPasswordComesFirst() {
        // Set before the screens are built, so the deal screen sees the flag.
        app.appPara12 = "1";
        DomainBaofeiDealActivity deal = lookup(DomainBaofeiActivity.class, "000100010001", DomainBaofeiDealActivity.class);
        // Waits for the process list to load; no row is picked in this test.
        list(deal, R.id.pListView);

        click(deal, R.id.changeBtn);
        // An empty "ren" from the password screen stops the flow, so no number screen is started.
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "");
        nothingStarted(deal);

        click(deal, R.id.changeBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        answer(deal, CommonInputNumberActivity.class, "ren", "4");
        confirm("登记成功!");
        assertEquals("4", server.calls("saveBaofei").get(0).get("qty"));
        // No reason was typed, so the saved reasonMemo is 未填.
        assertEquals("未填", server.calls("saveBaofei").get(0).get("reasonMemo"));
    }
}
