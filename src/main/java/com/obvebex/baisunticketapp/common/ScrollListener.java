/*
 * Callback that ScrollDispatcher calls once for each scroll.
 */
package com.obvebex.baisunticketapp.common;

/** Told when a MyHScrollView scrolls, with the same values as View.onScrollChanged. */
public interface ScrollListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
