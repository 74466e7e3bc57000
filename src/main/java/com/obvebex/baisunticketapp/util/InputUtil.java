/*
 * Helpers that set how an EditText treats the soft keyboard, plus a watcher that ties a name label
 * to an id box. setupScanInput and setupInput are the calls screens use for scanned and typed
 * boxes.
 */
package com.obvebex.baisunticketapp.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Input boxes: a box fed by a hardware scanner does not open the soft keyboard; a typed box
 * keeps it.
 */
public final class InputUtil {

    public static void disableSoftInput(EditText editText) {
        // setShowSoftInputOnFocus is an API 21 method.
        editText.setShowSoftInputOnFocus(false);
    }

    public static void setupScanInput(EditText editText) {
        // The same as disableSoftInput: a scan box is only kept from raising the keyboard.
        disableSoftInput(editText);
    }

    public static void setupInput(EditText editText) {
        editText.setShowSoftInputOnFocus(true);
    }

    /** The name shown belongs to the id it was looked up for, so any edit of the id clears it. */
    public static void clearOnEdit(EditText idTxt, final TextView nameTxt) {
        idTxt.addTextChangedListener(new TextWatcher() {
            // Fires for every change, including setText from code. Set the id first and the name
            // after it, or the name is cleared.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameTxt.setText("");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
