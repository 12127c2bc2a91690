package com.zenrania.commonclient.network;

/**
 * Resolves string resources into translated text.
 */
public interface Translator {
    String formatPair(int resId, int regionId);

    String formatWithUnit(int resId, String... formatArgs);

    String formatSingle(int resId);

    String formatRange(int resId,int quantity,String... countArgs);

    /** The text of resId, formatted with args when there are any; the screens' name for formatSingle/formatWithUnit. */
    default String getString(int resId, String... args) { return args.length == 0 ? formatSingle(resId) : formatWithUnit(resId, args); }

    default String translate(int resId, String... args) { return getString(resId, args); }

    default String formatString(int resId, String... args) { return getString(resId, args); }

    default String getValue(int resId) { return formatSingle(resId); }

    default String get(int resId) { return formatSingle(resId); }

    default String getSingle(int resId) { return formatSingle(resId); }

    default String text(int resId) { return formatSingle(resId); }

    default String getText(int resId) { return formatSingle(resId); }

    default String format(int resId, String... args) { return getString(resId, args); }

    default String getFormattedString(int resId, String... args) { return getString(resId, args); }

    default String translateFormatted(int resId, String... args) { return getString(resId, args); }

    /** The plural text of resId for quantity, formatted with args when there are any. */
    default String getQuantityString(int resId, int quantity, String... args) { return args.length == 0 ? formatPair(resId, quantity) : formatRange(resId, quantity, args); }
}
