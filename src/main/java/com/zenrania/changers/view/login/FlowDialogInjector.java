/*
 * Contract through which a component injects an AuthFragments instance, called by
 * BaseFlowDialogFragment.
 */
package com.zenrania.changers.view.login;

public interface FlowDialogInjector {
  void injectFlowDialog(AuthFragments unsafeCastedFragment);
}
