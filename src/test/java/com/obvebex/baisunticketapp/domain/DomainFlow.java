/*
 * Helpers that the domain screen tests call one after another. They cover getting an entry Intent
 * from the main screen's tab, typing or scanning a card, and waiting for and building the started
 * screen. They also feed a picker's result back, wait for list adapters and dialogs, and count
 * requests sent to a socket that never replies. Most steps idle the main looper after a click so
 * that posted work runs before the next check. The class keeps no state of its own; it relies on
 * the App set by login and on the stub server each test starts.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TicketServerStub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The steps the management tests share: the domain tab entry, barcode, picker results, lists. */
final class DomainFlow {

    /** Clicks the domain tab's entry on the main screen (App as login sets it) and returns what it started. */
    static Intent fromTab(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so a later call sees
        // only later starts.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts a barcode screen, types the card and returns the screen it opens, set up. */
    static <T extends Activity> T lookup(Class<? extends Activity> screen, String card, Class<T> next) {
        // Built with no Intent, so the barcode screen starts with no extras.
        Activity act = Robolectric.buildActivity(screen).setup().get();
        type(act, card);
        return next(act, next);
    }

    /**
     * The manual-entry path: fills barcodeTxt and presses its OK button.
     */
    static void type(Activity act, String card) {
        ((EditText) act.findViewById(R.id.barcodeTxt)).setText(card);
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
    }

    /**
     * The camera path: presses scanBtn, then answers the capture screen with the card under
     * "result", as a scan would.
     */
    static void scan(Activity act, String card) {
        act.findViewById(R.id.scanBtn).performClick();
        answer(act, CaptureActivity.class, "result", card);
    }

    /** Waits until act starts a screen, checks that it is cls and returns its Intent. */
    static Intent started(Activity act, Class<?> cls) {
        // peek leaves the Intent queued, so the get below still receives it.
        TestSupport.waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity act, Class<T> cls) {
        // The started Intent is passed on, so the new screen sees the extras its caller set.
        return Robolectric.buildActivity(cls, started(act, cls)).setup().get();
    }

    /** The screen cls, started by act for a result, answers RESULT_OK with key = value. */
    static void answer(Activity act, Class<?> cls, String key, String value) {
        // started also checks the class, so a wrong screen fails here before any result is
        // delivered; the idle then runs whatever the result handling posted.
        shadowOf(act).receiveResult(started(act, cls), Activity.RESULT_OK, new Intent().putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that any start posted by the last step has happened before checking that none
     * did.
     */
    static void nothingStarted(Activity act) {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** The list once the server's rows are in it. */
    static ListView list(Activity act, int id) {
        ListView list = act.findViewById(id);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    static void pick(ListView list, int position) {
        // Passes a null view and uses the position as the id too.
        list.performItemClick(null, position, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        // Draining the looper lets work the click posted run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog with this message and presses its confirm button. */
    static void confirm(String message) {
        // Waits because the dialog appears only after the server's reply is handled; the idle
        // after the press runs the button's handler.
        TestSupport.waitUntil(() -> message.equals(TestSupport.dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a list row's button, confirms the reply, waits for the reload; returns the id the action sent. */
    static String rowAction(TicketServerStub server, ListView list, View row, int button, String url, String listUrl) {
        // Counts list loads before the click, so the wait below ends on exactly one more load plus
        // a rebuilt adapter.
        int loads = server.calls(listUrl).size();
        row.findViewById(button).performClick();
        confirm("处理成功!");
        TestSupport.waitUntil(() -> server.calls(listUrl).size() == loads + 1 && list.getAdapter() != null);
        // Reads the first recorded call to url, so the action must be the first such call the
        // server saw.
        return server.calls(url).get(0).get("id");
    }

    /**
     * Pairs consecutive arguments as key then value: map("a","1","b","2") gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * Runs the save against a server that takes each request and never answers, waits (at most 12 s)
     * for the app's communication failure and returns how many requests for url the server took
     * (screens left from earlier tests may still poll).
     */
    static int requestsToASilentServer(String url, Runnable save) throws Exception {
        // Synchronized because the accept thread adds sockets while the test thread later reads
        // the list.
        List<Socket> taken = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; the socket listens on loopback only, with a
        // backlog of 10.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // The accept loop ends when try-with-resources closes the server socket, which makes
            // accept throw an IOException that is swallowed.
            new Thread(() -> {
                try {
                    while (true) taken.add(silent.accept());
                } catch (IOException closed) {
                }
            }).start();
            // Points the app's HTTP base at the silent port.
            HttpUtil.setBaseUrl("127.0.0.1", String.valueOf(silent.getLocalPort()));
            save.run();
            // Polls for at most 12 s, idling the looper every 50 ms so the app's failure handler
            // can post its dialog.
            long end = System.currentTimeMillis() + 12000;
            while (!"错误:通讯失败,请稍后再试!".equals(TestSupport.dialogMessage()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            int posts = 0;
            for (Socket s : taken) {
                // Only the first 100 bytes are read, enough for the request line; a request counts
                // when it holds "/" + url + " ", so a call to /saveX does not count for /save.
                byte[] head = new byte[100];
                // A socket that sends nothing within 1 s makes read throw SocketTimeoutException
                // out of this method.
                s.setSoTimeout(1000);
                int n = s.getInputStream().read(head);
                if (n > 0 && new String(head, 0, n, "UTF-8").contains("/" + url + " ")) posts++;
            }
            return posts;
        } finally {
            // Closes the accepted sockets; the server socket itself is closed by the
            // try-with-resources.
            for (Socket s : taken) s.close();
        }
    }
}
