package com.obvebex.baisunticketapp.util;

import android.widget.EditText;

/**
 * Input boxes of the other-version screens: a box fed by a hardware scanner does not open the
 * soft keyboard; a typed box keeps it.
 */
public final class InputUtil {

    public static void disableSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
    }

    public static void setupScanInput(EditText editText) {
        disableSoftInput(editText);
    }

    public static void setupInput(EditText editText) {
        editText.setShowSoftInputOnFocus(true);
    }
}
