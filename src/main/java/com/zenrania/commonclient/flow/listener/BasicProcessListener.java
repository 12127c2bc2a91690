package com.zenrania.commonclient.flow.listener;

/**
 * A {@link ProcessListener} without further callbacks.
 */
public interface BasicProcessListener extends ProcessListener {
}
