/*
 * Single-method callback that receives one value of type T.
 */
package com.sydalio.android;

public interface ValueAction<T> {
    void execute(T value);
}
