/*
 * Reads the screen's ordinal from the extra and puts the matching fragment into the content view,
 * or closes the activity when no fragment matches.
 */
package com.zenrania.changers.shared

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenrania.changers.challenge.activity.BaseToolbarActivity
import com.zenrania.changers.view.morescreen.HomeInfoFragment
import com.zenrania.changers.view.morescreen.LicensesFragment
import com.zenrania.changers.view.shared.LocationPermissionInfoFragment

/**
 * Hosts one utility page, chosen by the "utility_type" extra (a Screen ordinal).
 */
class UtilityActivity : BaseToolbarActivity() {

    /**
     * The extra carries the ordinal, so reordering these values changes which page an existing
     * caller opens.
     */
    enum class Screen {
        OPENSOURCE_LICENSES_HTML,
        LOCATION_PERMISSION,
        HOME_INFO,
        VISIBILITY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, and adding another
        // here would stack a second copy.
        if (savedInstanceState != null) return
        // A missing extra reads as -1, and getOrNull turns it or any out-of-range value into null.
        val screen = Screen.values().getOrNull(intent.getIntExtra("utility_type", -1))
        val fragment: Fragment = when (screen) {
            Screen.OPENSOURCE_LICENSES_HTML -> LicensesFragment.create()
            Screen.LOCATION_PERMISSION -> LocationPermissionInfoFragment()
            Screen.HOME_INFO -> HomeInfoFragment()
            else -> {
                // Reached for null and for VISIBILITY, which has no page here.
                finish()
                return
            }
        }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
