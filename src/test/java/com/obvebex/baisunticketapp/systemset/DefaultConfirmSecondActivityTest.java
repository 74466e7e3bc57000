/*
 * Checks DefaultConfirmSecondActivity. When save is pressed, it stores the number typed in
 * secondTxt under the preference key defaultConfirmSecond and shows it again when reopened. save()
 * types the value and presses save, and the tests then read the dialog message and the stored
 * preference.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultConfirmSecondActivityTest {

    private static DefaultConfirmSecondActivity save(String seconds) {
        DefaultConfirmSecondActivity act = Robolectric.buildActivity(DefaultConfirmSecondActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.secondTxt)).setText(seconds);
        act.findViewById(R.id.saveBtn).performClick();
        return act;
    }

    @Test
    public void theSecondsAreStoredAndShownAgain() {
        save("30");
        assertEquals("保存成功!", TestSupport.dialogMessage());
        // A new instance reads the value back, so it was written to preferences and not only kept
        // on the first screen.
        DefaultConfirmSecondActivity again = Robolectric.buildActivity(DefaultConfirmSecondActivity.class).setup().get();
        assertEquals("30", ((EditText) again.findViewById(R.id.secondTxt)).getText().toString());
    }

    @Test
    public void emptySecondsAreRefused() {
        // Removing the key first means the null read below proves the empty entry wrote nothing,
        // and that no earlier value simply remained.
        Preferences.remove("defaultConfirmSecond");
        save("");
        assertEquals("请录入秒数!", TestSupport.dialogMessage());
        assertEquals(null, Preferences.readString("defaultConfirmSecond"));
    }
}
