/*
 * get() delegates to provide(), which asks DataSourceModule.INSTANCE for the store and throws
 * through checkNotNullFromProvides on null; each call yields a freshly built store.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore;

/**
 * Provides the {@link CustomActivitySpecStore} created by {@link DataSourceModule}.
 */
public final class DataSourceProvider implements dagger.internal.Factory<CustomActivitySpecStore> {
  public static CustomActivitySpecStore provide() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(DataSourceModule.INSTANCE.provideDataSource());
  }

  public CustomActivitySpecStore get() { return provide(); }
}
