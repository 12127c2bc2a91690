package com.zenrania.changers.ui.listener;

import android.view.View;

/**
 * Forwards clicks to the callback together with the position it was created for.
 */
public final class PositionClickListener implements View.OnClickListener {
    final ItemClickCallback listener;
    /**
     * Fixed at construction, so a listener still attached after items shift reports this original
     * position.
     */
    final int position;

    public interface ItemClickCallback {
        void onItemClick(int position, View view);
    }

    public PositionClickListener(ItemClickCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position, v);
    }
}
