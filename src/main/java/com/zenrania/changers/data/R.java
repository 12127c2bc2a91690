package com.zenrania.changers.data;

public final class R {
    private R() { }
}
