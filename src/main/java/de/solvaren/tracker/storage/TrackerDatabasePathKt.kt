package de.solvaren.tracker.storage

import android.app.Application
import java.io.File

/**
 * Get full path of the Room Database file for this application.
 * A string will be returned in the format of "$noBackupFilesDir/de.solvaren.tracker.db".
 */
fun Application.getTrackerDatabasePath(): String {
    // noBackupFilesDir keeps the database file out of Android auto backup.
    return noBackupFilesDir.absolutePath + File.separator + "de.solvaren.tracker.db"
}
