/*
 * Single-instance holder whose provider method builds a CustomActivitySpecStore on the database
 * from App.Companion.getCouchbase().
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.app.App;
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore;

import javax.inject.Singleton;

public final class DataSourceModule {
    public static final DataSourceModule INSTANCE = new DataSourceModule();

    private DataSourceModule() {
    }

    @Singleton
    public final CustomActivitySpecStore provideDataSource() {
        // Each call constructs a new store; nothing here caches it.
        return new CustomActivitySpecStore(App.Companion.getCouchbase());
    }
}
