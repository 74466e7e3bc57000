/*
 * Walks the order-progress screens, following the intent each screen starts into the next screen
 * it builds. The plain path runs from the order list to the process quantities of one order. The
 * customised path is taken when App.dingzhiCo is set: it runs from MainActivity's progress button
 * to the customised order list, then its process list, then the workers of one process. Each test
 * starts its own stub, and small helpers read TextViews, wait for a list's adapter and take the
 * next started intent while checking its target class.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

/** 生产进度: orders, their processes and the workers of a process, plain and customised. */
@RunWith(RobolectricTestRunner.class)
public class DomainJinduOrderListActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // The stub is started inside each test rather than in a @Before method, so it can still be
        // null here if a test fails early.
        if (server != null) server.stop();
    }

    /**
     * Reads the text of a TextView found under any view, for example a row built with getView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole window, which includes header views outside the list.
     */
    private static String text(android.app.Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /** Waits for the list's rows and returns it. */
    private static ListView loaded(android.app.Activity act) {
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Consumes the next started intent, asserts its target class and returns it so that the next
     * screen can be built from it.
     */
    private static Intent next(android.app.Activity act, Class<?> expected) {
        Intent it = shadowOf(act).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void progressGoesFromAnOrderToItsProcesses() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainJinduOrderListActivity orders = Robolectric.buildActivity(DomainJinduOrderListActivity.class).setup().get();
        ListView list = loaded(orders);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("女式衬衫", text(list.getAdapter().getView(0, null, list), R.id.styleNameTxt));

        // Selects row 0 without a row view; OK then sends that row's makeId onward.
        list.performItemClick(null, 0, 0);
        orders.findViewById(R.id.okBtn).performClick();
        Intent it = next(orders, DomainJinduProListActivity.class);
        assertEquals("M001", it.getStringExtra("makeId"));

        // Building the next screen from the captured intent passes on exactly the extras the order
        // list sent.
        DomainJinduProListActivity pros = Robolectric.buildActivity(DomainJinduProListActivity.class, it).setup().get();
        list = loaded(pros);
        assertEquals("M001", server.calls("jinduProList").get(0).get("makeId"));
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("车缝", text(row, R.id.proNameTxt));
        // For this row the total of 35 is the finished 20 plus the unfinished 15.
        assertEquals("20", text(row, R.id.proFinishQtyTxt));
        assertEquals("15", text(row, R.id.proUnFinishQtyTxt));
        assertEquals("35", text(row, R.id.proSumQtyTxt));
    }

    @Test
    public void theCustomisedProgressGoesFromOrdersToProcessesToWorkers() {
        server = TestSupport.startServer();
        App app = TestSupport.loginAs("9001", "李四", "1");
        // dingzhiCo must be set before MainActivity is built for jinduBtn to open the customised
        // order screen.
        app.dingzhiCo = "东莞祥运";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.jinduBtn).performClick();
        Intent it = next(main, DomainJindu_dingzhi_xiangyun.class);

        DomainJindu_dingzhi_xiangyun orders;
        synchronized (server) { // the orders' reply waits until a filter is typed
            orders = Robolectric.buildActivity(DomainJindu_dingzhi_xiangyun.class, it).setup().get();
            ((EditText) orders.findViewById(R.id.inputTxt)).setText("m");
        }
        ListView list = loaded(orders);
        assertEquals("PO01", text(list.getAdapter().getView(0, null, list), R.id.poTxt));
        ((EditText) orders.findViewById(R.id.inputTxt)).setText("m001");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        orders.findViewById(R.id.okBtn).performClick();
        it = next(orders, DomainJindu_dingzhi_xiangyun_prolist.class);
        assertEquals("M001", it.getStringExtra("makeId"));

        DomainJindu_dingzhi_xiangyun_prolist pros = Robolectric.buildActivity(DomainJindu_dingzhi_xiangyun_prolist.class, it).setup().get();
        list = loaded(pros);
        // The header shows the makeId received in the intent.
        assertEquals("生产单号:M001", text(pros, R.id.styleTxt));
        assertEquals("张三", text(list.getAdapter().getView(1, null, list), R.id.empTxt));
        // Row 1 of the customised process list is chosen. The worker screen then sends
        // jinduProEmpList with proRowId "2".
        list.performItemClick(null, 1, 1);
        pros.findViewById(R.id.okBtn).performClick();
        it = next(pros, DomainJinduEmpListActivity.class);

        DomainJinduEmpListActivity emps = Robolectric.buildActivity(DomainJinduEmpListActivity.class, it).setup().get();
        list = loaded(emps);
        assertEquals("2", server.calls("jinduProEmpList").get(0).get("proRowId"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(row, R.id.empNameTxt));
        assertEquals("20", text(row, R.id.qtyTxt));
    }

    @Test
    public void goingOnWithNothingChosenIsRefused() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainJinduOrderListActivity orders = Robolectric.buildActivity(DomainJinduOrderListActivity.class).setup().get();
        loaded(orders);
        orders.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择记录!", TestSupport.dialogMessage());
        assertNull(shadowOf(orders).getNextStartedActivity());

        // The customised process list is opened directly, with only the makeId that the order
        // screen would send.
        Intent it = new Intent().putExtra("makeId", "M001");
        DomainJindu_dingzhi_xiangyun_prolist pros = Robolectric.buildActivity(DomainJindu_dingzhi_xiangyun_prolist.class, it).setup().get();
        loaded(pros);
        pros.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择记录!", TestSupport.dialogMessage());
        assertNull(shadowOf(pros).getNextStartedActivity());
    }
}
