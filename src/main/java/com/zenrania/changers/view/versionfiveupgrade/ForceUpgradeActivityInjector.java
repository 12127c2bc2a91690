package com.zenrania.changers.view.versionfiveupgrade;

/** Injects the members of a {@link ForceUpgradeActivity}. */
public interface ForceUpgradeActivityInjector {
  /**
   * Called at most once per activity instance, from BaseActivity.injectMembers.
   */
  void injectActivity(ForceUpgradeActivity forceUpgradeActivity);
}
