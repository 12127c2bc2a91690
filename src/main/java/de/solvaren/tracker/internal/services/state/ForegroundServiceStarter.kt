/*
 * Starts and stops StateForegroundService by binding and unbinding it through the foreground
 * binding, with wake lock settings for the bound period.
 */
package de.solvaren.tracker.internal.services.state

import android.app.Application
import android.content.Intent
import de.solvaren.tracker.foreground.ForegroundServiceBinding
import de.solvaren.tracker.injection.system.WakeLockSettings
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ForegroundServiceStarter @Inject constructor(
    private val application: Application,
    private val foregroundServiceConnector: ForegroundServiceBinding,
) {
    fun start() {
        val intent = Intent(application, StateForegroundService::class.java)

        // The timeout is 1000 * 60 * 60 * 8 = 28,800,000 ms, which is eight hours; the 8L literal
        // makes the product a Long.
        foregroundServiceConnector.bind(
            intent,
            WakeLockSettings(
                tag = "de.solvaren.tracker:StateWakeLock",
                timeout = 1000 * 60 * 60 * 8L
            )
        )
    }

    fun stop() {
        foregroundServiceConnector.unbind()
    }

    private companion object
}
