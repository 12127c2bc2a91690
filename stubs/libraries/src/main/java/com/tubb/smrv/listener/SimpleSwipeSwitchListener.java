// Stand-in for tubb SwipeMenuRecyclerView 5.x (com.tubb.smrv), which no registry serves.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

/** A SwipeSwitchListener that ignores every event; override the ones you need. */
public class SimpleSwipeSwitchListener implements SwipeSwitchListener {
    @Override
    public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {
    }

    @Override
    public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {
    }

    @Override
    public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
    }

    @Override
    public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
    }
}
