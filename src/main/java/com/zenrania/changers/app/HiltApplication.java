package com.zenrania.changers.app;

import androidx.annotation.CallSuper;

public abstract class HiltApplication extends com.sydalio.android.f_2 implements e.c.b.c_2 {
    private final dagger.hilt.android.c.d.d_2 componentManager =
      new dagger.hilt.android.c.d.d_2(
        new dagger.hilt.android.c.d.e_2() {
          @Override
          public Object get() {
            // Builds the component with an application context module wrapping this application
            // instance.
            return DaggerAppComponent.builder()
        .applicationContextModule(
        new dagger.hilt.android.c.e.a_2(HiltApplication.this))
        .build();
          }
        }
      );

    public final dagger.hilt.android.c.d.d_2 getComponentManager() {
      return componentManager;
      }

        @CallSuper
        @Override
        public void onCreate() {
          ((AppInjector) w1()).inject(
              (App) e.c.b.e_2.a(this));
          super.onCreate();
          }

        @Override
        public final Object w1() {
      return getComponentManager().w1();
    }
}
