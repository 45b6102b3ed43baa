/*
 * Swipe-to-refresh layout whose pull gesture is gated by a descendant view tagged "LIST" instead
 * of the default child check, so a refresh starts only once that view is scrolled to its top.
 */
package com.Telnorex.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollableSwipeRefreshLayout extends SwipeRefreshLayout {

    private View view;

    public ScrollableSwipeRefreshLayout (Context context) {
        super(context);
    }

    public ScrollableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // The tagged view is cached once found; while none exists, the lookup repeats on every
        // call.
        if (view == null) {
            view = findViewWithTag("LIST");
        }
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return view.canScrollVertically(-1);
            }
        }
        return super.canChildScrollUp();
    }
}
