/*
 * Shows one purchased marketplace voucher, looked up in MarketplaceCache by the id carried in the
 * launch intent, and lets the user open its how-to and terms pages, copy its code, follow the
 * store link and share its QR code as an image. onStart drives setup: it wires the close button,
 * resolves the purchased voucher and its voucher, then fills the static views and inflates one of
 * two content layouts through a ViewStub. The inflated layout is bound by a holder picked from the
 * same QR-code test. The QR holder can fetch the QR image as a software bitmap, write it into the
 * cache directory and pass a FileProvider URI to a send intent.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.util.Linkify
import android.view.View
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.messages.Message
import com.zenrania.commonclient.view.shared.BrowserUtils

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchasedVoucherActivity : VoucherBaseActivity() {

    companion object {
        private const val PURCHASED_VOUCHER_ID = "PUCHASED_VOUCHER_ID"
        /**
         * Only the purchased voucher id goes into the intent; the activity reloads both voucher
         * objects from MarketplaceCache in loadVoucher.
         */
        fun createIntent(context: Context, purchasedVoucher: PurchasedVoucher): Intent {
            return Intent(context, PurchasedVoucherActivity::class.java).apply {
                putExtra(PURCHASED_VOUCHER_ID, purchasedVoucher.id)
            }
        }
    }

    /**
     * The getter reads topNavSelector on each call, so it is already set even though that field is
     * declared below.
     */
    override val defaultSelector: String
        get() = topNavSelector

    private val topNavSelector = ".topnav"

    private lateinit var purchasedVoucher: PurchasedVoucher
    private var voucher: Voucher? = null
    /**
     * Reset in onCreate and set by the stub's inflate listener, so the content stub is inflated at
     * most once per activity instance.
     */
    private var contentInflated = false
    // Set while the screen is being set up
    private val loadStarted = AtomicBoolean(false)

    /**
     * Enter and return shared-element transitions both run for 400 ms with a decelerating curve.
     */
    private fun configureSharedElementTransitions() {
        window.sharedElementEnterTransition.apply {
            duration = 400
            interpolator = DecelerateInterpolator()
        }
        window.sharedElementReturnTransition.apply {
            duration = 400
            interpolator = DecelerateInterpolator()
        }
    }

    /**
     * Ends the screen with finish() and does not call the base implementation.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voucherpurchased_activity)
        configureSharedElementTransitions()
        contentInflated = false;
    }

    override fun onStart() {
        super.onStart()
        // getAndSet returns the old value, so a second onStart is skipped while setup is still
        // flagged as running; setupViews clears the flag at its end.
        if (loadStarted.getAndSet(true)) return
        setupCloseButton()
        // Must run before setupViews, which reads the lateinit purchasedVoucher.
        loadVoucher()
        // loadVoucher calls finish() when either voucher is missing, leaving purchasedVoucher
        // unset, so setupViews must not run then.
        if (isFinishing) return
        setupViews()
    }

    private fun setupViews() {
        val title = findViewById<StyleableTextView>(R.id.activity_purchasedvoucher_title)
        Sydalio.setText(title, voucher?.title ?: "")

        voucher?.title?.takeIf { it.matches("^https?://.*".toRegex()) }?.let {
            Linkify.addLinks(title, Linkify.WEB_URLS)
        }

        val okButton = findViewById<StyleableButton>(R.id.activity_purchasedvoucher_okButton).apply {
            Sydalio.setText(this, translation.translate(R.string.okay))
        }

        findViewById<StyleableButton>(R.id.activity_purchasedvoucher_howToLink).apply {
            Sydalio.setText(this, ValueFormatter.instance.parseHtml(translation.translate(R.string.how_to_use_this_voucher)))
        }

        findViewById<StyleableTextView>(R.id.activity_purchasedvoucher_message).apply {
            Sydalio.setText(this, translation.translate(R.string.confirmation_subtitle_2))
        }

        okButton.setOnClickListener {
            finish()
        }

        val howToLink = findViewById<StyleableButton>(R.id.activity_purchasedvoucher_howToLink)
        howToLink.setOnClickListener {
            val title = translation.translate(R.string.how_do_i_use_the_voucher)
            // Without a voucher or its how-to text, the web screen gets an empty string.
            val text = voucher?.howTo?.let { ViewUtils.wrapInHtml(it) } ?: ""
            startActivity(TitleAndWebActivity.createIntent(this, title, text))
        }

        val termsLink = findViewById<StyleableButton>(R.id.activity_purchasedvoucher_termsLink).apply {
            Sydalio.setText(this, ValueFormatter.instance.parseHtml(translation.translate(R.string.voucher_link_terms)))
        }
        termsLink.setOnClickListener {
            val title = translation.translate(R.string.offer_terms_title)
            val text = voucher?.terms?.let { ViewUtils.wrapInHtml(it) } ?: ""
            startActivity(TitleAndWebActivity.createIntent(this, title, text))
        }

        // After inflate() the ViewStub is replaced in the hierarchy, so findViewById returns null
        // and the safe call skips this block on a later pass.
        if (!contentInflated) {
            findViewById<ViewStub>(R.id.activity_purchasedvoucher_contentsStub)?.apply {
                // hasValidQrCode is asked again in the inflate listener; both answers must agree
                // so the holder finds the ids of the layout that was actually inflated.
                layoutResource = if (purchasedVoucher.hasValidQrCode())
                    R.layout.content_purchasedvoucher_qrcode
                else
                    R.layout.content_purchasedvoucher

                setOnInflateListener { _, view ->
                    val itemHolder = if (purchasedVoucher.hasValidQrCode())
                        QrCodeItemHolder(view)
                    else
                        StoreItemHolder(view)

                    itemHolder.bindVoucher(purchasedVoucher, voucher)
                    contentInflated = true
                }

                inflate()
            }
        }

        loadStarted.set(false)
    }

    private fun loadVoucher() {
        // With no extras the id is null and the screen finishes; a Bundle with no such key returns
        // 0L, which is then looked up like any other id.
        val id = intent?.extras?.getLong(PURCHASED_VOUCHER_ID)
        val foundPurchasedVoucher = id?.let {  MarketplaceCache.getPurchasedVoucherById(it) } ?:  run {
            finish()
            return
        }

        val foundVoucher = MarketplaceCache.getVoucherById(foundPurchasedVoucher.voucherId) ?: run {
            finish()
            return
        }

        purchasedVoucher = foundPurchasedVoucher
        voucher = foundVoucher
    }

    /**
     * Each call overwrites cache/images/share.png. PNG is lossless, so the quality value 90 has no
     * effect. The authority string must match a FileProvider declared for this app whose paths
     * cover the images folder. Any failure shows an error and returns null, so the caller does not
     * share.
     */
    private fun writeBitmapToCache(bitmap: Bitmap): Uri? {
        try {
            val shareImagePath = File(this.cacheDir, "images")
            shareImagePath.mkdirs()
            val shareImageFile = File(shareImagePath, "share.png")
            val fileOutputStream = FileOutputStream(shareImageFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            return FileProvider.getUriForFile(this, "com.zenrania.changers.allianz.provider", shareImageFile)
        } catch (err: Throwable) {
            val errorInfo = ErrorInfo(
                    translation.translate(R.string.unable_to_share_voucher_qrcode),
                    translation.translate(R.string.cannot_write_share_image))
            ErrorReporter.instance.showError(errorInfo)
        }
        return null
    }

    private fun setupCloseButton() {
        findViewById<StyleableImageButton>(R.id.activity_purchasedvoucher_close).setOnClickListener {
            finish()
        }
    }

    private fun shareImageUri(imageUri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content URI without any other permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.type = "image/png"
        startActivity(shareIntent)
    }

    /**
     * Inner class, so holders use the activity's translation, showMessage and context. Each
     * inflated layout must contain the image, store link and code ids, because the non-null fields
     * are assigned at construction.
     */
    private abstract inner class VoucherItemHolder(itemView: View) {
        val itemView = itemView
        val imageView: ImageView = itemView.findViewById(R.id.activity_purchasedvoucher_image)
        val storeLinkView: TextView = itemView.findViewById(R.id.activity_purchasedvoucher_storeLink)
        val codeView: TextView = itemView.findViewById(R.id.activity_purchasedvoucher_code)

        open fun bindVoucher(purchasedVoucher: PurchasedVoucher, voucher: Voucher?) {
            val baseUrl = voucher?.websiteUrl ?: ""
            // A null website name falls back to the URL, so a voucher that has only a URL still
            // shows the link.
            val websiteName = voucher?.websiteName ?: baseUrl
            val theText = getDescription(purchasedVoucher)
            Sydalio.setText(codeView, theText)
            codeView.setOnClickListener {
                copyCodeToClipboard(voucher, theText)
            }
            Sydalio.setText(storeLinkView, ValueFormatter.instance.parseHtml(translation.translateFormatted(R.string.weblink_s_s, baseUrl, websiteName)))
            // The link is hidden only when both name and URL are blank.
            storeLinkView.visibility = if (websiteName.isBlank() && baseUrl.isBlank()) View.GONE else View.VISIBLE
            if (!baseUrl.isBlank()) {
                Linkify.addLinks(storeLinkView, Linkify.WEB_URLS)
                val theUrl = baseUrl
                storeLinkView.setOnClickListener {
                    BrowserUtils.openUrl(this@PurchasedVoucherActivity, theUrl)
                }
            }
            // Loads the QR code into the image view; StoreItemHolder then enqueues the voucher
            // image into the same view.
            imageView.context.imageLoader.enqueue(
                    ImageRequest.Builder(imageView.context)
                            .data(purchasedVoucher.qrCode)
                            .target(imageView)
                            .build())
        }

        abstract fun getDescription(purchasedVoucher: PurchasedVoucher): String

        /**
         * Copies the text as displayed, not the raw code: for QR vouchers that is the joined lines
         * from getDescription. The clip label is the voucher title, which may be null.
         */
        protected fun copyCodeToClipboard(voucher: Voucher?, theText: String) {
            val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(voucher?.title, theText)
            clipboard.setPrimaryClip(clip)
            showMessage(Message(
                    translation.translate(R.string.voucher_code_copied_to_clipboard),
                    theText))
        }
    }

    private inner class QrCodeItemHolder(itemView: View) : VoucherItemHolder(itemView) {
        val qrCodeView: ImageView = itemView.findViewById(R.id.activity_purchasedvoucher_shareQrcode)
        private val separator = ':'

        override fun bindVoucher(purchasedVoucher: PurchasedVoucher, voucher: Voucher?) {
            super.bindVoucher(purchasedVoucher, voucher)
            qrCodeView.setOnClickListener { loadQrCode(purchasedVoucher) }
            // A code without a separator is hidden, because the QR image carries it;
            // getDescription then returns it unchanged.
            codeView.visibility = if (purchasedVoucher.code.contains(separator)) View.VISIBLE else View.GONE
        }

        // Shows every part after the first separator on its own line
        override fun getDescription(purchasedVoucher: PurchasedVoucher) : String {
            // "ABC:123:456" splits into ABC, 123 and 456; dropping the first part gives
            // "123\n456".
            return if (purchasedVoucher.code.contains(separator))
                purchasedVoucher.code.split(separator).drop(1).joinToString("\n")
            else
                purchasedVoucher.code
        }

        /**
         * Runs when the QR image is tapped and downloads it again for sharing rather than reading
         * it from the image view.
         */
        private fun loadQrCode(voucher: PurchasedVoucher) {
            val imageRequest = ImageRequest.Builder(itemView.context)
                    .data(voucher.qrCode)
                    .allowHardware(false)
                    .target(object : Target {
                        override fun onSuccess(result: Drawable) {
                            // The cast assumes the loader returns a BitmapDrawable; with
                            // allowHardware(false) the result is a software bitmap.
                            val bitmap: Bitmap = (result as BitmapDrawable).bitmap
                            writeBitmapToCache(bitmap)?.let {
                                shareImageUri(imageUri = it)
                            }
                        }
                        // Failed or pending loads are ignored, so a failed download shares nothing
                        // and shows no message.
                        override fun onError(error: Drawable?) { }
                        override fun onStart(placeholder: Drawable?) { }
                    })
                    .build()
            // execute is a suspend call, so it runs in a new main-thread coroutine, and the target
            // callbacks run on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                itemView.context.imageLoader.execute(imageRequest)
            }
        }
    }

    private inner class StoreItemHolder(itemView: View) : VoucherItemHolder(itemView) {
        val storeLabel: TextView = itemView.findViewById(R.id.activity_purchasedvoucher_storeLabel)
        override fun bindVoucher(purchasedVoucher: PurchasedVoucher, voucher: Voucher?) {
            super.bindVoucher(purchasedVoucher, voucher)
            Sydalio.setText(storeLabel, translation.translate(R.string.voucher_details_you_can_redeem))
            // TextUtils.isEmpty counts null as empty, so the label is hidden when the voucher or
            // both its website fields are missing or empty.
            storeLabel.visibility = if (TextUtils.isEmpty(voucher?.websiteName) && TextUtils.isEmpty(voucher?.websiteUrl))
                View.GONE
            else
                View.VISIBLE
            imageView.context.imageLoader.enqueue(
                    ImageRequest.Builder(imageView.context)
                            .data(voucher?.image)
                            .target(imageView)
                            .build())
        }

        /**
         * Store vouchers show the full code with no splitting.
         */
        override fun getDescription(purchasedVoucher: PurchasedVoucher): String = purchasedVoucher.code
    }

    /**
     * Wraps the base context with Sydalio before the activity uses it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}
