package com.zenrania.changers.injection.home;

/**
 * Entry point that fills the injected members of a TreePlantingFragment.
 */
public interface ProfileFragmentInjector {

    void inject(TreePlantingFragment treePlantingFragment);
}
