package com.zenrania.changers.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityActivity
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity
import com.zenrania.changers.view.marketplace.MarketplaceActivity
import com.zenrania.changers.view.settings.MoreScreenActivity
import com.zenrania.changers.view.shared.ToolbarConfig
import com.zenrania.changers.view.stats.StatisticsActivity

/**
 * The host of the five top-level screens (home, community, statistics, rewards, more): a toolbar,
 * the screen's content and the bottom navigation that moves between them. A tab either gives a
 * fragment (createFragment) or sets up its own content (setupContentView).
 */
abstract class TopLevelActivity : BaseMainActivity() {

    /** The bottom-navigation item of this screen. */
    abstract fun getNavSelectedId(): Int

    open fun getTitleRes(): Int? = null

    open fun getLayoutId(): Int = R.layout.top_level_activity

    /** The fragment shown in the content area; null when the screen sets up its own content. */
    open fun createFragment(): Fragment? = null

    open fun getFabIcon(): Int? = null

    /** The toolbar set-up this screen asks for; null keeps the default toolbar. */
    open fun toolbarConfig(): ToolbarConfig? = null

    protected var bottomNav: BottomNavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView()
        getTitleRes()?.let { setToolbarTitleRes(it) }
        if (savedInstanceState == null) {
            createFragment()?.let {
                supportFragmentManager.beginTransaction().replace(R.id.top_level_content, it, it.javaClass.simpleName).commit()
            }
        }
        bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavView)?.also { nav ->
            BottomNavigationViewHelper.disableShiftMode(nav)
            nav.selectedItemId = getNavSelectedId()
            nav.setOnItemSelectedListener { item -> openTab(item.itemId); true }
        }
    }

    open fun setupContentView() {
        setContentView(getLayoutId())
    }

    override fun onResume() {
        super.onResume()
        bottomNav?.menu?.findItem(getNavSelectedId())?.isChecked = true
    }

    private fun openTab(itemId: Int) {
        if (itemId == getNavSelectedId()) return
        val target = when (itemId) {
            R.id.bottomnav_home -> HomeActivity::class.java
            R.id.bottomnav_community -> CommunityActivity::class.java
            R.id.bottomnav_statistics -> StatisticsActivity::class.java
            R.id.bottomnav_rewards -> MarketplaceActivity::class.java
            R.id.bottomnav_more -> MoreScreenActivity::class.java
            else -> return
        }
        startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION))
        overridePendingTransition(0, 0)
    }

    /** Closes this tab and returns to home. */
    open fun closeScreen() {
        if (this !is HomeActivity) openTab(R.id.bottomnav_home)
        finish()
    }

    /** Back from a tab other than home leads home. */
    open fun onBackPressed2() {
        closeScreen()
    }

    fun showBottomNav() {
        bottomNav?.visibility = View.VISIBLE
    }

    fun hideBottomNav() {
        bottomNav?.visibility = View.GONE
    }

    /** An overlay fragment (QR code, notifications) covers the screen: the bottom navigation hides. */
    fun onOverlayShown() {
        hideBottomNav()
    }

    /** The overlay is gone: the bottom navigation shows again. */
    fun onOverlayClosed() {
        showBottomNav()
    }

    fun showToolbar() {
        findViewById<View>(R.id.toolbar)?.visibility = View.VISIBLE
    }

    fun hideToolbar() {
        findViewById<View>(R.id.toolbar)?.visibility = View.GONE
    }

    /** Kudos need the organisation area and company e-mail first: offers to set them up. */
    fun showKudosSetupWarning() {
        val builder = AlertDialog.Builder(this)
        Sydalio.setTitle(builder, R.string.kudos_setup_warning_title)
        Sydalio.setMessage(builder, R.string.kudos_setup_warning_message)
        Sydalio.setPositiveButton(builder, R.string.kudos_setup_warning_setup) { dialog, _ ->
            startActivity(Intent(this, OrganisationDetailsActivity::class.java))
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.kudos_setup_warning_later) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Automatic tracking runs in the background: asks the system, once, to leave the app out of
     * battery optimisation.
     */
    fun promptBatteryOptimization() {
        val power = getSystemService(PowerManager::class.java)
        if (power == null || power.isIgnoringBatteryOptimizations(packageName) || prefs.ignoreBatteryOptimizationsRequested) {
            return
        }
        prefs.ignoreBatteryOptimizationsRequested = true
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
    }

    // stats: reloads the screen's content once new data has been sent (the Google Fit sync)
    open fun refresh() {
        createFragment()?.let {
            supportFragmentManager.beginTransaction().replace(R.id.top_level_content, it, it.javaClass.simpleName).commit()
        }
    }
}
