/*
 * Drives the app by hand inside Robolectric instead of asserting anything. It reuses or starts a
 * stub ticket server and saves that address through the network-settings activity. It then
 * launches whichever activity the manifest marks as launcher and can log in. Finally it prints the
 * visible text tree and writes a PNG of the screen. The network step must run before the launcher
 * is built, so that HttpUtil already holds the stub's address; print walks the view tree
 * recursively.
 */
package com.obvebex.baisunticketapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.systemset.NetWorkSetActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.TicketServerStub;

/**
 * Runs the app in its host, Robolectric: starts the manifest's launcher activity against the server
 * stand-in (the one on -Dserver.port, else one started here; set on the network-settings screen), optionally types -Duser and
 * -Dpassword and logs in, prints what the screen shows and saves it to target/app-screen.png.
 * Not part of the test suite: run it with -Dtest=AppHost (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String port = System.getProperty("server.port", "");
        TicketServerStub server = null;
        if (port.isEmpty()) {
            server = TestSupport.startServer();
            port = String.valueOf(server.getPort());
        }
        // Pointed at the stand-in through its own network setting, which also makes the device id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() drives the activity through create, start and resume, so its input fields exist
        // before they are filled.
        Activity net = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
        ((EditText) net.findViewById(R.id.server_ip)).setText("127.0.0.1");
        ((EditText) net.findViewById(R.id.server_port)).setText(port);
        // Confirming stores the typed address, which every request made by the launcher below
        // depends on.
        net.findViewById(R.id.btn_confirm).performClick();

        // The start screen is not named; it is looked up from the manifest with a MAIN/LAUNCHER
        // intent limited to this package. The first match is taken, so a manifest without a
        // launcher makes get(0) throw.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The same intent is handed to buildActivity, so the activity sees the launch intent it
        // would get from the home screen.
        Activity act = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("== " + launcher.activityInfo.name + " against " + HttpUtil.getBaseUrl());

        // With no user given, login is skipped and the screen is captured as first shown.
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            ((EditText) act.findViewById(R.id.user_name)).setText(user);
            ((EditText) act.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            act.findViewById(R.id.btn_login).performClick();
            // The login reply comes through Volley, so the main looper is run until either a
            // dialog appears or the screen starts its next activity.
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    || shadowOf(act).getNextStartedActivity() != null);
        }
        print(act.getWindow().getDecorView(), "");
        // A dialog has its own window, so its text is printed apart from the activity's decor
        // view; a dialog already dismissed is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
        View root = act.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode, set on the class,
        // is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/app-screen.png");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Prints each visible TextView, one extra space of indent per level. The return comes before
     * the child walk, so a hidden view hides its whole subtree. An empty field shows its hint
     * instead, and a view with neither text nor hint prints nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText and Button both extend TextView, so they are tested first and plain text is
            // the fallback.
            String kind = view instanceof EditText ? "input" : view instanceof Button ? "button" : "text";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + "[" + kind + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}
