package com.zenrania.commonclient.network;

/**
 * Resolves string resources into translated text.
 */
public interface Translator {
    String formatPair(int resId, int regionId);

    String formatWithUnit(int resId, String... formatArgs);

    String formatSingle(int resId);

    String formatRange(int resId,int quantity,String... countArgs);
}
