package com.zenrania.changers.tracking;

public final class R {

    private R() {}
}
