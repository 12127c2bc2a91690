/*
 * Declares the method that injects dependencies into an ActivitiesFilterDialog.
 */
package com.zenrania.changers.view.activity;

public interface ActivitiesDialogComponent {
  void injectDialog(ActivitiesFilterDialog fragment);
}
