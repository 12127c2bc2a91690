/*
 * Shows one marketplace voucher, lets the user buy it with coins and then hands off to the
 * purchased-voucher screen. onCreate reads the voucher id from the intent and looks the voucher up
 * in MarketplaceCache. It then starts a profile read whose callback, bindProfile, fills the views
 * and decides whether the user can afford the voucher. Buying goes through a confirmation dialog
 * to purchaseVoucher. On success that method updates caches, refreshes profile and statistics,
 * opens the purchased voucher and closes this screen.
 */
package com.zenrania.changers.view.marketplace.offers

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.size.Scale
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadOrganisationStatistics
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.marketplace.myvouchers.PurchasedVoucherActivity
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.voucherdetails_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds the voucher looked up once in onCreate. The click listeners and bindProfile read that
 * voucher rather than the intent.
 */
class VoucherDetailsActivity : BaseMarketplaceActivity() {

    private lateinit var voucher: Voucher

    /**
     * The order matters here. The layout must exist before the toolbar and views are touched, and
     * voucher must be assigned before loadProfile, because bindProfile reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voucherdetails_activity)
        setupToolbar()
        setupSystemBars()
        loadVoucherFromIntent()
        loadProfile()
        setupClickListeners()
    }

    /**
     * The base context is replaced with the Sydalio-wrapped one before the activity uses it, so
     * the whole activity sees that wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        Sydalio.setText(toolbar_title, translation.formatSingle(R.string.offer_title))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_back_white)
    }

    private fun setupSystemBars() {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = Color.BLACK
        }
    }

    /**
     * Finishes directly instead of calling super.onBackPressed.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Runs when the asynchronous profile read returns. The isFinishing guard stops views being
     * bound on a screen that is already closing.
     */
    private fun bindProfile(profile: Profile) {
        if (isFinishing) return

        // A null coin balance counts as zero, so any voucher priced above 0 is then unaffordable.
        val coins = profile.user.recoins ?: 0.0

        Coil.imageLoader(voucher_details_image.context).enqueue(
                ImageRequest.Builder(voucher_details_image.context)
                        .data(voucher.image)
                        .target(voucher_details_image)
                        .scale(Scale.FILL)
                        .build()
        )

        // For example, a price of 50 and a balance of 30 gives false. The buy button is then
        // disabled and the overlay below becomes visible.
        val canAffordVoucher = voucher.price <= coins

        Sydalio.setText(this.voucher_details_text, voucher.title)

        // The plural form is picked from the price truncated to an Int, for example 2.9 picks the
        // form for 2. The shown number is formatted separately by NumberFormatter.
        Sydalio.setText(this.voucher_details_price, translation.formatRange(R.plurals.s_coin_name, voucher.price.toInt(), NumberFormatter.instance.formatWhole(voucher.price)))

        Sydalio.setText(voucher_details_buyButton, translation.formatSingle(R.string.offer_buy))
        voucher_details_buyButton.isEnabled = canAffordVoucher

        Sydalio.setText(voucher_details_imageOverlay, if ("allianz".contains("vienna")) {
            translation.formatSingle(R.string.voucherdetails_youhavezerotokens)
        } else {
            Sydalio.getStringNoDefaultValue(this, R.string.coin_name_plural_no_quantity).run { translation.formatWithUnit(R.string.voucherdetails_not_enough_coin_name, this) }
        })

        // INVISIBLE rather than GONE keeps the overlay's space in the layout when the user can
        // afford the voucher.
        voucher_details_imageOverlay.visibility = if (canAffordVoucher) View.INVISIBLE else View.VISIBLE

        Sydalio.setText(voucher_details_terms, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.offer_terms)))

        Sydalio.setText(voucher_details_learnMoreLabel, translation.formatSingle(R.string.activity_voucherDetails_learnMore))

        // TextUtils.isEmpty treats both null and "" as empty. In that case the whole description
        // card is hidden and the web view is never loaded.
        if (TextUtils.isEmpty(voucher.description)) {
            voucher_details_descriptionCard.visibility = View.GONE
        } else {
            voucher_details_descriptionCard.visibility = View.VISIBLE
            setupDescriptionWebView()
        }
    }

    private fun setupClickListeners() {
        // The terms text is wrapped in HTML and shown in a separate title-and-web screen, rather
        // than inline.
        voucher_details_terms.setOnClickListener {
            val formattedTitle = translation.formatSingle(R.string.offer_terms_title)
            val formattedContent = ViewUtils.wrapInHtml(voucher.terms)

            startActivity(TitleAndWebActivity.createIntent(this, formattedTitle, formattedContent))
        }

        voucher_details_buyButton.setOnClickListener {
            // The purchase needs an explicit confirmation. Only the positive button calls
            // purchaseVoucher, and cancel just dismisses the dialog.
            AlertDialog.Builder(ContextThemeWrapper(this@VoucherDetailsActivity, R.style.AppTheme_AlertDialogStyle)).apply {
                Sydalio.setTitle(this, translation.formatSingle(R.string.activity_offerDetails_purchaseConfirmationTitle))
                Sydalio.setMessage(this, translation.formatSingle(R.string.offer_are_you_sure_voucher))
                Sydalio.setPositiveButton(this, translation.formatSingle(R.string.button_buyVoucher), DialogInterface.OnClickListener { _, _ -> purchaseVoucher(voucher) })
                Sydalio.setNegativeButton(this, translation.formatSingle(R.string.dialog_cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                show()
            }
        }
    }

    private fun loadVoucherFromIntent() {
        // getLong returns 0 when the key is absent. A missing extras bundle, or a cache lookup
        // that yields null, finishes the activity instead of assigning voucher.
        voucher = intent?.extras?.getLong("VOUCHER_ID")?.run { MarketplaceCache.getVoucherById(this) } ?: run { finish(); return }
    }

    /**
     * bindProfile is passed as the read callback, so the views are filled only once the profile is
     * available.
     */
    private fun loadProfile() = ReadProfile(FunctionReadCallback(::bindProfile), CoroutineScope(Dispatchers.IO), lifecycleScope, profileCache, SharedTimeStore, SequenceStoreImpl).perform()

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupDescriptionWebView() {
        // A null description becomes an empty string before it is wrapped in HTML.
        val formattedContent = ViewUtils.wrapInHtml(voucher.description ?: "")

        voucher_details_learnMoreText.apply {
            // A null base URL and MIME type text/html load the wrapped description straight from
            // the string.
            loadDataWithBaseURL(null, formattedContent, "text/html", "utf-8", null)
            settings.apply {
                loadWithOverviewMode = true
                useWideViewPort = false
                javaScriptEnabled = true
                builtInZoomControls = false
            }
            isHorizontalScrollBarEnabled = false
            // The pre-draw listener removes itself once the web view has a non-zero measured
            // height, so it stays registered only until the content has been measured.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (voucher_details_learnMoreText.measuredHeight != 0) {
                        voucher_details_learnMoreText.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return false
                }
            })
        }
    }

    /**
     * Sends the purchase request for this voucher id. The result is handled through the
     * BaseCallback overrides below.
     */
    private fun purchaseVoucher(voucher: Voucher) {
        profileApi.purchaseVoucher(voucher.id, object : BaseCallback<PurchasedVoucher>() {
            override fun onSuccess(result: PurchasedVoucher) {
                // Each successful purchase increments prefs.age by one.
                ++prefs.age

                // Re-reads the profile with an empty callback and the extra true argument. The
                // result updates state for other screens, not this one.
                ReadProfile(EmptyReadCallback(), CoroutineScope(Dispatchers.IO), lifecycleScope, profileCache, SharedTimeStore, SequenceStoreImpl, true).perform()
                // The purchased voucher is added to MarketplaceCache before
                // PurchasedVoucherActivity is started with it.
                MarketplaceCache.addPurchasedVoucher(result)

                startActivity(PurchasedVoucherActivity.createIntent(this@VoucherDetailsActivity, result))

                refreshStatistics()

                // Finishing after starting the next screen means back navigation from the
                // purchased voucher does not return to this details screen.
                finish()
            }

            // Logs the error object, its apiError and the HTTP status code. It then returns false,
            // so the dialog is not skipped.
            override fun shouldSkipDialog(error: ErrorInfo?, statusCode: Int): Boolean {
                ChangersLogger.logMessage(VoucherDetailsActivity::class.simpleName,
                        """ERROR: ${error}
                                    |API ERROR: ${error?.apiError}
                                    |HTTP STATUS CODE: $statusCode
                                """.trimMargin())
                return false
            }
        })
    }

    /**
     * Both statistics reads pass the extra true argument and an empty callback. They only refresh
     * stored statistics after a purchase, and nothing here uses their results.
     */
    private fun refreshStatistics(){
        ReadCurrentUserStatistics(FunctionReadCallback{ }, CoroutineScope(Dispatchers.IO), lifecycleScope, dataRepository, SharedTimeStore, SequenceStoreImpl, true).perform()
        ReadOrganisationStatistics(FunctionReadCallback{ }, CoroutineScope(Dispatchers.IO), lifecycleScope, repository, SharedTimeStore, SequenceStoreImpl, true).perform()
    }

    companion object {
        /**
         * Only the voucher id travels in the intent. The receiving activity looks the voucher up
         * in MarketplaceCache again, so it must be present there when this screen starts.
         */
        fun createIntent(context: Context, voucher: Voucher): Intent {
            return Intent(context, VoucherDetailsActivity::class.java).apply {
                putExtra("VOUCHER_ID", voucher.id)
            }
        }
    }
}
