/*
 * Tests ReportCaipianStatusCountActivity, which asks the stub server for counts over a chosen date
 * range. It shows each count with a bar sized against the total and lists the records under a
 * header row. open starts the server, logs in and builds the screen before each test. The find
 * button opens CommonChooseMonthFromtoActivity, whose result starts the query. choose answers with
 * a hand-made result, while the first test runs the real picker as it opens.
 */
package com.obvebex.baisunticketapp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseMonthFromtoActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportCaipianStatusCountActivityTest {
    private TicketServerStub server;
    private ReportCaipianStatusCountActivity act;

    @Before
    public void open() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        act = Robolectric.buildActivity(ReportCaipianStatusCountActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenRangeShowsCountsBarsScaledToTheTotalAndRows() {
        act.findViewById(R.id.findBtn).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        CommonChooseMonthFromtoActivity picker =
                Robolectric.buildActivity(CommonChooseMonthFromtoActivity.class, pick).setup().get();
        picker.findViewById(R.id.okBtn).performClick();
        // receiveResult hands the picker's result intent back to the screen as if the picker had
        // returned, which starts the query.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);

        Map<String, String> call = server.calls("getCaipianStatusList").get(0);
        // The screen widens the picked days to whole days: the start gets 00:00:00 and the end
        // gets 23:59:59.
        assertEquals(picker.dateFrom + " 00:00:00", call.get("dateFrom"));
        assertEquals(picker.dateTo + " 23:59:59", call.get("dateTo"));
        // The counts read in the order undo, do, chaoshi, finish, sum.
        assertEquals("1 1 0 0 2", text(R.id.undoTxt) + " " + text(R.id.doTxt) + " " + text(R.id.chaoshiTxt)
                + " " + text(R.id.finishTxt) + " " + text(R.id.sumTxt));
        // undo and doing are 1 of 2 each: half of the total bar's width
        int full = act.findViewById(R.id.sumBarTxt).getLayoutParams().width;
        assertTrue(full > 0);
        assertEquals("50%", text(R.id.undoBarTxt));
        // With a total bar width w, each 1-of-2 bar gets w/2 by integer division, so 300 gives
        // 150; the chaoshi bar, with a count of 0, is hidden.
        assertEquals(full / 2, act.findViewById(R.id.undoBarTxt).getLayoutParams().width);
        assertEquals(full / 2, act.findViewById(R.id.doBarTxt).getLayoutParams().width);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.chaoshiBarTxt).getVisibility());
        // the header line, then the server's two records
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is a header whose makeId holds the column title, and the two records follow, which
        // makes 3 rows.
        assertEquals("制单", ((Map<?, ?>) list.getAdapter().getItem(0)).get("makeId"));
        assertEquals("蓝", ((Map<?, ?>) list.getAdapter().getItem(2)).get("color"));
    }

    @Test
    public void aSecondQueryShowsOnlyItsOwnBars() throws Exception {
        choose("2024-01-01", "2024-01-31");
        // The wait checks both the call count and the total, because the text changes only after
        // the answer arrives.
        TestSupport.waitUntil(() -> server.calls("getCaipianStatusList").size() == 1 && "2".equals(text(R.id.sumTxt)));
        assertEquals(View.VISIBLE, act.findViewById(R.id.doBarTxt).getVisibility());

        // the same range now has nothing in progress, then nothing at all
        server.rows("getCaipianStatusList").getJSONObject(0).put("doSum", "0").put("finishSum", "1");
        choose("2024-01-01", "2024-01-31");
        TestSupport.waitUntil(() -> "1".equals(text(R.id.finishTxt)));
        // The do bar is hidden once its count drops to 0, so bars from the earlier query are not
        // kept.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.doBarTxt).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.finishBarTxt).getVisibility());

        // With every count and the total at 0, all five bars, the total bar included, are hidden.
        server.rows("getCaipianStatusList").getJSONObject(0).put("undoSum", "0").put("finishSum", "0").put("qtySum", "0");
        choose("2024-01-01", "2024-01-31");
        TestSupport.waitUntil(() -> "0".equals(text(R.id.sumTxt)));
        for (int bar : new int[]{R.id.undoBarTxt, R.id.doBarTxt, R.id.chaoshiBarTxt, R.id.finishBarTxt, R.id.sumBarTxt}) {
            assertEquals(View.INVISIBLE, act.findViewById(bar).getVisibility());
        }
    }

    /** Answers the date picker that the find button opens. */
    private void choose(String from, String to) {
        act.findViewById(R.id.findBtn).performClick();
        // The result intent carries dateFrom and dateTo directly, so the picker screen is never
        // built here.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dateFrom", from).putExtra("dateTo", to));
    }

    @Test
    public void aRangeOverTheLimitOrACancelLoadsNothing() {
        choose("2024-01-01", "2024-12-31");
        // A range longer than 180 days is refused with a dialog, before any request is made.
        assertTrue(TestSupport.dialogMessage().startsWith("提示：每次查询的日期范围不能超过180天"));
        // Empty dates also load nothing, so the call count stays 0 across both tries.
        choose("", "");
        assertEquals(0, server.calls("getCaipianStatusList").size());
    }
}
