/*
 * Shared helpers for the Robolectric tests. They start the stub server and point HttpUtil at it,
 * pump the main looper until an asynchronous reply lands, and fake a logged-in App. They also read
 * back dialogs, toasts and the Volley thread count. A usual test calls startServer, then loginAs,
 * then builds an activity and calls waitUntil until its adapter appears; each test must stop its
 * own server.
 */
package com.obvebex.baisunticketapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.obvebex.baisunticketapp.util.HttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.TicketServerStub;

/** What the tests share: the server stand-in, waiting for Volley replies, the state login leaves. */
public final class TestSupport {

    /** Starts the server stand-in on a free loopback port and points the app's network setting at it. */
    public static TicketServerStub startServer() {
        TicketServerStub server;
        try {
            // Port 0 lets the system pick a free port, which getPort reads back. The checked
            // IOException is rethrown unchecked, so callers need no throws clause.
            server = TicketServerStub.start(0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        HttpUtil.setBaseUrl("127.0.0.1", String.valueOf(server.getPort()));
        return server;
    }

    /** Volley replies arrive on the main looper: runs it until the condition holds, or fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time. The looper is idled before every check so that queued
        // callbacks run, and a condition already true returns after one pass without sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the server's reply");
            }
            try {
                // The short pause lets the network thread finish the request before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sets App's fields as a login that passed the licence gate sets them: every appPara is "0", the
     * computer's and the app's end dates are equal, dingzhiCo is empty.
     */
    public static App loginAs(String empId, String empName, String userType) {
        // The cast requires the manifest to name App as the application class.
        App app = (App) RuntimeEnvironment.getApplication();
        app.loginUserId = empId;
        app.loginUserName = empName;
        app.userType = userType;
        app.dingzhiCo = "";
        app.CEdate = app.AEdate = com.obvebex.baisunticketapp.util.DateUtil.nowDateString();
        try {
            // getField finds only public fields, so appPara1 to appPara30 must all be public. A
            // missing one surfaces as a RuntimeException wrapping the reflective error.
            for (int i = 1; i <= 30; i++) {
                App.class.getField("appPara" + i).set(app, "0");
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return app;
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the shadow, which keeps what was passed to setMessage. A
        // dismissed dialog counts as none.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The live Volley network dispatchers: each request queue starts four, and stop() ends them. */
    public static long volleyThreads() {
        // Threads are matched by exact class name across the whole JVM. Dispatchers left by an
        // earlier test that never stopped its queue are therefore counted too.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("com.android.volley.NetworkDispatcher"))
                .count();
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
