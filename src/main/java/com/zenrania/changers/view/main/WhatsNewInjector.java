/*
 * Component contract that BaseWhatsNewActivity casts to when injecting its prompt.
 */
package com.zenrania.changers.view.main;

public interface WhatsNewInjector {
  void inject(WhatsNewGarminCyclingPrompt whatsNewGarminCyclingPrompt);
}
