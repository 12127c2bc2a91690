package com.zenrania.changers.tracking.location

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TrackingDbHelper (private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Creates the schema by upgrading from version 0.
     *
     * @param db The database.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        onUpgrade(db, 0, DATABASE_VERSION)
    }

    /**
     * Applies the schema steps one version at a time until [DATABASE_VERSION] is reached.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Recursion steps oldVersion up by one until it equals DATABASE_VERSION; newVersion is
        // passed along but never decides where it stops.
        if(oldVersion == DATABASE_VERSION)
            return

        // Each schema step runs only when upgrading from its own version, so version 0 alone
        // creates the table.
        if(oldVersion == 0)
            createLocationTable(db)
        onUpgrade(db, oldVersion+1, newVersion)
    }

    private fun createLocationTable(db: SQLiteDatabase?) {
        db?.execSQL(LocationRepository.createTableSql)
    }

    companion object {
        private const val DATABASE_VERSION = 1

        // tracking data
        private const val DATABASE_NAME = "trackingdb.sqlite"
    }
}
