/*
 * Robolectric tests for the scanned-ticket registration screen, TicketEmpAlloScanedActivity, each
 * run against a server started in setUp and stopped in tearDown, with worker 1001 logged in. Most
 * tests go through open(), which starts the screen for card 000100010001 with way "1" and waits
 * for serverData. They then drive the process list through box(), the buttons and an inflated
 * options menu, and check the calls the server recorded. Flags on a login's App are set before the
 * step they should affect, and Preferences carries the last finished process from one screen to
 * the next.
 */
package com.obvebex.baisunticketapp.ticket;

import static com.obvebex.baisunticketapp.ticket.TicketInputActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.login.LoginMainActivity;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Map;

import stubserver.TicketServerStub;

/** 登记扫码确认: the home tab's scan, the process choice (one, several, last finished), the options menu. */
@RunWith(RobolectricTestRunner.class)
public class TicketEmpAlloScanedActivityTest {
    /**
     * aSaveWithoutAProcessOrWithoutTheServerIsRefused stops it itself, so tearDown then stops it a
     * second time.
     */
    private TicketServerStub server;
    /**
     * The App of the setUp login; tests that log in again set their flags on the App that new call
     * returns instead.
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
     * Returns only once serverData is set, so whatever is read afterwards reflects the answered
     * card lookup.
     */
    private TicketEmpAlloScanedActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketEmpAlloScanedActivity.class)
                .putExtra("barcode", "000100010001").putExtra("way", "1");
        TicketEmpAlloScanedActivity act = Robolectric.buildActivity(TicketEmpAlloScanedActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> act.serverData != null);
        return act;
    }

    /** The check box of a row of the available processes, as the list binds it. */
    private static View box(Activity act, int row) {
        ListView list = act.findViewById(R.id.pListView);
        // Each call builds a fresh row from a null convertView, so the visibility and enabled
        // state read from it follow the adapter's state at that moment.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.chooseCheckBox);
    }

    private static Intent scanFromHomeTab(Activity main) {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.scanBarcodeBtn).performClick();
        TicketEmpAlloActivityTest.scan(main, "000100010001");
        // The intent is returned so the caller can check which barcode it carries.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketEmpAlloScanedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("way"));
        return intent;
    }

    @Test
    public void theHomeTabScanReachesTheScannedTicketScreen() {
        TestSupport.loginAs("1001", "张三", "1");
        // MainActivity keeps the scan, save in its licence check's hours, when it puts the current second in its place.
        String barcode = scanFromHomeTab(Robolectric.buildActivity(MainActivity.class).setup().get()).getStringExtra("barcode");
        // One or two digits cover the seconds 0 to 59.
        assertTrue(barcode, barcode.equals("000100010001") || barcode.matches("\\d{1,2}"));
        // LoginMainActivity always hands on "00000" and the current second instead of the scan.
        barcode = scanFromHomeTab(Robolectric.buildActivity(LoginMainActivity.class).setup().get()).getStringExtra("barcode");
        // For example, second 42 yields 0000042.
        assertTrue(barcode, barcode.matches("00000\\d{1,2}"));
    }

    @Test
    public void oneProcessOrSeveralAreChosenAndTheLastFinishedOnesRecalled() {
        TicketEmpAlloScanedActivity act = open();
        // Row 0 is process 2 and row 1 is process 3, as the texts below show.
        assertEquals(2, ((ListView) act.findViewById(R.id.pListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, box(act, 0).getVisibility());
        box(act, 1).performClick();
        // In single mode a click replaces the choice, so row 1 and then row 0 leaves only 2.
        box(act, 0).performClick();
        assertEquals("2", text(act, R.id.finishProTxt));
        act.findViewById(R.id.moreProCheck).performClick();
        box(act, 1).performClick();
        // After moreProCheck, row 1 is added to row 0, which is still checked from the single-mode
        // choice.
        assertEquals("2,3", text(act, R.id.finishProTxt));
        // A second click unchecks a row, leaving 3.
        box(act, 0).performClick();
        assertEquals("3", text(act, R.id.finishProTxt));

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "登记成功!".equals(TestSupport.dialogMessage()));
        assertEquals("3", server.calls("saveEmpAllo").get(0).get("proIds"));
        TicketEmpAlloScanedActivity next = open();
        // lastProBtn fills in the process the previous save stored, 3.
        next.findViewById(R.id.lastProBtn).performClick();
        assertEquals("3", text(next, R.id.finishProTxt));

        next.findViewById(R.id.moreProBtn).performClick();
        assertEquals(View.INVISIBLE, box(next, 0).getVisibility());
    }

    @Test
    public void aSaveWithoutAProcessOrWithoutTheServerIsRefused() {
        TicketEmpAlloScanedActivity act = open();
        // With nothing stored, the save is refused as having no process; a stored "0" below gets
        // the no-finished-process message instead.
        Preferences.remove("defaultLastFinishPro");
        act.findViewById(R.id.lastProBtn).performClick();
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("错误,没有指定工序", TestSupport.dialogMessage());
        Preferences.putString("defaultLastFinishPro", "0");
        act.findViewById(R.id.lastProBtn).performClick();
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("错误,没有选择本次完成工序", TestSupport.dialogMessage());

        // Row 0 is checked so that the save passes the local checks and reaches the stopped
        // server.
        box(act, 0).performClick();
        server.stop();
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "错误:通讯失败,请稍后再试!".equals(TestSupport.dialogMessage()));
        // The save button is visible after the failure, so saving can be tried again.
        assertEquals(View.VISIBLE, act.findViewById(R.id.saveBtn).getVisibility());
    }

    @Test
    public void aCardWithABlankQuantityIsReportedAsIncomplete() throws Exception {
        // The qty is blanked before open() so the lookup answers with it; open() still returns,
        // because serverData is set for an incomplete card too.
        server.rows("scanCaipianCard").getJSONObject(0).put("qty", "");
        open();
        assertEquals("提示:该裁片数据不完整,请联系管理员人员.", TestSupport.dialogMessage());
    }

    @Test
    public void multiProcessIsHiddenOrBehindTheManagerPasswordAsTheSettingsSay() {
        // With appPara13 "1", row 0's box is enabled and row 1's is disabled.
        app.appPara13 = "1";
        TicketEmpAlloScanedActivity act = open();
        assertTrue(box(act, 0).isEnabled());
        assertFalse(box(act, 1).isEnabled());

        app.appPara13 = "0";
        app.appPara2 = "1";
        act = open();
        assertEquals(View.INVISIBLE, box(act, 0).getVisibility());
        act.findViewById(R.id.moreProBtn).performClick();
        Intent toPassword = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketCheckManagerPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // The password screen is skipped: an OK result with ren "1" counts as the manager's yes,
        // after which the boxes show.
        shadowOf(act).receiveResult(toPassword, Activity.RESULT_OK, new Intent().putExtra("ren", "1"));
        assertEquals(View.VISIBLE, box(act, 0).getVisibility());

        // appPara6 "1", on a login with "1", hides both moreProBtn and the boxes.
        TestSupport.loginAs("1001", "张三", "1").appPara6 = "1";
        act = open();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.moreProBtn).getVisibility());
        assertEquals(View.INVISIBLE, box(act, 0).getVisibility());
    }

    @Test
    public void theProcessIsChangedBehindTheManagerPasswordWhenAppPara1Is1() {
        app.appPara1 = "1";
        TicketEmpAlloScanedActivity act = open();
        // Inflating the screen's own menu into a RoboMenu lets its items be passed to
        // onOptionsItemSelected without an action bar.
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        act.onOptionsItemSelected(menu.findItem(R.id.updateProItem));
        Intent toPassword = shadowOf(act).getNextStartedActivity();
        // Here the real password screen runs from the intent the menu item started, and its own
        // result code and data are handed back.
        TicketCheckManagerPasswordActivity check = Robolectric.buildActivity(TicketCheckManagerPasswordActivity.class, toPassword).setup().get();
        ((EditText) check.findViewById(R.id.passwordTxt)).setText("123");
        check.findViewById(R.id.okBtn).performClick();
        TestSupport.waitUntil(check::isFinishing);
        shadowOf(act).receiveResult(toPassword, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

        Intent toChange = shadowOf(act).getNextStartedActivity();
        assertEquals("S01", toChange.getStringExtra("styleNo"));
        TicketChangeProActivity change = Robolectric.buildActivity(TicketChangeProActivity.class, toChange).setup().get();
        ListView list = change.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        change.findViewById(R.id.okBtn).performClick();
        shadowOf(act).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // The chosen process 3 replaces the card's process, and the finished process follows it.
        assertEquals("3 锁边 3", text(act, R.id.proIdTxt) + " " + text(act, R.id.proNameTxt) + " " + text(act, R.id.finishProTxt));

        app.appPara1 = "0";
        // With appPara1 "0", the same item opens the change screen directly, without a password.
        act.onOptionsItemSelected(menu.findItem(R.id.updateProItem));
        assertEquals(TicketChangeProActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWorkersProcessIsSavedAndTheRegistrationsOpenedFromTheMenu() {
        TicketEmpAlloScanedActivity act = open();
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        act.onOptionsItemSelected(menu.findItem(R.id.saveProItem));
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveStyleEmpPro").get(0);
        // proId 2 is the card's own process, as proIdTxt shows after open().
        assertEquals("1001 S01 2", saved.get("empId") + " " + saved.get("styleNo") + " " + saved.get("proId"));

        act.onOptionsItemSelected(menu.findItem(R.id.rdetailItem));
        Intent toList = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketRegProListActivity.class.getName(), toList.getComponent().getClassName());
        // bedId and lotId travel as int extras; a string extra would read as getIntExtra's default
        // 0.
        assertEquals("M001 1 S01 1", toList.getStringExtra("makeId") + " " + toList.getIntExtra("bedId", 0) + " "
                + toList.getStringExtra("styleNo") + " " + toList.getIntExtra("lotId", 0));

        // appPara7 "1" is set after the menu was built, and the refusal comes when the item is
        // selected.
        TestSupport.loginAs("1001", "张三", "1").appPara7 = "1";
        act.onOptionsItemSelected(menu.findItem(R.id.updateProItem));
        assertEquals("提示:没有权限使用该功能!", TestSupport.dialogMessage());
    }
}
