/*
 * A vertical picker that shows three adapter rows at a time and keeps one of them centered. The
 * rows live in an off-screen LinearLayout that the view measures and lays out by hand, then draws
 * shifted by the padding plus mScrollingOffset. Finger moves and Scroller animation steps both
 * feed doScroll, which turns whole row heights of offset into a new current index through
 * setCurrentItem and keeps the rest as offset. Animation runs as a chain of MSG_SCROLL messages on
 * a NormalHandler that calls back handleMessage. When a chain ends, retryScroll either snaps the
 * leftover offset or reports the centered row to the listener.
 */
package com.valmenix.mypillbox.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.util.io.HandlerCallback;
import com.valmenix.mypillbox.util.io.NormalHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * scrolling wheel view can keep the item be centered in vertical direction. based on a list.
 * fixed size of which 3 items may be viewed at a time. implements an infinite scrolling
 * feature by repeat each element.
 */
public class WheelView extends View implements HandlerCallback {
    /**
     * Rows built around the current index and used for the default height; the half count, 3 / 2 =
     * 1, gives one row above and one below.
     */
    private static final int VISIABLE_ITEM_COUNT = 3;

    /**
     * The what value of every animation step; it is removed before each resend, so only one step
     * chain is queued at a time.
     */
    private final int MSG_SCROLL = 0;
    // scrolling offset amount for a given distance
    private Scroller mScroller;
    /**
     * Scroller Y seen at the previous step; reset to 0 before each fling or startScroll because
     * both start at Y 0, so each step's delta is previous minus current.
     */
    private int mLastScrollY;
    /**
     * Pixel shift of the row column from its centered place, applied in onDraw; doScroll keeps it
     * as the remainder after whole rows become index changes.
     */
    private int mScrollingOffset;

    /**
     * Y of the last touch that moved the wheel, so each ACTION_MOVE scrolls only by the distance
     * since then.
     */
    private float mLastTouchedY;

    /**
     * Adapter position of the centered row; setCurrentItem keeps it in 0..count-1, while
     * setCurrentItemValue stores it unchecked.
     */
    private int mCurrentItemIndex;

    private OnWheelChangedListener mOnWheelChangedListener;

    private Context mContext;
    // scrolling feature
    private GestureDetector mGestureDetector;
    // Views removed from the layout, kept for reuse by the adapter
    private List<View> mRecycleViews;
    /**
     * Never attached to a window: it is measured, laid out and drawn only by this view.
     */
    private LinearLayout mLayoutItems;
    private ListAdapter mAdapter;

    /**
     * Steps the scroll animation and holds this view only weakly.
     */
    private NormalHandler<HandlerCallback> mHandler;

    /**
     * When true, positions wrap modulo the adapter count so the wheel scrolls without end; when
     * false they stop at the first and last row.
     */
    private boolean mCycle = true;

    /**
     * Padding around the items
     */
    private int mPadding;

    public void setOnWheelChangedListener(OnWheelChangedListener onWheelChangedListener) {
        this.mOnWheelChangedListener = onWheelChangedListener;
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecycleViews = new ArrayList<View>();
        init(context);
    }

    /**
     * The padding is used on all sides when drawing and on both axes when measuring. With long
     * press off, a finger held still before dragging still produces scroll and fling events.
     */
    private void init(Context context) {
        mContext = context;
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.size15);
        mHandler = new NormalHandler<HandlerCallback>(this);
        mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(context);
    }

    /**
     * Moves the data observer from the old adapter to the new one, so only the current adapter
     * triggers refreshes, then drops all rows and waits for onMeasure to rebuild them.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        this.mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        refreshView(true);
    }

    /**
     * With clear, rows and recycled views are discarded and a new layout pass rebuilds them;
     * without it, rows are rebuilt in place at the current size, for content changes.
     */
    private void refreshView(boolean clear) {
        if (clear) {
            mRecycleViews.clear();
            if (mLayoutItems != null) {
                mLayoutItems.removeAllViews();
            }
            requestLayout();
        } else {
            initViews();
            mLayoutItems.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            mLayoutItems.layout(0, 0, getWidth() - 2 * mPadding, getHeight());
            invalidate();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are rebuilt first so measuring sees the current adapter content.
        initViews();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = widthSize;
        // Without an exact width, the column is measured unconstrained and the width becomes its
        // widest row plus padding on both sides, at least the minimum width and capped by an
        // AT_MOST size.
        if (widthMode != MeasureSpec.EXACTLY) {
            mLayoutItems.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mLayoutItems.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            width = mLayoutItems.getMeasuredWidth() + mPadding * 2;

            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        // The column is then fixed to the width inside the padding.
        mLayoutItems.measure(MeasureSpec.makeMeasureSpec(width - mPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;

        // Without an exact height, three times the first row's height plus padding is used; rows
        // of 40 px with 15 px padding give 150 px.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (mLayoutItems != null && mLayoutItems.getChildAt(0) != null) {
                height = mLayoutItems.getChildAt(0).getMeasuredHeight() * VISIABLE_ITEM_COUNT;
            }
            height += mPadding * 2;
            height = Math.max(height, getSuggestedMinimumHeight());

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * add item view to fill layout
     */
    private void initViews() {
        // On later calls the current rows first move to the recycle list; the loop index stays 0
        // because each removal shifts the next child down.
        if (mLayoutItems == null) {
            mLayoutItems = new LinearLayout(getContext());
            mLayoutItems.setOrientation(LinearLayout.VERTICAL);
        } else {
            for (int i = 0; i < mLayoutItems.getChildCount(); ) {
                mRecycleViews.add(mLayoutItems.getChildAt(i));
                mLayoutItems.removeViewAt(i);
            }
        }

        int halfAddCount = VISIABLE_ITEM_COUNT / 2;
        // Rows are fetched from current + 1 down to current - 1 and each is inserted at the top,
        // so for current 5 the order becomes 4, 5, 6.
        int i = mCurrentItemIndex + halfAddCount;
        for (; i >= mCurrentItemIndex - halfAddCount; i--) {
            View view = getItemView(i);
            // A null row, from no adapter or an out-of-range position when not cycling, is
            // skipped, so the column can hold fewer than three rows.
            if (view != null) {
                if (i == mCurrentItemIndex) {
                    // Adapter views must be TextViews, or this cast throws ClassCastException; the
                    // centered one is drawn blue and bold.
                    TextView tv = (TextView) view;
                    tv.setTextColor(mContext.getResources().getColor(R.color.blue));
                    TextPaint tp = tv.getPaint();
                    tp.setFakeBoldText(true);
                }
                mLayoutItems.addView(view, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The column is laid out in the area inside the padding; onDraw supplies the padding
        // offset through its translate.
        mLayoutItems.layout(0, 0, right - left - 2 * mPadding, bottom - top - 2 * mPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // A positive scrolling offset moves the rows down, bringing earlier rows toward the
        // center.
        canvas.translate(mPadding, mPadding + mScrollingOffset);

        mLayoutItems.draw(canvas);

        canvas.restore();
    }

    /**
     * Pixel size of one step in doScroll: the first laid-out row's height, or a third of the
     * view's height before any row exists.
     */
    private int getItemHeight() {
        if (mLayoutItems != null && mLayoutItems.getChildAt(0) != null) {
            return mLayoutItems.getChildAt(0).getHeight();
        }
        return getHeight() / VISIABLE_ITEM_COUNT;
    }

    /**
     * Negative positions wrap by adding the count, then the modulo wraps high ones; with 10 items,
     * -1 gives 9 and 10 gives 0. The oldest recycled view is passed as the convertView.
     */
    private View getItemView(int index) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return null;
        }
        int count = mAdapter.getCount();
        if ((index < 0 || index >= count) && !mCycle) {
            return null;
        } else {
            while (index < 0) {
                index = count + index;
            }
        }
        index %= count;
        return mAdapter.getView(index, getRecycleView(), mLayoutItems);
    }

    private View getRecycleView() {
        if (mRecycleViews != null && mRecycleViews.size() > 0) {
            return mRecycleViews.remove(0);
        } else {
            return null;
        }
    }

    /**
     * Scroller will get the {@link GestureDetector.OnGestureListener} messages from the
     * current {@link MotionEvent}
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returns true without moving; dragging is done in onTouchEvent's ACTION_MOVE branch.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // The velocity is negated and Y is unbounded; because handleMessage uses previous
            // minus current Y, a downward fling of +1000 drives Y negative and yields positive
            // deltas, so rows keep moving down.
            mLastScrollY = 0;
            mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            mHandler.removeMessages(MSG_SCROLL);
            mHandler.sendEmptyMessage(MSG_SCROLL);
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed even when nothing scrolls.
        if (!isEnabled() || mAdapter == null) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchedY = event.getY();
                // A new touch stops any fling or snap and drops its pending step, so the finger
                // takes over.
                mScroller.forceFinished(true);
                mHandler.removeMessages(MSG_SCROLL);
                break;

            default:
                break;

            case MotionEvent.ACTION_MOVE:
                // The cast drops fractions, and the last Y is only updated after a whole pixel, so
                // slow sub-pixel motion builds up instead of being lost.
                int distance = (int) (event.getY() - mLastTouchedY);
                if (distance != 0) {
                    doScroll(distance);
                    mLastTouchedY = event.getY();
                }
                break;

        }
        // On ACTION_UP the detector reports true when it started a fling; otherwise the wheel
        // snaps right away.
        if (!mGestureDetector.onTouchEvent(event)
                && event.getAction() == MotionEvent.ACTION_UP) {
            retryScroll();
        }
        return true;
    }

    /**
     * More than 1 px off center starts a snap by that offset; for an offset of 12 the Scroller
     * runs 0 to 12, the deltas sum to -12, and doScroll brings the offset back to 0.
     */
    private void retryScroll() {
        if (Math.abs(mScrollingOffset) > 1) {
            startScroll(mScrollingOffset);
        } else if (mOnWheelChangedListener != null) {
            // No snap follows, so the listener is told of the row the wheel rests on now.
            mOnWheelChangedListener.onWheelChanged(this, mCurrentItemIndex);
        }
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Content changed: rows are rebuilt in place at the current index.
            refreshView(false);
        }

        @Override
        public void onInvalidated() {
            refreshView(true);
        }
    };

    /**
     * Adds the delta, then counts whole rows in the offset, truncating toward zero; a downward
     * offset shows earlier rows, hence current minus loopCount. A remainder within half a row is
     * ignored; beyond half, one more row is taken so the nearest row becomes current. With 40 px
     * rows, current 5 and offset 65: loopCount 1, newPos 4, remainder 25 > 20, so newPos 3,
     * loopCount 2 and the offset ends at 65 - 80 = -15.
     */
    private void doScroll(int delta) {
        int itemCount = mAdapter.getCount();
        if (itemCount <= 0) {
            return;
        }
        mScrollingOffset += delta;

        int itemHeightOffset = getItemHeight();
        int loopCount = mScrollingOffset / itemHeightOffset;

        int newPos = mCurrentItemIndex - loopCount;
        int itemPos = mScrollingOffset % itemHeightOffset;
        if (Math.abs(itemPos) <= itemHeightOffset / 2) {
            itemPos = 0;
        }
        if (mCycle) {
            if (itemPos > 0) {
                newPos--;
                loopCount++;
            } else if (itemPos < 0) {
                newPos++;
                loopCount--;
            }
            while (newPos < 0) {
                newPos = itemCount + newPos;
            }
            newPos %= itemCount;
        } else if (newPos < 0) {
            newPos = 0;
            loopCount = mCurrentItemIndex;
        } else if (newPos >= itemCount) {
            newPos = itemCount - 1;
            loopCount = mCurrentItemIndex - itemCount + 1;
        } else if (newPos > 0 && itemPos > 0) {
            newPos--;
            loopCount++;
        } else if (newPos < itemCount - 1 && itemPos < 0) {
            newPos++;
            loopCount--;
        }
        // Saved because setCurrentItem zeroes the offset when the index changes; the remainder is
        // applied afterwards.
        int offset = mScrollingOffset;
        if (newPos != mCurrentItemIndex) {
            setCurrentItem(newPos);
        } else {
            invalidate();
        }
        mScrollingOffset = offset - loopCount * itemHeightOffset;
    }

    /**
     * Does nothing without adapter items. Out-of-range positions wrap when cycling (10 items: -3
     * gives 7, 12 gives 2) and are ignored otherwise. Only a real change resets the offset and
     * rebuilds, lays out and redraws the rows; no listener call is made here.
     */
    public void setCurrentItem(int nextIndex) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int count = mAdapter.getCount();
        if (nextIndex < 0 || nextIndex >= count) {
            if (!mCycle) {
                return;
            } else {
                while (nextIndex < 0) {
                    nextIndex = count + nextIndex;
                }
                nextIndex %= count;
            }
        }
        if (nextIndex != mCurrentItemIndex) {
            mScrollingOffset = 0;
            mCurrentItemIndex = nextIndex;

            initViews();

            mLayoutItems.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            mLayoutItems.layout(0, 0, getWidth() - 2 * mPadding, getHeight() - 2
                    * mPadding);
            invalidate();
        }
    }

    /**
     * Stores the index with no range check, rebuild or redraw; it shows after the next initViews,
     * for example from onMeasure.
     */
    public void setCurrentItemValue(int index) {
        this.mCurrentItemIndex = index;
    }

    /**
     * Cancels any running animation and queued step, then scrolls from 0 to distance over 400 ms.
     */
    private void startScroll(int distance) {
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        int time = 400;
        mScroller.startScroll(0, 0, 0, distance, time);
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * Each step advances the Scroller, feeds the pixel change to doScroll and reposts itself until
     * the Scroller is finished; a step within 1 px of the final Y ends it early.
     */
    @Override
    public void handleMessage(Message msg) {
        mScroller.computeScrollOffset();
        int currY = mScroller.getCurrY();
        int delta = mLastScrollY - currY;
        mLastScrollY = currY;
        if (delta != 0) {
            doScroll(delta);
        }
        if (Math.abs(currY - mScroller.getFinalY()) < 1) {
            mScroller.forceFinished(true);
        }
        if (!mScroller.isFinished()) {
            mHandler.sendEmptyMessage(msg.what);
        } else {
            // When the animation ends the wheel snaps to a row, or tells the listener if it rests
            // on one.
            retryScroll();
        }
    }

    /**
     * Interface definition for a callback to be invoked when the current item changed in the wheel.
     */
    public interface OnWheelChangedListener {
        /**
         * currentItem is the adapter position of the centered row.
         */
        void onWheelChanged(WheelView wheelView, int currentItem);
    }
}
