/*
 * Checks that the upgrade screen enqueues a DownloadManager request for the chosen source and
 * locks its button while downloading. It also checks that progress is shown as a percentage, and
 * that the screen refuses to start when no source is ticked. ShadowDownloadManager records each
 * request, and the test sets the request's status and byte counts itself before running
 * progressTask directly. The @After hook cancels progressTimer so polling does not run past the
 * test.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private UpgradeActivity act;

    @After
    public void stopPolling() {
        // Either may be null if a test fails before a download starts.
        if (act != null && act.progressTimer != null) act.progressTimer.cancel();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void theChosenSourceIsEnqueuedAndItsProgressShown() {
        act = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        act.findViewById(R.id.okBtn).performClick();

        // Exactly one request is made per click.
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(act.downloadId);
        // The source ticked by default, source 3 (which the refusal test unticks), downloads from
        // mirrorUrl.
        assertEquals(UpgradeActivity.mirrorUrl, shadowOf(request).getUri().toString());
        assertEquals("正在下载...", act.okButton.getText().toString());
        // The button is relabelled and made unclickable, so a second download cannot be queued.
        assertFalse(act.okButton.isClickable());

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(50);
        // 50 of 200 bytes gives 50 * 100 / 200 = 25; running the task directly avoids waiting for
        // the timer.
        act.progressTask.run();
        // the timer's own first run may post a reading taken before the sizes were set
        TestSupport.waitUntil(() -> act.progressBar.getProgress() == 25);
        // The label shows the same value followed by a percent sign.
        assertEquals("25%", ((TextView) act.findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void noChosenSourceIsRefused() {
        act = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Unticking the one ticked source leaves no source chosen.
        act.source3CheckBox.setChecked(false);
        act.findViewById(R.id.okBtn).performClick();
        assertEquals("没有选择下载线路", TestSupport.dialogMessage());
        // The refusal happens before anything is enqueued.
        assertEquals(0, downloads().getRequestCount());
    }
}
