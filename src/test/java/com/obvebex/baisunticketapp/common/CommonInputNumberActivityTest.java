/*
 * Checks how the number-entry screen handles OK and cancel. The result code and the "ren" extra
 * are read through Robolectric's activity shadow.
 */
package com.obvebex.baisunticketapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 录入数据: a typed number is handed back as "ren"; other text is ignored; cancel hands back "". */
@RunWith(RobolectricTestRunner.class)
public class CommonInputNumberActivityTest {

    @Test
    public void aTypedNumberIsHandedBackAndCancelHandsBackNothing() {
        // Only the login state is prepared; no stub server is started for this screen.
        TestSupport.loginAs("9001", "李四", "1");
        CommonInputNumberActivity act = Robolectric.buildActivity(CommonInputNumberActivity.class).setup().get();
        EditText number = act.findViewById(R.id.numberTxt);
        number.setText("abc");
        act.findViewById(R.id.okBtn).performClick();
        // Non-numeric text keeps the screen open.
        assertFalse(act.isFinishing());
        number.setText("12");
        act.findViewById(R.id.okBtn).performClick();
        // Code and extra are joined so that one assertion covers both; RESULT_OK is -1, so the
        // expected string is "-1 12".
        assertEquals(Activity.RESULT_OK + " 12", shadowOf(act).getResultCode() + " " + shadowOf(act).getResultIntent().getStringExtra("ren"));

        // A fresh instance, so the result set by the earlier OK cannot mask what cancel sets.
        act = Robolectric.buildActivity(CommonInputNumberActivity.class).setup().get();
        act.findViewById(R.id.cancelBtn).performClick();
        assertEquals(Activity.RESULT_OK + " ", shadowOf(act).getResultCode() + " " + shadowOf(act).getResultIntent().getStringExtra("ren"));
    }
}
