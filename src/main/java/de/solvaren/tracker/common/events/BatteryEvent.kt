package de.solvaren.tracker.common.events

import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.BatterySettings

/** Posted on the bus by BatteryCheckerWorker; BatteryCheckerScheduler stores both parts. */
class BatteryEvent(val battery: Battery, val settings: BatterySettings)
