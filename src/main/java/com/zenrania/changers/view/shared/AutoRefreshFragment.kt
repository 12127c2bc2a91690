package com.zenrania.changers.view.shared

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reloads data every two seconds between onStart and onStop while shouldAutoRefresh returns true.
 */
abstract class AutoRefreshFragment : InjectableDialogFragment() {
    protected companion object {
        private val REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2)
    }

    private val refreshing = AtomicBoolean(false)

    /** Time of the last auto refresh */
    protected var lastRefreshTime: Long = 0

    protected val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Use this flag to decide if view should auto reload itself
     */
    protected open fun shouldAutoRefresh(): Boolean = false

    /**
     *  Override this call with implementation which reloads data on UI
     *
     */
    abstract fun reloadData(forceRefresh: Boolean = false)

    private lateinit var timer: Timer

    override
    fun onStart() {
        super.onStart()

        // getAndSet lets only one call per start/stop cycle create a timer.
        if (refreshing.getAndSet(true)) {
            //We are already refreshing, return
            //AtomicBoolean is set to false again at onStop
            //This is done by atomic guarantee in case of concurrent calls
            return
        }

        // A cancelled Timer cannot be rescheduled, so each start creates a new one.
        timer = Timer()
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the timer thread. reloadData is posted to lifecycleScope and runs only
                // while the fragment is resumed. lastRefreshTime marks the scheduling, not the
                // completion.
                if (shouldAutoRefresh()) {
                    lifecycleScope.launchWhenResumed {
                        reloadData()
                    }
                    lastRefreshTime = System.currentTimeMillis()
                }
            }
        }
        // The first tick comes 2000 ms after start, then every 2000 ms.
        timer.scheduleAtFixedRate(timerTask, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS)
    }

    override fun onStop() {
        super.onStop()
        timer.cancel()
        timer.purge()

        // Reset after cancelling so the next onStart starts a new timer.
        refreshing.set(false)
    }
}
