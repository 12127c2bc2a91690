/*
 * Single-method contract the component uses to inject an EventLogActivity.
 */
package com.zenrania.changers.view.debug;

public interface EventLogInjector {
  void injectEventLog(EventLogActivity arg0);
}
