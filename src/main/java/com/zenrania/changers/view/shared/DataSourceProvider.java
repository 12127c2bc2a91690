package com.zenrania.changers.view.shared;

import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore;

/**
 * Provides the {@link CustomActivitySpecStore} created by {@link DataSourceModule}.
 */
public final class DataSourceProvider implements e.d.c_2<CustomActivitySpecStore> {
  /**
   * Nothing is kept here. Each call goes back to provideDataSource().
   */
  public static CustomActivitySpecStore provide() {
    return e.d.f_2.d(DataSourceModule.INSTANCE.provideDataSource());
  }
}
