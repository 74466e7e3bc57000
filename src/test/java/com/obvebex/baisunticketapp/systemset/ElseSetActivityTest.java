/*
 * Checks that the other-settings screen keeps its scan-type checkboxes as a single choice. The
 * chosen type is saved under Preferences key "1", and each new instance restores both the type and
 * the countdown checkbox. Three activities are built in turn, and each one reads what the previous
 * one saved.
 */
package com.obvebex.baisunticketapp.systemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElseSetActivityTest {

    @Test
    public void theScanTypeAndCountdownAreStoredAndShownAgain() {
        // Removing keys "1" and "0" starts the screen from the defaults asserted just below.
        Preferences.remove("1");
        Preferences.remove("0");
        ElseSetActivity act = Robolectric.buildActivity(ElseSetActivity.class).setup().get();
        assertTrue(act.scanType1CheckBox.isChecked());
        assertFalse(act.djsCheckBox.isChecked());

        act.findViewById(R.id.scanType3CheckBox).performClick();
        // Ticking type 3 unticks type 1, so only one scan type can be chosen.
        assertFalse(act.scanType1CheckBox.isChecked());
        act.findViewById(R.id.djsCheckBox).performClick();
        act.findViewById(R.id.saveBtn).performClick();
        assertEquals("保存成功!", TestSupport.dialogMessage());
        // The scan type is stored as its number written as a string.
        assertEquals("3", Preferences.readString("1"));

        ElseSetActivity again = Robolectric.buildActivity(ElseSetActivity.class).setup().get();
        assertTrue(again.scanType3CheckBox.isChecked());
        assertFalse(again.scanType1CheckBox.isChecked() || again.scanType2CheckBox.isChecked());
        assertTrue(again.djsCheckBox.isChecked());

        again.findViewById(R.id.scanType2CheckBox).performClick();
        // A second click unticks the countdown box, and the third instance shows that "off" was
        // saved too.
        again.findViewById(R.id.djsCheckBox).performClick();
        again.findViewById(R.id.saveBtn).performClick();
        ElseSetActivity third = Robolectric.buildActivity(ElseSetActivity.class).setup().get();
        assertTrue(third.scanType2CheckBox.isChecked() && !third.scanType3CheckBox.isChecked());
        assertFalse(third.djsCheckBox.isChecked());
    }
}
