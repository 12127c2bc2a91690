/*
 * Shows a title, an optional remote logo and either a web page loaded from a URL or inline HTML in
 * a WebView, all driven by string arguments. The factory methods put those strings into the
 * arguments Bundle, and onViewCreated reads them into fields, configures the WebView's clients,
 * settings and font size, wires the close button to the listener, and then binds the content. The
 * binding exists only between onCreateView and onDestroyView, so every view access goes through a
 * null-safe call.
 */
package com.zenrania.changers.view.shared

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.TitleAndWebBinding
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.view.shared.ActivityWebChromeClient
import com.zenrania.commonclient.view.shared.BrowserUtils
import java.util.Locale
import kotlin.math.roundToInt

class WebContentFragment : InjectableFragment() {
    /**
     * Non-null only while the view exists; late callbacks such as an image error or progress
     * update do nothing once it is cleared.
     */
    private var binding: TitleAndWebBinding? = null

    private lateinit var title: String
    private var logoUrl: String? = null
    /**
     * An empty string here selects content mode in bindContent; it is lateinit, so readArguments
     * must run before anything reads it.
     */
    private lateinit var url: String
    private lateinit var content: String

    /**
     * Set by the host; if it is null, clicking close does nothing.
     */
    var listener: CloseListener? = null


    companion object Factory {
        /**
         * No "url" key is stored, so url reads back as "" and bindContent loads the inline HTML
         * instead; the default logo "" hides the image.
         */
        fun createWithContent(title: String, content: String, logo: String = "") =
                WebContentFragment().apply {
                    arguments = Bundle().apply {
                        putString("title", title)
                        putString("logo_url", logo)
                        putString("content", content)
                    }
                }

        /**
         * No "content" key is stored, so content becomes "" and is never shown, because url is
         * non-empty.
         */
        fun createWithUrl(title: String, url: String, logo: String = "") =
                WebContentFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", url)
                        putString("title", title)
                        putString("logo_url", logo)
                    }
                }
    }

    private fun bindContent() {
        ViewUtils.runWhenResumed(this) { context ->
            //language / country preferred by device
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0]
            } else {
                context.resources.configuration.locale
            }
            val lang = locale.language
            val country = locale.country.lowercase(locale)

            //insert the title
            binding?.title?.let { Sydalio.setText(it, title) }
            // A whitespace-only title also counts as blank and hides the title view.
            binding?.title?.visibility = if (title.isBlank()) View.GONE else View.VISIBLE

            // TextUtils.isEmpty is true for both null and "", so the factories' default logo hides
            // the image view.
            if (TextUtils.isEmpty(logoUrl)) {
                binding?.image?.visibility = View.GONE

            } else {
                //insert remote image
                binding?.image?.let {
                    it.visibility = View.VISIBLE
                    val imageLoader = coil.Coil.imageLoader(it.context)
                    val request = coil.request.ImageRequest.Builder(it.context)
                            .data(logoUrl)
                            .target(it)
                            .listener(object : coil.request.ImageRequest.Listener {
                                override fun onStart(request: coil.request.ImageRequest) {
                                }
                                override fun onCancel(request: coil.request.ImageRequest) {
                                }
                                // A failed logo load hides the view, so no empty image space is
                                // left; binding is re-read because the view may already be
                                // destroyed.
                                override fun onError(request: coil.request.ImageRequest, throwable: Throwable) {
                                    binding?.image?.visibility = View.GONE
                                }
                                override fun onSuccess(
                                    request: coil.request.ImageRequest,
                                    metadata: coil.request.ImageResult.Metadata
                                ) {
                                }
                            }
                            ).build()

                    imageLoader.enqueue(request)
                }
            }

            //insert url in the webview
            if (!TextUtils.isEmpty(url)) {
                // For example, language "de" and country "ch" produce "de-ch,de,en". Locale.US
                // fixes the formatting rules regardless of the device locale.
                val acceptLanguage = String.format(
                    Locale.US,
                    "%s-%s,%s,en",
                    lang,
                    country,
                    lang,
                )
                val loadHeaders = mapOf(Pair("Accept-language", acceptLanguage))

                binding?.webView?.loadUrl(url, loadHeaders)
            } else {
                // A null base URL means the HTML has no origin for resolving relative links.
                binding?.webView?.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            }
        }
    }

    private fun setupCloseButton() {
        binding?.closeButton?.setOnClickListener {
            listener?.onCloseClicked()
        }
    }

    /**
     * A key that is missing from the Bundle yields "" rather than null, so the lateinit fields are
     * always initialised once this has run.
     */
    private fun readArguments() {
        requireArguments().apply {
            title = getString("title", "")
            logoUrl = getString("logo_url", "")
            url = getString("url", "")
            content = getString("content", "")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        if (!isAdded) {
            //bail out
            return
        }

        binding?.webView?.webViewClient =
            object : WebViewClient() {
                // Any URL that differs from the fragment's own url, or any URL seen while the
                // fragment is detached, opens in an external browser once the fragment is resumed,
                // and returning true stops the WebView from loading it. In content mode url is "",
                // so every clicked link goes to the browser. A matching URL is reloaded here and
                // returns false.
                private fun handleUrl(url: String): Boolean {
                    ChangersLogger.logMessage(ChangersLogger.tagFor(this), "shouldOverrideUrlLoading() URL : $url")
                    if (!isAdded || (this@WebContentFragment.url != url)) {
                        lifecycleScope.launchWhenResumed {
                            lifecycleActivity?.let { activity ->
                                BrowserUtils.openInBrowser(activity, url)
                            }
                        }

                        return true
                    } else {
                        binding?.webView?.loadUrl(url)
                        return false
                    }
                }

                // This overload is used before API 24; the request-based overload below covers
                // later versions, and both share handleUrl.
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    return handleUrl(url)
                }

                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(
                    webView: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()
                    return handleUrl(url)
                }
            }

        binding?.webView?.webChromeClient = object : ActivityWebChromeClient(requireActivity()) {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (!isAdded) {
                    //bail out
                    return
                }

                // The progress bar is hidden only when loading reaches 100; lower values leave it
                // as it is.
                if (newProgress >= 100) {
                    binding?.progressBar?.visibility = View.GONE //bar is only visible while loading
                }
            }
        }

        binding?.webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true

            useWideViewPort = true


            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            loadWithOverviewMode = true
            // No caching is used, so every load fetches fresh content.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        //text sizes that are defined in the stylesheet
        val textSize = Stylesheets.getStylesheet("text-size").valueFor("normal")
        // A stylesheet value that cannot be parsed or scaled falls back to the info_text_size
        // dimension converted to dp, or to 16 if there is no context.
        textSize?.let {
            val fontSize = kotlin.runCatching {
                StyleableView2.STYLER.scaledSize(textSize.toFloat(), requireContext())
            }.getOrElse {
                context?.resources?.let { it.getDimension(R.dimen.info_text_size) / it.displayMetrics.density } ?: 16f
            }

            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                fontSize,
                resources.displayMetrics
            )

            // One point in pixels depends on the screen's xdpi, so dividing gives the size in
            // points. For example, 16 dp at density 2 is 32 px; with an xdpi of 320, one point is
            // about 4.44 px, so 32 / 4.44 rounds to 7.
            val deviceScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1f, resources.displayMetrics)

            val webFontSize = (px / deviceScale).roundToInt()
            ChangersLogger.logMessage(WebContentFragment::class.simpleName, "$px = $webFontSize")

            // Setting the default, minimum and minimum logical sizes to the same value keeps page
            // text from rendering smaller than the app's normal text.
            binding?.webView?.settings?.defaultFontSize = webFontSize
            binding?.webView?.settings?.minimumFontSize = webFontSize
            binding?.webView?.settings?.minimumLogicalFontSize = webFontSize
        }

        binding?.webView?.settings?.useWideViewPort = true

        binding?.webView?.isScrollbarFadingEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TitleAndWebBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Clearing the binding releases the view hierarchy, since the fragment can outlive its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: arguments fill the lateinit fields that the WebView setup and
        // bindContent read.
        readArguments()
        setupWebView()
        setupCloseButton()
        bindContent()
    }

    /**
     * Its only caller is the close button's click handler.
     */
    interface CloseListener {
        fun onCloseClicked()
    }
}
