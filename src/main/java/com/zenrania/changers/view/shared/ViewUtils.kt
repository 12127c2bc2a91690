/*
 * Gathers stateless view helpers in one object: screen-unit conversions, a styled HTML wrapper for
 * editorial text, bitmap width limits, colours and sizes read from Stylesheets, intents to email
 * and settings, fragment-lifecycle guards, and fixed-order comparators. wrapInHtml builds its page
 * by calling styleSheetWithColor, which pulls the copy colour, the brand's font sources and the
 * copy and caption sizes at each call. Every colour and size getter tries the stylesheet first and
 * falls back to a theme attribute or a constant when anything throws. The three comparators rank
 * items by their position in the private activityTypes and categoryKeys lists.
 */
package com.zenrania.changers.view.shared

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.stylesheet.StyleableView2
import java.io.File
import java.util.Comparator
import org.joda.time.DateTime

object ViewUtils {
    /**
     * Divides by densityDpi/160, the density scale, so 42 px at 420 dpi (scale 2.625) gives 16 dp;
     * the result stays a Float.
     */
    fun pxToDp(context: Context, pixels: Float) = pixels / (context.resources.displayMetrics.densityDpi / 160f)

    /**
     * Multiplies by density and truncates toward zero: 10 dp at density 2.625 is 26.25, returned
     * as 26.
     */
    fun dpToPx(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density).toInt()

    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Uses the same density factor as dpToPx, not the font scale, so the result is truncated the
     * same way.
     */
    fun spToPx(context: Context, sp: Float) = (sp * context.resources.displayMetrics.density).toInt()

    fun spToPx(context: Context, sp: Int) = (sp * context.resources.displayMetrics.density).toInt()

    /**
     * A null start date stays null; any other value is wrapped in a Joda DateTime.
     */
    fun getStartDate(challenge: Challenge) : DateTime? {
        return challenge.startDate?.let { DateTime(it) }
    }

    fun getEndDate(challenge: Challenge) : DateTime? {
        return challenge.endDate?.let { DateTime(it) }
    }

    /**
     * Order here is the sort order for both TransactionTypeComparator and SummaryComparator; the
     * first entry ranks lowest.
     */
    private val activityTypes = listOf(
        TransactionType.ACTIVITY_WALKING,
        TransactionType.ACTIVITY_RUNNING,
        TransactionType.ACTIVITY_CYCLING,
        TransactionType.ACTIVITY_PUBLIC_TRANSPORT,
        TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
        TransactionType.ACTIVITY_CAR,
        TransactionType.ACTIVITY_AIRPLANE
    )

    /**
     * Returns a new comparator on each call, unlike categoryComparator, which hands out the single
     * shared object.
     */
    fun transactionTypeComparator() : Comparator<TransactionType> {
        return TransactionTypeComparator()
    }

    /**
     * Sort order for CategoryComparator; a key missing from this list has index -1 and so sorts
     * ahead of every listed key.
     */
    private val categoryKeys = listOf(
        "nutrition",
        "sport",
        "conscious_living",
        "medical",
        "safety",
        "my_body",
        "my_food",
        "my_world",
        "my_work",
        "my_mind",
        "my_wallet"
    )

    fun categoryComparator() : Comparator<String> {
        return CategoryComparator
    }

    fun summaryComparator() : Comparator<Summary> {
        return SummaryComparator()
    }

    /**
     * Converts the button's text size, which TextView reports in pixels, with pxToDp.
     */
    fun buttonTextSizeDp(button: Button) : Float {
        return pxToDp(button.context, button.textSize)
    }

    fun textViewTextSizeDp(textView: TextView) : Float {
        return pxToDp(textView.context, textView.textSize)
    }

    /**
     * Builds the page head and opens the body; wrapInHtml appends the content and the closing
     * tags. Every [[[text-color-primary]]] placeholder is replaced with the given colour, and the
     * fonts and pixel sizes are read again on each call.
     */
    private fun styleSheetWithColor(color: String): String {
        return """
        <!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN" 
        "http://www.w3.org/TR/html4/loose.dtd">
        <html><head> <style type="text/css">
        @font-face {
            font-family: "Regular";
            ${getRegularFontSource()}
        }
        
        @font-face {
            font-family: "Medium";
            ${getMediumFontSource()}"
        }

        body {
            padding: 0;
            margin: 0;
            -webkit-text-size-adjust: auto;
            text-size-adjust: auto;
            width: 100vw !important;
            max-width: 100vw !important;
            font-family: "Regular";
            font-size: ${getCopyTextSize()}px;
            text-align: left;
            color: [[[text-color-primary]]];
        }
        
        p {
            -webkit-text-size-adjust: auto;
            text-size-adjust: auto;
            font-family: "Regular";
            color: [[[text-color-primary]]];
        }
        
        b {
            -webkit-text-size-adjust: auto;
            text-size-adjust: auto;
            font-family: "Medium";
            color: [[[text-color-primary]]];
        }
        
        a { 
            -webkit-text-size-adjust: auto;
            text-size-adjust: auto;
            color: #0089c1; 
}

        img {
            display: block; 
            width: 100vw !important;
            max-width: 100vw !important;
            height: auto;
        }
        
        .ql-video {
            display: block; 
            width: 100vw !important;
            max-width: 100vw !important;
            height: auto;
        }

        figure[class='media'] {
            display: block; 
            margin-left: 0;
            margin-right: 0;
            width: 100vw !important;
        }

        figure[class='image'] {
            display: block; 
            margin-left: 0;
            margin-right: 0;
            width: 100vw !important;
            max-width: 100vw !important;
            height: auto;
        }

        figure[class='media'] > div {
            display:block;   
            width: 100vw !important;
            max-width: 100vw !important;
            height: auto;
        }
        
        figure[class='table'] {
            display:block;   
            width: 100vw !important;
            max-width: 100vw !important;
            height: auto;
            font-family: "Regular";
            color: rgb(76, 89, 102);
            border: 1px solid #4C5966;
            margin-left: 0;
            margin-right: 0;
        }
    
        table {
            display:block;   
            width: 100vw !important;
            max-width: 100vw !important;
            table-layout:fixed;
            border-collapse:collapse;
            border-spacing:0;
            border-style:hidden;
        }
        
        td {
            padding:0.25em;
            border:1px solid #4C5966;
            vertical-align: top;
        }
         
        figcaption {
            font-family: "Regular"; 
            color: [[[text-color-primary]]]; 
            font-size: ${getCaptionTextSize()}px; 
            text-align: left;
            margin-top: 0.25em;
        }
            
        h1, h2, h3, h4, h5  {
            font-family: "Regular"; 
            color: [[[text-color-primary]]];
        } 
            
        iframe { width: 100vw !important; } 

        </style> </head> <body> 
        <meta name="viewport" content="width=device-width, initial-scale=1">
        """.toString().replace("[[[text-color-primary]]]", color)
    }

    /**
     * Resolves the font resource to its file path and keeps only the last path segment, so the
     * name can be appended to the android_res font URL.
     */
    private fun getFontFileName(fontId: Int): String {
        val value = TypedValue()
        App.appContext.resources.getValue(fontId, value, true)

        return File(value.string.toString()).name
    }

    /**
     * Checks the brand flags in order and the first true one wins; the main brand uses the system
     * sans-serif, every other listed brand a bundled file, and the rest the resolved klavika file.
     */
    fun getRegularFontSource() : String{
        val f = BrandFlavor
        val result: String
        when {
            f.isMelangeBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/wiener_melange_a_regular.ttf\");"
            }
            f.isNeoBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/allianz_neo_regular.otf\");"
            }
            f.isTetriaBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/linotype_tetria_regular.otf\");"
            }
            f.isLucidaBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/lucida_sans_ef_roman.otf\");"
            }
            f.isMainBrand -> {
                result = "src: local(\"sans-serif\"); font-weight: normal;"
            }
            else -> {
                result = "src: url(\"" + getFontBaseUrl() + "/" + getFontFileName(R.font.klavika_regular) + "\");"
            }
        }

        // The chosen rule is logged so the font used by the web content can be checked.
        AppLogger.logMessage("ViewUtils", "Font: $result")

        return result
    }

    private fun getFontBaseUrl() : String {
        return "file:///android_res/font"
    }

    /**
     * Mirrors getRegularFontSource with the bold or semibold files; the main brand keeps
     * sans-serif at weight 500, and nothing is logged here.
     */
    fun getMediumFontSource() : String{
        val f = BrandFlavor
        val result: String

        when {
            f.isMelangeBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/wiener_melange_a_bold.ttf\");"
            }
            f.isNeoBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/allianz_neo_semibold.otf\");"
            }
            f.isTetriaBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/linotype_tetria_bold.otf\");"
            }
            f.isLucidaBrand -> {
                result = "src: url(\"" + getFontBaseUrl() + "/lucida_sans_ef_demibold.otf\");"
            }
            f.isMainBrand -> {
                result = "src: local(\"sans-serif\"); font-weight: 500;"
            }
            else -> {
                result = "src: url(\"" + getFontBaseUrl() + "/" + getFontFileName(R.font.klavika_medium) + "\");"
            }
        }
        return result
    }

    fun wrapInHtml(html: String?): String {
        AppLogger.logMessage("ViewUtils", "html:[" + html + "]")
        // A null html gives a page with an empty body; the closing tags match the body and html
        // opened by styleSheetWithColor.
        return styleSheetWithColor(getCopyTextColor()) + (html ?: "") + "</body></html>"
    }

    /**
     * Scales a bitmap wider than [maxWidth] down to it, or one narrower than [minWidth] up to it,
     * keeping the aspect ratio. The source bitmap is recycled when a scaled copy is returned.
     */
    fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, minWidth: Int): Bitmap {

        // Set in both scaling branches; an in-range bitmap returns early instead.
        val b : Bitmap

        if (bitmap.width > maxWidth) {
            val width = maxWidth.toFloat()
            // Height keeps the aspect ratio: 2000 x 1000 with maxWidth 1000 gives 1000 x 500,
            // truncated when converted to Int.
            val height = bitmap.height * width / bitmap.width
            AppLogger.logMessage(ViewUtils::class.simpleName, "TARGET (EXP): $width x $height")
            b = Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)
            AppLogger.logMessage(ViewUtils::class.simpleName, "TARGET: " + b.width + " x " + b.height)
            // Recycled only after the copy exists, since createScaledBitmap reads the source; the
            // caller must not use the passed bitmap afterwards.
            bitmap.recycle()
        } else {
            // Widths from minWidth to maxWidth inclusive return the same bitmap, which is not
            // recycled.
            if (bitmap.width >= minWidth) {
                return bitmap
            }
            val width = minWidth.toFloat()
            // Upscales in the same ratio: 200 x 300 with minWidth 400 gives 400 x 600.
            val height = bitmap.height * width / bitmap.width
            val targetWidth = width.toInt()
            val targetHeight = height.toInt()
            AppLogger.logMessage(ViewUtils::class.simpleName, "TARGET (EXP): $targetWidth x $targetHeight")
            b = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            bitmap.recycle()
        }
        return b
    }

    fun getHighlightColor(context: Context): Int {
        return try {
            // A missing property fails the !! and a bad value fails parse; both are caught and the
            // theme colour is used instead.
            Colour.parse(Stylesheets.getStylesheet("color").property("highlight")!!).asInt
        } catch (e: Throwable) {
            val typedValue = TypedValue()
            // Reads R.attr.colorPrimary through a TypedArray, with 0 as the default when it
            // doesn't resolve; the array is recycled once the value is read.
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorPrimary))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            color
        }
    }

    class InvalidBitmapRatioException : Exception()

    fun openEmailApp(activity: FragmentActivity) {
        /**
         * ACTION_MAIN with CATEGORY_APP_EMAIL opens an email client's main screen rather than a
         * compose form.
         */
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_APP_EMAIL)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_SHORT).show()
        }
    }

    fun openAppSettings(activity: ComponentActivity) {
        // Opens this app's system details page; unlike openEmailApp, a failure to start the
        // activity is not caught here.
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
            .also {
                activity.startActivity(it)
            }
    }

    /**
     * By default the toolbar back arrow is tinted with the .topnav icon colour.
     */
    fun getTintedDrawable(
        context: Context,
        @DrawableRes iconResource: Int = R.drawable.ic_ab_back_white,
        styleClass: String = ".topnav"
    ): Drawable? {
        val iconDrawable = ContextCompat.getDrawable(context, iconResource)

        // Without an icon-color property the drawable is returned untinted; a value that
        // Colour.parse rejects is not caught here.
        Stylesheets.getStylesheet(styleClass).properties()["icon-color"]?.let {
            val colour = Colour.parse(it)
            iconDrawable?.setTintList(colour.toColorStateList())
        }

        return iconDrawable

    }

    /** The toolbar back arrow, tinted like the top navigation; the callers' names for it. */
    fun getBackIcon(context: Context): Drawable? = getTintedDrawable(context)

    fun getToolbarIcon(context: Context): Drawable? = getTintedDrawable(context)

    fun getBackArrowDrawable(context: Context): Drawable? = getTintedDrawable(context)

    fun getNavigationIcon(context: Context): Drawable? = getTintedDrawable(context)

    /**
     * A web address to open: null gives "", an address without a scheme gets https://.
     */
    fun webUrl(url: String?): String = when {
        // Blank strings also give an empty string.
        url.isNullOrBlank() -> ""
        Uri.parse(url).scheme != null -> url
        else -> "https://$url"
    }

    /** The same as runWhenResumed. */
    fun viewWhenAvailable(fragment: Fragment, closure: (Context) -> Unit) = runWhenResumed(fragment, closure)

    /** toColorStateList for callers that pass the colour as an argument. */
    @JvmName("colourStateList")
    fun toColorStateList(colour: Colour): ColorStateList = colour.toColorStateList()

    /**
     * Every state, including the empty set that matches any state, maps to the same colour, so the
     * tint doesn't change on press, check or disable.
     */
    fun Colour.toColorStateList(): ColorStateList {

        val states =  arrayOf(
            intArrayOf(android.R.attr.state_pressed), // pressed
            intArrayOf(android.R.attr.state_checked), // checked
            intArrayOf(-android.R.attr.state_enabled), // disabled
            intArrayOf()
        )

        val colors = intArrayOf(
            asInt,
            asInt,
            asInt,
            asInt
        )

        return ColorStateList(states, colors)
    }

    fun getCopyTextColor() : String {
        return try {
            // A missing property fails the !! and falls back to the fixed grey also used for
            // tables in the stylesheet.
            Stylesheets.getStylesheet(".editorial-copy").property("text-color")!!
        } catch (e: Throwable) {
            "#4C5966"
        }
    }

    fun asDrawable(drawable: Drawable) : Drawable {
        return drawable
    }

    fun getCopyTextSize() : Float {
        return try {
            // The text-size property is parsed as a number and scaled with
            // StyleableView2.scaledSize; a missing or non-numeric value gives 12, as does any
            // exception.
            Stylesheets.getStylesheet(".editorial-copy").property("text-size")?.toFloatOrNull()?.let { fontSize ->
                StyleableView2.scaledSize(fontSize, App.appContext)
            } ?: run {
                12f
            }
        } catch (e: Throwable) {
            12f
        }
    }

    fun getCaptionTextSize() : Float {
        return try {
            // Same steps as getCopyTextSize with the image-caption style, falling back to 10.
            Stylesheets.getStylesheet(".editorial-image-caption").property("text-size")?.toFloatOrNull()?.let { fontSize ->
                StyleableView2.scaledSize(fontSize, App.appContext)
            } ?: run {
                10f
            }
        } catch (e: Throwable) {
            10f
        }
    }

    fun runWhenResumed(fragment: Fragment, closure: (Context) -> Unit) {
        // The isAdded check happens only at call time; launchWhenResumed then waits for RESUMED,
        // and lifecycleScope drops the work once the fragment is destroyed.
        if (fragment.isAdded) {
            fragment.lifecycleScope.launchWhenResumed{
                // The context is read again when the block runs, and the closure is skipped if it
                // is null by then.
                fragment.context?.let(closure)
            }
        }
    }

    /**
     * Runs the closure with the fragment's activity at once, only while the fragment is added and
     * its state isn't saved (dialogs and transactions started after that would be lost or throw).
     */
    fun presentSafely(fragment: Fragment, closure: (FragmentActivity) -> Unit) {
        // Returns without calling the closure when the fragment has no activity.
        val activity = fragment.activity ?: return
        if (fragment.isAdded && !fragment.isStateSaved) closure(activity)
    }

    fun getPrimaryColor(context: Context) : Int {
        return try {
            // Same stylesheet-then-theme fallback as getHighlightColor, but reading the primary
            // property.
            Colour.parse(Stylesheets.getStylesheet("color").property("primary")!!).asInt
        } catch (e: Throwable) {
            val typedValue = TypedValue()
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorPrimary))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            color
        }
    }

    /**
     * Starts from the primary colour; for non-main brands with a slug, a custom category whose
     * toolbar colour differs from R.color.unset_color replaces it.
     */
    fun getContextColor(context: Context, slug: String?) : Int {
        return try {
            var color = getPrimaryColor(context)
            if (!BrandFlavor.isMainBrand && slug != null) {
                val categoryResource = CategoryResources.customCategoryForSlug(slug)
                categoryResource?.let {
                    ContextCompat.getColor(
                        context,
                        it.toolbarColor
                    ).let { categoryColor ->
                        if (categoryColor != ContextCompat.getColor(context, R.color.unset_color)) {
                            color = categoryColor
                        }
                    }
                }
            }
            color
        } catch (e: Throwable) {
            // Any exception, from the category lookup or the colour resources, falls back to the
            // theme colorPrimary.
            val typedValue = TypedValue()
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorPrimary))
            val color = typedArray.getColor(0, 0)
            typedArray.recycle()
            color
        }
    }

    fun getTextPrimaryColor() : Int {
        return try {
            // A missing text-primary property gives black, and so does a value that Colour.parse
            // throws on.
            Stylesheets.getStylesheet("text-color").property("text-primary")?.let {
                Colour.parse(it).asInt
            } ?: run {
                Color.BLACK
            }
        } catch (e: Throwable) {
            Color.BLACK
        }
    }

    object CategoryComparator : Comparator<String> {
        override fun compare(x: String?, y: String?): Int {
            // Both known: index difference, so "sport" (1) before "medical" (3) gives -2. A null x
            // returns 1 and a null y returns -1, which puts nulls last.
            x?.let {t ->
                y?.let {u ->
                    return categoryKeys.indexOf(t) - categoryKeys.indexOf(u)
                } ?: run {
                    return -1
                }
            } ?: run {
                return 1
            }
        }
    }

    class SummaryComparator: Comparator<Summary> {
        override fun compare(x: Summary?, y: Summary?): Int {
            // Each summary is ranked by its transaction type id's position in activityTypes; a
            // null summary or null id counts as null.
            val t = x?.transactionTypeId
            val u = y?.transactionTypeId

            t?.let {
                u?.let {
                    // Types outside activityTypes have index -1 and sort before walking.
                    return activityTypes.indexOf(t) - activityTypes.indexOf(u)
                } ?: run {
                    return -1
                }
            } ?: run {
                return 1
            }
        }
    }

    class TransactionTypeComparator : Comparator<TransactionType> {
        override fun compare(x: TransactionType?, y: TransactionType?): Int {
            // Uses the same index difference and null rules as CategoryComparator, but over
            // activityTypes.
            x?.let {t ->
                y?.let {u ->
                    return activityTypes.indexOf(t) - activityTypes.indexOf(u)
                } ?: run {
                    return -1
                }
            } ?: run {
                return 1
            }
        }
    }
}
