package de.solvaren.tracker.injection.system

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The current network, as the uploader and the connectivity callback see it. */
class ClientSession(private val connectivityManager: ConnectivityManager) {

    /**
     * True when the active network costs nothing (Wi-Fi and the like): EventBatchUploader blocks a
     * Wi-Fi-only upload unless this holds.
     */
    fun isUnmetered(): Boolean = !connectivityManager.isActiveNetworkMetered

    fun networkType(): String {
        val network = connectivityManager.activeNetwork ?: return "none"
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
