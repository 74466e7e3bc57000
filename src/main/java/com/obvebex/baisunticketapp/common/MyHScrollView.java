/*
 * A HorizontalScrollView that forwards each change of scroll offset to the listeners added through
 * setScrollListener, by way of scrollDispatcher, before the normal handling runs.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHScrollView extends HorizontalScrollView {
	ScrollDispatcher scrollDispatcher = new ScrollDispatcher();
	
	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollListener(ScrollListener listener){
		this.scrollDispatcher.addListener(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The dispatcher gets the new offsets (l, t) and the previous ones (oldl, oldt) before the
		// superclass call.
		if(this.scrollDispatcher != null){
			this.scrollDispatcher.onScrollChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

}
