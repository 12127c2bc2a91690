/*
 * Shows the custom activities of one category, which is identified by the slug and id in the
 * launching intent. onCreate reads that category, picks the header image, puts the list fragment
 * in the container and wires the footer button. onStart sets up the toolbar, then reads the
 * categories in the background and, if a name is found, replaces the title with it. Choosing an
 * activity or starting the scanner adds an overlay fragment to mainContent on the back stack and
 * recolours the status bar. Closing an overlay removes it, pops the stack and restores the
 * category colour.
 */
package com.zenrania.changers.view.customactivities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomCategories
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.activity.ActivitiesActivity
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.qrcode.QrCodeFragment
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomActivityListActivity :
    CustomActivityListActivityBase(),
    QrCodeFragment.Listener,
    CustomActivityListFragment.ActivityListener,
    CustomActivityInfoFragment.ActivityActions {
    companion object {
        /**
         * The extra keys must match the ones read in readCategoryFromIntent. A missing slug
         * crashes there, and a missing id reads back as -1.
         */
        fun newIntent(context: Context, category: CustomActivityCategory): Intent {
            return Intent(context, CustomActivityListActivity::class.java).also {
                it.putExtra("slug", category.slug)
                it.putExtra("category_id", category.id)
            }
        }
    }

    /**
     * Assigned in readCategoryFromIntent during onCreate. Any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customActivityCategory: CustomActivityCategory

    private lateinit var res: CategoryResources.CustomActivityTypeResources

    /**
     * Built lazily on first use in addListFragment, which runs after the category is assigned.
     * After recreation a new instance is built and replaces the one the fragment manager restored.
     */
    protected val presenter: CustomActivityListFragment by lazy {
        CustomActivityListFragment.newInstance(customActivityCategory)
    }

    /**
     * Reassigned on every onStart by setupToolbar. The background category read writes the fetched
     * name into it.
     */
    lateinit var toolbarText: AppCompatTextView

    /**
     * readCategoryFromIntent must run first, because the image, the list fragment and the footer
     * all read customActivityCategory or res.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customactivitylist_activity)
        readCategoryFromIntent()
        loadCategoryImage()
        addListFragment()
        setupFooter()
    }

    /**
     * Wrapped by Sydalio so that string lookups in this activity use its translations.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(Sydalio.wrap(base))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up button finishes this screen with a slide-out animation instead of navigating
            // to a parent.
            android.R.id.home -> {
                overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        setupToolbar()
        // The category is matched by slug. If nothing matches or the name is blank, the translated
        // title set by setupToolbar stays. Otherwise the text update is deferred through
        // runWhenResumed.
        ReadCustomCategories(
            FunctionReadCallback { categories ->
                GlobalScope.launch(Dispatchers.IO) {
                    categories.firstOrNull { it.slug == customActivityCategory.slug }
                        ?.let { it.name }
                        ?.takeIf { !it.isNullOrBlank() }
                        ?.let { name ->
                            runWhenResumed { Sydalio.setText(toolbarText, name) }
                        }
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideActivityCategoriesRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            true
        ).perform()
    }

    private fun readCategoryFromIntent() {
        // The !! throws NullPointerException if the intent has no slug.
        val slug = intent!!.getStringExtra("slug")!!
        val categoryId = intent!!.getLongExtra("category_id", -1L)
        customActivityCategory = CustomActivityCategory(id = categoryId, slug = slug)
        // The slug must be known to CategoryResources, otherwise the !! crashes the screen during
        // onCreate.
        res = CategoryResources.instance.customCategoryForSlug(customActivityCategory.slug)!!
    }

    private fun loadCategoryImage() {
        // usesCustomImage always returns false, so the non-featured background with CENTER_CROP is
        // what is shown.
        if (usesCustomImage()) {
            findViewById<AppCompatImageView>(R.id.custom_activity_image).let { customActivityImage ->
                customActivityImage.setImageDrawable(loadDrawable(getIconRes()))
                customActivityImage.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        } else {
            findViewById<AppCompatImageView>(R.id.custom_activity_image).let { customActivityImage ->
                customActivityImage.setImageDrawable(loadDrawable(getDefaultIconRes()))
                customActivityImage.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
    }

    private fun addListFragment() {
        // commitAllowingStateLoss does not throw after the state is saved, but in that case the
        // change can be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, presenter)
            .commitAllowingStateLoss()
    }

    private fun setupFooter() {
        val footerButton = findViewById<StyleableButton>(R.id.customactivities_footer)
        // The translated string holds HTML, so it is parsed into styled text before it is set.
        Sydalio.setText(
            footerButton,
            ValueFormatter.instance.parseHtml(
                translation.translate(
                    R.string.show_all_my_activities_underlined
                )
            )
        )
        // Opens the activities screen filtered to this category's slug alone, with an empty first
        // list.
        footerButton.setOnClickListener {
            startActivity(
                ActivitiesActivity.createIntent(
                    this,
                    listOf(),
                    listOf(customActivityCategory.slug),
                    false,
                    false,
                    false,
                    false
                )
            )
        }
    }

    /**
     * The category colour as an int. It restores the status bar whenever an overlay closes.
     */
    private fun getColourValue(): Int {
        return getBackgroundColour().asInt
    }

    private fun onActivitySelected(activityId: Long) {
        // The reload waits for the resumed state, so a result that arrives while paused is applied
        // later.
        runWhenResumed {
            presenter.reloadSpecs(activityId)
        }
    }

    override fun onActivityAdded(categoryId: Long) {
    }

    override fun onSlugSelected(customSlug: String) {
        startActivity(
            ActivitiesActivity.createIntent(
                this,
                listOf(),
                listOf(customSlug),
                false,
                false,
                false,
                false
            )
        )
    }

    override fun getBackgroundColour(): Colour {
        // The colour is looked up by slug, so every category with the same slug gets the same
        // background.
        return Colour(ViewUtils.getContextColor(this as Context, customActivityCategory.slug))
    }

    override fun startQrScanner() {
        // The scanner is added on top of the list, not swapped in, and tagged with its class name
        // so showProgress can find it later.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out
            )
            .add(
                R.id.mainContent,
                QrCodeFragment.newInstance(0),
                QrCodeFragment::class.simpleName
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()

        // Matches the status bar to the scanner's stylesheet background. The !! throws if the
        // stylesheet has no background-color.
        setStatusBarColor(
            Colour.parse(
                Stylesheets.getStylesheet(".qrcode-scanner")
                    .getProperty("background-color")!!
            )
        )
    }

    override fun onActivityChosen(activity: CustomActivitySpec) {
        val customActivityInfoFragment = CustomActivityInfoFragment.newInstance(activity)

        // Registered anew on each choice. FragmentManager keeps one listener per key, so the
        // latest one replaces the earlier one, and it runs only while this activity is at least
        // started.
        supportFragmentManager.setFragmentResultListener(
            "activity_added_key", this
        ) { _, bundle ->
            val activityId = bundle.getLong("activity_id")
            onActivitySelected(activityId)
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out
            )
            .add(
                R.id.mainContent,
                customActivityInfoFragment,
                CustomActivityInfoFragment::class.simpleName
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()

        // White matches the info overlay. The category colour comes back when that overlay is
        // dismissed.
        setStatusBarColorInt(Color.WHITE)
    }

    override fun closeActivity() {
        // Dismisses the info overlay the same way the back path does.
        clearSelection()
    }

    override fun onScannerRefresh() {
        // A scanner refresh and onClose both go through showProgress, which dismisses the scanner
        // overlay.
        showProgress()
    }

    override fun onBackPressed() {
        // The check runs before the default back handling pops the entry. A non-zero count means
        // an overlay is open, so the category colour is restored first.
        if (supportFragmentManager.backStackEntryCount > 0) {
            setStatusBarColorInt(getColourValue())
        }
        super.onBackPressed()
    }

    override fun showProgress() {
        // Removes the scanner by its tag, restores the colour, then pops the entry its add
        // transaction pushed. With no scanner present, only the colour and the pop apply.
        val fragmentToRemove =
            supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName)
        fragmentToRemove?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        setStatusBarColorInt(getColourValue())
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onClose() {
        showProgress()
    }

    @DrawableRes
    protected fun getDefaultIconRes(): Int {
        // These getters read res, so they are valid only after readCategoryFromIntent.
        return res.backgroundNotFeatured
    }

    @DrawableRes
    protected fun getIconRes(): Int {
        return res.backgroundFeatured
    }

    @StringRes
    protected fun getTitleRes(): Int {
        return res.name
    }

    protected fun usesCustomImage(): Boolean {
        return false
    }

    protected fun setupToolbar() {
        // Runs on every onStart and resets the title to the translated category name. Any name
        // fetched earlier stays overwritten until the background read sets it again.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbarText = findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))
            // The action bar title is cleared because the text is shown in the separate
            // toolbar_title view.
            it.title = ""
            Sydalio.setText(toolbarText, translation.translate(getTitleRes()))
        }

        applyToolbarStyle(toolbar, toolbarText)

        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
            .setContentScrimColor(getBackgroundColour().asInt)
        window.navigationBarColor = Color.BLACK
    }

    protected fun loadDrawable(@DrawableRes image: Int): Drawable? {
        // Any failure to load is logged and turned into null, so setImageDrawable just clears the
        // image instead of crashing.
        return try {
            ContextCompat.getDrawable(
                this,
                image
            )
        } catch (throwable: Throwable) {
            ChangersLogger.logException(
                CustomActivityListActivity::class.simpleName,
                throwable
            )
            null
        }
    }

    override fun clearSelection() {
        // Mirrors showProgress for the info fragment: remove it by tag, restore the category
        // colour, then pop the back stack if an entry remains.
        val fragmentToRemove =
            supportFragmentManager.findFragmentByTag(CustomActivityInfoFragment::class.simpleName)
        fragmentToRemove?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        setStatusBarColorInt(getColourValue())
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }
}
