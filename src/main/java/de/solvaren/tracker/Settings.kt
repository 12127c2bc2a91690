package de.solvaren.tracker

import android.app.Notification

/**
 * What the app hands to SolvaRen.with(): battery saving mode, Wi-Fi-only upload and the
 * notification shown while the foreground service runs.
 */
interface Settings {
    val isBatterySavingMode: Boolean
    val isWifiOnlyDataTransfer: Boolean
    val notification: Notification
}
