/*
 * Shows a list of activities and a filter sheet that share one content container. createIntent
 * encodes the filter state into the intent, readFilterExtras decodes it in onCreate, and
 * ActivitiesFragment receives it. The filter menu item adds an ActivitiesFilterDialog above the
 * list. The dialog reports back through the Listener methods: onFiltersApplied rebuilds the list,
 * while onClose and the back button remove only the dialog. The profile loads asynchronously; the
 * filter sheet waits for it and uses it to decide whether the kudos and referral options are
 * enabled.
 */
package com.zenrania.changers.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.ActivitiesActivityBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ActivitiesActivity : InjectableActivityBase(), ActivitiesFilterDialog.Listener {

    override val selector: String
        get() = primaryNavTag

    override val defaultSelector: String
        get() = secondaryNavTag

    private var binding: ActivitiesActivityBinding? = null
    private var profile: Profile? = null

    /**
     * Filled by readFilterExtras and replaced by onFiltersApplied, so a later filter sheet starts
     * from the last choices.
     */
    private lateinit var mobilityFilter: List<TransactionType>
    private lateinit var customActivitiesFilter: List<String>
    /**
     * These four flags default to true, the same default readFilterExtras uses when an extra is
     * missing.
     */
    private var voucherFilter = true
    private var treeFilter = true
    private var kudosFilter = true
    private var referralFilter = true

    /**
     * Called by the dialog when the user applies filters. replace drops every fragment in the
     * container, so the dialog and the old list leave in one transaction, and the dialog uses the
     * slide_up exit animation.
     */
    override fun onFiltersApplied(mobilityTypes: List<TransactionType>, customActivityCategories: List<String>, voucherFilter: Boolean, treeFilter: Boolean, referralFilter: Boolean, kudosFilter: Boolean) {
        ChangersLogger.instance.log(ActivitiesActivity::class.java.simpleName, "Mobility: ${mobilityTypes.map { it.name }}")
        ChangersLogger.instance.log(ActivitiesActivity::class.java.simpleName, "Custom: ${customActivityCategories.map { CategoryResources.customCategoryForSlug(it)?.name?.let { id -> getString(id) } ?: it }}")
        ChangersLogger.instance.log(ActivitiesActivity::class.java.simpleName, "Voucher: $voucherFilter, Tree: $treeFilter, Referral: $referralFilter, Kudos: $kudosFilter")
        this.mobilityFilter = mobilityTypes
        this.voucherFilter = voucherFilter
        this.treeFilter = treeFilter
        this.kudosFilter = kudosFilter
        this.referralFilter = referralFilter

        val fragment = ActivitiesFragment.newInstance(mobilityTypes, customActivityCategories, voucherFilter, treeFilter, kudosFilter, referralFilter)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_up)
            .replace(R.id.activity_activities_content, fragment)
            .commitAllowingStateLoss()

        setupToolbar()
    }


    /**
     * findFragmentById returns the most recently added fragment in the container, which is the
     * dialog above the list, so only the dialog goes and the filters stay unchanged.
     */
    override fun onClose() {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_activities_content)
        setupToolbar()
        fragment?.let { removeFragment(it) }
    }

    private fun showActivitiesFragment() {
        // customActivitiesFilter is lateinit, so this throws unless readFilterExtras has already
        // run.
        val fragment = ActivitiesFragment.newInstance(mobilityFilter, customActivitiesFilter, voucherFilter, treeFilter, kudosFilter, referralFilter)
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_activities_content, fragment, ActivitiesFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    fun readFilterExtras() {
        // Unknown codes become null and are dropped, so an array holding one valid code and one
        // unknown code yields a one-element list; a missing extra yields an empty list.
        mobilityFilter = (intent?.getIntArrayExtra(MOBILITY_FILTER_EXTRA))?.let {
            it.map { code -> TransactionType.fromCode(code) }.filterNotNull()
        } ?: listOf()
        customActivitiesFilter = (intent?.getStringArrayExtra(CUSTOM_FILTER_EXTRA))?.let { it.toList() } ?: listOf()
        voucherFilter = intent?.getBooleanExtra(VOUCHER_FILTER_EXTRA, true) ?: true
        treeFilter = intent?.getBooleanExtra(TREE_FILTER_EXTRA, true) ?: true
        kudosFilter = intent?.getBooleanExtra(KUDOS_FILTER_EXTRA, true) ?: true
        referralFilter = intent?.getBooleanExtra(REFERRAL_FILTER_EXTRA, true) ?: true
    }


    override fun onBackPressed() {
        if (isFinishing) return
        // Back closes an open filter dialog first and leaves the activity only when nothing was
        // dismissed.
        if (!dismissVisibleFragment(supportFragmentManager.findFragmentById(R.id.activity_activities_content))) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true only for a visible ActivitiesFilterDialog, which it removes; null and any other
     * fragment return false.
     */
    private fun dismissVisibleFragment(fragment: Fragment?): Boolean {
        var dismissed = false
        if (fragment is ActivitiesFilterDialog) {
            if (fragment.isVisible) {
                removeFragment(fragment)
                dismissed = true
            }
        }

        return dismissed
    }

    private fun showFilterSheet() {
        // Until the loadProfile callback has stored a profile, the filter item does nothing.
        val currentProfile = profile ?: return
        // Example: an empty filter marks every transport mode true below, and a filter holding one
        // mode marks only that mode true.
        val allModes = mobilityFilter.ifEmpty { TransactionType.getTransportModes().toList() }
        val enabledSlugs = CategoryResources.categorySlugs()
        if (allModes.isEmpty()) enabledSlugs.isEmpty()
        // allModes holds the current mobility filter, or every transport mode if it is empty. Categories start
        // selected only if they are in categorySlugs.
        val filterMobility = TransactionType.getTransportModes()
            .map { mode -> mode to allModes.contains(mode) }.toMap(HashMap())

        // Keys come from enabledSlugs(); each value says whether that slug is also in
        // categorySlugs().
        val filterCategories = CategoryResources.enabledSlugs()
            .map { slug -> slug to enabledSlugs.contains(slug) }.toMap(HashMap())

        // The dialog is added on top of the list, not in place of it. Kudos and referral are each
        // passed as a pair: whether the profile enables the option, and its current value.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_down_auto, 0)
            .add(R.id.activity_activities_content, ActivitiesFilterDialog.newInstance(filterMobility, filterCategories, voucherFilter, treeFilter, BrandFlavor.isKudosEnabled(currentProfile) to kudosFilter, BrandFlavor.isReferralEnabled(currentProfile) to referralFilter))
            .commitAllowingStateLoss()
    }

    /**
     * commitAllowingStateLoss lets this run after the activity state has been saved, so the change
     * may be lost when the activity is restored.
     */
    private fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_up)
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    /**
     * The navigation icon calls finish() directly and skips onBackPressed, so it does not close an
     * open dialog first.
     */
    private fun setupToolbar() {
        binding?.toolbar?.let { setSupportActionBar(it.toolbar) }
        setToolbarTitleRes(R.string.nav_activities)
        binding?.toolbar?.toolbar?.setNavigationOnClickListener { finish() }
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        styleToolbar()
    }

    companion object IntentFactory {

        private const val MOBILITY_FILTER_EXTRA = "MOBILITY_FILTER"
        private const val CUSTOM_FILTER_EXTRA = "CUSTOM_FILTER"
        private const val VOUCHER_FILTER_EXTRA = "VOUCHER_FILTER"
        private const val TREE_FILTER_EXTRA = "TREE_FILTER"
        private const val KUDOS_FILTER_EXTRA = "KUDOS_FILTER"
        private const val REFERRAL_FILTER_EXTRA = "REFERRAL_FILTER"

        /**
         * Each TransactionType is written as its code; readFilterExtras reverses this encoding.
         */
        fun createIntent(context: Context, mobilityFilter: List<TransactionType>, customActivitiesFilter: List<String>, voucherFilter: Boolean, treeFilter: Boolean, kudosFilter: Boolean, referralFilter: Boolean): Intent {
            return Intent(context, ActivitiesActivity::class.java)
                .putExtra(MOBILITY_FILTER_EXTRA, mobilityFilter.map { it.code }.toIntArray())
                .putExtra(CUSTOM_FILTER_EXTRA, customActivitiesFilter.map { it }.toTypedArray())
                .putExtra(VOUCHER_FILTER_EXTRA, voucherFilter)
                .putExtra(TREE_FILTER_EXTRA, treeFilter)
                .putExtra(KUDOS_FILTER_EXTRA, kudosFilter)
                .putExtra(REFERRAL_FILTER_EXTRA, referralFilter)
        }
    }

    private fun loadProfile() {
        val callback: FunctionReadCallback<Profile> = FunctionReadCallback { profile = it }

        ReadProfile(
            callback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileCache,
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()
    }

    /**
     * All resources this activity reads go through the context that Sydalio.wrap returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    /**
     * binding must exist before setupToolbar, and the filters must be read before
     * showActivitiesFragment. The list is shown without waiting for the profile.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitiesActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        setupToolbar()
        readFilterExtras()
        loadProfile()
        showActivitiesFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu is inflated through Sydalio's inflater and then passed to both localizeMenu
        // overloads.
        val inflater = Sydalio.getMenuInflater(this, this.menuInflater)
        inflater.inflate(R.menu.menu_filter_white, menu)
        Sydalio.localizeMenu(inflater, R.menu.menu_filter_white, menu)
        Sydalio.localizeMenu(R.menu.menu_filter_white, menu)
        return true
    }

    /**
     * Only the filter item is handled here; all other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter -> {
                showFilterSheet()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * selector and defaultSelector both resolve to this same tag.
     */
    private val secondaryNavTag = ".topnav"
    private val primaryNavTag = ".topnav"
}
