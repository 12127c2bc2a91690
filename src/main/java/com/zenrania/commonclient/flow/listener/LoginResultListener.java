/*
 * Callbacks of a login run, from begin through name, range and detail to done or abort.
 */
package com.zenrania.commonclient.flow.listener;

public interface LoginResultListener {
    void onBegin();
    void onName(final String name);
    void onRange(final long pos, final long len);
    void onDetail(final String message);
    void onDone();
    void onAbort();
}
