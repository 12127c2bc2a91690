/*
 * One-method contract that HiltApplication.onCreate calls on its component to inject the running
 * App.
 */
package com.zenrania.changers.app;

public interface AppInjector {
  public abstract void inject(com.zenrania.changers.app.App app) ;
}
