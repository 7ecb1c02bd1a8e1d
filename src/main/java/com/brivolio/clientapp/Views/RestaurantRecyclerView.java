/*
 * A RecyclerView that calls an optional delegate, with no arguments, each time its scroll position
 * changes, then lets the base class handle the change.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.brivolio.clientapp.MyDelegate;

public class RestaurantRecyclerView extends RecyclerView {

    MyDelegate mScrollingDelegate;

    public RestaurantRecyclerView(Context context) {
        super(context);
    }

    public RestaurantRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestaurantRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetScrollingDelegate(MyDelegate scrollingDelegate)
    {
        mScrollingDelegate = scrollingDelegate;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The delegate runs before super, and nothing happens when none is set.
        if(mScrollingDelegate != null)
            mScrollingDelegate.Execute();
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
