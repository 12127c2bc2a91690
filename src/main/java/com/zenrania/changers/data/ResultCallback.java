/*
 * Single-method callback that hands one String result back to its caller.
 */
package com.zenrania.changers.data;

public interface ResultCallback {
    void onResult(String data);
}
