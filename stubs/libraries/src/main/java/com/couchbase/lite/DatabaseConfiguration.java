// Stand-in for Couchbase Lite 2.x: where a database lives (the app's files directory by default).
package com.couchbase.lite;

import android.content.Context;
import java.io.File;

public final class DatabaseConfiguration {
    private String directory;

    public DatabaseConfiguration(Context context) {
        this.directory = new File(context.getFilesDir(), "couchbase").getAbsolutePath();
    }

    public DatabaseConfiguration setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getDirectory() {
        return directory;
    }
}
