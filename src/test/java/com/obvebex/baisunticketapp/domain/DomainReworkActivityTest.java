/*
 * Tests the rework flow. A card looked up on DomainReworkActivity opens DomainReworkDealActivity
 * with the ticket's processes. Choosing a registered process and pressing changeBtn asks for a
 * quantity through CommonInputNumberActivity, then saveRework is sent and the screen finishes.
 * When appPara11 is "1", TicketCheckManagerPasswordActivity is asked first, and an empty answer at
 * either step stops the flow. The card screen also refuses an empty code, an unknown card and a
 * card with incomplete data.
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 返工登记: DomainReworkActivity (the card) and DomainReworkDealActivity (its processes, the save). */
@RunWith(RobolectricTestRunner.class)
public class DomainReworkActivityTest {
    private TicketServerStub server;
    /**
     * Kept from the login so that a test can change settings such as appPara11 before any screen
     * is built.
     */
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
     * Scans the standard card on DomainReworkActivity and returns the process screen it opens.
     */
    private DomainReworkDealActivity deal() {
        return lookup(DomainReworkActivity.class, "000100010001", DomainReworkDealActivity.class);
    }

    @Test
    public void aScannedTicketsProcessGetsAReworkQuantity() {
        DomainReworkActivity act = Robolectric.buildActivity(DomainReworkActivity.class,
                fromTab(R.id.reworkRegBtn)).setup().get();
        scan(act, "000100010001");
        DomainReworkDealActivity deal = next(act, DomainReworkDealActivity.class);
        // The header joins the make, style, lot, colour and size from the card's reply.
        assertEquals("制单:M001,款号:S01,扎号:1,红,M", text(deal, R.id.styleTxt));
        ListView list = list(deal, R.id.pListView);
        assertEquals(3, list.getCount());

        // The thread count is taken before the save so that the assertion measures only what the
        // save adds.
        long threads = TestSupport.volleyThreads();
        pick(list, 0);
        ((EditText) deal.findViewById(R.id.reasonTxt)).setText("跳线");
        click(deal, R.id.changeBtn);
        // The number returned under "ren" becomes the saved qty.
        answer(deal, CommonInputNumberActivity.class, "ren", "2");
        confirm("登记成功!");
        // The save carries the chosen process's id and name, the logged-in user as makeUser, the
        // colour and size from the card, and the typed reason.
        assertEquals(map("empId", "王五", "empName", "王五", "makeId", "M001", "bedId", "1", "style", "S01",
                "lotId", "1", "proId", "1", "proName", "裁剪", "qty", "2", "makeUser", "张三", "color", "红",
                "size", "M", "reasonMemo", "跳线"), server.calls("saveRework").get(0));
        assertTrue("the save reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
        // After a successful save the deal screen finishes.
        assertTrue(deal.isFinishing());
    }

    @Test
    public void withAppPara11TheManagerPasswordComesFirst() {
        // Must be set before deal() builds the screen.
        app.appPara11 = "1";
        DomainReworkDealActivity deal = deal();
        pick(list(deal, R.id.pListView), 1);

        click(deal, R.id.changeBtn);
        // An empty password answer ends the attempt, and no quantity screen is started.
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "");
        nothingStarted(deal);

        click(deal, R.id.changeBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        // The password is accepted but an empty quantity sends nothing.
        answer(deal, CommonInputNumberActivity.class, "ren", "");
        assertTrue(server.calls("saveRework").isEmpty());

        click(deal, R.id.changeBtn);
        answer(deal, TicketCheckManagerPasswordActivity.class, "ren", "1");
        answer(deal, CommonInputNumberActivity.class, "ren", "3");
        confirm("登记成功!");
        assertEquals("3", server.calls("saveRework").get(0).get("qty"));
        // With no reason typed, reasonMemo is sent as the default text shown here.
        assertEquals("未填", server.calls("saveRework").get(0).get("reasonMemo"));
    }

    @Test
    public void aChosenRegisteredProcessIsNeeded() {
        DomainReworkDealActivity deal = deal();
        ListView list = list(deal, R.id.pListView);
        // Pressing changeBtn with no process chosen is refused first.
        click(deal, R.id.changeBtn);
        assertEquals("未选择工序!", TestSupport.dialogMessage());

        // Row 2 is a process that has not been registered, so it is refused and no screen starts.
        pick(list, 2);
        click(deal, R.id.changeBtn);
        assertEquals("该工序未记账!", TestSupport.dialogMessage());
        nothingStarted(deal);
    }

    @Test
    public void anEmptyUnknownOrIncompleteCardOpensNothing() throws Exception {
        // Built without the tab intent, since only the card lookup is under test here.
        DomainReworkActivity act = Robolectric.buildActivity(DomainReworkActivity.class).setup().get();
        // An empty code sends no lookup at all.
        type(act, "");
        assertTrue(server.calls("scanCaipianCard").isEmpty());

        // A card the stub does not know is reported with a toast, and the thread count is taken
        // after that first lookup.
        type(act, "000100019999");
        TestSupport.waitUntil(() -> "没有记录或操作失败".equals(TestSupport.toast()));
        long threads = TestSupport.volleyThreads();

        // A card row carrying only a makeId triggers the incomplete-data dialog, and no screen is
        // opened.
        server.rows("scanCaipianCard").put(new JSONObject().put("cardNo", "000100019999").put("makeId", "M001"));
        type(act, "000100019999");
        TestSupport.waitUntil(() -> "提示:该裁片数据不完整,请联系管理员人员.".equals(TestSupport.dialogMessage()));
        nothingStarted(act);
        assertTrue("a second lookup reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }
}
