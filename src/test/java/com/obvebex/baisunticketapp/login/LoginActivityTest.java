package com.obvebex.baisunticketapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyUserNameIsRefused() {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        act.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户名.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
