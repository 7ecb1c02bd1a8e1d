// Stand-in for the carousel layout library (com.azoft.carousellayoutmanager): a layout manager that
// lines up same-size items along one axis, the item at the scroll position in the middle of the
// view, and lets a PostLayoutListener scale and move each child by its distance from the centre.
// The circular mode is not supported (the app passes false).
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out same-size items along one axis with the item at the scroll offset centred, but ignores
 * the circleLayout flag, so unlike the library, whose circular mode lets the list wrap around
 * endlessly, scrolling here always stops at the first and last item.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final int mOrientation;
    private PostLayoutListener mPostLayoutListener;
    // Distance scrolled along the axis in pixels; item p is centred when it equals p * item size.
    private int mScrollOffset = 0;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private int mItemWidth = 0;
    private int mItemHeight = 0;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    /** Pixels to scroll so that the item nearest the centre is exactly centred. */
    public int getOffsetToCenter() {
        int itemSize = GetItemSize();
        if (itemSize <= 0 || getItemCount() == 0) {
            return 0;
        }
        int position = Math.round(mScrollOffset / (float) itemSize);
        position = Math.max(0, Math.min(getItemCount() - 1, position));
        return position * itemSize - mScrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        mScrollOffset = 0;
        mItemWidth = 0;
        mItemHeight = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollOffset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);

        // Every item has the size of the first one.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        mItemWidth = getDecoratedMeasuredWidth(first);
        mItemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);

        int itemSize = GetItemSize();
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            mScrollOffset = Math.max(0, Math.min(itemCount - 1, mPendingScrollPosition)) * itemSize;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, GetMaxScrollOffset(itemCount)));
        Fill(recycler, itemCount);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mOrientation != HORIZONTAL) {
            return 0;
        }
        return ScrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mOrientation != VERTICAL) {
            return 0;
        }
        return ScrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int itemSize = GetItemSize();
        if (itemSize <= 0 || getItemCount() == 0) {
            scrollToPosition(position);
            return;
        }
        int target = Math.max(0, Math.min(getItemCount() - 1, position));
        int delta = target * itemSize - mScrollOffset;
        if (mOrientation == HORIZONTAL) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? mScrollOffset : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? GetItemSize() : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? state.getItemCount() * GetItemSize() : 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOrientation == VERTICAL ? mScrollOffset : 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return mOrientation == VERTICAL ? GetItemSize() : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? state.getItemCount() * GetItemSize() : 0;
    }

    private int ScrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (getChildCount() == 0 || itemCount == 0 || GetItemSize() <= 0) {
            return 0;
        }
        int newOffset = Math.max(0, Math.min(mScrollOffset + delta, GetMaxScrollOffset(itemCount)));
        int consumed = newOffset - mScrollOffset;
        mScrollOffset = newOffset;
        Fill(recycler, itemCount);
        return consumed;
    }

    private int GetItemSize() {
        return mOrientation == HORIZONTAL ? mItemWidth : mItemHeight;
    }

    private int GetMaxScrollOffset(int itemCount) {
        return Math.max(0, (itemCount - 1) * GetItemSize());
    }

    /** Lays out the items around the scroll offset, the centred one added last so it is drawn on top. */
    private void Fill(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        final int itemSize = GetItemSize();
        if (itemSize <= 0) {
            return;
        }

        int axisLength = mOrientation == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Children move outwards by their transformation, so a couple more than fit are laid out.
        float centerPosition = mScrollOffset / (float) itemSize;
        float halfRange = axisLength / 2f / itemSize + 2f;
        int firstPosition = Math.max(0, (int) Math.floor(centerPosition - halfRange));
        int lastPosition = Math.min(itemCount - 1, (int) Math.ceil(centerPosition + halfRange));

        List<Integer> positions = new ArrayList<Integer>();
        for (int position = firstPosition; position <= lastPosition; position++) {
            positions.add(position);
        }
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int distanceA = Math.abs(a * itemSize - mScrollOffset);
                int distanceB = Math.abs(b * itemSize - mScrollOffset);
                return distanceB - distanceA;
            }
        });

        int centerLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mItemWidth) / 2;
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight) / 2;
        for (int position : positions) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);

            int shift = position * itemSize - mScrollOffset;
            int left = mOrientation == HORIZONTAL ? centerLeft + shift : centerLeft;
            int top = mOrientation == VERTICAL ? centerTop + shift : centerTop;
            layoutDecorated(child, left, top, left + mItemWidth, top + mItemHeight);

            // Exactly 0 for the item the scroll offset rests on.
            float diff = shift / (float) itemSize;
            ItemTransformation transformation = null;
            if (mPostLayoutListener != null) {
                transformation = mPostLayoutListener.transformChild(child, diff, mOrientation);
            }
            if (transformation == null) {
                transformation = new ItemTransformation(1f, 1f, 0f, 0f);
            }
            child.setScaleX(transformation.mScaleX);
            child.setScaleY(transformation.mScaleY);
            child.setTranslationX(transformation.mTranslationX);
            child.setTranslationY(transformation.mTranslationY);
        }

        // Views no longer in range go back to the pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }
}
