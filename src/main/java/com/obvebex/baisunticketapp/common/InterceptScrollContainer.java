/*
 * A LinearLayout that takes every touch event from its children, so gestures are handled by the
 * container itself.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptScrollContainer extends LinearLayout {

    public InterceptScrollContainer(Context context) {
        super(context);
    }

    public InterceptScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true on each call, ACTION_DOWN included, keeps touches from ever reaching the
     * children; every call is logged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	Log.i("pdwy", "ScrollContainer onInterceptTouchEvent");
        return true;
    }
}
