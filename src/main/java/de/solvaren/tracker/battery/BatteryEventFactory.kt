/*
 * Turns an Intent carrying BatteryManager extras, and the queries of BatterySettingsManager, into
 * Battery and BatterySettings records stamped with the timestamp the caller passes in.
 * createBattery reads the charge level, charge status, plug type and temperature through private
 * helpers, and createBatterySettings asks the manager for two flags. No state is kept between
 * calls.
 */
package de.solvaren.tracker.battery

import android.content.Intent
import android.os.BatteryManager
import de.solvaren.tracker.injection.system.BatterySettingsManager
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.BatterySettings
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BatteryEventFactory @Inject constructor(
    private val batterySettingsManager: BatterySettingsManager
) {

	/**
	 * Returns the charge as a fraction of the scale rather than as a percentage: level 45 with
	 * scale 100 gives 0.45.
	 */
	private fun getBatteryLevel(intent: Intent): Float {
		val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
		val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

		return level.toFloat().div(scale.toFloat())
	}

	/**
	 * Any plug value other than AC, USB or wireless, including the -1 used when the extra is
	 * absent, becomes NONE.
	 */
	private fun getChargeType(intent: Intent): Battery.ChargeType {
		val charge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

		return when (charge) {
			BatteryManager.BATTERY_PLUGGED_AC -> Battery.ChargeType.AC
			BatteryManager.BATTERY_PLUGGED_USB -> Battery.ChargeType.USB
			BatteryManager.BATTERY_PLUGGED_WIRELESS -> Battery.ChargeType.WIRELESS
			else -> Battery.ChargeType.NONE
		}
	}

	/**
	 * A FULL status also counts as charging; every other status, and -1 when the extra is absent,
	 * gives false.
	 */
	private fun isCharging(intent: Intent): Boolean {
		val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)

		return status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL
	}

	fun createBattery(timestamp: Long, batteryState: Intent): Battery {
		val batteryLevel = getBatteryLevel(batteryState)
		val charging = isCharging(batteryState)
		val chargeType = getChargeType(batteryState)
		// Temperature is kept as the raw integer extra, with -1 when it is absent, and no unit
		// conversion is done here.
		val temperature = batteryState.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)

		return Battery(
			timestamp, batteryLevel, charging, chargeType, temperature
		)
	}

	fun createBatterySettings(timestamp: Long): BatterySettings {
		// The manager reports whether optimization is enabled, so the value is negated to store
		// the disabled flag.
		val batteryOptimizationDisabled = !batterySettingsManager.isBatteryOptimizationEnabled()
		val backgroundUsageUnrestricted = batterySettingsManager.isBackgroundUsageUnrestricted()

		return BatterySettings(
			timestamp, batteryOptimizationDisabled, backgroundUsageUnrestricted
		)
	}
}
