/*
 * Tests MoreReportActivity, a hub of report buttons. For a user of kind "2" each button or image
 * starts its report screen. For kind "1" the two status buttons are hidden, and the jindu entry
 * shows a permission dialog without starting anything. No server is used, because the hub only
 * starts activities.
 */
package com.obvebex.baisunticketapp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.domain.DomainJinduBedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreReportActivityTest {

    @Test
    public void theHubOpensEachReport() {
        TestSupport.loginAs("1001", "张三", "2");
        MoreReportActivity hub = Robolectric.buildActivity(MoreReportActivity.class).setup().get();
        // Each row is a view id and the activity it should start; a report's button and its image
        // open the same class.
        Object[][] entries = {
                {R.id.rankingListBtn, ReportEmpRankingListActivity.class},
                {R.id.rankingListImage, ReportEmpRankingListActivity.class},
                {R.id.jinduBtn, DomainJinduBedListActivity.class},
                {R.id.jinduImage, DomainJinduBedListActivity.class},
                {R.id.caipianStatusBtn, ReportCaipianStatusCountActivity.class},
                {R.id.empStatusBtn, ReportEmpDailyStatusActivity.class},
        };
        for (Object[] e : entries) {
            hub.findViewById((Integer) e[0]).performClick();
            // The full class name is compared, so the started screen must be exactly this class.
            assertEquals(((Class<?>) e[1]).getName(),
                    shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherUsersAreRefusedAndDoNotSeeTheStatusReports() {
        TestSupport.loginAs("9001", "李四", "1");
        MoreReportActivity hub = Robolectric.buildActivity(MoreReportActivity.class).setup().get();
        // The status buttons are INVISIBLE, which keeps their space in the layout.
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.caipianStatusBtn).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.empStatusBtn).getVisibility());

        // The permission check runs on click, so the jindu button is shown but refused.
        hub.findViewById(R.id.jinduBtn).performClick();
        assertEquals("没有使用该功能的权限!", TestSupport.dialogMessage());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
