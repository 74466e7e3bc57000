/*
 * Drives the password-change screen with user 1001 logged in against a TicketServerStub. The type
 * helper builds a fresh activity for each attempt, fills the three fields, presses confirm and
 * returns the activity. One test changes the password and proves the new one logs in through
 * LoginActivity. The other test checks the local refusals for empty or mismatched input, which
 * never call the server, and then a wrong old password that the server rejects without changing
 * the stored password.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.login.LoginActivity;
import com.obvebex.baisunticketapp.login.LoginMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Each call builds a new activity, so no typed text carries over between attempts; the click
     * happens before the return, leaving callers only the results to assert.
     */
    private static ModifyPasswordActivity type(String oldPw, String newPw, String rePw) {
        ModifyPasswordActivity act = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.oldPassword)).setText(oldPw);
        ((EditText) act.findViewById(R.id.newPassword)).setText(newPw);
        ((EditText) act.findViewById(R.id.rePassword)).setText(rePw);
        act.findViewById(R.id.confirmBtn).performClick();
        return act;
    }

    @Test
    public void theChangedPasswordLogsIn() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        type("123", "456", "456");
        TestSupport.waitUntil(() -> "修改密码成功!".equals(TestSupport.dialogMessage()));
        // The request carries the logged-in id as empId.
        assertEquals("1001", server.calls("modify_password").get(0).get("empId"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("1001");
        ((EditText) login.findViewById(R.id.password)).setText("456");
        // login() is called directly rather than through a button click.
        login.login();
        // The login screen finishes only after a successful login has started the next screen.
        TestSupport.waitUntil(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void emptyOrMismatchedOrWrongPasswordsAreRefused() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        // A lone space counts as empty, so the old password is checked after blanks are ignored.
        type(" ", "456", "456");
        assertEquals("旧密码不能为空.", TestSupport.dialogMessage());
        type("123", "", "");
        assertEquals("新密码不能为空.", TestSupport.dialogMessage());
        type("123", "456", "457");
        assertEquals("两次输入的新密码不一致.", TestSupport.dialogMessage());
        // None of the three local refusals reached the server.
        assertTrue(server.calls("modify_password").isEmpty());

        type("999", "456", "456");
        TestSupport.waitUntil(() -> TestSupport.toast() != null);
        assertEquals("没有记录或操作失败", TestSupport.toast());
        // The user's server row still holds 123, so the refused change wrote nothing.
        assertEquals("123", server.rows("getuser").optJSONObject(0).optString("password"));
    }
}
