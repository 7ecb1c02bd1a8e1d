package com.brivolio.clientapp.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.brivolio.clientapp.MyDelegate;

/**
 * ScrollView that can be locked: while locked it neither intercepts nor scrolls on touch, so the
 * touch goes to the children and the parents. Overscrolls are reported to an optional delegate
 * with (Integer scrollX, Integer scrollY, Boolean clampedX, Boolean clampedY).
 */
public class LockableScrollView extends ScrollView {
    private boolean mScrollable = true;
    private MyDelegate mOverscrollDelegate = null;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public void SetOverscrollDelegate(MyDelegate overscrollDelegate) {
        mOverscrollDelegate = overscrollDelegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mOverscrollDelegate != null)
            mOverscrollDelegate.Execute(scrollX, scrollY, clampedX, clampedY);
    }
}
