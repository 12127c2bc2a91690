/*
 * Builds the app's four typefaces lazily, each created once on first access and then reused.
 * Brands on the system or plain font flavor get platform sans-serif families, and every other
 * brand loads the bundled font resources through App.appContext. The FontCreator getters and the
 * short stylesheet-named properties hand out these same cached objects.
 */
package com.zenrania.changers.view.shared

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.commonclient.view.shared.FontCreator

object AppTypefaces: FontCreator {
		
		/**
		 * lazy is synchronized by default, so a first access from two threads still builds one
		 * Typeface. App.appContext must be ready by the time of that first access.
		 */
		private val mediumTypeface = lazy {
			  when {
					BrandFlavor.instance.isSystemFontFlavor() || BrandFlavor.instance.isPlainFontFlavor() -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
					else -> ResourcesCompat.getFont(App.appContext, R.font.appfont_medium)!!
			  }
		}
		
		private val boldTypeface = lazy {
			  when {
					BrandFlavor.instance.isSystemFontFlavor() || BrandFlavor.instance.isPlainFontFlavor() -> Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
					else -> ResourcesCompat.getFont(App.appContext, R.font.appfont_bold)!!
			  }
		}
		
		private val condensedTypeface = lazy {
			  when {
					// The condensed fallback uses the bold weight, so it matches the weight of the
					// bundled condensed font.
					BrandFlavor.instance.isSystemFontFlavor() || BrandFlavor.instance.isPlainFontFlavor() -> Typeface.create("sans-serif-condensed", Typeface.BOLD)
					else -> ResourcesCompat.getFont(App.appContext, R.font.appfont_condensed)!!
			  }
		}
		
		private val regularTypeface = lazy {
			  when {
					BrandFlavor.instance.isSystemFontFlavor() || BrandFlavor.instance.isPlainFontFlavor() -> Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
					else -> ResourcesCompat.getFont(App.appContext, R.font.appfont)!!
			  }
		}
		
		override fun getBoldFont(): Typeface = boldTypeface.value
		override fun getCondensedFont(): Typeface = condensedTypeface.value
		override fun getRegularFont(): Typeface = regularTypeface.value
		override fun getMediumFont(): Typeface = mediumTypeface.value

		// The names by stylesheet font variant, and the object as callers reach it.
		val regular: Typeface get() = regularFont
		val regularCondensed: Typeface get() = condensedFont
		val bold: Typeface get() = boldFont
		val medium: Typeface get() = mediumFont
		/**
		 * Returns the object itself, for callers that use an instance accessor.
		 */
		val instance: AppTypefaces get() = this
}
