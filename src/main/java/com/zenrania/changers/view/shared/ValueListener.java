/*
 * Callback contract that passes a ProgressDialogFragment to its single onValue method.
 */
package com.zenrania.changers.view.shared;

public interface ValueListener {
    void onValue(ProgressDialogFragment value);
}
