/*
 * A ViewPager whose swiping can be switched off. When enable is false, both touch interception and
 * touch handling return false, so the pager neither steals nor consumes gestures.
 */
package com.Telnorex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Both touch methods check this flag first, and while it is true they defer to ViewPager.
     */
    private boolean enable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!enable)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable)
            return false;
        return super.onTouchEvent(ev);
    }

}
