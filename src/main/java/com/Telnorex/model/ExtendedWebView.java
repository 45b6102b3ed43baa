/*
 * Web view that can tell whether its page still scrolls horizontally in a given direction.
 */
package com.Telnorex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    
	public ExtendedWebView(Context context) {
		super(context);
	}
	
	public boolean canScrollHor(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // Example: content 1000 wide and view 400 give a range of 600; offset 599 gives false,
            // so being within one pixel of the right edge counts as the end.
            return offset < range - 1;
        }
    }

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
