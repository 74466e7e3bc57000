package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketEmpOrderProListActivityTest {
    private TicketServerStub server;

    @After
    public void stop() {
        server.stop();
    }

    /** Opens 派工信息 from the customised home tab for the given worker and waits for the list. */
    private ListView openFor(String empId, String name) {
        TestSupport.loginAs(empId, name, "1").dingzhiCo = "东莞祥运制衣";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View myWork = main.findViewById(R.id.myWorkBtn);
        assertEquals(View.VISIBLE, myWork.getVisibility());
        myWork.performClick();
        TicketEmpOrderProListActivity act = Robolectric.buildActivity(TicketEmpOrderProListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("派工信息", ((TextView) act.findViewById(R.id.textview_title_name)).getText().toString());
        ListView list = act.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theWorkersDispatchedProcessesAreListed() {
        server = TestSupport.startServer();
        ListView list = openFor("1001", "张三");
        assertEquals("1001", server.calls("getEmpOrderProList").get(0).get("empId"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("锁边", ((TextView) row.findViewById(R.id.proNameTxt)).getText().toString());
        assertEquals("M001", ((TextView) row.findViewById(R.id.makeIdTxt)).getText().toString());
        assertEquals("S01", ((TextView) row.findViewById(R.id.styleCodeTxt)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.indexCodeTxt)).getText().toString());

        assertEquals(0, openFor("1002", "王五").getAdapter().getCount());
    }
}
