/*
 * Exercises the default-employee settings screen against a TicketServerStub that each test starts
 * and the @After hook stops. The first test looks up employee 1002, saves it, checks the stored
 * name in Preferences, and checks that a freshly built LoginActivity pre-fills its user-name field
 * with that id. The second test checks that an empty or unknown id is refused and leaves the
 * stored default id unset. Preferences outlive each activity within a test, which is what lets the
 * login screen see the saved value.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.login.LoginActivity;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DefaultUserActivityTest {
    /**
     * Stays null until a test starts it, which is why stopServer checks for null.
     */
    private TicketServerStub server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void aDefaultUserIsLookedUpStoredAndShownAtLogin() {
        server = TestSupport.startServer();
        DefaultUserActivity act = Robolectric.buildActivity(DefaultUserActivity.class).setup().get();
        TextView name = act.findViewById(R.id.empNameTxt);
        ((EditText) act.findViewById(R.id.empIdTxt)).setText("1002");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        // The lookup is answered asynchronously, so the test waits for non-empty text before it
        // compares the name.
        TestSupport.waitUntil(() -> name.getText().length() > 0);
        assertEquals("王五", name.getText().toString());
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("保存成功!", TestSupport.dialogMessage());
        assertEquals("王五", Preferences.readString("defaultEmpName"));

        // A new LoginActivity reads the saved default at setup, so its user-name field shows the
        // id rather than the name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("1002", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void anEmptyOrUnknownIdIsNotSaved() {
        server = TestSupport.startServer();
        // Clearing the key lets the final null assertion hold even if an earlier test saved 1002.
        Preferences.remove("defaultEmpId");
        DefaultUserActivity act = Robolectric.buildActivity(DefaultUserActivity.class).setup().get();
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        assertEquals("请录入工号!", TestSupport.dialogMessage());

        ((EditText) act.findViewById(R.id.empIdTxt)).setText("7777");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        // Waits until the server has recorded a getuser call and a toast has appeared, so the
        // unknown id's lookup is finished before save is tried.
        TestSupport.waitUntil(() -> !server.calls("getuser").isEmpty() && TestSupport.toast() != null);
        act.findViewById(R.id.saveBtn).performClick();
        // Save still gives the missing-id message because the unknown id never produced an
        // employee.
        assertEquals("请录入工号!", TestSupport.dialogMessage());
        assertEquals(null, Preferences.readString("defaultEmpId"));
    }
}
