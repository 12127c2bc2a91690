// Stand-in for Couchbase Lite 2.x: the database a query reads.
package com.couchbase.lite;

public class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }
}
