/*
 * Checks that the privacy-policy screen sets its title and loads its body text when created, and
 * that the display button loads the text again after the view has been cleared.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obvebex.baisunticketapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void theTextFromTheAssetsShows() {
        PrivacyPolicyActivity act = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView text = act.findViewById(R.id.tv_1);
        assertEquals("隐私政策", ((TextView) act.findViewById(R.id.textview_title_name)).getText().toString());
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("隐私政策\n"));
        // Clearing the view first means the next assertion can pass only if the button reloads the
        // text.
        text.setText("");
        act.findViewById(R.id.displayBtn).performClick();
        assertTrue(text.getText().toString().startsWith("隐私政策\n"));
    }
}
