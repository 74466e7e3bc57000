/*
 * Fans one scroll event out to every listener added, in the order they were added.
 */
package com.obvebex.baisunticketapp.common;

import java.util.ArrayList;
import java.util.List;

/** The listeners of one MyHScrollView: each added one is told of every scroll. */
public class ScrollDispatcher {
	/**
	 * This class has no way to remove a listener, and a listener added twice is called twice.
	 */
	private final List<ScrollListener> listeners = new ArrayList<ScrollListener>();

	public void addListener(ScrollListener listener) {
		listeners.add(listener);
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (ScrollListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
