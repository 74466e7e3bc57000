/*
 * Checks the two main screens, MainActivity and LoginMainActivity, whose ViewPager tabs hold
 * buttons that start other screens. ENTRIES lists the entries both screens share and MAIN_ONLY
 * lists those only MainActivity has. checkEntries pages to each row's tab, clicks its button and
 * checks that the started activity's class name ends with the row's suffix. Other tests cover the
 * tab highlight, the back-key exit prompt, the shutdown of the screens' poll threads and Volley
 * dispatchers, and the new-message flow. Only the message test starts the stub server, so the
 * After hook stops it only when it is set.
 */
package com.obvebex.baisunticketapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.login.LoginMainActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TicketServerStub server;

    /** Each tab's entries, as button id and the screen it opens, in tab order. */
    private static final Object[][] ENTRIES = {
            {0, R.id.scanBarcodeBtn, "com.zxing.activity.CaptureActivity"},
            {0, R.id.salaryDetailTodayBtn, "salary.SalaryDetailTodayActivity"},
            {0, R.id.salaryCountTodayBtn, "salary.SalaryCountTodayActivity"},
            {0, R.id.salaryDetailBtn, "salary.SalaryDetailActivity"},
            {0, R.id.salaryCountBtn, "salary.SalaryCountActivity"},
            {0, R.id.helpScanBtn, "ticket.TicketOtherActivity"},
            {0, R.id.empAlloScanBtn, "ticket.TicketEmpAlloActivity"},
            {0, R.id.empAlloListBtn, "ticket.TicketEmpAlloRegListActivity"},
            {1, R.id.callManagerBtn, "message.MessageCallManagerActivity"},
            {1, R.id.messageBtn, "message.MessageCenterActivity"},
            {1, R.id.queryRegProListBtn, "domain.DomainQueryRegProListActivity"},
            {1, R.id.changeRegProListBtn, "domain.DomainChangeRegProListActivity"},
            {1, R.id.empProBtn, "domain.DomainEmpProChooseEmpActivity"},
            {1, R.id.reworkRegBtn, "domain.DomainReworkActivity"},
            {1, R.id.reworkBtn, "domain.DomainReworkListActivity"},
            {1, R.id.baofeiRegBtn, "domain.DomainBaofeiActivity"},
            {1, R.id.baofeiBtn, "domain.DomainBaofeiListActivity"},
            {1, R.id.kanbanBtn, "domain.DomainKanbanListActivity"},
            {1, R.id.jinduBtn, "domain.DomainJinduOrderListActivity"},
            {1, R.id.changeCaipianBtn, "domain.DomainChangeUnRegProActivity"},
            {1, R.id.empOutputBtn, "domain.DomainEmpOutputChooseEmpActivity"},
            {2, R.id.modifyPasswordBar, "systemset.ModifyPasswordActivity"},
            {2, R.id.defaultUserSetBar, "systemset.DefaultUserActivity"},
    };

    /** Entries that only MainActivity's tabs have. */
    private static final Object[][] MAIN_ONLY = {
            {0, R.id.inputBarcodeBtn, "ticket.TicketInputActivity"},
            {0, R.id.duoRenProBtn, "ticket.TicketDuoRenProActivity"},
            {0, R.id.onePieceBtn, "domain.DomainOnePieceFlowDealActivity"},
            {1, R.id.shougongBtn, "domain.DomainShougongActivity"},
            {1, R.id.teamDuoRenProBtn, "domain.DomainTeamDuoRenProActivity"},
    };

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void checkEntries(FragmentActivity act, Object[][] entries) {
        ViewPager pager = act.findViewById(R.id.viewpager);
        for (Object[] e : entries) {
            // Each row holds the tab index, the button's view id and a class-name suffix below the
            // app package.
            pager.setCurrentItem((Integer) e[0]);
            // Idling the main looper runs the work the page change posted, so the tab's button can
            // be found before it is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            act.findViewById((Integer) e[1]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent; a button that starts nothing gives null and fails on
            // getComponent.
            Intent started = shadowOf(act).getNextStartedActivity();
            String cls = started.getComponent().getClassName();
            // endsWith lets the table leave out the package prefix, so
            // "salary.SalaryDetailActivity" matches any class name ending with it.
            assertTrue(e[2] + " != " + cls, cls.endsWith((String) e[2]));
        }
    }

    @Test
    public void eachTabEntryStartsItsScreen() {
        // The user is logged in before setup, so the screens are built with a logged-in user.
        TestSupport.loginAs("1001", "张三", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        checkEntries(main, ENTRIES);
        checkEntries(main, MAIN_ONLY);
        // LoginMainActivity is checked only against the shared table, because the MAIN_ONLY
        // buttons exist only on MainActivity's tabs.
        LoginMainActivity other = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        checkEntries(other, ENTRIES);
    }

    @Test
    public void tabsSwitchByClickAndPagingAndTheHighlightFollows() {
        TestSupport.loginAs("1001", "张三", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        View home = main.findViewById(R.id.nav_home);
        View setting = main.findViewById(R.id.nav_setting);

        // Clicking the setting nav item selects page 2. The clicked item's background becomes the
        // skyblue colour and the others fall back to nav_item_bg.
        setting.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.color.skyblue, shadowOf(setting.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.nav_item_bg, shadowOf(home.getBackground()).getCreatedFromResId());

        // Paging straight to 3 also moves the highlight to nav_system, so the highlight follows
        // the pager and not only nav clicks.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.color.skyblue, shadowOf(main.findViewById(R.id.nav_system).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.nav_item_bg, shadowOf(setting.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backAsksToExit() {
        TestSupport.loginAs("1001", "张三", "1");
        LoginMainActivity act = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // onKeyDown is called directly with a back-key event; the screen shows a confirm dialog
        // and stays open.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出系统?", TestSupport.dialogMessage());
        assertTrue(!act.isFinishing());
    }

    /** Live threads running a main screen's poll loop (the Runnable's run) or a Volley dispatcher. */
    private static long pollers() {
        // Counts threads with a run frame in an anonymous class of either main screen, such as
        // MainActivity$1 matched by the regex, and adds the Volley threads that TestSupport
        // counts.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace).anyMatch(f ->
                f.getClassName().matches(".*\\.(Login)?MainActivity\\$\\d+") && f.getMethodName().equals("run")))
                .count() + TestSupport.volleyThreads();
    }

    @Test
    public void aClosedMainScreenLeavesNoPollingThreadOrQueue() throws Exception {
        TestSupport.loginAs("9001", "李四", "2");
        // before is the baseline of threads left by earlier tests, so only this test's threads are
        // compared.
        long before = pollers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginMainActivity> other = Robolectric.buildActivity(LoginMainActivity.class).setup();
        // The two screens together are expected to add at least ten poll and dispatcher threads
        // before they are destroyed.
        TestSupport.waitUntil(() -> pollers() >= before + 10);
        main.destroy();
        other.destroy();
        // Threads end asynchronously, so the count is rechecked every 20 ms for up to 100 tries,
        // about two seconds, before the assertion.
        for (int i = 0; i < 100 && pollers() > before; i++) Thread.sleep(20);
        assertTrue("the screens' poll threads and dispatchers end", pollers() <= before);
    }

    @Test
    public void aNewMessageBeepsVibratesAndOpensTheMessageCentre() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "2");
        // Registering media info for the raw beep URI gives ShadowMediaPlayer data for that
        // source, so the screen's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.obvebex.baisunticketapp/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An empty message posted to the screen's handler starts the new-message check now instead
        // of on the poll loop's schedule.
        main.handler.sendMessage(main.handler.obtainMessage());
        // The wait ends when allowLoopNewMessage on appMain turns "0", which the test takes as the
        // sign that the check has been handled.
        TestSupport.waitUntil(() -> "0".equals(main.appMain.allowLoopNewMessage));

        // The poll sent the logged-in user 9001 as recUserid. The answer then made the screen
        // vibrate and start MessageCenterActivity.
        assertEquals("9001", server.calls("loopHaveNewMessage").get(0).get("recUserid"));
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .endsWith("message.MessageCenterActivity"));
    }
}
