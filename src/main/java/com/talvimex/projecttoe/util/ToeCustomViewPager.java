package com.talvimex.projecttoe.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tabs' pager. Swiping between pages can be turned off, for example while the news feed's
 * first-use help covers the screen; pages can still be changed from code.
 */
public class ToeCustomViewPager extends ViewPager {

    private boolean swipingEnabled = true;

    public ToeCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipingEnabled(boolean enabled) {
        swipingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipingEnabled && super.onTouchEvent(event);
    }
}
