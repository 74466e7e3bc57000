/*
 * Walks the camera-permission screen through a refusal and then a grant. Robolectric never answers
 * permission requests on its own, so answer() reads the last request the screen made. It then
 * calls onRequestPermissionsResult with whatever grant the app holds at that moment. A refusal
 * leaves the screen open with an explaining dialog whose positive button asks again, and a grant
 * finishes the screen.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;

import com.obvebex.baisunticketapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestCameraActivityTest {

    /** Answers the screen's last permission request as the system would, from the permissions granted to the app. */
    private static void answer(android.app.Activity act, String permission) {
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        // Fails if the screen asked for anything other than this one permission.
        assertArrayEquals(new String[]{permission}, req.requestedPermissions);
        // Dropping that intent keeps later started-activity checks limited to what the screen
        // itself starts.
        shadowOf(act).clearNextStartedActivities(); // the system's permission screen
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{act.checkSelfPermission(permission)});
    }

    @Test
    public void grantedCameraFinishesAndRefusedShowsTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so the first answer reports PERMISSION_DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RequestCameraActivity act = Robolectric.buildActivity(RequestCameraActivity.class).setup().get();
        answer(act, Manifest.permission.CAMERA);
        assertEquals("您拒绝了权限! 软件需要使用相机权限才能正常使用,请重新设置允许权限!", TestSupport.dialogMessage());
        // After a refusal the screen stays open so the user can retry.
        assertFalse(act.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The dialog's positive button makes the screen request the permission again, and answer()
        // replies with the grant just given.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(act, Manifest.permission.CAMERA);
        assertTrue(act.isFinishing());
    }
}
