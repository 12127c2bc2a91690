/*
 * Application base that builds the root Hilt component from DaggerAppComponent, with this instance
 * wrapped as the application context, and uses it to inject the App before startup continues. Both
 * accessors return the same componentManager, and generatedComponent() delegates to it.
 */
package com.zenrania.changers.app;

import androidx.annotation.CallSuper;

public abstract class HiltApplication extends com.sydalio.android.f_2 implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
      new dagger.hilt.android.internal.managers.ApplicationComponentManager(
        new dagger.hilt.android.internal.managers.ComponentSupplier() {
          @Override
          public Object get() {
            return DaggerAppComponent.builder()
        .applicationContextModule(
        new dagger.hilt.android.internal.modules.ApplicationContextModule(HiltApplication.this))
        .build();
          }
        }
      );

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() { return getComponentManager(); }

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager getComponentManager() {
      return componentManager;
      }

        @CallSuper
        @Override
        public void onCreate() {
          ((AppInjector) generatedComponent()).inject(
              (App) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
          super.onCreate();
          }

        @Override
        public final Object generatedComponent() {
      return getComponentManager().generatedComponent();
    }
}
