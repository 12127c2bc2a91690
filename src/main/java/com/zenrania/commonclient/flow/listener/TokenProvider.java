package com.zenrania.commonclient.flow.listener;

/**
 * Supplies a token.
 */
public interface TokenProvider {

    String getToken();

}
