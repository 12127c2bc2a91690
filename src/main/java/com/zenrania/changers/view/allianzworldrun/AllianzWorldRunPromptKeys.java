/*
 * Supplies the constant class-name string used as the prompt view model key.
 */
package com.zenrania.changers.view.allianzworldrun;

public final class AllianzWorldRunPromptKeys {
  public static String viewModelKey() {
    return "com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModel";
  }
}
