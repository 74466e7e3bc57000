/*
 * Covers the network-settings screen in three parts. It checks that the screen is reached from the
 * login screen. It checks that a saved address and port become HttpUtil's base URL and are shown
 * again by a new instance. It checks that the device id shown there is created once and kept.
 * READ_PHONE_STATE is granted before every test, so the screens built here run with that
 * permission held.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.login.LoginActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkSetActivityTest {

    @Before
    public void grantPhoneState() {
        // Robolectric gives each test a fresh application, so the grant has to be made again
        // before every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void typedAddressIsStoredAndUsed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only records the start intent; the settings screen itself is built separately
        // below.
        login.findViewById(R.id.net_set).performClick();
        assertEquals(NetWorkSetActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        NetWorkSetActivity act = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.server_ip)).setText("127.0.0.1");
        ((EditText) act.findViewById(R.id.server_port)).setText("18080");
        act.findViewById(R.id.btn_confirm).performClick();

        // Confirming saves the address and closes the screen.
        assertTrue(act.isFinishing());
        assertEquals("http://127.0.0.1:18080/ticket/", HttpUtil.getBaseUrl());
        NetWorkSetActivity again = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
        // A fresh instance shows the saved ip, so the value is persisted and not only held by
        // HttpUtil.
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.server_ip)).getText().toString());
    }

    @Test
    public void deviceIdIsMadeOnceAndShownAgain() {
        NetWorkSetActivity first = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
        String id = ((TextView) first.findViewById(R.id.deviceId)).getText().toString();
        // The id is "AN" followed by eight digits; the message argument prints the actual id if
        // the check fails.
        assertTrue(id, id.matches("AN[0-9]{8}"));

        NetWorkSetActivity second = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
        // The second instance shows the same id, so the id is stored rather than made again on
        // each start.
        assertEquals(id, ((TextView) second.findViewById(R.id.deviceId)).getText().toString());
    }
}
