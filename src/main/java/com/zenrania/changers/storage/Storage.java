/*
 * Holds one value: read may throw IOException, while load and write declare none.
 */
package com.zenrania.changers.storage;

import java.io.IOException;

public interface Storage<T> {
    T read() throws IOException;
    void write(T value);
    T load();
}
