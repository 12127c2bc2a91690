/*
 * A factory for the prompt view model key. key() passes the constant string through a non-null
 * check, and get() returns that same value.
 */
package com.zenrania.changers.view.allianzworldrun;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllianzWorldRunPromptViewModelKey implements Factory<String> {
  public static String key() {
    return Preconditions.checkNotNullFromProvides(AllianzWorldRunPromptKeys.viewModelKey());
  }

  public String get() { return key(); }
}
