/*
 * Checks that the download button hands primaryUrl to the system as an ACTION_VIEW intent and that
 * cancel finishes the screen.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvebex.baisunticketapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDownloadActivityTest {

    @Test
    public void downloadOpensTheAddressInABrowserAndCancelCloses() {
        ShareDownloadActivity act = Robolectric.buildActivity(ShareDownloadActivity.class).setup().get();
        act.findViewById(R.id.btn_download).performClick();
        // Robolectric only records the intent; nothing is actually opened.
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ShareDownloadActivity.primaryUrl, browser.getDataString());

        act.findViewById(R.id.btn_cancel).performClick();
        // Cancel closes the screen without starting anything further.
        assertTrue(act.isFinishing());
    }
}
