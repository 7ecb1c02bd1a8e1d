/*
 * Extends ScrollView to report the direction of vertical scrolling through two MyDelegate
 * callbacks and to let scrolling be turned off. While scrolling is off it does not intercept
 * touches, so child views receive them, and the first touch that reaches its own onTouchEvent
 * turns scrolling back on.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.brivolio.clientapp.MyDelegate;

public class MyScrollView extends ScrollView {
    private Context mContext = null;
    private MyDelegate mDelegateScrollDown = null;
    private MyDelegate mDelegateScrollUp = null;
    private boolean mScrollable = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l,t,oldl,oldt);

        // A growing offset calls mDelegateScrollUp and a shrinking one calls mDelegateScrollDown,
        // both with (old, new): going from 100 to 140 gives the up delegate (100, 140), and an
        // unchanged offset calls neither.
        if(t > oldt) {
            if (mDelegateScrollUp != null)
                mDelegateScrollUp.Execute(oldt, t);
        }
        else if(t < oldt){
            if (mDelegateScrollDown != null)
                mDelegateScrollDown.Execute(oldt, t);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void SetDelegateScrollDown(MyDelegate delegateScrollDown){
        mDelegateScrollDown = delegateScrollDown;
    }

    public void SetDelegateScrollUp(MyDelegate delegateScrollUp){
        mDelegateScrollUp = delegateScrollUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i("MyScrollView", "OnTouch");

        // Turning scrolling back on here leaves mScrollable true for the rest of this method, so
        // the event goes on to ScrollView.
        if(!mScrollable)
            setScrollingEnabled(true);

        boolean handled = true;

        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(mScrollable) {
                    handled = super.onTouchEvent(ev);
                }
                else {
                    handled = mScrollable;

                }
                break;

            // all other actions not implemented
            default:
                handled = super.onTouchEvent(ev);
        }


        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the whole gesture to child views while scrolling is off.
        if(!mScrollable) return false;

        else return super.onInterceptTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }
}
