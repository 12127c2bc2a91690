package com.zenrania.peek;

public final class R {

  private R() {}

}
