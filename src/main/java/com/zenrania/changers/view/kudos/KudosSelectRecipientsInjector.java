/*
 * Contract the component implements to inject a KudosSelectRecipientsFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosSelectRecipientsInjector {
  void injectEventData(KudosSelectRecipientsFragment arg0);
}
