// Stand-in for tubb SwipeMenuRecyclerView 5.x (com.tubb.smrv), which no registry serves.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

/** Told when the begin (left) or end (right) menu of a row has fully opened or closed. */
public interface SwipeSwitchListener {
    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
}
