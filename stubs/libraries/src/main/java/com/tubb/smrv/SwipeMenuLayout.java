// Stand-in for tubb SwipeMenuRecyclerView 5.x (com.tubb.smrv), which no registry serves.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tubb.smrv.listener.SwipeSwitchListener;

/** A row whose content slides aside to show a menu behind it. */
public abstract class SwipeMenuLayout extends FrameLayout {
    protected SwipeSwitchListener mSwipeSwitchListener;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeListener(SwipeSwitchListener listener) {
        mSwipeSwitchListener = listener;
    }
}
