/*
 * Walks the phone-state permission screen through a refusal and then a grant. answer() plays the
 * system's part: it reads the screen's last request and calls onRequestPermissionsResult with the
 * app's current grant for that permission. A refusal shows an explaining dialog and starts
 * nothing. After the permission is granted, checkBtn asks again, and the grant starts
 * NetWorkSetActivity and finishes the screen.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestPhoneStateActivityTest {

    /** Answers the screen's last permission request as the system would, from the permissions granted to the app. */
    private static void answer(android.app.Activity act, String permission) {
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        // Fails if the screen asked for anything other than this one permission.
        assertArrayEquals(new String[]{permission}, req.requestedPermissions);
        // Dropping that intent means the next-started-activity checks below see only what the
        // screen itself starts.
        shadowOf(act).clearNextStartedActivities(); // the system's permission screen
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{act.checkSelfPermission(permission)});
    }

    @Test
    public void grantedPhoneStateOpensNetworkSettingAndRefusedShowsTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        RequestPhoneStateActivity act = Robolectric.buildActivity(RequestPhoneStateActivity.class).setup().get();
        answer(act, Manifest.permission.READ_PHONE_STATE);
        assertEquals("您拒绝了权限! 软件需要使用读取设备状态权限才能正常使用,请重新设置允许权限!", TestSupport.dialogMessage());
        // Null here shows that a refusal starts nothing, because answer() already removed the
        // permission-screen intent.
        assertEquals(null, shadowOf(act).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // checkBtn repeats the permission request, which answer() then replies to with the new
        // grant.
        act.findViewById(R.id.checkBtn).performClick();
        answer(act, Manifest.permission.READ_PHONE_STATE);
        assertEquals(NetWorkSetActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The screen closes itself once it has handed over to network settings.
        assertTrue(act.isFinishing());
    }
}
