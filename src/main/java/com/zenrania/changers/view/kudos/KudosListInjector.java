/*
 * Contract the component implements to inject an EditEmailFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosListInjector {
  void injectListItem(EditEmailFragment arg0);
}
