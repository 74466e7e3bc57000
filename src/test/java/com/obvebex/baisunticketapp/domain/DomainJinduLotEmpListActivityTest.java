/*
 * Checks the lot list screen, which is opened with makeId, styleNo and bedId extras the way the
 * bed list sends them. The tests cover which endpoint and page it requests, its header texts and
 * its paging. A bedId of "1" is queried through jinduLotEmpList_bed with a pageNo, while "0" goes
 * to jinduLotEmpList and comes back as a single list of all rows. The paging buttons stay
 * invisible while the rows fit on one page. Before opening, a test can append rows to the stub's
 * reply to force more than one page.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DomainJinduLotEmpListActivityTest {
    private TicketServerStub server;
    private DomainJinduLotEmpListActivity act;
    private ListView list;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the screen as the bed list does and waits for the first page. */
    private void open(String bedId) {
        // The activity reads these extras during setup(), so the intent must be complete before
        // the activity is built.
        Intent intent = new Intent().putExtra("makeId", "M001").putExtra("styleNo", "S01").putExtra("bedId", bedId);
        act = Robolectric.buildActivity(DomainJinduLotEmpListActivity.class, intent).setup().get();
        list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void aBedsLotsShowUnderTheProcessHeader() {
        open("1");
        Map<String, String> call = server.calls("jinduLotEmpList_bed").get(0);
        // The first request asks for page 1 of the given make, bed and style.
        assertEquals("M001 1 S01 1", call.get("makeId") + " " + call.get("bedId") + " " + call.get("styleNo") + " "
                + call.get("pageNo"));
        // The header joins the makeId and bedId taken from the intent.
        assertEquals("制单：M001 床:1", ((TextView) act.findViewById(R.id.proTxt)).getText().toString());
        View head = act.findViewById(R.id.head);
        assertEquals("车缝", ((TextView) head.findViewById(R.id.pro2Txt)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.pro2Txt)).getText().toString());
        // Two rows fit on one page, so neither paging button is shown.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.nextPageBtn).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.lastPageBtn).getVisibility());
    }

    @Test
    public void moreThanAHundredLotsPageForwardAndBack() throws Exception {
        // Lots 3 to 101 are added to the stub's two rows, which gives 101 rows for this make, bed
        // and style, enough for a next page.
        for (int i = 3; i <= 101; i++) {
            server.rows("jinduLotEmpList").put(new JSONObject().put("makeId", "M001").put("bedId", "1")
                    .put("styleNo", "S01").put("lotId", String.valueOf(i)));
        }
        open("1");
        assertEquals(View.VISIBLE, act.findViewById(R.id.nextPageBtn).getVisibility());
        act.findViewById(R.id.nextPageBtn).performClick();
        // The test waits for both the second request and lastPageBtn becoming visible, because the
        // buttons only change after the page-2 reply is bound.
        TestSupport.waitUntil(() -> server.calls("jinduLotEmpList_bed").size() == 2
                && act.findViewById(R.id.lastPageBtn).getVisibility() == View.VISIBLE);
        assertEquals("2", server.calls("jinduLotEmpList_bed").get(1).get("pageNo"));
        // From page 2, lastPageBtn requests page 1, which is the previous page.
        act.findViewById(R.id.lastPageBtn).performClick();
        TestSupport.waitUntil(() -> server.calls("jinduLotEmpList_bed").size() == 3);
        assertEquals("1", server.calls("jinduLotEmpList_bed").get(2).get("pageNo"));

        // Reopening replaces act and list. With bedId "0" the plain endpoint is used and all 101
        // rows are listed without paging.
        open("0");
        assertEquals("M001", server.calls("jinduLotEmpList").get(0).get("makeId"));
        assertEquals(101, list.getAdapter().getCount());
    }
}
