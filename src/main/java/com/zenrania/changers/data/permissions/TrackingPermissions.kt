/*
 * Works out which runtime permissions each tracking source needs on the running Android version,
 * checks which are still missing, and requests them. requestPermissions packs the source, the
 * missing permissions and the transaction types into one integer request code, and
 * onPermissionResult unpacks that code when the activity forwards the result. It then reports
 * through PermissionCallback or calls requestPermissions again for whatever is still missing. On
 * Android R and above, location is requested in stages (fine location first, background location
 * in a later round), so a full grant can take several request/result cycles. The object holds no
 * state, and every call rechecks the current grants through ContextCompat.
 */
package com.zenrania.changers.data.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType

object TrackingPermissions {
    /**
     * Orders permissions by enum declaration order (FINE_LOCATION, BACKGROUND_LOCATION,
     * ACTIVITY_RECOGNITION); only the plain single-request path of requestPermissions uses it.
     */
    class PermissionOrderComparator: Comparator<TrackingPermission> {
        override fun compare(o1: TrackingPermission, o2: TrackingPermission): Int  {
            return compareValues(o1.ordinal, o2.ordinal)
        }
    }

    /**
     * Each requestCode is a distinct bit (1, 2, 4), so several permissions can be ORed into the
     * low bits of a request code without overlapping the source flags (0x10 to 0x80) or the
     * transaction flags (0x100 to 0x400).
     */
    enum class TrackingPermission(val requestCode: Int, val manifestName: String) {
        // General
        FINE_LOCATION(1, "android.permission.ACCESS_FINE_LOCATION"),

        // Android Q and beyond
        @TargetApi(Build.VERSION_CODES.Q)
        BACKGROUND_LOCATION(2, "android.permission.ACCESS_BACKGROUND_LOCATION"),

        @TargetApi(Build.VERSION_CODES.Q)
        ACTIVITY_RECOGNITION(4, "android.permission.ACTIVITY_RECOGNITION");

        companion object
    }

    /**
     * Keeps the input order and returns an empty list when everything is already granted.
     */
    private fun getMissingPermissions(context: Context, permissions: List<TrackingPermission>): List<TrackingPermission> {
        val missingPerms = arrayListOf<TrackingPermission>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission.manifestName) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPerms.add(permission)
            }
        }
        return missingPerms
    }

    /**
     * On Android R and above, the background location permission cannot be requested with other
     * location permissions, it must be requested separately. This method checks if we are on
     * Android R or above, and if we want location permissions. Which means, we need to perform
     * an additional background location request down the line. If all these requirements are met but
     * the location permissions are already granted, then no need to make another request.
     */
    private fun needsSeparateBackgroundRequest(permissions: List<TrackingPermission>) : Boolean {
        // Callers pass the missing permissions, so once fine location is granted this is false and
        // requestPermissions falls through to the background-only branch instead.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.containsAll(listOf(
                        TrackingPermission.FINE_LOCATION,
                        TrackingPermission.BACKGROUND_LOCATION)))
    }

    /**
     * Returns a set of permission enums which are needed for a particular tracking source.
     */
    private fun permissionsFor(source: TrackingSource): Set<TrackingPermission> {
        return when (source) {
            TrackingSource.MANUAL ->
                setOf(TrackingPermission.FINE_LOCATION)
            TrackingSource.STEP_COUNTER ->
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    setOf(TrackingPermission.ACTIVITY_RECOGNITION)
                else emptySet()
            // On Q and above these sources need all three permissions; below Q only fine location
            // is requested, and any source not listed here needs nothing.
            TrackingSource.GOOGLE_FIT, TrackingSource.MOTION_TAG ->
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setOf(
                    TrackingPermission.ACTIVITY_RECOGNITION,
                    TrackingPermission.FINE_LOCATION,
                    TrackingPermission.BACKGROUND_LOCATION
                )
                else setOf(TrackingPermission.FINE_LOCATION)
            else -> emptySet()
        }
    }

    /**
     * Responsible for bitmasking permission request codes
     */
    private fun permissionBits(permissions: List<TrackingPermission>): Int {
        // Recursive OR of the request codes, e.g. [FINE_LOCATION, BACKGROUND_LOCATION] gives 1 or
        // 2 = 3; duplicates do not change the result.
        return if (permissions.isEmpty()) 0 else
            permissions[0].requestCode or permissionBits(permissions.drop(1))
    }

    /**
     * Exactly one source bit is set per request code, which is what lets sourceFromRequestCode
     * pick a single source back out.
     */
    private fun sourceFlag(source: TrackingSource): Int {
        return when (source) {
            TrackingSource.MANUAL -> 0x0010
            TrackingSource.STEP_COUNTER -> 0x0020
            TrackingSource.GOOGLE_FIT -> 0x0040
            TrackingSource.MOTION_TAG -> 0x0080
            else -> 0
        }
    }

    /**
     * ORs one flag per type. The three travel types share 0x0400, so [ACTIVITY_CAR] encodes as
     * 0x0400 and decodes back as airplane, car and public transport together; unlisted types add
     * no bit.
     */
    private fun transactionFlags(types: List<TransactionType>): Int {
        return when {
            types.isNotEmpty() -> {
                when (types[0]) {
                    TransactionType.ACTIVITY_WALKING -> 0x0100
                    TransactionType.ACTIVITY_CYCLING -> 0x0200
                    TransactionType.ACTIVITY_AIRPLANE,
                    TransactionType.ACTIVITY_CAR,
                    TransactionType.ACTIVITY_PUBLIC_TRANSPORT -> 0x0400
                    else -> 0
                } or transactionFlags(types.drop(1))
            }
            else -> 0
        }
    }

    interface PermissionCallback {
        fun onPermissionsGranted(source: TrackingSource, transactionTypes: List<TransactionType>)
        fun onPermissionsDenied(source: TrackingSource, transactionTypes: List<TransactionType>)
    }

    /**
     * Given a request code gathered from a permissions request, this method will extract the source
     * from it. If no source exists at that request code, the method will log an error and return null.
     */
    private fun sourceFromRequestCode(requestCode: Int): TrackingSource? {
        // Bits are tested in this order, so a code carrying no source bit (for example one from an
        // unrelated request) logs and yields null.
        return when {
            requestCode and 0x0010 != 0 -> TrackingSource.MANUAL
            requestCode and 0x0020 != 0 -> TrackingSource.STEP_COUNTER
            requestCode and 0x0040 != 0 -> TrackingSource.GOOGLE_FIT
            requestCode and 0x0080 != 0 -> TrackingSource.MOTION_TAG
            else -> {
                Log.e("PermissionManager", "This tracking source cannot be handled by [PermissionManager]")
                null
            }
        }
    }

    /**
     * Extracts the transaction types from a request code.
     */
    private fun transactionTypesFromRequestCode(requestCode: Int): List<TransactionType> {
        val transactionTypes = arrayListOf<TransactionType>()
        if (requestCode and 0x0100 != 0) {
            transactionTypes.add(TransactionType.ACTIVITY_WALKING)
        }
        if (requestCode and 0x0200 != 0) {
            transactionTypes.add(TransactionType.ACTIVITY_CYCLING)
        }
        // Because one shared bit stands for three types, this always adds all three.
        if (requestCode and 0x0400 != 0) {
            transactionTypes.addAll(listOf(
                    TransactionType.ACTIVITY_AIRPLANE,
                    TransactionType.ACTIVITY_CAR,
                    TransactionType.ACTIVITY_PUBLIC_TRANSPORT))
        }
        return transactionTypes
    }

    /**
     * True when the source needs nothing on this Android version, e.g. STEP_COUNTER below Q.
     */
    fun hasPermissions(activity: Activity,
                       source: TrackingSource):Boolean {
        val permissions = permissionsFor(source).toList()
        return getMissingPermissions(activity, permissions).isEmpty()
    }

    /**
     * Meant to receive the activity's permission result. The request code must come from
     * requestPermissions, since the source and transaction types are rebuilt from it rather than
     * stored.
     */
    fun onPermissionResult(activity: Activity,
                           requestCode: Int,
                           permissions: Array<out String>,
                           grantResults: IntArray,
                           callback: PermissionCallback) {
        // First we have to check what source we are about. If not one that we can handle - return.
        val source = sourceFromRequestCode(requestCode) ?: return
        val transactionTypes = transactionTypesFromRequestCode(requestCode)

        // Any single refusal counts as denial, while an empty grantResults array counts as granted
        // and falls through to the recheck below.
        val permissionsGranted = !grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if (!permissionsGranted) {
            callback.onPermissionsDenied(source, transactionTypes)
            return
        }
        // Rechecks against the full set the source needs, not just the names in this result,
        // because staged requests only ask for part of that set.
        val permissionsStillNeeded = getMissingPermissions(activity, permissionsFor(source).toList())
        // If permissionsNeeded is empty, then we have granted all permissions.
        if (permissionsStillNeeded.isEmpty()) {
            callback.onPermissionsGranted(source, transactionTypes)
        } else {
            var alreadyRequestedMissingPermission = false
            // A missing permission that appears in this result's names was asked for and refused,
            // so a later round would only ask again.
            for (permission in permissionsStillNeeded) {
                if (permissions.indexOf(permission.manifestName) >= 0) {
                    alreadyRequestedMissingPermission = true
                }
            }
            if (alreadyRequestedMissingPermission) {
                // A still missing permission was part of this request, so it was not granted.
                callback.onPermissionsDenied(source, transactionTypes)
            } else {
                // The missing permissions were not part of this round. Example on R with
                // GOOGLE_FIT: round one asks for fine location, round two for background location,
                // round three for activity recognition.
                requestPermissions(activity, source, transactionTypes)
            }
        }
    }

    fun requestPermissions(activity: Activity,
                           trackingSource: TrackingSource,
                           transactionTypes: List<TransactionType>) {
        val permissions = permissionsFor(trackingSource).toList()
        val permissionsNeeded = getMissingPermissions(activity, permissions)
        // Sorted names are used only by the final branch; the staged branches build their own
        // arrays.
        val permissionNameArray =
                permissionsNeeded.sortedWith(PermissionOrderComparator()).map { it.manifestName }.toTypedArray()
        // Example: GOOGLE_FIT on Q with nothing granted and [ACTIVITY_WALKING] gives 0x40 or (1 or
        // 2 or 4) or 0x100 = 0x147. The permission bits describe every missing permission, even
        // when a branch below requests only some of them.
        val requestCode = (sourceFlag(trackingSource) or
                permissionBits(permissionsNeeded) or
                transactionFlags(transactionTypes))
        when {
            // Fine and background location are both missing on R or above, so only fine location
            // goes out now, leaving background location for the next round through
            // onPermissionResult.
            needsSeparateBackgroundRequest(permissionsNeeded) -> {
                val foregroundLocationPermissions = permissionsNeeded
                        .filter { it == TrackingPermission.FINE_LOCATION }
                        .map { it.manifestName }
                        .toTypedArray()
                ActivityCompat.requestPermissions(activity, foregroundLocationPermissions, requestCode)
            }
            // Fine location is already granted, so background location is requested on its own;
            // any missing activity recognition waits for the following round.
            permissionsNeeded.containsAll(listOf(TrackingPermission.BACKGROUND_LOCATION)) &&
                    android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val backgroundPermission = permissionsNeeded
                        .filter { it == TrackingPermission.BACKGROUND_LOCATION }
                        .map { it.manifestName }
                        .toTypedArray()
                ActivityCompat.requestPermissions(activity, backgroundPermission, requestCode)
            }
            else -> {
                ActivityCompat.requestPermissions(activity, permissionNameArray, requestCode)
            }
        }
    }

    /**
     * Uses the same staging as requestPermissions but carries no request code, so the result goes
     * to the launcher's own callback and not to onPermissionResult.
     */
    fun launchPermissionRequest(context: Context,
                                locationPermissionRequest: ActivityResultLauncher<Array<String>>,
                                trackingSource: TrackingSource) {
        val permissionsNeeded =
            getMissingPermissions(context, permissionsFor(trackingSource).toList())
        println("PERMISSIONS NEEDED: $permissionsNeeded")
        when {
            needsSeparateBackgroundRequest(permissionsNeeded) -> {
                val foregroundLocationPermissions =
                    permissionsNeeded
                        .filter { it == TrackingPermission.FINE_LOCATION }
                        .map { it.manifestName }
                        .toTypedArray()
                locationPermissionRequest.launch(foregroundLocationPermissions)
            }
            permissionsNeeded.containsAll(listOf(TrackingPermission.BACKGROUND_LOCATION)) &&
                    android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val backgroundPermission = permissionsNeeded
                    .filter { it == TrackingPermission.BACKGROUND_LOCATION }
                    .map { it.manifestName }
                    .toTypedArray()
                locationPermissionRequest.launch(backgroundPermission)
            }
            else -> {
                // Unlike requestPermissions, the names are not sorted here, and an empty missing
                // list still launches with an empty array.
                locationPermissionRequest.launch(
                    permissionsNeeded.map { it.manifestName }.toTypedArray()
                )
            }
        }
    }

}
