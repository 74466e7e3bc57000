/*
 * Drives LoginActivity under Robolectric against a TicketServerStub that records each named call
 * with its parameters. The tests check the client-side checks, the order of requests and what a
 * remembered password restores. setUp starts the server and seeds Preferences with a device id and
 * the remember flag "0" before every test, and tearDown stops the server, so each test starts from
 * the same stored state. typed builds a fresh activity and fills in the user and password fields;
 * a test then either clicks the login button or calls login directly.
 */
package com.obvebex.baisunticketapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TicketServerStub server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The device id is stored under LoginActivity.DEVICE_ID; checksBeforeAnyRequest clears it
        // to reach the missing-registration check.
        Preferences.putString(LoginActivity.DEVICE_ID, "AN12345678");
        Preferences.putString("remberPassword", "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds and sets up a new activity, so a later typed call in the same test replaces
     * the earlier screen rather than editing it.
     */
    private LoginActivity typed(String user, String password) {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.user_name)).setText(user);
        ((EditText) act.findViewById(R.id.password)).setText(password);
        return act;
    }

    @Test
    public void loginRunsTheChecksAndStopsAtTheLicenceGate() {
        LoginActivity act = typed("1001", "123");
        act.findViewById(R.id.btn_login).performClick();
        // The requests answer asynchronously, so the test polls until a dialog appears instead of
        // asserting right after the click.
        TestSupport.waitUntil(() -> TestSupport.dialogMessage() != null);

        assertEquals("电脑端日期错误,超出范围,请检查电脑端.", TestSupport.dialogMessage());
        // The flow stops after getAppPara: checkUserMobile was sent the seeded device id,
        // getAppPara ran once, login never ran and no next activity was started.
        assertEquals("AN12345678", server.calls("checkUserMobile").get(0).get("mobileId"));
        assertEquals(1, server.calls("getAppPara").size());
        assertTrue(server.calls("login").isEmpty());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void checksBeforeAnyRequest() {
        LoginActivity act = typed("", "123");
        act.findViewById(R.id.btn_login).performClick();
        // No wait is needed here because the empty user name is refused on the spot, before any
        // request.
        assertEquals("请输入用户名.", TestSupport.dialogMessage());

        // Clearing the device id makes the second attempt fail at the registration check, again
        // before checkUserMobile is sent.
        Preferences.putString(LoginActivity.DEVICE_ID, "");
        act = typed("1001", "123");
        act.findViewById(R.id.btn_login).performClick();
        assertEquals("未获取注册号.", TestSupport.dialogMessage());
        assertTrue(server.calls("checkUserMobile").isEmpty());
    }

    @Test
    public void anUnknownUserIsRefusedByTheServer() {
        LoginActivity act = typed("7777", "123");
        act.findViewById(R.id.btn_login).performClick();
        // User 7777 is refused by checkUserMobile with a toast, and getAppPara is never asked.
        TestSupport.waitUntil(() -> TestSupport.toast() != null);
        assertEquals("没有记录或操作失败", TestSupport.toast());
        assertTrue(server.calls("getAppPara").isEmpty());
    }

    @Test
    public void rememberedPasswordIsRestored() {
        LoginActivity act = typed("1001", "secret");
        ((CheckBox) act.findViewById(R.id.chooseCheckBox)).setChecked(true);
        // login() is called directly instead of through the button, whose path in the first test
        // stopped before the server's login call.
        act.login();

        // A second activity reads the stored preferences on setup, so the checked box and the
        // password come back from what the first login stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chooseCheckBox)).isChecked());
        assertEquals("secret", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void behindTheGateTheServerChecksThePassword() {
        LoginActivity act = typed("1001", "999");
        act.login();
        TestSupport.waitUntil(() -> TestSupport.toast() != null);
        assertEquals("没有记录或操作失败", TestSupport.toast());
        assertNull(shadowOf(act).getNextStartedActivity());

        act = typed("1001", "123");
        act.login();
        LoginActivity done = act;
        // done holds the second screen; the wait ends once the successful login finishes it.
        TestSupport.waitUntil(done::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login stores the user's name in the App object's loginUserName field.
        assertEquals("张三", ((App) act.getApplication()).loginUserName);
    }
}
