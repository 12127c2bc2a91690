// Stand-in for tubb SwipeMenuRecyclerView 5.x (com.tubb.smrv), which no registry serves.
// The menus are the children laid out with layout_gravity left (begin menu) and right (end
// menu); the other child is the content. A horizontal drag slides the row; on release it opens
// the menu when more than half of it shows, else it closes.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/** A row that swipes sideways to show a menu on its left or right. */
public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {
    private static final float AUTO_OPEN_PERCENT = 0.5f;
    private static final int SCROLLER_DURATION = 250;

    private OverScroller mScroller;
    private int mTouchSlop;
    private View mBeginMenu;
    private View mEndMenu;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private int mPreScrollX;

    public SwipeHorizontalMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBeginMenu = null;
        mEndMenu = null;
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity == -1) {
                continue;
            }
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int w = child.getMeasuredWidth();
            if (horizontal == Gravity.LEFT) {
                mBeginMenu = child;
                child.layout(-w, child.getTop(), 0, child.getBottom());
            } else if (horizontal == Gravity.RIGHT) {
                mEndMenu = child;
                child.layout(width, child.getTop(), width + w, child.getBottom());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev.getX());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(x)) {
                    scrollTo(clamp(getScrollX() + (int) (mLastX - x)), 0);
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfMoved(float x) {
        if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = x;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private int clamp(int scrollX) {
        int min = mBeginMenu == null ? 0 : -mBeginMenu.getWidth();
        int max = mEndMenu == null ? 0 : mEndMenu.getWidth();
        return Math.max(min, Math.min(max, scrollX));
    }

    /**
     * Only the scroll position decides here, so a quick short flick that shows half a menu or less
     * always closes it. The library's row also measures the release velocity and opens or closes
     * on a fast enough fling.
     */
    private void settle() {
        int x = getScrollX();
        int target = 0;
        if (x < 0 && mBeginMenu != null && -x > mBeginMenu.getWidth() * AUTO_OPEN_PERCENT) {
            target = -mBeginMenu.getWidth();
        } else if (x > 0 && mEndMenu != null && x > mEndMenu.getWidth() * AUTO_OPEN_PERCENT) {
            target = mEndMenu.getWidth();
        }
        mScroller.startScroll(x, 0, target - x, 0, SCROLLER_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        int now = getScrollX();
        if (now != mPreScrollX && mSwipeSwitchListener != null) {
            boolean begin = now < 0 || (now == 0 && mPreScrollX < 0);
            View menu = begin ? mBeginMenu : mEndMenu;
            if (now == 0) {
                if (begin) {
                    mSwipeSwitchListener.beginMenuClosed(this);
                } else {
                    mSwipeSwitchListener.endMenuClosed(this);
                }
            } else if (menu != null && Math.abs(now) == menu.getWidth()) {
                if (begin) {
                    mSwipeSwitchListener.beginMenuOpened(this);
                } else {
                    mSwipeSwitchListener.endMenuOpened(this);
                }
            }
        }
        mPreScrollX = now;
    }
}
